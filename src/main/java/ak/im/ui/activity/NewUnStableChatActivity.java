/*
 * Runs a one-to-one chat whose messages expire after a chosen number of seconds; the timer can
 * also be turned off. Messages come from UnstableChatManager and are rebuilt into the list adapter
 * whenever the pool refreshes. A wheel dialog, which sets the local time, and a broadcast
 * receiver, which reports the peer's time, both end in applyUnstableTime; it stores the seconds in
 * the manager and restarts its check. The activity binds AKCoreService to send config and destroy
 * calls. It also swaps the audio mode, the wake lock and the proximity sensor for voice playback
 * across the pause and resume callbacks. Leaving deletes every message held by the manager.
 */
package ak.im.ui.activity;

import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import app.im.StyleResources;
import app.im.AppContextHolder;
import ak.application.AKApplication;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.DownloadFileManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.UnstableChatManager;
import ak.im.service.AKCoreService;
import app.im.ui.view.ChatUtilGridView;
import app.im.ui.view.FaceRelativeLayout;
import app.im.ui.view.PullDownList;
import app.im.ui.view.MessageListAdapter;
import app.im.ui.view.WheelViewDialog;
import ak.im.ui.wheelview.WheelView;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.SoundMeter;
import im.utils.WakeLock;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import im.utils.ImageUtil;
import im.utils.ScreenLock;
import app.presenter.impl.IRecordAudioViewPresenterImpl;
import ak.view.AKeyDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDiskIOException;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;

import ble.aidl.ICoreService;

import app.task.AudioDownloadTask;

import event.UnstableChatCloseEvent;
import event.UnreadChangedEvent;
import event.ChatRefreshEvent;
import event.FileSendAllowEvent;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import wheel.WheelTextAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pjsip.pjsua2.app.VoIpManager;

import app.ui.callback.MessageClickListener;

import codec.StringHelper;

/**
 * Extends AChatActivity and uses many fields it does not declare, such as chatUser, chatItems,
 * chatAdapter, mediaPlayer, audioManager, inCallMode and faceRelativeLayout, so these are
 * inherited. Nearly all UI state is created in init, which therefore has to run right after
 * setContentView in onCreate.
 */
public class NewUnStableChatActivity extends AChatActivity {
    private static final String TAG = "NewUnStableChatActivity";
    /**
     * 闪聊时间
     */
    private String selectedTimeText=null;
    private TextView unreadCountText;
    private ImageView onlineImage;
    /**
     * Holds eight labels in this order: 1, 2, 5, 10, 15, 30 and 60 seconds, then off. init builds
     * the list. The wheel dialog, the broadcast receiver and the manager's current_select value
     * all address entries by this index.
     */
    private ArrayList<String> timeOptions;
    private int timerSeconds = 0;
    /**
     * The default of 4 points at the 15-second label, the fifth entry of timeOptions.
     */
    private int selectedIndex = 4;
    /**
     * Cleared together with pendingDialogId by the ChatRefreshEvent handler, but only when the
     * event source's id equals pendingDialogId.
     */
    private AKeyDialog pendingDialog = null;
    private String pendingDialogId = null;
    /**
     * Set by onTimeDialogPositive from a comparison of the two config timestamps. When it is true,
     * that call skips applying the local time once and then resets the flag to false.
     */
    private boolean recvTimeIsStandard=false;//闪聊时收方的时间是否为准
    /**
     * Registered in onCreate for the timer-set action and unregistered in onDestroy.
     */
    private CallBroadcastReceiver mReceiver;
    /**
     * Stays null until the service connection delivers a binder. Every remote call in this class
     * first checks it for null.
     */
    protected ICoreService coreService = null;
    /**
     * Set to true on connect. destroyUnstableChat needs both this flag and a non-null coreService
     * before it makes its remote call.
     */
    protected boolean serviceBound = false;
    protected WakeLock wakeLock;
    private ScreenLock keyguardLock;
    /**
     * Holds the voice-call stream volume read in init, and stays -1 until then.
     * resetReceiverVolume writes it back after playback and on destroy.
     */
    private int currentVolume = -1;
    /**
     * Turns the raw binder into the ICoreService proxy. A disconnect nulls the proxy, so later
     * calls are skipped instead of failing.
     */
    protected ServiceConnection coreConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            coreService = ICoreService.Stub.asInterface(service);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            coreService = null;
        }

    };

    @Override
    protected void updateUnreadState() {
        User user = chatUser;
        if (user != null) {
            EventBusHelper.sendEvent(new UnreadChangedEvent(user.getJID()));
        }
    }

    @Override
    protected void refreshMessagePool(boolean isFirstRefresh) {
        super.refreshMessagePool(isFirstRefresh);
        reloadMessageList();
        refreshSecurityView();
        onExtraRefresh();
    }

    /**
     * Rebuilds chatItems from the manager's full message list. The existing list is cleared
     * instead of replaced because chatAdapter was built in init around this same list object, so a
     * new list would not reach the adapter.
     */
    protected void refreshChatMessageList() {
        Log.i(TAG, "refreshChatMessageList start on " + TimeUtils.getCurDateStr());

        List<ChatMessage> totalList = getAllUnstableMessages();
        // A null result returns early and leaves the previous items on screen untouched.
        if (null == totalList) {
            return;
        }
        if (null != chatItems) {
            chatItems.clear();
        } else {
            chatItems = new ArrayList<>();
        }

        int start;
        // The outer pass converts one message; the inner loop then takes each following message
        // with the same calendar day as that first one. Every message is therefore added once, in
        // its original order. Example: days D1, D1, D2 gives item 0 from the outer pass, item 1
        // from the inner loop, and item 2 from the next outer pass. Timestamps must be numeric
        // strings for Long.parseLong.
        for (start = 0; start < totalList.size(); ) {
            ChatMessage chatMessage = totalList.get(start);
            long curSendTime = Long.parseLong(chatMessage.getTimestamp());
            ChatMessageItem chatItem = toChatItem(chatMessage);
            chatItems.add(chatItem);
            start++;
            while (true) {
                if (start < totalList.size()) {
                    ChatMessage tmp = totalList.get(start);
                    long nextSendTime = Long.parseLong(tmp.getTimestamp());
                    boolean sameDay = TimeUtils.isTheSameDay(curSendTime, nextSendTime);
                    if (sameDay) {
                        chatItem = toChatItem(tmp);
                        chatItems.add(chatItem);
                        start++;
                        continue;
                    }
                }
                break;
            }
        }
        // One full data-set change is signalled after the whole rebuild, not one per item.
        chatAdapter.notifyDataSetChanged();
        Log.i(TAG, "adapter size:" + chatAdapter.getItemCount() + ",chat itmes hash code:" + chatItems.hashCode());
    }

    @Override
    public void dismissPGDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    /**
     * An empty hook that runs last in refreshMessagePool, so a subclass can add work after the
     * list and header are updated.
     */
    protected void onExtraRefresh() {
    }

    @Override
    public void showToast(String msg) {
        getIBaseActivity().showToast(msg);
    }

    @Override
    public void showToast(int resId) {
        getIBaseActivity().showToast(resId);
    }

    @Override
    public Context getContext() {
        return getIBaseActivity().getContext();
    }

    /**
     * Reads the count straight from UnstableChatManager; this method applies no filter by peer.
     */
    public int getUnreadCount() {
        return UnstableChatManager.getIntance().getUnreadCount();
    }


    /**
     * Handles the timer-set broadcast. It takes the peer's time from the manager and normalises it
     * to match a timeOptions label, then updates the selection, title, subtitle and toast. Finally
     * it applies the time through applyUnstableTime.
     */
    class CallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (intent == null) {
                return;
            }
            intent.getAction();
            // The chat is marked over before matching. applyUnstableTime clears the mark again
            // unless the time is "0".
            UnstableChatManager.getIntance().setIsOver(true);
            String time = UnstableChatManager.getIntance().getmRecvSetTime();
            // "0" is swapped for the localised off label so that it can match the last timeOptions
            // entry.
            if("0".equals(UnstableChatManager.getIntance().getmRecvSetTime())){
                time = ResourceUtils.getString(getContext(),StringResourceIds.settime_unstablechat_off);
            }else {
                // Strips one trailing "s" or "秒", then every space. Example: "15 s" becomes "15 "
                // and then "15", which matches a label equal to "15" or "15 s".
                if (time.endsWith("s") || time.endsWith("秒")) {
                    time = time.substring(0, time.length() - 1);
                }
                time = time.replaceAll(" ", "");
            }
            // When no label matches, selectedIndex and the title keep their old values, but the
            // time is still applied below.
            for (int i = 0; i < timeOptions.size(); i++) {
                if (timeOptions.get(i).equals(time)|| timeOptions.get(i).equals(time + " s")) {
                    selectedIndex = i;
                    UnstableChatManager.getIntance().setCurrent_select(i);

                    if(UnstableChatManager.getIntance().getmRecvSetTime().equals("0")){
                        getIBaseActivity().showToast(StringResourceIds.settime_unstablechat_off_t);
                        titleView.setText(ResourceUtils.getString(context,StringResourceIds.time_select_time_set_x,ResourceUtils.getString(context,StringResourceIds.settime_unstablechat_off)));
                        subtitleView.setVisibility(View.GONE);
                    }else {
                        // The title shows the matched label, while the subtitle shows the
                        // normalised number plus "s", for example "30s".
                        String time_tmp = timeOptions.get(selectedIndex);
                        titleView.setText(ResourceUtils.getString(context,StringResourceIds.time_select_time_set_x,time_tmp));
                        subtitleView.setText(time + "s");
                        subtitleView.setVisibility(View.VISIBLE);
                        getIBaseActivity().showToast(ResourceUtils.getString(context,StringResourceIds.settime_unstablechat)
                                + timeOptions.get(selectedIndex));
                    }

                    break;
                }
            }
            // The manager's raw value is passed on because applyUnstableTime does its own suffix
            // stripping and parsing.
            applyUnstableTime(UnstableChatManager.getIntance().getmRecvSetTime());
        }


    }

    /**
     * Writes the earlier captured voice-call volume back with flag 0, so no volume UI appears. If
     * init has not run yet, -1 is what gets written.
     */
    private void resetReceiverVolume() {
        if (audioManager == null) {
            Log.w(TAG, "audio manager is null");
            return;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
        Log.d(TAG, "resetReceiverVolume  mCurrentVolume: " + currentVolume);
    }

    /**
     * Reads the current music-stream volume and sets the same value back, which leaves the level
     * as it is.
     */
    private void restoreStreamVolume() {
        if (audioManager == null) {
            Log.w(TAG, "audio manager is null");
            return;
        }
        int mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolume, 0);
    }

    /**
     * Marks the chat over and deletes every stored message before finishing, then notifies the
     * service. finish does not stop this method, so the remote call still runs. A RemoteException
     * is only printed, and local data is already gone by then.
     */
    private void destroyUnstableChat() {
        UnstableChatManager.getIntance().setIsOver(true);
        UnstableChatManager.getIntance().deleteAllUnstableMessage();
        finish();
        if (coreService != null && serviceBound) {
            try {
                coreService.unstablechat_destroy(UserManager.getInstance().getUserMe().getJID(), chatUser.getJID(),
                        UnstableChatManager.getIntance().getmActiveUnstableChatID());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Feeds the timeOptions strings to the wheel, using the secondsitem layout with seconds_item
     * as its text view.
     */
    private class TimeWheelAdapter extends WheelTextAdapter {
        ArrayList items;

        protected TimeWheelAdapter(final Context context, final ArrayList items) {
            super(context, ResourceIds2.secondsitem, 0);
            this.items = items;
            setItemTextResource(ResourceIds.seconds_item);
        }

        @Override
        public View getItem(final int index, final View cachedView,
                            final ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected CharSequence getItemText(final int index) {
            // The cast relies on every element being a String, as timeOptions holds.
            return (CharSequence) items.get(index);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }
    }

    /**
     * Returns to normal audio mode after playback. It clears the in-call and playing flags, lifts
     * the audio-focus mute and clears the highlighted audio message in the adapter. Any exception
     * is printed so that completion and stop paths carry on.
     */
    private void resetAudioState() {
        try {
            audioMode = AudioManager.MODE_NORMAL;
            audioManager.setMode(AudioManager.MODE_NORMAL);
            restoreStreamVolume();
            inCallMode = false;
            audioPlaying = false;
            AkeyChatUtils.muteAudioFocus(context, false);
            chatAdapter.setmClickAudioMessageId(StringHelper.getEmptyString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires up the whole screen. chatUser and chatType must already be set when this runs, because
     * the adapter and the tool grid read them. timeOptions is filled here, before onCreate
     * registers the broadcast receiver that indexes into it.
     */
    private void init() {
        doNotRefreshTitle=true;
        wakeLock = new WakeLock(this);
        // The keyguard is unlocked on both paths; the lock is only created once. onStop locks it
        // again.
        if (keyguardLock == null) {
            keyguardLock = ScreenLock.getKeyguardManager(this);
            keyguardLock.unlock();
        } else {
            keyguardLock.unlock();
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Captured before any playback changes the voice-call volume, so that the value can be
        // restored later.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        onlineImage = (ImageView) findViewById(ResourceIds.aukey_online_img);
        if (!AppConfigManager.getInstance().isSupportPlainMode()) {
            onlineImage.setVisibility(View.INVISIBLE);
        }
        unreadCountText = findViewById(ResourceIds.message_paopao_txt4unstable);
        setSecurityIcon(onlineImage);
        onlineImage.setOnClickListener(NewUnStableChatActivity.this::onOnlineIconClick);

        titleIcon = (ImageView) findViewById(ResourceIds.timer_set);
        rootLayout = (RelativeLayout) findViewById(ResourceIds.timer_set_layout);
        titleView = (TextView) findViewById(ResourceIds.timer_show_text);
        subtitleView = (TextView) findViewById(ResourceIds.timer_set_text);
        findViewById(ResourceIds.iv_only_read).setVisibility(View.GONE);
        // The header follows the manager's current time. null shows the 15-second label; "0" shows
        // off and hides the subtitle. Any other value is shown with the unit string appended, for
        // example "30" plus the unit.
        if(UnstableChatManager.getIntance().getmCurrSetTime()==null){
            titleView.setText(ResourceUtils.getString(context,StringResourceIds.time_select_time_set_x,
                    ResourceUtils.getString(context,StringResourceIds.settime_unstablechat_15seconds)));
        }else{
            if("0".equals(UnstableChatManager.getIntance().getmCurrSetTime())){
                titleView.setText(ResourceUtils.getString(context,StringResourceIds.time_select_time_set_x,
                        ResourceUtils.getString(context,StringResourceIds.settime_unstablechat_off)));
                subtitleView.setVisibility(View.GONE);
            }else{
                String unit = ResourceUtils.getString(this.context,StringResourceIds.settime_unstablechat_setflag);

                titleView.setText(ResourceUtils.getString(this.context,StringResourceIds.time_select_time_set_x,
                        UnstableChatManager.getIntance().getmCurrSetTime() + unit));
                subtitleView.setText(UnstableChatManager.getIntance().getmCurrSetTime() + unit);

            }

        }

        titleIcon.setOnClickListener(this::showTimeDialog);

        // Defaults to the 15-second label, matching selectedIndex 4.
        selectedTimeText = ResourceUtils.getString(getContext(),StringResourceIds.settime_unstablechat_15seconds);
        // The order here fixes every index used elsewhere: 4 must stay 15 seconds, and off must
        // stay a distinct label, because onTimeDialogPositive detects it by string equality.
        timeOptions = new ArrayList<String>();
        timeOptions.add(ResourceUtils.getString(this.context,StringResourceIds.settime_unstablechat_1seconds));
        timeOptions.add(ResourceUtils.getString(this.context,StringResourceIds.settime_unstablechat_2seconds));
        timeOptions.add(ResourceUtils.getString(this.context,StringResourceIds.settime_unstablechat_5seconds));
        timeOptions.add(ResourceUtils.getString(this.context,StringResourceIds.settime_unstablechat_10seconds));
        timeOptions.add(ResourceUtils.getString(this.context,StringResourceIds.settime_unstablechat_15seconds));
        timeOptions.add(ResourceUtils.getString(this.context,StringResourceIds.settime_unstablechat_30seconds));
        timeOptions.add(ResourceUtils.getString(this.context,StringResourceIds.settime_unstablechat_60seconds));
        timeOptions.add(ResourceUtils.getString(this.context,StringResourceIds.settime_unstablechat_off));

        initChatItems();
        soundMeter = new SoundMeter();
        faceRelativeLayout = (FaceRelativeLayout) findViewById(ResourceIds.chat_input_layout);
        faceRelativeLayout.setActivityContext(this);
        faceRelativeLayout.hideEmotionView();
        messageList = (PullDownList) findViewById(ResourceIds.chat_list);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is told this list is of the "unstable" kind and shares the chatItems list
        // object with this activity.
        chatAdapter = new MessageListAdapter(getIBaseActivity(), chatItems, "unstable", chatUser, messageList);
        messageList.setAdapter(chatAdapter);

        // voice record
        findViewById(ResourceIds.voice_record_img).setOnTouchListener(NewUnStableChatActivity::onVoiceRecordTouch);


        // Offers a resend only when the tapped message has status "error"; other taps do nothing.
        MessageClickListener sentFailedClickListener = new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                ChatMessage chatMessage = (ChatMessage) v.getTag();
                if (chatMessage.getStatus().equals("error")) {
                    confirmResend(chatMessage);
                }
            }
        };

        chatAdapter.setSentFailedClickListener(sentFailedClickListener);

        // For a received file that is not yet downloaded, a download is queued unless one is
        // already running for the same unique id. A sent file, or a received file that is already
        // downloaded, opens directly.
        MessageClickListener fileClickListener = new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                final ChatMessage mMessage = (ChatMessage) v.getTag();

                if ("recv_message".equals(mMessage.getDir()) && mMessage.msgRecvFileisDownloaded() == false) {
                    // if not downloaded

                    if (!DownloadFileManager.getInstance().isDownloading(mMessage.getUniqueId())) {
                        boolean isdown = DownloadFileManager.getInstance().addDownloadFileRunnable(mMessage,
                                mMessage.getUniqueId(), NewUnStableChatActivity.this);
                        Log.i(TAG, "not isDownloading:" + isdown);
                        // When queueing succeeds nothing more happens here. When it fails, the
                        // message is still marked read locally and on the server, and the badge is
                        // refreshed.
                        if (isdown) {
                        } else {
                            mMessage.setReadStatus("read");
                            UnstableChatManager.getIntance().updateReadStatusByUniqueID(mMessage.getUniqueId(), "read");
                            updateMessage(mMessage);
                            ArrayList<String> readMessageIDs = new ArrayList<>();
                            readMessageIDs.add(mMessage.getUniqueId());
                            MessageManager.setReadToServer(readMessageIDs, chatUser.getJID(), "unstable");
                            updateUnreadState();
                        }
                    }
                } else if ("recv_message".equals(mMessage.getDir()) && mMessage.msgRecvFileisDownloaded() == true) {
                    openAttachment(mMessage);
                } else if ("send_message".equals(mMessage.getDir())) {
                    openAttachment(mMessage);
                }
            }
        };
        chatAdapter.setFileClickListener(fileClickListener);
        // Plays a received voice message. A missing local file starts an async download and
        // returns, so the user has to tap again. An unread message is marked read locally and on
        // the server before playback.
        chatAdapter.setLeftAudioClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                ChatMessage message = (ChatMessage) v.getTag();
                Attachment attachment = message.getAttachment();
                if (attachment == null) {
                    return;
                }

                String audioFilePath = attachment.getSrcUri();
                boolean fileExist = !StringUtils.isEmptyString(audioFilePath) && FileUtil.isFileExist(audioFilePath);

                if (!fileExist) {
                    AudioDownloadTask.downloadAudio(message);
                    android.util.Log.e(TAG, "onClick: DOWN LOAD AUDIO ASYNC...");
                    return;
                }

                if ("unread".equals(UnstableChatManager.getIntance().getReadStatusByUniqueID(message.getUniqueId()))) {
                    message.setReadStatus("read");
                    UnstableChatManager.getIntance().updateReadStatusByUniqueID(message.getUniqueId(), "read");
                    ArrayList<String> readMessageIDs = new ArrayList<>();
                    readMessageIDs.add(message.getUniqueId());
                    MessageManager.setReadToServer(readMessageIDs, chatUser.getJID(), "unstable");
                    updateUnreadState();
                }
                // audioPlaying becomes true only when the message carries a non-empty AKeyType.
                audioPlaying = !(message.getAKeyType() == null || message.getAKeyType().isEmpty());
                if (inCallMode) {
                    Log.i(TAG, "stop the received playing audio");
                    stopPlayAudio();
                    // Tapping the message that is already playing acts as a stop toggle. Example:
                    // the same path tapped twice stops at the second tap, while a different path
                    // stops the old clip and starts the new one.
                    if (audioFilePath.equals(sourceTag)) {
                        return;
                    }
                }
                playAudioFile(audioFilePath, message);
                sourceTag = audioFilePath;
            }
        });
        // Plays a sent voice message. The download and toggle rules match the left-side handler,
        // but no read status is changed because the message is outgoing.
        chatAdapter.setRightAudioClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                ChatMessage message = (ChatMessage) v.getTag();
                Attachment attachment = message.getAttachment();
                if (attachment == null) {
                    return;
                }

                String audioFilePath = attachment.getSrcUri();
                boolean fileExist = !StringUtils.isEmptyString(audioFilePath) && FileUtil.isFileExist(audioFilePath);
                if (!fileExist) {
                    AudioDownloadTask.downloadAudio(message);
                    Log.w(TAG, "onClick: DOWN LOAD AUDIO ASYNC...");
                    return;
                }
                audioPlaying = !(message.getAKeyType() == null || message.getAKeyType().isEmpty());
                if (inCallMode) {
                    Log.i(TAG, "stop the sent playing audio");
                    stopPlayAudio();
                    if (audioFilePath.equals(sourceTag)) {
                        return;
                    }
                }
                playAudioFile(audioFilePath, message);
                sourceTag = audioFilePath;
            }
        });

        // A "never_burn" image opens the gallery preview with the ids of all image messages plus
        // this one. Any other image goes through the temp store into the single-image preview.
        chatAdapter.setImageClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                final ChatMessage mMessage = (ChatMessage) v.getTag();
                if ("never_burn".equals(mMessage.getDestroy())) {
                    Intent intent = new Intent();
                    ArrayList<String> imgs = new ArrayList<String>();
                    for (ChatMessage msg : getAllImageMessage()) {
                        imgs.add(msg.getUniqueId());
                    }
                    intent.putStringArrayListExtra("message.im.key", imgs);
                    intent.putExtra("message.im.key.count", mMessage);
                    intent.putExtra("unstable_chat", true);
                    intent.setClass(context, ChatImagePreviewActivity.class);
                    AkeyChatUtils.startActivityWithoutAnimation(NewUnStableChatActivity.this, intent);
                } else {

                    Intent intent = new Intent();
                    MessageManager.addOneMsgIntoTmp(mMessage);
                    intent.putExtra("message.im.key", mMessage.getUniqueId());
                    intent.putExtra("start_mode_key", true);
                    intent.setClass(context, ImagePreviewActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Marks an unread video read locally and on the server, then opens the video preview
        // through the temp message store.
        chatAdapter.setVideoClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                final ChatMessage mMessage = (ChatMessage) v.getTag();
                if (mMessage == null) {
                    Log.w(TAG, "check your code message should be null but null");
                    return;
                }
                if ("unread".equals(UnstableChatManager.getIntance().getReadStatusByUniqueID(mMessage.getUniqueId()))) {
                    mMessage.setReadStatus("read");
                    UnstableChatManager.getIntance().updateReadStatusByUniqueID(mMessage.getUniqueId(), "read");
                    updateMessage(mMessage);
                    ArrayList<String> readMessageIDs = new ArrayList<>();
                    readMessageIDs.add(mMessage.getUniqueId());
                    MessageManager.setReadToServer(readMessageIDs, chatUser.getJID(), "unstable");
                    updateUnreadState();
                }
                Intent intent = new Intent();
                MessageManager.addOneMsgIntoTmp(mMessage);
                intent.putExtra("message.im.key", mMessage.getUniqueId());
                intent.putExtra("start_mode_key", true);
                intent.setClass(context, VideoPreviewActivity.class);
                startActivity(intent);
            }
        });
        // Opens a burn message that this side sent, choosing the viewer by type, and saves the
        // first visible list position beforehand. Unlike the left-side handler, opening is not
        // throttled.
        chatAdapter.setRightBurnClickListener(new MessageClickListener(this) {

            @Override
            public void onClick(View v) {
                messageCount = messageList.getFirstVisiblePosition();
                ChatMessage mMessage = (ChatMessage) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("start_mode_key", true);
                if ("image".equals(mMessage.getType())) {
                    intent.setClass(context, ImagePreviewActivity.class);
                    MessageManager.addOneMsgIntoTmp(mMessage);
                    intent.putExtra("message.im.key", mMessage.getUniqueId());
                } else if (mMessage.getType().equals("video")) {//视频
                    // A video is refused only when it has a non-empty path whose file is missing.
                    // A null or empty path still opens the preview.
                    if (mMessage.getAttachment().getSrcUri() != null
                            && mMessage.getAttachment().getSrcUri().length() > 0
                            && !new File(mMessage.getAttachment().getSrcUri()).exists()) {
                        getIBaseActivity().showToast(StringResourceIds.broken_media_video_file);
                        return;
                    }

                    intent.setClass(context, VideoPreviewActivity.class);
                    MessageManager.addOneMsgIntoTmp(mMessage);
                    intent.putExtra("message.im.key", mMessage.getUniqueId());
                } else if ("audio".equals(mMessage.getType())) {//语音
                    Attachment attachment = mMessage.getAttachment();
                    if (attachment == null) {
                        Log.w(TAG, "click burn audio >> attachment=null");
                        return;
                    }

                    String audioFilePath = attachment.getSrcUri();
                    boolean fileExist = !StringUtils.isEmptyString(audioFilePath) && FileUtil.isFileExist(audioFilePath);
                    if (!fileExist) {
                        Log.w(TAG, "onClick: no audio file ,download");
                        AudioDownloadTask.downloadAudio(mMessage);
                        return;
                    }

                    intent.setClass(context, BurnMsgViewActivity.class);
                    MessageManager.addOneMsgIntoTmp(mMessage);
                    intent.putExtra("message.im.key", mMessage.getUniqueId());
                } else {
                    intent.setClass(context, BurnMsgViewActivity.class);
                    MessageManager.addOneMsgIntoTmp(mMessage);
                    intent.putExtra("message.im.key", mMessage.getUniqueId());
                }
                startActivity(intent);
            }
        });

        // Opens a received burn message. Any type other than image or video is treated as audio,
        // and it only needs a non-empty path, with no file existence check.
        chatAdapter.setLeftBurnClickListener(new MessageClickListener(this) {
            @Override
            public void onClick(View v) {
                messageCount = messageList.getFirstVisiblePosition();
                ChatMessage mMessage = (ChatMessage) v.getTag();
                Intent intent = new Intent();
                if ("image".equals(mMessage.getType())) {
                    intent.setClass(context, ImagePreviewActivity.class);
                    MessageManager.addOneMsgIntoTmp(mMessage);
                    intent.putExtra("message.im.key", mMessage.getUniqueId());
                } else if (mMessage.getType().equals("video")) {
                    MessageManager.addOneMsgIntoTmp(mMessage);
                    intent.setClass(context, VideoPreviewActivity.class);
                    intent.putExtra("message.im.key", mMessage.getUniqueId());
                } else {
                    //语音
                    Attachment attachment = mMessage.getAttachment();
                    if (attachment == null) {
                        android.util.Log.e(TAG, "click burn audio >> attachment=null");
                        return;
                    }
                    String audioFilePath = attachment.getSrcUri();
                    boolean fileExist = !StringUtils.isEmptyString(audioFilePath);
                    if (!fileExist) {
                        AudioDownloadTask.downloadAudio(mMessage);
                        return;
                    }
                    intent.setClass(context, BurnMsgViewActivity.class);
                    MessageManager.addOneMsgIntoTmp(mMessage);
                    intent.putExtra("message.im.key", mMessage.getUniqueId());
                }
                long curTime = System.currentTimeMillis();
                // Starts the viewer at most once per 1000 ms. Example: with lastMessageTime at 0,
                // a tap at 5000 opens and stores 5000, a tap at 5600 (600 ms later) is ignored,
                // and a tap at 6200 (1200 ms later) opens.
                if (curTime - lastMessageTime > 1000L) {
                    lastMessageTime = System.currentTimeMillis();
                    startActivity(intent);
                }
            }
        });
        setCardClickListener();
        // Toggles the voice input panel when microphone permission is held. Otherwise
        // handlePermissionDenied decides whether to ask, and the result either toggles the panel
        // or shows a denial toast.
        findViewById(ResourceIds.chat_voice_btn).setOnClickListener(new MessageClickListener(this) {
            private void handlePermissionResult(Boolean isOk) {
                if (!isOk) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.permission_denied_in_media_record2));
                } else {
                    toggleVoiceView();
                }
            }

            @Override
            public void onClick(View v) {
                if (AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO)) {
                    toggleVoiceView();
                } else {
                    boolean showReason = AkeyChatUtils.handlePermissionDenied(getIBaseActivity(),
                            ResourceUtils.getString(context, StringResourceIds.boxtalk_request_audio, AKApplication.getAppName()),
                            Manifest.permission.RECORD_AUDIO, true);
                    if (showReason) {
                        getIBaseActivity().requestPermission(Manifest.permission.RECORD_AUDIO)
                                .subscribe(this::handlePermissionResult);
                    }
                }
            }
        });
        findViewById(ResourceIds.image_sml_btn).setOnClickListener(this::onImageButtonClick);
        findViewById(ResourceIds.photo_sml_btn).setOnClickListener(this::onPhotoButtonClick);
        findViewById(ResourceIds.video_sml_btn).setOnClickListener(this::onVideoButtonClick);
        findViewById(ResourceIds.iv_noshot).setVisibility(View.GONE);

        toolFileView = findViewById(ResourceIds.iv_tool_file);
        // The file button starts hidden when config disallows file sending. A later
        // FileSendAllowEvent can show or hide it again.
        if (!AppConfigManager.getInstance().isSupportFileSend()) {
            toolFileView.setVisibility(View.GONE);
        }
        toolFileView.setOnClickListener(this::onFileButtonClick);

        inputEdit = (EditText) findViewById(ResourceIds.chat_content);
        // Reads the current text, puts the caret at its end and writes the same text back.
        String text=inputEdit.getText().toString();
        inputMethodManager = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputEdit.setSelection(text.length(),text.length());
        inputEdit.setText(text);
        inputEdit.setOnTouchListener(this::onInputTouch);

        anchorView = findViewById(ResourceIds.chat_normal_sendbtn);
        anchorView.setOnClickListener(NewUnStableChatActivity.this::onSendClick);
        ChatUtilGridView gv_operation = (ChatUtilGridView) findViewById(ResourceIds.ll_add_operation);
        // The extra-operations grid gets voice call and contact card operations added, and red
        // packets turned off.
        gv_operation.prepare(getIBaseActivity(), chatUser.getName(), chatType, AppConfigManager.getInstance().isSupportFileSend());
        gv_operation.setChatAllowRedPacket(false);
        SparseIntArray items = new SparseIntArray();
        items.put(ChatUtilGridView.VOICE_CALL_OP, ChatUtilGridView.VOICE_CALL_OP);
        items.put(ChatUtilGridView.SEND_CARD_OP, ChatUtilGridView.SEND_CARD_OP);
        gv_operation.addSomeOP(items);

        // The record image's listener returns false, so touches there are left unconsumed by this
        // listener.
        getRecordAudioView().recordImage().setOnTouchListener(NewUnStableChatActivity::ignoreRecordTouch);
        findViewById(ResourceIds.chat_close).setOnClickListener(this::onCloseClick);
        // Created last. onPause, onResume and onDestroy all call into it, so none of them may run
        // before init.
        audioRecordHelper = new IRecordAudioViewPresenterImpl(this);
    }

    private void onCloseClick(View view) {
        confirmLeave();
    }

    /**
     * Always returns false, leaving the event unconsumed.
     */
    private static boolean ignoreRecordTouch(View v, MotionEvent event) {
        return false;
    }
    private void onOnlineIconClick(View v) {
        toggleSecurityMode();
    }

    /**
     * Always returns false, leaving the touch unconsumed.
     */
    private static boolean onVoiceRecordTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    private void onImageButtonClick(View v) {
        AkeyChatUtils.startSelectImageActivity(getIBaseActivity(), null);
    }
    private void onPhotoButtonClick(View v) {
        takePicture();
    }
    private void onVideoButtonClick(View v) {
        AkeyChatUtils.startVideoRecord(getIBaseActivity());
    }
    private void onFileButtonClick(View v) {
        // Uses the part of getWith() before the first "@". Example: "user1@server" gives "user1".
        String tableName = getWith().split("@")[0];
        AkeyChatUtils.handleFileSendAction(getIBaseActivity(), tableName);
    }
    /**
     * When the finger lifts it shows the keyboard, scrolls to the latest message and closes the
     * emoji, more and voice panels. Returning false lets the EditText still handle the touch for
     * focus and caret.
     */
    private boolean onInputTouch(View v,MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.d(TAG, "touch message input edit text");
            inputMethodManager.showSoftInput(inputEdit,InputMethodManager.SHOW_IMPLICIT);
            scrollToBottom();
            faceRelativeLayout.hideFaceView();
            faceRelativeLayout.hideAddMoreView();
            faceRelativeLayout.hideVoiceView();
        }
        return false;
    }
    /**
     * Sends the input as one or more text messages in the current destroyMode. Text that is empty
     * after checkTextBeforeSend does nothing, and sensitive text is refused with a toast while the
     * input is kept.
     */
    private void onSendClick(View v) {
        String sendText = AkeyChatUtils.checkTextBeforeSend(inputEdit.getText().toString());
        if (TextUtils.isEmpty(sendText)) {
        } else {
            try {
                boolean _isSensitive = AppConfigManager.getInstance().checkSensitive(sendText);
                if (_isSensitive) {
                    getIBaseActivity().showToast(StringResourceIds.lng_sensitive_text_fobid_send_info);
                    return;
                }
                boolean isSend = true;
                while (isSend) {
                    // Text longer than contentSizeLimit is cut into chunks and the loop repeats on
                    // the remainder. The final piece, no longer than the limit, is sent and ends
                    // the loop.
                    if (sendText.length() > AppConfigManager.getInstance().contentSizeLimit()) {
                        if (sendText.length() > AppConfigManager.getInstance().contentSizeLimit()) {
                            // string2Asii looks at the last four characters before the limit, and
                            // its result decides where the cut falls.
                            int len = StringUtils.string2Asii(sendText.substring(
                                    AppConfigManager.getInstance().contentSizeLimit() - 4,
                                    AppConfigManager.getInstance().contentSizeLimit()));
                            // When the result is 4 and the character just before the limit matches
                            // one of the two listed values, the cut moves back by one. That
                            // character then starts the next chunk instead of ending this one.
                            if(len==4){
                                String substring = StringUtils.string2Unicode(sendText.substring(
                                        AppConfigManager.getInstance().contentSizeLimit()-1,
                                        AppConfigManager.getInstance().contentSizeLimit()));
                                if("d83d".equals(substring) || "d83c".equals(substring)){
                                    sendTextMessage(sendText.substring(0, AppConfigManager.getInstance().contentSizeLimit() - 1),destroyMode);
                                    sendText = sendText.substring(AppConfigManager.getInstance().contentSizeLimit() - 1);
                                    continue;
                                }else{
                                    sendTextMessage(sendText.substring(0, AppConfigManager.getInstance().contentSizeLimit()),destroyMode);
                                    sendText = sendText.substring(AppConfigManager.getInstance().contentSizeLimit());
                                }
                            }else{
                                // Otherwise the cut falls at limit - 4 + len. Example: with limit
                                // 1000 and len 2, the first 998 characters are sent and the rest
                                // loops again.
                                int i = AppConfigManager.getInstance().contentSizeLimit() - 4 + len;
                                sendTextMessage(sendText.substring(0, i),destroyMode);
                                sendText = sendText.substring(AppConfigManager.getInstance().contentSizeLimit() - 4 + len);
                            }
                        } else {
                            sendTextMessage(sendText,destroyMode);
                            isSend = false;
                        }
                    } else {
                        sendTextMessage(sendText,destroyMode);
                        isSend = false;
                    }
                }

                // The input is cleared only after every chunk has been sent.
                inputEdit.setText("");
            } catch (SQLiteDiskIOException e) {
                e.printStackTrace();
                showToast(ResourceUtils.getString(context, StringResourceIds.db_exception_msg_cant_display));
            } catch (Exception e) {
                showToast(ResourceUtils.getString(context, StringResourceIds.send_message_failure));
                e.printStackTrace();
                // By this point sendText holds only the unsent remainder, so the input is refilled
                // with just the chunks that did not go out.
                inputEdit.setText(sendText);
            }
        }
    }

    @Override
    public void showPGDialog(String title, String content) {
        getIBaseActivity().showPGDialog(title, content);
    }

    @Override
    public void showPGDialog(String title, String content, boolean canCancel) {
        getIBaseActivity().showPGDialog(title, content, canCancel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            faceRelativeLayout.hideFaceView();
            faceRelativeLayout.hideVoiceView();
            faceRelativeLayout.hideAddMoreView();
        } else {
            if (requestCode == 12 || requestCode == 13) {
                AKApplication.flagK = false;
            }
            return;
        }
        switch (requestCode) {

            case 12: // 拍照
                // Uses tempFile, which takePicture set. When checkMediaFile returns false, the
                // image chooser opens on that file.
                if (!getIBaseActivity().checkMediaFile(tempFile)) {
                    AkeyChatUtils.startImageChooseActivity(tempFile, getIBaseActivity(), null);
                }
                break;
            case 17:
                // Sends the picked images, replacing "%3A" with "/" before each parse and skipping
                // any that fail checkFileSize. Picked videos are then matched to thumbnails by
                // position, so videoThumbUrl must be at least as long as videoUrl.
                ArrayList<String> uriList = data.getStringArrayListExtra("imageUrl");
                ArrayList<String> videoList = data.getStringArrayListExtra("videoUrl");
                for (String st : uriList) {
                    imageUri = Uri.parse(st.replaceAll("%3A", "/"));
                    Log.i(TAG, "send image from local: " + imageUri.toString());
                    boolean isok = checkFileSize(imageUri);
                    if (isok) {
                        try {
                            sendImage(imageUri);
                        } catch (Exception e) {
                            Log.i(TAG, "send image encounter exception");
                            e.printStackTrace();
                        }
                        imageUri = null;
                    }
                }
                if (videoList != null && videoList.size() > 0) {
                    ArrayList<String> thumbList = data.getStringArrayListExtra("videoThumbUrl");
                    for (int i = 0; i < videoList.size(); i++) {
                        String videoPath = videoList.get(i);
                        String thumbPath = thumbList.get(i);
                        Log.d(TAG, "capture micro video from local: " + videoPath + ", thumb: " + thumbPath);
                        try {
                            sendVideo(videoPath, thumbPath, destroyMode, -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG,"send video error is "+e.getMessage());
                        }
                    }
                }
                break;
            case 14:
                // A single recorded video with its thumbnail. It is sent with 0 as the last
                // argument, and any exception ends handling.
                String videoPath = data.getStringExtra("video_path_key");
                String thumbPath = data.getStringExtra("video_thumb_key");
                Log.d(TAG, "capture micro video from local: " + videoPath + ", thumb: " + thumbPath);
                try {
                    sendVideo(videoPath, thumbPath, destroyMode,0);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            // Sends a picked document. On Android Q and later the content is first copied into the
            // app's external files dir as "<time>_<name>". When that copy fails or leaves no file,
            // the path is resolved from the URI instead.
            case 13:
                if (data == null) {
                    return;
                }
                if (!AppConfigManager.getInstance().isSupportFileSend()) {
                    Log.w(TAG, "forbidden send file");
                    getIBaseActivity().showToast(StringResourceIds.forbidden_send_file);
                    return;
                }
                Uri uri = data.getData();
                File sourceFile = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    try {
                        DocumentFile documentFile = DocumentFile.fromSingleUri(this, uri);
                        // lastNameSegment keeps only the final name part. Example:
                        // "docs/report.pdf" becomes "report.pdf".
                        sourceFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/" + TimeUtils.getRightTime() + "_" + lastNameSegment(documentFile.getName()));
                        Log.i(TAG, documentFile.getName() + "***" + documentFile.getType() + "send file from local:***" + sourceFile.getAbsolutePath());
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        FileUtil.copyFile(inputStream, sourceFile.getAbsolutePath());
                        Log.i(TAG, sourceFile.exists() + "send file from local: " + data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String path1;
                if (sourceFile != null && sourceFile.exists()){
                    path1 = sourceFile.getAbsolutePath();
                } else {
                    path1 = FileUtil.getPath(AppContextHolder.get(), uri);
                }
                Log.i(TAG, "send file from local: " + path1);
                File fileItem = new File(path1);
                // A path that does not point to an existing file stops here with a toast.
                if (!fileItem.exists()) {
                    getIBaseActivity().showToast(StringResourceIds.media_file_does_not);
                    return;
                }
                Uri uri1 = Uri.fromFile(new File(path1));
                try {
                    if (!checkFileSizePath(path1)) {
                        Log.i(TAG, "send  file failed");
                    } else {
                        // Images picked as files are sent with the image flag set; every other
                        // file type is sent as a plain file.
                        boolean flag = ImageUtil.isImage(path1);
                        if (flag) {
                            sendFile(uri1, true);
                        } else {
                            sendFile(uri1, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Blocks screenshots unless this is a debug build or config allows them. The layout is set
     * before init so that its findViewById calls resolve. The expiry check then starts, the timer
     * receiver is registered and AKCoreService is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean allowScreenshot = AKApplication.isAppDebug() || AppConfigManager.getInstance().supportScreenshot();
        if (!allowScreenshot) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(ResourceIds2.activity_unstable);

        init();

        titleIcon.setVisibility(View.VISIBLE);
        UnstableChatManager.getIntance().startmCheckTime(mediaPlayer);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.newsTableChatTimerSetAction);
        mReceiver = new CallBroadcastReceiver();
        AkeyChatUtils.registerNewReceiver(this, mReceiver, filter);
        Intent service = new Intent();
        service.setClass(context, AKCoreService.class);
        service.setPackage(getPackageName());
        bindService(service, coreConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Releases in reverse: unbinds the service, destroys the recorder, unregisters the receiver
     * and returns audio to normal mode. It then hides the keyboard, clears the security
     * notification, restores the voice-call volume and frees the wake lock, and calls the parent
     * last.
     */
    @Override
    public void onDestroy() {
        timerSeconds = 0;
        unbindService(coreConnection);
        audioRecordHelper.destroy();
        unregisterReceiver(mReceiver);
        audioMode = AudioManager.MODE_NORMAL;
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if(inputMethodManager!=null){
            Log.d(TAG, "hide soft input in mim is not null");
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        NoticeManager.getInstance().clearSecuritySessionNotify();
        Log.i(TAG, "new unstable chat activity is destroy");
        resetReceiverVolume();
        wakeLock.destroy();
        super.onDestroy();

    }

    /**
     * Dismisses the pending dialog when this refresh comes from the message it belongs to, then
     * refreshes without the first-load path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatRefreshEvent event) {
        if (pendingDialog != null && event.source.getId().equals(pendingDialogId)) {
            pendingDialog.dismiss();
            pendingDialog = null;
            pendingDialogId = null;
        }
        refreshMessagePool(false);
    }

    /**
     * Ignores events for other JIDs. For the current peer, the badge shows the count when it is
     * above zero and is hidden at zero.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnreadChangedEvent event) {
        User user = chatUser;
        if (user != null) {
            String jid = user.getJID();
            if (!StringUtils.isEmptyString(jid) && jid.equals(event.jid)) {
                int unreadCount = getUnreadCount();
                if (unreadCount > 0) {
                    unreadCountText.setVisibility(View.VISIBLE);
                    unreadCountText.setText(ResourceUtils.getString(context, StringResourceIds.number, Integer.valueOf(unreadCount)));
                } else {
                    unreadCountText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A close event ends the chat exactly as a confirmed leave does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnstableChatCloseEvent event) {
        destroyUnstableChat();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileSendAllowEvent event) {
        // Ignored until init has created the file button.
        if (toolFileView != null) {
            if (event.getAllow()) {
                toolFileView.setVisibility(View.VISIBLE);
            } else {
                toolFileView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back asks for confirmation only when the emoji, more and voice panels are all closed.
     * Otherwise the parent handles the key, so those panels can close first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!faceRelativeLayout.isFaceViewVisible()
                    && !faceRelativeLayout.isAddMoreViewVisible()
                    && !faceRelativeLayout.isVoiceViewVisible()) {
                confirmLeave();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the sensor, any playback and any recording, and returns audio to normal mode. The
     * app-wide current chat user is cleared so that this peer is no longer treated as open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        audioRecordHelper.handleActivityOnPause();
        audioMode = AudioManager.MODE_NORMAL;
        audioManager.setMode(AudioManager.MODE_NORMAL);
        sensorManager.unregisterListener(this);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (inCallMode) {
            inCallMode = false;
        }

        audioRecordHelper.stopRecord(false,false);
        AKApplication.setsCurrentChatUser(null);
    }

    /**
     * Finishes at once when there is no peer or the peer is not in the contacts. Otherwise it
     * refreshes the badge, registers the proximity sensor, marks this peer as current and
     * refreshes the pool. listenerActive selects the first-refresh path once and then resets.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null == chatUser || !UserManager.getInstance().contactersContainsKey(chatUser.getJID())) {
            Log.w(TAG, "user is null or not friend:" + chatUser);
            finish();
            return;
        }
        updateUnreadState();
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        AKApplication.setsCurrentChatUser(chatUser.getJID());
        if (listenerActive) {
            refreshMessagePool(true);
            listenerActive = false;
        } else {
            refreshMessagePool(false);
        }
        audioRecordHelper.handleActivityOnResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        NoticeManager.getInstance().clearSecuritySessionNotify();
    }

    /**
     * Saves the first visible position, hides the keyboard and locks the keyguard again. It then
     * dispatches a security-session call notification for this peer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        messageCount = messageList.getFirstVisiblePosition();
        if (inputMethodManager != null) {
            Log.d(TAG, "hide soft input in mimm is not null");
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        if (keyguardLock != null) {
            keyguardLock.lock();
        }
        NoticeManager.getInstance().dispatchSecuritySessionCallNotify(getWith());
    }

    private void onLeaveConfirmed(View v){
        getIBaseActivity().dismissAlertDialog();
        destroyUnstableChat();
    }
    private void onLeaveCancelled(View view) {
        getIBaseActivity().dismissAlertDialog();
    }
    /**
     * Shows the leave dialog. Only the confirm button destroys the chat, while cancel just closes
     * the dialog.
     */
    private void confirmLeave(){
        getIBaseActivity().showAlertDialog(ResourceUtils.getString(context, StringResourceIds.des_unstablechat_confim),
                this::onLeaveConfirmed, this::onLeaveCancelled);
    }

    /**
     * Stops the player only when one exists and is playing. The screen-off listener and the audio
     * state are reset either way.
     */
    @Override
    protected void stopPlayAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        wakeLock.clearScreenOffListener();
        resetAudioState();
    }

    /**
     * Closes the keyboard and the other panels, then toggles the voice panel. Opening it also
     * broadcasts a request to position the message list.
     */
    private void toggleVoiceView(){
        getIBaseActivity().closeInput();
        faceRelativeLayout.hideFaceView();
        faceRelativeLayout.hideAddMoreView();
        if (faceRelativeLayout.isVoiceViewVisible()) {
            faceRelativeLayout.hideVoiceView();
        } else {
            faceRelativeLayout.displayVoiceView();
            context.sendBroadcast(new Intent(AppConstants.positioningMsgListViewAction));
        }
    }

    /**
     * showReason is worked out before the permission check. Permission is requested only when it
     * is missing and showReason is true. Once granted, the camera writes into a new temp .jpg
     * exposed through a FileProvider URI, and case 12 of onActivityResult reads the result.
     */
    @SuppressLint("CheckResult")
    public void takePicture() {
        boolean showReason = AkeyChatUtils.handlePermissionDenied(getIBaseActivity(),
                ResourceUtils.getString(context, StringResourceIds.boxtalk_request_camera, AKApplication.getAppName()),
                Manifest.permission.CAMERA, true);
        if (!AkeyChatUtils.judgeThePermission(Manifest.permission.CAMERA)) {
            if (showReason) {
                getIBaseActivity().getRxPermissions().request(Manifest.permission.CAMERA)
                        .subscribe(this::onCameraPermissionResult);
            }
        } else {
            AKApplication.flagK = true;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            tempFile = new File(FileUtil.genTempFilePath(".jpg"));

            Uri uri = AkeyChatUtils.getUriByFileProvider(NewUnStableChatActivity.this, tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Repeats the granted path of takePicture once the permission request succeeds; a denial does
     * nothing.
     */
    private void onCameraPermissionResult(Boolean isOk) {
        if(isOk){
            AKApplication.flagK = true;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            tempFile = new File(FileUtil.genTempFilePath(".jpg"));

            Uri uri = AkeyChatUtils.getUriByFileProvider(NewUnStableChatActivity.this, tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 12);
        }
    }
    private static void onTimeDialogNegative(WheelViewDialog dialog, View v){
        dialog.dismiss();
    }
    /**
     * Tapping a wheel row moves the wheel to that row; the choice is saved only when the positive
     * button is pressed.
     */
    private void onWheelItemClicked(WheelView wheel, int value){
        timeWheelView.setCurrentItem(value);
    }
    /**
     * Saves the wheel choice as the local send time. The off label becomes "0" and hides the
     * subtitle. Any other label keeps its first space-separated token, so "30 s" becomes "30" with
     * subtitle "30s". The peer is told through the service when it is bound.
     */
    private void onTimeDialogPositive(WheelViewDialog dialog, View v) {
        selectedIndex = timeWheelView.getCurrentItem();
        UnstableChatManager.getIntance().setCurrent_select(selectedIndex);
        String time = ResourceUtils.getString(context,StringResourceIds.settime_unstablechat_off);
        selectedTimeText = timeOptions.get(selectedIndex);
        String rettext;
        if (selectedTimeText.equals(time)) {
            rettext=ResourceUtils.getString(context,StringResourceIds.time_select_time_set_x,time);
            subtitleView.setVisibility(View.GONE);
            time = "0";
        } else {
            time = selectedTimeText.split(" ")[0];
            selectedTimeText = time;
            rettext=ResourceUtils.getString(context,StringResourceIds.time_select_time_set_x,time);
            subtitleView.setText(time + "s");
            subtitleView.setVisibility(View.VISIBLE);
        }
        UnstableChatManager.getIntance().setmSendSetTime(time);
        try {
            // coreService is null until bound, and the remote call is skipped then.
            if (coreService != null) {
                coreService.unstablechat_config(UserManager.getInstance().getUserMe().getJID(), chatUser.getJID(),
                        UnstableChatManager.getIntance().getmActiveUnstableChatID());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // When both config timestamps exist, they decide whose time wins. A parse failure leaves
        // recvTimeIsStandard unchanged.
        if(UnstableChatManager.getIntance().getmRecvConfigTime()!=null&&UnstableChatManager.getIntance().getmSendConfigTime()!=null){
            String format = "yyyy-MM-dd HH:mm:ss SSS ZZZ";
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Date recvDate;
            try {
                recvDate = formatter.parse(UnstableChatManager.getIntance().getmRecvConfigTime());
                Date sendDate = formatter.parse(UnstableChatManager.getIntance().getmSendConfigTime());
                // Example: send at 10:00:05.000 and receive at 10:00:03.000 gives t = 2000, so the
                // local time wins. Equal timestamps give t = 0, and the peer's time wins.
                long t = sendDate.getTime() - recvDate.getTime();
                if(t>0){//xx_config的时间在recv_config之后 则以自己设置的为准
                    Log.i(TAG,"对方："+UnstableChatManager.getIntance().getmRecvConfigTime()+" 己方："+UnstableChatManager.getIntance().getmSendConfigTime()+" 已己方为准");
                    recvTimeIsStandard=false;
                }else{//xx_config的时间在recv_config之前 则以对方设置的为准
                    Log.i(TAG,"对方："+UnstableChatManager.getIntance().getmRecvConfigTime()+" 己方："+UnstableChatManager.getIntance().getmSendConfigTime()+" 已对方为准");
                    recvTimeIsStandard=true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        if(time.equals("0")){
            titleView.setText(rettext);
        }else{
            String unit = ResourceUtils.getString(context,StringResourceIds.settime_unstablechat_setflag);
            titleView.setText(rettext+" "+unit);
        }
        // The local time is applied only when it won the comparison. Otherwise the flag is reset
        // so that the next confirm starts fresh.
        if(recvTimeIsStandard==false){
            applyUnstableTime(time);
        }else{
            recvTimeIsStandard=false;
        }
        dialog.dismiss();
    }

    /**
     * Builds the wheel dialog at 60% of the display height and 75% of its width. Example:
     * 1080x1920 gives 810x1152. The wheel is cyclic, shows five rows and starts at the manager's
     * saved index; the field keeps it for the positive handler.
     */
    private void showTimeDialog(View v){
        WheelViewDialog dialog = new WheelViewDialog(getContext(), StyleResources.bolaa_dialog);
        timeWheelView = dialog.getWheelView();
        timeWheelView.setVisibleItems(5);
        timeWheelView.setViewAdapter(new TimeWheelAdapter(getContext(), timeOptions));
        timeWheelView.setCurrentItem(UnstableChatManager.getIntance().getCurrent_select());
        timeWheelView.setCyclic(true);
        timeWheelView.setWheelBackground(DrawableResources2.wheel_bg);
        timeWheelView.setWheelForeground(DrawableResources2.wheel_val_holo);
        dialog.setOnNegativeListener(view -> onTimeDialogNegative(dialog, view));
        dialog.setOnPositiveListener(view -> onTimeDialogPositive(dialog, view));
        timeWheelView.addClickingListener(this::onWheelItemClicked);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        Display display = this.getWindowManager().getDefaultDisplay();
        lp.height = (int) (display.getHeight() * 0.6);
        lp.width = (int) (display.getWidth() * 0.75);

        window.setAttributes(lp);

        dialog.show();
    }
    /**
     * Vault files are copied to a temp file first because the player needs a plain path.
     * inCallMode is set before the player is touched, so it stays true even if preparing fails.
     */
    private void playAudioFile(String audioFilePath, ChatMessage message) {

        Log.d(TAG, "play audio file: " + audioFilePath);
        try {
            if (FileUtil.isVaultPath(audioFilePath)) {
                File target = FileUtil.copyVaultFileToTemp(audioFilePath);
                audioFilePath = target.getAbsolutePath();
            }
            inCallMode = true;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                wakeLock.clearScreenOffListener();
            }
            // The screen-off listener gets the clip length in milliseconds. Example: a 7-second
            // clip gives 7000.
            wakeLock.setScreenOffListener(message.getAttachment().getAudioLength() * 1000);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioFilePath);
            // The audio mode is applied before prepare and start, so playback uses the mode chosen
            // for earpiece or speaker.
            audioManager.setMode(audioMode);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(this::onAudioCompletion);
            chatAdapter.setmClickAudioMessageId(message.getUniqueId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the last path element of the name, and null stays null.
     */
    private static String lastNameSegment(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * When playback ends, the voice-call volume and the audio state are restored and the
     * screen-off listener is cleared.
     */
    private void onAudioCompletion(MediaPlayer player) {
        resetReceiverVolume();
        resetAudioState();
        wakeLock.clearScreenOffListener();
    }

    /**
     * "0" marks the chat over and stops there. Otherwise a trailing "s", "S" or "秒" is stripped
     * and the rest is parsed. Example: "30s" gives 30 and "abc" falls back to 15. The seconds are
     * stored and the manager's check is restarted.
     */
    private void applyUnstableTime(String string_time) {
        UnstableChatManager.getIntance().setIsOver(false);
        Log.i(TAG, "receive StringTime :" + string_time);
        if ("0".equals(string_time)) {
            UnstableChatManager.getIntance().setIsOver(true);
            return;
        }

        try {
            if (string_time.endsWith("s") || string_time.endsWith("S") || string_time.endsWith("秒")) {
                string_time = string_time.substring(0, string_time.length() - 1);
            }
            timerSeconds = Integer.parseInt(string_time.trim());
        } catch (NumberFormatException e) {
            timerSeconds = 15;
        }
        Log.i(TAG, "recv StringTime :" + timerSeconds);
        UnstableChatManager.getIntance().setTimer_set(timerSeconds);
        UnstableChatManager.getIntance().startmCheckTime(mediaPlayer);
    }

    /**
     * Does something only when no unread unstable message is left. The combined unstable and call
     * notification is cleared only when no call is in progress; the unstable message notification
     * is cleared in every case.
     */
    private void clearUnstableNotifyIfRead() {
        if (UnstableChatManager.getIntance().getUnStableMsgCountByWithAndReadStatus("unread") == 0) {
            Log.i(TAG, "no more unread message at all, clean notification");

            try {
                /**
                 * 如果是在有未读消息  同时通话 只是清除闪聊的ID 避免影响未接来电的点击事件
                 */
                if (VoIpManager.getInstance().getmCurrentCall() == null){
                    NoticeManager.getInstance().clearUnstableAndUCallMessageNotify();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            NoticeManager.getInstance().clearUnstableMessageNotify();
        }
    }

    /**
     * Every list rebuild also re-checks whether the unstable notification can be cleared.
     */
    @Override
    protected void reloadMessageList() {
        refreshChatMessageList();
        clearUnstableNotifyIfRead();
    }

    /**
     * Hides the destroy button, shows the timer area, and colours the header and divider by the
     * security mode before updating the security icon.
     */
    @Override
    protected void refreshSecurityView(){
        RelativeLayout rl_head = (RelativeLayout) findViewById(ResourceIds.newunstable_main_head);
        ImageView head_body_divide = (ImageView) findViewById(ResourceIds.head_body_divide);
        findViewById(ResourceIds.destroy_btn).setVisibility(View.GONE);
        findViewById(ResourceIds.timer_set_layout).setVisibility(View.VISIBLE);
        if (AKeyManager.isSecurity()) {
            rl_head.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            head_body_divide.setBackgroundResource(ColorRes2.grayblack);
        } else {
            rl_head.setBackgroundColor(getResources().getColor(ColorRes2.white));
            head_body_divide.setBackgroundResource(ColorRes2.linegray);
        }
        setSecurityIcon(onlineImage);
    }

    /**
     * Set in init. onStop and onDestroy check it for null because they can run when init never
     * completed.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Shown or hidden first by config in init, and later by FileSendAllowEvent.
     */
    View toolFileView;

    /**
     * Replaced each time showTimeDialog opens. The click listener and the positive handler both
     * read the current instance.
     */
    private WheelView timeWheelView;

}
