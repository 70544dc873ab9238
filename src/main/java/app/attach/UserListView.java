/*
 * Contract for a user list that extends BaseDialogView and redeclares its methods unchanged. It
 * fills either grouped data or search results and tracks checked users: initAdapter takes the rows
 * plus a set of temporary ids, updateConfirmBtnStatus takes the checked count, and
 * refreshViewAfterClickItem takes group and child positions.
 */
package app.attach;

import ak.im.module.User;

import android.content.Context;

import java.util.List;
import java.util.Set;

public interface UserListView extends BaseDialogView {

    void setTotalUser(long totalUser);

    void showQueryingDialog();

    void dismissQueryingDialog();

    /**
     * The rows are typed Object, so implementers must check each element's type before using it.
     */
    void fillData(String name, List<Object> list);

    void fillDataInSearchMode(String query, List<User> userList);

    void initAdapter(List<Object> list, Set<String> tempIdList);

    void notifyDataSetChanged();

    void setLoadStatus(int loadedSize, String query, long totalUser);

    void updateConfirmBtnStatus(int checkNum);

    void refreshViewAfterClickItem(int groupPosition, int childPosition);

    @Override
    Context getContext();

    void doSomethingAfterClickUserInDisplayMode(User data);

    @Override
    void dismissPGDialog();

    @Override
    void showPGDialog(String title, String msg);

    @Override
    void showPGDialog(String title, String msg, boolean cancelable);

    @Override
    void showToast(int resId);

    @Override
    void showToast(String msgStr);
}
