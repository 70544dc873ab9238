/*
 * Base screen for a one-to-one "unstable" chat. It loads the conversation's stored messages into
 * an id-keyed pool, turns them into list items, and keeps that list in step with sends, delivery
 * results, burns and security-mode changes. Incoming changes arrive through EventBus subscribers
 * and two broadcast receivers: one stays registered for the activity's lifetime, the other only
 * between onResume and onPause. Both route to updateMessage, removeMessage or a full reload.
 * Outgoing text, audio, file, image, video and card messages are built here, saved through
 * UnstableChatManager to get a row id, announced as events and appended to the list. Subclasses
 * supply list reloading, unread handling, security-view refresh and audio stopping, while security
 * mode is toggled through AKeyManager with a passcode round trip through onActivityResult.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.DrawableResources2;
import app.im.StringResourceIds;
import ak.im.module.AKImageInfo;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.ChatMessageSorter;
import ak.im.module.ChatTimeStamp;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.receiver.UnStableChatStatusReceiver;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.DownloadFileManager;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.UnstableChatManager;
import im.sdk.manager.UserManager;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.settings.SecuritySettingActivity;
import app.im.ui.view.FaceRelativeLayout;
import app.im.ui.view.MessageListAdapter;
import app.im.ui.view.PullDownList;
import im.utils.AkeyChatUtils;
import im.utils.AutoSizeHelper;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.SoundMeter;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.presenter.impl.AKeyPasscodePresenter;
import ak.view.AKeyDialog;

import ble.aidl.ICoreService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.attach.AdapterListView;
import app.attach.AudioRecordView;
import app.attach.AudioSender;
import app.attach.RecordPopView;

import app.ui.callback.MessageClickListener;

import codec.StringHelper;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.contract.VoiceRecordPresenter;

import app.display.DisplayNameHelper;

import app.event.BurnMessageEvent;
import app.event.ChatMessageEvent;
import app.event.ChatMessageChangeEvent;
import app.event.ChatMessageFlag;
import app.event.ImageMessageInfo;
import event.MessageReadEvent;
import app.event.OpResultHolder;
import event.ReopenChatEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.pjsip.pjsua2.app.VoIpManager;

import app.chat.recording.RecordPopupController;

import app.task.DeactivateAKeyPasscodeTask;

/**
 * 代表聊天界面的class，包括非绝密聊天界面和绝密聊天界面
 * */
public abstract class AChatActivity extends ActivitySupport implements SensorEventListener, AdapterListView, AudioRecordView, AudioSender {
    /**
     * Static, so one value is shared by every instance of every subclass of this activity.
     */
    static protected Uri imageUri;
    protected RelativeLayout rootLayout;
    // message pool, contains all unsaved and saved messages of this user/or discussion group,
    // it should be accessed in main/ui thread only
    private Map messagePool = null;
    protected PullDownList messageList;
    protected FaceRelativeLayout faceRelativeLayout;
    protected Group group = null; // 本Activity活动的群
    protected User chatUser = null; // 本Activity活动的用户
    protected String chatType = null; // 本Activity聊天类型
    /**
     * Read from the intent extra "unstable.key" in initChatInfo and again on every onResume, and
     * the activity finishes when it is missing. Incoming messages may replace it, and every
     * outgoing message is stamped with it.
     */
    protected String unstableChatOwner;
    protected long lastMessageTime;
    protected Handler handler = new Handler();
    /**
     * Written only when a scroll target lies below the last attached child; read back only in the
     * scroll log line.
     */
    private int targetScrollPosition;
    /**
     * Set by scrollToBottom; while false, a target below the visible range is ignored by
     * scrollToPosition.
     */
    protected boolean scrollPending;
    /**
     * True only during the synchronous scrollToPosition call made by scrollToBottom, which lets
     * the last adapter item be positioned when it is already on screen.
     */
    protected boolean scrollingToBottom;
    RecordPopView recordPopView;
    /**
     * Set again to true at the end of every onResume.
     */
    protected boolean initialized = true;
    protected SoundMeter soundMeter;
    /**
     * Checked in handleSecurityModeChange to decide whether playback must be stopped when security
     * mode ends.
     */
    protected boolean audioPlaying = false; // record the current sound player statuss
    protected MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * onSensorChanged changes audio routing only while this is true; onTouchEvent clears it when
     * the voice panel is visible.
     */
    protected boolean inCallMode = false; // 在通话的时候要不要监听传感器
    protected AudioManager audioManager; // 控制多媒体的播放与暂停
    protected SensorManager sensorManager;
    protected Sensor proximitySensor;
    protected TextView titleView;
    protected TextView subtitleView;
    protected ImageView titleIcon; // sk img view

    protected MessageListAdapter chatAdapter = null;
    /**
     * Holds ChatMessageItem objects. Besides message items it can hold "time" items whose value is
     * a ChatTimeStamp, plus "screenshot" and "tips" items, so any code casting values to
     * ChatMessage must test the type first. findInsertPosition binary-searches it, so it is
     * expected to stay in ascending timestamp order.
     */
    protected List chatItems = null; // 聊天界面上的所有的条ChatMessageItem
    protected EditText inputEdit = null;
    protected View anchorView = null;
    protected File tempFile = null;
    protected int messageCount = 0;
    /**
     * Survives recreation through onSaveInstanceState and onRestoreInstanceState under the key
     * "attention", and becomes the attention text of a card sent for request code 26.
     */
    protected String attentionContent = "";
    protected String sourceTag;

    /**
     * After ACTION_DOWN it holds the press start time; after ACTION_UP it holds the press duration
     * in milliseconds.
     */
    private long lastTouchDownTime;
    VoiceRecordPresenter audioRecordHelper;
    //绑定coreservice的远程服务类，目前没有使用了。
    protected ICoreService coreServiceBinder = null;
    //是否绑定coreservice成功
    protected boolean coreServiceBound = false;

    /**
     * Bound in onCreate with BIND_AUTO_CREATE and released in onDestroy; the binder is wrapped
     * through the AIDL stub when the connection is made.
     */
    protected ServiceConnection coreServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("AChatActivity", "connect asimcoreservice  OK");
            coreServiceBinder = ICoreService.Stub.asInterface(service);
            coreServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            coreServiceBinder = null;
        }
    };
    protected boolean listenerActive = true;
    //监听消息
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate and removed in onDestroy, so it also runs while the activity
            // is paused or stopped.
            String action = intent.getAction();
            if (AppConstants.rosterDeletedAction.equals(action)) { // 如果好友被删除
                String user = intent.getStringExtra("aim_user");
                Log.d("AChatActivity", "modify user key,jid:" + user);
                // Only the deletion of this conversation's own peer, matched by JID, closes the
                // screen.
                if (user.equals(chatUser.getJID())) {
                    finish();
                }
            }
            //聊天时音频电话状态改变接收
            else if (AppConstants.unstableChatCallStateAction.equals(action)) {
                Log.i("AChatActivity", "CALLSTATE_RECVDESTROY");
                // A broadcast without the call-state extra is ignored.
                UnStableCallInfo info = (UnStableCallInfo) intent.getParcelableExtra(UnStableChatStatusReceiver.callStateInfoKey);
                if (info == null) {
                    return;
                }
                User user = chatUser;
                if (user != null && user.getJID().equals(info.getJID())) {
                    // All three destroy states close the chat. Only a received "callstate_destroy"
                    // also broadcasts a toast built from the peer's display name and the "already"
                    // and "disconnected" strings; the send-destroy results close quietly.
                    if ("callstate_destroy".equals(info.getState())
                            || "callstate_senddestroy_ok".equals(info.getState())
                            || "callstate_senddestroy_err".equals(info.getState())) {
                        Log.i("AChatActivity", "CALLSTATE_RECVDESTROY this activity jid:" + chatUser.getJID() + " which jid:" + info.getJID());
                        if ("callstate_destroy".equals(info.getState())) {
                            Intent bcIntent = new Intent(AppConstants.showToastAction);
                            bcIntent.putExtra("toast_content_string_key", chatUser.getDisplayName()
                                    + ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.already)
                                    + ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.unstablechatcall_state_disconnected));
                            AppContextHolder.get().sendBroadcast(bcIntent);
                        }
                        finish();
                    }
                }
            }
            //AKEY状态改变接收
            else if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                Log.e("AChatActivity", "refreshViewOnAUKeyStatusChange");
                refreshSecurityView();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) ||
                    Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen-off and system-dialog dismissal close the chat only when this is a
                // security window and the auto-close setting is on; otherwise the broadcast has no
                // effect.
                if (mIsSecurityWindow) {
                    if (AppConfigManager.getInstance().isSecurityAutoClose()) {
                        finish();//finish activity.
                    }
                }
            }
        }
    };
    //聊天信息接收
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onResume and removed in onPause, so these actions are handled only
            // while the activity is in front.
            String action = intent.getAction();
            Log.i("AChatActivity", "recv one action:" + action);
            if (AppConstants.sendMessageResultAction.equals(action)) { // 如果发送结果回来
                // The result carries the updated message under the same extra key that
                // sendMessageBroadcast uses. updateMessage swaps its list item in place or reloads
                // the list.
                ChatMessage message = (ChatMessage) intent.getParcelableExtra("immessage.sendmessage.key.message");
                Log.i("AChatActivity", "send result,status:" + message.getStatus());
                updateMessage(message);
            } else if (AppConstants.recvDestroyMsgDelAction.equals(action)) {
                IMMessage immessage = (ChatMessage) intent.getParcelableExtra("message.prop.type.chat");
                // Playback stops only when the destroyed message is audio and belongs to this
                // conversation; any other destroyed message is just logged.
                if (null != immessage && null != immessage.getType() && immessage.getType().equals("audio")
                        && immessage.getWith().equals(getWith())) {
                    Log.d("AChatActivity", "receive destroy audio message, we invoke stop play audio.");
                    stopPlayAudio();
                } else {
                    Log.d("AChatActivity", "receive destroy audio message, but msg is null or msg type is not audio.");
                }
            } else if (AppConstants.recvDestroyUnstableDelAction.equals(action)) {
                // 接收到删除unstable的action
                String chatOwner = intent.getStringExtra("unstable.key");
                String oppositeJid = intent.getStringExtra("aim_user");
                // Both the owner key and the peer JID must match, so a deletion for another
                // unstable session with the same peer leaves this screen open.
                if (chatOwner != null && oppositeJid != null && chatOwner.equals(unstableChatOwner) && oppositeJid.equals(chatUser
                        .getJID())) {
                    finish();
                } else {
                    Log.i("AChatActivity", "not this unstale chat!!");
                }
            } else if (AppConstants.positioningMsgListViewAction.equals(action)) {
                scrollToBottom();
            }
        }
    };
    protected int totalMessageCount = -1; // 总消息的个数
    protected String destroyMode = "never_burn"; // 消息销毁模式
    int audioMode = 0; // 打电话模式为3，手机免提模式是0

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed results return before the emoji, voice and more panels are hidden.
        if (resultCode != RESULT_OK) {
            return;
        }
        // disable emojiview and voice recording view
        faceRelativeLayout.hideFaceView();
        faceRelativeLayout.hideVoiceView();
        faceRelativeLayout.hideAddMoreView();

        switch (requestCode) {
            // Request code 40 is the one switchSecurityMode passes to queryUserASKeyDataState. The
            // returned passcode is verified to open safe mode, and the outcome code goes to
            // handleSecurityResult.
            case 40:

                String passcode = intent.getStringExtra("passcode");
                AKeyManager.getInstance().verifySecurityCode(getIBaseActivity(), "akey.passcode.secmode", passcode,
                        Akeychat.SecurityOperate.OpenSafeMode,
                        result -> handleSecurityResult(result));
                break;

            // Request code 26 returns the chosen member under "ucg-n", which is sent as a card
            // together with the saved attention text.
            case 26:
                String member = intent.getStringExtra("ucg-n");
                sendCard(member, attentionContent);
                break;
        }
    }

    /**
     * Maps the verification outcome. 1 shows the passcode-failed toast and 2 the network-failure
     * toast. 3 confirms secure mode and restarts the chat through startChatWith, so the screen is
     * rebuilt with the new filtering. Other values do nothing.
     */
    private void handleSecurityResult(int result) {
        switch (result) {
            case 1:
                showToast(ResourceUtils.getString(context, StringResourceIds.setup_passcode_failed));
                break;

            case 2:
                showToast(ResourceUtils.getString(context, StringResourceIds.security_switch_fail_for_net_err));
                break;

            case 3:
                Log.i("AChatActivity", "is open security:" + AKeyManager.isSecurity());
                showToast(ResourceUtils.getString(context, StringResourceIds.sec_mode_running));
                startChatWith(getWith());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Resolves the peer and owner from the intent first; an invalid intent finishes the
        // activity.
        initChatInfo();
        Intent intent = new Intent();
        intent.setClass(context, AKCoreService.class);
        intent.setPackage(getPackageName());
        // Binds AKCoreService; onDestroy unbinds the same connection.
        bindService(intent, coreServiceConnection, Context.BIND_AUTO_CREATE);
        // Created before registerEventBus, so the main-thread subscribers that write into the pool
        // find it present.
        messagePool = new LinkedHashMap();
        registerEventBus();
        // These actions feed statusReceiver for the whole lifetime of the activity.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.rosterDeletedAction);
        filter.addAction(AppConstants.unstableChatCallStateAction);
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);//息屏action
        AkeyChatUtils.registerNewReceiver(this, statusReceiver, filter);
    }

    /**
     * Only the "unstable" chat type is accepted. The peer must be found through
     * getUserIncontacters and the owner key must be present; otherwise finish is requested.
     */
    private void initChatInfo() {
        chatType = getIntent().getStringExtra("message.prop.chattype");
        Log.d("AChatActivity", "chat type is " + chatType);
        if ("unstable".equals(chatType)) {
            String user = getIntent().getStringExtra("aim_user");
            chatUser = UserManager.getInstance().getUserIncontacters(user);
            unstableChatOwner = getIntent().getStringExtra("unstable.key");
            if (chatUser == null || unstableChatOwner == null) {
                Log.w("AChatActivity", "user is null at chat activity");
                finish();
            }
            Log.i("AChatActivity", "create chat view for user:" + chatUser);
        } else {
            Log.w("AChatActivity", "illegal chat type");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the JID that onResume published to VoIpManager.
        VoIpManager.getInstance().aChatJid = "";
        AKeyPasscodePresenter.Companion.getInstance().onDestroy();
        // Unbinding, receiver removal and EventBus unregistration share one try; an exception is
        // printed and super.onDestroy still runs from finally.
        try {
            unbindService(coreServiceConnection);
            unregisterReceiver(statusReceiver);
            unregisterEventBus();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }


    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatMessageChangeEvent messageEvent) {
        ChatMessage chatMessage = messageEvent.chatMessage;
        // Makes sure the item list exists before it is read or written below.
        if (chatItems == null) {
            initChatItems();
        }

        // global refresh situation
        if (chatMessage == null) {
            // A null message signals a global refresh. Only the pool is rebuilt from storage;
            // chatItems and the adapter are not touched here, and the stack trace is only logged.
            new Exception("global refresh").printStackTrace();
            refreshMessagePool(messageEvent.forward);
            return;
        }

        Log.i("AChatActivity", "receive one message in chat," + chatMessage);
        // Events for other conversations are dropped; getWith is the peer JID.
        if (!chatMessage.getWith().equals(getWith())) {
            Log.w("AChatActivity", "not cur user ignore");
            return;
        }
        // Unread state is refreshed even for messages that are then hidden.
        boolean needReturn = shouldHideMessage(chatMessage);
        if ("unread".equals(chatMessage.getReadStatus()))
            updateUnreadState();
        // Outside security mode only "plain" messages pass, and hidden or "hide"-status messages
        // never pass. Only "unstable" messages go further; others just log.
        if ((AKeyManager.isSecurity() || chatMessage.getSecurity().equals("plain")) && !needReturn) {

            // Takes the owner key carried by the message when it differs from the current one or
            // fills an empty one; a message with no owner only logs.
            if ("unstable".equals(chatMessage.getChatType())) {
                if (unstableChatOwner != null && chatMessage.getUnStableChatOwner() != null &&
                        !unstableChatOwner.equals(chatMessage.getUnStableChatOwner())) {
                    setUnstableOwner(chatMessage.getUnStableChatOwner());
                } else if (unstableChatOwner == null && chatMessage.getUnStableChatOwner() != null) {
                    setUnstableOwner(chatMessage.getUnStableChatOwner());
                } else {
                    Log.w("AChatActivity", "receive message unstable chat owner is null!::" + chatMessage);
                }

                // Looks the message up by unique id. If found, a notify event removes it;
                // otherwise its pool entry and list item are replaced at the same index. If not
                // found, only silent events append it, and other events leave the list as it is.
                int needAppendPosition = getMessagePosition(chatMessage);
                boolean needRefresh = false;
                if (needAppendPosition != -1) {
                    if (messageEvent.notify) {
                        removeMessage(chatMessage);//将消息从列表中移除
                        return;
                    }
                    messagePool.put(chatMessage.getId(), chatMessage);
                    chatItems.remove(needAppendPosition);
                    chatItems.add(needAppendPosition, toChatItem(chatMessage));
                } else {
                    if (messageEvent.silent) {
                        messagePool.put(chatMessage.getId(), chatMessage);
                        this.chatItems.add(toChatItem(chatMessage));
                        // 应该实时把listview拉到最底部
                        needRefresh = true;
                    } else {
                        Log.w("AChatActivity", "did not need add into msg pool.");
                    }
                }

                // childCount counts attached child views, not adapter items. Example: 8 children
                // with last visible position 6 gives 2, which is at most 2, so an appended message
                // scrolls the list to the bottom. A replaced message never scrolls, because
                // needRefresh stays false.
                int itemCount = messageList.getChildCount();
                int lastPosition =
                        messageList.getLastVisiblePosition();
                int totalCount = itemCount;
                if ((totalCount - lastPosition) <= 2 && needRefresh) {
                    Log.i("AChatActivity", "push list total count:" + totalCount + ",last p:" + lastPosition);
                    // if add one message, just select last list item
                    scrollToBottom();

                }
                // A full notify covers both the in-place replacement and the append.
                chatAdapter.notifyDataSetChanged();

            } else {
                // 其他类型消息不会考虑
                Log.w("AChatActivity", "not untable msg return");
                return;
            }

        } else {
            Log.w("AChatActivity", "return ,need return:" + needReturn);
            return;
        }


    }

    private void setUnstableOwner(String owner) {
        unstableChatOwner = owner;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BurnMessageEvent burnMessageEvent) {
        // A burned message leaves the pool and the list; removeMessage falls back to a full reload
        // when it cannot locate the item.
        ChatMessage chatMessage = burnMessageEvent.message;
        if (chatMessage != null) {
            Log.i("AChatActivity", "will remove msg from pool,:" + chatMessage.toString());
            removeMessage(chatMessage);
        } else {
            Log.w("AChatActivity", "burn one msg ,but msg is  null");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is first offered to the recorder through keyDownOff. If that does not consume it,
        // the || chain stops at the first panel hide that returns true, after which
        // stopRecord(false, false) runs and the key is consumed. Only when neither applies does
        // the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && audioRecordHelper.keyDownOff()) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && (faceRelativeLayout.hideFaceView() ||
                faceRelativeLayout.hideVoiceView() || faceRelativeLayout.hideAddMoreView())) {
            audioRecordHelper.stopRecord(false, false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tests only the vertical axis: the touch counts as inside when its raw Y lies strictly
     * between the view's top in window coordinates and that top plus its height.
     * getLocationInWindow overwrites the initial left and top values, and a null view gives false.
     */
    private boolean isTouchInsideView(View v, MotionEvent ev) {
        boolean isTouchInsideView = false;
        if (v != null) {
            int[] loc = new int[]{v.getLeft(), v.getTop()};
            v.getLocationInWindow(loc);
            int viewTop = loc[1];
            int viewBottom = loc[1] + v.getHeight();
            if (ev.getRawY() > viewTop &&
                    ev.getRawY() < viewBottom) {
                isTouchInsideView = true;
            }
        }
        return isTouchInsideView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Turns the stored start time into the press duration. Example: down at 10000 ms and
            // up at 10400 ms gives 400, below 550, so a tap on the message list hides the emoji,
            // more and voice panels and closes the keyboard when a view has focus. A 600 ms press
            // leaves them open.
            lastTouchDownTime = System.currentTimeMillis() - lastTouchDownTime;
            View v = getCurrentFocus();
            // 短按消息列表时收起表情、更多和语音面板以及输入法
            if (isTouchInsideView(messageList, event)
                    && lastTouchDownTime < 550) {
                faceRelativeLayout.hideFaceView();
                faceRelativeLayout.hideAddMoreView();
                if (faceRelativeLayout.isVoiceViewVisible()) faceRelativeLayout.hideVoiceView();
                if (v != null) {
                    getIBaseActivity().closeInput();
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Records the start so the matching ACTION_UP can compute the duration.
            lastTouchDownTime = System.currentTimeMillis();
        }

        // Always passes the event on, so list items still receive the tap that closed the panels.
        return super.dispatchTouchEvent(event);
    }


    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; an exception from unregistering is printed and
        // ignored.
        super.onPause();
        try {
            unregisterReceiver(chatReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the card attention text stored under "attention" in onSaveInstanceState.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            attentionContent = savedInstanceState.getString("attention");
        }
    }

    @Override
    protected void onResume() {
        // The four message notification categories are cleared only when the screen was opened
        // from a notification with "notice_content_intent_flag". The security-session notification
        // is cleared on every resume.
        super.onResume();
        //页面显示时，清除该界面通知,隐藏消息内容通知
        if (getIntent() != null && getIntent().getBooleanExtra("notice_content_intent_flag", false)) {
            NoticeManager.getInstance().clearMessageNotify();
            NoticeManager.getInstance().clearUnstableMessageNotify();
            NoticeManager.getInstance().clearFriendMessageNotify();
            NoticeManager.getInstance().clearRosterMessageNotify();
        }
        //清除隐私会话通知
        NoticeManager.getInstance().clearSecuritySessionNotify();


        IntentFilter chatFilter = new IntentFilter();
        chatFilter.addAction(AppConstants.sendMessageResultAction);
        chatFilter.addAction(AppConstants.chatReceiverExtraAction);
        chatFilter.addAction(AppConstants.positioningMsgListViewAction);
        chatFilter.addAction(AppConstants.recvDestroyMsgDelAction);
        chatFilter.addAction(AppConstants.recvDestroyUnstableDelAction);
        // Starts chat broadcast handling for the foreground period; onPause stops it.
        AkeyChatUtils.registerNewReceiver(this, chatReceiver, chatFilter);

        // Resets the recorder flag that onKeyDown checks first.
        audioRecordHelper.setKeyDownOff(false);
        //检查有没有默认ASKEY
        AKeyManager.getInstance().checkDefaultASKey(true);
        // 因为有可能Activity被GC了，需要重新恢复回来并判断对聊天是否为空
        if (chatType == null) {
            // The chat type is read back from the intent when the field is null.
            Log.i("AChatActivity", "mChatType is GCed");
            chatType = getIntent().getStringExtra("message.prop.chattype");
        }
        // The peer and owner are re-read from the intent on every resume, and the peer JID is
        // published to VoIpManager until onDestroy clears it. A missing peer or owner finishes the
        // activity.
        String user = getIntent().getStringExtra("aim_user"); // jid
        chatUser = UserManager.getInstance().getUserIncontacters(user);
        VoIpManager.getInstance().aChatJid = user;
        unstableChatOwner = getIntent().getStringExtra("unstable.key");
        if (chatUser == null || unstableChatOwner == null) {
            Log.e("AChatActivity", "user is null at chat activity");
            finish();
        }
        initialized = true;

    }

    /**
     * Scans from the newest item backwards, so recent messages are found first. Time, screenshot
     * and tips items are skipped before their value is cast to ChatMessage. Returns the list
     * index, which matches the adapter position used in notifications, or -1 when chatItems is
     * null or no message has the id.
     */
    protected int findPositionByUniqueId(String uniqueId) {
        if (chatItems == null) {
            Log.w("AChatActivity", "items is null");
            return -1;
        }
        for (int i = chatItems.size() - 1; i >= 0; i--) {
            ChatMessageItem item = (ChatMessageItem) chatItems.get(i);
            String type = item.getType();
            if (!"time".equals(type) && !"screenshot".equals(type) && !"tips".equals(type)
                    && ((ChatMessage) item.getValue()).getUniqueId().equals(uniqueId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 返回List是聊天界面可以显示的消息。
     * 判断当与该用户聊天时如果不是绝密聊天，那么就过滤绝秘聊天的消息，
     * 当与该用户是绝密聊天，而此时将绝密聊天关闭，那么就显示普通聊天到界面上
     * 消息分为可读和不可读以及是否延时销毁显示到界面
     */
    protected List getAllUnstableMessages() {
        // Besides filtering, this call has side effects: it marks messages read in storage, may
        // delete invalid ones, posts a read event and may send read receipts.
        Log.i("AChatActivity", "get all unstable messages(update status and sort) start on " + TimeUtils.getCurDateStr());
        boolean sessionSecurity = isSecurityOn(); // 当前session是否安全
        ChatMessage message;

        // The pool is created in onCreate, so reaching here earlier is treated as a programming
        // error.
        if (messagePool == null) {
            throw new RuntimeException("message pool is null");
        }
        // 所有过滤之后的消息
        List allMessages = new ArrayList<>();
        //未读消息
        ArrayList<String> uniqueIds = new ArrayList<>();
        // Iterates the pool in insertion order; the sort below decides the final order.
        for (String id : (Set<String>) messagePool.keySet()) {
            message = (ChatMessage) messagePool.get(id);
            // Without security mode, any message whose security contains "encryption" is skipped
            // before the read handling, so it is neither marked read nor receipted.
            if ((!sessionSecurity && message.getSecurity().contains("encryption")) ||
                    (!sessionSecurity && message.getSecurity().equals("raw_encryption"))) {
                continue;
            }
            // Only unread messages that are not burn-after-read and not audio, video or file are
            // marked read, and only while this peer is the application's current chat user. Each
            // one is updated in storage and its unique id collected for a receipt.
            if (message.getReadStatus().equals("unread") && !"burn_after_read".equals(
                    message.getDestroy())
                        && getWith().equals(AKApplication.getsCurrentChatUser())
                        && !(message.getType().equals("audio"))
                        && !(message.getType().equals("video"))
                        && !("file".equals(message.getType()))) {
                    message.setReadStatus("read");
                    //数据库更新已阅消息内容
                    UnstableChatManager.getIntance().updateReadStatusByUniqueID(message.getUniqueId(), "read");
                    uniqueIds.add(message.getUniqueId());
            }

            // isInvalidMessage may delete the message from the database; invalid messages stay in
            // the pool but are left out of the result.
            if (!isInvalidMessage(message)) {
                allMessages.add(message);
            }
        }

        // ChatMessageSorter fixes the display order after the unordered collection.
        Collections.sort(allMessages, new ChatMessageSorter());
        // A read event for this peer is posted on every call, even when no message changed.
        EventBus.getDefault().post(new MessageReadEvent(getWith()));
        // Receipts are sent in one call for all collected ids, and only when the privacy
        // read-receipt switch is on.
        if (uniqueIds.size() > 0 && AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch()) {
            //向联系人发送已阅回执消息
            MessageManager.setReadToServer(uniqueIds, chatUser.getJID(), "unstable");


        }
        Log.i("AChatActivity", "sort all msg end " + TimeUtils.getCurDateStr());
        return allMessages;
    }

    /**
     * Appends at the end, notifies a single insertion and scrolls to the bottom, which assumes the
     * message is the newest. The pool is not touched, so callers that need a pool entry add it
     * themselves. Null or hidden messages are only logged.
     */
    protected void addMessageToList(ChatMessage message) {
        if (message == null) {

            return;
        }
        if (!shouldHideMessage(message)) {
            if (this.chatItems == null) {
                this.initChatItems();
            }
            Log.i("AChatActivity", "add msg into msg pool");
            this.chatItems.add(toChatItem(message));
            this.chatAdapter.notifyItemInserted(chatItems.size() - 1);
            this.scrollToBottom();
        } else {
            Log.w("AChatActivity", "for some reason do not display this msg:" + message);
        }
    }

    // 发送语音消息
    @Override
    public void sendAudioMessage(@NotNull String path, int messageDuration) {

        // Builds an outgoing, already-read audio message with the activity's destroy mode and the
        // current encryption choice, and attaches the recorded path and duration. It is saved to
        // get its row id, which becomes the id string, then posted as a ChatMessageEvent and
        // appended.
        Log.i("AChatActivity", "send audio uri: " + path + ", duration: " + messageDuration);
        ChatMessage message = new ChatMessage();
        long time = getRightTime();
        boolean encrypt = needsEncryption();

        message.setReadStatus("read");
        message.setDir("send_message");
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setType("audio");
        message.setDestroy(destroyMode);
        message.setmAttention("");
        message.setContent(ResourceUtils.getString(context, StringResourceIds.you_send_a_voice));
        message.setTime(TimeUtils.getDate(time));
        message.setTimestamp(Long.toString(time));
        message.setSecurity(encrypt ? "encryption" : "plain");
        MessageManager.setSecurity(message, encrypt);
        message.setChatType(chatType);
        message.setWith(getWith());

        Attachment att = new Attachment();
        att.setSrcUri(path);
        att.setAudioLength(messageDuration);
        message.setAttachment(att);
        // The unique id is set before saving; both position lookups match items by it.
        message.setUniqueId(StringUtils.genMessageUniqueId());
        message.setUnStableChatOwner(unstableChatOwner);
        message.setId(Long.toString(UnstableChatManager.getIntance().saveUnstableMessage(message)));
        Log.d("AChatActivity", "start send send-file-action,message unique id:" + message.getUniqueId());
        EventBusHelper.sendEvent(new ChatMessageEvent(message));
        addMessageToList(message);
    }

    /**
     * Clears an existing list in place, so any holder of the same list reference sees it emptied
     * rather than replaced.
     */
    protected void initChatItems() {
        if (this.chatItems != null) {
            this.chatItems.clear();
        } else {
            this.chatItems = new ArrayList();
        }
    }

    /**
     * 返回当前消息是否被隐藏：消息被标记为hide，或者当前不是安全模式而消息是加密消息时不显示
     */
    protected boolean shouldHideMessage(ChatMessage message) {
        // A null message counts as hidden, so callers can pass lookups straight through.
        if (message == null) {
            return true;
        }
        boolean sessionSecurity = isSecurityOn(); // 当前session是否安全
        // Example: security off with security "encryption" gives true. With security on, a message
        // whose status is "hide" still gives true, because the status check overrides the security
        // result.
        boolean need = (!sessionSecurity && message.getSecurity().contains("encryption")) ||
                (!sessionSecurity && "raw_encryption".equals(message.getSecurity()));
        need = "hide".equals(message.getStatus()) ? true : need;
        return need;
    }

    /**
     * Delegates to the unique-id scan; -1 when the message or the list is missing.
     */
    protected int getMessagePosition(ChatMessage message) {
        if (message != null && this.chatItems != null) {
            String uniqueId = message.getUniqueId();
            return findPositionByUniqueId(uniqueId);
        } else {
            Log.w("AChatActivity", "msg is null or items is null");
            return -1;
        }
    }

    /**
     * Overridable hook for the security state used by filtering and hiding; the base reads the
     * global AKeyManager flag.
     */
    protected boolean isSecurityOn() {
        return AKeyManager.isSecurity();
    }

    /**
     * Encryption needs both a non-empty binding id on the chat peer and security mode on; either
     * missing gives a plain message.
     */
    protected boolean needsEncryption() {
        return !TextUtils.isEmpty(chatUser.getBindingID()) && AKeyManager.isSecurity();
    }

    /**
     * Messages without an attachment are only logged; otherwise the source path is opened through
     * AkeyChatUtils.openFile.
     */
    protected void openAttachment(ChatMessage message) {
        if (message == null) {
            Log.w("AChatActivity", "msg is null");
            return;
        }
        Attachment att = message.getAttachment();
        if (att == null) {
            Log.w("AChatActivity", "att is null");
            return;
        }
        AkeyChatUtils.openFile(this, att.getSrcUri(), message, null);
    }

    @Override
    public MessageListAdapter getAdapter() {
        return chatAdapter;
    }

    /**
     * Does nothing until chatAdapter exists, so it must run after the adapter is created. A tap on
     * your own card only shows a toast; any other card is resolved on an io thread and the result
     * is handled on the main thread.
     */
    protected void setCardClickListener() {
        MessageListAdapter adapter = this.chatAdapter;
        if (adapter != null) {
            adapter.setmCardListener(new MessageClickListener(this) {
                @Override
                public void onClick(View view) {
                    IMMessage tag = (ChatMessage) view.getTag();
                    if (tag != null) {
                        IMMessage.CardInfo cardInfo = tag.getCardInfo();
                        if (cardInfo != null) {
                            // 自己的名片不需要查看
                            if (cardInfo.name.equals(AppConfigManager.getInstance().getUsername())) {
                                AChatActivity.this.showToast(ResourceUtils.getString(AChatActivity.this.context,
                                        StringResourceIds.your_card_do_not_need_watch));
                                return;
                            }
                            // getCardInfo here reads what loadsCardInfo stored when the card was
                            // sent.
                            AkeyChatUtils.recogniseCardInfo(cardInfo, AChatActivity.this.getIBaseActivity())
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(AkeyChatUtils.generateUGCHandleSubscriber(AChatActivity.this.getIBaseActivity(),
                                            AChatActivity.this, false, null));
                        }
                    } else {
                        Log.w("AChatActivity", "msg is null");
                    }
                }
            });
        }
    }

    /**
     * Targets the adapter's last index. scrollPending lets a target below the visible range be
     * scrolled to, and scrollingToBottom lets an already visible last item be positioned.
     */
    protected void scrollToBottom() {
        if (this.chatAdapter != null) {
            scrollPending = true;
            scrollingToBottom = true;
            scrollToPosition(this.chatAdapter.getItemCount() - 1);
            scrollingToBottom = false;
        }
    }

    /**
     * Compares the target with the layout positions of the first and last attached children; the
     * LinearLayoutManager values are only logged.
     */
    private void scrollToPosition(int targetPosition) {
        int first = this.messageList.getChildLayoutPosition(this.messageList.getChildAt(0));
        int childCount = this.messageList.getChildCount();
        int last = this.messageList.getChildLayoutPosition(this.messageList.getChildAt(childCount - 1));
        LinearLayoutManager manager = (LinearLayoutManager) this.messageList.getLayoutManager();
        int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
        Log.i("AChatActivity", "check first:" + first + ",last:" + last + ",to:" + targetScrollPosition + ",scroll:" + scrollPending
                + ",lmlp:" + lastVisibleItemPosition + ",lmclp:" + lastCompletelyVisibleItemPosition + ",child count:" + childCount
                + ",item count:" + chatAdapter.getItemCount() + ",c-to:" + targetPosition);
        // Nothing happens when the target or either bound is -1, as with an empty adapter or no
        // attached children.
        if (targetPosition == -1 || first == -1 || last == -1) {
            Log.w("AChatActivity", "illegal state do not need refresh position");
            return;
        }
        // Above the visible range: smooth scroll when the target is within 10 positions of the
        // last visible child, otherwise jump. Example: with last 27, target 18 gives 9 and a
        // smooth scroll; with last 30, target 15 gives 15 and a jump.
        if (targetPosition < first) {
            //目标位置在显示范围之前，滚动到目标位置
            if ((Math.abs(targetPosition - last)) < 10) {
                this.messageList.smoothScrollToPosition(targetPosition);
            } else {
                this.messageList.scrollToPosition(targetPosition);
            }
            return;
        }
        //目标位置在显示范围，定位到目标位置
        else if (targetPosition <= last) {
            // Inside the range: idx is the child index, so target 12 with first 10 gives child 2.
            // The last adapter item is handled here only during scrollToBottom. After a 13 ms
            // timer on the io scheduler, scrollToChild runs on the main thread.
            int idx = targetPosition - first;
            if (idx >= 0 && idx < childCount) {
                if (targetPosition == (chatAdapter.getItemCount() - 1)) {
                    if (!scrollingToBottom) {
                        Log.w("AChatActivity", "do not position in this p");
                        return;
                    }
                }
                Observable.timer(13, TimeUnit.MILLISECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        timeStamp -> scrollToChild(idx, timeStamp)
                );
            }
            return;
        } else {
            //目标位置在显示范围之后，定位到最后
            if (!scrollPending) {
                // Below the range: acts only while scrollPending is set. It smooth-scrolls when
                // the target is within 2 positions of last, otherwise jumps, and leaves
                // scrollPending true.
                return;
            }
            // control bottom scroll time
            if ((Math.abs(targetPosition - last)) < 2) {
                messageList.smoothScrollToPosition(targetPosition);
            } else {
                this.messageList.scrollToPosition(targetPosition);
            }
            scrollPending = true;
            targetScrollPosition = targetPosition;
            return;
        }
    }

    /**
     * Scrolls by the child's top offset, bringing that child to the list's top edge. A child that
     * has gone by the time the timer fires is logged and skipped.
     */
    private void scrollToChild(int position, Long time) {
        View childView = messageList.getChildAt(position);
        if (childView == null) {
            Log.w("AChatActivity", "child view is null maybe should check");
            return;
        }
        int childTop = childView.getTop();
        int childBottom = childView.getBottom();
        int childHeight = childView.getHeight();
        Log.i("AChatActivity", "check child view bottom:" + childBottom + "," + messageList.getBottom() + ",child top:" + childTop
                + ",c-h:" + childHeight);
        int ty = childTop;
        this.messageList.smoothScrollBy(0, ty);
    }

    /**
     * Refills the cleared pool with every unstable message from UnstableChatManager, skipping
     * invalid ones, which isInvalidMessage may delete from the database. A null result is treated
     * as an empty conversation. totalMessageCount records the loaded size including invalid
     * messages. chatItems is not rebuilt here.
     */
    protected void refreshMessagePool(boolean refreshUnstable) {
        Log.d("AChatActivity", "refresh msg pool start on: " + TimeUtils.getCurDateStr());
        if (MessageManager.getInstance() == null) {
            Log.w("AChatActivity", "MessageManager instance null");
            return;
        }
        List<ChatMessage> messages = UnstableChatManager.getIntance().getUnStableMessageList();
        // before refresh, clear current message pool
        messagePool.clear();
        if (messages == null) {
            Log.i("AChatActivity", "messages is null,some error happened,pls check it,with:" + getWith() + ",unstle:" + unstableChatOwner);
            //取不到任何记录，新建空列表，准备发送消息
            messages = new ArrayList<>();
        }
        int len = messages.size();
        for (int i = 0; i < len; i++) {
            ChatMessage message = messages.get(i);
            if (!isInvalidMessage(message)) {
                messagePool.put(message.getId(), message);
            }
        }
        totalMessageCount = messages.size();
        // now update UL entries and unreadmessage notifications
        updateUnreadState();
        Log.d("AChatActivity", "refresh msg pool end on: " + TimeUtils.getCurDateStr()
                + ",msg-pool-size:" + messagePool.size());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity is registered with DownloadFileManager only between onStart and onStop.
        DownloadFileManager.getInstance().registerUI(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DownloadFileManager.getInstance().unregisterUI(this);
    }

    /**
     * Same path as updateMessage, including its reload fallback.
     */
    protected void updateMessageStatus(ChatMessage message) {
        updateMessage(message);
    }

    protected void removeMessage(ChatMessage message) {
        // The position comes from the timestamp binary search, so the message's timestamp must fit
        // the list order for it to be found.
        int position = findInsertPosition(message);
        if ("unread".equals(message.getReadStatus())) {
            updateUnreadState();
        }
        // The pool entry is dropped even when the list item cannot be found.
        messagePool.remove(message.getId());
        if (position != -1) {
            ChatMessageItem previousItem;
            if (position > 0) {
                previousItem = (ChatMessageItem) chatItems.get(position - 1);
            } else {
                previousItem = null;
            }
            // A time item directly before the message is removed with it. Example: in [msgX, time,
            // msgA], removing msgA at position 2 also removes the time item at 1, leaving [msgX].
            ChatMessageItem item = (ChatMessageItem) chatItems.get(position);
            // 同时移除消息前面的时间条目
            if (previousItem != null && "time".equals(previousItem.getType())) {
                chatItems.remove(previousItem);
            }
            chatItems.remove(item);
            chatAdapter.notifyDataSetChanged();
        } else {
            // When the item is not found, the whole list is reloaded instead of being patched.
            Log.w("AChatActivity", "Can't find message in message pool,refresh all message," + message.toString());
            Log.w("AChatActivity", "Can't find message in message pool,keys" + messagePool.keySet().toString());
            reloadMessageList();
        }
    }

    /**
     * Null means reload everything. Messages for another peer, or that should be hidden, are
     * ignored. Otherwise the pool entry is replaced and the item swapped at the same index with
     * notifyItemChanged; a message not in the list triggers a full reload.
     */
    protected void updateMessage(ChatMessage message) {
        if (message == null) {
            reloadMessageList();
            return;
        }
        if (!message.getWith().equals(getWith())) {
            Log.w("AChatActivity", "not cur user ignore");
            return;
        }
        if (shouldHideMessage(message)) {
            Log.w("AChatActivity", "do not display this msg-rplc," + message);
            return;
        }
        int needUpdatePosition = getMessagePosition(message);
        messagePool.put(message.getId(), message);
        if (needUpdatePosition != -1) {
            chatItems.remove(needUpdatePosition);
            chatItems.add(needUpdatePosition, toChatItem(message));
            chatAdapter.notifyItemChanged(needUpdatePosition);
        } else {
            reloadMessageList();
        }

    }

    /**
     * notice: this method does not check whether message have been sent before
     */
    private void resendMessage(AKeyDialog dialog, ChatMessage message, View v) {
        try {
            dialog.dismiss();
            // Marked in progress before dispatch, and each path ends in updateMessage so the list
            // shows the new status. Text and card messages take the broadcast path and all others
            // resendFile. Any exception marks the message as an error and refreshes its item.
            message.setStatus("inprogress");
            if ("text".equals(message.getType()) || "card".equals(message.getType())) {
                sendMessageBroadcast(message);
            } else {
                resendFile(message);
            }
        } catch (Exception e) {
            Log.d("AChatActivity", "Repeat abnormal capture");
            message.setStatus("error");
            updateMessageStatus(message);
            e.printStackTrace();
        }
    }

    protected void confirmResend(ChatMessage message) {
        // Yes resends, No only dismisses; touching outside also cancels the dialog.
        final AKeyDialog dialog = new AKeyDialog(AChatActivity.this);
        dialog.setTip(ResourceUtils.getString(context, StringResourceIds.resend_msg_confim))
                .setPositiveButton(ResourceUtils.getString(context, StringResourceIds.yes), v1 -> resendMessage(dialog, message, v1))
                .setNegativeButton(ResourceUtils.getString(context, StringResourceIds.no), v1 -> cancelResend(dialog, v1));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static void cancelResend(final AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    protected void resendFile(ChatMessage message) {
        Log.i("AChatActivity", "resend file: " + message + " to: " + getWith());
        // The current time, from getRightTime, becomes the resent message's new time and
        // timestamp.
        long time = getRightTime();

        Attachment att = message.getAttachment();
        if (att == null) {
            Log.w("AChatActivity", "att is null");
            return;
        }
        String path = att.getSrcUri();

        // If the source file is gone, the message is deleted from storage and removed from the pool
        // and the list instead of being resent.
        if (!new File(path).exists()) { // 如果要发送的文件不存在，那么提示错误
            getIBaseActivity().showToast(StringResourceIds.media_file_does_not_exist);
            MessageManager.getInstance().delMessageByUniqueId(message.getUniqueId());
            removeMessage(message);
            chatAdapter.notifyDataSetChanged();
            return;
        }

        // The resend is updated in storage with the fresh time and posted again as a
        // ChatMessageEvent.
        message.setTime(TimeUtils.getDate(time));
        message.setTimestamp(Long.toString(time));
        UnstableChatManager.getIntance().updateUnStableIMMessage(message);
        EventBusHelper.sendEvent(new ChatMessageEvent(message));

        // 把消息重新放到消息池中去
        messagePool.put(message.getId(), message);
        // updateMessage finds the item by unique id and replaces it at its old index, so the item
        // keeps its list position despite the new timestamp until the next reload.
        updateMessage(message);
    }

    /**
     * Resolves a content or file Uri to a filesystem path through FileUtil with the application
     * context.
     */
    protected String getFilePath(Uri uri) {
        return FileUtil.getPath(AppContextHolder.get(), uri);
    }

    protected void sendFile(Uri uri, boolean isImage) {

        // Builds an outgoing file message with never_burn, encryption version 1 and attachment
        // status "download", whatever the activity's destroyMode.
        ChatMessage message = new ChatMessage();
        long time = getRightTime();
        String path = getFilePath(uri);
        Log.i("AChatActivity", "send file uri: " + uri + " to: " + getWith() + ",abp:" + path);
        boolean encrypt = needsEncryption();
        message.setReadStatus("read");
        message.setDir("send_message");
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setType("file");
        message.setDestroy("never_burn");
        message.setmAttention("");
        message.setContent(ResourceUtils.getString(context, StringResourceIds.you_send_a_file));
        message.setTime(TimeUtils.getDate(time));

        message.setTimestamp(Long.toString(time));
        message.setSecurity(encrypt ? "encryption" : "plain");
        MessageManager.setSecurity(message, encrypt);
        message.setEncryptVer(1);
        message.setChatType(chatType);
        message.setWith(getWith());
        // set attachments
        Attachment att = new Attachment();
        att.setSrcUri(path);
        att.setFileStatus("download");
        // For images a thumbnail is generated, and its width, height and byte size are stored as
        // strings. If generation returns null, the message is marked as an error but is still
        // saved, posted and shown.
        if (isImage) {
            message.setImageFile(true);
            AKImageInfo imageInfo = AkeyChatUtils.generateAKImageThumb(path);
            if (imageInfo != null) {
                att.setThumbUri(imageInfo.thumbnailPath);
                att.setWidth(Integer.toString(imageInfo.width));
                att.setHeight(Integer.toString(imageInfo.height));
                att.setThumbSize(Long.toString(new File(imageInfo.thumbnailPath).length()));
            } else {
                Log.w("AChatActivity", "return null send failed");
                message.setStatus("error");
            }
        } else {
            message.setImageFile(false);
        }

        message.setAttachment(att);
        message.setUniqueId(StringUtils.genMessageUniqueId());
        message.setUnStableChatOwner(unstableChatOwner);
        // Saved first so the row id becomes the message id that keys the pool entry added below.
        message.setId(Long.toString(UnstableChatManager.getIntance().saveUnstableMessage(message)));
        EventBusHelper.sendEvent(new ChatMessageEvent(message));
        messagePool.put(message.getId(), message);
        addMessageToList(message);
    }

    protected void sendImage(Uri uri) {
        Log.i("AChatActivity", "send image uri: " + uri + " to: " + getWith());
        // Resolves the Uri to a path, then follows the same path-based sending.
        String path = getFilePath(uri);
        sendImagePath(path);
    }

    protected void sendImagePath(String path) {
        Log.i("AChatActivity", "send image uri: " + path + " to: " + getWith());
        // Message construction is left to MessageManager with chat type "unstable", empty
        // attention text and never_burn; only the owner key is added here.
        ChatMessage message = MessageManager
                .generateOneImageMessage(path, getWith(), "unstable", "", "never_burn", 0, null, null, null);
        message.setUnStableChatOwner(unstableChatOwner);
        saveAndSendMessage(message);
    }

    private void saveAndSendMessage(ChatMessage message) {
        // The same save, post and append sequence the other senders use, without adding a pool
        // entry.
        message.setId(Long.toString(UnstableChatManager.getIntance().saveUnstableMessage(message)));
        EventBusHelper.sendEvent(new ChatMessageEvent(message));
        addMessageToList(message);
    }

    protected void sendMessageBroadcast(ChatMessage message) {
        // Used when resending text and card messages. Encryption is re-evaluated for the current
        // mode, the timestamp is refreshed and storage updated before the message goes out as a
        // sendMessageAction broadcast. chatReceiver handles sendMessageResultAction broadcasts
        // that carry a message under the same extra key.
        boolean encrypt = needsEncryption();
        message.setSecurity(encrypt ? "encryption" : "plain");
        MessageManager.setSecurity(message, encrypt);
        long time = getRightTime();
        message.setTime(TimeUtils.getDate(time));
        message.setTimestamp(Long.toString(time));
        UnstableChatManager.getIntance().updateUnStableIMMessage(message);
        Intent intent = new Intent(AppConstants.sendMessageAction);
        intent.putExtra("immessage.sendmessage.key.message", message);
        sendBroadcast(intent);
        messagePool.put(message.getId(), message);
        updateMessage(message);
    }

    /**
     * 保存并发送文本消息
     *
     * @param content 消息正文
     */
    protected void sendTextMessage(String content, String destoryMode) {

        // Builds an outgoing, already-read text message with the given destroy mode and the
        // current encryption choice.
        ChatMessage message = new ChatMessage();
        boolean encrypt = needsEncryption();

        long time = getRightTime();
        Log.i("AChatActivity", "send a unstable msg");
        message.setReadStatus("read");
        message.setDir("send_message");
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setType("text");
        message.setDestroy(destoryMode);
        message.setContent(content);
        message.setTime(TimeUtils.getDate(time));
        message.setTimestamp("" + time);
        message.setSecurity(encrypt ? "encryption" : "plain");
        MessageManager.setSecurity(message, encrypt);
        message.setChatType(chatType);
        message.setWith(getWith());
        message.setUniqueId(StringUtils.genMessageUniqueId());
        message.setUnStableChatOwner(unstableChatOwner);
        long saveResult = UnstableChatManager.getIntance().saveUnstableMessage(message);

        // A result of -1 means the save failed; the checks below only choose which warning to
        // show.
        if (saveResult == -1) {
            String sdcardStatus = FileUtil.getSDCardRootDirectory();
            if (sdcardStatus != null) {
                File sdcardPath = null;
                try {
                    sdcardPath = new File(sdcardStatus);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // 1048576 bytes is 1 MiB. With at least that much free, the failure is only logged
                // as unknown; with less, the storage-full toast appears. A missing root directory
                // gives the not-mounted toast.
                if (sdcardPath != null && sdcardPath.getUsableSpace() >= 1048576) {
                    Log.i("AChatActivity", "encounter unknown exception when saving message");
                } else {

                    getIBaseActivity().showToast(StringResourceIds.sdcard_full_your_msg_can_not_display);
                }
            } else {
                getIBaseActivity().showToast(StringResourceIds.sdcard_not_mount);
            }
        }

        // The message is posted and appended even after a failed save, and then carries the id
        // "-1".
        message.setId(Long.toString(saveResult));
        EventBusHelper.sendEvent(new ChatMessageEvent(message));
        addMessageToList(message);
    }

    private void sendCard(String member, String attention) {

        // A missing member shows the send-card failure toast without building anything.
        if (member == null) {
            Log.w("AChatActivity", "name is null send card failed");
            showToast(ResourceUtils.getString(context, StringResourceIds.snd_card_msg_failed));
            return;
        }

        ChatMessage message = new ChatMessage();
        JSONObject json = new JSONObject();
        if ("unstable".equals(chatType)) {
            message.setUnStableChatOwner(unstableChatOwner);
        }
        String enterpriseId = null;
        String name = null;
        // A member with the "#" splicer carries its enterprise id, so "u1#e2" gives name "u1" and
        // enterprise "e2"; otherwise the current enterprise is used.
        if (StringUtils.isContainsSplicer(member)) {
            String[] tempUserNames = member.split("#");
            enterpriseId = tempUserNames[1];
            name = tempUserNames[0];
        } else {
            enterpriseId = EnterpriseManager.getInstance().getCurrentEnterpriseInfo().enterpriseID;
            name = member;
        }
        json.put("name", name);

        // Members containing "_" are treated as groups. Everything from "@" onward is dropped
        // before the lookup, so "g_1@host" looks up "g_1". An unknown group stops the send with a
        // toast.
        if (member.contains("_")) {
            String jid = null;
            if (member.contains("@")) {
                jid = member.split("@")[0];
            } else {
                jid = member;
            }

            Group group = GroupManager.getInstance().getGroupBySimpleName(jid);
            if (group == null) {
                showToast(ResourceUtils.getString(context, StringResourceIds.exclude_in_group_cannt_snd_card_msg));
                return;
            }
            json.put("nickname", group.getNickName());
            json.put("akeyid", group.getAkeyId());
            json.put("photo_thumb_url", group.getAvatarUrl());
            json.put("card_type", "group");
        } else {
            User user = null;
            // Your own username resolves to your own user; any other user must be a contact, or
            // the send stops with a toast.
            if (AppConfigManager.getInstance().getUsername().equals(member)) {
                user = UserManager.getInstance().getUserMe();

                if (user == null) {
                    Log.w("AChatActivity", "unknow error,send card failed");
                    return;
                }
            } else {
                user = UserManager.getInstance().getUserIncontacters(member);
                if (user == null) {
                    showToast(ResourceUtils.getString(context, StringResourceIds.not_friend_ship_snd_card_msg_failed));
                    return;
                }
            }


            json.put("nickname", DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user));
            json.put("akeyid", user.getAkeyId());
            json.put("photo_thumb_url", user.getHeadImgThumb());
            json.put("card_type", "single");

            // serverId is added only to single-user cards with a non-empty enterprise id.
            if (!TextUtils.isEmpty(enterpriseId)) {
                json.put("serverId", enterpriseId);
            }
        }
        String content = json.toString();


        boolean encrypt = needsEncryption();
        message.setReadStatus("read");
        message.setDir("send_message");
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setType("card");
        message.setDestroy("never_burn");
        message.setmAttention(attention);
        message.setContent(content);

        // Parses the JSON just built into the message's card info, which the card click listener
        // reads through getCardInfo.
        message.loadsCardInfo(content);

        message.setTime(TimeUtils.getDate(TimeUtils.getRightTime()));
        message.setTimestamp("" + TimeUtils.getRightTime());
        MessageManager.setSecurity(message, encrypt);
        message.setChatType(chatType);
        message.setWith(getWith());
        message.setUniqueId(StringUtils.genMessageUniqueId());
        // save to database
        long rowId = -1;

        rowId = UnstableChatManager.getIntance().saveUnstableMessage(message);
        // Only a save accepted by checkStorageSpace is posted, as a ChatMessageFlag rather than a
        // ChatMessageEvent, and appended.
        if (checkStorageSpace(rowId)) {
            message.setId(Long.toString(rowId));
            EventBus.getDefault().post(new ChatMessageFlag(message, false));
            addMessageToList(message);
        } else {
            Log.w("AChatActivity", "there is  not stroage space enought");
        }
    }

    private boolean checkStorageSpace(long rowId) {
        // Any row id other than -1 passes. For -1 it still returns true when the root has at least
        // 1 MiB free, logging an unknown failure, and false with a toast when space is short or no
        // root directory is available.
        if (rowId == -1) {
            String sdcardStatus = FileUtil.getSDCardRootDirectory();
            if (sdcardStatus != null) {
                File sdcardPath = null;
                try {
                    sdcardPath = new File(sdcardStatus);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                if (sdcardPath != null && sdcardPath.getUsableSpace() >= 1048576) {
                    Log.i("AChatActivity", "encounter unknown exception when saving message");
                } else {
                    showToast(ResourceUtils.getString(context, StringResourceIds.sdcard_full_your_msg_can_not_display));
                    return false;
                }
            } else {
                showToast((ResourceUtils.getString(context, StringResourceIds.sdcard_not_mount)));
                return false;
            }

        }
        return true;
    }

    protected void sendVideo(String localPath, String thumbPath, String destroyMode, int duration) {
        Log.i("AChatActivity", "send video uri: " + localPath + ", thumb uri: " + thumbPath + ", destroy: " + destroyMode + " to: "
                + getWith());
        // Builds an outgoing video message with encryption version 1 and the current encryption
        // choice.
        ChatMessage message = new ChatMessage();
        long time = getRightTime();
        boolean encrypt = needsEncryption();
        message.setReadStatus("read");
        message.setDir("send_message");
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setType("video");
        // The "antiShot" mode is stored as burn_after_read; any other mode passes through
        // unchanged.
        if ("antiShot".equals(destroyMode)) {
            message.setDestroy("burn_after_read");
        } else {
            message.setDestroy(destroyMode);
        }
        message.setmAttention("");
        message.setContent(ResourceUtils.getString(context, StringResourceIds.you_send_a_video));
        message.setTime(TimeUtils.getDate(time));

        message.setTimestamp(Long.toString(time));
        message.setSecurity(encrypt ? "encryption" : "plain");
        MessageManager.setSecurity(message, encrypt);
        message.setEncryptVer(1);
        message.setChatType(chatType);
        message.setWith(getWith());

        Attachment att = new Attachment();
        att.setSrcUri(localPath);

        // A valid thumbnail path supplies the stored dimensions. Otherwise a frame taken from the
        // video is saved under a name built from the current milliseconds, and its size is used.
        if (FileUtil.checkPathValid(thumbPath)) {
            int[] dim = ImageUtil.readBitmapSize(thumbPath);
            att.setWidth(dim[0] + StringHelper.getEmptyString());
            att.setHeight(dim[1] + StringHelper.getEmptyString());
            att.setThumbUri(thumbPath);
        } else {
            // 没有可用的缩略图时从视频生成并保存
            String videoThumb = FileUtil.getEmoticonPath("" + System.currentTimeMillis());
            Bitmap bmp = ImageUtil.getVideoThumbnail(localPath);
            att.setWidth(bmp.getWidth() + StringHelper.getEmptyString());
            att.setHeight(bmp.getHeight() + StringHelper.getEmptyString());
            ImageUtil.saveImage(bmp, videoThumb);
            att.setThumbUri(videoThumb);
        }
        // The video duration is stored through setAttType.
        att.setAttType(duration);
        message.setAttachment(att);
        message.setUniqueId(StringUtils.genMessageUniqueId());
        if ("unstable".equals(chatType)) {
            message.setUnStableChatOwner(unstableChatOwner);
        }
        // save to database
        long rowId = -1;
        rowId = UnstableChatManager.getIntance().saveUnstableMessage(message);
        message.setId(Long.toString(rowId));
        EventBusHelper.sendEvent(new ChatMessageEvent(message));
        addMessageToList(message);
    }

    protected ChatMessageItem toChatItem(ChatMessage original) {
        // The item type copies the message type, which the adapter and the search methods branch
        // on; items built here are message items, never time items.
        ChatMessageItem item = new ChatMessageItem();
        item.setType(original.getType());
        item.setValue(original);
        return item;
    }

    protected void setSecurityIcon(ImageView target) {
        // The icon follows the global security state: normal key when on, grey unstable key when
        // off.
        if (AKeyManager.isSecurity())
            target.setImageResource(DrawableResources2.skey_normal);
        else
            target.setImageResource(DrawableResources2.skey_gray_unstable);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores under the key "attention" that onRestoreInstanceState reads back.
        super.onSaveInstanceState(outState);
        outState.putString("attention", attentionContent);
    }

    protected String getWith() {
        // Null until a chat user is resolved; the JID is what every per-conversation filter
        // compares against.
        if (this.chatUser == null) {
            return null;
        }
        return this.chatUser.getJID();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only while the voice panel is visible. It leaves earpiece mode, calls
        // muteAudioFocus, stops any playing voice and forwards the gesture to the recorder. A
        // press starts recording only when recordFlag() is 1, while up and move events are always
        // forwarded.
        if (faceRelativeLayout.isVoiceViewVisible()) {
            if (this.inCallMode) {
                this.inCallMode = false;
            }
            AkeyChatUtils.muteAudioFocus(this, true);
            if (this.mediaPlayer.isPlaying()) { // 如果当前有语音在播放，那么将之停止
                this.mediaPlayer.stop();
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN && audioRecordHelper.recordFlag() == 1) {
                audioRecordHelper.handleRecordDownEvent(event);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                audioRecordHelper.handleRecordUpEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                audioRecordHelper.handleTouchEvent(event);
            }

        }

        return super.onTouchEvent(event);
    }

    @Override
    public int getCancelBound() {
        // A fixed bound of 0 for the recorder view.
        return 0;
    }

    public List<ChatMessage> getAllImageMessage() {
        // Collects image items whose destroy mode is never_burn, in list order; burn-mode images
        // are left out.
        List<ChatMessage> result = new ArrayList<>();
        for (ChatMessageItem messageItem : (List<ChatMessageItem>) chatItems) {
            if ("image".equals(messageItem.getType()) && "never_burn".equals(
                    ((ChatMessage) messageItem.getValue()).getDestroy())) {
                result.add(((ChatMessage) messageItem.getValue()));
            }
        }
        return result;
    }

    protected boolean checkFileSize(Uri uri) {
        // A flag of 0 from judgeFileSize means the size is acceptable. Every flag is passed to
        // handleJudgeFileSizeResult to report, and only 0 returns true.
        int flag = AkeyChatUtils.judgeFileSize(uri);
        AkeyChatUtils.handleJudgeFileSizeResult(getIBaseActivity(), flag);
        return flag == 0;
    }

    protected boolean checkFileSizePath(String path) {
        int flag = AkeyChatUtils.judgeFileSize(path);
        AkeyChatUtils.handleJudgeFileSizeResult(getIBaseActivity(), flag);
        return flag == 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Acts only in inCallMode. needSpeakerMode decides from the proximity reading and the
        // sensor's maximum range: speaker means normal mode with speakerphone on, otherwise
        // in-call mode on the earpiece. Each switch happens only when the mode differs, restarts
        // playback from 0 and shows a toast. audioMode mirrors the choice, 0 for normal and 3 for
        // in call.
        if (AkeyChatUtils.needSpeakerMode(event, proximitySensor.getMaximumRange())) {
            if (inCallMode) {
                if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                    audioMode = AudioManager.MODE_NORMAL;//打电话模式改为正常模式
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    mediaPlayer.seekTo(0);
                    showToast(ResourceUtils.getString(context, StringResourceIds.loudspeaker_mode));
                }

            }
        } else {
            if (inCallMode && audioManager.getMode() !=
                    AudioManager.MODE_IN_CALL) {
                Log.i("AChatActivity", "onSensorChanged set mode_incall");
                audioMode = AudioManager.MODE_IN_CALL;//打电话模式
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(false);
                mediaPlayer.seekTo(0);
                showToast(ResourceUtils.getString(context, StringResourceIds.telephone_receiver_mode));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImageMessageInfo event) {
        // Image message updates go through the same replace-or-reload path as other updates.
        updateMessage(event.getMsg());
    }

    /**
     * Called when statusReceiver gets the AKEY status broadcast.
     */
    protected abstract void refreshSecurityView();

    /**
     * 用来更新聊天中的列表
     */
    protected abstract void reloadMessageList();

    /**
     * Called when unread messages arrive or are removed, and after every pool refresh.
     */
    protected abstract void updateUnreadState();

    @Override
    public abstract void showPGDialog(String title, String message);

    @Override
    public abstract void showPGDialog(String title, String message, boolean remove);

    @Override
    public abstract void dismissPGDialog();

    @Override
    public abstract Context getContext();

    @Override
    public abstract void showToast(int r);

    @Override
    public abstract void showToast(String r);

    /**
     * Called when this chat's audio message is destroyed, and when security mode stops while audio
     * is playing.
     */
    protected abstract void stopPlayAudio();

    @Override
    @NotNull
    public AudioSender getAudioSend() {
        // The activity itself sends the recorded audio through sendAudioMessage.
        return this;
    }

    @Override
    @NotNull
    public RecordPopView getRecordAudioView() {
        // Created lazily on first request and reused afterwards.
        if (recordPopView == null) {
            recordPopView = new RecordPopupController(getIBaseActivity());
        }
        return recordPopView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReopenChatEvent ev) {
        // Restarts the chat for the current peer, which rebuilds it under the current security
        // state.
        startChatWith(getWith());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OpResultHolder result) {
        // Shows the description of the operation result carried by the event.
        getIBaseActivity().showToast(result.result.getDescription());
    }

    protected void startChatWith(String with) {
        // Always opens the chat as "unstable". It is used after security-mode changes, so the
        // conversation is rebuilt with the new filtering.
        AkeyChatUtils.startChatActivity(this, with, null, "unstable", null);
    }

    protected void toggleSecurityMode() {
        // When security mode is on, DeactivateAKeyPasscodeTask runs and its result goes to
        // handleSecurityModeChange. When it is off, a non-empty binding id without "@" counts as
        // bound: bound users need a working AKey before switching, and others get the binding
        // dialog. Example: binding id "x@y" leads to the dialog.
        if (AKeyManager.isSecurity()) {
            new DeactivateAKeyPasscodeTask(context, result -> handleSecurityModeChange(result), true).exec();
        } else if (UserManager.getInstance().getUserMe().getBindingID() != null && UserManager.getInstance().getUserMe()
                .getBindingID().length() != 0 && (UserManager.getInstance().getUserMe().getBindingID() == null || !UserManager.getInstance()
                .getUserMe().getBindingID().contains("@"))) {
            if (AKeyManager.getInstance().getWorkingAKey() == null) {
                showToast(ResourceUtils.getString(context, StringResourceIds.switch_security_mode_after_no_office));
            } else {
                switchSecurityMode();
            }
        } else {
            showBindingDialog();
        }
    }

    @Override
    public void finish() {
        // Closes the keyboard before finishing, on every finish path including the receivers.
        getIBaseActivity().forceCloseInput();
        super.finish();
    }

    private void handleSecurityModeChange(boolean b) {
        // A false result leaves the chat as it is; true restarts it and stops any playing audio.
        if (b) {
            getIBaseActivity().showToast(StringResourceIds.sec_mode_stop);
            startChatWith(getWith());
            if (audioPlaying) {
                stopPlayAudio();
            }
        }
    }

    private void switchSecurityMode() {
        // With the passcode switch on, request code 40 is used, and the rest happens in
        // onActivityResult and handleSecurityResult. Otherwise setSecMode is tried directly, and a
        // false result stops without a message.
        if (AKeyManager.getInstance().isPasscodeSwitchOn()) {//开启了口令时，先进入口令验证步骤，然后进入保密模式
            AKeyPasscodePresenter.Companion.getInstance().queryUserASKeyDataState(getIBaseActivity(), Akeychat.SecurityOperate
                    .OpenSafeMode, 40, null);
        } else {
            if (!AKeyManager.getInstance().setSecMode(this, "running_switch_on")) {
                return;
            }
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.sec_mode_running));
            startChatWith(getWith());
        }
    }

    private void openSecuritySettings(DialogInterface dialog, int which) {
        dialog.cancel();
        // Cancels the dialog, then opens SecuritySettingActivity with "recraete_flag" set to true.
        Intent intent = new Intent();
        intent.putExtra("recraete_flag", true);
        intent.setClass(context, SecuritySettingActivity.class);
        this.startActivity(intent);
    }

    protected void showBindingDialog() {
        // An info dialog with a single confirm button that opens the security settings;
        // cancelAutoSize is applied before it is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(ResourceUtils.getString(context, StringResourceIds.akey_status));
        builder.setMessage(ResourceUtils.getString(context, StringResourceIds.akey_binding_notify_2));
        builder.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.confirm), (dialog, which) -> openSecuritySettings(dialog, which));
        Dialog dialog = builder.create();
        AutoSizeHelper.cancelAutoSize(this);
        dialog.show();
    }

    /**
     * Received messages whose security is not "raw_encryption" are deleted from the chat history
     * by id and count as invalid when their status is "error" or their type is unsupported. A
     * message with security exactly "encryption" is also invalid while security mode is off, but
     * it is not deleted.
     */
    private boolean isInvalidMessage(ChatMessage msg) {
        // 收到的非原始加密消息，如果状态错误或不支持，则从数据库删除
        if ("recv_message".equals(msg.getDir()) && !msg.getSecurity().equals("raw_encryption")) {
            if (msg.getStatus().equals("error") || !msg.isSupportedMessage()) {
                Log.w("AChatActivity", "message invalid in DB:" + msg);
                MessageManager.getInstance().delChatHisById(msg.getId());
                return true;
            }
        }
        if ("encryption".equals(msg.getSecurity()) && !AKeyManager.isSecurity()) {
            return true;
        }
        return false;
    }

    protected int findInsertPosition(ChatMessage target) {
        // A null target or missing list gives -1 at once.
        if (target == null || this.chatItems == null) {
            Log.w("AChatActivity", "target is null or mChatItems is null");
            return -1;
        }
        // use dichotomy way
        int start = 0;
        int end = chatItems.size() - 1;
        int mid = 0;
        ChatMessageItem mc;
        IMMessage mam;
        String timeStartStamp;
        String tmpTs;
        // Binary search over chatItems by timestamp, assuming ascending order; timestamps are
        // compared as strings with compareTo. Time items supply their long timestamp as a string,
        // screenshot and tips items their message timestamp, and only message items can match, by
        // unique id. An equal timestamp with a different id moves right. Example: timestamps 100,
        // 200, 300 with the target at 300 gives mid 1, so start becomes 2, then mid 2 matches and
        // 2 is returned.
        while (start <= end) {
            mid = (start + end) / 2;
            mc = (ChatMessageItem) this.chatItems.get(mid);
            if ("time".equals(mc.getType())) {
                ChatTimeStamp timeStamp1 = (ChatTimeStamp) mc.getValue();
                timeStartStamp = target.getTimestamp();
                tmpTs = "" + timeStamp1.timeStampLong;
                if (timeStartStamp == null) {
                    Log.w("AChatActivity", "t1 or t2 is null,t2:" + tmpTs);
                    continue;
                }
                if (timeStartStamp.compareTo(tmpTs) >= 0) {
                    start = mid + 1;
                } else if (timeStartStamp.compareTo(tmpTs) < 0) {
                    end = mid - 1;
                }
                continue;
            } else if ("screenshot".equals(mc.getType()) || "tips".equals(mc.getType())) {
                ChatMessage mam2 = (ChatMessage) mc.getValue();
                String starTimestamp2 = mam2.getTimestamp();
                if ((target.getTimestamp()).compareTo(starTimestamp2) >= 0) {
                    start = mid + 1;
                } else {
                    end = mid - 1;
                }
                continue;
            } else {
                mam = (ChatMessage) mc.getValue();
            }
            if (mam.getUniqueId().equals(target.getUniqueId())) {
                return mid;
            } else if ((target.getTimestamp()).compareTo(mam.getTimestamp()) >= 0) {
                start = mid + 1;
            } else if ((target.getTimestamp()).compareTo(mam.getTimestamp()) < 0) {
                end = mid - 1;
            }
        }
        // Reached when no message item with the target's unique id was hit during the search.
        Log.w("AChatActivity", "cant find right position,start:" + start + ",mid:" + mid + ",end:" + end);
        return -1;
    }

}
