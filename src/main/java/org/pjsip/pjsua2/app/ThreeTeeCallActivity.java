/*
 * Runs the screen for a multi-party audio and video call held in a cn.tee3.avd Room, covering
 * outgoing, incoming and restored calls, chosen by the "purpose" intent extra. onCreate binds the
 * views, then initVariables either starts an invite timeout or starts a join; after a successful
 * join handleJoinSuccess opens the media, subscribes to up to three published streams and
 * refreshes the controls. Remote streams arrive through the MVideo and MScreen listeners, which
 * subscribe and then attach each stream to one of four T3VideoView slots;
 * controlVideoViewByVideoCount lays out the busy slots for the current window mode. The
 * ThreeTeeCall held by VoIpManager keeps the room, media objects, window mode and subscribed ids,
 * so a recreated screen can reuse them. Hanging up leaves the room on an IO thread and then
 * finishes, while collapsing only finishes and hands the big view's stream to a floating window.
 */
package org.pjsip.pjsua2.app;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.DimenIds;
import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.IQException;
import ak.im.module.ThreeTeeCall;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.VideoSubscribeActivity;
import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.CircleImageView;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.ScreenUtils;
import ak.view.AKeyDialog;

import rx.RxObserver;

import app.event.FinishOtherSameNameActivityEvent;
import app.event.GroupSimpleNameHolder;
import app.event.HandsfreeEvent;
import app.event.ToastEvent;

import app.display.DisplayNameHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import cn.tee3.avd.Device;
import cn.tee3.avd.MAudio;
import cn.tee3.avd.MScreen;
import cn.tee3.avd.MVideo;
import cn.tee3.avd.Room;
import cn.tee3.avd.RoomInfo;
import cn.tee3.avd.VideoRenderer;

import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThreeTeeCallActivity extends ActivitySupport {
    private String TAG = ThreeTeeCallActivity.class.getSimpleName();
    private View mAccept;
    private TextView mTimerTxt;
    private String mPurpose;
    private TextView mTitleTxt;
    private TextView mInviteHintTxt;
    /**
     * The four render slots in a fixed order, filled once in initView: the big view first, then
     * the three small views. Free-slot lookup, layout indices, insertion order into the root view
     * and the stream-swap logic all depend on this order.
     */
    private ArrayList<T3VideoView> mVideoViewList = new ArrayList<>(4);
    private RelativeLayout mRootView;
    private TextView mNicknameTxt;
    private CircleImageView mAvatar;
    private TextView mVideoCallees;
    private View mMuteView;
    private View mInviteMemberView;
    /**
     * Time of the last accepted click. checkClick compares against it and rejects any click that
     * comes within 100 ms.
     */
    private long mClickTime = 0;//防抖点击事件
    private View mTitleView;
    private View mControlBar;
    /**
     * Both heights are read from dimension resources in initVariables. They feed the layout
     * margins, and the control bar height is also the distance the bar and the small views slide
     * down when the bar hides.
     */
    private int mTitleBarHeight;
    private int mControlBarHeight;
    private View mColapsoView;
    private T3VideoView mVideoView1;
    private T3VideoView mVideoView2;
    private T3VideoView mVideoView3;
    /**
     * MODE_1 shows one full-screen view with a strip of small views. MODE_2 tiles the busy views
     * in a grid. initMVideo overwrites this value from the call, and windowModeSwitch saves it
     * back to the call.
     */
    private int mCurrentWindowMode = ThreeTeeCall.MODE_1;
    /**
     * The slot that fills the screen in MODE_1. switchVideoRender swaps streams into it, and
     * finish passes its video id to the floating window.
     */
    private T3VideoView mCanBigVideoView;
    private View mVideoCameraView;
    private View mWindowSwitch;
    private ImageView mVideoManageBtn;
    //远程有视频订阅的回调接口
    OnRemoteVideoStatus onvideosubed;

    /**
     * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS. It only shows a snackbar that links
     * to the overlay settings when the app lacks float-window permission; when the permission is
     * held it does nothing.
     */
    private BroadcastReceiver mHomeClick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getIBaseActivity().ownFloatWindowPermission()) {
                getIBaseActivity().showSnackBar(ResourceUtils.getString(context, StringResourceIds.permission_deny_float_window), ResourceUtils.getString(context, StringResourceIds.go_setting), v -> getIBaseActivity().gotoFloatingWindowSettings());
            }
        }
    };
    /**
     * All four are set by initMVideo and are null until it runs. handleJoinSuccess,
     * handsfreeViewClick, muteClick and the listeners use them directly, so they rely on
     * initMVideo having run first.
     */
    MAudio maudio;
    MVideo mvideo;
    MScreen mscreen;
    Room room;

    private TextView handsfressTxt;
    private ImageView handsfreeBtn;
    private View mHandsfreeView;
    /**
     * 界面不可见时是否发出通话通知
     */
    boolean needDispatchNotice = true;
    /**
     * Chooses the start-up path from mPurpose. An incoming call only starts the invite timeout and
     * waits for acceptCall. An outgoing call starts the timeout, sends the conference invite,
     * registers a join listener and then schedules the room. A restored call reuses the media
     * objects kept on the call and reattaches each published local camera. Any other purpose does
     * nothing here.
     */
    private void initVariables() {
        mTitleBarHeight = (int) getResources().getDimension(DimenIds.voip_title_bar_height);
        mControlBarHeight = (int) getResources().getDimension(DimenIds.voip_control_bar_height);
        if (AppConstants.incomingVideoCallPurpose.equals(mPurpose)) {
            startInviteTimeout();
        } else if (AppConstants.videoCallPurpose.equals(mPurpose)) {
            startInviteTimeout();
            mInviteHintTxt.setText(ResourceUtils.getString(context, StringResourceIds.connecting));
            VoIpManager.getInstance().sendThreeTeeConfInvite();
            // The callback joins the room and, on result 0, invites the other parties over MCU. It
            // then calls handleJoinSuccess(true), so the invite timeout is still running
            // afterwards.
            VoIpManager.getInstance().setJoinResultListener((join, fromId) -> {
                ThreeTeeCall currentCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
                // For a P2P call the timeout has to outlive the join, because it is what ends the
                // call if the callee never enters. refreshViewAfterConnected cancels it once
                // isCalleeEnterRoom is true.
                if (currentCall == null || !currentCall.isP2P()) {//Do not cancel timeout
                    //for p2p call.
                    cancelInviteTimeoutTask();
                }
                // initMVideo runs before the null check. When there is no current call, initMVideo
                // finishes the activity itself, and the early return below skips the join.
                initMVideo();
                if (currentCall == null) {
                    Log.w(TAG, "call is null");
                    return;
                }
                VoIpManager.getInstance().joinConference(currentCall.getRoomId(), new Room.JoinResultListener() {
                    @Override
                    public void onJoinResult(int result) {
                        Log.i(TAG, "check result:" + result);
                        // Only 0 counts as a successful join. Any other code returns without
                        // sending invites or changing the screen.
                        switch (result) {
                            case 0:
                                break;
                            default:
                                return;
                        }

                        // Builds the invite list from every party except the caller. For example,
                        // parties alice (caller), bob and carol give [bob, carol]. The list is
                        // passed once as is and once as a separate copy.
                        ArrayList<String> tmpList = new ArrayList<>();
                        for (CallParty info : currentCall.getList()) {
                            if (info.name.equals(currentCall.getCaller())) {
                                continue;
                            }
                            tmpList.add(info.name);
                        }


                        // A video call maps to VideoMcu_p2p when it is P2P and to VideoMcu
                        // otherwise. A call without video always maps to AudioMcu.
                        Akeychat.McuType type = (currentCall.isVideo()) ? (currentCall.isP2P() ? Akeychat.McuType.VideoMcu_p2p : Akeychat.McuType.VideoMcu) : Akeychat.McuType.AudioMcu;
                        VoIpManager.getInstance().sendMCUInvite(currentCall.getRoomId(), tmpList, new ArrayList<>(tmpList), type, currentCall.getSimpleName()).subscribe(new RxObserver<Akeychat.McuInviteResponse>() {
                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                // IQException failures go to the shared handler, which can report
                                // them. Any other failure is only logged, so the user sees
                                // nothing.
                                if (e instanceof IQException) {
                                    AkeyChatUtils.handleIQException((IQException) e);
                                } else {
                                    Log.w(TAG, "some error do not hint");
                                }
                            }

                            @Override
                            public void onNext(Akeychat.McuInviteResponse response) {
                                Log.i(TAG, "normal");
                            }
                        });
                        // Passing true keeps the invite timeout alive, because handleJoinSuccess
                        // cancels it only when the flag is false.
                        handleJoinSuccess(true);
                    }
                }, new WeakReference<>(ThreeTeeCallActivity.this));
            });
            // The join listener is set before the room is scheduled, so the callback is already in
            // place when the join result arrives.
            VoIpManager.getInstance().scheduleRoom();
        } else if (AppConstants.restorePurpose.equals(mPurpose)) {
            initMVideo();
            ThreeTeeCall threeTeeCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
            // P2P calls hide the manage button and group calls show it. When the call is null, the
            // button is left as it was.
            if (threeTeeCall != null && threeTeeCall.isP2P()) {//for p2p we can not manage the conference
                mVideoManageBtn.setVisibility(View.GONE);
            } else if (threeTeeCall != null && !threeTeeCall.isP2P()) {
                mVideoManageBtn.setVisibility(View.VISIBLE);
            }
            // Reattaches the local published cameras. attachRender skips any id that already sits
            // in a slot, so calling this again does not duplicate views.
            for (MVideo.Camera camera : mvideo.getPublishedCameras()) {
                attachRender(camera.getId());
            }
        }
    }

    /**
     * The order matters. Window features are set before super.onCreate and setContentView.
     * mPurpose is read before startCreateAnimation, which checks it. initView runs before
     * initVariables, because initVariables uses mInviteHintTxt and mVideoManageBtn. refreshUI
     * comes last, once both have set up their state.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        EventBus.getDefault().register(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// remove title bar
        getIBaseActivity().requestFullScreenAndLayoutStable(false);
        super.onCreate(savedInstance);
        doNotRefreshTitle = true;
        // Lets the call screen appear over the lock screen and wake the display, and keeps the
        // screen on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutIds.activity_cal_three_tee);


        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        AkeyChatUtils.registerNewReceiver(this, mHomeClick, filter);
        mPurpose = getIntent().getStringExtra("purpose");
        // When opened from the call notification, every other live instance of this activity gets
        // FinishOtherSameNameActivityEvent and finishes; the handler ignores the instance that
        // sent the event.
        if(getIntent().getBooleanExtra("notice_content_intent_flag",false)){
            //结束其他同名的通话界面
            EventBusHelper.sendEvent(new FinishOtherSameNameActivityEvent(this));
        }
        startCreateAnimation();
        initView();
        initVariables();
        refreshUI();

        getIBaseActivity().initBluetooth();
    }

    /**
     * Unregisters from EventBus and the receiver, and disposes any pending control-bar hide timer
     * so it cannot touch views after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        unregisterReceiver(mHomeClick);
        if (stopObs != null) {
            stopObs.dispose();
        }
        super.onDestroy();
        getIBaseActivity().destroyBlue();
    }


    /**
     * Binds the views and fills mVideoViewList in the order big, 1, 2, 3. Every slot sends its
     * clicks to videoViewClick. It then writes the callee text: a header, the caller's line, and
     * then each other party's nick on its own line. For example, alice (caller), bob and carol
     * give the header, the formatted alice line, and then "\nbob\ncarol".
     */
    private void initView() {
        mRootView = findViewById(ResourceIds.root_view);
        mTitleView = findViewById(ResourceIds.voip_title_view);
        mWindowSwitch = findViewById(ResourceIds.tv_window_switch);
        mWindowSwitch.setOnClickListener(v -> windowModeSwitch());
        mControlBar = findViewById(ResourceIds.voip_control_bar);
        mTitleTxt = findViewById(ResourceIds.voip_title_txt);
        mCanBigVideoView = findViewById(ResourceIds.surfaceIncomingVideo);
        mVideoView1 = findViewById(ResourceIds.surfacePreviewCapture);
        mVideoView2 = findViewById(ResourceIds.t3videoview2);
        mVideoView3 = findViewById(ResourceIds.t3videoview3);
        mVideoViewList.add(mCanBigVideoView);
        mVideoViewList.add(mVideoView1);
        mVideoViewList.add(mVideoView2);
        mVideoViewList.add(mVideoView3);
        int nHeight = (int) getResources().getDimension(DimenIds.small_video_window_nick_height);
        for (T3VideoView video : mVideoViewList) {
            // The big view keeps the default z-order. The small views are drawn on top with a
            // smaller nick label, so they overlay the big surface.
            if (video.getId() == ResourceIds.surfaceIncomingVideo) {
                mCanBigVideoView.setOnClickListener(v -> videoViewClick(v));
            } else {
                video.setZOrderOnTop(true);
                video.setNickTxt(nHeight, 12);
                video.setOnClickListener(v -> videoViewClick(v));
            }
        }
        mAccept = findViewById(ResourceIds.buttonAccept);
        mInviteHintTxt = findViewById(ResourceIds.tv_hint);
        mVideoManageBtn = findViewById(ResourceIds.iv_other_op);
        mVideoManageBtn.setOnClickListener(v -> popupWindow());
        mNicknameTxt = findViewById(ResourceIds.nickname_txt);
        mVideoCallees = findViewById(ResourceIds.video_callees_txt);
        mAvatar = findViewById(ResourceIds.caller_avatar);
        mInviteMemberView = findViewById(ResourceIds.voip_invite_view);
        mInviteMemberView.setVisibility(View.GONE);//邀请其他人的页面暂时隐藏
        mHandsfreeView = findViewById(ResourceIds.voip_handsfree_view);
        mVideoCameraView = findViewById(ResourceIds.voip_camera_view);
        mMuteView = findViewById(ResourceIds.btn_mute);
        mColapsoView = findViewById(ResourceIds.btn_mute);
        mTimerTxt = findViewById(ResourceIds.bottom_timer_txt);
        ThreeTeeCall threeTeeCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (threeTeeCall != null) {
            setAvatarUserName(threeTeeCall);
            mInviteHintTxt.setText(threeTeeCall.getSubject());
            StringBuilder builder = new StringBuilder();
            ArrayList<CallParty> list = threeTeeCall.getList();
            // The header is written only when the call has at least one party.
            if (list.size() > 0) {
                builder.append(ResourceUtils.getString(context, StringResourceIds.callees_x));
                builder.append("\n");
            }
            // The caller line is written in its own loop before the others, so the caller is
            // listed first wherever it sits in the list.
            for (CallParty party : list) {
                if (threeTeeCall.getCaller().equals(party.name)) {
                    builder.append(String.format(ResourceUtils.getString(context, StringResourceIds.x_caller), party.nick));
                }
            }
            for (CallParty party : list) {
                Log.i(TAG, "we get video conf member nick" + party.nick);
                if (threeTeeCall.getCaller().equals(party.name)) {
                    continue;
                }
                builder.append("\n");
                builder.append(party.nick);
            }
            mVideoCallees.setText(builder.toString());
            mTitleTxt.setText(threeTeeCall.getSubject());
        }
    }

    /**
     * Shows one of three control sets, based on the call status. When connected with media set up,
     * it hides the invite texts and the accept button and shows the call controls. While
     * connecting, it shows the invite texts and hides the call controls. In any other status, or
     * with a null call, it only hides the call controls and leaves the accept button as laid out.
     */
    private void refreshUI() {
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call != null && call.isP2P()) {
            ((TextView) findViewById(ResourceIds.invite_hint_tv)).setText(StringResourceIds.request_video_call);
            mVideoManageBtn.setVisibility(View.GONE);
        }

        // mvideo is only set by initMVideo, together with maudio, and refreshHandsfreeView reads
        // maudio on this path.
        if (mvideo != null && call != null && call.getStatus() == ThreeTeeCall.CONNECTED) {
            mVideoCallees.setVisibility(View.GONE);
            mInviteHintTxt.setVisibility(View.GONE);
            findViewById(ResourceIds.invite_hint_tv).setVisibility(View.GONE);

            mTitleView.setVisibility(View.VISIBLE);
            mHandsfreeView.setVisibility(View.VISIBLE);
            mMuteView.setVisibility(View.VISIBLE);
            mVideoCameraView.setVisibility(View.VISIBLE);
            mTimerTxt.setVisibility(View.VISIBLE);
            mAccept.setVisibility(View.GONE);

            refreshViewAfterConnected();
        } else if (call != null && call.getStatus() == ThreeTeeCall.CONNECTTING) {
            mVideoCallees.setVisibility(View.VISIBLE);
            mInviteHintTxt.setVisibility(View.VISIBLE);
            findViewById(ResourceIds.invite_hint_tv).setVisibility(View.GONE);

            mTitleView.setVisibility(View.VISIBLE);
            mHandsfreeView.setVisibility(View.GONE);
            mMuteView.setVisibility(View.GONE);
            mVideoCameraView.setVisibility(View.GONE);
            mTimerTxt.setVisibility(View.GONE);
            mColapsoView.setVisibility(View.GONE);
            mAccept.setVisibility(View.GONE);
        } else {
            mVideoCameraView.setVisibility(View.GONE);
            mHandsfreeView.setVisibility(View.GONE);
            mMuteView.setVisibility(View.GONE);
            mColapsoView.setVisibility(View.GONE);
            mTimerTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels the invite timeout unless this device is the P2P caller and the callee has not
     * entered yet. It registers the timer text with VoIpManager and starts the timer only when the
     * screen is not being restored; a restored screen just registers its text view.
     */
    private void refreshViewAfterConnected() {
        mTitleView.setVisibility(View.VISIBLE);
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        // For example, a P2P caller whose callee has not entered makes all four tests false, so
        // the timeout keeps running. If any one of them is true, the timeout is cancelled.
        if (call == null || !call.isCaller() || !call.isP2P() || call.isCalleeEnterRoom()) {
            cancelInviteTimeoutTask();
        }
        findViewById(ResourceIds.invite_hint_tv).setVisibility(View.GONE);
        mInviteHintTxt.setVisibility(View.GONE);
        mVideoCallees.setVisibility(View.GONE);
        mColapsoView.setVisibility(View.VISIBLE);
        //avatar nick
        ((LinearLayout) findViewById(ResourceIds.avatar_nick_layout)).setVisibility(View.GONE);

        //handsfree
        refreshHandsfreeView();
        mTimerTxt.setVisibility(View.VISIBLE);
        VoIpManager.getInstance().registerTimerTxt(mTimerTxt);
        if (!AppConstants.restorePurpose.equals(mPurpose)) {
            VoIpManager.getInstance().startTimer();
        }
        displayControlBar();
    }

    /**
     * In a P2P call started by this user, the callee is shown; in every other case the caller is
     * shown. An unknown user gets an empty nickname, and the avatar call still receives the null
     * user.
     */
    private void setAvatarUserName(ThreeTeeCall call) {
        String myUserName = UserManager.getInstance().getUserMe().getName();

        User displayUserInfo;
        if (call.isP2P() && TextUtils.equals(call.getCaller(), myUserName)) {
            displayUserInfo = UserManager.getInstance().getUserInfoByName(call.getCalleeUsername());
        } else {
            displayUserInfo = UserManager.getInstance().getUserInfoByName(call.getCaller());
        }

        if (displayUserInfo != null) {
            mNicknameTxt.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(displayUserInfo));
        } else {
            mNicknameTxt.setText("");
        }
        GlideImageManager.getInstance().displayUserAvatar(displayUserInfo, mAvatar);
    }

    private boolean hasFreeRender() {
        return getFreeRender() != null;
    }

    /**
     * Returns the first slot without video in list order, so the big view fills first, then 1, 2
     * and 3. Returns null when all four slots are busy.
     */
    private T3VideoView getFreeRender() {
        for (T3VideoView view : mVideoViewList) {
            if (!view.hasVideo()) {
                return view;
            }
        }
        return null;
    }

    /**
     * Screens go ahead of cameras, and at most the first three devices are passed to
     * subscribeVideo. For example, one screen and four cameras give the screen, camera 1 and
     * camera 2. subscribeVideo also stops on its own once no slot is free.
     */
    private void defaultSelectVideo4Show() {
        List<MScreen.ScreenWindow> screenWindowList = mscreen.getPublishedScreens();
        List<MVideo.Camera> cameraList = mvideo.getPublishedCameras();
        List<Device> list = new LinkedList<>();
        list.addAll(screenWindowList);
        list.addAll(cameraList);
        if (list.isEmpty()) {
            return;
        }

        int index = 0;
        for (Device item : list) {
            Log.i(TAG, "show item:" + index + ",id:" + item.getId());
            subscribeVideo(item);
            index++;
            if (index >= 3) {
                break;
            }
        }
    }

    /**
     * Expects initMVideo to have run and the current call to be non-null. It opens the microphone
     * if closed, marks this user as joined, switches to the speaker and publishes the camera if it
     * is not published. It cancels the timeout only when keepInviteTimeout is false, picks the
     * default streams, and sets the status to CONNECTED so that refreshUI takes its connected
     * branch.
     */
    private void handleJoinSuccess(boolean keepInviteTimeout) {
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (!maudio.isOpenMicrophone()) {
            openCloseLocalMicrophone();
        }
        call.setUserJoinRoom(AppConfigManager.getInstance().getUsername(), true);
        maudio.setHandFree(true);
        refreshMuteView(maudio.ismuteMicrophone());
        if (!mvideo.ispublishedLocalCamera()) {
            openCloseLocalCamera();
        }
        if (!keepInviteTimeout) {
            cancelInviteTimeoutTask();
        }
        defaultSelectVideo4Show();
        call.setStatus(ThreeTeeCall.CONNECTED);
        if (!call.isP2P()) {
            mVideoManageBtn.setVisibility(View.VISIBLE);
        } else {
            mVideoManageBtn.setVisibility(View.GONE);
        }
        refreshUI();
        //来电时切换到听筒,挂断后恢复之前的免提状态
        getIBaseActivity().listenPhoneCall(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                super.onCallStateChanged(state, phoneNumber);
                Log.i(TAG, "check state:" + state + ",is hand free:" + maudio.isHandFree());
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    maudio.setHandFree(isHandFree);
                    refreshHandsfreeView();
                } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                    maudio.setHandFree(false);
                    refreshHandsfreeView();
                }
            }
        });
    }

    /**
     * 订阅屏幕或摄像头的视频数据
     *
     * @param item
     */
    private void subscribeVideo(Device item) {
        // With all four slots busy, nothing is subscribed, so extra streams are not shown. This
        // device's own stream is attached directly. Remote streams are only subscribed here; their
        // slot is attached later in the listeners' onSubscribeResult.
        if (!hasFreeRender()) {
            return;
        }

        if (mvideo.isSelfDevice(item.getId())) {
            attachRender(item.getId());
            Log.i(TAG, "is self device:" + item.getId());
            return;
        } else {
            Log.i(TAG, "is not self device:" + item.getId());
        }

        if (item instanceof MScreen.ScreenWindow) {
            Log.i(TAG, "is MScreen.ScreenWindow:" + item.getId());
            mscreen.subscribe(item.getId());
        } else {
            Log.i(TAG, "is not MScreen.ScreenWindow:" + item.getId());
            mvideo.subscribe(item.getId());
        }
    }

    /**
     * In MODE_1, the big view fills the area below the title bar, and the busy small views form a
     * row of width w = screen/3 and height 4w/3 just above the control bar. In MODE_2, the busy
     * views are tiled. Afterwards, every slot gets the scaling for the mode; empty slots are
     * hidden and removed from the root, and busy ones are shown and re-added.
     */
    private void controlVideoViewByVideoCount(int videoCount) {
        if (mCurrentWindowMode == ThreeTeeCall.MODE_1) {
            int w, h, l, t;
            w = mScreenWidth / 3;
            h = w * 4 / 3;
            t = getIBaseActivity().getScreenHeight() - mControlBarHeight - h - getIBaseActivity().getStatusBarHeight();
            // Any count of at least 1 resets the big view to full size below the title bar.
            if (videoCount >= 1) {
                l = 0;
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mCanBigVideoView.getLayoutParams();
                param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                param.setMargins(l, mTitleBarHeight, 0, 0);
                mCanBigVideoView.setLayoutParams(param);
            }
            int leftIndex = 1;
            int deviceCount = mVideoViewList.size();
            for (int i = leftIndex; i < deviceCount; i++) {
                View v = getValidVideoView(i);
                if (v == null) {
                    break;
                }

                // getValidVideoView(i) returns the i-th busy slot, so the busy views pack from the
                // left. With a width of 1080, w = 360 and h = 480, and the busy views at i = 1, 2
                // and 3 get left margins 0, 360 and 720.
                l = (i - leftIndex) * w;
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) v.getLayoutParams();
                param.width = w;
                param.height = h;
                Log.i(TAG, "check top:" + t + ",top2:" + mControlBar.getTop());
                param.setMargins(l, t, 0, 0);
                v.setLayoutParams(param);
            }
        } else if (mCurrentWindowMode == ThreeTeeCall.MODE_2) {
            //状态2用于适配大屏,采用屏幕拉满的方式显示
            int w, h, l, t;
            int deviceCount = mVideoViewList.size();
            int headHeight = getIBaseActivity().getStatusBarHeight();
            // With one view or none, a single tile takes the full width and all the height between
            // the title bar and the control bar. With two or more views, each tile is half the
            // width and half that height.
            if (videoCount < 2) {//1 or 0
                w = mScreenWidth;
                h = (getIBaseActivity().getScreenHeight() - mControlBarHeight - headHeight) - mTitleBarHeight;
                t = mTitleBarHeight;
            } else {
                w = (mScreenWidth >> 1);
                h = (getIBaseActivity().getScreenHeight() - headHeight - mControlBarHeight) - mTitleBarHeight;
                h = h >> 1;
                t = mTitleBarHeight;
                if (videoCount == 2) {
                    // Two tiles share one row, so that row moves down by half a tile height to sit
                    // in the middle. For example, an available height of 1600 gives h = 800 and a
                    // top of title + 400.
                    t = mTitleBarHeight + (h >> 1);
                }
            }

            for (int i = 0; i < deviceCount; i++) {
                View v = getValidVideoView(i);
                if (v == null) {
                    break;
                }

                // hideControlBar moves the small views down in MODE_1, so any tile after the first
                // has that offset cleared before it is placed in the grid.
                if (i > 0) {
                    v.setTranslationY(0);
                }

                if (i >= 2) {
                    t = mTitleBarHeight + h;
                }

                // Even positions go on the left and odd positions on the right. Positions 0 and 1
                // form the first row, and positions 2 and 3 use the second row set above.
                l = (i % 2 == 1) ? w : 0;
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) v.getLayoutParams();
                param.width = w;
                param.height = h;
                Log.i(TAG, "check data,left:" + l + ",top:" + t + ",i:" + i);
                param.setMargins(l, t, 0, 0);
                v.setLayoutParams(param);
            }
        }

        int index = 0;
        for (T3VideoView v : mVideoViewList) {
            if (mCurrentWindowMode == ThreeTeeCall.MODE_2) {
                v.getRender().setScalingType(VideoRenderer.ScalingType.Scale_Aspect_Full);
            } else {
                v.getRender().setScalingType(VideoRenderer.ScalingType.Scale_Aspect_Fit);
            }

            if (!v.hasVideo()) {
                v.setVisibility(View.GONE);
                removeView(v);
            } else {
                v.setVisibility(View.VISIBLE);
                if (v.getId() != ResourceIds.surfaceIncomingVideo) {
                    v.setZOrderOnTop(true);
                }
                // A view is only added when it has no parent. Inserting it at its list position
                // keeps the big view ahead of the small views in drawing order.
                addViewIntoRootView(v, index);
            }
            index++;
        }
    }

    /**
     * In MODE_2, any tap returns to MODE_1, first moving the tapped tile into the big slot unless
     * it already is the big one. In MODE_1, a tap on the big view toggles the control bar, and a
     * debounced tap on a small view swaps its stream with the big view.
     */
    public void videoViewClick(View v) {
        if (mCurrentWindowMode == ThreeTeeCall.MODE_2) {
            Log.w(TAG, "mode 2 do not response for click event");
            if (v != mCanBigVideoView) {
                switchVideoRender((T3VideoView) v);
            }
            hideControlBar(true);
            windowModeSwitch();
            return;
        }

        //接受事件的窗口宽度大于屏幕一半即为大窗口
        if (v.getWidth() > (mScreenWidth >> 1)) {
            if (isControlBarVisible()) {
                hideControlBar(false);
            } else {
                displayControlBar();
            }
            return;
        }
        if (!checkClick()) {
            return;
        }
        Log.i(TAG, "do video click window");
        switchVideoRender((T3VideoView) v);
        hideControlBar(true);
    }

    public void videoCameraOnOffSwitch(View v) {
        if (checkClick()) {
            openCloseLocalCamera();
        }
    }

    /**
     * For example, a click at 1000 ms is accepted, a click at 1050 ms is rejected and mClickTime
     * stays at 1000, and a click at 1120 ms is accepted again.
     */
    private boolean checkClick() {
        if (System.currentTimeMillis() - mClickTime < 100) {
            return false;
        }
        mClickTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Toggles publishing of the local camera and returns the requested state: true means
     * publishing was just requested. onPublishLocalResult only logs, so the returned value is
     * never checked against the SDK result. The mixer data format option is set on every call,
     * before the toggle.
     */
    private boolean openCloseLocalCamera() {
        boolean isCameraOpen = true;
        room.setOption(Room.Option.ro_video_mixerdata_callback_format, "NV21");
        if (mvideo.ispublishedLocalCamera()) {
            mvideo.unpublishLocalCamera();
            displayControlBar();
            isCameraOpen = false;
        } else {
            mvideo.publishLocalCamera(N2MSetting.getInstance().getCurrCameraType());
        }
        refreshVideoCameraView(isCameraOpen);
        return isCameraOpen;
    }

    /**
     * @return 是否已关闭麦克风
     */
    private boolean openCloseLocalMicrophone() {
        // Returns true when the microphone was just closed. The mute view is refreshed with that
        // same value, so it is selected exactly when the microphone is off.
        boolean isMicOpen = true;
        if (maudio.isOpenMicrophone()) {
            maudio.closeMicrophone();
            isMicOpen = false;
        } else {
            maudio.openMicrophone();
        }

        refreshMuteView(!isMicOpen);
        return !isMicOpen;
    }

    /**
     * Does nothing when getCurrentAudioMode() reports true, the case logged as a wired headset.
     * Otherwise it toggles the speaker and stores the choice through setHandFree, so the
     * phone-state listener can restore it after a phone call.
     */
    public void handsfreeViewClick(View v) {
        if (getIBaseActivity().getCurrentAudioMode()) {
            Log.d(TAG, "has wireHead,forbidden");
            return;
        }
        if (maudio.isHandFree()) {
            maudio.setHandFree(false);//听筒
            setHandFree(false);
        } else {
            setHandFree(true);
            maudio.setHandFree(true);//扬声器
        }
        refreshHandsfreeView();
    }

    /**
     * Muting is separate from opening or closing the microphone: the microphone stays open. The
     * view is refreshed from the state read back from maudio, not from the assumed toggle.
     */
    public void muteClick(View v) {
        if (maudio.ismuteMicrophone()) {
            maudio.unmuteMicrophone();
        } else {
            maudio.muteMicrophone();
        }
        refreshMuteView(maudio.ismuteMicrophone());
    }

    /**
     * Sets isWantToHungUp so that finish skips the overlay-permission toast. A P2P caller also
     * sends a call record with the connected time: "accepted" if the callee entered the room,
     * otherwise "cancel".
     */
    public void hungupCall(View view) {
        isWantToHungUp = true;
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call != null && call.isP2P() && call.isCaller()) {
            AKCallInfo info = VoIpManager.getInstance().generateAKCallInfoByThreeTeeCall();
            info.setLength(call.connectedTime);
            if (call.isCalleeEnterRoom()) {
                info.setCallStatus("accepted");
            } else {
                info.setCallStatus("cancel");
            }
            VoIpManager.getInstance().sendSipCallMessage(info);
        }
        forceStopVideoCall();
    }

    boolean isWantToHungUp = false;
    boolean isP2PCallerTimeout = false;

    /**
     * On the calling thread, it disposes every renderer and cancels the timeout and the
     * phone-state listener. It then leaves the room and clears VoIpManager's call, ringtone and
     * timer on an IO thread, and finishes on the main thread.
     */
    public void forceStopVideoCall() {
        for (int i = 0; i < mVideoViewList.size(); i++) {
            mVideoViewList.get(i).getRender().dispose();
        }
        cancelInviteTimeoutTask();
        getIBaseActivity().cancelListenPhoneCall();
        final Observable<Void> unpublishObservable = Observable
                .create(e -> {
                    VoIpManager.getInstance().leaveThreeTeeRoom();
                    VoIpManager.getInstance().setThreeTeeCall(null);
                    VoIpManager.getInstance().stopRingtone();
                    VoIpManager.getInstance().stopTimer();
                    e.onComplete();
                });
        // The emitter only completes and never emits an item, so onComplete, or onError if the IO
        // work throws, is what calls finish.
        unpublishObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new RxObserver<Void>() {
                    @Override
                    public void onComplete() {
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        finish();
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        finish();
                    }
                });
    }

    @Override
    public void finish() {
        T3VideoView t3VideoView = mCanBigVideoView;
        String vid = t3VideoView != null ? t3VideoView.getVideoId() : null;
        super.finish();
        overridePendingTransition(0, 0);
        detachAll();
        //only show when is not own permission and not p2p caller not online.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isWantToHungUp && !isP2PCallerTimeout && !Settings.canDrawOverlays(getIBaseActivity().getActivity())) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.permission_deny_float_window));
            }
        }

        VoIpManager.getInstance().displayThreeTeeCallFloatWindow(vid);
    }

    /**
     * The map step runs as soon as subscribe is called, so every id the call lists as subscribed
     * is detached before detachAll returns. With a null call or null mvideo, nothing is detached.
     */
    private void detachAll() {
        //TODO detachRender内部的View操作需要放到主线程操作。因为view的requestLayout、isHardwareAccelerated、layout都不能在SubThread操作。
        //TODO 这里补做一次解除持有的render。
        Observable.just("make-sure-in-main-thread")
                .map(value -> {
                    ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
                    if (call != null && mvideo != null) {
                        List<String> stringList = call.getSubscribedIdList();
                        for (String item : stringList) {
                            Log.i(TAG, "is self:" + mvideo.isSelfDevice(item) + "," + item);
                            detachRender(item);
                        }
                    }
                    return value;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe();
    }

    /**
     * Debounced. When both permissions are granted, it accepts at once. Otherwise one of the two
     * permission-denied handlers decides whether to request the permissions at runtime. Every
     * accept path cancels the timeout, runs initMVideo, joins with a listener that calls
     * handleJoinSuccess(false) only on result 0, and hides the accept button without waiting for
     * the join result.
     */
    @SuppressLint("CheckResult")
    public void acceptCall(View view) {
        if (!checkClick()) {
            return;
        }
        IBaseActivity activity = getIBaseActivity();
        boolean audioPermission = AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO);
        boolean cameraPermission = AkeyChatUtils.judgeThePermission(Manifest.permission.CAMERA);
        if (audioPermission && cameraPermission) {
            cancelInviteTimeoutTask();
            initMVideo();
            VoIpManager.getInstance().acceptThreeTeeCall(new Room.JoinResultListener() {
                @Override
                public void onJoinResult(int result) {
                    if (result != 0) {
                        Log.w(TAG, "join result=" + result);
                        return;
                    }
                    handleJoinSuccess(false);
                }
            }, new WeakReference<>(ThreeTeeCallActivity.this));
            handleAcceptBtnInvisible();
        } else if (AkeyChatUtils.handlePermissionDenied(activity,
                ResourceUtils.getString(context, StringResourceIds.boxtalk_request_audio, AKApplication.getAppName()),
                Manifest.permission.RECORD_AUDIO, true)) {
            activity.getRxPermissions().request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA).subscribe(granted -> {
                // In this branch the CAMERA key in MMKV is written false whatever the result, and
                // the RECORD_AUDIO key is also written false when the request is refused.
                AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
                if (granted) {
                    cancelInviteTimeoutTask();
                    initMVideo();
                    VoIpManager.getInstance().acceptThreeTeeCall(new Room.JoinResultListener() {
                        @Override
                        public void onJoinResult(int result) {
                            if (result != 0) {
                                Log.w(TAG, "join result=" + result);
                                return;
                            }
                            handleJoinSuccess(false);
                        }
                    }, new WeakReference<>(ThreeTeeCallActivity.this));
                    handleAcceptBtnInvisible();
                } else {
                    AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO, false);
                }
            });
        } else if (AkeyChatUtils.handlePermissionDenied(activity,
                ResourceUtils.getString(context, StringResourceIds.boxtalk_request_camera, AKApplication.getAppName()),
                Manifest.permission.CAMERA, true)) {
            activity.getRxPermissions().request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
                if (granted) {
                    cancelInviteTimeoutTask();
                    initMVideo();
                    VoIpManager.getInstance().acceptThreeTeeCall(new Room.JoinResultListener() {
                        @Override
                        public void onJoinResult(int result) {
                            if (result != 0) {
                                Log.w(TAG, "join result=" + result);
                                return;
                            }
                            handleJoinSuccess(false);
                        }
                    }, new WeakReference<>(ThreeTeeCallActivity.this));
                    handleAcceptBtnInvisible();
                } else {
                    AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
                }
            });
        }
    }

    private void handleAcceptBtnInvisible() {
        mAccept.setVisibility(View.GONE);
    }

    /**
     * Returns early once mvideo and mscreen are both set, so repeated calls from the accept, join
     * and restore paths are harmless. With no current call, or a room that cannot be obtained, it
     * finishes the activity. The room, video and audio already stored on the call are reused;
     * otherwise they are created and stored, so a recreated screen shares them. mscreen is always
     * fetched from the room again.
     */
    private void initMVideo() {
        if (mvideo != null && mscreen != null) {
            Log.w(TAG, "video and screen is not null");
            return;
        }
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call == null) {
            finish();
            return;
        }

        if (call.getRoom() != null) {
            room = call.getRoom();
        } else {
            room = Room.obtain(call.getRoomId());


            if (room == null) {
                Log.w(TAG, "can't get room finish");
                finish();
                return;
            }
            call.setRoom(room);
        }


        if (call.getVideo() != null) {
            mvideo = call.getVideo();
        } else {
            mvideo = MVideo.getVideo(room);
            call.setVideo(mvideo);
        }

        if (call.getAudio() != null) {
            maudio = call.getAudio();
        } else {
            maudio = MAudio.getAudio(room);
            call.setAudio(maudio);
        }

        // Restores the mode that windowModeSwitch saved on the call, so a reopened screen keeps
        // the earlier layout.
        mCurrentWindowMode = call.getWindowMode();

        VideoRenderer.ScalingType scaleType = VideoRenderer.ScalingType.Scale_Aspect_Fit;

        // This callback only logs. mVideoListener.onSubscribeResult calls it after a camera stream
        // is attached.
        onvideosubed = new OnRemoteVideoStatus() {
            @Override
            public void onVideoSubscribeStatus(boolean subed, String fromId) {
                Log.i(TAG, "is subed:" + subed + ",from id:" + fromId);
            }
        };

        for (T3VideoView view : mVideoViewList) {
            view.getRender().setScalingType(scaleType);
        }

        maudio.setListener(mAudioListener);
        mvideo.setListener(mVideoListener);
        mscreen = MScreen.getScreen(room);
        mscreen.setListener(mScreenListener);

        //设置窗口状态切换，窗口状态1时，将切换按钮显示，窗口状态2时，切换按钮不显示
        if (mCurrentWindowMode == ThreeTeeCall.MODE_1) {
            mWindowSwitch.setVisibility(View.VISIBLE);
        } else {
            mWindowSwitch.setVisibility(View.GONE);
        }
        room.setListener(mRoomListener);
    }


    /**
     * Maps each microphone status to the call's per-user audio flag: published sets it true; none,
     * muted and ready set it false; any other status leaves it unchanged. The other callbacks do
     * nothing.
     */
    private MAudio.Listener mAudioListener = new MAudio.Listener() {
        @Override
        public void onOpenMicrophoneResult(int i) {
        }

        @Override
        public void onCloseMicrophoneResult(int i) {
        }

        @Override
        public void onMicrophoneStatusNotify(Device.DeviceStatus status, String from) {
            ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
            Log.i(TAG, "microphone state changed,name:" + from + ",id:" + from + ",status:" + status);
            switch (status) {
                case published:
                    call.setUserOutputAudio(from, true);
                    break;
                case none:
                case muted:
                case ready:
                    call.setUserOutputAudio(from, false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAudioLevelMonitorNotify(MAudio.AudioInfo audioInfo) {
        }
    };


    /**
     * Only updates the purpose and the controls. initVariables is not run again, so no new join or
     * timeout starts here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPurpose = intent.getStringExtra("purpose");
        Log.i(TAG, "on new intent,purpose:" + mPurpose);
        refreshUI();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back collapses the screen as colapsoClick does and the key is consumed, so the default
        // back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            colapsoClick(mColapsoView);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * maudio and mvideo are still null on an incoming call that has not been accepted yet, hence
     * the checks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //当从音视频通话收起点击进入时，需要更新一下静音，视频按钮的状态
        if (maudio != null)
            refreshMuteView(maudio.ismuteMicrophone());
        if (mvideo != null)
            refreshVideoCameraView(mvideo.ispublishedLocalCamera());
    }

    /**
     * The selected state means the camera is on. Turning the camera off also brings back the
     * control bar.
     */
    private void refreshVideoCameraView(boolean isOpening) {
        TextView v = findViewById(ResourceIds.voip_camera_txt);
        View cam = mVideoCameraView;
        v.setSelected(isOpening);
        cam.setSelected(isOpening);
        if (!isOpening) {
            displayControlBar();
        }
    }

    private void refreshMuteView(boolean mute) {
        TextView t = findViewById(ResourceIds.mute_txt);
        ImageView v = findViewById(ResourceIds.mute_btn);
        v.setSelected(mute);
        t.setSelected(mute);
    }

    /**
     * A newly published screen is offered to subscribeVideo, and an unpublished one is
     * unsubscribed and its slot freed. onSubscribeResult attaches a slot for any ret value, which
     * is only logged.
     */
    private MScreen.Listener mScreenListener = new MScreen.Listener() {

        @Override
        public void onPublishScreenNotify(MScreen.ScreenWindow win) {
            Log.i(TAG, "onPublishScreenNotify:" + win);
            subscribeVideo(win);
        }

        @Override
        public void onUnpublishScreenNotify(MScreen.ScreenWindow win) {
            Log.i(TAG, "onUnpublishScreenNotify:" + win);
            unsubscribeVideo(win);
        }

        @Override
        public void onSubscribeResult(int ret, String fromId) {
            Log.i(TAG, "onSubscribeResult,from id:" + fromId + ",result:" + ret);
            attachRender(fromId);
        }

        @Override
        public void onUnsubscribeResult(int i, String s) {
            Log.i(TAG, "onUnsubscribeResult,from id:" + s + ",result:" + i);
        }

        @Override
        public void onScreenDataNotify(int i, String s, String s1) {
            Log.i(TAG, "onScreenDataNotify,level=" + i + ",description=" + s + ",fromId=" + s1);
        }

        @Override
        public void onScreenStatusNotify(Device.DeviceStatus deviceStatus, String s) {
            Log.i(TAG, "onScreenStatusNotify");
        }
    };

    /**
     * Camera publish and unpublish notifications drive subscribeVideo and unsubscribeVideo. The
     * local result and status callbacks only log.
     */
    private MVideo.Listener mVideoListener = new MVideo.Listener() {
        @Override
        public void onPublishLocalResult(int code, String fromId) {
            android.util.Log.i(TAG, "onPublishLocalResult:"+code+",fromId="+fromId);
        }

        @Override
        public void onUnpublishLocalResult(int i, String s) {
            Log.i(TAG, "un-publish local result");
        }

        @Override
        public void onCameraStatusNotify(Device.DeviceStatus deviceStatus, String s) {
            Log.i(TAG, "onCameraStatusNotify:" + deviceStatus+",form id:"+s);
        }

        @Override
        public void onCameraDataNotify(int i, String s, String s1) {
            Log.i(TAG, "onCameraDataNotify:"+i+","+s+",form id:"+s1);
        }

        @Override
        public void onPublishCameraNotify(MVideo.Camera camera) {
            Log.i(TAG, "onPublishCameraNotify");
            subscribeVideo(camera);
        }

        @Override
        public void onUnpublishCameraNotify(MVideo.Camera camera) {
            Log.i(TAG, "onUnpublishCameraNotify:" + camera);
            unsubscribeVideo(camera);
        }

        @Override
        public void onSubscribeResult(int ret, String fromId) {
            Log.i(TAG, "onSubscribeResult:" + ret + ",from id:" + fromId);
            // The slot is attached first, and only then is onvideosubed told about the
            // subscription.
            attachRender(fromId);
            if (null != onvideosubed) {
                onvideosubed.onVideoSubscribeStatus(true, fromId);
            }
        }

        @Override
        public void onUnsubscribeResult(int i, String s) {
            Log.i(TAG, "onUnsubscribeResult:" + i + ",from id:" + s);
        }


    };

    /**
     * A connectFailed status shows a toast and ends the call. All other statuses are only logged,
     * and the remaining callbacks do nothing.
     */
    private Room.Listener mRoomListener = new Room.Listener() {
        @Override
        public void onConnectionStatus(Room.ConnectionStatus status) {
            Log.i(TAG, "check connectionStatus:" + status.name());
            if (status == Room.ConnectionStatus.connectFailed) {
                getIBaseActivity().showToast(StringResourceIds.bad_net_video_will_terminate);
                forceStopVideoCall();
            }
        }

        // When the leaving user is this account, a dialog offers to rejoin or to exit. In every
        // case the leave is recorded on the current call when there is one.
        @Override
        public void onLeaveIndication(int reason, String userId) {
            Log.i(TAG, "leave reason:" + reason + ",user id:" + userId);
            if (AppConfigManager.getInstance().getUsername().equals(userId)) {
                //会议已在其他设备上处理,提示重新加入或退出
                AKeyDialog dialog = new AKeyDialog(ThreeTeeCallActivity.this);
                dialog.setTip(ResourceUtils.getString(context, StringResourceIds.conf_handled_in_other_device_hint))
                        .setCanceledOnTouchOutside(false)
                        .setNegativeButton(ResourceUtils.getString(context, StringResourceIds.join_conf_agian), v -> {
                            VoIpManager.getInstance().joinConference(ThreeTeeCallActivity.this.room.getRoomId(), new Room.JoinResultListener() {
                                @Override
                                public void onJoinResult(int result) {
                                    if (result != 0) {
                                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.join_failed));
                                    } else {
                                        // Clears the old slots before handleJoinSuccess so that
                                        // defaultSelectVideo4Show finds free slots for the
                                        // rejoined streams.
                                        detachAll();
                                        handleJoinSuccess(false);
                                        dialog.dismiss();
                                    }
                                }
                            }, new WeakReference<>(ThreeTeeCallActivity.this));
                        })
                        .setPositiveButton(ResourceUtils.getString(context, StringResourceIds.exit), v -> {
                            forceStopVideoCall();
                            dialog.dismiss();
                        });
                dialog.show();
            }
            ThreeTeeCall currentCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
            if (currentCall != null) {
                currentCall.handleUserLeaveEvent(userId);
            }
            Log.i(TAG, "check video owner:" + mvideo.getOwnerName(userId));
        }

        @Override
        public void onAppDataNotify(String s, String s1) {
        }

        @Override
        public void onJoinResult(int i) {
        }

        @Override
        public void onPrivateData(byte[] bytes, int i, String s) {
        }

        @Override
        public void onPublicData(byte[] bytes, int i, String s) {
        }

        @Override
        public void onRoomStatusNotify(RoomInfo.RoomStatus roomStatus) {
        }
    };

    /**
     * Screens and cameras are unsubscribed through their own media object, and in both cases the
     * slot showing the id is freed.
     */
    private void unsubscribeVideo(Device item) {
        if (item instanceof MScreen.ScreenWindow) {
            mscreen.unsubscribe(item.getId());
        } else {
            mvideo.unsubscribe(item.getId());
        }
        detachRender(item.getId());
    }

    /**
     * Ignores an id already shown in a slot. The bitrate bounds are set before the attach. When no
     * slot is free, v is null and the two-argument attachRender logs and returns.
     */
    private void attachRender(String videoId) {
        if (getUsedRender().containsKey(videoId)) {
            Log.w(TAG, "had in render list so ignore it");
            return;
        }
        T3VideoView v = getFreeRender();
        mvideo.setVideoBitrate(videoId, 800000, 1200000);
        attachRender(v, videoId);
    }

    /**
     * Rebuilt from the slots on every call, keyed by video id and holding only busy slots.
     */
    private HashMap<String, T3VideoView> getUsedRender() {
        HashMap<String, T3VideoView> mUsedMap = new HashMap<>();
        int count = mVideoViewList.size();
        for (int i = 0; i < count; i++) {
            T3VideoView v = mVideoViewList.get(i);
            if (v.hasVideo()) {
                mUsedMap.put(v.getVideoId(), v);
            }
        }
        return mUsedMap;
    }

    /**
     * Adds the view only if it has no parent yet. A negative index is only logged.
     */
    private void addViewIntoRootView(View v, int index) {
        if (index >= 0) {
            if (v.getParent() == null) {
                mRootView.addView(v, index);
            }
        } else {
            Log.w(TAG, "some error");
        }
    }

    /**
     * 切换页面显示内容，此时原先非大屏的右键应该切换为大屏
     *
     * @param low 即小屏的窗口
     */
    private void switchVideoRender(T3VideoView low) {
        // Both slots are emptied and then refilled crosswise. For example, big showing A and low
        // showing B end up as big B and low A. If low was empty, big ends up empty and low gets A,
        // because attachRender skips an empty id.
        if (low == null) {
            Log.w(TAG, "item is null");
            return;
        }
        String smallVideoId = low.videoId;
        String bigVideoId = mCanBigVideoView.videoId;
        detachVideoView(low);
        detachVideoView(mCanBigVideoView);
        attachRender(mCanBigVideoView, smallVideoId);
        attachRender(low, bigVideoId);
    }

    /**
     * Acts as a toggle. If the bar is already visible, it only restarts the three-second hide
     * timer. Otherwise it slides the bar back into place and shows it, and in MODE_1 also clears
     * the small views' offset, before scheduling the delayed hide. In MODE_2, hideControlBar
     * returns at once, so the bar stays shown.
     */
    private void displayControlBar() {
        if (isControlBarVisible()) {
            hideControlBar(true);
            return;
        }
        if (mControlBar == null) {
            Log.w(TAG, "empty view");
            return;
        }

        float y = mControlBar.getY();
        int screenHeight = getIBaseActivity().getScreenHeight();
        boolean visible = isControlBarVisible();
        Log.i(TAG, "before display control bar check y:" + y + ",screen-h:" + screenHeight + ",is visible:" + visible);
        if (!visible) {
            if (mCurrentWindowMode == ThreeTeeCall.MODE_1) {
                mControlBar.setTranslationY(0);
                mControlBar.setVisibility(View.VISIBLE);
                mVideoView1.setTranslationY(0);
                mVideoView2.setTranslationY(0);
                mVideoView3.setTranslationY(0);
            } else {
                mControlBar.setTranslationY(0);
                mControlBar.setVisibility(View.VISIBLE);
            }
        }
        hideControlBar(true);
    }

    /**
     * Waits 3 seconds when delay is true and 0 otherwise, and disposes any earlier timer so only
     * the latest request counts. When it fires, it checks again that the mode is MODE_1, the bar
     * is visible and at least one slot has video, so the bar is never hidden over an empty screen.
     */
    @SuppressLint("CheckResult")
    private void hideControlBar(boolean delay) {
        if (!isControlBarVisible() || mCurrentWindowMode == ThreeTeeCall.MODE_2) {
            Log.w(TAG, "is give up hide operation");
            return;
        }
        long time = (delay) ? 3 : 0;
        if (stopObs != null) {
            stopObs.dispose();
        }
        stopObs = new RxObserver<Long>() {
            @Override
            public void onNext(Long aLong) {
                View view = mControlBar;
                if (view == null) {
                    Log.w(TAG, "illegal view ");
                    return;
                }

                if (mCurrentWindowMode == ThreeTeeCall.MODE_2) {
                    Log.w(TAG, "mode 2 do not hide control bar");
                    return;
                }
                if (!isControlBarVisible()) {
                    return;
                }

                if (getUsedRenderCount() == 0) {
                    Log.w(TAG, "render count is 0 do not hide it");
                    return;
                }
                view.setVisibility(View.GONE);
                // Hiding slides the bar and the three small views down by the bar height.
                // isControlBarVisible reads this translation.
                view.setTranslationY(mControlBarHeight);
                mVideoView1.setTranslationY(mControlBarHeight);
                mVideoView2.setTranslationY(mControlBarHeight);
                mVideoView3.setTranslationY(mControlBarHeight);
            }
        };
        Observable.timer(time, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(stopObs);
    }

    private RxObserver<Long> stopObs;

    /**
     * Labels the slot with the owner's display name, or null for an unknown user, attaches the SDK
     * renderer and relayouts. It then records the subscribed id and marks the owner as sending
     * video; with a null call, the layout still happens but nothing is recorded.
     */
    private void attachRender(T3VideoView view, String videoId) {
        if (view == null || TextUtils.isEmpty(videoId)) {
            Log.w(TAG, "has no free render or empty video id:" + videoId);
            return;
        }
        Log.i(TAG, "has free render:" + view + ",video id:" + videoId);
        Log.i(TAG, "check t3 view (w , h) :(" + view.getWidth() + ",:" + view.getHeight() + ")");
        VideoRenderer render = view.getRender();
        String userName = mvideo.getOwnerName(videoId);
        User displayUserInfo = UserManager.getInstance().getUserInfoByName(userName);
        String displayName;
        if (displayUserInfo != null) {
            displayName = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(displayUserInfo);
        } else {
            displayName = null;
        }
        view.setVideo(videoId, displayName);
        mvideo.attachRender(videoId, render);
        controlVideoViewByVideoCount(getUsedRenderCount());
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call == null) {
            Log.w(TAG, "empty call need check code");
            return;
        }
        call.addSubscribedVideoId(videoId, userName);
        call.setUserOutputVideo(userName, true);
    }

    /**
     * When the big view loses its stream, another busy slot is moved into it. For example, with
     * big A, 1 B and 2 C, removing A moves C into the big slot, because the search runs from the
     * end of the list.
     */
    private void detachRender(String videoId) {
        T3VideoView v = getRenderByVideoId(videoId);
        if (v != null) {
            detachVideoView(v);
            if (v == mCanBigVideoView) {
                T3VideoView vl = getBusyVideoViewExceptForBigView();
                if (vl != null) {
                    switchVideoRender(vl);
                }
            }
        }
    }

    /**
     * Searches from the last slot down to the first. The big view is index 0, so it is returned
     * only when no small slot has video.
     */
    private T3VideoView getBusyVideoViewExceptForBigView() {
        int length = mVideoViewList.size();
        for (int i = length - 1; i >= 0; i--) {
            T3VideoView item = mVideoViewList.get(i);
            if (item.hasVideo()) {
                return item;
            }
        }
        return null;
    }

    private T3VideoView getRenderByVideoId(String vid) {
        int count = mVideoViewList.size();
        for (int i = 0; i < count; i++) {
            T3VideoView v = mVideoViewList.get(i);
            if (v.hasVideo() && v.getVideoId().equals(vid)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Does nothing for an empty slot. The call's bookkeeping needs the slot's video id, so it runs
     * before setVideo(null, null) clears the id, and the relayout comes last, once the slot counts
     * as free.
     */
    private void detachVideoView(T3VideoView view) {
        if (!view.hasVideo()) {
            return;
        }
        mvideo.detachRender(view.getRender());
        ThreeTeeCall info = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (info != null) {
            String subVid = view.getVideoId();
            info.removeSubscribedVideoId(subVid);
            String userName = mvideo.getOwnerName(subVid);
            info.setUserOutputVideo(userName, false);
        } else {
            Log.w(TAG, "empty call need check code");
        }

        view.getRender().setCallbacks(null);
        view.setVideo(null, null);
        controlVideoViewByVideoCount(getUsedRenderCount());
    }

    /**
     * Counts the busy slots, which gives a value from 0 to 4.
     */
    private short getUsedRenderCount() {
        int count = mVideoViewList.size();
        short c = 0;
        for (int i = 0; i < count; i++) {
            T3VideoView v = mVideoViewList.get(i);
            if (v.hasVideo()) {
                c++;
            }
        }
        return c;
    }

    /**
     * The bar counts as visible while its translation is under 10 px. Hiding sets the translation
     * to mControlBarHeight, and showing sets it to 0.
     */
    private boolean isControlBarVisible() {
        return mControlBar.getTranslationY() < 10;
    }

    //邀请超时任务,超时后将自行挂断
    private RxObserver mConferenceInviteTimeOutSub;

    /**
     * When the timer fires after SipCall.INVITE_TIMEOUT seconds, it marks isP2PCallerTimeout so
     * that finish skips the permission toast. A P2P caller also gets a toast and sends a "timeout"
     * call record, and then the call is force-stopped.
     */
    private void startInviteTimeout() {
        cancelInviteTimeoutTask();
        if (mConferenceInviteTimeOutSub == null) {
            mConferenceInviteTimeOutSub = new RxObserver<Long>() {
                @Override
                public void onNext(@NonNull Long aLong) {
                    isP2PCallerTimeout = true;
                    ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
                    if (call != null && call.isCaller() && call.isP2P()) {
                        getIBaseActivity().showToast(StringResourceIds.video_call_not_response);
                        AKCallInfo info = new AKCallInfo();
                        info.setCaller(call.getCaller());
                        info.setCallee(call.getCalleeUsername());
                        info.setCallStatus("timeout");
                        info.setCallType("video_p2p");
                        VoIpManager.getInstance().sendSipCallMessage(info);
                    }
                    forceStopVideoCall();
                }
            };
            Log.i(TAG, "start invite time out task");
            Observable.timer(SipCall.INVITE_TIMEOUT, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose()).subscribe(mConferenceInviteTimeOutSub);
        }
    }

    /**
     * Once the task has been disposed, further calls do nothing.
     */
    public void cancelInviteTimeoutTask() {
        if (mConferenceInviteTimeOutSub != null && !mConferenceInviteTimeOutSub.isDisposed()) {
            Log.w(TAG, "cancel invite time out task");
            mConferenceInviteTimeOutSub.dispose();
        }
    }

    /**
     * While the screen is visible, the ongoing-call notification is cleared and the floating
     * window is hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        NoticeManager.getInstance().clearVVCallNotify();
        VoIpManager.getInstance().hideThreeTeeCallFloatWindow(false);
    }

    /**
     * Posts the ongoing-call notification when the screen stops with a call still active. It is
     * skipped when this instance was closed as a duplicate, which sets needDispatchNotice to
     * false.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (needDispatchNotice && VoIpManager.getInstance().getCurrentThreeTeeCall() != null) {
            String content = ResourceUtils.getString(context, StringResourceIds.notice_video_call);
            NoticeManager.getInstance().dispatchVVCallNotify(content, true);
        }
    }

    /**
     * Handles remote control and failure events for the current room. Types 1 to 3 apply only when
     * event.callId equals the room id; types 5, 6 and 7 show a toast and finish without that
     * check. Non-callers see a toast naming the caller, and only when the caller's display name is
     * known.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AKSipCallEvent event) {
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        String callerName = null;
        if (call != null) {
            User caller = UserManager.getInstance().getUserInfoByName(call.getCaller());
            if (caller != null) {
                callerName = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(caller);
            }
        }

        switch (event.getType()) {
            case 1://audio
                if (!call.getRoomId().equals(event.callId)) {
                    Log.w(TAG, "a not current call,cur id:" + call.getRoomId() + ",other id:" + event.callId);
                    return;
                }
                if (maudio != null) {
                    // The microphone state is captured before the click, so it tells which way the
                    // click switches it: true means the microphone was live and the click mutes
                    // it. Unlike the video branch, the click happens whatever event.value says.
                    boolean myAudioStatus = !maudio.ismuteMicrophone();
                    boolean isOtherDoAudio = event.value;
                    Log.i(TAG, "check-audio:" + event.value + "," + maudio.ismuteMicrophone() + ",==:" + (myAudioStatus ^ isOtherDoAudio));
                    mMuteView.performClick();
                    if (call.isCaller()) {//发送控制命令的主体是call,call对自己应该是发送上来的指令做保护动作
                        Log.w(TAG, "i'm caller ignore a toast");
                        return;
                    }
                    String msg;
                    if (myAudioStatus) {//控制我关闭了语音
                        msg = String.format(ResourceUtils.getString(context, StringResourceIds.x_voip_audio_ctrl_hint), callerName);
                    } else {//我的mMuteView操作还是不会改变我们的myAudioStatus的
                        msg = String.format(ResourceUtils.getString(context, StringResourceIds.x_voip_audio_resume_ctrl_hint), callerName);
                    }
                    if (!TextUtils.isEmpty(callerName)) {
                        getIBaseActivity().showToast(msg);
                    }
                }
                break;
            case 2://video
                if (!call.getRoomId().equals(event.callId)) {
                    Log.w(TAG, "v not current call,cur id:" + call.getRoomId() + ",other id:" + event.callId);
                    return;
                }
                if (mvideo != null) {//只要有不一样，我们则执行操作
                    Log.i(TAG, "check-video:" + event.value + "," + mvideo.ispublishedLocalCamera() + ",==:" + (event.value == mvideo.ispublishedLocalCamera()));
                    // The camera view is clicked only when the requested state differs from the
                    // current publish state, so a repeated command does nothing.
                    if (event.value != mvideo.ispublishedLocalCamera()) {
                        mVideoCameraView.performClick();
                        if (call.isCaller()) {
                            Log.w(TAG, "i'm caller ignore v toast");
                            return;
                        }
                        String msg;
                        if (event.value) {//控制我打开了视频
                            msg = String.format(ResourceUtils.getString(context, StringResourceIds.x_voip_video_resume_ctrl_hint), callerName);
                        } else {//控制我关闭了视频
                            msg = String.format(ResourceUtils.getString(context, StringResourceIds.x_voip_video_ctrl_hint), callerName);
                        }
                        if (!TextUtils.isEmpty(callerName)) {
                            getIBaseActivity().showToast(msg);
                        }
                    }
                }
                break;
            case 3://kick
                if (!call.getRoomId().equals(event.callId)) {
                    Log.w(TAG, "not current call,cur id:" + call.getRoomId() + ",other id:" + event.callId);
                    return;
                }
                // The screen is ending, so the kick hint goes out as a ToastEvent through EventBus
                // instead of the activity's own toast.
                forceStopVideoCall();
                if (call.isCaller()) {//发送踢人的主体是call,call对自己应该是发送上来的指令做保护动作
                    Log.w(TAG, "i'm caller ignore a  toast");
                    return;
                }
                String msg;
                if (!TextUtils.isEmpty(callerName)) {
                    msg = String.format(ResourceUtils.getString(context, StringResourceIds.x_voip_kick_hint), callerName);
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(msg));
                }
                break;
            case 7:
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.call_timeout)));
                finish();
                break;
            case 5:
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.offline_pls_try_later)));
                finish();
                break;
            case 6:
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.server_error_try_later)));
                finish();
            default:
                break;
        }
    }
    /**
     * 收到当前会议对应群的结束提示时挂断通话
     * @param groupSimpleNameHolder
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupSimpleNameHolder groupSimpleNameHolder) {
        // The event is sticky, so it is delivered even if it was posted before registration.
        // Removing it at once stops it from being delivered again. The call ends when the group's
        // simple name starts with the call's non-empty simple name.
        EventBus.getDefault().removeStickyEvent(groupSimpleNameHolder);
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if(call != null && !TextUtils.isEmpty(call.getSimpleName()) && groupSimpleNameHolder.getGroupSimpleName().startsWith(call.getSimpleName())){
            Log.i(TAG, "FinishCallByTips "+call.getSimpleName()+"**"+ groupSimpleNameHolder.getGroupSimpleName());
            hungupCall(null);
            finish();
        }
    }

    /**
     * Finishes every instance except the one that posted the event, without posting the call
     * notification on stop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishOtherSameNameActivityEvent event) {
        if (event.getActivity() != this) {
            needDispatchNotice = false;
            finish();
        }
    }

    /**
     * Clears the speaker button's selected state, looking up the views on first use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HandsfreeEvent event) {
        if (handsfreeBtn == null) {
            handsfreeBtn = findViewById(ResourceIds.handsfree_btn);
        }
        if (handsfressTxt == null) {
            handsfressTxt = findViewById(ResourceIds.handsfree_txt);
        }
        handsfreeBtn.setSelected(false);
        handsfressTxt.setSelected(false);
    }

    /**
     * The button and the label both mirror the SDK's speaker state, with the views looked up on
     * first use.
     */
    private void refreshHandsfreeView() {
        if (handsfressTxt == null) {
            handsfressTxt = findViewById(ResourceIds.handsfree_txt);
        }
        if (handsfreeBtn == null) {
            handsfreeBtn = findViewById(ResourceIds.handsfree_btn);
        }
        ImageView v = handsfreeBtn;
        boolean isHandFree = maudio.isHandFree();
        v.setSelected(isHandFree);
        handsfressTxt.setSelected(isHandFree);
    }


    private void setHandFree(boolean bHandFree) {
        isHandFree = bHandFree;
    }

    /**
     * The speaker choice last made by the user. It starts as true, matching the speaker that
     * handleJoinSuccess turns on, and the phone-state listener restores it once a phone call ends.
     */
    private boolean isHandFree = true;


    /**
     * 远程视频订阅状态回调
     */
    public interface OnRemoteVideoStatus {
        /**
         * Implemented in initMVideo and called from mVideoListener.onSubscribeResult with subed
         * set to true.
         */
        void onVideoSubscribeStatus(boolean subed, String videoId);
    }
    /**
     * Used for empty slots during layout. A view that has no parent is left alone.
     */
    public void removeView(View v) {
        if (v == null) {
            return;
        }
        ViewParent p = v.getParent();
        if (p != null) {
            mRootView.removeView(v);
        }
    }

    /**
     * Returns the busy slot at position index, counting only busy slots in list order. For
     * example, with big empty, 1 showing A, 2 empty and 3 showing B, index 0 gives A, index 1
     * gives B and index 2 gives null.
     */
    private T3VideoView getValidVideoView(int index) {
        int f = 0;
        for (int i = 0; i < mVideoViewList.size(); i++) {
            T3VideoView t = mVideoViewList.get(i);
            if (t.hasVideo()) {
                if (index == f) {
                    return t;
                }
                f++;
            }
        }
        return null;
    }

    /**
     * Without overlay permission, it only shows a hint and the screen stays. Otherwise a debounced
     * finish hands the stream to the floating window while the call continues.
     */
    public void colapsoClick(View v) {
        if (!getIBaseActivity().ownFloatWindowPermission()) {
            // 如果没有悬浮权限，提示用户
            getIBaseActivity().showFloatWindowLimitHint();
            return;
        }
        if (!checkClick()) {
            return;
        }
        finish();
    }

    /**
     * Ignored when no slot has video. Going to MODE_2 hides the switch button, shows the control
     * bar and shows the big view's nick. Going back hides the nick, shows the switch and hides the
     * bar at once. Either way, the mode is saved on the call and the layout is rebuilt.
     */
    private void windowModeSwitch() {
        if (getUsedRenderCount() == 0) {
            Log.w(TAG, "that's funny");
            return;
        }
        if (mCurrentWindowMode == ThreeTeeCall.MODE_1) {
            mCurrentWindowMode = ThreeTeeCall.MODE_2;
            mWindowSwitch.setVisibility(View.GONE);
            displayControlBar();
            mCanBigVideoView.displayNick();
        } else if (mCurrentWindowMode == ThreeTeeCall.MODE_2) {
            mCurrentWindowMode = ThreeTeeCall.MODE_1;
            mCanBigVideoView.hideNick();
            mWindowSwitch.setVisibility(View.VISIBLE);
            hideControlBar(false);
        }
        //保存当前的窗口模式,以便界面重新拉起时恢复
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call != null) {
            call.setWindowMode(mCurrentWindowMode);
        }
        controlVideoViewByVideoCount(getUsedRenderCount());
    }

    public interface JoinResultListener {
        void result(int resultCode, String remoteVideoId);
    }

    /**
     * Reuses the popup the base activity already holds and builds it only when there is none, with
     * a height of screen height minus status bar. Only the caller gets the invite and manage
     * entries. The subscribe entry opens VideoSubscribeActivity with request code 28. On Android N
     * and later, the content is padded down by the anchor's height before showing.
     */
    private void popupWindow() {
        final ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call == null) {
            Log.w(TAG, "current call is null");
            return;
        }

        PopupWindow mPopupWindow = getIBaseActivity().getPopupWindow();
        if (mPopupWindow == null) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            int width = ScreenUtils.screenHeight() - statusBarHeight;

            @SuppressLint("InflateParams")
            View popView = getLayoutInflater().inflate(LayoutIds.video_conf_popup_layout, null);
            ViewCompat.setElevation(popView, 10);
            mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, width, true);
            getIBaseActivity().initPopup(popView, mPopupWindow);

            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);

            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));


            View inviteMenu = popView.findViewById(ResourceIds.tv_invite);
            // hide popup when clicked blank area
            popView.findViewById(ResourceIds.pop_parent).setOnClickListener(view -> getIBaseActivity().dismissPopup());
            View manageMenu = popView.findViewById(ResourceIds.tv_video_manage);
            if (call.isCaller()) {
                inviteMenu.setOnClickListener(v -> {
                    AkeyChatUtils.startVoIPInviteActivity(ThreeTeeCallActivity.this, call.getSimpleName());
                    getIBaseActivity().dismissPopup();
                });
                manageMenu.setOnClickListener(v -> {
                    getIBaseActivity().dismissPopup();
                    startActivity(new Intent(this, SipConferenceManageActivity.class));
                });
            } else {//如果不是创建会议的人,不允许邀请和管理别人
                inviteMenu.setVisibility(View.GONE);
                manageMenu.setVisibility(View.GONE);
            }
            // 点击该区域 先关闭弹窗 再进行订阅操作
            View subscribeLayout = popView.findViewById(ResourceIds.tv_subscribe);
            popView.setOnClickListener(view -> {
                getIBaseActivity().dismissPopup();
            });

            subscribeLayout.setOnClickListener(v -> {
                getIBaseActivity().dismissPopup();
                Intent intent = new Intent(this, VideoSubscribeActivity.class);
                startActivityForResult(intent, 28);
            });
        }
        mPopupWindow.setAnimationStyle(0);

        View anchor = mVideoManageBtn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int popUpHeight = anchor.getHeight();
            View v = getIBaseActivity().getPopupView();
            v.setPadding(0, popUpHeight, 0, 0);
        }
        mPopupWindow.showAsDropDown(anchor, 0, 0);
    }

    /**
     * Request code 28 carries the names picked in VideoSubscribeActivity under "names_key".
     * Results that are not RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 订阅的选择  名字放到集合里
                case 28:
                    ArrayList<String> selectedList = data.getStringArrayListExtra("names_key");
                    handleSelectedVideoList(selectedList);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps owner names to published camera ids and splits the picked names into already subscribed
     * and new. Slots not showing an already-subscribed id are freed, and the new ids fill them in
     * order; any surplus is dropped. For example, with big showing alice and slot 1 bob, picking
     * bob and carol frees the big slot, slots 2 and 3 are already empty, and carol fills the big
     * slot.
     */
    private void handleSelectedVideoList(ArrayList<String> selectedList) {
        if (mvideo == null) {
            Log.w(TAG, "mvideo is null");
            return;
        }
        ThreeTeeCall call = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (call == null) {
            Log.w(TAG, "call is null do not handle it");
            return;
        }
        ArrayList<String> subscribedList = new ArrayList<>();
        ArrayList<String> unSubscribedList = new ArrayList<>();
        HashMap<String, String> subscribedMap = new HashMap<>();
        List<MVideo.Camera> cameraList = mvideo.getPublishedCameras();
        for (MVideo.Camera camer : cameraList) {
            subscribedMap.put(mvideo.getOwnerName(camer.getId()), camer.getId());
        }
        for (int i = 0; i < selectedList.size(); i++) {
            String name = selectedList.get(i);
            if (call.isSubscribedByName(name)) {
                subscribedList.add(subscribedMap.get(name));
            } else {
                unSubscribedList.add(subscribedMap.get(name));
            }
        }
        ArrayList<T3VideoView> needUnscribed = getDeprecatedVideoView(subscribedList);
        for (T3VideoView v : needUnscribed) {
            if (!TextUtils.isEmpty(v.getVideoId())) {
                detachVideoView(v);
            }
        }
        // When nothing new was picked and the big slot ended up empty, the last busy slot is moved
        // into it.
        if (unSubscribedList.size() == 0) {
            Log.w(TAG, "all repeat ignore");
            if (!mCanBigVideoView.hasVideo()) {
                switchVideoRender(getBusyVideoViewExceptForBigView());
            }
            return;
        }
        int downloadCount = needUnscribed.size();
        for (int i = 0; i < unSubscribedList.size(); i++) {
            if (i >= downloadCount) {
                Log.w(TAG, "illegal sub count");
                break;
            }
            T3VideoView v = needUnscribed.get(i);
            attachRender(v, unSubscribedList.get(i));
        }
    }

    /**
     * Checks the slots in the fixed order big, 1, 2, 3 and returns each one whose id is not in the
     * list. Empty slots are included, so the caller can fill them.
     */
    public ArrayList<T3VideoView> getDeprecatedVideoView(ArrayList<String> alreadySubscribedList) {
        ArrayList<T3VideoView> needUnscribedList = new ArrayList<>();
        if (!alreadySubscribedList.contains(mCanBigVideoView.getVideoId())) {
            needUnscribedList.add(mCanBigVideoView);
        }
        if (!alreadySubscribedList.contains(mVideoView1.getVideoId())) {
            needUnscribedList.add(mVideoView1);
        }
        if (!alreadySubscribedList.contains(mVideoView2.getVideoId())) {
            needUnscribedList.add(mVideoView2);
        }
        if (!alreadySubscribedList.contains(mVideoView3.getVideoId())) {
            needUnscribedList.add(mVideoView3);
        }
        return needUnscribedList;
    }

    /**
     * The entry animation runs only for incoming and restored calls.
     */
    @Override
    public void startCreateAnimation() {
        if (AppConstants.incomingVideoCallPurpose.equals(mPurpose) || AppConstants.restorePurpose.equals(mPurpose)) {
            super.startCreateAnimation();
        }

    }



}
