/*
 * Runs the conversation screen for the chat types "single", "feedback", "channel", "bot" and
 * "session_type_my_satellite". onCreate checks login and calls init, which turns the "aim_user"
 * extra into chatUser, chatChannel or chatBot. It then binds the core service, creates the record
 * presenter and sets up the input bar, title and adapter listeners for that type, and finally
 * loads messages from the database. getWith and getName build the peer's jid and name from
 * whichever of those fields is set, so almost every handler depends on init having assigned it
 * first. greenrobot EventBus subscribers on the main thread react to presence, deletion and
 * configuration changes, and several of them close the screen. onResume marks the session read,
 * onPause keeps the unsent text as a draft, and onDestroy disposes the Rx subscriptions and
 * unbinds the service.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableRes2;
import app.im.IdRes2;
import app.im.LayoutRes2;
import app.im.StringResourceIds;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AKSessionBean;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.Attachment;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.FeedbackSession;
import ak.im.module.IMMessage;
import ak.im.module.MsgLongClickMenuItem;
import ak.im.module.TalbeVoData;
import ak.im.module.TempSaveMessage;
import ak.im.module.User;
import ak.im.module.UserLastSeenData;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BotManager;
import im.sdk.manager.ChannelManager;
import im.sdk.manager.DownloadFileManager;
import im.sdk.manager.EmoticonManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import ak.im.service.AKCoreService;
import app.im.ui.view.ChatUtilGridView;
import app.im.ui.view.MessageListAdapter;
import app.im.ui.view.MiYunClassifyListAdapter;
import im.utils.AkeyChatUtils;
import im.utils.AutoSizeHelper;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.presenter.impl.MiYunClassifyPresenterImpl;
import app.presenter.impl.SingleChatRecordPresenterImpl;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import ble.aidl.ICoreService;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.task.AudioDownloadTask;

import codec.DimensionHelper;

import app.event.AiAutoReplyConfigEvent;
import app.event.BotEvent;
import app.event.BotSupportChangedEvent;
import app.event.ChangeSupportFeedbackEvent;
import app.event.ChannelEvent;
import app.event.ChatMessageArrivedEvent;
import app.event.DisplayNameEvent;
import app.event.FeedbackMasterChangedEvent;
import app.event.IdEvent;
import app.event.MessageActionEvent;
import app.event.MessageDeleteEvent;
import app.event.NamedItems;
import app.event.NetworkStateBase;
import app.event.PresenceChanged;
import app.event.PresenceFlag;
import app.event.RefreshSipCallMsgEvent;
import app.event.StringEvent;
import app.event.SupportCustomServiceChangeEvent;
import app.event.ToastEvent;
import app.event.ToggleState;
import app.event.FriendDeletedEvent;
import app.event.UserFlag;
import app.event.UserOnlineEvent;
import app.event.VoipChangedEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import app.attach.ChatContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.pjsip.pjsua2.app.VoIpManager;

import app.ui.callback.MessageClickListener;

import app.config.TimeRangeUtils;

import app.display.DisplayNameHelper;
import app.display.OrgDepartmentManager;

/**
 * Also serves as the ChatContract view for the presenter, so the presenter's loading, toast and
 * dialog calls are forwarded to getIBaseActivity() through the overrides below.
 */
public class ChatActivity extends BaseChatActivity implements ChatContract {
    /**
     * Holds the same object as the inherited chatPresenter, under its concrete type, so
     * bindChatService can set currentUid and stopAi can ask for the big send message.
     */
    SingleChatRecordPresenterImpl chatPresenter2;
    private ChatUtilGridView addOperationGrid;
    /**
     * Stays null until the asynchronous bind completes, and is set back to null on disconnect;
     * code that uses it must allow for either state.
     */
    protected ICoreService connectionService = null;
    /**
     * init assigns at most one of these three fields, chosen by chatType. Feedback chats use
     * chatUser, and the satellite type leaves all three null, which is why getDisplayName and
     * inflateTitle fall through to the satellite branch.
     */
    private User chatUser;
    private AKChannel chatChannel;
    private AKBot chatBot;
    /**
     * Assigned only in setupFeedbackUi, so it is null for every other chat type; the
     * AiAutoReplyConfigEvent handler checks for null before using it.
     */
    private ImageView robotIcon;
    /**
     * A single instance is kept so showToolView can dismiss the previous classify dialog before it
     * builds a new one.
     */
    AKeyDialog toolDialog;
    /**
     * The binding is requested in bindChatService and released in onDestroy; the callbacks below
     * only swap the binder proxy.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "connect asimcoreservice  OK");
            connectionService = ICoreService.Stub.asInterface(service);
            // The utility grid is assigned later, in initData. The null check covers a connection
            // that arrives before the grid exists, for example when init threw partway through.
            if (addOperationGrid != null) {
                addOperationGrid.setConnectionService(connectionService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connectionService = null;
        }
    };
    /**
     * Starts true so that the first status refresh asks the server for last-seen data.
     * refreshMessageList clears it before the query, so the refresh triggered by the reply does
     * not query again unless the cached status is still -1.
     */
    private boolean lastSeenQueried = true;
    /**
     * Filled by init for feedback chats from the session, and replaced by the IdEvent handler;
     * toggleFeedbackAi refuses to run while it is null.
     */
    FeedbackSession feedbackSession = null;

    /**
     * Picks the input-bar flag word passed to refreshInputBar. An assistant peer without
     * custom-service support gives 262144; otherwise 256 is given when neither security mode nor a
     * plain chat applies, else 0. Example: a normal single chat outside security mode yields 256.
     */
    private int getChatFlags() {
        int defaultFlag = !AKeyManager.isSecurity() && !isPlaintChat() ? 256 : 0;
        return AkeyChatUtils.isAKeyAssistant(getWith()) && !AppConfigManager.getInstance().isSupportCustomService()
                ? 262144 : defaultFlag;
    }

    /**
     * Must run before initData, because it creates the presenter that initData later uses to load
     * messages. It also runs initViews, so views from the base class exist before initData touches
     * them.
     */
    private void bindChatService() {
        Intent intent = new Intent();
        intent.setClass(context, AKCoreService.class);
        intent.setPackage(this.getPackageName());

        // bindService returns immediately and delivers onServiceConnected later on the main
        // thread; its boolean result is kept only in a local variable.
        boolean mServiceState = this.bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        initViews();
        // The presenter is built from getWith(), so chatUser, chatChannel or chatBot must already
        // be resolved by init at this point.
        chatPresenter2 = new SingleChatRecordPresenterImpl(this, getIBaseActivity(), getWith(), chatType);
        chatPresenter = chatPresenter2;
        // Passes the message id the screen was opened to jump to, so the presenter can position
        // the list on it after loading.
        chatPresenter2.currentUid = willPositionMsgId;
    }

    /**
     * Compares the feedback jid derived from the literal "operator" with the current peer's jid;
     * refreshServerBan, inflateTitle and setupFeedbackUi use it to single out the operator
     * conversation.
     */
    private boolean isFeedbackOperatorChat() {
        return UserManager.getFeedBackWithByJid("operator").equals(getWith());
    }

    private static final String TAG = "ChatActivity";
    /**
     * Long-press handler for message bubbles and quoted heads, attached only when no topic is
     * active. It reuses the inherited lastClickTime, which the video and burn clicks set, so a
     * long press within 500 ms of those clicks is swallowed.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            long current = System.currentTimeMillis();
            if (current - lastClickTime < 500) {
                return true;
            }
            // Closes the keyboard first so the popup menu is not laid out under the soft input.
            getIBaseActivity().closeInput();
            Object o = v.getTag();
            ChatMessage message = null;
            // Article entries tag their own view with the article info, and the owning ChatMessage
            // sits on the parent view's tag; every other bubble carries the ChatMessage directly.
            if (o instanceof IMMessage.ArticleMsgInfo) {
                message = (ChatMessage) ((View) v.getParent()).getTag();
            } else {
                message = (ChatMessage) o;
            }
            long startTime = System.currentTimeMillis();
            ChatMessage finalMsg = message;
            // Menu items are computed on the io scheduler and shown on the main thread, so the
            // popup opens a moment after the press rather than blocking the UI.
            getLongClickMenuItems(message).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxObserver<ArrayList<MsgLongClickMenuItem>>() {

                        @Override
                        public void onNext(ArrayList<MsgLongClickMenuItem> itemList) {
                            showLongClickMenu(itemList, v, finalMsg);
                        }
                    });
            Log.d(TAG, "message content long click, return true");
            // Returning true consumes the event, which stops a normal click from also firing after
            // the long press.
            return true;
        }
    };

    /**
     * The clicked view is ignored; the chat's name alone picks the target for the shared file-send
     * flow.
     */
    private void handleFileSendClick(View view) {
        AkeyChatUtils.handleFileSendAction(getIBaseActivity(), getName());
    }

    /**
     * Created lazily on the first status-line tap and reused after that.
     */
    AKeyDialog tipDialog = null;
    /**
     * Mirrors the feedback session's auto-reply state. toggleFeedbackAi requests the opposite
     * value, while this field and the robot icon are refreshed from the session map when an
     * IdEvent for this session arrives.
     */
    boolean autoReplyEnabled = false;

    /**
     * Runs inside map() on the io thread. Throwing here sends the chain to onFeedbackAiError
     * instead of onFeedbackAiSet.
     */
    private Akeychat.SetAutoReplyResponse checkAutoReplyResponse(Akeychat.SetAutoReplyResponse response) throws Exception {
        Log.i(TAG, "setFeedbackAi:" + response);
        // Any non-zero return code counts as failure; only 0 lets the response continue
        // downstream.
        if (response.getResult().getReturnCode() != 0) {
            throw new Exception();
        }
        long start = System.currentTimeMillis();
        // wait at most 30 seconds while the feedback ai is busy
        while (feedbackAiBusy) {
            if (System.currentTimeMillis() - start < 30 * 1000) {
                continue;
            } else {
                break;
            }
        }
        return response;
    }

    /**
     * The toast follows the requested target value rather than anything in the response:
     * feedback_hint_9 after enabling, feedback_hint_10 after disabling.
     */
    private void onFeedbackAiSet(boolean autoReplyEnabled, Akeychat.SetAutoReplyResponse response) {
        getIBaseActivity().dismissPGDialog();
        getIBaseActivity().showToast(autoReplyEnabled ? StringResourceIds.feedback_hint_9
                : StringResourceIds.feedback_hint_10);
    }

    /**
     * Closes the progress dialog opened by toggleFeedbackAi before reporting failure, so the
     * dialog never outlives a failed request.
     */
    private void onFeedbackAiError(Throwable e) {
        getIBaseActivity().dismissPGDialog();
        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure));
    }

    /**
     * Kept so onDestroy can dispose an in-flight request instead of delivering its result to a
     * destroyed screen.
     */
    private Disposable feedbackAiDisposable;
    /**
     * Polled by checkAutoReplyResponse; while it is true that method holds the io thread for up to
     * 30 seconds before returning.
     */
    boolean feedbackAiBusy = false;
    long lastFeedbackAiClickTime = 0;

    /**
     * Asks the server to flip AI auto-reply for this feedback session. It shows a progress dialog
     * that either callback closes, and ignores taps that come less than one second after the last
     * accepted one.
     */
    private void toggleFeedbackAi(View v) {
        // Without a session there is nothing to toggle, so the robot icon is hidden to keep the
        // user from tapping it again.
        if (feedbackSession == null) {
            Log.i(TAG, "feedbackSession is null");
            robotIcon.setVisibility(View.GONE);
            return;
        }
        // Example: accepted taps at t=0 ms and t=1200 ms both go through, while a tap at t=600 ms
        // returns here without showing a dialog.
        if (System.currentTimeMillis() - lastFeedbackAiClickTime < 1000) {
            return;
        }
        lastFeedbackAiClickTime = System.currentTimeMillis();
        getIBaseActivity().showPGDialog("");
        // Captured as a final local so the success callback reports the value that was requested,
        // even if autoReplyEnabled changes in the meantime.
        final boolean target = !autoReplyEnabled;
        feedbackAiDisposable = AppConfigManager.getInstance().setFeedbackAi(feedbackSession.getSessionId(), target)
                .map(this::checkAutoReplyResponse)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onFeedbackAiSet(target, response), e1 -> onFeedbackAiError(e1));
    }

    /**
     * Attached to the status line only when the user is chatting with their own account (see
     * refreshMessageList).
     */
    private void showTipDialog(View v) {
        if (tipDialog == null) {
            tipDialog = new AKeyDialog(this);
            tipDialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.know),
                    new TipDismissListener(this));
            tipDialog.setTip(ResourceUtils.getString(context, StringResourceIds.chat_set_5));
        }
        tipDialog.show();
    }

    @Override
    protected boolean isRecording() {
        return false;
    }

    /**
     * Restyles the title bar, back arrow, subtitle and action icon for security or non-security
     * mode. In non-security mode a non-plain chat also hides the message list and stops any voice
     * recording in progress.
     */
    @Override
    protected void stopRecording() {
        // Both values are converted from dp to pixels for the current screen density before they
        // size the back-arrow drawable.
        int titleHeight = DimensionHelper.dipToPx(this, 25.0f);
        int titleWitdth = DimensionHelper.dipToPx(this, 23.0f);
        if (AKeyManager.isSecurity()) {
            mainLayout.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackText.setBackgroundResource(DrawableRes2.sec_title_selector);
            Drawable drawableLeft = ContextCompat.getDrawable(this, DrawableRes2.btn_title_back_selector);
            // setBounds receives the 25 dp value as the right edge and the 23 dp value as the
            // bottom, so the arrow is drawn 25 dp wide and 23 dp tall.
            drawableLeft.setBounds(0, 0, titleHeight, titleWitdth);
            // The relative setter puts the arrow at the start side, which is the right edge in
            // right-to-left layouts; the non-security branch uses the absolute left slot instead.
            titleBackText.setCompoundDrawablesRelative(drawableLeft, null, null, null);
            attachManageImg.setBackgroundResource(DrawableRes2.sec_title_selector);
            titleView.setTextColor(ContextCompat.getColor(this, ColorRes2.sec_title_txt_color));
            subtitleTextView.setTextColor(ContextCompat.getColor(this, ColorRes2.gray_99));
            refreshMessageList();
            // Channel and bot chats get the info icon; every other type gets the operations icon,
            // in the matching style for each mode.
            if (!"channel".equals(chatType) && !"bot".equals(chatType)) {
                attachManageImg.setImageResource(DrawableRes2.ic_other_op);
            } else {
                attachManageImg.setImageResource(DrawableRes2.ic_channel_info);
            }
            messageRecyclerView.setVisibility(View.VISIBLE);
            // These two labels belong to the recording overlay and can be null, so they are
            // recoloured only when both exist.
            if (recordTimeText != null && cancelTxt != null) {
                recordTimeText.setTextColor(ContextCompat.getColor(this, ColorRes2.sec_title_txt_color));
                cancelTxt.setTextColor(ContextCompat.getColor(this, ColorRes2.sec_title_txt_color));
            }

            if (AkeyChatUtils.isAKeyAssistant(getWith())) {
                authImg.setImageResource(DrawableRes2.ic_auth_green);
            }


        } else {
            mainLayout.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackText.setBackgroundResource(DrawableRes2.unsec_title_selector);
            Drawable drawableLeft = ContextCompat.getDrawable(this, DrawableRes2.ic_back_white);
            drawableLeft.setBounds(0, 0, titleHeight, titleWitdth);
            titleBackText.setCompoundDrawables(drawableLeft, null, null, null);
            titleView.setTextColor(ContextCompat.getColor(this, ColorRes2.unsec_title_txt_color));
            subtitleTextView.setTextColor(ContextCompat.getColor(this, ColorRes2.unsec_title_txt_color));
            memberOrStateText.setTextColor(ContextCompat.getColor(this, ColorRes2.unsec_title_txt_color));
            if (!"channel".equals(chatType) && !"bot".equals(chatType)) {
                attachManageImg.setImageResource(DrawableRes2.ic_other_op_unse);
            } else {
                attachManageImg.setImageResource(DrawableRes2.ic_channel_info_unse);
            }
            attachManageImg.setBackgroundResource(DrawableRes2.unsec_title_selector);
            if (attentionIcon != null) {
                attentionIcon.setBackgroundResource(DrawableRes2.unsec_title_selector);
            }
            // In this branch getChatFlags always yields 256. Security mode is off, and assistant
            // chats count as plain, so the assistant case of that method cannot occur here.
            if (!isPlaintChat()) {
                Log.w(TAG, "hide chat list");
                messageRecyclerView.setVisibility(View.GONE);
                // The recording is stopped before the input bar is rebuilt, so no voice capture
                // keeps running behind a bar that no longer offers it.
                int  chatFlags = getChatFlags();
                stopVoiceRecord(false, false);
                faceLayout.refreshInputBar(chatFlags, false, false);
            } else {
                messageRecyclerView.setVisibility(View.VISIBLE);
                chatEditText.setHintTextColor(getResources().getColor(ColorRes2.grayText));
                chatEditText.setTextColor(getResources().getColor(ColorRes2.black));
            }
            if (AkeyChatUtils.isAKeyAssistant(getWith())) {
                authImg.setImageResource(DrawableRes2.ic_auth_white);
            }
            // Called only in the non-security branch, after the colours above are set.
            refreshUnsecureUi();
        }
        refreshTitleIcons();
        updateAKeyIcon();
    }

    @Override
    protected ChatUtilGridView getUtilGridView() {
        return addOperationGrid;
    }

    /**
     * Despite its name, returns a jid built from the "aim_user" extra. The literal "operator" maps
     * to the feedback jid, other values are resolved by name, and the raw extra is returned when
     * no jid is found.
     */
    @Override
    protected String getBurnType() {
        String aim_user = getIntent().getStringExtra("aim_user");
        if ("operator".equals(aim_user)) {
            return UserManager.getFeedBackWithByJid(aim_user);
        } else {
            String jid = StringUtils.getJidByName(aim_user);
            if (!TextUtils.isEmpty(jid)) {
                return jid;
            } else {
                return aim_user;
            }
        }
    }

    /**
     * Updates the status line under the title, not the message list. Depending on chat type,
     * self-chat, login status and the cached last-seen pair, it shows a fixed hint, online or
     * offline text, a last-seen text, or nothing, and it may fire one last-seen query.
     */
    @Override
    protected void refreshMessageList() {
        boolean isMe = false;
        String refreshString = "";
        if (chatUser != null) {
            User meUser = UserManager.getInstance().getUserMe();
            String username = chatUser.getName();
            // A "#" in the peer's name triggers an "@<server id> " prefix. Example: "alice#s1"
            // splits into two parts, so the prefix is added; "alice#" splits into one part because
            // split drops trailing empty strings, so it is not.
            if (username.contains("#")) {
                String[] userRealName = username.split("#");
                int length = userRealName.length;
                if (length > 1) {
                    refreshString =
                            "@" + UserManager.getInstance().getShowServerIdWithAkeyIdByUserName(chatUser) + " ";
                }
            }
            // A null current user leaves isMe false, so the self-chat branch below is skipped.
            if (meUser != null) {
                isMe = meUser.getJID().equals(getWith());
            }
        }

        // The non-short-circuit | evaluates all three checks. The line is hidden for non-single
        // chats, for the assistant peer, and while a topic is open.
        boolean hideStateText = !"single".equals(chatType)
                | AkeyChatUtils.isAKeyAssistant(getWith())
                | currentTopic != null;
        // Checked before hideStateText on purpose: operator feedback chats and enabled custom bots
        // show feedback_hint_2 even though their chat type would otherwise hide the line.
        boolean isOperatorFeedback =
                "feedback".equals(chatType) && getWith() != null && getWith().startsWith("operator");
        boolean isMenuBot = this.chatBot != null && this.chatBot.isCustom && this.chatBot.isEnable();
        if (isOperatorFeedback || isMenuBot) {
            memberOrStateText.setVisibility(View.VISIBLE);
            memberOrStateText.setText(ResourceUtils.getString(context, StringResourceIds.feedback_hint_2));
            return;
        }
        if (hideStateText) {
            memberOrStateText.setVisibility(View.GONE);
            return;
        }
        memberOrStateText.setVisibility(View.VISIBLE);
        String onlineStatusStr = UserManager.getInstance().getAvailablePlatform(getWith());
        // In a self-chat the presence text is replaced by the chat-length setting, and tapping the
        // line opens the tip dialog.
        if (isMe) {
            onlineStatusStr = AppConfigManager.getInstance().getChatLongTime(true, false, null);
            memberOrStateText.setOnClickListener(this::showTipDialog);
        } else if (!onlineStatusStr.equals(ResourceUtils.getString(context, StringResourceIds.offline))) {
            onlineStatusStr += "-" + ResourceUtils.getString(context, StringResourceIds.chat_set_6);
        }
        // Covers the offline case skipped above. As a result, both online and offline peers end up
        // with exactly one chat_set_6 suffix.
        if (onlineStatusStr.equals(ResourceUtils.getString(context, StringResourceIds.offline))) {
            onlineStatusStr += "-" + ResourceUtils.getString(context, StringResourceIds.chat_set_6);
        }
        memberOrStateText.setText(resolveLoginStatusText(refreshString + onlineStatusStr));
        // The status pair is read before the early return below, but it is only used by the
        // last-seen steps further down.
        Pair<Integer, String> lastSeenStatus =
                UserManager.getInstance().getUserLastSeenStatus(chatUser);
        // For self-chats and for login status 1 or 2, the presence text just set stays, and no
        // last-seen lookup or last-seen colouring happens.
        if (isMe || AppConfigManager.getInstance().getLoginStatus() == 1
                || AppConfigManager.getInstance().getLoginStatus() == 2) {
            return;
        }
        // Queries when nothing is cached (-1) or when this is the first refresh since the screen
        // opened. The line is hidden until the reply arrives, so stale text is not shown in the
        // meantime.
        if (chatUser != null
                && (lastSeenStatus.getFirst() == -1 || lastSeenQueried)) { // never queried or viewing again, query
            // Cleared before the request so the refresh triggered by the reply takes the
            // cached-status branch instead of querying again.
            lastSeenQueried = false;
            memberOrStateText.setVisibility(View.GONE);
            ArrayList<String> userJids = new ArrayList<>();
            userJids.add(chatUser.getName());
            // bindAutoDispose ties the request to the screen's lifecycle, so a reply after the
            // screen closes does not reach the view.
            UserManager.getInstance()
                    .queryFriendsLastSeen(userJids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose()).subscribe(new RxObserver<Akeychat.FriendLastSeenQueryResponse>() {
                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "queryFriendsLastSeen error is " + e.getMessage());
                }

                @Override
                public void onNext(Akeychat.FriendLastSeenQueryResponse friendLastSeenQueryResponse) {
                    // Only a successful reply with at least one entry is used, and only its first
                    // entry, because the request carried a single name.
                    if (friendLastSeenQueryResponse.getResult().getReturnCode() == 0
                            && !friendLastSeenQueryResponse.getUserLastSeenInfoList().isEmpty()) {
                        Akeychat.UserLastSeenInfo lastSeenInfo =
                                friendLastSeenQueryResponse.getUserLastSeenInfoList().get(0);
                        UserManager.getInstance()
                                .getFriendLastSeenDataHashMap()
                                .put(lastSeenInfo.getUsername(), new UserLastSeenData(lastSeenInfo));
                        // Re-runs this method only when the reply concerns the current peer; the
                        // cache is updated either way.
                        if (chatUser != null && chatUser.getName().equals(lastSeenInfo.getUsername())) {
                            refreshMessageList();
                        }
                    }
                }
            });
            return;
        }
        // A positive status shows the cached text, green for 1 and grey for any other positive
        // value. Status 0 falls through and hides the line.
        if (lastSeenStatus.getFirst() > 0) {
            memberOrStateText.setTextColor(
                    getResources()
                            .getColor(
                                    lastSeenStatus.getFirst() == 1
                                            ? ColorRes2.main_green
                                            : ColorRes2.bonchat_txt_gray));
            memberOrStateText.setVisibility(View.VISIBLE);
            memberOrStateText.setText(lastSeenStatus.getSecond());
            return;
        }
        memberOrStateText.setVisibility(View.GONE);
    }

    @Override
    protected boolean canSaveMessage(ChatMessage message) {
        return false;
    }

    @Override
    protected void setBurnTime(int burnTime) {
        getIBaseActivity().showAlertDialog(
               ResourceUtils.getString(context, StringResourceIds.dialog_group_destroy_alert), this::onLeaveGroupClick);
    }

    @Override
    protected void resendMessage(ChatMessage item) {
        playAudioMessage(item, true);
    }

    /**
     * Listeners are registered again each time an adapter is bound, so a replaced adapter gets the
     * same handlers.
     */
    @Override
    public void bindListViewAdapter(final MessageListAdapter list) {
        Log.i(TAG, "bind list and mAdapter");
        super.bindListViewAdapter(list);
        bindAdapterListeners(list);
    }

    @Override
    public void dismissPGDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    /**
     * Gives each kind of message cell its click behaviour. Most handlers first return when
     * MessageClickListener.isIgnoreClick() says so, then read the ChatMessage from the clicked
     * view's tag.
     */
    private void bindAdapterListeners(MessageListAdapter list) {
        if (list == null) {
            Log.w(TAG, "mAdapter is null implement listener failed");
            return;
        }
        // The avatar's User object is read from the view under a fixed tag key, and its JID opens
        // the profile screen.
        list.setLeftAvatarClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) {
                    return;
                }

                Intent intent = new Intent();

                User user = (User) v.getTag(-835572091);

                AkeyChatUtils.startUserInfoActivity(ChatActivity.this, user.getJID());

            }
        });
        list.setRightAvatarClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) {
                    return;
                }
                Intent intent = new Intent();

                User user = (User) v.getTag(-835572091);

                AkeyChatUtils.startUserInfoActivity(ChatActivity.this, user.getJID());
            }
        });
        // Long-press menus are attached only outside topic mode; inside a topic, long presses on
        // content and quoted heads do nothing here.
        if (this.currentTopic == null) {
            list.setmRefHeadLongClickListener(longClickListener);
            list.setMessageContentLongClickListener(longClickListener);
        }
        // Tapping the failure marker resends only messages whose status is "error". When
        // isAKeyEffective() is false, a toast is shown and nothing is resent.
        list.setSentFailedClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) {
                    return;
                }
                ChatMessage item = (ChatMessage) v.getTag();
                // Messages in any other status ignore the tap, so a message that is already in
                // flight is not sent twice.
                if (item.getStatus().equals("error")) {
                    if (isAKeyEffective()) {
                        resendFailedMessage(item);
                    } else {
                        getIBaseActivity().showToast(StringResourceIds.send_file_failure);
                    }
                }

            }
        });
        // Incoming audio passes its unread state on, so playAudioMessage can tell first playback
        // from a replay.
        list.setLeftAudioClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) {
                    return;
                }
                ChatMessage m = (ChatMessage) v.getTag();
                boolean isUnread = "unread".equals(m.getReadStatus());
                playAudioMessage(m, isUnread);

            }
        });

        // Outgoing audio goes through the shared onAudioMessageClick handler rather than the
        // unread-aware path used for incoming audio.
        list.setRightAudioClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) {
                    return;
                }
                onAudioMessageClick(v);
            }
        });

        // If the file is on disk, it is opened and the message is marked downloaded and read. If
        // not, a download is queued unless one for the same unique id is already running.
        list.setFileClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) {
                    return;
                }
                final ChatMessage m = (ChatMessage) v.getTag();
                // The source URI decides the branch. A message whose attachment path is missing or
                // invalid is treated as not downloaded.
                boolean exist = FileUtil.checkPathValid(m.getAttachment().getSrcUri());
                DownloadFileManager downloadFileManager = DownloadFileManager.getInstance();
                if (exist) {
                    // Only received messages need a read receipt; the local read flag below is set
                    // for both directions.
                    if ("recv_message".equals(m.getDir())) {
                        markMessageRead(m);
                    }
                    Log.i(TAG, "downloaded and open file");
                    m.getAttachment().setFileStatus("download");
                    m.setReadStatus("read");

                    // The database write runs on MessageManager's handler instead of the main
                    // thread; the in-memory change is already visible through notifyDataChanged.
                    MessageManager.getInstance().executeHandler(() -> updateFileStatus(m));

                    notifyDataChanged();
                    // Directory attachments open in a folder browser that looks the message up by
                    // unique id, so the message is first placed in the temporary store.
                    if ("directory".equals(m.getAttachment().getAkcType())) {
                        MessageManager.addOneMsgIntoTmp(m);
                        AkeyChatUtils.startFolderPreviewActivity(ChatActivity.this.getIBaseActivity(),
                                m.getUniqueId(), null, m.getAttachment().isReadOnly());
                    } else {
                        openFileMessage(m);
                    }
                } else if (!downloadFileManager.isDownloading(m.getUniqueId())) {// 如果没有在下载中
                    // The result only tells whether the download runnable was accepted; progress
                    // comes back through the activity passed as listener.
                    boolean b = downloadFileManager.addDownloadFileRunnable(m, m.getUniqueId(), ChatActivity.this);
                    Log.i(TAG, "not isDownloading:" + b);
                } else {
                    Log.i(TAG, "isDownloading");
                }
            }

            private void updateFileStatus(ChatMessage m) {
                MessageManager.getInstance()
                        .updateFileSrcUriOrDownloadStatus(m.getUniqueId(),
                                m.getAttachment());
            }
        });

        // Non-burning images open a gallery over every image message in the chat, starting at the
        // tapped one. Burning images open alone, through the temporary store.
        list.setImageClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) {
                    return;
                }
                ChatMessage m = (ChatMessage) v.getTag();
                // The gallery receives the full list of unique ids plus the tapped message itself,
                // so it can page through all images in the chat.
                if ("never_burn".equals(m.getDestroy())) {
                    Intent intent = new Intent();
                    ArrayList<String> list = new ArrayList<>();
                    for (ChatMessage msg : ChatActivity.this.getAllImageMessage()) {
                        list.add(msg.getUniqueId());
                    }
                    intent.putStringArrayListExtra("message.im.key", list);
                    intent.putExtra("message.im.key.count", m);
                    intent.putExtra("unstable_chat", false);
                    intent.setClass(ChatActivity.this.context, ChatImagePreviewActivity.class);
                    AkeyChatUtils.startActivityWithoutAnimation(ChatActivity.this, intent);

                } else {
                    // Only the unique id travels in the intent; the message object is shared
                    // through the store filled on the line after.
                    Intent intent = new Intent();
                    MessageManager.addOneMsgIntoTmp(m);
                    intent.putExtra("message.im.key", m.getUniqueId());
                    intent.setClass(ChatActivity.this.context, ImagePreviewActivity.class);
                    ChatActivity.this.startActivity(intent);
                }

            }
        });
        // Opening a video also counts as reading it. The read mark happens on every accepted tap,
        // even if the preview launch below is throttled.
        list.setVideoClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) {
                    return;
                }

                ChatMessage msg = (ChatMessage) v.getTag();
                // The presenter is told of the status change so the list row updates without a
                // reload.
                if ("unread".equals(msg.getReadStatus())) {
                    msg.setReadStatus("read");
                    markMessageRead(msg);
                    chatPresenter.refreshMessageReadStatus(msg);
                }
                // The preview starts only if more than 1000 ms have passed since lastClickTime.
                // Updating lastClickTime also throttles the long-press handler.
                long current = System.currentTimeMillis();
                if (current - lastClickTime > 1000) {
                    lastClickTime = System.currentTimeMillis();

                    AkeyChatUtils.startVideoPreviewActivity(ChatActivity.this, msg);
                }

            }
        });
        // Opens the quoted image carried by the message's reference. Unlike its siblings, this
        // handler does not consult isIgnoreClick().
        list.setRefImageClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this.context, RefImagePreviewActivity.class);
                intent.putExtra("message.im.key.count", ((ChatMessage) v.getTag()).getRefMessage());
                AkeyChatUtils.startActivityWithoutAnimation(ChatActivity.this, intent);
            }
        });
        // The scroll position is saved first so the list can return to the same place after the
        // burn viewer closes.
        list.setRightBurnClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) {
                    return;
                }
                // firstVisiblePosition is also updated in onStop; whichever runs last wins.
                firstVisiblePosition = messageRecyclerView.getFirstVisiblePosition();
                ChatMessage message = (ChatMessage) v.getTag();
                AkeyChatUtils.openBurnMessage(ChatActivity.this, message);
            }
        });

        // Chooses the viewer for an incoming burn-after-reading message: image and video previews
        // for media, BurnMsgViewActivity for everything else. Non-text attachments must be on disk
        // before they can be shown.
        list.setLeftBurnClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (isIgnoreClick()) {
                    return;
                }
                firstVisiblePosition = messageRecyclerView.getFirstVisiblePosition();
                ChatMessage message = (ChatMessage) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("start_mode_key", true);
                // Image and video burns carry the same left-side and single-chat markers as the
                // generic viewer, so every viewer knows the message came from the peer in a
                // one-to-one chat.
                if ("image".equals(message.getType())) {
                    MessageManager.addOneMsgIntoTmp(message);
                    intent.setClass(ChatActivity.this.context, ImagePreviewActivity.class);
                    intent.putExtra("burn_message_left_or_right_tag", "left");
                    intent.putExtra("burn_message_single_or_group_tag", "single");
                    intent.putExtra("message.im.key", message.getUniqueId());
                } else if ("video".equals(message.getType())) {
                    MessageManager.addOneMsgIntoTmp(message);
                    intent.setClass(ChatActivity.this.context, VideoPreviewActivity.class);
                    intent.putExtra("burn_message_left_or_right_tag", "left");
                    intent.putExtra("burn_message_single_or_group_tag", "single");
                    intent.putExtra("message.im.key", message.getUniqueId());
                } else {
                    // Text burns skip the attachment check, since they have no file to fetch.
                    if (!"text".equals(message.getType())) {
                        Attachment msgAtt = message.getAttachment();
                        if (msgAtt == null) {
                            android.util.Log.e(TAG, "click burn audio >> attachment=null");
                            return;
                        }
                        // A missing file is not opened. Instead a download starts, or is refused
                        // under the download limit, and the user has to tap again once the file
                        // arrives.
                        final boolean isFileExist = FileUtil.checkPathValid(msgAtt.getSrcUri());
                        if (!isFileExist) {
                            AppConfigManager manager = AppConfigManager.getInstance();
                            // With the download limit active, a toast event is posted and no
                            // download is attempted.
                            final boolean enable = manager.needLimitDownload();
                            if (enable) {
                                EventBusHelper.sendEvent(ToastEvent
                                        .newToastEvent(StringResourceIds.limit_download_hint));
                                return;
                            }
                            AudioDownloadTask.downloadAudio(message);
                            return;
                        }
                    }
                    MessageManager.addOneMsgIntoTmp(message);
                    intent.setClass(ChatActivity.this.context, BurnMsgViewActivity.class);
                    intent.putExtra("burn_message_left_or_right_tag", "left");
                    intent.putExtra("burn_message_single_or_group_tag", "single");
                    intent.putExtra("message.im.key", message.getUniqueId());
                }
                // Same 1000 ms throttle as the video handler, shared through lastClickTime.
                long current = System.currentTimeMillis();
                if (current - lastClickTime > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    ChatActivity.this.startActivity(intent);
                }

            }
        });

        // The card, share and extra listeners are set by helpers outside this method; the call
        // listener gets this activity both as context and as handler.
        setupCardListener();

        setupShareListener();
        setupExtraClickListeners();
        list.setmCallClickListener(new CallClickListener(this, this));
    }

    /**
     * Resolves the chat target from the "aim_user" extra and chatType, and finishes early when it
     * cannot be found. After that it binds the service, builds the UI and applies the only-read
     * restriction.
     */
    private void init() {
        String withJid = getIntent().getStringExtra("aim_user");
        Log.d(TAG, "modify user key,jid:" + withJid + "," + chatType);

        // Opening a chat with one's own JID uses the private-cloud user instead of a contact
        // entry.
        if ("single".equals(chatType)) {
            if (UserManager.getInstance().isUserMebyJID(withJid)) {
                chatUser = UserManager.getInstance().getPrivateCloud();
            } else {
                chatUser = UserManager.getInstance().getUserIncontacters(withJid);
                // Assistant chats are marked only-read and lose AI translation; refreshOperations
                // returns early when translation is off.
                onlyReadSessionFlag = AkeyChatUtils.isAKeyAssistant(withJid);
                aiTranslateEnabled = !onlyReadSessionFlag;
            }
            if (chatUser == null) {
                Log.w(TAG, "user is null at chat activity:" + withJid);
                finish();
                return;
            }
        } else if ("channel".equals(chatType)) {
            // Channel and bot lookups take bare names, so any "@domain" part is dropped. Example:
            // "news@host" becomes "news".
            if (withJid.contains("@")) {
                String[] strings = withJid.split("@");
                withJid = strings[0];
            }
            chatChannel = ChannelManager.getSingleton().getChannelByName(withJid);
            if (chatChannel == null) {
                finish();
                Log.w(TAG, "illegal channel so finish current activity:" + withJid);
                return;
            }
            // Channels and bots are always flagged only-read; whether buttons are actually hidden
            // also depends on the server setting checked further down.
            onlyReadSessionFlag = true;

        } else if ("bot".equals(chatType)) {
            if (withJid.contains("@")) {
                String[] strings = withJid.split("@");
                withJid = strings[0];
            }
            chatBot = BotManager.getSingleton().getBotByName(withJid);
            if (chatBot == null) {
                finish();
                Log.w(TAG, "illegal bot so finish current activity:" + withJid);
                return;
            }
            onlyReadSessionFlag = true;
        } else if ("feedback".equals(chatType)) {
            // A feedback peer that is not a contact gets a User built from the session's feedback
            // data, so getWith and getName still have something to work with.
            chatUser = UserManager.getInstance().getUserIncontacters(withJid);
            AKSessionBean session = SessionManager.getInstance().getAKSession(withJid);
            if (session != null) {
                feedbackSession = session.getFeedbackSession();
                autoReplyEnabled = feedbackSession != null && feedbackSession.isIs_auto_reply();
                // Without a feedback session no placeholder is built, and the null check below
                // closes the screen.
                if (feedbackSession != null) {
                    if (chatUser == null) {
                        chatUser = new User();
                        chatUser.setJID(withJid);
                        chatUser.setAkeyId(feedbackSession.getAkeyId());
                        chatUser.setNickName(feedbackSession.getNickName());
                        chatUser.setPhone(feedbackSession.getPhone());
                        // The name is the local part of the jid. Example: "u123@srv" gives "u123".
                        chatUser.setName(withJid.split("@")[0]);
                        chatUser.setHeadImgThumb(feedbackSession.getPhoto_original_key());
                    }
                }
            }

            // A feedback chat with neither a contact entry nor session data cannot be shown, so
            // the screen closes before any service binding.
            if (chatUser == null) {
                Log.w(TAG, "user is null at chat activity:" + withJid);
                finish();
                return;
            }
            onlyReadSessionFlag = false;
        }

        // bindChatService must come before initData, because initData calls the presenter that
        // bindChatService creates.
        bindChatService();
        initData();
        // Media, camera, video and microphone buttons and the emoji panel are hidden only when the
        // server enables only-read sessions and this chat type is flagged for it.
        if (AppConfigManager.getInstance().isOnlyReadSession() && onlyReadSessionFlag) {
            imageSmlBtn.setVisibility(View.GONE);
            photoSmlBtn.setVisibility(View.GONE);
            videoSmlBtn.setVisibility(View.GONE);
            micSmlBtn.setVisibility(View.GONE);
            faceLayout.hideEmotionView();
        }
        onInitFinished();
    }

    /**
     * Configures the input bar, title actions and operation grid for the chat type, restores any
     * saved draft, sets up topics where allowed, and finally loads messages. The presenter has to
     * exist before this runs.
     */
    private void initData() {
        initChatView();
        initViews2();
        headerBtn.setOnClickListener(this::onHeaderClick);
        titleBackText.setOnClickListener(this::onBackClick);
        findViewById(IdRes2.chat_voice_btn).setOnClickListener(attachVoiceClickListener);
        // The current text is read before initEditText and written back after it, so whatever the
        // field held is preserved across the reinitialisation.
        String sendMsg = chatEditText.getText().toString();
        initEditText();
        chatEditText.setSelection(sendMsg.length(), sendMsg.length());
        chatEditText.setText(sendMsg);
        normalSendBtn.setOnClickListener(this::onSendClick);

        // The burn mode and burn time views are set up before the per-type branches, some of which
        // hide the burn button again.
        initBurnMode(mode, burnModeImage);
        initBurnTimeView(burnTimeView);

        boolean isAssistantChat = false;
        boolean isChannelChat = false;
        boolean isBotChat = false;

        // The grid must be prepared before refreshOperations runs in the single-chat branch,
        // because that method fills it.
        addOperationGrid = (ChatUtilGridView) findViewById(IdRes2.ll_add_operation);
        // A null name becomes an empty string, so prepare never receives null.
        String aimUserName = getName() != null ? getName() : "";
        addOperationGrid.prepare(this.getIBaseActivity(), aimUserName, chatType,
                AppConfigManager.getInstance().isSupportFileSend());
        // Self-chats get no avatar click, a classify presenter instead of call operations, and the
        // cloud tool row.
        boolean isMe = UserManager.getInstance().isUserMebyJID(getWith());
        if ("single".equals(chatType)) {
            if (!isMe) {
                titleAvatar.setOnClickListener(ChatActivity.this::openUserInfo);
            }
            SparseIntArray keysAndOp = new SparseIntArray(8);
            // The assistant chat has no image sending, burn mode, video or extra-tools button, and
            // the send button stays visible because the plus-button watcher is removed.
            if (AkeyChatUtils.isAKeyAssistant(aimUserName)) { // forbid chat view
                allowSendImage = false;
                burnModeImage.setVisibility(View.GONE);
                videoSmlBtn.setVisibility(View.GONE);
                faceLayout.findViewById(IdRes2.chat_add_more_btn).setVisibility(View.GONE);
                faceLayout.handleSecondLineToolIcon("ak_assistant");
                faceLayout.removeSendPlusWatcher();
                normalSendBtn.setVisibility(View.VISIBLE);
                isAssistantChat = true;
            } else {
                if (isMe) {// 如果聊天对象是自己
                    // networkPresenter exists only in self-chats. Menu op 13 and
                    // moveMessagesToClassify depend on it, and the latter checks it for null.
                    networkPresenter = new MiYunClassifyPresenterImpl(this, chatUser.getJID(),
                            getIBaseActivity());
                    allowSendImage = false;
                    burnModeImage.setVisibility(View.GONE);
                    faceLayout.handleSecondLineToolIcon("ak_cloud");
                } else {
                    refreshOperations();
                }
            }
            // The assistant chat hides the operations icon but keeps its space (INVISIBLE), so the
            // title layout does not shift.
            if (AkeyChatUtils.isAKeyAssistant(getName())) {
                attachManageImg.setVisibility(View.INVISIBLE);
            } else {
                attachManageImg.setVisibility(View.VISIBLE);
                attachManageImg.setOnClickListener(this::onAttachClick);
            }

        } else if ("feedback".equals(chatType)) {
            setupFeedbackUi();
        } else if ("channel".equals(chatType)) {
            // The avatar is hidden but still given a click listener; the visible entry point to
            // channel info is the action icon set below.
            titleAvatar.setVisibility(View.GONE);
            titleAvatar.setOnClickListener(ChatActivity.this::openChannelInfoClick);
            micSmlBtn.setVisibility(View.GONE);
            allowSendImage = false;
            burnModeImage.setVisibility(View.GONE);
            findViewById(IdRes2.chat_voice_btn).setVisibility(View.GONE);
            faceLayout.findViewById(IdRes2.chat_add_more_btn).setVisibility(View.GONE);
            faceLayout.handleSecondLineToolIcon("channel");
            faceLayout.removeSendPlusWatcher();
            normalSendBtn.setVisibility(View.VISIBLE);
            attachManageImg.setVisibility(View.VISIBLE);
            videoSmlBtn.setVisibility(View.GONE);
            // Voice, burn, video and extra-tools controls are all removed for channels, leaving
            // text input with a fixed send button.
            attachManageImg.setImageResource(DrawableRes2.ic_channel_info);
            attachManageImg.setOnClickListener(ChatActivity.this::openChannelInfo);
            isChannelChat = true;

        } else if ("bot".equals(chatType)) {
            titleAvatar.setVisibility(View.GONE);
            titleAvatar.setOnClickListener(ChatActivity.this::openBotInfo);
            allowSendImage = false;
            burnModeImage.setVisibility(View.GONE);
            attachManageImg.setVisibility(View.VISIBLE);
            attachManageImg.setImageResource(DrawableRes2.ic_channel_info);
            attachManageImg.setOnClickListener(ChatActivity.this::openBotInfoAlt);
            // chatBot is non-null here, because init finishes and returns for a bot chat without a
            // bot before initData is reached.
            faceLayout.initMenu(this.chatBot.menu);
            faceLayout.handleSecondLineToolIcon("bot");
            // Custom AI bots additionally hide the voice, burn, screenshot and only-read controls
            // through aiBotUi.
            if (this.chatBot != null && this.chatBot.isCustom) {
                aiBotUi();
            }
            isBotChat = true;
        } else if ("session_type_my_satellite".equals(chatType)) {
        }

        // A draft saved by onPause for this jid is put back with the cursor at its end, and its
        // burn mode is restored when one was saved.
        CharSequence temp = TempSaveMessage.getInstance().getTempSaveMapList().get(getWith());

        if (temp != null) {
            chatEditText.setText(temp);
            chatEditText.setSelection(temp.length(), temp.length());

            // The burn mode is restored only together with a draft; a saved mode without draft
            // text is not applied.
            String temporarySaveType = TempSaveMessage.getInstance().getTempSaveForBurnList().get(getWith());
            if (temporarySaveType != null) {
                burnMode = temporarySaveType;
                setSwitchImg();
            } else {
                TempSaveMessage.getInstance().getTempSaveForBurnList().remove(getWith());
            }
        } else {
            TempSaveMessage.getInstance().getTempSaveMapList().remove(getWith());
        }

        // Topics are offered only to ordinary chats. Assistant, channel and bot chats also drop
        // the watcher that would open one.
        initFastDownView();
        if (!isAssistantChat && !isChannelChat && !isBotChat) {
            initTopic();
        } else {
            faceLayout.removeTopicWatcher();
        }

        // Loading comes last, so the first rows are bound after every per-type flag above is set.
        chatPresenter.loadMessageFromDatabase(true, true);
        hideBurnIcons();

    }


    /**
     * All four satellite controls only show the same not-connected toast in this screen.
     */
    private void initViews2() {
        faceLayout.setSatelliteSignalListener(this::onSatelliteSignalClick);
        faceLayout.setSatelliteInfoListener(this::onSatelliteInfoClick);
        faceLayout.setSatelliteSendListener(this::onSatelliteSendClick);
        faceLayout.setSatelliteAutoSendListener(this::onSatelliteAutoSendClick);

    }
    /**
     * Shared by initData and refreshServerBan, because refreshInputBar can show these controls
     * again and they must be hidden once more for custom AI bots.
     */
    private void aiBotUi() {
        findViewById(IdRes2.chat_voice_btn).setVisibility(View.GONE);
        findViewById(IdRes2.destroy_btn).setVisibility(View.GONE);
        findViewById(IdRes2.iv_noshot).setVisibility(View.GONE);
        findViewById(IdRes2.iv_only_read).setVisibility(View.GONE);
        normalSendBtn.setVisibility(View.VISIBLE);
        faceLayout.aiBotHide();
    }
    /**
     * Sets up the feedback conversation: voice, extra tools and burn controls are removed, a
     * file-send button and the AI robot toggle are added, and for non-operator chats a header
     * shows the peer's id and account status.
     */
    private void setupFeedbackUi() {
        headerBtn.setVisibility(View.GONE);
        findViewById(IdRes2.chat_voice_btn).setVisibility(View.GONE);
        faceLayout.findViewById(IdRes2.chat_add_more_btn).setVisibility(View.GONE);
        findViewById(IdRes2.destroy_btn).setVisibility(View.GONE);
        findViewById(IdRes2.iv_noshot).setVisibility(View.GONE);
        findViewById(IdRes2.iv_only_read).setVisibility(View.GONE);
        normalSendBtn.setVisibility(View.VISIBLE);
        findViewById(IdRes2.iv_tool_file_new).setVisibility(View.VISIBLE);
        findViewById(IdRes2.iv_tool_file_new).setOnClickListener(view -> handleFileSendClick(view));
        robotIcon = findViewById(IdRes2.iv_ai_robot);
        // The robot toggle appears only when the server allows AI auto-reply; the
        // AiAutoReplyConfigEvent handler keeps this in sync later.
        robotIcon.setVisibility(AppConfigManager.getInstance().showAiAutoReply() ? View.VISIBLE : View.GONE);
        robotIcon.setImageResource(autoReplyEnabled ? DrawableRes2.session_robot_icon : DrawableRes2.robot_no);
        robotIcon.setOnClickListener(view -> toggleFeedbackAi(view));
        authImg.setImageResource(DrawableRes2.ic_auth_green);
        faceLayout.removeSendPlusWatcher();
        // The operator chat skips the header; every other feedback chat queries the peer's account
        // status.
        if (!isFeedbackOperatorChat()) {
            try {
                // If the session map has no entry for this jid, the calls below throw, the catch
                // logs it, and the header stays hidden.
                AKSessionBean akSessionBean = SessionManager.getInstance().getFeedbackSessionMap().get(getWith());
                final FeedbackSession feedbackInfo = akSessionBean.getFeedbackSession();
                findViewById(IdRes2.feedback_layout).setVisibility(View.VISIBLE);
                TextView feedbackLayoutAkey = findViewById(IdRes2.feedback_layout_akey);
                // Ids longer than 8 characters are cut to the first 8 plus "...". Example:
                // "ABCDEFGHIJ" shows as "ABCDEFGH...", and an empty or 8-character id is shown
                // unchanged.
                feedbackLayoutAkey.setText(
                        TextUtils.isEmpty(feedbackInfo.getAkeyId())
                                || feedbackInfo.getAkeyId().length() <= 8
                                ? feedbackInfo.getAkeyId()
                                : feedbackInfo.getAkeyId().substring(0, 8) + "...");
                // The status query uses the account name looked up from the jid, not the id
                // displayed above.
                String feedbackName = UserManager.getInstance().getUserNameByJid(getWith());
                final TextView statusText = (TextView) findViewById(IdRes2.feedback_layout_status);
                final ImageView statusIcon = (ImageView) findViewById(IdRes2.feedback_layout_status_icon);
                statusText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                // Stored in a field so onDestroy can dispose it if the query is still running when
                // the screen closes.
                feedbackStatusObserver = new RxObserver<Akeychat.UserStatusType>() {

                    @Override
                    public void onError(Throwable e) {
                        statusText.setVisibility(View.GONE);
                        statusIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Akeychat.UserStatusType type) {
                        // Deleted, locked and cancelled accounts each show their own icon and
                        // label; any other status hides both.
                        switch (type) {
                            case DELETED_USER:
                                statusIcon.setImageResource(DrawableRes2.feedback_status_delete);
                                statusIcon.setVisibility(View.VISIBLE);
                                statusText.setVisibility(View.VISIBLE);
                                statusText.setText(
                                        ResourceUtils.getString(ChatActivity.this.context, StringResourceIds.had_delete));
                                break;
                            case LOCKEDUSER:
                                statusText.setVisibility(View.VISIBLE);
                                statusIcon.setVisibility(View.VISIBLE);
                                statusText.setText(
                                        ResourceUtils.getString(ChatActivity.this.context, StringResourceIds.had_limit));
                                statusIcon.setImageResource(DrawableRes2.feedback_status_limit);
                                break;
                            case CANCELEDUSER:
                                statusText.setVisibility(View.VISIBLE);
                                statusIcon.setVisibility(View.VISIBLE);
                                statusText.setText(
                                        ResourceUtils.getString(ChatActivity.this.context, StringResourceIds.had_cancel));
                                statusIcon.setImageResource(DrawableRes2.feedback_status_cancel);
                                break;
                            // Normal accounts and any status added later fall into this branch and
                            // show no marker.
                            default:
                                statusText.setVisibility(View.GONE);
                                statusIcon.setVisibility(View.GONE);
                        }
                    }
                };

                UserManager.getInstance()
                        .queryFeedbackUserStatus(feedbackName)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(feedbackStatusObserver);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Raw RxObserver type, so only the dispose call in onDestroy relies on it through this field.
     */
    RxObserver feedbackStatusObserver = null;

    /**
     * Rebinds list rows only when the status change concerns this chat's peer.
     */
    @Override
    protected void showStatusText(String jid) {
        if (jid != null && jid.equals(getWith()))
            notifyDataChanged();
    }

    /**
     * Rebuilds the operation grid for ordinary one-to-one chats: call entries depend on VoIP and
     * video-server support, and the card entry is left out for bots. Also runs when a
     * VoipChangedEvent arrives.
     */
    private void refreshOperations(){
        // Assistant chats have translation turned off in init, so their grid is never refilled
        // here.
        if (!aiTranslateEnabled) {
            return;
        }
        ArrayList<Integer> list = new ArrayList<>();
        // The first entry is added unconditionally, so the grid is never empty once this method
        // gets past the early return.
        list.add(ChatUtilGridView.UNSTABLE_CHAT_OP);
        if(AppConfigManager.getInstance().isGlobalSupportVoip())
            list.add(ChatUtilGridView.VOICE_CALL_OP);
        // Video calls need both checks to pass; failing either leaves only voice, if voice is
        // allowed.
        if (VoIpManager.getInstance().isSupportVideoMcu() && VoIpManager.getInstance().isThreeTeeVideoServer()) {
            list.add(ChatUtilGridView.VIDEO_CALL_OP);
        }
        faceLayout.handleSecondLineToolIcon("single");
        // The bot test is kept even though this method is reached from the single-chat path.
        if (!"bot".equals(chatType))
            list.add(ChatUtilGridView.SEND_CARD_OP);

        addOperationGrid.refreshOP(list);
    }

    private void openUserInfo(View v){
        AkeyChatUtils.startUserInfoActivity(ChatActivity.this, getWith());
    }

    private void openChannelInfoClick(View v){
        AkeyChatUtils.startChannelInfoActivity(ChatActivity.this, getName());
    }

    private void openBotInfo(View v){
        AkeyChatUtils.startBotInfoActivity(ChatActivity.this, getName());
    }

    private void openChannelInfo(View view) {
        AkeyChatUtils.startChannelInfoActivity(ChatActivity.this, getName());
    }

    private void openBotInfoAlt(View view){
        AkeyChatUtils.startBotInfoActivity(ChatActivity.this, getName());
    }

    private void onHeaderClick(View view){
        onFloatWindowClick();
    }

    private void onBackClick(View view){
        finish();
    }

    /**
     * Sends the typed text. Guards run first: a pending custom-bot reply, empty text, translation,
     * preparation and sensitive words. Text longer than the server limit is sent as several
     * messages, after which the field, draft stores and reply bar are cleared.
     */
    private void onSendClick(View view) {
        // While a custom AI bot's waiting view is shown, a new message is refused, so only one
        // question is pending at a time.
        if (chatBot != null && chatBot.isEnable() && chatBot.isCustom) {
            if (aiWaitingView != null && aiWaitingView.getVisibility() == View.VISIBLE) {
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.ai_waitting_hint));
                return;
            }
        }
        // The text is normalised by checkTextBeforeSend first, and the emptiness check applies to
        // that result.
        String text = AkeyChatUtils.checkTextBeforeSend(chatEditText.getText().toString());
        if (TextUtils.isEmpty(text)) {
            getIBaseActivity().showToast(StringResourceIds.can_not_send_empty);
            return;
        }
        // A false result means the translation flow took over the send, so this method stops here.
        if (!checkTranslateBeforeSend(text)) {
            Log.i(TAG, "toTranslateSendMsg");
            return;
        }
        // The pair holds a Boolean go-ahead and a two-element String array: the content at index 0
        // and the extra payload at index 1.
        Pair prepared = prepareSendText(text, "");
        if (!(Boolean) prepared.getFirst()) {
            return;
        }
        // content is reassigned as chunks are sent; on a generic failure the remaining part is
        // what goes back into the input field.
        String content = ((String[]) prepared.getSecond())[0];
        String extra = ((String[]) prepared.getSecond())[1];
        try {
            // The whole prepared content is screened once before any chunk goes out.
            if (AppConfigManager.getInstance().checkSensitive(content)) {
                getIBaseActivity().showToast(StringResourceIds.lng_sensitive_text_fobid_send_info);
                return;
            }
            // Each pass sends either the rest of the text, and stops, or one chunk cut at the
            // limit. The reply target is re-read on every pass, so every chunk quotes the same
            // message.
            boolean sending = true;
            while (sending) {
                ChatMessage replyMessage = null;
                if (replyView.getTag() != null) {
                    replyMessage = (ChatMessage) replyView.getTag();
                }
                // The limit is read again on each pass; content within it, or any message with an
                // extra payload, is sent unsplit.
                int limit = AppConfigManager.getInstance().contentSizeLimit();
                if (content.length() <= limit || !TextUtils.isEmpty(extra)) {
                    if (replyMessage != null) {
                        sendReplyTextMessage(extra, content, replyMessage, burnMode, true, "");
                    } else {
                        sendTextMessage(extra, content, burnMode, true, "");
                    }
                    sending = false;
                    continue;
                }
                // text is too long: send it in pieces without splitting a surrogate pair
                int asciiCount = StringUtils.string2Asii(content.substring(limit - 4, limit));
                // Example with limit 1000: a helper result of 2 gives splitAt 998. A result of 4
                // gives 1000, or 999 when the character at index 999 is the high surrogate d83d or
                // d83c, so the emoji pair moves whole into the next chunk.
                int splitAt;
                if (asciiCount == 4) {
                    String lastChar = StringUtils.string2Unicode(content.substring(limit - 1, limit));
                    splitAt = "d83d".equals(lastChar) || "d83c".equals(lastChar) ? limit - 1 : limit;
                } else {
                    splitAt = limit - 4 + asciiCount;
                }
                if (replyMessage != null) {
                    sendReplyTextMessage(extra, content.substring(0, splitAt), replyMessage, burnMode, true, "");
                } else {
                    sendTextMessage(extra, content.substring(0, splitAt), burnMode, true, "");
                }
                // The sent prefix is dropped and the loop continues with the remainder.
                content = content.substring(splitAt);
                // In antiShot mode only the first chunk is sent; a toast explains the limit and
                // the rest of the text is dropped.
                if ("antiShot".equals(burnMode)) {
                    getIBaseActivity().showToast(StringResourceIds.noshot_limit4words);
                    sending = false;
                }
            }
            // Showing the waiting view here arms the check at the top of this method for the next
            // send.
            if (chatBot != null && chatBot.isEnable() && chatBot.isCustom && aiWaitingView != null) {
                aiWaitingView.setVisibility(View.VISIBLE);
            }
            // The draft is cleared in both the field and the temporary stores, so onPause and a
            // later initData do not bring the sent text back.
            draftText = "";
            chatEditText.setText("");
            clearInputState();
            TempSaveMessage.getInstance().getTempSaveMapList().remove(getWith());
            TempSaveMessage.getInstance().getTempSaveForBurnList().remove(getWith());
            if (replyView.getTag() != null) {
                showReplyView(false, null);
            }
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.db_exception_msg_cant_display));
            if (replyView.getTag() != null) {
                showReplyView(false, null);
            }
        } catch (Exception e) {
            // Any other failure puts the unsent remainder back into the input, so the user can
            // retry without retyping.
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.send_message_failure));
            e.printStackTrace();
            chatEditText.setText(content);
            if (replyView.getTag() != null) {
                showReplyView(false, null);
            }
        }
    }

    private void onSatelliteSignalClick(View view){
        getIBaseActivity().showToast(StringResourceIds.satellite_not_connect_hint);
    }

    private void onSatelliteInfoClick(View view){
        getIBaseActivity().showToast(StringResourceIds.satellite_not_connect_hint);
    }

    private void onSatelliteSendClick(View view){
        getIBaseActivity().showToast(StringResourceIds.satellite_not_connect_hint);
    }

    private void onSatelliteAutoSendClick(View view){
        getIBaseActivity().showToast(StringResourceIds.satellite_not_connect_hint);
    }

    private void onLeaveGroupClick(View view){
        resendSelectedMessages();
    }

    /**
     * Asks the server to stop the custom bot's current answer, identified by the unique id of the
     * presenter's big send message. The caller subscribes, and the result arrives on the main
     * thread; chatBot must not be null here.
     */
    public Observable<Akeychat.InterceptBotMsgResponse> stopAi() {
        return AppConfigManager.getInstance().stopAiBotRequest(chatBot.name,
                ((SingleChatRecordPresenterImpl) chatPresenter).getBigSendMsg().getUniqueId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Decides which banner sits above the input. Feedback chats for non-master users show the
     * warning or night-clock banner when the server asks for one and no cover view is visible;
     * custom enabled bots show the warning view; everything else hides it.
     */
    @Override
    protected void onExtraViewsInit() {
        // The cover view takes precedence: while it is visible, the feedback banner is not shown.
        if ("feedback".equals(chatType) && !AppConfigManager.getInstance().isFeedBackMaster()
                && (AppConfigManager
                    .getInstance()
                    .isShowFeedbackWarningView() || AppConfigManager.getInstance().isShowFeedbackWarningViewNight())
                && warningCoverView.getVisibility() != View.VISIBLE) {
            feedbackWarningView.setVisibility(View.VISIBLE);
            if (AppConfigManager
                    .getInstance()
                    .isShowFeedbackWarningViewNight()) {
                // In night mode the clock banner replaces the warning only in off-server mode with
                // a table type other than 0; otherwise the plain warning shows if that flag is on,
                // or the whole view is hidden.
                TalbeVoData talbeVoData = AppConfigManager.getInstance().getGlobalTalbeVoData();
                if (AppConfigManager.getInstance().isOffServerModel() && talbeVoData.getType() != 0 && AppConfigManager.getInstance().isShowFeedbackWarningViewNight()) {
                    String content;
                    // Type 1 uses a fixed text; other non-zero types embed the time range
                    // converted from the table's time zone and time.
                    if (talbeVoData.getType() == 1) {
                        content = ResourceUtils.getString(this, StringResourceIds.lng_nicklock_inlock_feedback_tip2);
                    } else {
                        content = ResourceUtils.getString(this, StringResourceIds.lng_nicklock_inlock_feedback_tip,
                                TimeRangeUtils.INSTANCE.convertTimeRange(talbeVoData.getTz(), talbeVoData.getTime()));
                    }
                    nightClockText.setText(content);
                    nightClockLayout.setVisibility(View.VISIBLE);
                    feedbackWarningLayout.setVisibility(View.GONE);
                } else if (AppConfigManager.getInstance().isShowFeedbackWarningView()) {
                    feedbackWarningLayout.setVisibility(View.VISIBLE);
                    nightClockLayout.setVisibility(View.GONE);
                } else {
                    feedbackWarningView.setVisibility(View.GONE);
                }
            } else {
                feedbackWarningLayout.setVisibility(View.VISIBLE);
                nightClockLayout.setVisibility(View.GONE);
            }
        } else {
            // Outside the feedback case the view is reused for custom bots; a bot that is disabled
            // or not custom hides it.
            feedbackWarningView.setVisibility("bot".equals(chatType) && this.chatBot != null && this.chatBot.isCustom && this.chatBot.isEnable() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any successful result first closes the emoji, voice and extra panels. Request code 20 then
     * adds the picked contacts to the atUsers mention list.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Cancelled results leave the panels as they were.
        if (resultCode == Activity.RESULT_OK) {
            faceLayout.hideFaceView();
            faceLayout.hideVoiceView();
            faceLayout.hideAddMoreView();
            ChatMessage currentReplyMessage = null;
            if (replyView.getTag() != null) {
                currentReplyMessage = (ChatMessage) replyView.getTag();
            }
            if (requestCode == 20) {// @联系人
                AkeyChatUtils.handleSelectUsers(getIBaseActivity(), result, atUsers);
            }
        }
    }

    /**
     * Checks login before inflating the layout. Any exception from init closes the screen rather
     * than leaving it half built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the screen closes before init, so no service is bound and no presenter
        // exists.
        if (!AKApplication.isAppHadLogin()) {
            finish();
            return;
        }
        setContentView(LayoutRes2.chat_activity);
        // init may already have called finish and returned; finish is then simply requested again
        // on an exception.
        try {
            init();
        } catch (Exception e) {
            Log.e(TAG, "onCreate failed");
            AkeyChatUtils.logException(e);
            finish();
        }
    }

    /**
     * Restores the normal audio mode, hides the keyboard, disposes the feedback subscriptions and
     * unbinds the service. The finally block makes sure the base class cleanup runs even if one of
     * these steps throws.
     */
    @Override
    public void onDestroy() {
        try {
            if (this.audioManager != null)
                this.audioManager.setMode(AudioManager.MODE_NORMAL);

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(chatEditText.getWindowToken(),
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                inputMethodManager = null;
            }
            // Disposing the status observer and the toggle request stops late network replies from
            // touching views that are being destroyed.
            if (feedbackStatusObserver != null)
                feedbackStatusObserver.dispose();

            audioPlayer = null;
            if (feedbackAiDisposable != null)
                feedbackAiDisposable.dispose();
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoipChangedEvent event) {
        refreshOperations();
    }

    /**
     * Stops audio and voice recording, clears the current-chat marker set in onResume, and saves
     * the unsent text as a draft, or deletes the draft when the field is blank.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Playback may have switched the audio mode, for example for earpiece output; leaving the
        // screen always returns it to MODE_NORMAL.
        if (null != audioManager) {
            this.audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        pauseChatState();
        updateAKeyIcon();


        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        if (audioPlaying) {
            audioPlaying = false;
        }
        // Only when the adapter remembers a clicked audio message is the playback state released,
        // so row icons do not stay in the playing state.
        if (null != messageListAdapter && !TextUtils.isEmpty(messageListAdapter.getClickAudioMessageId()))
            releaseAudioPlayback();
        try {
            // A finger still on the record button means the recording is stopped in cancel mode
            // and the touch flag is reset; otherwise a plain stop is done.
            if (keyDownHandler.isTouchDown()) {
                stopVoiceRecord(false, true);
                keyDownHandler.setTouchDown(false);
            } else {
                stopVoiceRecord(false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared here and set again in onResume, so the marker names a chat only while its screen
        // is in the foreground.
        AKApplication.setsCurrentChatUser(null);
        // Whitespace-only text counts as empty: it deletes any stored draft instead of saving one.
        final CharSequence sendMsg = chatEditText.getText();
        if (!sendMsg.toString().trim().isEmpty()) {
            TempSaveMessage.getInstance().saveMessage(getWith(), sendMsg, burnMode, null,
                    false);
        } else if (sendMsg.toString().trim().isEmpty()) {
            if (TempSaveMessage.getInstance().getTempSaveMapList().containsKey(getWith())) {
                TempSaveMessage.getInstance().removeList(getWith());
            }
        }
    }

    /**
     * Restores the camera capture file from the path stored under "mTempCaptureImgFile", when
     * present, so a photo taken before the activity was recreated can still be found.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        String fileString = savedInstanceState.getString("mTempCaptureImgFile", null);
        if (fileString != null)
            captureFile = new File(fileString);
    }

    @Override
    protected boolean isGroupChat() {
        return true;
    }

    @Override
    public boolean isBlackBord() {

        return false;
    }

    /**
     * Checks again that the peer is still a contact and the channel still followed, since either
     * can change while the screen is paused. It then sets the current-chat marker, marks all
     * unread messages read and refreshes the input bar's server-ban state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String userJid = getWith();
        // Self-chats are exempt, because the user's own jid is never in the contact list.
        if ("single".equals(chatType) &&
                !UserManager.getInstance().contactersContainsKey(userJid) &&
                !UserManager.getInstance().isUserMebyJID(userJid)) {
            Log.w(TAG, "user not exist in your friend list:" + userJid);
            finish();
            return;
        }
        if ("channel".equals(chatType)) {
            if (!ChannelManager.getSingleton().isFollowChannel(userJid)) {
                Log.w(TAG, "channel not exist in your channel list:" + userJid);
                finish();
                return;
            }
        }
        titleView.setText(getDisplayName());
        updateAKeyIcon();
        AKApplication.setsCurrentChatUser(userJid);
        // what the chat shows is read: the session's unread count is cleared and the peer told
        ChatHisBean shown = new ChatHisBean();
        shown.setWith(userJid);
        // Only the jid is filled in; the session is identified by that jid together with chatType.
        MessageManager.getInstance().setAllUnreadMessageToRead(shown, chatType);
        Log.d(TAG, "onResume end on " + TimeUtils.getCurDateStr());
        // initChatView also runs from initData, so the chat view is reinitialised on every resume,
        // including the first.
        initChatView();
        refreshServerBan();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved here so the list can return to the same position after the screen comes back.
        firstVisiblePosition = messageRecyclerView.getFirstVisiblePosition();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(chatEditText.getWindowToken(),
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Recomputes the server-ban state and rebuilds the input bar with it. onResume and the
     * custom-service change event both call this.
     */
    @Override
    protected void refreshServerBan() {
        // The operator feedback chat is exempt, so it stays usable in off-server mode while other
        // chats get the ban flag.
        boolean newBan = AppConfigManager.getInstance().isOffServerModel() && !isFeedbackOperatorChat();
        serverBanActive = newBan;
        // Example: off-server mode in a normal chat passes 131072; once the ban lifts, the bar
        // gets getChatFlags(), such as 256 outside security mode.
        faceLayout.refreshInputBar(newBan ? 131072 : getChatFlags(), false, false);
        // Runs after the input bar is rebuilt, because the rebuild can show controls again that a
        // custom bot must keep hidden.
        if (!newBan && this.chatBot != null && this.chatBot.isCustom)
            aiBotUi();
    }

    /**
     * While a topic is open the title belongs to the topic, so the chat title is not redrawn.
     */
    protected void refreshTitleIfNoTopic() {
        if(currentTopic != null) {
            return;
        }
        inflateTitle();
    }

    @Override
    public void refreshTitle() {
        refreshTitleIfNoTopic();
    }

    /**
     * Attachment browsing is refused outside security mode. Otherwise a chat with the logged-in
     * account opens the classify screen, and any other chat opens the chat settings for its jid.
     */
    private void onAttachClick(View v) {
        if (!AKeyManager.isSecurity()) {
            getIBaseActivity().showToast(StringResourceIds.no_sec_mode_forbidden_check_attach);
            return;
        }
        Intent intent = new Intent();
        // The comparison uses the login username against the chat's name, so it only matches a
        // self-chat.
        if (AppConfigManager.getInstance().getUsername().equals(getName())) {
            intent.setClass(context, MiYunClassifyActivity.class);
        } else {
            intent.putExtra("aim_user", getWith());
            intent.setClass(context, SingleChatSettingActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void showLoading(boolean show) {
        if(show){
            showPGDialog(null, ResourceUtils.getString(context,StringResourceIds.load_group_ing));
        }else{
            dismissPGDialog();
        }
    }

    @Override
    public void showPGDialog(String str, String wait) {
        getIBaseActivity().showPGDialog(str,wait);
    }

    /**
     * Assistant, channel, bot and feedback chats count as plain. getChatFlags and stopRecording
     * use this to keep their message list visible outside security mode.
     */
    @Override
    public boolean isPlaintChat() {
        return AkeyChatUtils.isAKeyAssistant(getWith())
                || "channel".equals(chatType) || "bot".equals(chatType) || "feedback".equals(chatType);
    }

    @Override
    public void showToast(int stringResourceResId) {
        getIBaseActivity().showToast(stringResourceResId);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Loads the title avatar for whichever target is set. The self-chat uses the cloud icon and
     * title and returns early, skipping the auth badge and the display-name update at the end.
     */
    @Override
    public void inflateTitle() {
        if (chatUser != null) {
            // Self-chats also have chatUser set, to the private-cloud user, so this check must
            // come before the normal user branch.
            if (UserManager.getInstance().isUserMebyJID(getWith())) {
                GlideImageManager.getInstance().loadImageFromResource(titleAvatar, DrawableRes2.private_cloud);
                titleView.setText(
                        ResourceUtils.getString(getContext(), StringResourceIds.ak_cloud));
                return;
            } else {
                setTitleMode(0);
                subtitleTextView.setText(getOrgName());
                GlideImageManager.getInstance().displayUserAvatar(chatUser, titleAvatar);
            }
        } else if (chatChannel != null) {
            GlideImageManager.getInstance()
                    .displayChannel(chatChannel.avatarKey, titleAvatar);
        } else if (chatBot != null) {
            GlideImageManager.getInstance().displayBot(this.chatBot.avatarKey, titleAvatar,
                    this.chatBot.isCustom ? DrawableRes2.ai_bot_head : DrawableRes2.ic_default_bot);
        } else {
            GlideImageManager.getInstance().displayResourceImage(titleAvatar, DrawableRes2.ic_my_satellite);
        }
        // The verified badge appears for the assistant and the operator feedback chat; this method
        // never hides it.
        if (AkeyChatUtils.isAKeyAssistant(getWith()) || isFeedbackOperatorChat()) {
            authImg.setVisibility(View.VISIBLE);
        }
        titleView.setText(getDisplayName());
    }
    /**
     * Channel, bot and satellite chats have no organisation, so null is returned and the subtitle
     * is cleared.
     */
    @Nullable
    public String getOrgName() {
        if (chatUser != null) {
            return OrgDepartmentManager.getUserSimpleOrgName(chatUser);
        }
        return null;
    }
    /**
     * The user named "operator" gets the feedback title with the server's enterprise id instead of
     * a personal name.
     */
    @Override
    @Nullable
    public String getDisplayName() {
        if (chatUser != null) {
            if (chatUser.getName().equals("operator")) {
                return ResourceUtils.getString(context, StringResourceIds.feedback_session_title,
                        AppConfigManager.getInstance().getServer().getEnterpriseId());
            }
            return DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(chatUser);
        }else if (chatChannel != null) {
            return chatChannel.nick;
        }else if (chatBot != null) {
            return chatBot.nick;
        }else {
            return ResourceUtils.getString(context, StringResourceIds.my_satellite);
        }
    }
    /**
     * Returns the bare account, channel or bot name, while getWith returns the full jid. The two
     * differ for channels, bots and feedback, but both give "my_satellite" for the satellite type.
     */
    @Override
    protected String getName() {
        if ("single".equals(chatType)) {
            if(chatUser == null) {
                Log.e(TAG, "null user get null with");
                return null;
            }
            return chatUser.getName();
        } else if ("feedback".equals(chatType)) {
            if (chatUser == null) {
                Log.e(TAG, "null user get null with");
                return null;
            }
            return chatUser.getName();

        } else if ("channel".equals(chatType)) {
            if (chatChannel == null) {
                Log.e(TAG, "null channel get null with");
                return null;
            }
            return chatChannel.name;
        } else if ("bot".equals(chatType)) {
            if (chatBot == null) {
                Log.e(TAG, "null bot get null with");
                return null;
            }
            return chatBot.name;
        } else if ("session_type_my_satellite".equals(chatType)) {
            return "my_satellite";
        } else {
            Log.w(TAG, "illegal chat session:" + chatType);
            return null;
        }
    }


    /**
     * Callers use this as the session key. It is null whenever the target failed to resolve, which
     * is why several event handlers check or split its result.
     */
    @Override
    protected String getWith() {
        if ("single".equals(chatType)) {
            if(chatUser == null) {
                Log.e(TAG, "null user get null with");
                return null;
            }
            return chatUser.getJID();
        } else if ("channel".equals(chatType)) {
            if (chatChannel == null) {
                Log.e(TAG, "null user get null with");
                return null;
            }
            return AkeyChatUtils.getChannelJid(chatChannel.name);
        } else if ("bot".equals(chatType)) {
            if (chatBot == null) {
                Log.e(TAG, "null user get null with");
                return null;
            }
            return AkeyChatUtils.getBotJid(chatBot.name);
        } else if ("session_type_my_satellite".equals(chatType)) {
            return "my_satellite";
        } else if ("feedback".equals(chatType)) {
            if(chatUser == null) {
                Log.e(TAG, "null user get null with");
                return null;
            }
            // Feedback chats are keyed by a jid derived from the user's JID rather than the JID
            // itself.
            return UserManager.getFeedBackWithByJid(chatUser.getJID());
        }else {
            Log.e(TAG, "illegal chat session:" + chatType);
            return null;
        }
    }

    /**
     * Runs the long-press menu action given by the item's op type. Shared ops are tried first
     * through handleCommonOp; the rest are reply, copy, forward, delete, storage, save, report,
     * classify, record, QR, select, detail, emoticon, quote, and the two server-checked ops 7 and
     * 19.
     */
    @Override
    protected void onMenuItemClick(ChatMessage chatMessage,MsgLongClickMenuItem msgLongClickMenuItem, final View v) {
        int getmOpType = msgLongClickMenuItem.getmOpType();
        Log.i(TAG, "getmOpType is " + getmOpType);
        // -1 marks an entry with no action, so the popup is left as it is.
        if (getmOpType == -1)
            return;
        if (longClickPopup != null) {
            longClickPopup.dismiss();
        }

        // Ops handled by the shared base handler end here, after the popup has already been
        // dismissed.
        if(handleCommonOp(getmOpType))
            return;

        // Op 0 replies with the sender's display name, then focuses the input and raises the
        // keyboard. Afterwards it falls through the chain below without matching anything else.
        if (0 == getmOpType) {
            chatPresenter.jumpToMessageListBottom();
            String from = chatMessage.getFrom();
            User u;
            if (UserManager.getInstance().isUserMebyJID(from)) {
                u = UserManager.getInstance().getUserMe();
            } else {
                u = UserManager.getInstance().getUserIncontacters(from);
            }

            if (u != null) {
                replyMessage(chatMessage, u.getDisplayName(),false);
            } else {
                Log.i(TAG, "OP_REPLY failed,u is null," + from);
            }
            // The keyboard is raised even when the reply could not be prepared because the sender
            // is unknown.
            chatEditText.requestFocus();
            inputMethodManager.showSoftInput(chatEditText, 0);
        }
        // Filled only by op 21, whose sender lookup also covers feedback users who are not in the
        // contacts.
        String displayName = "";
        if (21 == getmOpType) {
            chatPresenter.jumpToMessageListBottom();
            String from = chatMessage.getFrom();
            User u = null;
            if (UserManager.getInstance().isUserMebyJID(from)) {
                u = UserManager.getInstance().getUserMe();
            } else {
                u = UserManager.getInstance().getUserIncontacters(from);
            }
            // In feedback chats an unknown sender is named from the operator profile, when the jid
            // starts with "operator", or else from the feedback session's nickname.
            if (u == null && "feedback".equals(chatType)) {
                if (from.startsWith("operator")) {
                    displayName = UserManager.getInstance().loadFeedBackUser().getNickName();
                } else {
                    String feedbackJid = UserManager.getFeedBackWithByJid(from);
                    AKSessionBean session = SessionManager.getInstance().getFeedbackSessionMap().get(feedbackJid);
                    if (session != null && session.getFeedbackSession() != null) {
                        displayName = session.getFeedbackSession().getNickName();
                    }
                }
            } else if (u != null) {
                displayName = u.getDisplayName();
            }
            // The reply goes ahead whenever a user or a non-empty name was found; otherwise only a
            // log line is written.
            if (u == null && TextUtils.isEmpty(displayName)) {
                Log.i(TAG, "OP_REPLY failed,u is null," + from + ",displayName is " + displayName);
            } else {
                replyMessage(chatMessage, displayName,true);
            }
        } else if (2 == getmOpType) {
            // Only the message content is copied to the clipboard.
            copyToClipboard(chatMessage.getContent());
        } else if (5 == getmOpType) {
            // The clicked view's tag is passed along, which for articles is the article info
            // rather than the message.
            forwardMessage(chatMessage, v.getTag());
        } else if (6 == getmOpType) {
            deleteMessage(chatMessage);
        } else if (7 != getmOpType && 19 != getmOpType) {
            // Ops 7 and 19 are excluded from this branch and handled by the final else, which
            // checks the message's server first.
            if (20 == getmOpType) {
                getIBaseActivity().showAlertDialog("" + chatMessage.getMsgStorage(), this::dismissAlertForMenu);
            } else if (10 == getmOpType) {
                // The presenter may veto the save, for example when the attachment is not usable;
                // nothing else happens then.
                if (!chatPresenter.beforeOpCheckMessageAttach(chatMessage, true)) {
                    return;
                }
                // Saving needs write access to storage. If it is missing and the user has not
                // blocked the request, permissions are asked for, and the save runs only when all
                // of them are granted.
                if (AkeyChatUtils.judgeThePermission("android.permission.WRITE_EXTERNAL_STORAGE")) {// 判断是否有权限
                    AkeyChatUtils.saveAsMsgAttachment(chatMessage);
                } else {
                    String content = ResourceUtils.getString(context,StringResourceIds.boxtalk_request_store, AKApplication.getAppName());
                    if (AkeyChatUtils.handlePermissionDenied(getIBaseActivity(), content,
                            "android.permission.WRITE_EXTERNAL_STORAGE", true)) {// 判断是否被拒绝
                        final RxPermissions rxPermissions = getIBaseActivity().getRxPermissions();
                        Observable<Boolean> observable;
                        // From Android 13 (TIRAMISU) the media read permissions replace
                        // READ_EXTERNAL_STORAGE in the request.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                            observable =
                                    rxPermissions.request(
                                            "android.permission.READ_MEDIA_IMAGES",
                                            "android.permission.READ_MEDIA_VIDEO",
                                            "android.permission.WRITE_EXTERNAL_STORAGE");
                        } else {
                            observable =
                                    rxPermissions.request(
                                            "android.permission.READ_EXTERNAL_STORAGE",
                                            "android.permission.WRITE_EXTERNAL_STORAGE");
                        }
                        // bindAutoDispose drops the permission result if the screen is gone before
                        // the user answers.
                        observable
                                .as(bindAutoDispose())
                                .subscribe(
                                        b -> saveAttachmentIfGranted(chatMessage, b));
                    }
                }
            } else if (12 == getmOpType) {
                // Files must be downloaded, and audio listened to, before it can be reported; each
                // case shows its own toast.
                if ("file".equals(chatMessage.getType()) && !"download".equals(chatMessage.getAttachment().getFileStatus())) {
                    getIBaseActivity().showToast(StringResourceIds.first_download);
                    return;
                }
                if ("audio".equals(chatMessage.getType()) && "unread".equals(chatMessage.getReadStatus())) {
                    getIBaseActivity().showToast(StringResourceIds.first_listen);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                ChatMessage reportMessage = chatMessage;
                // Confirming posts a MessageActionEvent carrying this activity and the message;
                // this method does not handle the report itself.
                builder.setPositiveButton(
                        ResourceUtils.getString(context, StringResourceIds.confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventBus.getDefault()
                                        .post(
                                                new MessageActionEvent(
                                                        ChatActivity.this, reportMessage, null));
                            }
                        });
                builder.setNegativeButton(
                        ResourceUtils.getString(context, StringResourceIds.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setMessage(ResourceUtils.getString(context, StringResourceIds.report_msg_confim));
                builder.setCancelable(true);
                // The context is cast to Activity, so the dialog has to be shown from an activity
                // context.
                Activity activity = (Activity) context;
                AutoSizeHelper.cancelAutoSize(activity);
                builder.show();
            } else if (13 == getmOpType) {
                // A channel article entry is turned into its own message before classification;
                // any other message is classified as it is.
                ChatMessage classifyMessage = "articles".equals(chatMessage.getType()) && "channel".equals(chatType)
                        ? MessageManager.generateOneArticleMessage((IMMessage.ArticleMsgInfo) v.getTag(), chatType,
                        getWith()) : chatMessage;
                // The wait dialog opened here is closed through the presenter's callbacks on this
                // activity.
                showPGDialog(null, ResourceUtils.getString(context, StringResourceIds.please_wait));
                networkPresenter.queryMiyunClassify(classifyMessage);
            } else if (14 == getmOpType) {
                addToRecord(chatMessage, v.getTag());
            } else if (15 == getmOpType) {
                String qr_code_string = getQrCodeUri(chatMessage);
                if (qr_code_string == null) {
                    Log.w(TAG, "check failed");
                }
                // The QR string is passed on even when null; the null case is only logged.
                AkeyChatUtils.recogniseQRCode(qr_code_string, getIBaseActivity(), this);
            } else if (16 == getmOpType) {
                startSelectMode(chatMessage);
            } else if (17 == getmOpType) {
                showMessageDetail(chatMessage);
            } else if (18 == getmOpType) {
                // Adds an image as a custom emoticon after four checks: the download limit, an
                // attachment, a non-empty numeric size, and a size within
                // AppConstants.maxFileSize. The upload then runs on the io scheduler.
                AppConfigManager manager = AppConfigManager.getInstance();
                final boolean enable = manager.needLimitDownload();
                if (enable) {
                    EventBusHelper.sendEvent(ToastEvent
                            .newToastEvent(StringResourceIds.limit_download_hint));
                    return;
                }
                // Each failed check shows a toast and stops before any file work starts.
                if (chatMessage.getAttachment() == null) {
                    Log.d(TAG, "download img failed,img getAttachment is empty");
                    getIBaseActivity().showToast(
                            ResourceUtils.getString(context, StringResourceIds.emoticon_add_failed));
                    return;
                }
                String size = chatMessage.getAttachment().getSize();
                if (TextUtils.isEmpty(size)) {
                    Log.d(TAG, "download img failed,img size is empty");
                    getIBaseActivity().showToast(
                            ResourceUtils.getString(context, StringResourceIds.emoticon_add_failed));
                    return;
                }
                try {
                    // The size is parsed as a long. Example: "abc" throws NumberFormatException
                    // and shows the add-failed toast, while a value above maxFileSize shows the
                    // too-large toast.
                    if (Long.parseLong(size) > AppConstants.maxFileSize) {
                        getIBaseActivity().showToast(
                                ResourceUtils.getString(context, StringResourceIds.emoticon_choose_out));
                        return;
                    }
                } catch (NumberFormatException e) {
                    getIBaseActivity().showToast(
                            ResourceUtils.getString(context, StringResourceIds.emoticon_add_failed));
                    e.printStackTrace();
                    Log.d(TAG, "download img failed,size is ilg");
                    return;
                }
                // Observable.just("") only triggers the work on the io scheduler; the empty string
                // is ignored by uploadEmoticon. A false result or an error both end in the
                // add-failed toast.
                Observable.just("")
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .map(s -> uploadEmoticon(chatMessage, s))
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(bindAutoDispose())
                        .subscribe(
                                new RxObserver<Boolean>() {

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                        Log.d(TAG, " failed " + e.getMessage());
                                        getIBaseActivity()
                                                .showToast(
                                                        ResourceUtils.getString(ChatActivity.this.context,
                                                                StringResourceIds.emoticon_add_failed));
                                    }

                                    @Override
                                    public void onNext(Boolean aBoolean) {
                                        if (!aBoolean) {
                                            getIBaseActivity()
                                                    .showToast(
                                                            ResourceUtils.getString(ChatActivity.this.context,
                                                                    StringResourceIds.emoticon_add_failed));
                                        }
                                    }
                                });
            } else if (22 == getmOpType) {
                handleMessageQuote(chatMessage, v);
            }
        } else {
            // A message whose jid maps to a server id that is not online is refused with an
            // explanation, box_content_61 for op 7 and box_content_62 for op 19.
            if (!TextUtils
                    .isEmpty(AppConfigManager.getInstance().getServerIdByJid(chatMessage.getWith()))
                    && !AppConfigManager.getInstance().isOnlineBoxByJid(chatMessage.getWith())) {
                getIBaseActivity()
                        .showAlertDialog(
                                getString(
                                        7 == getmOpType
                                                ? StringResourceIds.box_content_61
                                                : StringResourceIds.box_content_62,
                                        AppConfigManager.getInstance()
                                                .getServerIdByJid(chatMessage.getWith())),
                               ResourceUtils.getString(context, StringResourceIds.know),
                               this::dismissAlertClick,
                               true);
                return;
            }
            // The timestamp is read as milliseconds and compared with corrected current time.
            // Example: 301 000 ms elapsed is more than 300 000, so op 19 is refused.
            long elapsed = TimeUtils.getRightTime() - Long.parseLong(chatMessage.getTimestamp());
            if (19 == getmOpType && elapsed > 5 * 60 * 1000) {
                getIBaseActivity().showToast(
                        ResourceUtils.getString(context, StringResourceIds.five_withdraw_hint));
                return;
            }
            // This step runs for both ops 7 and 19 before the withdraw confirmation is shown for
            // 19.
            handleFavoriteOrWithdraw(chatMessage);
            if (19 == getmOpType) {
                getIBaseActivity()
                        .showAlertDialog(
                                ResourceUtils.getString(context,
                                        StringResourceIds.withdraw_alart_content),
                                view -> onWithdrawConfirm(chatMessage, view));
            }
        }
    }

    /**
     * The chosen category is read from the tag on the clicked row's title view.
     */
    private void onClassifyItemClick(List<ChatMessage> executeOpMessage, View view) {
        moveMessagesToClassify(
                (AsimMiYunClassifyItem) view.findViewById(IdRes2.miyun_classify_item_title).getTag(),
                executeOpMessage);
    }

    /**
     * Always dismisses the current classify dialog first. When isShow is true, it builds a new
     * dialog listing the stored categories in their natural sort order; tapping one moves the
     * given messages there.
     */
    @Override
    public void showToolView(boolean isShow, List<ChatMessage> executeOpMessage) {
        Log.i(TAG, "mDialog is null:" + (toolDialog == null) + " isShow:" + isShow);
        if (toolDialog != null) {
            toolDialog.dismiss();
        }
        if (isShow) {
            toolDialog = new AKeyDialog(context);
            View contentView = LayoutInflater.from(context).inflate(LayoutRes2.alert_dialog_with_title,
                    null);
            ListView listview = contentView.findViewById(IdRes2.alert_dialog_with_title_listview);
            MiYunClassifyListAdapter miYunClassifyListAdapter = new MiYunClassifyListAdapter(context);
            miYunClassifyListAdapter.setClickListener(
                    view -> onClassifyItemClick(executeOpMessage, view));
            // The list is sorted in place, so the order of the manager's list changes as well.
            ArrayList<AsimMiYunClassifyItem> classifyItems2 = MessageManager.getInstance().getClassifyItemList();
            Collections.sort(classifyItems2);
            miYunClassifyListAdapter.setData(classifyItems2);
            listview.setAdapter(miYunClassifyListAdapter);
            toolDialog
                    .setView(contentView)
                    .setCanceledOnTouchOutside(true)
                    .show();
        }
    }

    /**
     * Despite its name, this handles the end of a full sync: channel and bot chats ignore it, a
     * peer who is neither a contact nor the user closes the screen, and otherwise the presenter
     * syncs when isSyncNeeded() agrees.
     */
    @Override
    protected void hideInputPanel() {
        if ("channel".equals(chatType)) {
            Log.w(TAG, "channel do not need to handle this event");
        }else if ("bot".equals(chatType)) {
            Log.w(TAG, "bot do not need to handle this event");
        } else {
            // The contact table is keyed by bare name, so the domain is removed first. A null jid
            // is left as it is.
            String userJid = getWith();
            if(userJid != null){
                String jidString[] = userJid.split("@");
                userJid = jidString[0];
            }
            // The login username is also accepted, so self-chats stay open.
            if (!UserManager.getInstance().contactersContainsKey(userJid)
                    && !AppConfigManager.getInstance().getUsername().equals(userJid)) {
                Log.w(TAG, "user is not exist finish chat activity");
                finish();
            } else {
                Log.i(TAG, "handle all sync finish event in chat");
                if (isSyncNeeded()) {
                    chatPresenter.handleSyncAllFinishEvent();
                }
            }
        }

    }

    @Override
    public Context getContext() {
        return getIBaseActivity().getContext();
    }

    @Override
    public void showPGDialog(String str, String wait, boolean isCancelable) {
        getIBaseActivity().showPGDialog(str,wait,isCancelable);

    }

    /**
     * The dialog is closed before the move starts. Without a classify presenter, that is, outside
     * self-chats, nothing is moved.
     */
    private void moveMessagesToClassify(AsimMiYunClassifyItem item,
                                        List<ChatMessage> executeOpMessage) {
        showToolView(false, null);
        if (networkPresenter != null) {
            networkPresenter.moveItemsToClassify(item.getDirectoryId(), executeOpMessage);
        }
    }


    /**
     * Closes the screen when the event names this chat and its session no longer exists, or when
     * the chat is with the user's own account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ToggleState state) {
        String info = state.label;
        // getWith() must not be null here, or this comparison throws.
        if (getWith().equals(info)) {
            AKSessionBean session = SessionManager.getInstance().getAKSession(getWith());
            if (session == null || UserManager.getInstance().isUserMebyJID(info)) {
                Log.w(TAG, "session is null so finish this activity");
                finish();
            }
        }
    }

    /**
     * Only the translate UI is refreshed on network changes; messages are not reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkStateBase networkStateBase) {
        refreshTranslateUi();
    }

    /**
     * When the changed user is this peer, the title is updated only if the text differs, and the
     * organisation subtitle is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserFlag user) {
        String getWith = getWith();
        if(getWith == null){
            //删除单聊时，会出现null
            Log.w(TAG, "user info changed:"+user);
            return;
        }
        // The user event carries a bare name, so the local part of the jid is compared.
        String with = getWith.split("@")[0];
        if (with.equals(user.user.getName())) {
            if(!titleView.getText().equals(getDisplayName())){
                titleView.setText(getDisplayName());
            }
            subtitleTextView.setText(getOrgName());
        }

    }


    /**
     * SIP call messages for other chats are ignored; a matching one is added to the pool and
     * processed as if just sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshSipCallMsgEvent event) {
        Log.e(TAG, "refresh sip call msg");
        ChatMessage message = event.message;
        if (message == null) {
            Log.w(TAG, "RefreshSipCallMSGEvent message is null");
            return;
        }

        if (!message.getWith().equals(getWith()))
            return;
        // The message has to be in the presenter's pool before handleMsgPoolAfterSend runs for it.
        chatPresenter.addMessageIntoMessagePool(message);
        Log.i(TAG, "Vo onEventMainThread-RefreshSipCallMSGEvent:" + message.getType());
        handleMsgPoolAfterSend(message,true);
    }

    /**
     * Channel and bot chats ignore friend deletion. Otherwise the screen closes when the deleted
     * user is the same object as chatUser or has the same JID.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendDeletedEvent p9) {
        if ("channel".equals(chatType)) {
            Log.w(TAG, "channel session ignore this user delete event");
            return;
        }
        if ("bot".equals(chatType)) {
            Log.w(TAG, "bot session ignore this user delete event");
            return;
        }
        // Object identity also covers the case where both sides are null.
        if (p9.user == chatUser
                || (p9.user != null && chatUser != null && p9.user.getJID().equals(
                chatUser.getJID()))
                ) {
            Log.w(TAG, "delete you so finish");
            finish();
        } else {
            Log.w(TAG, "other user:" + p9.user + ",cur usr:" + chatUser);
        }
    }

    /**
     * Presence changes refresh the status line only when the bare jid matches this chat; online
     * events and display-name changes below also refresh it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PresenceChanged event) {
        if (event.getBareJid().toString().equals(getWith()))
            refreshMessageList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserOnlineEvent event) {
        refreshMessageList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DisplayNameEvent displayNameEvent) {
        User user = chatUser;
        if (user != null && user.getName().equals(displayNameEvent.getName())) {
            refreshMessageList();
        }
    }

    /**
     * Removes the arrived message from the presenter's pool, so the pool's version of it is
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatMessageArrivedEvent statusEvent) {
        ChatMessage message = statusEvent.getChatMessage();
        chatPresenter.removeMessage(message);
    }

    /**
     * If the deleted message is the one being replied to, the reply bar is cleared and hidden, so
     * no reply can point at a deleted message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageDeleteEvent event) {
        if (event.message == null) {
            return;
        }
        if (replyView.getTag() != null) {
            ChatMessage replyMessage = (ChatMessage) replyView.getTag();
            if (event.message.getUniqueId().equals(replyMessage.getUniqueId())) {
                replyView.setTag(null);
                replyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes from the presenter's pool every message whose unique id is in the event's JSON
     * array. Entries that cannot be read as strings are skipped, and ids not in the pool are only
     * logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedItems c7) {
        if (c7 == null) {
            return;
        }
        if (c7.items == null) {
            Log.w(TAG, "array is empty");
            return;
        }
        JSONArray array = c7.items;
        // An empty array leaves the loop without doing anything.
        for (int i = 0; i < array.length(); i++) {
            String mUUID;
            try {
                mUUID = array.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            ChatMessage message = null;
            message = chatPresenter.getOneMessageByUid(mUUID);
            if (message != null) {
                chatPresenter.removeMessage(message);
            } else {
                Log.w(TAG, "message is not in message pool so do not need remove it from pool");
            }
        }
    }

    /**
     * An event with this marker action for the current channel's name closes the screen; any other
     * action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelEvent event) {
        if ("vadfasf".equals(event.action)) {
            if (getName().equals(event.name)) {
                finish();
            }
        }
    }

    /**
     * One marker closes a bot chat; the other redraws the menu from the bot object held by this
     * screen. Events for other bot names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BotEvent event) {
        if ("vadfasf".equals(event.type)) {
            if (getName().equals(event.name)) {
                finish();
            }
        } else if ("VVBEQVRF".equals(event.type)) {
            if (getName().equals(event.name)) {
                faceLayout.refreshMenu(chatBot.menu);
            }
        }
    }

    /**
     * Both checks run independently, so only the chat whose feature was switched off closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BotSupportChangedEvent event) {
        if (!AppConfigManager.isSupportChannel() && "channel".equals(chatType)) {
            Log.w(TAG, "not support channel any more so finish chat");
            finish();
        }
        if (!AppConfigManager.isSupportBot() && "bot".equals(chatType)) {
            Log.w(TAG, "not support bot any more so finish chat");
            finish();
        }
    }

    /**
     * getChatFlags depends on custom-service support only for the assistant chat, so only that
     * chat rebuilds its input bar on this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SupportCustomServiceChangeEvent event) {
        if (AkeyChatUtils.isAKeyAssistant(getName())) {
            refreshServerBan();
        }
    }

    /**
     * Shows the event's text in an alert with a single acknowledge button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringEvent event) {
        getIBaseActivity()
                .showAlertDialog(
                        event.getStr(),
                        ResourceUtils.getString(context, StringResourceIds.know),
                        this::dismissAlertForSysMsg,
                        true);
    }

    /**
     * A denied permission does nothing; no message is shown.
     */
    private static void saveAttachmentIfGranted(final ChatMessage message, Boolean isGranted) {
        if (isGranted) {
            AkeyChatUtils.saveAsMsgAttachment(message);
        }
    }

    /**
     * Refreshes the auto-reply state from the session map when the event names this session or
     * "all", and clears any progress dialog still open from toggleFeedbackAi.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdEvent event) {
        Log.i(TAG, "RefreshFeedbackAiReplyEvent :" + event.getId() + "," + feedbackSession);
        // feedbackSession must already be set, so this handler does nothing in non-feedback chats.
        if (feedbackSession != null && (event.getId().equals(feedbackSession.getSessionId()) || event.getId().equals("all"))) {
            try {
                getIBaseActivity().dismissPGDialog();
                // A missing map entry or session throws; the exception is logged and the old state
                // stays.
                AKSessionBean akSessionBean = SessionManager.getInstance().getFeedbackSessionMap().get(getWith());
                feedbackSession = akSessionBean.getFeedbackSession();
                autoReplyEnabled = feedbackSession.isIs_auto_reply();
                robotIcon.setImageResource(autoReplyEnabled ? DrawableRes2.session_robot_icon : DrawableRes2.robot_no);
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }

    }

    /**
     * Applies a change to the server's auto-reply setting to the robot icon; robotIcon is null
     * outside feedback chats.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AiAutoReplyConfigEvent event) {
        if ("feedback".equals(chatType) && robotIcon != null) {
            robotIcon.setVisibility(AppConfigManager.getInstance().showAiAutoReply() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A feedback chat closes when the master role differs from the state given by the event's
     * isOld() value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedbackMasterChangedEvent event) {
        if ("feedback".equals(chatType)) {
            if (AppConfigManager.getInstance().isFeedBackMaster() != event.isOld()) {
                finish();
            }
        }
    }


    /**
     * Feedback chats close as soon as the server stops supporting feedback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeSupportFeedbackEvent event) {
        if ("feedback".equals(chatType)) {
            if (!AppConfigManager.getInstance().supportFeedback()) {
                finish();
            }
        }
    }

    /**
     * Closes the screen whatever the chat type, whenever the customer bot is no longer displayed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PresenceFlag event) {
        if (!AppConfigManager.getInstance().isDisplayCustomerBot()) {
            finish();
        }
    }

    /**
     * Runs on the io thread. A sent image whose local file still exists is uploaded directly;
     * otherwise the image is downloaded first and the best local path is uploaded. Returns false
     * when the download fails or no path is found.
     */
    private static Boolean uploadEmoticon(final ChatMessage message, String s) {
        // Received images always go through the download branch.
        if (message.getDir().equals("send_message")) {
            String fileName = message.getAttachment().getSrcUri();
            boolean isExist = FileUtil.isFileExist(fileName);
            if (isExist) {
                Log.d(TAG, "add local ,img is exist");
                EmoticonManager.Companion.getInstance().upLoadToServer(fileName);
                return true;
            } else {
                Log.d(TAG, "add local ,img is not exist");
            }
        }
        // downloads the image; a locally encrypted copy is not decoded
        boolean success = FileUtil.downloadImageSource(message);
        // Even after a successful download, an empty path ends with false and nothing is uploaded.
        if (success) {
            String upImgPath = FileUtil.getImgPath(message);
            if (TextUtils.isEmpty(upImgPath)) {
                Log.d(TAG, "img path is empty");
                return false;
            } else {
                Log.d(TAG, "start add emoticon ");
                // The five-character ".encr" suffix is removed. Example: "/a/b.jpg.encr" becomes
                // "/a/b.jpg".
                if (upImgPath.endsWith(".encr")) {
                    upImgPath = upImgPath.substring(0, upImgPath.length() - 5);
                }
                // If the stripped path does not exist and an attachment is present, its source URI
                // is uploaded instead.
                if (FileUtil.isFileExist(upImgPath) || message.getAttachment() == null) {
                } else {
                    upImgPath = message.getAttachment().getSrcUri();
                    Log.d(TAG, "xyz new path is " + upImgPath);
                }
                EmoticonManager.Companion.getInstance().upLoadToServer(upImgPath);
            }
            return true;
        } else {
            Log.d(TAG, "download img failed");
        }
        return false;
    }

    /**
     * These three helpers only close the shared alert; they exist so each dialog can be given a
     * method reference.
     */
    private void dismissAlertForMenu(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    private void dismissAlertClick(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    private void dismissAlertForSysMsg(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * Closes the confirmation, then passes the message content to copyText.
     */
    private void onWithdrawConfirm(ChatMessage chatMessage, View view) {
        getIBaseActivity().dismissAlertDialog();
        copyText(chatMessage.getContent());
    }
}
