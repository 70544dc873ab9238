/*
 * Lists recent chat sessions as targets for forwarding messages, sharing content from outside, or
 * picking a card recipient. The mode comes from the launch intent's "purpose" value, which nearly
 * every method compares against fixed strings. init builds the views and starts reloadRecentChats:
 * loadRecentChats filters sessions on an IO thread, and the main-thread observer fills
 * chatHisBeans for the adapter. A tap either toggles a multi-select entry or runs checkAndSend,
 * which may show read-only dialogs and then calls handleChatSelection. That method either returns
 * a result intent and finishes or sends through MessageManager.newTransform. Selected targets live
 * in UserManager's shared list, which a registered callback watches and onDestroy clears.
 */
package ak.im.ui.activity;

import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ForwardHelper;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import app.im.ui.view.ChatListAdapter;
import app.im.ui.view.HorizontalListView;
import app.im.ui.view.SelectedUserAdapter;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import ak.view.AKeyDialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import rx.RxObserver;

import app.task.CreateGroupTask;

import event.TransformFinishedEvent;

import app.display.DisplayNameHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.uber.autodispose.ObservableSubscribeProxy;

import com.jakewharton.rxbinding2.widget.RxTextView;

import org.jetbrains.annotations.NotNull;

import app.ui.callback.SelectionCallback;
import app.ui.callback.UserSelectionCallback;

import app.forward.GroupForwardListener;

import app.forward.ResultCallback;

import kotlin.Unit;

/**
 * Every view field and adapter below is assigned in init, which runs from onCreate, so none of
 * them can be used before onCreate has run.
 */
public class RecentChatListActivity extends SwipeBackActivity {
    private ListView recentChatList;
    private TextView selectedATargetTV;
    private TextView tvTitleBack;
    /**
     * Backing list handed to ChatListAdapter. It is refilled in place with clear and addAll and
     * never replaced once created, so the adapter keeps seeing the same instance.
     */
    private List<ChatHisBean> chatHisBeans;
    private ChatListAdapter adapter;
    /**
     * Taken from the "purpose" extra, or from the intent type when that extra is empty. It selects
     * the filtering, the dialogs, the result extras and the request codes used throughout.
     */
    private String purpose;
    /**
     * The launch intent. onCreateChatClicked later retargets this same object to UserListActivity,
     * so its original extras travel along.
     */
    private Intent intent;
    /**
     * Set only when AkeyChatUtils.isOutsideSend(purpose) holds, from Intent.EXTRA_STREAM.
     * checkAndSend treats a non-null value as a single item to send.
     */
    private Uri stream;
    private String uriType;
    /**
     * Looked up by the "message.im.key" extra in initData. loadRecentChats reads its type and
     * destroy fields, and checkAndSend treats it together with stream to choose the single-item
     * path.
     */
    private ChatMessage sourceMsg;
    private View transformContainer;
    private TextView txtMultiSelect;

    //头部选中的用户列表
    private SelectionCallback userSelectListener;
    private SelectedUserAdapter selectedContactListAdapter;
    private TextView confirmTV;
    private HorizontalListView hListView;
    /**
     * Written by the throttled text listener and by the enter key. Read on the IO thread by
     * loadRecentChats for case-insensitive filtering of display names.
     */
    String searchKeyword;
    /**
     * Held so each reload can dispose the previous subscription. A slower earlier load then cannot
     * overwrite the list with results for an older keyword.
     */
    private RxObserver recentChatObserver;
    /**
     * Flipped by the mode toggle. It is passed to newTransform and to UserListActivity as
     * "is_choose_more".
     */
    boolean isMultiSelect = false;

    private AtomicInteger counter = new AtomicInteger(0);


    /**
     * In multi-choice mode a tap toggles the row's selection and refreshes the confirm button. In
     * single mode, a feedback session handled by this account opens FeedSessionListActivity with
     * request code 27. Any other session goes to checkAndSend with the key stored in the row
     * view's tag.
     */
    private void onRecentChatItemClick(AdapterView<?> parent, final View view, int position, long id) {
        ChatHisBean chatHisBean = chatHisBeans.get(position);
        if (!adapter.isSingleChoose()) {
            // A false result means the toggle was refused. Only when 50 or more targets are
            // already selected does the user get a toast explaining why; other refusals return
            // silently.
            if (!adapter.updateSelection(chatHisBean)) {
                if (selectedContactListAdapter.getCount() >= 50) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.new_transform_1));
                }
                return;
            }
            // The contents are copied out and back into the same list instance.
            // notifyDataSetChanged then redraws every row with its new selection state without
            // replacing the adapter's list.
            List<ChatHisBean> tempDataSource = new ArrayList<>(chatHisBeans);
            chatHisBeans.clear();
            chatHisBeans.addAll(tempDataSource);
            adapter.notifyDataSetChanged();
            updateConfirmButton();
            return;
        }
        if ("feedback".equals(chatHisBean.getChatType()) && AppConfigManager.getInstance().canDealFeedback()) {
            Intent intent = new Intent(RecentChatListActivity.this, FeedSessionListActivity.class);
            intent.putExtra("com.zc.rxl.ak_share_action", true);
            startActivityForResult(intent, 27);
        } else {
            final String imKey = (String) view.getTag(ResourceIds.transform_view);
            checkAndSend(chatHisBean, imKey);
        }
    }

    /**
     * Runs on Schedulers.io. It first records the index of every session to drop in removalArray,
     * then removes those entries in one pass and emits the survivors once. Each session index is
     * recorded at most once, because every recording branch either continues or ends the loop
     * body, so the array never overflows.
     */
    private void loadRecentChats(ObservableEmitter<List<ChatHisBean>> emitter) {
        List<ChatHisBean> sessions = MessageManager.getInstance().getRecentChat();
        int nSize = sessions.size();
        int[] removalArray = new int[nSize];
        for (int idx = 0; idx < nSize; ++idx) {
            removalArray[idx] = -1;
        }
        int removalIndex = 0;
        //遍历需要移除的索引到数组
        String userName = null;
        for (int sessionIndex = 0; sessionIndex < sessions.size(); sessionIndex++) {
            ChatHisBean sessionBean = sessions.get(sessionIndex);
            if (sessionBean != null) {
                String threadId = sessionBean.getWith();
                String chatType = sessionBean.getChatType();
                // The type and destroy values come from the single source message, if there is
                // one, and apply equally to every session tested.
                IMMessage imMessage = sourceMsg;
                String type = "";
                String destroy = null;
                if (imMessage != null) {
                    destroy = imMessage.getDestroy();
                    type = imMessage.getType();
                }
                if (!TextUtils.isEmpty(destroy) && ("never_burn".equals(destroy))) {

                }
                // When picking a card recipient, the user's own session is dropped.
                if ("select_a_target_send_card".equals(purpose) && UserManager.getInstance().isUserMebyJID(threadId)) {
                    removalArray[removalIndex++] = sessionIndex;
                    Log.w("RecentChatListActivity", "filter customer service:" + threadId);
                    continue;
                }
                // When a single message of type "card" is being forwarded, sessions for which
                // isAKeyAssistant holds are dropped.
                if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
                    if ("card".equals(type) && AkeyChatUtils.isAKeyAssistant(threadId)) {
                        Log.w("RecentChatListActivity", "filter customer service:" + threadId);
                        removalArray[removalIndex++] = sessionIndex;
                        continue;
                    }
                }
                // One-to-one sessions survive only for contacts or for the user's own JID. The own
                // session is kept with the bare continue below, so it skips the security-mode and
                // search filters further down.
                if ("single".equals(chatType)) {
                    if (UserManager.getInstance().contactersContainsKey(threadId)
                            || UserManager.getInstance().isUserMebyJID(threadId)) {
                        String nameByJid = UserManager.getInstance().getUserNameByJid(threadId);
                        if (AppConfigManager.getInstance().getUsername().equals(nameByJid)) {
                            // The own session is dropped only in the two forwarding purposes, and
                            // only when the first message to transmit has both from and with equal
                            // to the user's own JID.
                            if (getMessagesToTransmit().size() > 0) {
                                ChatMessage message = getMessagesToTransmit().get(0);
                                User me = UserManager.getInstance().getUserMe();
                                if (message != null && ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose) || "dHJhbnNtaXRfbXNncw==".equals(purpose)) && me.getJID().equals(message.getFrom()) && me.getJID().equals(message.getWith())) {
                                    removalArray[removalIndex++] = sessionIndex;
                                    continue;
                                }
                            }
                            continue;
                        } else {
                            // For other contacts, the display name without org group becomes the
                            // text that the empty-name check and the keyword filter use.
                            User user = UserManager.getInstance().getContacterByUserName(nameByJid);
                            if (user != null) {
                                userName = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user);
                            }
                        }
                    } else {
                        removalArray[removalIndex++] = sessionIndex;
                        Log.w("RecentChatListActivity", "filter not in friends list user:" + threadId);
                        continue;
                    }
                } else if ("group".equals(chatType)) {
                    // A group session survives only if the group still exists. Its nickname is
                    // found through the part of the JID before "@", so "team@conf" is looked up as
                    // "team".
                    if (GroupManager.getInstance().groupExists(threadId)) {
                        Group group = GroupManager.getInstance().getGroupBySimpleName(threadId.split("@")[0]);
                        if (group != null) {
                            userName = group.getNickName();
                        }
                    } else {
                        removalArray[removalIndex++] = sessionIndex;
                        Log.w("RecentChatListActivity", "filter not in groups list group:" + threadId);
                        continue;
                    }
                } else if ("channel".equals(chatType)) {
                    // Channel and bot sessions, and any unrecognised chat type, are always removed
                    // from this list.
                    removalArray[removalIndex++] = sessionIndex;
                    continue;
                } else if ("bot".equals(chatType)) {
                    removalArray[removalIndex++] = sessionIndex;
                    continue;
                } else {
                    removalArray[removalIndex++] = sessionIndex;
                    Log.w("RecentChatListActivity", "other type remove it:" + chatType);
                    continue;
                }
                // Outside security mode, only sessions for which isAKeyAssistant holds survive. An
                // empty display name drops the row. A keyword keeps the row only if the name
                // contains it, ignoring case, so "ann" keeps "Joanna".
                if (AKeyManager.isSecurity() || AkeyChatUtils.isAKeyAssistant(threadId)) {
                    if (TextUtils.isEmpty(userName)) {
                        Log.w("RecentChatListActivity", "display name is empty so remove it:" + threadId);
                        removalArray[removalIndex++] = sessionIndex;
                        continue;
                    }
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        if (!userName.toLowerCase().contains(searchKeyword.toLowerCase())) {
                            removalArray[removalIndex++] = sessionIndex;
                        }
                    }
                } else {
                    removalArray[removalIndex++] = sessionIndex;
                }
            } else {
                Log.w("RecentChatListActivity", "chat his bean is null" + sessionIndex);
                removalArray[removalIndex++] = sessionIndex;
            }
        }
        // Indices were recorded in ascending order, so each earlier removal shifts the later ones
        // left by one. For [A,B,C,D,E] with marks 1 and 3, B is removed at 1-0, then D at 3-1=2.
        int removed = 0;
        for (int k = 0; k < nSize; ++k) {
            int idx = removalArray[k];
            if (-1 != idx) {
                sessions.remove(idx - removed);
                removed++;
            }
        }
        emitter.onNext(sessions);
        emitter.onComplete();
    }

    /**
     * Adapter for ForwardHelper.forwardConfirm, whose callback must return a value. It returns
     * whatever handleChatSelection returns.
     */
    private Unit forwardToChat(ChatHisBean bean, String type, Intent intent, String aimChatType) {
        return handleChatSelection(bean, type, intent, aimChatType);
    }

    /**
     * Closes the dialog and removes loginByFeedBackBeans from the caller's selectedUserList in
     * place. It then runs the forward confirmation with the given sender key and this screen's
     * purpose and source message. Confirming runs handleChatSelection.
     */
    private void onForwardConfirmed(AKeyDialog dialog, List selectedUserList, List loginByFeedBackBeans,
                                    String from, ChatHisBean bean, String type, Intent intent, String aimChatType, View view) {
        dialog.dismiss();
        selectedUserList.removeAll(loginByFeedBackBeans);
        ForwardHelper.forwardConfirm(getIBaseActivity(), from, purpose, this.sourceMsg, () -> {

            return forwardToChat(bean, type, intent, aimChatType);
        });
    }

    /**
     * Same delegation as forwardToChat. The default path at the end of checkAndSend passes it as
     * the confirmation callback.
     */
    private Unit forwardToChatDelayed(ChatHisBean bean, String type, Intent intent, String aimChatType) {
        return handleChatSelection(bean, type, intent, aimChatType);
    }

    /**
     * This helper and the two that follow only dismiss the dialog. checkAndSend uses them as the
     * hint, OK and cancel button handlers.
     */
    private static void dismissHintDialog(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissOkDialog(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissCancelDialog(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Call this whenever the keyword changes. It disposes the previous observer first, then loads
     * on the IO thread and delivers the result to the main thread.
     */
    private void reloadRecentChats() {
        if (this.recentChatObserver != null) {
            this.recentChatObserver.dispose();
        }
        this.recentChatObserver = new RxObserver() {
            @Override
            public void onComplete() {
                Log.i("RecentChatListActivity", "load chat session complete");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.w("RecentChatListActivity", "load recent chat session error:" + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                onNext((List<ChatHisBean>) o);
            }

            public void onNext(List<ChatHisBean> value) {
                chatHisBeans.clear();
                // For outside sends with feedback support, the most recent feedback session is
                // placed second, or first if nothing else is left. For example, [A,B] plus F gives
                // [A,F,B]. A feedback login discards the loaded sessions so only that entry can
                // show.
                if (AkeyChatUtils.isOutsideSend(purpose) && AppConfigManager.getInstance().supportFeedback()) {
                    List<ChatHisBean> recentFeedbackChatHisBean = SessionManager.getInstance().getRecentFeedbackChatHisBean();
                    Log.i("RecentChatListActivity", "recentFeedbackChatHisBean size is " + recentFeedbackChatHisBean.size());
                    //客服身份不需要显示内容;
                    if (AppConfigManager.getInstance().isLoginByFeedBack()) {
                        value.clear();
                    }
                    if (recentFeedbackChatHisBean.size() > 0) {
                        if (value.size() > 0) {
                            value.add(1, recentFeedbackChatHisBean.get(0));
                        } else {
                            value.add(recentFeedbackChatHisBean.get(0));
                        }
                    }
                }
                chatHisBeans.addAll(value);
                adapter.notifyDataSetChanged();
            }
        };
        // Exceptions thrown inside loadRecentChats reach onError, which only logs them. The list
        // then keeps whatever it showed before.
        Observable.create((ObservableEmitter<List<ChatHisBean>> e) -> {
            loadRecentChats(e);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this.recentChatObserver);

    }

    /**
     * Decides whether a read-only session needs a warning or a send confirmation before
     * handleChatSelection runs. With neither sourceMsg nor stream, it checks the waiting
     * multi-message batch. Otherwise it checks the single stream or attachment. When no dialog
     * applies, or when anything throws, it ends in ForwardHelper.forwardConfirm.
     */
    private void checkAndSend(ChatHisBean bean, String imKey) {
        String type = null;
        if (this.intent != null) {
            type = this.intent.getStringExtra("message_type");
        }
        final ChatHisBean bean1 = bean;
        final String type1 = type;
        Intent intent1 = new Intent();
        String aimChatType = bean.getChatType();
        AKSessionBean akSessionBean = SessionManager.getInstance().getAKSession(bean.getWith());
        boolean isMe = UserManager.getInstance().isUserMebyJID(bean.getWith());
        boolean isMeOrPublicAccount = UserManager.getInstance().isMeOrAssistant(bean.getWith());
        try {
            if (sourceMsg == null && stream == null) {
                // This batch check only applies when the target is the user's own session or the
                // session has read status set. Every other case falls through to the default
                // confirmation.
                if (isMe || (akSessionBean != null && akSessionBean.isReadStatus())) {
                    List<ChatMessage> messages = MessageManager.getInstance().getWaitingForTransmit();
                    if (messages != null) {
                        List<ChatMessage> unReviewList = new ArrayList<>();
                        boolean hasAttachment = false;
                        boolean canAllRView = true;
                        for (ChatMessage m : messages) {
                            Attachment attachment = m.getAttachment();
                            if (attachment != null) {
                                hasAttachment = true;
                                String path = attachment.getFilename();
                                if (!TextUtils.isEmpty(path)) {
                                    // The stored filename has no extension, so ".jpg" or ".mp4" is
                                    // appended by message type before asking whether the file can
                                    // be previewed. A "directory" attachment is checked as
                                    // compressed.
                                    if ("image".equals(m.getType())) {
                                        path = path + ".jpg";
                                    } else if ("video".equals(m.getType())) {
                                        path = path + ".mp4";
                                    }
                                    boolean boo = FileUtil.judgeCanReviewByFileName(path,
                                            "directory".equals(attachment.getAkcType()));
                                    if (!boo) {
                                        unReviewList.add(m);
                                    }
                                    // Stays true only if every attachment with a filename can be
                                    // previewed and is marked send-read-only. A single failure
                                    // selects the second, stricter hint text.
                                    canAllRView = canAllRView && boo && attachment.isSendReadOnly();
                                }
                            }
                        }
                        // In a read-only session, this screen always ends with a dialog here.
                        // Messages without attachments never enter unReviewList. If every message
                        // is unpreviewable, or the batch is empty (0 equals 0), only OK is
                        // offered. For example, with 3 messages and 1 unpreviewable, 1 differs
                        // from 3 and a transmit button is added.
                        if (AppConfigManager.getInstance().isOnlyReadSession()) {
                            /*取不能预览的附件的集合的大小和需要传送的size比较，判断出输文件是否都可以预览或者阅后即焚*/
                            AKeyDialog dialog = new AKeyDialog(this);
                            if (unReviewList.size() != messages.size()) {
                                dialog.setTitle(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_title));
                                dialog.setMessage(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_content2));
                                dialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.cancel),
                                        v -> dismissCancelDialog(dialog, v));
                                dialog.setNegativeButton(ResourceUtils.getString(context, StringResourceIds.transmit),
                                        new TransmitDialogListener(this, dialog, messages, unReviewList, imKey, bean1, type1, intent1, aimChatType));
                            } else {
                                dialog.setTitle(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_title));
                                dialog.setMessage(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_content1));
                                dialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.ok),
                                        v -> dismissOkDialog(dialog, v));
                            }
                            dialog.show();
                            return;
                        } else if (hasAttachment && akSessionBean != null && akSessionBean.isReadStatus() && !isMeOrPublicAccount) {
                            String text;
                            if (canAllRView) {
                                text = ResourceUtils.getString(this.context,
                                        StringResourceIds.only_read_send_one, imKey);
                            } else {
                                text = ResourceUtils.getString(this.context,
                                        StringResourceIds.only_read_send_two);
                            }
                            showSendConfirmDialog(text, bean1, type1, intent1, aimChatType);
                            return;
                        }
                    }
                }
            } else {
                if (akSessionBean != null && akSessionBean.isReadStatus()) {
                    String path = null;
                    Attachment attachment = null;
                    // For an external share, the path is resolved from the content Uri. For a
                    // forwarded message, it comes from the attachment name with the same extension
                    // rule as above.
                    if (stream != null) {
                        path = FileUtil.getPath(this, stream);
                    } else {
                        attachment = sourceMsg.getAttachment();
                        if (attachment != null) {
                            path = attachment.getFilename();
                            if ("image".equals(sourceMsg.getType())) {
                                path = path + ".jpg";
                            } else if ("video".equals(sourceMsg.getType())) {
                                path = path + ".mp4";
                            }
                        }
                    }
                    // An empty path skips every dialog and falls through to the default forward
                    // confirmation below.
                    if (TextUtils.isEmpty(path)) {
                        Log.i("RecentChatListActivity", "readstatus filename is null or " + path);
                    } else {
                        boolean isCompress = attachment != null && "directory".equals(attachment.getAkcType());
                        boolean isReview = FileUtil.judgeCanReviewByFileName(path, isCompress);
                        // A read-only session that cannot preview the file gets an information
                        // dialog only, and nothing is sent.
                        if (AppConfigManager.getInstance().isOnlyReadSession() && !isReview) {
                            AKeyDialog dialog = new AKeyDialog(this);
                            dialog.setTitle(ResourceUtils.getString(this.context, StringResourceIds.transForm_dialog_hint_title));
                            if (stream != null) {
                                dialog.setMessage(ResourceUtils.getString(this.context, StringResourceIds.send_dialog_hint_content1));
                            } else {
                                dialog.setMessage(ResourceUtils.getString(this.context, StringResourceIds.transForm_dialog_hint_content1));
                            }
                            dialog.setPositiveButton(ResourceUtils.getString(this.context, StringResourceIds.ok),
                                    v -> dismissHintDialog(dialog, v));
                            dialog.show();
                            return;
                        } else if (isReview || (attachment != null && attachment.isSendReadOnly())) {
                            showSendConfirmDialog(ResourceUtils.getString(this.context,
                                    StringResourceIds.only_read_send_one, imKey), bean1, type1, intent1, aimChatType);
                            return;
                        } else {
                            showSendConfirmDialog(ResourceUtils.getString(this.context,
                                    StringResourceIds.only_read_send_two), bean1, type1, intent1, aimChatType);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }

        // This is the default path for targets without read status, and for any branch above that
        // did not return, including after an exception.
        final String type2 = type;
        final Intent intent = intent1;
        ForwardHelper.forwardConfirm(getIBaseActivity(), imKey, purpose, this.sourceMsg, () -> {
            return forwardToChatDelayed(bean1, type2, intent, aimChatType);
        });
    }

    /**
     * Sends the messages that getMessagesToTransmit yields for the current purpose to the given
     * targets, without the service flag.
     */
    private void transmitWithMessages(View view, ArrayList loginByFeedBackUsers) {
        transmitWithList(view, loginByFeedBackUsers, getMessagesToTransmit());
    }

    private void transmitWithList(View view, ArrayList selectedUserList, List<ChatMessage> messagesToTransmit) {
        doTransmit(view, selectedUserList, messagesToTransmit, false);
    }

    /**
     * Delegates sending to MessageManager.newTransform with uriType, stream and the launch intent
     * packed in that order. Both results are pushed onto the UI thread with runOnUiThread, because
     * they show toasts and may finish the activity.
     */
    private void doTransmit(View view, ArrayList users, List<ChatMessage> transMsgs, boolean isService) {
        MessageManager.getInstance().newTransform(this, transMsgs, new Object[]{uriType, stream, intent}, new ResultCallback() {

            @Override
            public void onFailed() {
                runOnUiThread(this::showFailedToast);
            }

            @Override
            public void onSuccess() {
                runOnUiThread(() -> handleSuccess(isService, users));
            }

            private void showFailedToast() {
                getIBaseActivity().showToast(ResourceUtils.getString(RecentChatListActivity.this,
                        StringResourceIds.forwarding_failed));
            }

            private void handleSuccess(boolean isService, ArrayList users) {
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.new_transform_8));
                EventBusHelper.sendEvent(new TransformFinishedEvent());

                // For a service send whose first target is the User named "operator", the feedback
                // screen opens and this activity stays alive. Every other success finishes it.
                if (isService) {
                    Object obj = users.get(0);
                    if (obj instanceof User) {
                        User selectedUser = (User) obj;
                        if ("operator".equals(selectedUser.getName())) {
                            AkeyChatUtils.startFeedBackActivity(RecentChatListActivity.this, selectedUser.getName(), "", null);
                            return;
                        }
                    }
                }
                RecentChatListActivity.this.finish();
            }
        }, users, isMultiSelect);
    }

    /**
     * Same as transmitWithMessages but carries isService. The feedback branch of
     * handleChatSelection uses it with true.
     */
    private void transmitToSelected(View view, ArrayList selectedUsers, boolean isService) {
        doTransmit(view, selectedUsers, getMessagesToTransmit(), isService);
    }

    /**
     * Toggle handler for the single/multi-select label. The branch reads the old mode and the flag
     * is flipped afterwards. Leaving multi-select hides the confirm bar and makes the adapter
     * single-choice. Entering it shows the bar and changes the create-chat label to "more
     * contacts".
     */
    private void onRecentChatItemClick(View v) {
        if (isMultiSelect) {
            txtMultiSelect.setText(ResourceUtils.getString(this.context, StringResourceIds.multi_select));
            transformContainer.setVisibility(View.GONE);//初始化
            adapter.setSingleChoose(true);
            selectedATargetTV.setText(ResourceUtils.getString(this.context, StringResourceIds.create_new_chat));
        } else {
            selectedATargetTV.setText(ResourceUtils.getString(this.context, StringResourceIds.more_contacts));
            txtMultiSelect.setText(ResourceUtils.getString(this.context, StringResourceIds.vote_type_single));
            transformContainer.setVisibility(View.VISIBLE);//初始化
            adapter.setSingleChoose(false);
        }
        isMultiSelect = !isMultiSelect;
        List<ChatHisBean> tempDataSource = new ArrayList<>(chatHisBeans);
        chatHisBeans.clear();
        chatHisBeans.addAll(tempDataSource);
        adapter.notifyDataSetChanged();
    }


    /**
     * Rebinds the selected strip to UserManager's current selection and shows the count, so 3
     * selected renders confirm_x formatted with 3. Outside create_group, zero selections make the
     * button unclickable and dim it to alpha 0.7.
     */
    private void updateConfirmButton() {
        selectedContactListAdapter.setmTargets(UserManager.getInstance().getSelectedUserList());
        int length = selectedContactListAdapter.getCount();
        if (length > 0) {
            confirmTV.setText(String.format(ResourceUtils.getString(context, StringResourceIds.confirm_x), length));
        } else {
            confirmTV.setText(ResourceUtils.getString(context, StringResourceIds.confirm));
        }
        if ("create_group".equals(purpose)) {
            confirmTV.setClickable(true);
            confirmTV.setAlpha(1f);
        } else {
            if (length == 0) {
                confirmTV.setClickable(false);
                confirmTV.setAlpha(0.7f);
            } else {
                confirmTV.setClickable(true);
                confirmTV.setAlpha(1f);
            }
        }

        selectedContactListAdapter.notifyDataSetChanged();

    }

    /**
     * Runs from onResume so the header follows the current security mode. Secure mode uses the sec
     * selector for both the header and the back button. Otherwise the header gets a plain colour.
     */
    private void updateTitleStyle() {
        View head = findViewById(ResourceIds.main_head);
        if (AKeyManager.isSecurity()) {
            head.setBackgroundResource(DrawableResources2.sec_title_selector);
            tvTitleBack.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            head.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            tvTitleBack.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }

    }

    /**
     * Send runs handleChatSelection directly and then closes the dialog. This path does not go
     * through ForwardHelper.forwardConfirm. Cancel only closes the dialog.
     */
    private void showSendConfirmDialog(String hint, ChatHisBean bean, String type, Intent intent, String aimChatType) {

        getIBaseActivity().showAlertDialog(hint, ResourceUtils.getString(context, StringResourceIds.send),
                ResourceUtils.getString(context, StringResourceIds.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleChatSelection(bean, type, intent, aimChatType);
                        getIBaseActivity().dismissAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getIBaseActivity().dismissAlertDialog();
                    }
                });
    }

    /**
     * Central dispatcher once a target is confirmed, keyed by chat type and then by purpose.
     * Picking purposes return a result intent and finish. Forwarding purposes send immediately.
     * Blocked cases show a toast and return early. Every path returns Unit.INSTANCE so the method
     * can serve as a forwardConfirm callback.
     */
    private Unit handleChatSelection(ChatHisBean bean, String type, Intent intent, String aimChatType) {
        ArrayList selectedUsers;
        selectedUsers = new ArrayList<>();
        if ("group".equals(aimChatType)) {
            // The group is found through its simple name. It is added to the targets even when
            // null, so each later branch must handle a null group itself.
            Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(bean.getWith()));
            selectedUsers.add(group);
            if ("select_a_target_send_card".equals(purpose)) {
                finishWithGroup(bean);
            } else if ("dHJhbnNtaXQtYQ==".equals(purpose)) {
                transmitWithMessages(new View(this), selectedUsers);
            } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
                // The single message is fetched again by the intent key, and a null destroy value
                // counts as "". A burn-after-read message is refused for groups that forbid
                // burning, and a card is refused where cards are disallowed for non-owners and
                // non-managers.
                IMMessage sourceMsg = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
                String sourceDestroyType = sourceMsg.getDestroy() == null ? "" : sourceMsg.getDestroy();
                if (sourceDestroyType.equals("burn_after_read")) {//阅后即焚信息
                    if (group != null && group.isForbiddenBurn()) {
                        getIBaseActivity().showToast(String.format(ResourceUtils.getString(context, StringResourceIds.unsupport_burn_msg), group.getNickName()));
                        return Unit.INSTANCE;
                    }
                }
                if (group != null && !group.isAllowSendCard() && sourceMsg.getType().equals("card") && (!group.isOwnerOrManager(UserManager.getInstance().getUserMe().getName()))) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.forbidden_send_card));
                } else {
                    transmitWithMessages(new View(this), selectedUsers);
                }
            } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
                // Every waiting message is checked first. The first one that breaks the burn or
                // card rule cancels the whole batch, so nothing is sent.
                for (IMMessage message : MessageManager.getInstance().getWaitingForTransmit()) {
                    if ("burn_after_read".equals(message.getDestroy()) && group != null && group.isForbiddenBurn()) {
                        getIBaseActivity().showToast(String.format(ResourceUtils.getString(context, StringResourceIds.unsupport_burn_msg), group.getNickName()));
                        return Unit.INSTANCE;
                    }
                    if (group != null && !group.isAllowSendCard() && message.getType().equals("card") && (!group.isOwnerOrManager(UserManager.getInstance().getUserMe().getName()))) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.forbidden_send_card));
                        return Unit.INSTANCE;
                    }
                }
                transmitWithMessages(new View(this), selectedUsers);
            } else {
                // Picking a group for other purposes enforces its speaking mode. Owner-only groups
                // refuse anyone who is not owner or manager. Audio-only groups require
                // message_type "audio". Only after both checks does finishWithGroup return the
                // group.
                if (group == null) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.not_in_this_chat));
                    return Unit.INSTANCE;
                } else if (group.isOnlyOwnerVoice()) {
                    if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.group_banned_select_mode));
                        return Unit.INSTANCE;
                    } else if (group.isOnlyAudio()) {
                        if (!"audio".equals(type)) {
                            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.group_audio_select_mode));
                            return Unit.INSTANCE;
                        } else {
                            finishWithGroup(bean);
                        }
                    } else {
                        finishWithGroup(bean);
                    }
                } else if (group.isOnlyAudio()) {
                    if (!"audio".equals(type)) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.group_audio_select_mode));
                        return Unit.INSTANCE;
                    } else {
                        finishWithGroup(bean);
                    }
                } else {
                    finishWithGroup(bean);
                }
            }

        } else if ("single".equals(bean.getChatType())) {
            String destName = UserManager.getInstance().getUserNameByJid(bean.getWith());
            User user = UserManager.getInstance().getUserInfoByName(destName);
            // When picking a card recipient, a contact for which isAKeyAssistant holds is ignored.
            // Otherwise the user name goes back as "ucg-n".
            if ("select_a_target_send_card".equals(purpose)) {
                User contact = UserManager.getInstance().getUserIncontacters(destName);
                //公众号不能转发 控件
                if (AkeyChatUtils.isAKeyAssistant(destName)) {
                    if (contact != null) {
                        return Unit.INSTANCE;
                    }
                }
                intent.putExtra("ucg-n", destName);
                intent.putExtra("select_a_chat", "single");
                setResult(RESULT_OK, intent);
                finish();
            } else if ("send_card_select_a_target".equals(purpose)) {
                User contact = UserManager.getInstance().getUserIncontacters(destName);
                //公众号不能转发 单聊
                if (AkeyChatUtils.isAKeyAssistant(destName)) {
                    if (contact != null) {
                        return Unit.INSTANCE;
                    }
                }
                // Unlike the branch above, this purpose returns the full JID as "ucg-n" rather
                // than the bare user name.
                intent.putExtra("ucg-n", bean.getWith());
                intent.putExtra("select_a_chat", "single");
                setResult(RESULT_OK, intent);
                finish();
            } else if (!AkeyChatUtils.isOutsideSend(purpose) && !"com.zc.rxl.ak_share_action".equals(purpose) &&
                    !"dHJhbnNtaXQtYQ==".equals(purpose) && !"dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose) && !"dHJhbnNtaXRfbXNncw==".equals(purpose)) {
                if (UserManager.getInstance().contactersContainsKey(bean.getWith()) || UserManager.getInstance().isUserMebyJID(bean.getWith())) {
                    ArrayList<String> userList = new ArrayList<>();
                    userList.add(bean.getWith());
                    intent.putExtra("aim_user_list", userList);
                    setResult(RESULT_OK, intent);
                } else {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.not_in_this_chat));
                    setResult(RESULT_CANCELED);
                }
                finish();
            } else {
                selectedUsers.add(user);
                transmitWithMessages(new View(this), selectedUsers);
            }
        } else if ("feedback".equals(bean.getChatType())) {
            /**
             * 这儿有两种情况
             * 一种是客服的时候 这儿不做提交处理 只做跳转
             * 一种是普通用户的时候 需要把信息提交到feedback 并且标记为operator
             */
            if (AppConfigManager.getInstance().isFeedBackMaster()) {
                Intent intent1 = new Intent(RecentChatListActivity.this, FeedSessionListActivity.class);
                intent1.putExtra("com.zc.rxl.ak_share_action", true);
                startActivityForResult(intent1, 27);
            } else {
                User operator = UserManager.getInstance().loadFeedBackUser();
                if (AkeyChatUtils.isOutsideSend(purpose) || "com.zc.rxl.ak_share_action".equals(purpose)) {
                    selectedUsers.add(operator);
                    transmitToSelected(new View(this), selectedUsers, true);
                }
            }

        } else if ("channel".equals(aimChatType)) {
            if ("dHJhbnNtaXQtYQ==".equals(purpose)) {
                AkeyChatUtils.doTransmitArticle((IMMessage.ArticleMsgInfo) getIntent().getParcelableExtra("a-m-k"), bean.getWith(), this, aimChatType);
            } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
                ChatMessage info = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
                AkeyChatUtils.doTransmitMsg(info, bean.getWith(), this, aimChatType, false);
            } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
                List<ChatMessage> messages = MessageManager.getInstance().getWaitingForTransmit();
                AkeyChatUtils.doTransmitMessages(messages, bean.getWith(), getIBaseActivity(), aimChatType);
            }
        } else if ("bot".equals(aimChatType)) {
            if ("dHJhbnNtaXQtYQ==".equals(purpose)) {
                AkeyChatUtils.doTransmitArticle((IMMessage.ArticleMsgInfo) getIntent().getParcelableExtra("a-m-k"), bean.getWith(), this, aimChatType);
            } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
                ChatMessage info = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
                AkeyChatUtils.doTransmitMsg(info, bean.getWith(), this, aimChatType, false);
            } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
                List<ChatMessage> messages = MessageManager.getInstance().getWaitingForTransmit();
                AkeyChatUtils.doTransmitMessages(messages, bean.getWith(), getIBaseActivity(), aimChatType);
            }
        } else {
            Log.w("RecentChatListActivity", "not supported chat type");
        }
        return Unit.INSTANCE;
    }

    /**
     * The order matters. purpose is read first because every later step consults it, and sourceMsg
     * is loaded before the first reload because loadRecentChats reads it. Card-recipient mode
     * empties the waiting transmit list before anything else runs.
     */
    private void init() {
        intent = getIntent();
        if (intent != null) {
            purpose = intent.getStringExtra("purpose");
            if (TextUtils.isEmpty(purpose)) {
                purpose = intent.getType();
            }
        }
        Log.i("RecentChatListActivity", AkeyChatUtils.isOutsideSend(this.purpose) + " pur is:" + this.purpose);
        //如果是外部转发
        if (AkeyChatUtils.isOutsideSend(this.purpose)) {
            stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            uriType = intent.getType();
        }
        if ("select_a_target_send_card".equals(purpose)) {
            MessageManager.getInstance().clearWaitingTransmitList();
        }

        initData();


        tvTitleBack = findViewById(ResourceIds.tv_title_back);
        tvTitleBack.setOnClickListener(this::onBackClicked);
        selectedATargetTV = (TextView) findViewById(ResourceIds.select_a_user_or_group);
        if (AppConfigManager.getInstance().isLoginByFeedBack()) {
            selectedATargetTV.setVisibility(View.GONE);
        }
        if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose) || AkeyChatUtils.isOutsideSend(purpose) || "dHJhbnNtaXRfbXNncw==".equals(purpose)) {
            selectedATargetTV.setText(ResourceUtils.getString(context, StringResourceIds.create_new_chat));
        }
        selectedATargetTV.setOnClickListener(this::onCreateChatClicked);
        EditText edSearch = (EditText) findViewById(ResourceIds.et_search);
        if (AppConfigManager.getInstance().isLoginByFeedBack()) {
            findViewById(ResourceIds.search_layout).setVisibility(View.GONE);
        }
        edSearch.setOnKeyListener((v, keyCode, event) -> onSearchKey(edSearch, v, keyCode, event));
        // throttleLast delivers at most the latest text in each 300 ms window, so fast typing
        // triggers one reload per window. bindAutoDispose ties the subscription to this activity's
        // lifecycle.
        Observable<CharSequence> editObservable = RxTextView.textChanges(edSearch).throttleLast(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
        ((ObservableSubscribeProxy) editObservable.as(bindAutoDispose())).subscribe(new RxObserver() {
            @Override
            public void onNext(Object o) {
                onNext((CharSequence) o);
            }

            // textChanges also reports the current text when subscribed. So an empty-keyword
            // reload follows shortly after the one at the end of init.
            public void onNext(CharSequence value) {
                if (value == null) {
                    searchKeyword = null;
                } else {
                    searchKeyword = value.toString();
                }
                reloadRecentChats();
            }
        });


        transformContainer = findViewById(ResourceIds.ensure_btn_layout);
        // Wraps the standard selection handling so every selection change also refreshes the
        // confirm button. It is registered with UserManager below and unregistered in onDestroy.
        userSelectListener = new UserSelectionCallback(this, false) {
            @Override
            public void callback(Object data, boolean fromUpdate) {
                super.callback(data, fromUpdate);

                updateConfirmButton();
            }
        };


        confirmTV = (TextView) findViewById(ResourceIds.confirm_btn);
        confirmTV.setOnClickListener(this::onConfirmClicked);
        // The confirm button starts disabled and dimmed until updateConfirmButton sees a non-zero
        // selection, or sees the create_group purpose.
        confirmTV.setClickable(false);
        confirmTV.setAlpha(0.7f);
        hListView = (HorizontalListView) findViewById(ResourceIds.selected_user_list);
        // The strip adapter starts on UserManager's selected list. updateConfirmButton later
        // rebinds it on each change.
        ArrayList<Object> data = UserManager.getInstance().getSelectedUserList();
        selectedContactListAdapter = new SelectedUserAdapter(this, data);

        hListView.setAdapter(selectedContactListAdapter);
        hListView.setOnItemClickListener(this::onSelectedUserItemClick);

        UserManager.getInstance().registerUserSelectListener(userSelectListener);

        //这里注册是否监听多选还是单选
        txtMultiSelect = (TextView) findViewById(ResourceIds.choose_style);
        // The single/multi toggle appears only for the forwarding, outside-send and article
        // purposes, and never for a feedback login.
        if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose) || "dHJhbnNtaXRfbXNncw==".equals(purpose)
                || AkeyChatUtils.isOutsideSend(purpose) || "dHJhbnNtaXQtYQ==".equals(purpose)) {
            txtMultiSelect.setVisibility(View.VISIBLE);
        } else {
            txtMultiSelect.setVisibility(View.GONE);
        }
        if (AppConfigManager.getInstance().isLoginByFeedBack()) {
            txtMultiSelect.setVisibility(View.GONE);
        }
        txtMultiSelect.setOnClickListener(this::onRecentChatItemClick);

        recentChatList = (ListView) findViewById(ResourceIds.recent_chat_list);

        // The existing list is emptied rather than replaced, so it is always the same instance the
        // new adapter receives.
        if (chatHisBeans == null) {
            chatHisBeans = new ArrayList<>();
        } else {
            chatHisBeans.clear();
        }
        adapter = new ChatListAdapter(context, chatHisBeans);
        // The read-only icon is hidden only while picking a card recipient.
        adapter.setNeedHideOnlyReadIcon(isSendCardMode());
        recentChatList.setAdapter(adapter);
        recentChatList.setOnItemClickListener(this::onRecentChatItemClick);


        reloadRecentChats();
    }

    /**
     * The temporary message is looked up by the "message.im.key" extra.
     */
    private void initData() {
        this.sourceMsg = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
    }

    /**
     * Public static route into the private onForwardConfirmed, with every argument passed straight
     * through.
     */
    public static void forwardConfirmAction(RecentChatListActivity receiver,
                                            AKeyDialog dialog,
                                            List selectedUserList,
                                            List loginByFeedBackBeans,
                                            String from,
                                            ChatHisBean bean,
                                            String type,
                                            Intent intent,
                                            String aimChatType,
                                            View view) {
        receiver.onForwardConfirmed(dialog, selectedUserList, loginByFeedBackBeans, from, bean, type, intent, aimChatType, view);
    }

    /**
     * Builds the payload for the current purpose: one temporary message, the waiting batch list
     * itself, or one share message generated from the launch intent for the user's own JID. Any
     * other purpose yields an empty list.
     */
    private List<ChatMessage> getMessagesToTransmit() {
        List<ChatMessage> messagesToTransmit = new ArrayList<>();
        if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
            //转发单条信息
            messagesToTransmit.add(MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key")));
        } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
            messagesToTransmit = MessageManager.getInstance().getWaitingForTransmit();
        } else if ("com.zc.rxl.ak_share_action".equals(purpose)) {
            ChatMessage chatMessage = AkeyChatUtils.generateAKShareMsgByIntent(UserManager.getInstance().getUserMe().getJID(), "single", intent);
            messagesToTransmit.add(chatMessage);
        }
        return messagesToTransmit;
    }

    /**
     * For picking purposes, the group goes back as a result. The card purposes return the part
     * before "@" as "ucg-n", so "abc@xyz" gives "abc". Forwarding and sharing purposes send
     * straight to the group instead, with an empty target list when the group cannot be found.
     */
    private void finishWithGroup(ChatHisBean bean) {
        Intent intent = new Intent();
        String with = bean.getWith();
        Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(bean.getWith()));
        ArrayList selectedGroups = new ArrayList<>();
        if (!AkeyChatUtils.isOutsideSend(purpose) && !"com.zc.rxl.ak_share_action".equals(purpose) && !"dHJhbnNtaXQtYQ==".equals(purpose)
                && !"dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose) && !"dHJhbnNtaXRfbXNncw==".equals(purpose)) {
            if ("select_a_target_send_card".equals(purpose)) {
                intent.putExtra("ucg-n", with.split("@")[0]);
                intent.putExtra("select_a_chat", "group");
                intent.putExtra("aim_group", with);
                setResult(RESULT_OK, intent);
                finish();
            } else if ("send_card_select_a_target".equals(purpose)) {
                intent.putExtra("ucg-n", with.split("@")[0]);
                intent.putExtra("select_a_chat", "group");
                intent.putExtra("aim_group", with);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                intent.putExtra("message_forwarding", true);
                intent.putExtra("aim_group", with);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            if (group != null) {
                selectedGroups.add(group);
            }
            transmitWithMessages(new View(this), selectedGroups);
        }
    }

    /**
     * Sends the current purpose's messages through doTransmit, with a null target list and without
     * the service flag.
     */
    private void onConfirmClicked(View v) {
        transmitWithMessages(v, null);
    }

    /**
     * The tapped strip entry's avatar tag is passed to the selection callback, which also
     * refreshes the confirm button.
     */
    private void onSelectedUserItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.findViewById(ResourceIds.avatar_img).getTag();
        userSelectListener.callback(tag, false);
    }

    //起监听作用 筛选过滤集合
    private boolean onSearchKey(EditText edSearch, View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            searchKeyword = edSearch.getText().toString().trim();
            reloadRecentChats();
        }
        return false;
    }

    /**
     * Retargets the launch intent itself to UserListActivity and passes along the purpose and its
     * payload. The request code depends on the purpose: 26, 27, 30, 54, 29, 31 or 19.
     * onActivityResult treats 26, 27 and 30 specially and passes every other code through.
     */
    private void onCreateChatClicked(View v) {
        Intent tempIntent = this.intent;
        tempIntent.setClass(context, UserListActivity.class);
        tempIntent.putExtra("is_from_recent", true);
        tempIntent.putExtra("is_choose_more", isMultiSelect);

        if ("select_a_target_send_card".equals(purpose)) {
            tempIntent.putExtra("purpose", "select_a_target_send_card");// 选择人员目的是发送名片
            startActivityForResult(tempIntent, 26);
        } else if (AkeyChatUtils.isOutsideSend(purpose)) {
            tempIntent.putExtra("purpose", "outside_send");
            startActivityForResult(tempIntent, 27);
        } else if ("com.zc.rxl.ak_share_action".equals(purpose)) {
            tempIntent.putExtra("purpose", purpose);
            tempIntent.putExtra("ak-data", getIntent().getStringExtra("ak-data"));
            startActivityForResult(tempIntent, 30);
        } else if ("send_card_select_a_target".equals(purpose)) {
            tempIntent.putExtra("purpose", "send_card_select_a_target");// 选择人员目的是是转发名片
            startActivityForResult(tempIntent, 54);
        } else if ("dHJhbnNtaXQtYQ==".equals(purpose)) {
            tempIntent.putExtra("purpose", purpose);
            tempIntent.putExtra("a-m-k", (IMMessage.ArticleMsgInfo) getIntent().getParcelableExtra("a-m-k"));
            startActivityForResult(tempIntent, 29);
        } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(purpose)) {
            tempIntent.putExtra("purpose", purpose);
            tempIntent.putExtra("message.im.key", getIntent().getStringExtra("message.im.key"));
            startActivityForResult(tempIntent, 31);
        } else if ("dHJhbnNtaXRfbXNncw==".equals(purpose)) {
            tempIntent.putExtra("purpose", purpose);
            startActivityForResult(tempIntent, 19);
        } else {
            tempIntent.putExtra("purpose", purpose);
            tempIntent.putExtra("message.im.key", getIntent().getStringExtra("message.im.key"));
            startActivityForResult(tempIntent, 31);
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private boolean isSendCardMode() {
        return "select_a_target_send_card".equals(purpose);
    }

    /**
     * Closes the keyboard and asks every registered selection listener, including this screen's
     * own, to finish and clear its selection.
     */
    public void finishAndClearSelectedData() {
        getIBaseActivity().closeInput();
        ArrayList<SelectionCallback> selectListener = UserManager.getInstance().getUserSelectListeners();
        if (selectListener != null) {
            for (SelectionCallback listener : selectListener) {
                // 调用多个界面 关闭界面去掉所选数据
                listener.finishActivityAndClearSelectedData();
            }
        }
    }

    /**
     * Only RESULT_OK and -2 are acted on. Any other code returns without finishing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // 只选择单人不创建单聊的情况
            if (requestCode == 26 && data != null) {
                String singleUserName = data.getStringExtra("ucg-n");
                if (!TextUtils.isEmpty(singleUserName)) {
                    Intent intentTem = new Intent();
                    intentTem.putExtra("ucg-n", singleUserName);
                    intentTem.putExtra("select_a_chat", data.getStringExtra("select_a_chat"));
                    setResult(RESULT_OK, intentTem);
                    finishAndClearSelectedData();
                    return;
                }
            }
            ArrayList<String> userList = data != null ? data.getStringArrayListExtra("aim_user_list") : null;
            String groupName = data != null ? data.getStringExtra("aim_group") : null;
            // When a group is created for several picked users, the one-argument success and the
            // failure do nothing. The success with a message forwards through transmitWithList
            // with the new group as the only target and an empty message list.
            GroupForwardListener listener = new GroupForwardListener() {
                @Override
                public void onSuccess(@NotNull Group group) {
                }

                @Override
                public void onSuccess(@NotNull Group group, @NotNull ChatMessage msg) {
                    ArrayList selectedList = new ArrayList<>();
                    selectedList.add(group);
                    ArrayList<ChatMessage> messages = new ArrayList<>();
                    transmitWithList(new View(RecentChatListActivity.this), selectedList, messages);
                }

                @Override
                public void onFailed() {

                }
            };
            String chatType = "single";
            // Outside mode blocks the send unless the first picked user passes isAKeyAssistant.
            // Exactly one user gets the stream sent directly, as a "feedback" chat when the JID
            // contains "feedback". Any other count creates a group via CreateGroupTask, which
            // setDontGo keeps on this screen. A picked group needs security mode.
            if (27 == requestCode) {
                if (userList != null) {
                    int size = userList.size();
                    if (!AKeyManager.isSecurity() && size > 0) {
                        Log.w("RecentChatListActivity", "plain mode forbidden send chat message");
                        if (!AkeyChatUtils.isAKeyAssistant(userList.get(0))) {
                            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.no_sec_mode_forbidden_send_msg));
                            return;
                        }
                    }
                    if (size == 1) {
                        String destJID = userList.get(0);
                        AkeyChatUtils.sendAkeyIMMessage(this, destJID, stream, uriType, destJID.contains("feedback") ? "feedback" : "single", intent, AppConfigManager.getInstance().isSupportFileSend());
                    } else {
                        CreateGroupTask task = new CreateGroupTask(getIBaseActivity(), userList, stream, uriType, false, intent);
                        task.setDontGo(true);
                        task.setListener(listener);
                        task.execute(new String[]{"outside-send-file"});
                    }
                } else if (!TextUtils.isEmpty(groupName)) {
                    if (!AKeyManager.isSecurity()) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.no_sec_mode_forbidden_send_msg));
                        return;
                    }
                    AkeyChatUtils.sendAkeyIMMessage(this, groupName, stream, uriType, "group", intent, AppConfigManager.getInstance().isSupportFileSend());
                }
            } else if (30 == requestCode) {
                if (userList != null) {
                    int size = userList.size();
                    if (!AKeyManager.isSecurity() && size > 0) {
                        Log.w("RecentChatListActivity", "plain mode forbidden send chat message1");
                        if (!AkeyChatUtils.isAKeyAssistant(userList.get(0))) {
                            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.no_sec_mode_forbidden_send_msg));
                            return;
                        }
                    }
                    if (size == 1) {
                        String destJID = userList.get(0);
                        AkeyChatUtils.sendAKShareContent(this, destJID, destJID.contains("feedback") ? "feedback" : chatType, intent);
                    } else {
                        CreateGroupTask task = new CreateGroupTask(getIBaseActivity(), userList, "com.zc.rxl.ak_share_action", false, intent);
                        task.setDontGo(true);
                        task.setListener(listener);
                        task.execute(new String[]{"ak-share"});
                    }
                } else if (!TextUtils.isEmpty(groupName)) {
                    if (!AKeyManager.isSecurity()) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.no_sec_mode_forbidden_send_msg));
                        return;
                    }
                    AkeyChatUtils.sendAKShareContent(this, groupName, "group", intent);
                }
            } else {
                // Results for every other request code are passed through unchanged and this
                // screen finishes.
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (resultCode == -2) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes before
        // setContentView and init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.recent_chat_list_activity);

        init();
    }

    @Override
    protected void onDestroy() {
        // The selection list lives in UserManager and outlives this activity. Clearing it here
        // keeps old picks out of the next selection screen.
        UserManager.getInstance().unregisterUserSelectListener(userSelectListener);
        UserManager.getInstance().clearSelectedUserList();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getIBaseActivity().closeInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTitleStyle();
        // In multi-select mode the strip and the confirm count are refreshed, because the shared
        // UserManager selection may have changed while another screen was on top.
        if (isMultiSelect) {
            selectedContactListAdapter.notifyDataSetChanged();
            updateConfirmButton();
        }
    }
}
