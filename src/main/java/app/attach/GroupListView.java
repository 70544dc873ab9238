/*
 * Contract for a Group list with a total count, a querying dialog and per-query load status.
 */
package app.attach;

import ak.im.module.Group;

import java.util.List;

public interface GroupListView {

    void setTotalUser(long totalUser);

    void showQueringDialog();

    void dismissQueringDialog();

    void initAdapter(List<Group> list);

    void notifyDataSetChanged();

    void setLoadStatus(int loadedSize, String query);
}
