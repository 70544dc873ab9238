/*
 * Declares message search in two modes, check and manage. Each mode has its own first load and
 * next-page load, and a cloud variant has its own delete. Selected messages are added one at a
 * time and can be moved to a classification as a map keyed by string, or deleted remotely or
 * locally. Sort type, keyword, counts and mode predicates can be read by the view.
 */
package app.contract;

import ak.im.module.ChatMessage;

import com.asim.protobuf.Akeychat;

import java.util.HashMap;

public interface MessageSearchPresenter {
    void queryForCheck(String word, int type);
    void loadNextPageForCheck();
    void handleSelectAttachFile(int position);
    Akeychat.ResultSortType getSortType();
    void loadForManage(String sessionTag);
    void loadNextPageForManage();
    void addSelectedMessage(ChatMessage cm);
    void moveItemsToClassify(long classifyId,HashMap<String,ChatMessage> msgList);
    void deleteForSingleOrGroupManage();
    void deleteForAKCloud();
    void deleteLocal();
    boolean isGroupOwnerOrManager();
    void changeSortType(Akeychat.ResultSortType sortType);
    void cancelQuery();
    void executeDefaultLoad(String sessionTag);
    boolean isSelectOtherOnlyReadMsg();
    String getCurrentKeyword();
    String getName();
    String getSessionType();
    boolean isSingleOrGroupCheck();
    boolean isSingleCheck();
    boolean isGroupCheck();
    boolean isSingleOrGroupManage();
    boolean isSingleManage();
    boolean isGroupManage();
    boolean isAKCloud();
    long getTotalCount();
    long getCurrentCount();
    void destroy();
}
