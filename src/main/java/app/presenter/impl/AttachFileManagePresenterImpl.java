/*
 * Shows a searchable, paged list of file-attachment messages for one conversation or classify, and
 * lets the user select, delete or move them. Each query wraps a blocking MessageManager call in
 * Observable.create, runs it on the io scheduler, and delivers results on the main thread to
 * RxObserver callbacks. Those callbacks fill the shared items list that the view's adapter
 * received at construction. The loading flag blocks overlapping queries, and offset counts rows
 * hidden by filterDlpMessages so paging start positions stay aligned with server rows. Selection
 * lives in selectedMessages, keyed by uniqueId, and each delete path clears it after refreshing
 * the view.
 */
package app.presenter.impl;

import app.attach.ChatSearchView;
import app.contract.MessageSearchPresenter;
import event.AttachmentDeletedEvent;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.AttachFileManageInfo;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.modules.dlp.DLPManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.GroupManager;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;

import android.text.TextUtils;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.uber.autodispose.ObservableSubscribeProxy;

public class AttachFileManagePresenterImpl implements MessageSearchPresenter {
    private String tag = "IAttachFileManagePresenterImpl";

    private ChatSearchView view;
    /**
     * Shared with the view's adapter by reference in initAdapter and never reassigned, so every
     * clear, addAll and remove here changes what the adapter shows.
     */
    private List items;
    /**
     * Page-count argument for queryMessageForCheck; it starts at 4 and is replaced by the count
     * passed to queryForCheck.
     */
    private int checkCount = 4;

    /**
     * selectedMessages must exist before initAdapter runs, because initAdapter hands both
     * collections to the view.
     */
    public AttachFileManagePresenterImpl(ChatSearchView v, String mode, String target, String sessionId, long classifyId) {
        this.view = v;
        this.mode = mode;
        this.target = target;
        this.sessionId = sessionId;
        this.classifyId = classifyId;
        this.items = new ArrayList();
        selectedMessages = new HashMap<>();
        initAdapter();
    }

    /**
     * Manage modes sort by size descending; check modes and any other mode, including
     * "ak_cloud_check", sort by time descending. For example, mode "group_ak_cloud_manage" gives
     * SortBySizeDesc.
     */
    private void initAdapter() {
        view.initAdapter(items, selectedMessages);
        if (isSingleManage()) {
            sortType = Akeychat.ResultSortType.SortBySizeDesc;
        } else if (isSingleCheck()) {
            sortType = Akeychat.ResultSortType.SortByTimeDesc;
        } else if (isGroupManage()) {
            sortType = Akeychat.ResultSortType.SortBySizeDesc;
        } else if (isGroupCheck()) {
            sortType = Akeychat.ResultSortType.SortByTimeDesc;
        } else {//default
            sortType = Akeychat.ResultSortType.SortByTimeDesc;
        }
    }

    /**
     * Collects the mSeqNO of each selected message, skipping null entries and sequence numbers
     * below 1, then sends the list keyed by sessionId. The list is sent even if every entry was
     * skipped. The returned string is emitted unchanged; deleteForAKCloud acts on it only when it
     * equals "success".
     */
    private void deleteMessagesOnServer(ObservableEmitter<String> observableEmitter) {
        List<Long> seqNo = new ArrayList<>();
        for (String s : selectedMessages.keySet()) {
            if (selectedMessages.get(s) == null) {
                Log.w(tag, "Selected ChatMsg is null");
                continue;
            }
            long msgSeqno = selectedMessages.get(s).getmSeqNO();
            Log.i(tag, "msg uniqueId:" + s + ",msgSeqNO:" + msgSeqno);
            if (msgSeqno >= 1) {
                seqNo.add(msgSeqno);
            } else {
                Log.w(tag, "msgSeqNO is error. msg uniqueId:" + s);
            }
        }
        String r = MessageManager.getInstance().delSingleChatMsgToServer(sessionId, seqNo);
        observableEmitter.onNext(r);
        observableEmitter.onComplete();
    }

    /**
     * Splits the selection into DeleteGroup batches. A group session keys batches by sender
     * (getFrom). A single session keys them by getWith and uses that key as the target. For
     * example, messages a1 and a2 from A and b1 from B in one group session give two batches,
     * (name, [a1, a2]) and (name, [b1]), emitted in HashMap order. Any other session type emits
     * nothing but still completes.
     */
    private void prepareDeleteGroups(ObservableEmitter<DeleteGroup> observableEmitter) {
        Log.i(tag, "delete msg size:" + selectedMessages.size());
        if ("session_groupchat".equals(getSessionType())) {
            HashMap<String, ArrayList> fromMap = new HashMap();
            ChatMessage msg;
            // Overwritten on every non-null message, so every batch carries the getWith of the
            // last message the loop visited.
            String name = "";
            for (String s : selectedMessages.keySet()) {
                msg = selectedMessages.get(s);
                if (msg == null) {
                    Log.w(tag, "Selected ChatMsg is null");
                    continue;
                }
                name = msg.getWith();
                if (fromMap.get(msg.getFrom()) != null) {
                    fromMap.get(msg.getFrom()).add(msg.getUniqueId());
                } else {
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(msg.getUniqueId());
                    fromMap.put(msg.getFrom(), ids);
                }
            }
            for (String key : fromMap.keySet()) {
                DeleteGroup delete = new DeleteGroup(name, fromMap.get(key));
                observableEmitter.onNext(delete);
            }
        } else if ("session_singlechat".equals(getSessionType())) {
            HashMap<String, ArrayList> fromMap = new HashMap();
            for (String s : selectedMessages.keySet()) {
                ChatMessage msg = selectedMessages.get(s);
                if (msg == null) {
                    Log.w(tag, "Selected ChatMsg is null");
                    continue;
                }
                if (fromMap.get(msg.getWith()) != null) {
                    fromMap.get(msg.getWith()).add(msg.getUniqueId());
                } else {
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(msg.getUniqueId());
                    fromMap.put(msg.getWith(), ids);
                }
            }
            for (String key : fromMap.keySet()) {
                DeleteGroup delete = new DeleteGroup(key, fromMap.get(key));
                observableEmitter.onNext(delete);
            }
        }
        observableEmitter.onComplete();
    }

    /**
     * For each selected message, this marks the attachment "undownload", removes its unzip folder
     * if it is a directory, deletes the source file when the path checks valid, posts an
     * AttachmentDeletedEvent and saves the message asynchronously. It emits "success" once the
     * loop ends, without looking at the deleteFile results.
     */
    private void deleteLocalFiles(ObservableEmitter<String> observableEmitter) {
        for (String uniqueId : selectedMessages.keySet()) {
            ChatMessage msg = selectedMessages.get(uniqueId);
            if (msg == null) {
                Log.w(tag, "Selected ChatMsg is null");
                continue;
            }
            // The status is set before the message is saved, so updateIMMessageAsync stores it.
            msg.getAttachment().setFileStatus("undownload");
            if (msg.isDirectory())
                FileUtil.deleteFile(AkeyChatUtils.getUnzipFolderPath(msg));
            if (FileUtil.checkPathValid(msg.getAttachment().getSrcUri())) {
                FileUtil.deleteFile(msg.getAttachment().getSrcUri());
            }
            EventBusHelper.sendEvent(new AttachmentDeletedEvent(msg));
            MessageManager.getInstance().updateIMMessageAsync(msg);
        }
        observableEmitter.onNext("success");
        observableEmitter.onComplete();
    }

    /**
     * Fetches the first page: start 1, size 7. Cloud mode queries by classifyId; other modes query
     * by getName() and session type. A null result emits nothing and only completes, so the
     * observer's onComplete is what resets loading.
     */
    private void queryManageMessages(String text, ObservableEmitter<AttachFileManageInfo> subscriber) {
        AttachFileManageInfo fileManageInfoIQ;
        String type = getSessionType();
        if (isAKCloud()) {
            fileManageInfoIQ = MessageManager.getInstance().queryAKCloudMessageFromServer(classifyId, 1, 7, text, sortType);
        } else {
            fileManageInfoIQ = MessageManager.getInstance().queryMessageForManage(getName(), type, 1, 7, text, sortType);
        }
        if (fileManageInfoIQ != null) {
            List<ChatMessage> chatMessages = new ArrayList<>();
            for (ChatMessage chatMessage : fileManageInfoIQ.getmChatMsgs()) {
                // Where a locally stored message exists for a uniqueId it replaces the server
                // copy, which keeps the page's order unchanged.
                ChatMessage msg = MessageManager.getInstance().getOneMessageByUniqueId(chatMessage.getUniqueId());
                if (msg != null) {
                    chatMessages.add(msg);
                } else {
                    chatMessages.add(chatMessage);
                }
            }

            // The returned list is refilled in place, so the info object itself carries the merged
            // messages downstream.
            fileManageInfoIQ.getmChatMsgs().clear();
            fileManageInfoIQ.getmChatMsgs().addAll(chatMessages);
            subscriber.onNext(fileManageInfoIQ);
        }
        subscriber.onComplete();
    }

    /**
     * Uses the keyword field and checkCount rather than any text argument, so executeDefaultLoad
     * must set keyword before a check search.
     */
    private void queryCheckMessages(ObservableEmitter<AttachFileManageInfo> subscriber) {
        // Check paging starts right after the rows on screen plus the hidden-message offset,
        // as the manage path does.
        AttachFileManageInfo fileManageInfoIQ0 = MessageManager.getInstance().queryMessageForCheck(sessionId, getCurrentCount() + 1 + offset, 7, checkCount, keyword, sortType);
        subscriber.onNext(fileManageInfoIQ0);
        subscriber.onComplete();
    }

    /**
     * Number of server rows that filterDlpMessages has hidden since the last first-page query. It
     * is added to each paging start. For example, 7 rows shown and 3 hidden make the next start 7
     * + 1 + 3 = 11. queryForCheck and loadForManage reset it to 0.
     */
    int offset = 0;

    /**
     * With 12 rows shown and 2 hidden, start is 15. Cloud mode pages by classifyId; the other
     * modes page by name and session type. A null result is skipped.
     */
    private void queryNextManageMessages(ObservableEmitter<AttachFileManageInfo> subscriber) {
        AttachFileManageInfo fileManageInfoIQ;
        String type = getSessionType();
        Log.i(tag, "offset is " + offset);
        long start = getCurrentCount() + 1 + offset;
        String name = getName();
        if (isAKCloud()) {
            fileManageInfoIQ = MessageManager.getInstance().queryAKCloudMessageFromServer(classifyId, start, 7, keyword, sortType);
        } else {
            if (isGroupCheck()) {
                fileManageInfoIQ = MessageManager.getInstance().queryMessageForManage(name, type, start, 7, keyword, sortType);
            } else {
                fileManageInfoIQ = MessageManager.getInstance().queryMessageForManage(name, type, start, 7, keyword, sortType);
            }
        }
        if (fileManageInfoIQ != null) {
            subscriber.onNext(fileManageInfoIQ);
        }
        subscriber.onComplete();
    }

    /**
     * Always starts at position 1 with the current keyword; offset is reset by queryForCheck
     * before this runs.
     */
    private void queryFirstCheckMessages(ObservableEmitter<AttachFileManageInfo> subscriber) {
        AttachFileManageInfo fileManageInfoIQ0 = MessageManager.getInstance().queryMessageForCheck(sessionId, 1, 7, checkCount, keyword, sortType);
        if (fileManageInfoIQ0 != null)
            subscriber.onNext(fileManageInfoIQ0);
        subscriber.onComplete();
    }

    /**
     * The server total from the latest first-page result. Delete paths lower it locally, and the
     * paging methods compare it against items.size() + offset.
     */
    private long totalCount;
    private String mode;
    private long classifyId;

    /**
     * Keyed by uniqueId, so selecting the same message twice keeps one entry. It is shared with
     * the view's adapter through initAdapter.
     */
    private HashMap<String, ChatMessage> selectedMessages;

    private String keyword;
    /**
     * Set before each query starts and cleared in onNext, onError, onComplete or cancelQuery. The
     * query methods return early while it is set.
     */
    private boolean loading;

    private Observable queryObservable;

    private RxObserver<String> deleteObserver;
    private RxObserver<AttachFileManageInfo> loadMoreObserver;

    private RxObserver<AttachFileManageInfo> manageObserver;
    private RxObserver<AttachFileManageInfo> checkObserver;
    private String target;
    private String sessionId;

    /**
     * One batch for view.sendBroadcast: a target name and the uniqueIds to remove under it.
     */
    public static class DeleteGroup {
        public String target;
        public ArrayList uniqueIds;

        DeleteGroup(String t, ArrayList u) {
            target = t;
            uniqueIds = u;
        }
    }

    @Override
    public boolean isSingleCheck() {
        return "single_ak_cloud_check".equals(mode);
    }

    @Override
    public boolean isSingleManage() {
        return "single_ak_cloud_manage".equals(mode);
    }

    @Override
    public boolean isSingleOrGroupCheck() {
        return isGroupCheck() || isSingleCheck();
    }

    @Override
    public boolean isSingleOrGroupManage() {
        return isSingleManage() || isGroupManage();
    }

    @Override
    public boolean isGroupCheck() {
        return "group_ak_cloud_check".equals(mode);
    }

    @Override
    public boolean isGroupManage() {
        return "group_ak_cloud_manage".equals(mode);
    }

    /**
     * True only for "ak_cloud_check". This mode queries by classifyId and is mapped to
     * "session_singlechat" by getSessionType.
     */
    @Override
    public boolean isAKCloud() {
        return "ak_cloud_check".equals(mode);
    }


    @Override
    public void queryForCheck(String text, int count) {
        if (loading) {
            Log.w(tag, "is loading.");
            return;
        }
        loading = true;
        view.setLoadStatus(1, null);
        RxObserver mid = checkObserver;
        if (mid != null) {
            mid.hashCode();
        }
        checkCount = count;
        offset = 0;
        checkObserver = new RxObserver<AttachFileManageInfo>() {
            @Override
            public void onNext(AttachFileManageInfo attachFileManageInfo) {
                Log.i(tag, "onNext");
                loading = false;
                if (attachFileManageInfo == null) {
                    Log.w(tag, "query info is null");
                    return;
                }
                // Taken before the chatMsgs null check, so a result without a message list still
                // updates the total and, on the next line, clears the list.
                totalCount = attachFileManageInfo.getTotalCount();
                List<ChatMessage> chatMsgs = attachFileManageInfo.getmChatMsgs();
                items.clear();
                if (chatMsgs == null) {
                    Log.w(tag, "msgs is null");
                    return;
                }
                // An empty result clears the list on screen and passes the current keyword to
                // setLoadStatus(3, ...).
                if (totalCount == 0 || chatMsgs.size() == 0) {
                    Log.i(tag, "query info count is 0");
                    view.notifyDataSetChanged();
                    view.setLoadStatus(3, keyword);
                    return;
                }
                items.addAll(filterDlpMessages(chatMsgs));
                view.notifyDataSetChanged();
                // Compares the unfiltered page size with the total. For example, total 4 with 4
                // returned and 1 hidden leaves 3 rows but still sets status 2.
                if (chatMsgs.size() == totalCount) {
                    view.setLoadStatus(2, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loading = false;
            }

            @Override
            public void onComplete() {
                Log.i(tag, "onCompleted");
                loading = false;
            }
        };
        // The subscription is converted through view.bindAutoDispose(), so it ends with whatever
        // scope the view supplies.
        queryObservable = Observable.<AttachFileManageInfo>create(e -> {
            AttachFileManagePresenterImpl.this.queryFirstCheckMessages(e);
        });
        ((ObservableSubscribeProxy) queryObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(view.bindAutoDispose())).subscribe(checkObserver);
    }


    /**
     * The end check runs before the loading check, so reaching the end sets status 2 even while a
     * query is in flight. For example, total 20 with 14 rows and 6 hidden gives 20 <= 20, so
     * nothing is fetched.
     */
    @Override
    public void loadNextPageForManage() {
        Log.i(tag, "total count:" + totalCount + ",msg size:" + items.size());
        if (totalCount <= items.size() + offset) {
            Log.w(tag, "load all,do not need to load more.");
            view.setLoadStatus(2, null);
            return;
        }
        if (loading) {
            Log.w(tag, "is loading.");
            return;
        }
        loading = true;
        view.setLoadStatus(1, null);
        // Any earlier load-more subscription is disposed before the new observer replaces it.
        RxObserver mid = loadMoreObserver;
        if (mid != null) {
            mid.dispose();
        }
        loadMoreObserver = new RxObserver<AttachFileManageInfo>() {
            @Override
            public void onNext(AttachFileManageInfo attachFileManageInfo) {
                Log.i(tag, "onNext");
                loading = false;
                if (attachFileManageInfo == null) {
                    Log.w(tag, "query info is null");
                    return;
                }
                List<ChatMessage> chatMsgs = attachFileManageInfo.getmChatMsgs();
                if (chatMsgs == null) {
                    Log.w(tag, "msgs is null");
                    return;
                }
                List<ChatMessage> result = filterDlpMessages(chatMsgs);
                // When a full page of 7 came back, some rows were filtered out, and fewer than 7
                // rows were shown before this page, the kept rows are added and the next page is
                // requested at once. For example, 7 returned with 5 hidden on an empty list adds 2
                // rows and fetches again. loading was cleared above, so the nested call passes its
                // guard. notifyDataSetChanged is left to the later page.
                if (result.size() < 7 && chatMsgs.size() > 0 && chatMsgs.size() == 7 && items.size() < 7) {
                    if (result.size() > 0)
                        items.addAll(result);
                    AttachFileManagePresenterImpl.this.loadNextPageForManage();
                } else {
                    items.addAll(result);
                    view.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Server-side query errors arrive as IQException and are handed to
                // AkeyChatUtils.handleIQException; other errors are only printed.
                if (e instanceof IQException) {
                    AkeyChatUtils.handleIQException((IQException) e);
                }
                loading = false;
            }

            @Override
            public void onComplete() {
                Log.i(tag, "onCompleted");
                loading = false;
            }
        };
        ((ObservableSubscribeProxy) Observable.<AttachFileManageInfo>create(e -> AttachFileManagePresenterImpl.this.queryNextManageMessages(e)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).as(view.bindAutoDispose())).subscribe(loadMoreObserver);

    }

    /**
     * Removes only the local files. The messages stay in items and totalCount is unchanged, so the
     * rows remain and only their status changes. The subscription is not bound to the view's
     * scope, and its observer is not stored for destroy.
     */
    @Override
    public void deleteLocal() {
        view.showLoading(true);
        RxObserver<String> deleteLocalObserver = new RxObserver<String>() {
            @Override
            public void onNext(String s) {
                // The status is chosen from totalCount alone: above 0 gives status 2, otherwise
                // status 3 with the current keyword.
                if (totalCount > 0) {
                    view.setLoadStatus(2, null);
                } else {
                    view.setLoadStatus(3, keyword);
                }
                view.refreshIsNeedSelect(false);
                view.notifyDataSetChanged();
                selectedMessages.clear();
                selectedOnlyReadCount = 0;
                view.showToast(StringResourceIds.delete_success);
            }

            @Override
            public void onComplete() {
                view.showLoading(false);
            }
        };
        Observable.<String>create(e -> AttachFileManagePresenterImpl.this.deleteLocalFiles(e)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(deleteLocalObserver);
    }


    /**
     * onNext runs once per DeleteGroup, and each call subtracts the current selection size and
     * then clears the selection. For example, 5 messages from two senders lower totalCount by 5 on
     * the first batch and by 0 on the second. items is not changed here.
     */
    @Override
    public void deleteForSingleOrGroupManage() {
        view.showLoading(true);
        final RxObserver<DeleteGroup> delObserver = new RxObserver<DeleteGroup>() {
            @Override
            public void onNext(DeleteGroup deleteGroup) {
                if (deleteGroup != null) {
                    // The view receives the session type plus the batch's target and ids.
                    view.sendBroadcast(getSessionType(), deleteGroup.target, deleteGroup.uniqueIds);
                    totalCount = totalCount - selectedMessages.size();
                    if (totalCount > 0) {
                        view.setLoadStatus(2, null);
                    } else {
                        view.setLoadStatus(3, keyword);
                    }
                    view.refreshIsNeedSelect(false);
                    view.notifyDataSetChanged();
                    selectedMessages.clear();
                    selectedOnlyReadCount = 0;
                } else {
                    Log.i(tag, "delete no msgs");
                }
            }

            @Override
            public void onComplete() {
                view.showLoading(false);
                Log.i(tag, "onCompleted");
            }
        };
        Observable.<DeleteGroup>create(e -> AttachFileManagePresenterImpl.this.prepareDeleteGroups(e)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(delObserver);
    }


    /**
     * Drops any earlier server-delete subscription and starts a new one. Only a "success" reply
     * removes the selected messages from items (by List.remove(Object)), lowers the counts and
     * clears the selection; any other reply leaves the selection in place.
     */
    @Override
    public void deleteForAKCloud() {
        if (deleteObserver != null) {
            deleteObserver.dispose();
        }
        deleteObserver = new RxObserver<String>() {
            @Override
            public void onNext(String r) {
                if ("success".equals(r)) {
                    for (String s : selectedMessages.keySet()) {
                        items.remove(selectedMessages.get(s));
                    }
                    AsimMiYunClassifyItem classifyItem = MessageManager.getInstance().getClassifyItem(classifyId);
                    // The classify count is adjusted only in "ak_cloud_check" mode, by the number
                    // selected, not by how many were actually sent.
                    if (classifyItem != null && isAKCloud()) {
                        classifyItem.setCount(classifyItem.getCount() - selectedMessages.size());
                    }
                    totalCount = totalCount - selectedMessages.size();
                    if (totalCount > 0) {
                        view.setLoadStatus(2, null);
                    } else {
                        view.setLoadStatus(3, keyword);
                    }
                    view.refreshIsNeedSelect(false);
                    view.notifyDataSetChanged();
                    selectedMessages.clear();
                    selectedOnlyReadCount = 0;
                }
            }
        };
        Observable.<String>create(e -> AttachFileManagePresenterImpl.this.deleteMessagesOnServer(e)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(deleteObserver);
    }

    @Override
    public Akeychat.ResultSortType getSortType() {
        return sortType;
    }

    /**
     * Number of rows held, which is the base of every paging start position.
     */
    @Override
    public long getCurrentCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getTotalCount() {
        return totalCount;
    }

    private Akeychat.ResultSortType sortType;

    /**
     * Only stores the new order; it takes effect on the next query.
     */
    @Override
    public void changeSortType(Akeychat.ResultSortType sortType1) {
        this.sortType = sortType1;
    }

    @Override
    public String getCurrentKeyword() {
        return keyword;
    }

    /**
     * Disposes the four stored observers. The observers created by deleteLocal,
     * deleteForSingleOrGroupManage and moveItemsToClassify are not stored, so they are not
     * disposed here.
     */
    @Override
    public void destroy() {
        if (checkObserver != null) {
            checkObserver.dispose();
        }
        if (deleteObserver != null) {
            deleteObserver.dispose();
        }
        if (manageObserver != null) {
            manageObserver.dispose();
        }
        if (loadMoreObserver != null) {
            loadMoreObserver.dispose();
        }
    }

    /**
     * Text of 2 or more characters becomes the keyword and runs a search, and empty or null text
     * clears it. A single character, such as "a", is only logged. Only single-check mode uses the
     * check query; every other mode, group check included, goes through loadForManage.
     */
    @Override
    public void executeDefaultLoad(String text) {
        // 查询功能 means "search function".
        if (!TextUtils.isEmpty(text) && text.length() >= 2) {//查询功能
            keyword = text;
            if (isSingleCheck()) {
                queryForCheck(text, checkCount);
            } else {
                loadForManage(text);
            }
        } else if (TextUtils.isEmpty(text)) {
            keyword = null;
            //default
            if (isSingleCheck()) {
                queryForCheck(null, checkCount);
            } else {
                loadForManage(null);
            }
        } else {
            Log.w(tag, "other br do not do sth:" + text);
        }
    }

    /**
     * The three single or cloud modes map to "session_singlechat"; every other mode, including
     * unknown ones, maps to "session_groupchat".
     */
    @Override
    public String getSessionType() {
        if ("ak_cloud_check".equals(mode) ||
                "single_ak_cloud_manage".equals(mode) || "single_ak_cloud_check".equals(mode)) {
            return "session_singlechat";
        }
        return "session_groupchat";
    }

    /**
     * Returns the part of target before the first '@', so "alice@host" gives "alice"; a target
     * without '@' is returned whole.
     */
    @Override
    public String getName() {
        if (target == null) {
            Log.w(tag, "with is null");
            return null;
        }
        String[] split = target.split("@");
        return split[0];
    }

    /**
     * Toggles the message at position, which must be a valid index into items.
     * selectedOnlyReadCount tracks how many selected messages JudgeReadMsgCantSave flags. The
     * decrement is guarded so the count never drops below 0.
     */
    @Override
    public void handleSelectAttachFile(int position) {
        ChatMessage msg = (ChatMessage) items.get(position);
        boolean isOnlyReadMsg = UserManager.getInstance().JudgeReadMsgCantSave(msg);
        if (selectedMessages.containsKey(msg.getUniqueId())) {
            selectedMessages.remove(msg.getUniqueId());
            if (isOnlyReadMsg && selectedOnlyReadCount > 0)
                selectedOnlyReadCount--;
        } else {
            addSelectedMessage(msg);
            if (isOnlyReadMsg)
                selectedOnlyReadCount++;
        }
        view.refreshViewAfterSelectItem(position, selectedMessages.size());
    }

    /**
     * The text argument goes straight to the first-page query, while the keyword field is left for
     * paging and status calls. offset is reset before the request, and the previous manage
     * subscription is disposed.
     */
    @Override
    public void loadForManage(String text) {
        if (loading) {
            Log.w(tag, "is loading.");
            return;
        }
        loading = true;
        view.setLoadStatus(1, null);
        offset = 0;
        RxObserver mid1 = manageObserver;
        if (mid1 != null) {
            mid1.dispose();
        }
        manageObserver = new RxObserver<AttachFileManageInfo>() {
            @Override
            public void onNext(AttachFileManageInfo attachFileManageInfo) {
                Log.i(tag, "onNext");
                loading = false;
                if (attachFileManageInfo == null) {
                    Log.w(tag, "query info is null");
                    return;
                }
                totalCount = attachFileManageInfo.getTotalCount();
                List<ChatMessage> chatMsgs = attachFileManageInfo.getmChatMsgs();
                items.clear();
                if (chatMsgs == null) {
                    Log.w(tag, "msgs is null");
                    return;
                }
                if (totalCount == 0 || chatMsgs.size() == 0) {
                    Log.i(tag, "query info count is 0");
                    view.notifyDataSetChanged();
                    view.setLoadStatus(3, keyword);
                    return;
                }

                List<ChatMessage> result = filterDlpMessages(chatMsgs);
                // Same refill rule as loadNextPageForManage. Here items was just cleared, so a
                // full page of 7 with 4 hidden shows 3 rows and fetches the next page starting at
                // 3 + 1 + 4 = 8.
                if (result.size() < 7 && chatMsgs.size() > 0 && chatMsgs.size() == 7 && items.size() < 7) {
                    if (result.size() > 0)
                        items.addAll(result);
                    AttachFileManagePresenterImpl.this.loadNextPageForManage();
                } else {
                    items.addAll(result);
                    view.notifyDataSetChanged();
                    // As in the check path, the unfiltered page size is compared with the total.
                    if (chatMsgs.size() == totalCount) {
                        view.setLoadStatus(2, null);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (e instanceof IQException) {
                    AkeyChatUtils.handleIQException((IQException) e);
                }
                loading = false;
            }

            @Override
            public void onComplete() {
                Log.i(tag, "onCompleted");
                loading = false;
            }
        };
        ((ObservableSubscribeProxy) Observable.<AttachFileManageInfo>create(e -> AttachFileManagePresenterImpl.this.queryManageMessages(text, e)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).as(view.bindAutoDispose())).subscribe(manageObserver);
    }

    /**
     * Unlike the manage path, there is no refill loop here: each page's kept rows are simply
     * appended, however many were filtered out.
     */
    @Override
    public void loadNextPageForCheck() {
        Log.i(tag, "total count:" + totalCount + ",msg size:" + items.size());
        // Stops once the rows shown plus the hidden ones reach the total.
        if (totalCount <= items.size() + offset) {
            Log.w(tag, "load all,do not need to load more.");
            view.setLoadStatus(2, null);
            return;
        }
        if (loading) {
            Log.w(tag, "is loading.");
            return;
        }
        loading = true;
        view.setLoadStatus(1, null);
        // The previous check subscription, either first-page or paging, is disposed before the new
        // observer takes its place.
        RxObserver mid1 = checkObserver;
        if (mid1 != null) {
            mid1.dispose();
        }
        checkObserver = new RxObserver<AttachFileManageInfo>() {
            @Override
            public void onNext(AttachFileManageInfo attachFileManageInfo) {
                Log.i(tag, "onNext");
                loading = false;
                if (attachFileManageInfo == null) {
                    Log.w(tag, "query info is null");
                    return;
                }
                List<ChatMessage> chatMsgs = attachFileManageInfo.getmChatMsgs();
                if (chatMsgs == null) {
                    Log.w(tag, "msgs is null");
                    return;
                }
                items.addAll(filterDlpMessages(chatMsgs));
                view.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loading = false;
            }

            @Override
            public void onComplete() {
                Log.i(tag, "onCompleted");
                loading = false;
            }
        };
        queryObservable = Observable.<AttachFileManageInfo>create(e -> AttachFileManagePresenterImpl.this.queryCheckMessages(e));
        ((ObservableSubscribeProxy) queryObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(view.bindAutoDispose())).subscribe(checkObserver);
    }

    /**
     * Reset to 0 by every delete path together with the selection.
     */
    public int selectedOnlyReadCount = 0;

    @Override
    public boolean isSelectOtherOnlyReadMsg() {
        return selectedOnlyReadCount > 0;
    }


    /**
     * Checked only in group modes: the group is found by getName() and the current username is
     * tested against it. A missing group or a non-group mode gives false.
     */
    @Override
    public boolean isGroupOwnerOrManager() {
        if (isGroupCheck() || isGroupManage()) {
            Group g = GroupManager.getInstance().getGroupBySimpleName(getName());
            if (g != null) {
                return g.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
            } else {
                Log.w(tag, "g is null");
                return false;
            }
        }
        return false;
    }

    /**
     * Only the check query is cancelled, and loading is cleared only when a check observer exists;
     * a running manage query keeps loading set.
     */
    @Override
    public void cancelQuery() {
        if (checkObserver != null) {
            checkObserver.dispose();
            loading = false;
        }
    }

    /**
     * An existing entry with the same uniqueId is replaced by the new message.
     */
    @Override
    public void addSelectedMessage(ChatMessage msg) {
        if (selectedMessages != null && msg != null) {
            selectedMessages.put(msg.getUniqueId(), msg);
        } else {
            Log.w(tag, "selected messages or msg is null:" + msg);
        }
    }

    /**
     * The target parameter is a classify id and hides the target field inside this method. A move
     * to the current classifyId is refused with a toast. Sequence numbers are collected
     * unfiltered, unlike deleteMessagesOnServer.
     */
    @Override
    public void moveItemsToClassify(long target, HashMap<String, ChatMessage> selected) {
        if (target == classifyId) {
            Log.e(tag, "already in this classify,so return");
            view.getIBase().showToast(StringResourceIds.msg_already_in_miyun);
            return;
        }
        this.view.showLoading(true);
        List<Long> msgIds = new ArrayList<>();
        for (Map.Entry<String, ChatMessage> entry : selected.entrySet()) {
            msgIds.add(entry.getValue().getmSeqNO());
        }

        MessageManager.getInstance().resetMsgsDirectory(target, msgIds).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // On true, the moved rows leave items, the old classify loses the moved count and
                // the new one gains it. Either way, loading is hidden and the caller's selected
                // map is cleared.
                if (aBoolean) {
                    for (String s : selected.keySet()) {
                        items.remove(selected.get(s));
                    }
                    AsimMiYunClassifyItem oldClassify = MessageManager.getInstance().getClassifyItem(classifyId);
                    AsimMiYunClassifyItem newClassify = MessageManager.getInstance().getClassifyItem(target);
                    if (oldClassify != null) {
                        // With an old count of 10 and 3 moved, the count becomes 7, and that
                        // figure is also shown in the view's title.
                        long count = oldClassify.getCount() - selected.size();
                        oldClassify.setCount(count);
                        view.refreshMiyunClassifyTitle(count);
                    }
                    if (newClassify != null) {
                        newClassify.setCount(newClassify.getCount() + selected.size());
                    }
                    view.refreshViewAfterDeleteFiles();
                } else {
                    view.showToast(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.miyun_classify_move_fail));
                }
                view.showLoading(false);
                selected.clear();
            }
        });
    }


    /**
     * Works on a copy, so the caller's list is untouched. A message is kept only when
     * DLPManager.showDLPSourceFile accepts it and its destroy value is not "burn_after_read".
     * Every call adds the removed count to offset, first pages included. For example, 7 in and 2
     * removed raise offset by 2.
     */
    private List<ChatMessage> filterDlpMessages(List<ChatMessage> oldChatMessages) {
        List<ChatMessage> newChatMessages = new ArrayList<>(oldChatMessages);
        Iterator<ChatMessage> iterator = newChatMessages.iterator();
        while (iterator.hasNext()) {
            ChatMessage next = iterator.next();
            boolean b = "burn_after_read".equals(next.getDestroy());
            if (DLPManager.showDLPSourceFile(next) && !b) {

            } else {
                iterator.remove();
            }
        }
        offset += oldChatMessages.size() - newChatMessages.size();
        Log.i(tag, "removeDLPFileChatMessage offset is " + offset);
        return newChatMessages;
    }
}
