package ak.im.ui.activity;

import ak.im.module.AKSessionBean;
import ak.im.module.AKTopic;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.module.LanItemData;
import ak.im.module.MsgLongClickMenuItem;
import ak.im.module.SupportTranslateLanInfo;
import ak.im.module.TranslateConfigData;
import ak.im.module.User;
import ak.im.modules.dlp.DLPConfirmPopup;
import ak.im.modules.dlp.DLPManager;
import ak.im.modules.dlp.DLPSendDialog;
import ak.im.modules.dlp.DlpFileSender;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;
import app.attach.AdapterListView;
import app.attach.AudioRecordView;
import app.attach.AudioSender;
import app.attach.ChatContract;
import app.attach.RecordPopView;
import app.attach.ToolView;
import app.chat.recording.RecordPopupController;
import app.contract.MessageClassifyPresenter;
import app.contract.VoiceRecordPresenter;
import app.event.AttachSendProgressEvent;
import app.event.BurnMessageEvent;
import app.event.ChatMessageChangeEvent;
import app.event.ImageMessageInfo;
import app.event.ItemList;
import app.event.JsonArrayHolder;
import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableResourceIds;
import app.im.DrawableResources2;
import app.im.LayoutResourceIds;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import app.im.ui.view.ChatUtilGridView;
import app.im.ui.view.FaceRelativeLayout;
import app.adapter.LanItemAdapter;
import app.im.ui.view.LongClickMenuAdapter;
import app.im.ui.view.MessageListAdapter;
import app.im.ui.view.PullDownList;
import app.presenter.impl.ChatRecordPresenterImpl;
import app.presenter.impl.IRecordAudioViewPresenterImpl;
import app.smack.TranslateSentLanIQ;
import app.task.DeactivateAKeyPasscodeTask;
import app.ui.callback.MessageClickListener;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;
import ak.im.uitls.AKTools;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.StringUtils;
import kotlin.Pair;
import kotlin.Unit;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;
import com.baoyz.widget.PullRefreshLayout;
import com.uber.autodispose.ObservableSubscribeProxy;

import event.ReadStatusEvent;
import event.SyncAllDoneEvent;
import event.UiUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The part the single chat (ChatActivity) and the group chat (GroupChatActivity) share: the
 * title bar and input bar views, the message list its record presenter fills (ChatContract),
 * sending text and voice, the burn and no-shot modes, the long-press menu and its common
 * operations, voice playback, reply quoting, topics and the AI translation of sent and received
 * messages. A subclass names its peer (getWith, getName) and draws its own title and security
 * look; the hooks it overrides are called from here at the points their behaviour belongs to.
 */
public abstract class BaseChatActivity extends ActivitySupport implements ChatContract, ToolView,
        AdapterListView, AudioRecordView, AudioSender {
    private static final String TAG = "BaseChatActivity";
    /** Request code of the user selection a forwarded message goes to. */
    private static final int REQUEST_FORWARD_TO_USERS = 20;

    protected String chatType;
    protected Group group;
    protected String willPositionMsgId;
    protected AKTopic currentTopic;
    protected ChatRecordPresenterImpl chatPresenter;
    protected MessageClassifyPresenter networkPresenter;
    protected MessageListAdapter messageListAdapter;
    /** The same adapter as messageListAdapter. */
    protected MessageListAdapter chatAdapter;
    protected InputMethodManager inputMethodManager;
    protected AudioManager audioManager;
    protected MediaPlayer audioPlayer;
    protected boolean audioPlaying = false;
    protected VoiceRecordPresenter keyDownHandler;

    // title bar
    protected View mainLayout;
    /** The same title bar as mainLayout. */
    protected View mainHeadView;
    protected TextView titleBackText;
    protected TextView titleView;
    protected TextView subtitleTextView;
    protected ImageView titleAvatar;
    /** The same avatar view as titleAvatar. */
    protected ImageView attachImageView;
    protected ImageView authImg;
    protected TextView memberOrStateText;
    /** The last status line shown while the connection was up. */
    private String statusLineText = "";
    protected TextView aiReplyTitleText;
    protected ImageView attachManageImg;
    protected ImageView akeyOnlineImg;
    /** The same AKey button as akeyOnlineImg. */
    protected View headerBtn;
    protected ImageView attentionIcon;
    protected TextView headerTextView;
    protected TextView somebodyAtText;
    protected View blackboardLayout;
    protected ScrollView contentScrollView;

    // message list
    protected View chatLayout;
    protected PullDownList messageRecyclerView;
    /** The same list as messageRecyclerView. */
    protected PullDownList pullDownList;
    protected PullRefreshLayout pullRefreshLayout;
    protected View fastDownView;
    protected TextView fastDownNumText;
    protected int firstVisiblePosition;
    protected long lastClickTime;
    protected AKeyDialog longClickPopup;
    /** The message the long-press menu is open for. */
    private ChatMessage menuMessage;

    // input bar
    protected FaceRelativeLayout faceLayout;
    protected EditText chatEditText;
    /** The same edit box as chatEditText. */
    protected EditText chatInput;
    protected View normalSendBtn;
    protected View imageSmlBtn;
    protected View photoSmlBtn;
    protected View videoSmlBtn;
    protected View micSmlBtn;
    protected ImageView burnSwitchImage;
    protected ImageView burnModeImage;
    protected View burnTimeView;
    protected ImageView onlyReadIcon;
    protected View replyView;
    protected TextView recordTimeText;
    protected TextView cancelTxt;
    protected View.OnClickListener attachVoiceClickListener;
    /** The same voice button listener as attachVoiceClickListener. */
    protected View.OnClickListener onItemClickListener;
    protected String draftText = "";
    protected File captureFile;
    private RecordPopView recordPopView;

    // modes and states
    protected int mode = 0;
    protected String burnMode = "never_burn";
    protected boolean onlyReadSend = false;
    protected String attention = "";
    protected String sessionKey;
    protected String specialAttentionState;
    protected ArrayList<User> atUserList;
    /** The message the next user selection (request 20) forwards. */
    protected ChatMessage atUsers;
    /** The same pending forward as atUsers. */
    protected ChatMessage selectCallback;
    protected boolean onlyReadSessionFlag = false;
    protected boolean allowSendImage = true;
    protected boolean aiTranslateEnabled = true;
    protected boolean serverBanActive = false;
    /** Set while a long text is still being sent piece by piece. */
    protected boolean flag = false;

    // extra views
    protected View feedbackWarningView;
    protected View feedbackWarningLayout;
    protected View nightClockLayout;
    protected TextView nightClockText;
    protected View warningCoverView;
    protected View aiWaitingView;
    protected View stopAiButton;

    // translation
    protected TranslateConfigData translateConfig;
    /** 0: nothing translated yet, 1: translating, 2: translated and ready to send. */
    protected int translateState = 0;
    protected AKSwitchBtn sentTranslateSwitch;
    protected AKSwitchBtn rcvTranslateSwitch;
    private String translateToLan;
    private String translateRandomId = "";
    private ImageView aiTransformIcon;
    private View aiTransformLayout;
    private TextView toLanText;
    private EditText translateContentEdit;
    private View transformWaitingView;

    // ---- hooks the chats fill in ----

    /** The peer's jid (or the group's name) this chat is with. */
    protected abstract String getWith();

    /** The peer's short name (or the group's simple name). */
    protected abstract String getName();

    public abstract String getDisplayName();

    /** The jid the messages of this chat are addressed to. */
    protected abstract String getBurnType();

    protected abstract ChatUtilGridView getUtilGridView();

    /** Whether this user may remotely destroy messages in this chat. */
    protected abstract boolean isGroupChat();

    /** Whether burn-after-read is forbidden to this user here. */
    protected abstract boolean isRecording();

    /** Whether this user may act on the message (delete, pin to the board). */
    protected abstract boolean canSaveMessage(ChatMessage message);

    /** Redraws the title, list and input bar for the current security mode. */
    protected abstract void stopRecording();

    /** Called when all sessions finished syncing. */
    protected abstract void hideInputPanel();

    /** Plays the voice message (the next unread one after a voice message ended). */
    protected abstract void resendMessage(ChatMessage message);

    /** Called when the burn time view is tapped, with the current burn mode. */
    protected abstract void setBurnTime(int burnMode);

    /** Called when the status of the user with this jid changed. */
    protected abstract void showStatusText(String jid);

    protected abstract void refreshServerBan();

    public abstract void inflateTitle();

    @Override
    public abstract Context getContext();

    @Override
    public abstract void showPGDialog(String title, String msg);

    @Override
    public abstract void showPGDialog(String title, String msg, boolean cancelable);

    @Override
    public abstract void dismissPGDialog();

    @Override
    public abstract void showToast(int resId);

    /** Extra views of one kind of chat are set up here, after the common ones. */
    protected void onExtraViewsInit() {
        feedbackWarningView.setVisibility(View.GONE);
    }

    /** Refreshes the status line under the title. */
    protected void refreshMessageList() {
        String current = memberOrStateText.getText().toString();
        if (!current.equals(getString(StringResourceIds.app_not_online_please_wait))) {
            statusLineText = current;
        }
        memberOrStateText.setText(resolveLoginStatusText(statusLineText));
    }

    /** Refreshes the member count next to the title. */
    protected void refreshMemberCount() {
        aiReplyTitleText.setVisibility(View.GONE);
    }

    /** Called once the session's translation settings are known or changed. */
    protected void onTranslateReady() {
        refreshTranslateUi();
    }

    /** A tapped long-press menu entry; by default the menu's handler runs. */
    protected void onMenuItemClick(ChatMessage message, MsgLongClickMenuItem item, View v) {
        handleMenuItem(message, item, v);
    }

    /** Handles a long-press menu entry; the common operations are handled here. */
    protected void handleMenuItem(ChatMessage message, MsgLongClickMenuItem item, View v) {
        if (longClickPopup != null) {
            longClickPopup.dismiss();
        }
        handleCommonOp(item.getmOpType());
    }

    // ---- lifecycle ----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        chatType = getIntent().getStringExtra("message.prop.chattype");
        willPositionMsgId = getIntent().getStringExtra("will_position_msg_id");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioPlayer = new MediaPlayer();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (keyDownHandler != null) {
            keyDownHandler.handleActivityOnResume();
        }
        if (faceLayout != null) {
            stopRecording();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (keyDownHandler != null) {
            keyDownHandler.handleActivityOnPause();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (faceLayout != null) {
            faceLayout.destroy();
        }
        if (keyDownHandler != null) {
            keyDownHandler.destroy();
        }
        if (chatPresenter != null) {
            chatPresenter.destroy();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in the chats' onRestoreInstanceState, so a photo taken meanwhile is found.
        if (captureFile != null) {
            outState.putString("mTempCaptureImgFile", captureFile.getAbsolutePath());
        }
    }

    /**
     * While the voice panel is up, the press on the record button drives the recorder.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (faceLayout != null && keyDownHandler != null && faceLayout.isVoiceViewVisible()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && keyDownHandler.recordFlag() == 1) {
                keyDownHandler.handleRecordDownEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                keyDownHandler.handleRecordUpEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && !keyDownHandler.handleTouchEvent(event)) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    // ---- views ----

    /**
     * Finds the common views of chat_activity, loads the group of a group chat ("aim_group") and
     * sets up the recorder and the voice button.
     */
    protected void initViews() {
        mainLayout = findViewById(ResourceIds.main_head);
        mainHeadView = mainLayout;
        titleBackText = findViewById(ResourceIds.tv_title_back);
        titleView = findViewById(ResourceIds.title_name);
        subtitleTextView = findViewById(ResourceIds.tv_org);
        titleAvatar = findViewById(ResourceIds.head_img);
        attachImageView = titleAvatar;
        authImg = findViewById(ResourceIds.iv_auth);
        memberOrStateText = findViewById(ResourceIds.tv_member_or_state);
        aiReplyTitleText = findViewById(ResourceIds.title_hint);
        attachManageImg = findViewById(ResourceIds.attach_manage_img);
        akeyOnlineImg = findViewById(ResourceIds.aukey_online_img);
        headerBtn = akeyOnlineImg;
        attentionIcon = findViewById(ResourceIds.atten_msg_img);
        headerTextView = findViewById(ResourceIds.title_content);

        chatLayout = findViewById(ResourceIds.chat_layout);
        messageRecyclerView = findViewById(ResourceIds.chat_list);
        pullDownList = messageRecyclerView;
        pullRefreshLayout = findViewById(ResourceIds.pullRefreshLayout);
        fastDownView = findViewById(ResourceIds.fast_down);
        fastDownNumText = findViewById(ResourceIds.fast_down_num);

        faceLayout = findViewById(ResourceIds.chat_input_layout);
        chatEditText = findViewById(ResourceIds.chat_content);
        chatInput = chatEditText;
        normalSendBtn = findViewById(ResourceIds.chat_normal_sendbtn);
        imageSmlBtn = findViewById(ResourceIds.image_sml_btn);
        photoSmlBtn = findViewById(ResourceIds.photo_sml_btn);
        videoSmlBtn = findViewById(ResourceIds.video_sml_btn);
        micSmlBtn = findViewById(ResourceIds.chat_voice_btn);
        burnSwitchImage = findViewById(ResourceIds.destroy_btn);
        burnModeImage = findViewById(ResourceIds.iv_noshot);
        burnTimeView = findViewById(ResourceIds.burn_image);
        onlyReadIcon = findViewById(ResourceIds.iv_only_read);
        replyView = findViewById(ResourceIds.reply_layout);
        recordTimeText = findViewById(ResourceIds.record_time);
        cancelTxt = findViewById(ResourceIds.cancel_t);

        feedbackWarningView = findViewById(ResourceIds.layout_feedback_warning);
        feedbackWarningLayout = findViewById(ResourceIds.feedback_title);
        nightClockLayout = findViewById(ResourceIds.layout_night_clock);
        nightClockText = findViewById(ResourceIds.btn_night_clock);
        warningCoverView = findViewById(ResourceIds.chat_msg_banned_layout);
        aiWaitingView = findViewById(ResourceIds.waiting_img);
        stopAiButton = findViewById(ResourceIds.chat_close);

        if ("group".equals(chatType)) {
            String groupName = getIntent().getStringExtra("aim_group");
            group = GroupManager.getInstance().getGroupBySimpleName(
                    GroupManager.getInstance().getSimpleNameByGroupname(groupName));
        }
        faceLayout.setActivityContext(this);
        keyDownHandler = new IRecordAudioViewPresenterImpl(this);
        attachVoiceClickListener = this::onVoiceButtonClick;
        onItemClickListener = attachVoiceClickListener;
        findViewById(ResourceIds.reply_delbtn).setOnClickListener(v -> showReplyView(false, null));
        imageSmlBtn.setOnClickListener(v -> AkeyChatUtils.startSelectImageActivity(getIBaseActivity(), null));
        findViewById(ResourceIds.iv_tool_file).setOnClickListener(v -> AkeyChatUtils.handleFileSendAction(getIBaseActivity(), getName()));
        getIBaseActivity().registerSecurityChangedListener(this::stopRecording);
        initTranslateViews();
        onExtraViewsInit();
    }

    /**
     * Brings the views in line with the chat again (on opening and on each resume): the peer of
     * the input bar, the title and the security look.
     */
    protected void initChatView() {
        String with = getWith();
        if (with != null) {
            faceLayout.setActivityWith(with);
        }
        ChatUtilGridView grid = getUtilGridView();
        if (grid != null) {
            grid.setGroup("group".equals(chatType));
        }
        refreshTitle();
        stopRecording();
    }

    /**
     * Tapping the edit box closes the emoji and more panels; each edit is kept as the draft and
     * makes a pending or finished translation stale.
     */
    protected void initEditText() {
        chatEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                faceLayout.hideFaceView();
                faceLayout.hideAddMoreView();
                faceLayout.hideVoiceView();
            }
            return false;
        });
        chatEditText.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                draftText = s.toString();
                if (translateState != 0) {
                    translateState = 0;
                    translateRandomId = "";
                    transformWaitingView.setVisibility(View.GONE);
                    translateContentEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
    }

    protected void setupVoiceListeners() {
        micSmlBtn.setOnClickListener(attachVoiceClickListener);
        getRecordAudioView().recordImage().setOnTouchListener((v, event) -> {
            AkeyChatUtils.muteAudioFocus(this, event.getAction() != MotionEvent.ACTION_UP);
            return false;
        });
    }

    private void onVoiceButtonClick(View v) {
        if (AkeyChatUtils.judgeThePermission(android.Manifest.permission.RECORD_AUDIO)) {
            toggleVoiceView();
        } else {
            getIBaseActivity().requestPermission(android.Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
                if (granted) {
                    toggleVoiceView();
                } else {
                    getIBaseActivity().showToast(StringResourceIds.permission_denied_in_media_record2);
                }
            });
        }
    }

    private void toggleVoiceView() {
        getIBaseActivity().closeInput();
        faceLayout.hideFaceView();
        faceLayout.hideAddMoreView();
        if (faceLayout.isVoiceViewVisible()) {
            faceLayout.hideVoiceView();
        } else {
            faceLayout.displayVoiceView();
        }
    }

    /** The button that jumps to the newest message. */
    protected void initFastDownView() {
        fastDownView.setVisibility(View.GONE);
        fastDownView.setOnClickListener(v -> {
            hideFastDown();
            chatPresenter.jumpToMessageListBottom();
        });
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isListAtBottom()) {
                    hideFastDown();
                }
            }
        });
    }

    /**
     * A chat opened on a topic ("topic") shows only that topic's messages; otherwise the input bar
     * offers this chat's topics, and picking one opens the chat on it.
     */
    protected void initTopic() {
        String topicName = getIntent().getStringExtra("topic");
        if (!TextUtils.isEmpty(topicName)) {
            currentTopic = MessageManager.getInstance().getTopic(topicName, getWith());
            if (currentTopic == null) {
                currentTopic = new AKTopic();
                currentTopic.topic = topicName;
                currentTopic.with = getWith();
            }
            chatPresenter.setTopic(currentTopic);
            titleView.setText("#" + topicName + "#");
            setTitleMode(1);
            return;
        }
        faceLayout.setTopicClickListener(v -> AkeyChatUtils.startChatActivity(this, getWith(), null, chatType,
                (AKTopic) v.getTag(), getIntent().getStringExtra("purpose")));
        String with = getWith();
        faceLayout.addTopicObserver(Observable.fromCallable(() -> MessageManager.getInstance().getTopicList(with))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));
    }

    /**
     * 0 shows the peer's avatar and the line under the title; any other mode (a topic) hides
     * them.
     */
    protected void setTitleMode(int titleMode) {
        int visibility = titleMode == 0 ? View.VISIBLE : View.GONE;
        titleAvatar.setVisibility(visibility);
        subtitleTextView.setVisibility(visibility);
    }

    /** Last steps after a chat was set up: the translation settings and the first security look. */
    protected void onInitFinished() {
        refreshTranslateStatus();
        updateAKeyIcon();
    }

    /** The AKey button shows whether security mode is on. */
    protected void updateAKeyIcon() {
        akeyOnlineImg.setImageResource(AKeyManager.isSecurity() ? DrawableResources2.skey_normal
                : DrawableResources2.skey_gray);
    }

    /** The title buttons follow the security look. */
    protected void refreshTitleIcons() {
        int selector = AKeyManager.isSecurity() ? DrawableResources2.sec_title_selector : DrawableResources2.unsec_title_selector;
        attachManageImg.setBackgroundResource(selector);
        akeyOnlineImg.setBackgroundResource(selector);
    }

    /** Outside security mode the keyboard, panels and reply bar are put away. */
    protected void refreshUnsecureUi() {
        getIBaseActivity().closeInput();
        faceLayout.hideFaceView();
        faceLayout.hideAddMoreView();
        showReplyView(false, null);
    }

    /** The input bar only offers the file button where files may be sent. */
    protected void refreshInputBarState() {
        View fileButton = findViewById(ResourceIds.iv_tool_file);
        if (fileButton != null) {
            fileButton.setVisibility(AppConfigManager.getInstance().isSupportFileSend() && !serverBanActive
                    ? View.VISIBLE : View.GONE);
        }
        if (serverBanActive) {
            showReplyView(false, null);
        }
    }

    /** The navigation bar takes the title bar's colour for the current security mode. */
    protected void refreshNavigationBar() {
        getWindow().setNavigationBarColor(getResources().getColor(AKeyManager.isSecurity()
                ? ColorRes2.sec_title_unpress : ColorRes2.unsec_title_unpress));
    }

    /**
     * The status line while the connection is down says so instead of the given text.
     */
    protected CharSequence resolveLoginStatusText(String text) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return getString(StringResourceIds.app_not_online_please_wait);
        }
        return text;
    }

    /**
     * The AKey button switches security mode: off at once, on when a working AKey is attached.
     */
    protected void onFloatWindowClick() {
        if (AKeyManager.isSecurity()) {
            new DeactivateAKeyPasscodeTask(this, result -> {
                if (result) {
                    getIBaseActivity().showToast(StringResourceIds.sec_mode_stop);
                    stopRecording();
                }
            }, true).exec();
        } else if (AKeyManager.getInstance().getWorkingAKey() == null) {
            getIBaseActivity().showToast(StringResourceIds.switch_security_mode_after_no_office);
        } else if (AKeyManager.getInstance().setSecMode(this, "running_switch_on")) {
            getIBaseActivity().showToast(StringResourceIds.sec_mode_running);
            stopRecording();
            refreshServerBan(); // the input bar again, as the chat's flags now give it
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BurnMessageEvent event) {
        if (chatPresenter != null && event.message != null && TextUtils.equals(getWith(), event.message.getWith())) {
            chatPresenter.removeMessage(event.message);
        }
    }

    /** New and changed messages; the presenter keeps those of this chat. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatMessageChangeEvent event) {
        if (chatPresenter != null) {
            chatPresenter.handleRefreshEvent(event);
        }
    }

    /** A sent message's state changed (the server's receipt numbered it): its row takes it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UiUpdateEvent event) {
        if (chatPresenter != null && event.message != null) {
            chatPresenter.updateOneMessage(event.message);
        }
    }

    /** A message's picture is on disk (BitmapWorkerTask): its row draws it, or keeps it pending. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImageMessageInfo event) {
        if (messageListAdapter != null) {
            messageListAdapter.loadThumbAfterDownloadIt(event.getMsg(), event.isRefMsg(), event.isThumb(), event.getDimensions(), event.isFromList());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttachSendProgressEvent event) {
        if (chatPresenter != null) {
            chatPresenter.handleAttachSendProgressEvent(event);
        }
    }

    /** Messages deleted together elsewhere leave the list too. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemList event) {
        if (chatPresenter != null) {
            chatPresenter.handleBulkDeleteEvent(event);
        }
    }

    /** Messages recalled (the server's receipt, SingleDestroyReceiptHandler) leave the list too. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JsonArrayHolder event) {
        for (int i = 0; chatPresenter != null && event.items != null && i < event.items.length(); i++) {
            ChatMessage recalled = chatPresenter.getOneMessageByUid(event.items.optString(i));
            if (recalled != null) {
                chatPresenter.removeMessage(recalled);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncAllDoneEvent event) {
        hideInputPanel();
    }

    /** A read receipt changes how the peer's messages are shown. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReadStatusEvent event) {
        if (event.message != null) {
            showStatusText(event.message.getWith());
        }
    }

    // ---- burn modes ----

    private static String burnModeOf(int mode) {
        return mode == 1 ? "burn_after_read" : mode == 2 ? "antiShot" : "never_burn";
    }

    /**
     * Starts in the given burn mode (0 normal, 1 burn after read, 2 no screenshot) with the burn
     * and no-shot buttons wired.
     */
    protected void initBurnMode(int initialMode, ImageView noShotButton) {
        mode = initialMode;
        burnMode = burnModeOf(initialMode);
        bindToolButtons(burnSwitchImage, noShotButton);
    }

    /**
     * The burn button toggles burn-after-read, the no-shot button toggles no-screenshot; the two
     * exclude each other. Burn modes are refused where isRecording() says they are forbidden.
     */
    protected void bindToolButtons(ImageView burnButton, ImageView noShotButton) {
        burnSwitchImage = burnButton;
        burnModeImage = noShotButton;
        burnButton.setOnClickListener(v -> switchBurnMode("burn_after_read"));
        noShotButton.setOnClickListener(v -> switchBurnMode("antiShot"));
        setSwitchImg();
    }

    private void switchBurnMode(String target) {
        if (isRecording()) {
            getIBaseActivity().showToast(StringResourceIds.burn_not_support_in_session);
            return;
        }
        burnMode = target.equals(burnMode) ? "never_burn" : target;
        mode = "burn_after_read".equals(burnMode) ? 1 : "antiShot".equals(burnMode) ? 2 : 0;
        getIBaseActivity().showToast("burn_after_read".equals(burnMode) ? StringResourceIds.mode_of_burn_message
                : "antiShot".equals(burnMode) ? StringResourceIds.mode_of_no_shot : StringResourceIds.mode_of_chat_normal);
        setSwitchImg();
    }

    /** The burn and no-shot buttons show the current burn mode. */
    protected void setSwitchImg() {
        burnSwitchImage.setImageResource("burn_after_read".equals(burnMode) ? DrawableResources2.need_burn_mode
                : DrawableResources2.never_burn_mode);
        burnModeImage.setImageResource("antiShot".equals(burnMode) ? DrawableResources2.need_burn_noshot
                : DrawableResources2.ic_noshot_unselect);
        burnTimeView.setVisibility("never_burn".equals(burnMode) ? View.GONE : View.VISIBLE);
    }

    /** Back to normal messages. */
    protected void resetToolButtons() {
        burnMode = "never_burn";
        mode = 0;
        setSwitchImg();
        faceLayout.hideAddMoreView();
    }

    /** Where burn messages are not offered their buttons are hidden. */
    protected void hideBurnIcons() {
        if (!AppConfigManager.getInstance().isSupportBurnFeature()) {
            burnSwitchImage.setVisibility(View.GONE);
            burnModeImage.setVisibility(View.GONE);
            burnTimeView.setVisibility(View.GONE);
        }
    }

    /** The burn time view shows while a burn mode is on (setSwitchImg). */
    protected void initBurnTimeView(View timeView) {
        burnTimeView = timeView;
    }

    /** The read-only button switches whether files go out read-only. */
    protected void bindOnlyReadToggle(ImageView onlyRead) {
        onlyReadIcon = onlyRead;
        onlyRead.setVisibility(AppConfigManager.getInstance().isShowOnlyReadIcon() ? View.VISIBLE : View.GONE);
        onlyRead.setImageResource(DrawableResources2.only_read_no);
        onlyRead.setOnClickListener(v -> {
            onlyReadSend = !onlyReadSend;
            onlyRead.setImageResource(onlyReadSend ? DrawableResources2.only_read_open : DrawableResources2.only_read_no);
        });
    }

    protected void updateAttentionState(boolean on) {
        attention = on ? "attention" : "";
    }

    protected boolean hasValidSessionKey() {
        return !TextUtils.isEmpty(sessionKey);
    }

    /** The mention list of a draft starts empty. */
    protected void initAtFlags() {
        if (atUserList == null) {
            atUserList = new ArrayList<>();
        }
    }

    // ---- input ----

    /** Empties the edit box and forgets the draft and a translation. */
    protected void clearInputState() {
        chatEditText.setText("");
        draftText = "";
        translateState = 0;
        translateContentEdit.setText("");
        translateContentEdit.setVisibility(View.GONE);
    }

    /** The same as clearInputState. */
    protected void clearInputText() {
        clearInputState();
    }

    /** Puts text in the edit box for editing, the cursor at its end. */
    protected void setInputText(String text) {
        chatEditText.setText(text);
        chatEditText.setSelection(chatEditText.getText().length());
        chatEditText.requestFocus();
    }

    protected void copyText(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", text));
        getIBaseActivity().showToast(StringResourceIds.copy_success);
    }

    protected void copyToClipboard(String text) {
        copyText(text);
    }

    /**
     * The reply bar above the input shows whom and what is quoted; its tag holds the quoted
     * message, and hiding it clears the tag.
     */
    protected void showReplyView(boolean show, ChatMessage message) {
        if (show && message != null) {
            replyView.setTag(message);
            replyView.setVisibility(View.VISIBLE);
        } else {
            replyView.setTag(null);
            replyView.setVisibility(View.GONE);
        }
    }

    protected void setReplyState(boolean show, ChatMessage message) {
        showReplyView(show, message);
    }

    /**
     * Quoting (withQuote) shows the message in the reply bar; a plain reply starts the text with
     * the sender's name.
     */
    protected void replyMessage(ChatMessage message, String displayName, boolean withQuote) {
        if (withQuote) {
            ((TextView) findViewById(ResourceIds.reply_name)).setText(displayName);
            ((TextView) findViewById(ResourceIds.reply_content)).setText(message.getContent());
            showReplyView(true, message);
        } else {
            setInputText("@" + displayName + " " + chatEditText.getText());
        }
    }

    protected void replyToMessage(ChatMessage message, String displayName, boolean withQuote) {
        replyMessage(message, displayName, withQuote);
    }

    // ---- sending ----

    /**
     * Sends a text: original is the typed text when content is its translation. The message is
     * stored (which makes it the session's last message), shown at once (at the bottom when show
     * is set) and handed to the sender.
     */
    protected void sendTextMessage(String original, String content, String destroy, boolean show, String attentionMark) {
        ChatMessage message = MessageManager.generateOneTextMessage(original, content, chatType, getWith(),
                destroy, null, attentionMark);
        message.setId("" + MessageManager.getInstance().saveIMMessage(message));
        handleMsgPoolAfterSend(message, show);
        chatPresenter.sendOneMessage(message);
    }

    /** sendTextMessage quoting reply. */
    protected void sendReplyTextMessage(String original, String content, ChatMessage reply, String destroy,
                                        boolean show, String attentionMark) {
        ChatMessage message = MessageManager.generateOneTextMessage(original, content, chatType, getWith(),
                destroy, reply, attentionMark);
        message.setId("" + MessageManager.getInstance().saveIMMessage(message));
        handleMsgPoolAfterSend(message, show);
        chatPresenter.sendOneMessage(message);
    }

    protected void sendPlainText(String original, String content, String destroy, boolean show, String attentionMark) {
        sendTextMessage(original, content, destroy, show, attentionMark);
    }

    protected void sendQuotedText(String original, String content, ChatMessage reply, String destroy, boolean show,
                                  String attentionMark) {
        sendReplyTextMessage(original, content, reply, destroy, show, attentionMark);
    }

    /** Puts a sent message in the list, and scrolls to it when toBottom is set. */
    protected void handleMsgPoolAfterSend(ChatMessage message, boolean toBottom) {
        chatPresenter.handleMsgPoolAfterSend(message);
        if (toBottom) {
            chatPresenter.jumpToMessageListBottom();
        }
    }

    @Override
    public void sendAudioMessage(@NotNull String filePath, int duration) {
        sendMediaMessage(MessageManager.getInstance().generateOneAudioMessage(filePath, getBurnType(), chatType,
                burnMode, attention, duration, null, null));
    }

    /** A picked or recorded attachment (or a card) is stored, shown at the bottom and handed to the sender. */
    protected void sendMediaMessage(ChatMessage message) {
        if (message == null) {
            return;
        }
        message.setId("" + MessageManager.getInstance().saveIMMessage(message));
        handleMsgPoolAfterSend(message, true);
        chatPresenter.sendOneMessage(message);
    }

    /** An empty or missing file is refused with the picker's toast (AkeyChatUtils.judgeFileSize). */
    private boolean fileSizeAccepted(String path) {
        int judged = AkeyChatUtils.judgeFileSize(path);
        AkeyChatUtils.handleJudgeFileSizeResult(getIBaseActivity(), judged);
        return judged == 0;
    }

    /**
     * The pickers the input bar starts answer here: images and videos from the image grid (17),
     * a document (13), the contact or group of a card (26).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 17) {
            ArrayList<String> images = data.getStringArrayListExtra("imageUrl");
            ArrayList<String> videos = data.getStringArrayListExtra("videoUrl");
            ArrayList<String> thumbs = data.getStringArrayListExtra("videoThumbUrl");
            for (int i = 0; images != null && i < images.size(); i++) {
                if (fileSizeAccepted(images.get(i))) {
                    sendMediaMessage(MessageManager.generateOneImageMessage(images.get(i), getWith(), chatType, attention,
                            burnMode, 0, null, null, null));
                }
            }
            for (int i = 0; videos != null && i < videos.size(); i++) {
                if (fileSizeAccepted(videos.get(i))) {
                    sendMediaMessage(MessageManager.generateOneVideoMessage(MessageManager.generateDefaultVideoMessageBuilder(
                            videos.get(i), thumbs.get(i)).setWith(getWith()).setChatType(chatType).setDestroy(burnMode)));
                }
            }
        } else if (requestCode == 13) {
            String path = FileUtil.getPath(this, data.getData());
            if (fileSizeAccepted(path)) {
                confirmDLPBeforeSending(path, () -> sendMediaMessage(MessageManager.getInstance().generateOneFileMessage(path,
                        getWith(), chatType, burnMode, attention, null, false, false)));
            }
        } else if (requestCode == 26) {
            sendMediaMessage(MessageManager.generateOneCardMessage(MessageManager.generateDefaultCardMessageBuilder(
                    data.getStringExtra("ucg-n"), null).setCardType(data.getStringExtra("select_a_chat"))
                    .setWith(getWith()).setChatType(chatType)));
        }
    }

    /**
     * Where the server has DLP on, a file's rule (who, which level) is set in the DLP confirm step, or it
     * is sent directly with none, as a broadcast does (NewBroadcastActivity); else it is sent at once.
     */
    private void confirmDLPBeforeSending(String path, DlpFileSender sendFile) {
        if (!AppConfigManager.getInstance().isSupportDLP()) {
            sendFile.sendFile();
            return;
        }
        List<String> paths = Collections.singletonList(path);
        DLPSendDialog sendDialog = DLPConfirmPopup.newInstance(this, getDisplayName(), paths, true, isGroupChat() ? group : null);
        sendDialog.setSendDirectlyListener(v -> {
            DLPManager.setNullDLPInfo(paths);
            sendFile.sendFile();
            sendDialog.dismiss();
        });
        sendDialog.setConfirmSendListener(() -> {
            sendFile.sendFile();
            sendDialog.dismiss();
            return Unit.INSTANCE;
        });
    }

    @Override
    public int getCancelBound() {
        return 0;
    }

    @NotNull
    @Override
    public RecordPopView getRecordAudioView() {
        if (recordPopView == null) {
            recordPopView = new RecordPopupController(getIBaseActivity());
        }
        return recordPopView;
    }

    @NotNull
    @Override
    public AudioSender getAudioSend() {
        return this;
    }

    /** Stops a recording; deleteRecord drops the file, isCancel marks it cancelled. */
    protected void stopVoiceRecord(boolean deleteRecord, boolean isCancel) {
        if (keyDownHandler != null) {
            keyDownHandler.stopRecord(deleteRecord, isCancel);
        }
    }

    protected void stopRecordingAudio(boolean deleteRecord, boolean isCancel) {
        stopVoiceRecord(deleteRecord, isCancel);
    }

    /** A failed message goes out again. */
    protected void resendFailedMessage(ChatMessage message) {
        message.setStatus("sending");
        notifyDataChanged();
        chatPresenter.sendOneMessage(message);
    }

    protected void showResendDialog(ChatMessage message) {
        getIBaseActivity().showAlertDialog(getString(StringResourceIds.send_message_failure), v -> {
            getIBaseActivity().dismissAlertDialog();
            resendFailedMessage(message);
        }, null);
    }

    /** Resends the failed ones among the selected messages and leaves selection. */
    protected void resendSelectedMessages() {
        getIBaseActivity().dismissAlertDialog();
        if (messageListAdapter == null) {
            return;
        }
        for (ChatMessage m : new ArrayList<>(messageListAdapter.getSelectedMessage())) {
            if ("error".equals(m.getStatus())) {
                resendFailedMessage(m);
            }
        }
        messageListAdapter.exitSelectMode();
        notifyDataChanged();
    }

    // ---- translation ----

    private void initTranslateViews() {
        aiTransformIcon = findViewById(ResourceIds.iv_ai_transform);
        aiTransformLayout = findViewById(ResourceIds.iv_ai_transform_layout);
        toLanText = findViewById(ResourceIds.to_lan_txt);
        translateContentEdit = findViewById(ResourceIds.translate_content_edit);
        transformWaitingView = findViewById(ResourceIds.transform_waiting_txt);
        aiTransformIcon.setOnClickListener(v -> showTranslateDialog());
        toLanText.setOnClickListener(v -> showLanguageDialog());
        findViewById(ResourceIds.stop_ai_transform_btn).setOnClickListener(v -> changeSentTranslate(false));
    }

    private boolean isAiTranslateAvailable() {
        return aiTranslateEnabled && translateConfig != null && UserManager.getInstance().isSupportAiTranslate();
    }

    public TranslateConfigData getTranslateConfigData() {
        return translateConfig;
    }

    /** Re-reads this session's translation settings and redraws what depends on them. */
    public void refreshTranslateStatus() {
        String with = getWith();
        if (with == null) {
            return;
        }
        int type = "group".equals(chatType) ? Akeychat.ChatType.GroupChat.getNumber() : Akeychat.ChatType.SingleChat.getNumber();
        translateConfig = SessionManager.getInstance().getTranslateConfigByWith(
                SessionManager.getTranslateConfigWithByPeer(with.split("@")[0], type), type);
        onTranslateReady();
    }

    /** The translate controls show whether sent messages are translated and into what. */
    protected void refreshTranslateUi() {
        if (!isAiTranslateAvailable()) {
            aiTransformIcon.setVisibility(View.GONE);
            aiTransformLayout.setVisibility(View.GONE);
            return;
        }
        boolean on = translateConfig.getOpenSent();
        aiTransformIcon.setVisibility(View.VISIBLE);
        aiTransformIcon.setImageResource(on ? DrawableResourceIds.translate_sv : DrawableResourceIds.translate_no_sv);
        aiTransformLayout.setVisibility(on ? View.VISIBLE : View.GONE);
        translateToLan = translateConfig.getHadSetLan() ? translateConfig.getTranslateToLan()
                : !TextUtils.isEmpty(translateConfig.getSourceLan()) ? translateConfig.getSourceLan()
                : translateConfig.getTranslateToLan();
        if (TextUtils.isEmpty(translateToLan)) {
            translateToLan = "en-US";
        }
        toLanText.setText(AKTools.getTranslateLanCurrentName(this, translateToLan));
        if (sentTranslateSwitch != null) {
            sentTranslateSwitch.setCheckedImmediatelyNoEvent(on);
        }
        if (rcvTranslateSwitch != null) {
            rcvTranslateSwitch.setCheckedImmediatelyNoEvent(translateConfig.getOpenRcv());
        }
    }

    protected void onNetworkStateChanged() {
        refreshTranslateUi();
    }

    /**
     * With sent translation on, the first send asks for the translation and shows it; the send
     * goes through once it is there (see prepareSendText). Returns whether to send now.
     */
    protected boolean checkTranslateBeforeSend(String content) {
        if (!isAiTranslateAvailable() || !translateConfig.getOpenSent()) {
            return true;
        }
        if (translateState == 0) {
            translateState = 1;
            transformWaitingView.setVisibility(View.VISIBLE);
            requestTranslation(content);
            return false;
        }
        return translateState == 2;
    }

    protected boolean needTranslateBeforeSend(String content) {
        return checkTranslateBeforeSend(content);
    }

    /**
     * The text to send and the typed original: with a translation ready the translation is sent
     * and the typed text becomes its original. first is false when nothing is left to send.
     */
    protected Pair<Boolean, String[]> prepareSendText(String text, String original) {
        String content = text;
        String extra = original;
        if (isAiTranslateAvailable() && translateConfig.getOpenSent() && translateState == 2) {
            String translation = translateContentEdit.getText().toString();
            if (!TextUtils.isEmpty(translation)) {
                extra = text;
                content = translation;
            }
        }
        content = AkeyChatUtils.checkTextBeforeSend(content);
        return new Pair<>(!TextUtils.isEmpty(content), new String[]{content, extra});
    }

    protected Pair<Boolean, String[]> checkTranslateSend(String text, String original) {
        return prepareSendText(text, original);
    }

    private void requestTranslation(String content) {
        String randomId = "translate-" + StringUtils.genMessageUniqueId();
        translateRandomId = randomId;
        Observable.just(content)
                .map(s -> (TranslateSentLanIQ) XmppConnectionManager.Companion.getInstance().sendIQDirectly(
                        new TranslateSentLanIQ(translateConfig, s, randomId, translateToLan, "")))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(iq -> {
                    Akeychat.TranslateInfoIQResponse response = iq.getMResponse();
                    if (response != null && response.getResult().getReturnCode() == 0 && response.hasTransInfoRespsonse()) {
                        onTranslateResponse(response.getTransInfoRespsonse());
                    } else {
                        onTranslateFailed();
                    }
                }, e -> onTranslateFailed());
    }

    private void onTranslateResponse(Akeychat.TranslateInfoResponse response) {
        if (!translateRandomId.equals(response.getRandomId())) {
            return;
        }
        transformWaitingView.setVisibility(View.GONE);
        if (response.getTranRes().getNumber() == 1) {
            translateContentEdit.setText(response.getTranslation());
            translateContentEdit.setVisibility(View.VISIBLE);
            translateState = 2;
        } else {
            onTranslateFailed();
        }
    }

    private void onTranslateFailed() {
        transformWaitingView.setVisibility(View.GONE);
        translateState = 0;
        getIBaseActivity().showToast(StringResourceIds.lng_aitranslate_state_fail_4);
    }

    /** The bottom dialog with the switches for translating sent and received messages. */
    private void showTranslateDialog() {
        Dialog dialog = new Dialog(this);
        View root = getLayoutInflater().inflate(LayoutResourceIds.chat_transform_bottom_dialog, null);
        root.findViewById(ResourceIds.outBtn).setOnClickListener(v -> dialog.dismiss());
        sentTranslateSwitch = root.findViewById(ResourceIds.transform_sent_btn);
        rcvTranslateSwitch = root.findViewById(ResourceIds.transform_rcv_btn);
        sentTranslateSwitch.setCheckedImmediatelyNoEvent(translateConfig.getOpenSent());
        rcvTranslateSwitch.setCheckedImmediatelyNoEvent(translateConfig.getOpenRcv());
        sentTranslateSwitch.setOnCheckedChangeListener((b, checked) -> changeSentTranslate(checked));
        rcvTranslateSwitch.setOnCheckedChangeListener((b, checked) -> changeRcvTranslate(checked));
        dialog.setOnDismissListener(d -> refreshTranslateUi());
        showBottomDialog(dialog, root);
    }

    private void changeSentTranslate(boolean on) {
        getIBaseActivity().showPGDialog(getString(StringResourceIds.waiting));
        ((ObservableSubscribeProxy) SessionManager.getInstance().changeSessionTranslateConfig(this, translateConfig, 1, on)
                .as(bindAutoDispose())).subscribe(new BaseChatActivity$CheckedSwitchObserver(this, on));
    }

    private void changeRcvTranslate(boolean on) {
        getIBaseActivity().showPGDialog(getString(StringResourceIds.waiting));
        ChatMessage last = SessionManager.getInstance().getLastMessage(getWith());
        ((ObservableSubscribeProxy) SessionManager.getInstance().changeSessionTranslateConfig(this, translateConfig, 2,
                        last == null ? 0L : last.getmSeqNO(), on, "")
                .as(bindAutoDispose())).subscribe(new BaseChatActivity$RcvTranslateObserver(this, on));
    }

    /** Sets the language received messages are translated into. */
    public Observable setRcvTranslateLan(String lan) {
        return SessionManager.getInstance().changeSessionTranslateConfig(this, translateConfig, 3, lan)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(r -> AppConfigManager.getInstance().setRcvTranslateLan(lan, true));
    }

    /** The bottom list of languages to translate sent messages into. */
    private void showLanguageDialog() {
        Dialog dialog = new Dialog(this);
        View root = getLayoutInflater().inflate(LayoutResourceIds.chat_choose_transform_to_bottom_dialog, null);
        RecyclerView lanList = root.findViewById(ResourceIds.lan_list);
        ArrayList<LanItemData> items = new ArrayList<>();
        for (SupportTranslateLanInfo info : AppConfigManager.getInstance().getSupportTranslateLanList()) {
            String key = info.getKey();
            items.add(new LanItemData(key.hashCode(), AKTools.getTranslateLanCurrentName(this, key), info.getNativeName(),
                    key.equals(translateToLan), key));
        }
        lanList.setLayoutManager(new LinearLayoutManager(this));
        lanList.setAdapter(new LanItemAdapter(new BaseChatActivity$LanTranslateItemClickListener(this, items, dialog), items));
        root.findViewById(ResourceIds.outBtn).setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> refreshTranslateUi());
        showBottomDialog(dialog, root);
    }

    private void showBottomDialog(Dialog dialog, View root) {
        dialog.setContentView(root);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(ColorRes2.transparent_absolute);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    // ---- the message list (ChatContract) ----

    public void bindListViewAdapter(MessageListAdapter adapter) {
        messageListAdapter = adapter;
        chatAdapter = adapter;
    }

    @Override
    public MessageListAdapter getAdapter() {
        return messageListAdapter;
    }

    @Override
    public void inflateAdapter(List items) {
        MessageListAdapter adapter = new MessageListAdapter(getIBaseActivity(), (List<ChatMessageItem>) items, chatType,
                group, messageRecyclerView);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageRecyclerView.setAdapter(adapter);
        bindListViewAdapter(adapter);
    }

    private LinearLayoutManager layoutManager() {
        return (LinearLayoutManager) messageRecyclerView.getLayoutManager();
    }

    @Override
    public void notifyDataChanged() {
        if (messageListAdapter != null) {
            messageListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataChanged(boolean keepPosition) {
        notifyDataChanged();
        if (!keepPosition && messageListAdapter != null && messageListAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageListAdapter.getItemCount() - 1);
        }
    }

    /**
     * A new row follows the list down while the list is at its bottom; otherwise the jump button
     * appears.
     */
    @Override
    public void notifyItemAdded(int position) {
        boolean atBottom = isListAtBottom();
        messageListAdapter.notifyItemInserted(position);
        if (atBottom) {
            messageRecyclerView.scrollToPosition(position);
        } else {
            displayFastDown();
        }
    }

    @Override
    public void notifyItemAdded(int position, int count) {
        messageListAdapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void notifyItemChanged(int position) {
        messageListAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyMessageReadStatusChanged(int position, ChatMessage message) {
        messageListAdapter.updateMessageReadStatus(position, message);
    }

    @Override
    public void updateItemView(int position, int childIndex) {
        messageListAdapter.notifyItemChanged(position);
    }

    @Override
    public void updateSendProgress(int percent, ChatMessage message, String state) {
        messageListAdapter.updateItemWhenSendingFile(percent, message, state);
    }

    @Override
    public void addTipsMessage(ChatMessageItem item) {
        List<ChatMessageItem> items = messageListAdapter.getItems();
        items.add(item);
        notifyItemAdded(items.size() - 1);
    }

    @Override
    public void afterRemoveMessage(ChatMessage message) {
        Object quoted = replyView.getTag();
        if (quoted instanceof ChatMessage && ((ChatMessage) quoted).getUniqueId().equals(message.getUniqueId())) {
            showReplyView(false, null);
        }
        notifyDataChanged();
    }

    /** Ends the pull-to-load; with complete set there is nothing older to pull. */
    @Override
    public void loadMsgComplete(boolean complete) {
        pullRefreshLayout.setRefreshing(false);
        pullRefreshLayout.setEnabled(!complete);
    }

    @Override
    public int getFirstVisibleItemPosition() {
        return layoutManager().findFirstVisibleItemPosition();
    }

    @Override
    public int getLastVisibleItemPosition() {
        return layoutManager().findLastVisibleItemPosition();
    }

    @Override
    public int firstMessageItemFromTop() {
        View first = messageRecyclerView.getChildAt(0);
        return first == null ? 0 : first.getTop();
    }

    @Override
    public int getAllChildViewsCount() {
        return messageListAdapter == null ? 0 : messageListAdapter.getItemCount();
    }

    @Override
    public int getChildCount() {
        return messageRecyclerView.getChildCount();
    }

    @Override
    public View getChildView(int index) {
        return messageRecyclerView.getChildAt(index);
    }

    @Override
    public boolean checkIsLastItemCompleteVisible() {
        int count = getAllChildViewsCount();
        return count == 0 || layoutManager().findLastCompletelyVisibleItemPosition() == count - 1;
    }

    protected boolean isListAtBottom() {
        int count = getAllChildViewsCount();
        return count == 0 || getLastVisibleItemPosition() >= count - 1;
    }

    /** New messages are pulled after a sync only while the newest ones are on screen. */
    protected boolean isSyncNeeded() {
        return isListAtBottom();
    }

    @Override
    public void positioningMessageListView(int position, boolean smooth, int offsetY) {
        if (smooth) {
            messageRecyclerView.smoothScrollToPosition(position);
        } else {
            layoutManager().scrollToPositionWithOffset(position, offsetY);
        }
    }

    @Override
    public void positioningForAfterLoadOnePage(int position, int offsetY) {
        layoutManager().scrollToPositionWithOffset(position, offsetY);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return messageRecyclerView;
    }

    @Override
    public PullRefreshLayout getPullRefreshLayout() {
        return pullRefreshLayout;
    }

    @Override
    public void displayFastDown() {
        fastDownView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFastDown() {
        fastDownView.setVisibility(View.GONE);
    }

    @Override
    public void showOrHideStopBtn(boolean show) {
        stopAiButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isPlaintChat() {
        return false;
    }

    public AKSessionBean getCurrentSession() {
        return chatPresenter == null ? null : chatPresenter.getSessionInfo();
    }

    /** The burn mode new messages go out with. */
    public String getDestroy() {
        return burnMode;
    }

    public List<ChatMessage> getAllImageMessage() {
        return chatPresenter.getAllImageMessage();
    }

    /**
     * Messages forwarded into this chat ("message.im.key") are sent once its list is loaded.
     */
    public void maybeTransformMessage() {
        ChatMessage forwarded = getIntent().getParcelableExtra("message.im.key");
        if (forwarded == null) {
            return;
        }
        getIntent().removeExtra("message.im.key");
        Object target = group != null ? group : UserManager.getInstance().getUserInfoByName(getName());
        MessageManager.getInstance().newTransform(getIBaseActivity(), new ArrayList<>(Collections.singletonList(forwarded)), null,
                new app.forward.ResultCallback() {
                    @Override
                    public void onSuccess() { // the list shows the copy sent
                        runOnUiThread(() -> chatPresenter.handleRefreshEvent(new ChatMessageChangeEvent(null, false)));
                    }

                    @Override
                    public void onFailed() {
                        showToast(getString(StringResourceIds.forwarding_failed));
                    }
                }, new ArrayList<>(Collections.singletonList(target)), false, false, false, "");
    }

    // ---- ToolView and AdapterListView ----

    @Override
    public void showLoading(boolean show) {
        if (show) {
            showPGDialog(null, getString(StringResourceIds.waiting));
        } else {
            dismissPGDialog();
        }
    }

    /** Only a chat with a classify tool shows it; a plain chat has none to show. */
    @Override
    public void showToolView(boolean show, List<ChatMessage> messages) {
        if (!show && longClickPopup != null) {
            longClickPopup.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        getIBaseActivity().showToast(msg);
    }

    // ---- adapter listeners ----

    protected void setupCardListener() {
        messageListAdapter.setmCardListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    openCardMessage((ChatMessage) v.getTag());
                }
            }
        });
    }

    protected void setupShareListener() {
        messageListAdapter.setShareWebListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                ChatMessage message = (ChatMessage) v.getTag();
                if (!isIgnoreClick() && message.getShareInfo() != null) {
                    AkeyChatUtils.startShareWebViewActivity(message.getShareInfo(), BaseChatActivity.this);
                }
            }
        });
        messageListAdapter.setmArticleListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick() && v.getTag() instanceof IMMessage.ArticleMsgInfo) {
                    AkeyChatUtils.startArticleViewActivity((IMMessage.ArticleMsgInfo) v.getTag(), BaseChatActivity.this);
                }
            }
        });
    }

    /** A tap on a quoted message's header jumps to that message. */
    protected void setupAtListeners() {
        messageListAdapter.setRefTextClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    handleMessageQuote((ChatMessage) v.getTag(), v);
                }
            }
        });
    }

    protected void setupNotifyListeners() {
        messageListAdapter.setmVoteListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                if (!isIgnoreClick()) {
                    openVoteInfo((ChatMessage) v.getTag());
                }
            }
        });
        setupTranslateListeners();
    }

    protected void setupExtraClickListeners() {
        setupAtListeners();
        setupTranslateListeners();
    }

    private void setupTranslateListeners() {
        messageListAdapter.setOpenTranslateSendListener(v -> showTranslateDialog());
        messageListAdapter.setCopyOriginalContentListener(v -> {
            copyText(((ChatMessage) v.getTag()).getOriginal_content());
            return true;
        });
    }

    // ---- opening messages ----

    protected void openCardMessage(ChatMessage message) {
        IMMessage.CardInfo card = message.getCardInfo();
        if (card != null) {
            AkeyChatUtils.recogniseCardInfo(card, getIBaseActivity())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AkeyChatUtils.generateUGCHandleSubscriber(getIBaseActivity(), this, false, null));
        }
    }

    /** A vote message opens the list of the group's votes, where it can be answered. */
    protected void openVoteInfo(ChatMessage message) {
        Intent intent = new Intent(this, GroupVoteActivity.class);
        intent.putExtra("aim_group", getName());
        startActivity(intent);
    }

    /** Opens the detail of the review a review message announces. */
    protected void reviewGroupMessage(ChatMessage message) {
        Akeychat.MucReviewMessageInfo info = message == null ? null : message.getmReviewInfo();
        if (info == null) {
            Log.w(TAG, "no review info in the message");
            return;
        }
        Intent intent = new Intent(this, ReviewInfoActivity.class);
        intent.putExtra("review_id", info.getMucReviewId());
        intent.putExtra("aim_group", getName());
        startActivity(intent);
    }

    /** Opens a downloaded file message. */
    protected void openAttachment(ChatMessage message) {
        AkeyChatUtils.openFileUnfied(this, message.getAttachment().getSrcUri(), message);
    }

    protected void openFileMessage(ChatMessage message) {
        openAttachment(message);
    }

    /** Jumps to the message the given one quotes. */
    protected void handleMessageQuote(ChatMessage message, View v) {
        ChatMessage quoted = message.getRefMessage();
        if (quoted != null) {
            chatPresenter.jumpToMessage(quoted, false);
        }
    }

    /** The image file of the message, for reading a QR code in it. */
    protected String getQrCodeUri(ChatMessage message) {
        Attachment attachment = message.getAttachment();
        if (attachment == null || !FileUtil.checkPathValid(attachment.getSrcUri())) {
            return null;
        }
        return attachment.getSrcUri();
    }

    // ---- reading and playing ----

    /** Marks a received message read here and tells the server. */
    protected void markMessageRead(ChatMessage message) {
        message.setReadStatus("read");
        String uid = message.getUniqueId();
        String with = message.getWith();
        Observable.just(uid).subscribeOn(Schedulers.io()).subscribe(id -> {
            MessageManager.getInstance().updateReadStatusByUniqueId(id, "read");
            ArrayList<String> ids = new ArrayList<>();
            ids.add(id);
            MessageManager.setReadToServer(ids, with, chatType);
        }, e -> Log.e(TAG, "mark read failed: " + e.getMessage()));
    }

    protected void markFileRead(ChatMessage message) {
        markMessageRead(message);
    }

    /**
     * Plays a voice message; an unread one is marked read, and when it ends the next unread voice
     * message plays.
     */
    protected void playAudioMessage(ChatMessage message, boolean unread) {
        Attachment attachment = message.getAttachment();
        if (attachment == null || !FileUtil.checkPathValid(attachment.getSrcUri())) {
            getIBaseActivity().showToast(StringResourceIds.media_file_does_not);
            return;
        }
        releaseAudioPlayback();
        if (unread) {
            markMessageRead(message);
            chatPresenter.refreshMessageReadStatus(message);
        }
        try {
            audioPlayer.setDataSource(attachment.getSrcUri());
            audioPlayer.setOnCompletionListener(mp -> onAudioPlayed(message, unread));
            audioPlayer.prepare();
            audioPlayer.start();
            audioPlaying = true;
            messageListAdapter.setmClickAudioMessageId(message.getUniqueId());
            notifyDataChanged();
        } catch (IOException | IllegalStateException e) {
            releaseAudioPlayback();
            getIBaseActivity().showToast(e.getMessage());
        }
    }

    private void onAudioPlayed(ChatMessage message, boolean wasUnread) {
        releaseAudioPlayback();
        if (wasUnread) {
            chatPresenter.getNextUnReadAudioMsg(message)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::resendMessage, e -> Log.i(TAG, "no more unread voice"));
        }
    }

    protected void handleAudioMessage(ChatMessage message, boolean unread) {
        playAudioMessage(message, unread);
    }

    /** A tap on a voice message stops it when it is the one playing, and plays it otherwise. */
    protected void onAudioMessageClick(View v) {
        ChatMessage message = (ChatMessage) v.getTag();
        if (audioPlaying && message.getUniqueId().equals(getPlayingAudioUniqueId())) {
            releaseAudioPlayback();
        } else {
            playAudioMessage(message, "unread".equals(message.getReadStatus()));
        }
    }

    protected void releaseAudioPlayback() {
        if (audioPlayer != null) {
            audioPlayer.reset();
        }
        audioPlaying = false;
        if (messageListAdapter != null) {
            messageListAdapter.setmClickAudioMessageId(null);
            notifyDataChanged();
        }
    }

    protected void stopPlayingAudio() {
        releaseAudioPlayback();
    }

    @Override
    public void stopPlayAudio() {
        releaseAudioPlayback();
    }

    @Override
    public String getPlayingAudioUniqueId() {
        return audioPlaying && messageListAdapter != null ? messageListAdapter.getClickAudioMessageId() : null;
    }

    /** While the chat is left, a voice message stops and the draft stays in the edit box. */
    protected void pauseChatState() {
        if (audioPlaying) {
            releaseAudioPlayback();
        }
        getIBaseActivity().closeInput();
    }

    // ---- the long-press menu ----

    /**
     * The menu entries the message allows, by operation code. Forward and collect swap codes
     * between a group (5 collect, 14 forward) and other chats (5 forward, 14 collect), as each
     * chat's handler reads them.
     */
    protected Observable<ArrayList<MsgLongClickMenuItem>> getLongClickMenuItems(ChatMessage message) {
        return Observable.fromCallable(() -> {
            ArrayList<MsgLongClickMenuItem> items = new ArrayList<>();
            boolean group = "group".equals(chatType);
            boolean mine = "send_message".equals(message.getDir());
            String type = message.getType();
            if ("text".equals(type)) {
                items.add(new MsgLongClickMenuItem(2, getString(StringResourceIds.copy)));
                if (!TextUtils.isEmpty(message.getOriginal_content())) {
                    items.add(new MsgLongClickMenuItem(3, getString(StringResourceIds.copy_to_clipboard)));
                }
            }
            items.add(new MsgLongClickMenuItem(21, getString(StringResourceIds.reply)));
            if (chatPresenter.beforeOpCheckTransmit(message, false)) {
                items.add(new MsgLongClickMenuItem(group ? 14 : 5, getString(StringResourceIds.transmit)));
            }
            if (chatPresenter.beforeOpCheckCollect(message, false, false)) {
                items.add(new MsgLongClickMenuItem(group ? 5 : 14, getString(StringResourceIds.favorites_tab_name_text)));
            }
            if (chatPresenter.beforeOpCheckDelete(message, false)) {
                items.add(new MsgLongClickMenuItem(6, getString(StringResourceIds.delete)));
            }
            if (chatPresenter.beforeOpCheckRemoteDestroy(message, false)) {
                items.add(new MsgLongClickMenuItem(7, getString(StringResourceIds.remote_destory)));
                if (mine) {
                    items.add(new MsgLongClickMenuItem(19, getString(StringResourceIds.approval_withdraw)));
                }
            }
            if ("image".equals(type)) {
                items.add(new MsgLongClickMenuItem(15, getString(StringResourceIds.recognize_qr_code)));
                items.add(new MsgLongClickMenuItem(18, getString(StringResourceIds.emoticon_msg_add)));
            }
            if (message.getAttachment() != null && chatPresenter.beforeOpCheckMessageAttach(message, false)) {
                items.add(new MsgLongClickMenuItem(10, getString(StringResourceIds.save_as)));
            }
            items.add(new MsgLongClickMenuItem(16, getString(StringResourceIds.multi_select)));
            return items;
        });
    }

    /** The menu over the long-pressed message; an entry goes to onMenuItemClick. */
    protected void showLongClickMenu(ArrayList<MsgLongClickMenuItem> items, View anchor, ChatMessage message) {
        if (items.isEmpty() || isFinishing()) {
            return;
        }
        ListView list = new ListView(this);
        list.setAdapter(new LongClickMenuAdapter(this, items));
        AKeyDialog dialog = new AKeyDialog(this).setContentView(list).setCanceledOnTouchOutside(true);
        list.setOnItemClickListener((parent, view, position, id) ->
                onMenuItemClick(message, (MsgLongClickMenuItem) view.getTag(), anchor));
        longClickPopup = dialog;
        menuMessage = message;
        dialog.show();
    }

    /**
     * The operations both chats share; returns whether the code was one of them (3: copy the
     * untranslated original).
     */
    protected boolean handleCommonOp(int opType) {
        if (opType == 3 && menuMessage != null) {
            copyText(menuMessage.getOriginal_content());
            return true;
        }
        return false;
    }

    protected boolean handleBaseOp(int opType) {
        return handleCommonOp(opType);
    }

    /** Starts choosing several messages, this one chosen first. */
    protected void startSelectMode(ChatMessage message) {
        messageListAdapter.enterSelectMode();
        messageListAdapter.addASelectedMsgIntoRAM(message);
        notifyDataChanged();
    }

    protected void showMessageDetail(ChatMessage message) {
        StringBuilder detail = new StringBuilder();
        detail.append(message.getTime()).append('\n').append(message.getFrom());
        if (message.getAttachment() != null) {
            detail.append('\n').append(message.getFileName()).append(' ').append(message.getAttachment().getSize());
        }
        getIBaseActivity().showAlertDialog(getString(StringResourceIds.group_msg_detail), detail.toString(),
                v -> getIBaseActivity().dismissAlertDialog());
    }

    protected void showMessageDetail(ChatMessage message, View v) {
        showMessageDetail(message);
    }

    /** Forwards a message: an article to a chat, anything else to users chosen next. */
    protected void forwardMessage(ChatMessage message, Object tag) {
        if (!chatPresenter.beforeOpCheckTransmit(message, true)) {
            return;
        }
        if (tag instanceof IMMessage.ArticleMsgInfo) {
            AkeyChatUtils.prepareTransmitArticle((IMMessage.ArticleMsgInfo) tag, this);
            return;
        }
        atUsers = message;
        selectCallback = message;
        Intent intent = new Intent(this, UserListActivity.class);
        intent.putExtra("purpose", "select_any_users");
        startActivityForResult(intent, REQUEST_FORWARD_TO_USERS);
    }

    /** Keeps a message (an article item on its own) in the cloud favourites. */
    protected void addToFavorites(ChatMessage message, Object tag) {
        ChatMessage target = tag instanceof IMMessage.ArticleMsgInfo
                ? MessageManager.generateOneArticleMessage((IMMessage.ArticleMsgInfo) tag, chatType, getWith()) : message;
        if (chatPresenter.beforeOpCheckCollect(target, true, false)) {
            AkeyChatUtils.transmitToAKCloud(target, getIBaseActivity());
        }
    }

    protected void addToRecord(ChatMessage message, Object tag) {
        addToFavorites(message, tag);
    }

    /** Shares a message outside the app: its file, or its text. */
    protected void shareMessage(ChatMessage message) {
        Attachment attachment = message.getAttachment();
        if (attachment != null && FileUtil.checkPathValid(attachment.getSrcUri())) {
            AkeyChatUtils.shareToPhone(attachment.getSrcUri(), this);
        } else {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, message.getContent());
            startActivity(Intent.createChooser(send, getString(StringResourceIds.share_web)));
        }
    }

    protected void showDeleteLocalMsgDialog(ChatMessage message) {
        getIBaseActivity().showAlertDialog(getString(StringResourceIds.dialog_delete_local_msg), v -> {
            getIBaseActivity().dismissAlertDialog();
            deleteMessage(message);
        }, null);
    }

    /** Deletes a message here only. */
    protected void deleteMessage(ChatMessage message) {
        if (!chatPresenter.beforeOpCheckDelete(message, true)) {
            return;
        }
        String uid = message.getUniqueId();
        Observable.just(uid).map(id -> MessageManager.getInstance().delMessageByUniqueId(id))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(count -> chatPresenter.removeMessage(message), e -> showToast(e.getMessage()));
    }

    /** Asks for the message to be destroyed on every side. */
    protected void handleRemoteDestroy(ChatMessage message) {
        if (!chatPresenter.beforeOpCheckRemoteDestroy(message, true)) {
            return;
        }
        Intent intent = new Intent(AppConstants.remoteDestroyAction);
        intent.putExtra("immessage.remotedestroy.key.message", message);
        sendBroadcast(intent);
    }

    protected void handleFavoriteOrWithdraw(ChatMessage message) {
        handleRemoteDestroy(message);
    }

    /** The message can be acted on only while the AKey allows it. */
    protected boolean isAKeyEffective() {
        return AKeyManager.isSecurity() || isPlaintChat();
    }
}
