/*
 * Contract for an article list: initAdapter receives the first entries, addData appends more, and
 * setLoadStatus receives the count loaded so far.
 */
package app.attach;

import ak.im.module.IMMessage;

import java.util.ArrayList;

public interface ArticleListView {

    void showQueryingDialog();

    void dismissQueryingDialog();

    void initAdapter(ArrayList<IMMessage.ArticleMsgInfo> listInfo);

    void notifyDataSetChanged();

    void setLoadStatus(int loadedSize);

    void addData(ArrayList<IMMessage.ArticleMsgInfo> listInfo);
}
