/*
 * Runs the full-screen screen for one VoIP call, either person-to-person or conference and either
 * audio or video, on top of the VoIpManager singleton that holds the current SipCall. onCreate
 * works out the mode from the "start_purpose" extra and the current call, binds the views, and
 * lets refreshUI fill in the avatar, names and control bar. When this side places a
 * person-to-person call and no call object exists yet, it sends the invite and arms an invite
 * timeout. After that, EventBus events on the main thread drive the screen through
 * updateCallState, handleStateChanged and refreshViewAfterAccept. The flags isTerminateCall and
 * normalFinish decide in onDestroy whether the session is ended or kept alive behind a floating
 * window, and two draggable TextureViews swap between full-screen and corner size for video.
 */
package org.pjsip.pjsua2.app;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.LayoutResources;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.UserListActivity;
import app.im.ui.view.CircleImageView;
import app.im.ui.view.RippleBackgroundView;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.DensityUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.ScreenUtils;
import im.utils.StringUtils;
import app.smack.CurrentVoipQueryIQ;
import ak.view.AKeyDialog;
import codec.SystemUtils;
import app.display.DisplayNameHelper;
import event.CallNormalFinishEvent;
import app.event.CallPartyRemoval;
import app.event.DescriptionHolder;
import app.event.MuteToggleEvent;
import event.FinishConferenceEvent;
import app.event.GroupSimpleNameHolder;
import app.event.HandsfreeEvent;
import app.event.ToastEvent;
import app.event.FriendDeletedEvent;
import app.event.VoipNotReadyEvent;
import callback.Callback;
import rx.RxObserver;
import readOnlyInfo.ConnectionConfig;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.XMPPConnection;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.VideoWindowHandle;

/**
 * Implements SurfaceTextureListener so the remote TextureView's surface lifecycle can bind and
 * unbind the native video window. Implements ProximityDirector so CallSensorManager can ask
 * whether tracking is wanted and can report proximity changes, which this class turns into a
 * screen-off wake lock.
 */
public class CallActivity extends ActivitySupport implements TextureView.SurfaceTextureListener, CallSensorManager.ProximityDirector {
    private String TAG = "VOIP-CallActivity";
    private View mMuteView;
    private View buttonMute;
    private View hangupView;
    private View mAccept;
    private ImageView handsfreeBtn;
    private TextView handsfressTxt;
    private String mCallerUsername;
    private String mCalleeUsername;
    private View mHandsfreeView;
    private View mInviteMemberView;
    private View logoView;
    private View konferensView;
    private View conferenceHangupView;
    private View mBottomBar;
    private CircleImageView mAvatar;
    private RippleBackgroundView mRippleView;
    private TextView mNicknameTxt;
    private TextView mVideoCallees;
    private ImageView mVideoManageBtn;
    private TextureView mPreviewSurface;
    private TextureView mRemoteSurface;
    private Surface mRemoteWindow;
    private VideoPreviewHandler previewHandler;
    private RelativeLayout mRootView;
    private TextView mTitleTxt;
    TextView mStateTextView;
    private TextView mTimerTxt;
    /**
     * True for a person-to-person call and false for a conference. It is settled in onCreate
     * before initView runs, because initView picks the timer and handsfree view ids from it.
     */
    private boolean isP2PCall = false;
    /**
     * Derived in onCreate from the "call_type_key" extra: 1 and the missing-extra default of -1
     * both mean audio, and any other value means video.
     */
    private boolean isVideo = false;
    /**
     * The "start_purpose" extra. The code compares it with voip_p2p_call, voip_p2p_incoming,
     * voip_p2p_push_incoming and voip_restore_call_ui.
     */
    private String mPurpose;
    private View loudspeakerView;
    private View btnSets;
    /**
     * Observer of the currently armed invite timer. Disposing it cancels the timeout, and
     * startInviteTimeout replaces it each time it arms a new timer.
     */
    private RxObserver mConferenceInviteTimeOutSub;
    /**
     * Built lazily on the first confCallerQuitSelection call and then reused for later calls.
     */
    private AKeyDialog dialog;
    private RecyclerView mRecyclerAudioMember;
    private RecyclerAdapter mAudioMemberAdapter;
    private CallSensorManager proximityManager;
    private PowerManager localPowerManager = null;
    private PowerManager.WakeLock localWakeLock = null;
    /**
     * When true, onDestroy ends the SIP session instead of offering a floating window. It is set
     * by a manual hang-up and by the invite timeout, and cleared by the collapse action.
     */
    private boolean isTerminateCall = false;
    /**
     * Passed unchanged to VoIpManager's hang-up methods. Both a manual hang-up and an expired
     * invite timer set it to true.
     */
    private boolean isInviteTimeout = false;
    /**
     * True only between onStart and onStop. shouldActivateProximity returns it to the sensor
     * manager.
     */
    private boolean isNeedDetectSensor = false;
    /**
     * Child index in mRootView at which videoViewClick re-inserts the surface that becomes the
     * small window, so that it is drawn above the full-screen one.
     */
    private int mSmallWindowViewIndex = 1;
    /**
     * Guards refreshViewAfterAccept so the timer text is registered and the call timer started
     * only on the first confirmed pass.
     */
    private boolean isConfirmed = false;
    /**
     * Set when an AKSipCallEvent of type 8 arrives. FinishConferenceEvent stops the conference
     * only while this is still false.
     */
    boolean hadOneJoined;
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * Set by finish(). refreshUI checks it so events that arrive during teardown do not rebuild
     * the screen.
     */
    private boolean inFinishing = false;
    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and acts only when the reason extra is "homekey".
     * With float-window permission it shows the call float window; without it, it offers a
     * snackbar that leads to the permission settings. Empty or other reasons are ignored.
     */
    private BroadcastReceiver mHomeClick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            Log.w(TAG, "home clicked, reason: " + action);
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(action)) {
                boolean permissionGranted = getIBaseActivity().ownFloatWindowPermission();
                if (!permissionGranted) {
                    getIBaseActivity().showSnackBar(ResourceUtils.getString(context, StringResourceIds.permission_deny_float_window)
                            , ResourceUtils.getString(context, StringResourceIds.go_setting), view -> getIBaseActivity().gotoFloatingWindowSettings());
                } else {
                    //显示悬浮窗
                    VoIpManager.getInstance().displayCallFloatWindow();
                }
            }
        }
    };
    /**
     * Read from the showFloat extra, defaulting to true. When false, the collapse button is hidden
     * and the back key is consumed without collapsing.
     */
    private boolean showFloatButton = true;
    /**
     * Starts at -1, which matches no Surface rotation, so the first orientation reported is always
     * applied. Afterwards handleOrientationChanged ignores repeats.
     */
    private int lastRotation = -1;

    /**
     * Registers with EventBus before super.onCreate, and registers the home-key receiver before
     * any early return. onDestroy unregisters both unconditionally, so each exit path here,
     * including the restore case that finishes at once, leaves them balanced.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SystemUtils.maybeStopOtherMusic(this);
        Log.i(TAG, "check ak-call " + hashCode());
        //关闭其他的电话页面
        AKApplication.closeCallActivity();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        doNotRefreshTitle = true;
        getIBaseActivity().requestFullScreenAndLayoutStable(false);
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // From API 31 on, BLUETOOTH_CONNECT is a runtime permission. Bluetooth is initialised
        // after a grant, also when the request errors, and directly on older versions or when the
        // permission is already held. Only a denied result skips it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                getIBaseActivity().getRxPermissions().request(Manifest.permission.BLUETOOTH_CONNECT).subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean it) {
                        Log.i(TAG, "Bluetooth permission is $it");
                        if (it)
                            getIBaseActivity().initBluetooth();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        getIBaseActivity().initBluetooth();
                        Log.i(TAG, "Bluetooth failed " + e.getMessage());
                    }

                });
            } else {
                getIBaseActivity().initBluetooth();
            }
        } else {
            getIBaseActivity().initBluetooth();
        }
        Log.i(TAG, "check ak-call2");
        // The receiver is registered before setContentView and before the purpose checks, so the
        // unregisterReceiver in onDestroy always finds it registered, even when onCreate returns
        // early.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        AkeyChatUtils.registerNewReceiver(this, mHomeClick, filter);
        Window window = getWindow();
        // These flags let the call screen appear over the lock screen, switch the display on, and
        // keep it on for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutResources.activity_call);
        mPurpose = getIntent().getStringExtra("start_purpose");
        Log.i(TAG, "call purpose " + mPurpose);
        inFinishing = false;
        int type = 0;
        // 获取上个页面传递过来的intent并获取里面的数据
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        // Any of the three person-to-person purposes selects person-to-person mode, even before a
        // call object exists.
        if ("voip_p2p_call".equals(mPurpose)
                || "voip_p2p_incoming".equals(mPurpose) ||
                "voip_p2p_push_incoming".equals(mPurpose)) {
            isP2PCall = true;
        } else if ("voip_restore_call_ui".equals(mPurpose)) {
            if (call == null || !call.isCallValid()) {
                Log.w(TAG, "call is null restore your sister");
                normalFinish = true;
                finish();
                return;
            } else {
                isP2PCall = !call.isConference;
                type = 1;
            }
        }
        // An existing non-conference call forces person-to-person mode whatever the purpose said.
        if (call != null && !call.isConference) {
            isP2PCall = true;
        }
        showFloatButton = getIntent().getBooleanExtra(showFloat, true);
        int callType = getIntent().getIntExtra("call_type_key", -1);
        // Example: call_type_key 2 gives video; 1 or a missing extra (-1) gives audio.
        isVideo = callType != 1 && callType != -1;
        // initView must run after isP2PCall and isVideo are final, and initVariables must run
        // before refreshUI, because refreshUI compares the user against mCallerUsername and
        // mCalleeUsername.
        initView();   //控件
        initVariables();
        Log.i(TAG, "will refresh ui in oncreate " + mCalleeUsername + "," + isP2PCall + ",purpose is " + mPurpose);
        // refreshUI returns true only when the screen is already finishing, so nothing below
        // should run.
        if (refreshUI())
            return;
        // With no call object, a push-incoming or a restore_from_null_call start waits for the
        // peer, and any other purpose means this side is the caller and must send the invite. With
        // an existing call only the float hint text is shown. Conferences hide the state line.
        if (isP2PCall) {
            if (call == null) {
                if ("voip_p2p_push_incoming".equals(mPurpose)
                        || getIntent().getBooleanExtra("restore_from_null_call", false)) {
                    updateStateText(ResourceUtils.getString(context, StringResourceIds.waiting_answer) + "...");
                } else {
                    sendVoIPInvite(isVideo, mCalleeUsername);
                }
            } else {
                updateStateText(ResourceUtils.getString(context, StringResourceIds.invite_voip_float));
            }
        } else {
            mStateTextView.setVisibility(View.GONE);
        }
        // Only a fresh start arms the invite timeout; a UI restore (type 1) keeps whatever state
        // the call already has.
        if (type == 0) {
            startInviteTimeout();
        }
        // For a conference call, sends the record-clearing query about one second later.
        if (null != call && call.isConference) clearConferenceRecord();
        // The view argument of acceptCall is not used, so null is passed when the caller asked for
        // auto-accept.
        if (getIntent().getBooleanExtra("need_auto_accept", false)) {
            acceptCall(null);
        }
        AKApplication.clearAllNotices();
    }

    /**
     * Waits one second on the IO scheduler, then sends a CurrentVoipQueryIQ stanza over the XMPP
     * connection. The timer is not bound to the lifecycle, so the isFinishing check and the
     * null-connection check decide whether the stanza is sent. Exceptions are only logged.
     */
    private void clearConferenceRecord() {
        Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(new RxObserver<Long>() {
            @Override
            public void onNext(Long aLong) {
                try {
                    Log.i(TAG, "do clearConferenceRecord " + isFinishing());
                    if (isFinishing()) {
                        return;
                    }
                    CurrentVoipQueryIQ clearIq = new CurrentVoipQueryIQ();
                    XMPPConnection conn = XmppConnectionManager.Companion.getInstance().getConnection();
                    if (null == conn) {
                        Log.w(TAG, "lwxcall not connect to server in clear all msg");
                        return;
                    }
                    conn.sendStanza(clearIq);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Lets a small video window be dragged while keeping it inside the screen. A view wider than
     * half the screen is treated as the full-screen one and is never dragged. The listener returns
     * true only to swallow the click at the end of a real drag.
     */
    private static class MoveTouchListener implements View.OnTouchListener {
        float firstX;
        float firstY;
        int lastX;
        int lastY;
        float diffX;
        float diffY;
        int THRESHOLD = 20;
        /**
         * Screen size is captured once, when the listener is built; windowHeight excludes the
         * status bar.
         */
        int windowWidth = ScreenUtils.screenWidth();
        int windowHeight = ScreenUtils.screenHeight() - ScreenUtils.getStatusBarHeight(AppContextHolder.get());

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The shift halves the width; for example, on a 1080 px screen any view wider than 540
            // px is not draggable.
            if (view.getWidth() > windowWidth >> 1) {
                return false;
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // lastX and lastY keep the touch-down point for the click-versus-drag test at
                    // release, while firstX and firstY are advanced on every move.
                    firstX = motionEvent.getRawX();
                    firstY = motionEvent.getRawY();
                    lastX = (int) firstX;
                    lastY = (int) firstY;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // The delta is measured from the previous move event, not from touch-down, so
                    // each move shifts the view by only the finger's latest step.
                    diffX = motionEvent.getRawX() - firstX;
                    diffY = motionEvent.getRawY() - firstY;
                    float translateX = view.getX() + diffX;
                    float translateY = view.getY() + diffY;
                    // Clamps the view so it stays fully on screen. Example: with windowWidth 1080,
                    // view width 360 and a computed translateX of 800, the view is pinned at 720;
                    // a negative value is pinned at 0.
                    if (view.getWidth() + translateX > windowWidth && translateX > 0) {
                        translateX = windowWidth - view.getWidth();
                    } else if (translateX < 0) {
                        translateX = 0;
                    }

                    if (view.getHeight() + translateY > windowHeight && translateY > 0) {
                        translateY = windowHeight - view.getHeight();
                    } else if (translateY < 0) {
                        translateY = 0;
                    }
                    view.setX(translateX);
                    view.setY(translateY);
                    view.requestLayout();
                    // Resets the reference point so the next move is again measured from here.
                    firstX = motionEvent.getRawX();
                    firstY = motionEvent.getRawY();
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int x = (int) motionEvent.getRawX();
                    int y = (int) motionEvent.getRawY();
                    // Example: touch-down at (100,500) and release at (130,505) moves 30 px on X,
                    // which exceeds 20, so the release is consumed and no click fires. Below the
                    // threshold, control falls through to default and returns false, so the click
                    // still fires.
                    if (Math.abs(x - lastX) > THRESHOLD || Math.abs(y - lastY) > THRESHOLD) {
                        return true;
                    }
                default:
                    return false;
            }
        }
    }

    /**
     * Binds every view once. Both video surfaces get the drag listener and the swap click, but
     * only the remote surface reports its SurfaceTexture lifecycle back to this activity.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        //呼叫页面
        mRootView = findViewById(ResourceIds.root_view);
        conferenceHangupView = findViewById(ResourceIds.conference_hangup);
        mRecyclerAudioMember = findViewById(ResourceIds.rv_audio_member);
        mTitleTxt = findViewById(ResourceIds.voip_title_txt);
        mStateTextView = findViewById(ResourceIds.tv_voip_state);
        mRemoteSurface = findViewById(ResourceIds.surfaceIncomingVideo);
        mPreviewSurface = findViewById(ResourceIds.surfacePreviewCapture);
        mRemoteSurface.setSurfaceTextureListener(this);
        mPreviewSurface.setOnTouchListener(new MoveTouchListener());
        mRemoteSurface.setOnTouchListener(new MoveTouchListener());
        mPreviewSurface.setOnClickListener(this::videoViewClick);
        mRemoteSurface.setOnClickListener(this::videoViewClick);
        mVideoManageBtn = findViewById(ResourceIds.video_conf_mg_img_btn);
        // The manage button opens SipConferenceManageActivity.
        mVideoManageBtn.setOnClickListener(v -> startActivity(new Intent(this, SipConferenceManageActivity.class)));
        //pengguna
        mNicknameTxt = findViewById(ResourceIds.nickname_txt);
        mVideoCallees = findViewById(ResourceIds.video_callees_txt);
        mAvatar = findViewById(ResourceIds.caller_avatar);
        mRippleView = findViewById(ResourceIds.ripple_view);
        // The ripple runs until refreshAvatarAndNickAfterAccept stops it once the call connects.
        mRippleView.startRippleAnimation();

        //Tambahkan anggota
        mInviteMemberView = findViewById(ResourceIds.voip_invite_view);//tambahkan
        mHandsfreeView = findViewById(ResourceIds.voip_handsfree_view);
        mMuteView = findViewById(ResourceIds.btn_mute);
        // A person-to-person audio call shows its timer in the centre layout; video calls and
        // conferences use the bottom timer.
        if (isP2PCall && !isVideo) {
            mTimerTxt = findViewById(ResourceIds.timer_txt);
        } else {
            mTimerTxt = findViewById(ResourceIds.bottom_timer_txt);
        }
        //bebas tangan
        if (isP2PCall) {
            handsfressTxt = findViewById(ResourceIds.button_loudspeaker_txt);
            handsfreeBtn = findViewById(ResourceIds.button_loudspeaker_img);
        } else {
            handsfressTxt = findViewById(ResourceIds.handsfree_txt);
            handsfreeBtn = findViewById(ResourceIds.handsfree_btn);
        }
        // Both speaker views start selected; refreshHandsfreeView later syncs them to the call's
        // real loudspeaker state.
        handsfreeBtn.setSelected(true);
        handsfressTxt.setSelected(true);
        konferensView = findViewById(ResourceIds.invite_layout);
        btnSets = findViewById(ResourceIds.show_float);
        btnSets.setOnClickListener(this::colapsoClick);
        buttonMute = findViewById(ResourceIds.button_mute);
        loudspeakerView = findViewById(ResourceIds.button_loudspeaker);
        hangupView = findViewById(ResourceIds.buttonHangup);
        mAccept = findViewById(ResourceIds.buttonAccept);
        mBottomBar = findViewById(ResourceIds.conference_bar_layout);
        // The collapse button is hidden here, but onKeyDown also checks showFloatButton before
        // collapsing.
        if (!showFloatButton) {
            btnSets.setVisibility(View.GONE);
        }
        logoView = findViewById(ResourceIds.logo_view);
    }

    /**
     * UI Staff
     */
    private void displayControlBar() {

        // Acts as a toggle. A visible bar is scheduled to hide after three seconds. A hidden bar
        // slides back in only when its top sits exactly at the screen height, and the hide is then
        // scheduled again.
        if (isControlBarVisible)
            hideControlBar(true);
        else {
            // we need display control bar on UI
            View voipCtrlBarHandler = findViewById(ResourceIds.voip_control_bar);
            if (voipCtrlBarHandler == null) {
                Log.w(TAG, "empty view");
                return;
            }
            float currentY = voipCtrlBarHandler.getY();
            int sh = getIBaseActivity().getScreenHeight();
            // Example: with a screen height of 2340 and a bar 300 px tall, a bar parked at Y=2340
            // is animated up to 2040 over 500 ms. Any other Y means it is on screen or
            // mid-animation, so it is not moved.
            boolean needDisPlay = sh == currentY;
            Log.i(TAG, "before display control bar check y:" + currentY + ",screen-h:" + sh + ",status bar height:" + 0 + ",is equal:" + needDisPlay);
            if (needDisPlay) {
                ObjectAnimator show = ObjectAnimator.ofFloat(voipCtrlBarHandler, "Y",
                        currentY, sh - voipCtrlBarHandler.getHeight());
                show.setDuration(500);
                show.start();
                // While the bar is on screen, the timer takes the place of the state text.
                mStateTextView.setVisibility(View.GONE);
                mTimerTxt.setVisibility(View.VISIBLE);
            }
            hideControlBar(true);
        }
    }

    /**
     * Slides the control bar below the screen, but only while the call is sending video; audio
     * calls keep it. The timer is bound to the activity lifecycle through bindAutoDispose.
     */
    @SuppressLint("CheckResult")
    private void hideControlBar(boolean needTimerDelay) {
        SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
        if (sipCall != null && sipCall.isOutputVideo()) {
            // Example: a tap on the full-screen video passes false, so the bar starts sliding at
            // once; displayControlBar passes true, which gives a three-second pause first.
            long delayS = needTimerDelay ? 3 : 0;
            // Marked visible up front so a second tap during the delay is treated as a hide
            // request rather than a show.
            isControlBarVisible = true;
            Observable.timer(delayS, TimeUnit.SECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose())
                    .subscribe(data -> {
                        View voipCtrlBarHandler = findViewById(ResourceIds.voip_control_bar);
                        if (voipCtrlBarHandler == null) {
                            Log.w(TAG, "illegal view ");
                            return;
                        }
                        // Each condition is checked again after the delay, because the bar may
                        // have been toggled or video switched off in the meantime.
                        if (!isControlBarVisible) {
                            return;
                        }
                        if (sipCall != null && !sipCall.isOutputVideo())
                            return;
                        //将上移动进去
                        float currentY = voipCtrlBarHandler.getY();
                        int sh = getIBaseActivity().getScreenHeight();
                        ObjectAnimator show = ObjectAnimator.ofFloat(voipCtrlBarHandler, "Y",
                                currentY, sh);
                        show.setDuration(500);
                        show.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                isControlBarVisible = true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // If outgoing video stopped while the bar was sliding away, it is
                                // shown again, since only video calls auto-hide it.
                                isControlBarVisible = false;
                                if (!sipCall.isOutputVideo())
                                    displayControlBar();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                isControlBarVisible = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        show.start();
                        mTimerTxt.setVisibility(View.GONE);
                    });
        } else {
            Log.i(TAG, "null or is audio so do not hide it");
        }
    }

    /**
     * Starts true because the bar is on screen when the layout is first drawn.
     */
    private boolean isControlBarVisible = true;

    /**
     * Takes the caller and callee names from the current call when there is one, otherwise from
     * the "call_er_key" and "call_ee_key" extras. It also creates the proximity tracker and a
     * PROXIMITY_SCREEN_OFF wake lock, which onProximityTrackingChanged acquires and releases.
     */
    private void initVariables() {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call == null) {
            mCallerUsername = getIntent().getStringExtra("call_er_key");
            mCalleeUsername = getIntent().getStringExtra("call_ee_key");
        } else {
            mCallerUsername = call.getCallUsername();
            mCalleeUsername = call.getCalleeUsername();
        }
        proximityManager = new CallSensorManager(this, this);
        // Create a new PowerManager to control lock in Proximity sensor
        localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        localWakeLock = localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, AKApplication.getAsimPackageName());
    }

    /**
     * Offers the conference creator three choices: leave the conference, stop it for everyone, or
     * cancel. Leaving reports a Leave action for this user before hanging up. Stopping kicks every
     * non-creator member first, then hangs up.
     */
    private void confCallerQuitSelection(SipCall sipCall) {
        if (dialog == null) {
            View ll = LayoutInflater.from(context).inflate(LayoutResources.dialog_for_audio_conf, null);
            dialog = new AKeyDialog(this);
            dialog.setView(ll).setViewWidth(236).setCanceledOnTouchOutside(true).show();
            ll.findViewById(ResourceIds.btn_1).setOnClickListener(v -> {
                Log.w(TAG, "normal quit the conference.");
                //update conference member control
                VoIpManager.getInstance().updateConferenceList(sipCall.akeyCallId, AppConfigManager.getInstance().getUsername(), Akeychat.McuActionType.Leave);
                normalHangupCall(sipCall);
                getIBaseActivity().dismissAlertDialog();
            });
            ll.findViewById(ResourceIds.btn_2).setOnClickListener(v -> {
                Log.w(TAG, "stop the entire conference");
                stopConference();
                normalHangupCall(sipCall);
                getIBaseActivity().dismissAlertDialog();
            });
            ll.findViewById(ResourceIds.btn_3).setOnClickListener(v -> dialog.dismiss());
        }
        // Showing is posted to the UI thread because this method is also reached from event
        // handlers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Kicks each member except the creator. It expects a current call; both callers, the creator's
     * quit dialog and FinishConferenceEvent, reach it only with one.
     */
    private void stopConference() {
        SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
        List<CallParty> members = sipCall.callees;
        for (CallParty m : members) {
            if (m.isCaller()) continue;
            VoIpManager.getInstance().kickMemberOnSipConferenceStop(m.name);
        }
    }

    /**
     * Gives the nickname and state texts the width of the wider of the two plus 5 px. It then
     * shifts the state text right by the avatar and label widths plus their horizontal margins, so
     * it lines up under the nickname. Example: text widths 200 and 260 give both views a width of
     * 265.
     */
    private static void alignViewWidths(TextView mNickname, TextView mStateTextView, CircleImageView mAvatar, ImageView mLabelImg) {
        int w1 = SystemUtils.getTextWidth(mNickname.getPaint(), mNickname.getText().toString());
        int w2 = SystemUtils.getTextWidth(mStateTextView.getPaint(), mStateTextView.getText().toString());
        int w = w1 > w2 ? w1 : w2;
        w = w + 5;
        mNickname.getLayoutParams().width = w;
        mNickname.setWidth(w);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mAvatar.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mLabelImg.getLayoutParams();
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) mStateTextView.getLayoutParams();
        params3.width = w;
        params3.rightMargin = 10;
        int hLeft = params1.leftMargin + params1.rightMargin + mAvatar.getWidth() + mLabelImg.getWidth();
        hLeft = hLeft + params2.leftMargin + params2.rightMargin;
        params3.leftMargin = hLeft;
        mStateTextView.setWidth(w);
    }

    /**
     * Sends the invite on the IO scheduler and handles the reply on the main thread. Each failure
     * clears the current call, stops the ringtone, drops the push waiting task, and posts an
     * AKSipCallEvent whose type the event handler below turns into a toast plus finish.
     */
    private void sendVoIPInvite(boolean isVideo, String calleeUsername) {
        String jid = StringUtils.getJidByName(calleeUsername);
        Akeychat.VoIPType type = isVideo ? Akeychat.VoIPType.VideoCall : Akeychat.VoIPType.AudioCall;
        Observable<Akeychat.VoipInviteResponse> observable = VoIpManager.getInstance().sendVoIPInvite(jid, type)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        observable.as(bindAutoDispose()).subscribe(new RxObserver<Akeychat.VoipInviteResponse>() {
            @Override
            public void onNext(Akeychat.VoipInviteResponse voipInviteResponse) {
                Log.i(TAG, "voip invite success:" + voipInviteResponse.getResult());
                String uiText = ResourceUtils.getString(context, StringResourceIds.voip_state_trying);
                // When the reply says desktop is not supported, type 13 is posted after one
                // second.
                if (!voipInviteResponse.hasSupportDestkop()) {
                    Observable.timer(1, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .as(bindAutoDispose())
                            .subscribe(aLong -> {
                                VoIpManager.getInstance().setCurrentCall(null);
                                VoIpManager.getInstance().stopRingtone(true);
                                VoIpManager.getInstance().clearVoIPPushWaitingTask();
                                EventBusHelper.sendEvent(new AKSipCallEvent(13, null,
                                        "handle-notify-notsupportserver"));
                            });
                    return;
                }
                Akeychat.OpBaseResult result = voipInviteResponse.getResult();
                // A non-zero return code posts type 14 carrying the server's description, again
                // after one second.
                if (result.getReturnCode() != 0) {
                    Observable.timer(1, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .as(bindAutoDispose())
                            .subscribe(new RxObserver<Long>() {
                                @Override
                                public void onNext(Long aLong) {
                                    VoIpManager.getInstance().setCurrentCall(null);
                                    VoIpManager.getInstance().stopRingtone(true);
                                    VoIpManager.getInstance().clearVoIPPushWaitingTask();
                                    AKSipCallEvent event = new AKSipCallEvent(14, null,
                                            "handle-notify-invitefailed");
                                    event.description = result.getDescription();
                                    EventBusHelper.sendEvent(event);

                                }
                            });

                    // Only return code 30008 also sends a "reject" call message. That message is
                    // always labelled audio_p2p and names this user as caller and the invitee as
                    // callee.
                    if (result.getReturnCode() == 30008) {
                        AKCallInfo info = new AKCallInfo();
                        info.setCallType("audio_p2p");
                        info.setCallee(calleeUsername);
                        info.setCaller(AppConfigManager.getInstance().getUsername());
                        info.setCallStatus("reject");
                        VoIpManager.getInstance().sendSipCallMessage(info);
                    }
                    return;
                }
                // Reached only on success. The state line changes to the trying text, and a
                // checkpoint entry is logged when a waiting-call record exists.
                updateStateText(uiText);
                VoIpManager.WaitingCallerPartInfo callerPartInfo = VoIpManager.getInstance().getmWaitingCall();
                if (null != callerPartInfo) {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("t", "0");
                            put("e", "0");
                            put("username", calleeUsername);
                            put("c", "1");
                            put("id", callerPartInfo.id);
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_VOIP_EVENT.getValue());
                }
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "invite complete");
            }

            @Override
            public void onError(Throwable e) {
                Log.w(TAG, "invite exception:" + e.getMessage());
                // Only IQException is handled. The offline, internal-error and timeout codes map
                // to event types 5, 6 and 7, and the call state is cleared for any IQException
                // code. Other errors are only logged.
                if (e instanceof IQException) {
                    IQException iqException = (IQException) e;
                    int code = iqException.status_code;
                    if (code == IQException.OFFLINE) {
                        EventBusHelper.sendEvent(new AKSipCallEvent(5, null,
                                "send-offline"));
                    } else if (code == IQException.SERVER_INTERNAL_ERR) {
                        EventBusHelper.sendEvent(new AKSipCallEvent(6, null,
                                "send-inerr"));
                    } else if (code == IQException.TIMEOUT) {
                        EventBusHelper.sendEvent(new AKSipCallEvent(7, null,
                                "send-timeout"));
                    }
                    //清除等待来电标识
                    VoIpManager.getInstance().setCurrentCall(null);
                    VoIpManager.getInstance().stopRingtone(true);
                    VoIpManager.getInstance().clearVoIPPushWaitingTask();
                }
            }


        });
    }

    /**
     * Maps the SIP response code of the last status to the state text. Codes not listed clear the
     * text. Only 404 also ends the screen, two seconds later, and only 486 adds a toast.
     */
    @SuppressLint("CheckResult")
    private void handleStateChanged(int statusCode) {
        if (100 == statusCode) {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            boolean isCall = false;
            if (call != null) {
                // "Trying" is shown when this user is either the call's username or its caller;
                // otherwise the generic invite text is used.
                boolean isCaller = AppConfigManager.getInstance().getUsername().equals(call.getCallUsername());
                isCall |= isCaller;
                boolean isCallee = AppConfigManager.getInstance().getUsername().equals(call.getCaller());
                isCall |= isCallee;
            }
            String uiText = isCall ? ResourceUtils.getString(context, StringResourceIds.voip_state_trying) :
                    ResourceUtils.getString(context, StringResourceIds.invite_call);
            updateStateText(uiText);
        } else if (180 == statusCode) {
            // Expects a current call. Ringing text is used only for a non-conference call in which
            // this user is one of the two named parties.
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            String callee = AppConfigManager.getInstance().getUsername();
            boolean isRinging = !call.isConference &&
                    (callee.equals(call.getCallUsername()) || callee.equals(call.getCaller()));
            updateStateText(isRinging ? ResourceUtils.getString(context, StringResourceIds.voip_state_ringing) :
                    ResourceUtils.getString(context, StringResourceIds.invite_call));
        } else if (403 == statusCode) {
            updateStateText(ResourceUtils.getString(context, StringResourceIds.voip_state_forbidden));
        } else if (486 == statusCode) {
            updateStateText(ResourceUtils.getString(context, StringResourceIds.voip_state_busyhere));
            getIBaseActivity().showToast(StringResourceIds.voip_state_busyhere);
        } else if (603 == statusCode) {
            updateStateText(ResourceUtils.getString(context, StringResourceIds.passitive_cancel));
        } else if (404 == statusCode) {
            updateStateText(ResourceUtils.getString(context, StringResourceIds.voip_state_not_found));
            // The delay leaves the not-found text on screen before the screen finishes.
            Observable<Long> observable = Observable.timer(2, TimeUnit.SECONDS, Schedulers.io());
            observable.observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose()).subscribe(o -> {
                normalFinish = true;
                finish();
            });
        } else if (500 == statusCode) {
            updateStateText(ResourceUtils.getString(context, StringResourceIds.voip_state_internal_server_error));
        } else {
            updateStateText("");
        }
    }

    /**
     * Turns a pjsua2 CallInfo into UI changes. The text comes from the last status code, and the
     * layout depends on the numeric call state. If the status code cannot be read, the method
     * returns before touching the UI.
     */
    private void updateCallState(CallInfo callInfo) {
        if (callInfo.getRole() == 0) {
            handleAcceptBtnInvisible();
        }
        int lastStatusCode = 0;
        try {
            lastStatusCode = callInfo.getLastStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "we get last status code failed");
            return;
        }
        Log.i(TAG, "check ci state:" + callInfo.getState() + ",ci state text:" + callInfo.getStateText() +
                ",last status code:" + lastStatusCode + ",last reason:" + callInfo.getLastReason());
        handleStateChanged(lastStatusCode);//提示信息
        // State 4 refreshes the accepted layout only for person-to-person calls. State 5 does so
        // for any call and also hides the accept button.
        if (callInfo.getState() == 4) {
            if (isP2PCall) {
                refreshViewAfterAccept();//同时计时
            }

        } else if (callInfo.getState() == 3) {
            // In state 3, only the callee side refreshes its control bar.
            SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
            if (sipCall != null && sipCall.getCalleeUsername().equals(AppConfigManager.getInstance().getUsername())) {
                refreshControlBar(false);
            }
        } else if (callInfo.getState() == 5) {
            handleAcceptBtnInvisible();
            refreshViewAfterAccept();
        } else if (callInfo.getState() == 6) {
            SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
            if (sipCall != null && sipCall.isConference) {//会议终止
                sipCall.stopMedia();
                sipCall.setCallValid(false);
                VoIpManager.getInstance().setCurrentCall(null);
            }
            if (404 == lastStatusCode) {
                handleStateChanged(lastStatusCode);
            } else {
                if (stopFinish) return;
                normalFinish = true;
                finish();
            }

        }
    }


    /**
     * Fills the four-column conference member grid. It keeps a reference to the list passed in and
     * refreshes by replacing that list's contents, so the same list object stays behind the
     * adapter.
     */
    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.VHolder> {
        private Context mContext;
        private ArrayList<CallParty> mList;
        private String TAG = "RecyclerAdapter";
        public View.OnLongClickListener mLongClick;

        public RecyclerAdapter(Context context, ArrayList<CallParty> list) {
            mContext = context;
            mList = list;
        }


        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * A null list is ignored and the current rows stay as they are.
         */
        public void refreshData(ArrayList<CallParty> list) {
            if (null == list) {
                Log.w(TAG, "illegal data pls check your list");
                return;
            }
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(VHolder holder, int position) {
            // A member with no known user gets an empty name. The current user is labelled with
            // the "me" string and their own avatar.
            CallParty member = mList.get(position);
            User user = UserManager.getInstance().getUserInfoByName(member.name);
            if (null != user) {
                if (AppConfigManager.getInstance().getUsername().equals(user.getName())) {
                    GlideImageManager.getInstance().displayUserAvatar(UserManager.getInstance().getUserMe(), holder.avatar);
                    holder.nameTxt.setText(ResourceUtils.getString(mContext, StringResourceIds.me));
                } else {
                    GlideImageManager.getInstance().displayUserAvatar(user, holder.avatar);
                    holder.nameTxt.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user));
                }
            } else {
                holder.nameTxt.setText("");
            }
            // The conference creator's name is green and everyone else's is white.
            if (member.isCaller()) {
                //创建者
                AkeyChatUtils.setTextColor(holder.nameTxt, ColorRes2.main_green);
            } else {
                AkeyChatUtils.setTextColor(holder.nameTxt, ColorRes2.white);
            }

            if (member.isInRoom()) {
                holder.status.setVisibility(View.INVISIBLE);
            } else {
                holder.status.setVisibility(View.VISIBLE);
                //加入中
                // anggota menelepon
                long deltaTime = System.currentTimeMillis() - member.receivedTime;
                if (deltaTime < 60 * 1000) {
                    holder.status.setText(ResourceUtils.getString(mContext, StringResourceIds.lng_sipmcu_outgoning));
                } else if (deltaTime > 62 * 1000) {
                    holder.status.setVisibility(View.INVISIBLE);
                } else {
                    holder.status.setText(ResourceUtils.getString(mContext, StringResourceIds.lng_sipmcu_peerbusy));
                }
            }

            // The member is stored as the row's tag so the shared long-click listener can tell
            // which member was pressed.
            holder.itemView.setTag(member);
            holder.itemView.setOnLongClickListener(mLongClick);
        }


        @Override
        public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VHolder(LayoutInflater.from(mContext).inflate(LayoutResources.circle_avatar_layout, parent, false));
        }

        public static class VHolder extends RecyclerView.ViewHolder {
            public CircleImageView avatar;
            public TextView nameTxt;
            public TextView status;
            public View itemView;

            public VHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                avatar = itemView.findViewById(ResourceIds.group_element_avatar_img);
                nameTxt = itemView.findViewById(ResourceIds.group_element_nickname);
                status = itemView.findViewById(ResourceIds.group_element_status);
            }
        }
    }

    /**
     * 主动挂断
     */
    public void hungupCall(View view) {
        // END sip call
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        // Manual hang-up. A call with no media yet, meaning not answered, is logged as event "2",
        // and a conference also gets a fresh member query. Otherwise the event id is 7 or 8,
        // depending on whether this user is the call's username. In that branch an entry is
        // written only when an id exists, and an id is found only for a null call, from the
        // waiting-call record.
        Log.i(TAG, "hung up manually ， call is " + (call == null));
        try {
            if (call == null || call.hasMedia()) {
                String username = "";
                String callId = "";
                String eventId = "7";
                boolean isC = false;
                if (call != null) {
                    isC = call.isConference;
                    username = call.getCallUsername();
                    if (!AppConfigManager.getInstance().getUsername().equals(username)) {
                        eventId = "8";
                    }
                } else {
                    username = AppConfigManager.getInstance().getUsername();
                    VoIpManager.WaitingCallerPartInfo callerPartInfo = VoIpManager.getInstance().getmWaitingCall();
                    callId = callerPartInfo != null ? callerPartInfo.id : "";
                }
                if (!TextUtils.isEmpty(callId)) {
                    String finalUsername = username;
                    String finalEventId = eventId;
                    boolean finalIsC = isC;
                    String finalCallId = callId;
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("t", finalIsC ? "1" : "0");
                            put("e", finalEventId);
                            put("username", finalUsername);
                            put("id", finalCallId);
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_VOIP_EVENT.getValue());
                }
            } else {
                final SipCall finalCall = call;
                boolean isC = call.isConference;
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("t", isC ? "1" : "0");
                        put("e", "2");
                        put("username", finalCall.getCallUsername());
                        put("id", finalCall.akeyCallId);
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_VOIP_EVENT.getValue());
                if (isC)
                    VoIpManager.getInstance().queryMcuMember(call.akeyCallId, false).subscribeOn(Schedulers.io()).subscribe();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both flags are set before hanging up so that onDestroy ends the session and the hang-up
        // methods receive true for the timeout argument.
        isTerminateCall = true;
        isInviteTimeout = true;
        // Only the conference creator gets the quit dialog. Anyone else reports Leave when a call
        // exists, then hangs up directly.
        if (call != null && call.isConference && AppConfigManager.getInstance().getUsername().equals(call.getCaller())) {
            Log.i(TAG, "I am the conference caller.");
            confCallerQuitSelection(call);
        } else {
            //update conference member control
            if (call != null)
                VoIpManager.getInstance().updateConferenceList(call.akeyCallId, AppConfigManager.getInstance().getUsername(), Akeychat.McuActionType.Leave);
            normalHangupCall(call);
        }

    }

    /**
     * needUpdate is true only for a callee rejecting a call that was never acked and whose timer
     * never started. Example: an incoming call still ringing when its receiver taps hang-up gives
     * false, true, false, so the result is true. normalFinish stops onDestroy from offering a
     * floating window.
     */
    private void normalHangupCall(SipCall call) {
        boolean needUpdate = false;
        if (call != null) {
            Log.w(TAG, "normal hang up call: " + call.getId() + ", callee " + call.isCallee()
                    + ", acked " + call.isAcked() + ", started " + call.isStartTimer());
            needUpdate = !call.isStartTimer() && call.isCallee() && !call.isAcked();
        }
        normalFinish = true;
        forceStopSipSession(mCalleeUsername, needUpdate);
    }

    /**
     * Debounced. The manager receives the opposite of the call's current mute state, then both
     * sets of mute controls are synced from the call.
     */
    public void muteClick(View view) {
        //静音
        if (checkClick()) {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            if (call == null) {
                Log.w(TAG, "empty call");
                return;
            }
            VoIpManager.getInstance().setVoIPIsMute(!call.isLocalMute());
            refreshMuteView();
        }
    }

    /**
     * Does nothing while getCurrentAudioMode reports true. With no call, only the views toggle and
     * the manager's test method gets the new state. With a call, the loudspeaker flips only in the
     * confirmed state, and any exception leaves it unchanged.
     */
    public void handsfreeViewClick(View view) {
        //免提
        boolean isOpenSpeaker = getIBaseActivity().getCurrentAudioMode();
        Log.d(TAG, "current mode is:" + isOpenSpeaker);
        if (isOpenSpeaker) {
            Log.d(TAG, "current mode is forbidden");
            return;
        }
        if (checkClick()) {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            if (call == null) {
                boolean isSelected = handsfreeBtn.isSelected();
                handsfreeBtn.setSelected(!isSelected);
                handsfressTxt.setSelected(!isSelected);
                VoIpManager.getInstance().test(!isSelected);
                Log.w(TAG, "nothing call");
                return;
            }
            try {
                CallInfo ci = call.getInfo();
                if (VoIpManager.STATE_CONFIRMED.equals(ci.getStateText())) {
                    call.setLoudspeakerMode(!call.isLoudspeaker());
                    refreshHandsfreeView();
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Opens the user list with purpose "voip_invite", adding the conference's group name when it
     * has one.
     */
    public void inviteClick(View view) {
        //邀请页面
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call != null) {
            Intent intent = new Intent(this, UserListActivity.class);
            intent.putExtra("purpose", "voip_invite");
            if (!TextUtils.isEmpty(call.simpleGroupName)) intent.putExtra("aim_group", call.simpleGroupName);
            startActivity(intent);
        } else {
            Log.w(TAG, "current call is null");
        }
    }

    /**
     * Usernames are expected to carry a leading "u". Example: "1234" becomes "u1234", while
     * "u1234" and null stay unchanged.
     */
    private void correctCalledName() {
        if (mCalleeUsername != null && !mCalleeUsername.startsWith("u"))
            mCalleeUsername = "u" + mCalleeUsername;
    }

    //接受电话
    @SuppressLint("CheckResult")
    public void acceptCall(View view) {
        // Before checking permission, it logs an accept checkpoint and stores the call id with the
        // uptime in acceptInfo. A conference with no media yet also gets a member query. The
        // accept itself runs only after a debounced click with RECORD_AUDIO granted.
        Log.debug(TAG, "acceptCall start");
        SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
        if (null != sipCall) {
            try {
                final SipCall callId = sipCall;
                final boolean isC = sipCall.isConference;
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("t", isC ? "1" : "0");
                        put("e", "1");
                        put("username", callId.getCallUsername());
                        put("id", callId.akeyCallId);
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_VOIP_EVENT.getValue());
                VoIpManager.getInstance().acceptInfo = new Pair<String, Long>(callId.akeyCallId, SystemClock.uptimeMillis());
                if (isC && !callId.hasMedia())
                    VoIpManager.getInstance().queryMcuMember(callId.akeyCallId, false).subscribeOn(Schedulers.io()).subscribe();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The actual accept. A person-to-person call is accepted at once. A conference first
        // queries who has entered; an empty answer means it has ended, so the user is told and the
        // call hung up on confirm. A query error finishes the screen. The argument is returned
        // unchanged.
        Callback accept = arg -> {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            if (null == call) {
                Log.w(TAG, "call is null");
                return arg;
            }
            if (!call.isConference) {
                VoIpManager.getInstance().acceptNewSipCall();
                handleAcceptBtnInvisible();
                return arg;
            }
            Log.i(TAG, "there is a conference call we need get member");
            Observable<ArrayList<String>> conferenceObservable = VoIpManager.getInstance().queryMCUMember()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            conferenceObservable.as(bindAutoDispose()).subscribe(new RxObserver<ArrayList<String>>() {
                @Override
                public void onNext(ArrayList<String> entered) {
                    Log.i(TAG, "query entered members: " + entered);
                    if (entered != null && entered.size() != 0) {
                        SipCall tempCall = VoIpManager.getInstance().getmCurrentCall();
                        if (tempCall != null) {
                            // This user is marked in-room before the status refresh so the grid
                            // shows them as joined.
                            tempCall.getCallParty(AppConfigManager.getInstance().getUsername()).setInRoom(true);
                            tempCall.refreshConferenceStatus(entered);
                        }
                        VoIpManager.getInstance().acceptSipCall();
                        handleAcceptBtnInvisible();
                    } else {
                        getIBaseActivity().showAlertDialog(ResourceUtils.getString(context,
                                StringResourceIds.lng_sipmcu_ended), ResourceUtils.getString(context, StringResourceIds.ensure),
                                (dialog1 -> {
                                    normalHangupCall(call);
                                }), true);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    normalFinish = true;
                    finish();
                }
            });
            return arg;
        };
        if (checkClick()) {
            Log.debug(TAG, "acceptCall check");
            if (AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO)) {
                Log.debug(TAG, "acceptCall do");
                accept.invoke("");
            } else {
                // When handlePermissionDenied returns true, the stored flag for RECORD_AUDIO is
                // reset and the permission requested again. Granting accepts; refusing stops the
                // session with the update flag set and finishes. When it returns false, nothing
                // else happens here.
                boolean isHandle = AkeyChatUtils.handlePermissionDenied(getIBaseActivity(),
                        ResourceUtils.getString(context, StringResourceIds.boxtalk_request_audio,
                                AKApplication.getAppName()), Manifest.permission.RECORD_AUDIO, true);
                Log.debug(TAG, "acceptCall handlePermissionDenied " + isHandle);
                if (isHandle) {
                    AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO, false);
                    Observable<Boolean> ob = getIBaseActivity().getRxPermissions().request(Manifest.permission.RECORD_AUDIO);
                    ob.subscribe(aBoolean -> {
                        if (aBoolean) {
                            accept.invoke("");
                        } else {
                            forceStopSipSession(mCalleeUsername, true);
                            finish();
                        }
                    });
                }
            }
        }
    }

    private void handleAcceptBtnInvisible() {
        mAccept.setVisibility(View.GONE);
    }

    /**
     * Debounced. It flips outgoing video through the manager, then syncs the camera button.
     */
    public void videoCameraOnOffSwitch(View view) {
        //摄像头开关
        if (checkClick()) {
            SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
            if (sipCall == null) {
                Log.w(TAG, "nothing call");
                return;
            }
            VoIpManager.getInstance().setVoIPIsOutPutVideo(!sipCall.isOutputVideo());
            refreshVideoCameraView();
        }
    }

    /**
     * 监听窗口的旋转
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the display rotation. refreshUI also calls this directly once a video window
        // exists, so the camera gets an orientation before any rotation happens.
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int orient = wm.getDefaultDisplay().getRotation();
        handleOrientationChanged(orient);
    }

    /**
     * 更新相机的旋转角度
     */
    private void handleOrientationChanged(int orientationType) {
        // Maps each Surface rotation to the orientation number passed to setCaptureOrient: 0 to 4,
        // 90 to 1, 180 to 2, 270 to 3, anything else to 0. Example: turning to landscape with
        // ROTATION_90 sends 1. Person-to-person calls use the default capture device of the normal
        // account and conferences that of the MCU account; nothing is sent while VoIpManager.ep is
        // null.
        if (lastRotation == orientationType) return;
        lastRotation = orientationType;
        Log.i(TAG, "Device orientation changed: " + orientationType);
        int orient;
        switch (orientationType) {
            case Surface.ROTATION_0:
                orient = 4;
                break;
            case Surface.ROTATION_90:
                orient = 1;
                break;
            case Surface.ROTATION_180:
                orient = 2;
                break;
            case Surface.ROTATION_270:
                orient = 3;
                break;
            default:
                orient = 0;
                break;
        }

        if (VoIpManager.ep != null && VoIpManager.getInstance().getmAccount() != null && isP2PCall) {
            try {
                int captureDev = VoIpManager.getInstance().getmAccount().cfg.getVideoConfig()
                        .getDefaultCaptureDevice();
                VoIpManager.ep.vidDevManager().setCaptureOrient(captureDev, orient, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (VoIpManager.ep != null && VoIpManager.getInstance().getmMcuAccount() != null && !isP2PCall) {
            try {
                int captureDev = VoIpManager.getInstance().getmMcuAccount().cfg.getVideoConfig()
                        .getDefaultCaptureDevice();
                VoIpManager.ep.vidDevManager().setCaptureOrient(captureDev, orient, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Without float-window permission it only shows a hint and stays. Otherwise a debounced finish
     * with isTerminateCall cleared lets onDestroy keep the call running behind the floating
     * window.
     */
    public void colapsoClick(View view) {
        Log.w(TAG, "collapse clicked.");
        boolean hasFloatPermission = getIBaseActivity().ownFloatWindowPermission();
        if (!hasFloatPermission) {
            getIBaseActivity().showFloatWindowLimitHint();
        } else {
            if (checkClick()) {
                Log.w(TAG, "collapse to finish.");
                //显示悬浮窗
                isTerminateCall = false;
                finish();
            }
        }
    }

    /**
     * inFinishing is set before the base finish so any later refreshUI exits early. The zero
     * transition removes the exit animation.
     */
    @Override
    public void finish() {
        Log.w(TAG, "will be finished.");
        inFinishing = true;
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Intent extra key for showFloatButton.
     */
    public static String showFloat = "showFloat";

    /**
     * Back is always consumed, so it never closes the call directly. It collapses to the floating
     * window only when the collapse button is allowed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.w(TAG, "on key back down.");
            if (showFloatButton) colapsoClick(btnSets);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reached only from onDestroy when the call is being terminated. The session is force-stopped
     * only when no call object remains, and the invite timer is always cancelled.
     */
    private void terminateSipSession() {
        if (VoIpManager.getInstance().getmCurrentCall() == null) {
            forceStopSipSession(mCalleeUsername, false);
        }
        cancelInviteTimeoutTask();
    }

    /**
     * Person-to-person calls and conferences use different manager hang-up methods, both given the
     * timeout flag and the update flag. The screen is then finished as a normal end.
     */
    private void forceStopSipSession(String calleeUsername, boolean isUpdate) {
        if (isP2PCall) {
            VoIpManager.getInstance().hungUpNewSipCall(calleeUsername, isInviteTimeout, isUpdate);
        } else {
            VoIpManager.getInstance().hungUpSipCall(calleeUsername, isInviteTimeout, isUpdate);
        }
        normalFinish = true;
        finish();
    }

    /**
     * 销毁页面
     */
    @Override
    protected void onDestroy() {
        // The receiver and EventBus registrations from onCreate are undone first. A terminating
        // call ends the session. Otherwise a valid call continues in a floating window. With no
        // call object and no normal end, the floating window is rebuilt from the names and purpose
        // that onCreate used. Bluetooth is torn down in every case.
        unregisterReceiver(mHomeClick);
        EventBus.getDefault().unregister(CallActivity.this);
        super.onDestroy();
        Log.w(TAG, "destroy and terminate call: " + isTerminateCall + "," + mPurpose);
        if (isTerminateCall) {
            terminateSipSession();
        } else {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            if (null != call && call.isCallValid()) {
                boolean permission = getIBaseActivity().ownFloatWindowPermission();
                if (permission)
                    VoIpManager.getInstance().displayCallFloatWindow();
                else Log.w(TAG, "permission denied for float window");
            }
            if (null == call && !normalFinish) {
                boolean permission2 = getIBaseActivity().ownFloatWindowPermission();
                if (permission2)
                    VoIpManager.getInstance().displayCallFloatWindow(mCallerUsername, mCalleeUsername, mPurpose);
                else Log.w(TAG, "permission denied for float window");
            }
        }
        getIBaseActivity().destroyBlue();
    }

    /**
     * Switches the screen to its connected layout. Audio conferences get the member grid, and
     * video calls bind the remote view while audio calls drop the preview. It then stops the
     * invite timer, starts the call timer once, shows the control bar, and refreshes the proximity
     * sensor mode.
     */
    private void refreshViewAfterAccept() {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call != null && call.isConference) {
            //会议
            mTitleTxt.setText(call.subject);
            if (!call.isOutputVideo()) {
                // The adapter is built once from the members currently in the conference. Later
                // member changes reach it through refreshData.
                if (mAudioMemberAdapter == null) {
                    ArrayList<CallParty> callPartyInConference = call.getCallPartyInConference(true);
                    mAudioMemberAdapter = new RecyclerAdapter(this, callPartyInConference);
                }
                // Long-pressing a member opens a dialog with a mute toggle for that member's audio
                // output and a hang-up that kicks them. The listener is reassigned on every pass,
                // so it always uses the current adapter field.
                mAudioMemberAdapter.mLongClick = v -> {
                    Object tag = v.getTag();
                    if (tag instanceof CallParty) {
                        CallParty member = (CallParty) tag;
                        User user = UserManager.getInstance().getUserInfoByName(member.name);
                        if (null != user) {
                            AKeyDialog dialog = new AKeyDialog(this);
                            LinearLayout layout = new LinearLayout(this);
                            int h = DensityUtils.dip2px(48);
                            layout.setOrientation(LinearLayout.VERTICAL);

                            TextView button = new TextView(this);
                            // Captured when the dialog opens, so the button label and the flip
                            // below both use the state at that moment. Example: a member currently
                            // outputting audio shows the mute text, and a tap sets the flag to
                            // false and sends false.
                            boolean outAudio = member.isOutAudio();
                            if (outAudio) {
                                button.setText(ResourceUtils.getString(context, StringResourceIds.voip_mute));
                            } else {
                                button.setText(ResourceUtils.getString(context, StringResourceIds.voip_cancel_mute));
                            }
                            button.setBackgroundResource(DrawableResources2.btn_rect_white_selector);
                            button.setGravity(Gravity.START | Gravity.CENTER);
                            button.setHeight(h);
                            button.setPadding(DensityUtils.dip2px(15), 0, 0, 0);
                            AkeyChatUtils.setTextColor(button, ColorRes2.gray);
                            button.setOnClickListener(v2 -> {
                                dialog.dismiss();
                                member.setOutAudio(!outAudio);
                                VoIpManager.getInstance().ctrlConferenceMemberAudioOutputSwitch(user.getName(),
                                        member.isOutAudio());
                            });
                            TextView delete = new TextView(this);
                            delete.setPadding(DensityUtils.dip2px(15), 0, 0, 0);
                            delete.setBackgroundResource(DrawableResources2.btn_rect_white_selector);
                            delete.setGravity(Gravity.START | Gravity.CENTER);
                            delete.setText(ResourceUtils.getString(context, StringResourceIds.voip_hungup));
                            delete.setHeight(h);
                            delete.setOnClickListener(v2 -> {
                                dialog.dismiss();
                                VoIpManager.getInstance().kickMemberFormSipConference(user.getName());
                                mAudioMemberAdapter.notifyDataSetChanged();
                            });
                            AkeyChatUtils.setTextColor(delete, ColorRes2.gray);
                            layout.addView(button);
                            layout.addView(delete);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.ensure), view1 -> {
                                dialog.dismiss();
                            });
                            dialog.setContentView(layout);
                            dialog.show();
                        }
                    }
                    return true;
                };
                mRecyclerAudioMember.setAdapter(mAudioMemberAdapter);
                mRecyclerAudioMember.setLayoutManager(new GridLayoutManager(this, 4));
                mRecyclerAudioMember.setVisibility(View.VISIBLE);
            } else {
                Log.i(TAG, "hide member-2");
                mRecyclerAudioMember.setVisibility(View.GONE);
            }
        } else {
            Log.i(TAG, "hide member-1");
            mRecyclerAudioMember.setVisibility(View.GONE);
        }
        konferensView.setVisibility(View.GONE);
        cancelInviteTimeoutTask(); //点击确定后取消定时任务
        findViewById(ResourceIds.invite_hint_tv).setVisibility(View.GONE);
        mVideoCallees.setVisibility(View.GONE);
        refreshControlBar(false);
        // The remote surface is only re-shown and rebound when it was hidden. If it is already
        // visible, binding waits for onSurfaceTextureAvailable.
        if (call != null && call.isOutputVideo() && mRemoteSurface.getVisibility() == View.GONE) {
            mRemoteSurface.setVisibility(View.VISIBLE);
            refreshVideoWindow();
        } else if (call != null && !call.isOutputVideo()) {
            if (previewHandler != null) {
                previewHandler.videoPreviewActive = false;
                mPreviewSurface.setVisibility(View.GONE);
                previewHandler = null;
            }
            hideRemoteVideoWindow();
        }
        refreshAvatarAndNickAfterAccept();
        refreshVideoCameraView();
        if (call != null) {
            // Re-applies the call's current loudspeaker state so the audio route and the button
            // agree after connecting.
            call.setLoudspeaker(call.isLoudspeaker());
            refreshHandsfreeView();
        }
        if (!isConfirmed) {
            mTimerTxt.setVisibility(View.VISIBLE);
            mStateTextView.setVisibility(View.GONE);
            VoIpManager.getInstance().registerTimerTxt(mTimerTxt);
            // A call whose timer has already started, for example after a UI restore, keeps its
            // running timer and only has the text view registered.
            if (null != call && !call.isStartTimer()) {
                call.setStartTimer(true);
                VoIpManager.getInstance().startTimer();
            }
        }
        isConfirmed = true;
        displayControlBar();
        proximityManager.updateProximitySensorMode();
    }

    /**
     * Stops the ripple in every case. The avatar and name block is hidden for any video call and
     * for audio conferences, so only person-to-person audio calls keep it.
     */
    private void refreshAvatarAndNickAfterAccept() {
        mRippleView.stopRippleAnimation();
        mRippleView.setVisibility(View.GONE);
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call != null && call.isOutputVideo()) {
            findViewById(ResourceIds.avatar_nick_layout).setVisibility(View.GONE);
        } else if (call != null && call.isConference && !call.isOutputVideo()) {
            findViewById(ResourceIds.avatar_nick_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Applies the visibility of the main call buttons. Person-to-person: the caller sees hang-up,
     * mute and speaker; the callee sees accept and hang-up; once media flows, everything except
     * accept is shown. Conference: the creator sees only the bottom bar; other members see accept
     * and hang-up with invite and settings hidden; once media flows, the bottom bar and the
     * conference hang-up are shown. videoIsNull, applied last, then hides hang-up and mute.
     */
    private void newRefreshControlBar(boolean videoIsNull) {

        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        boolean isMeCaller = AppConfigManager.getInstance().getUsername().equals(mCallerUsername);
        mBottomBar.setVisibility(View.GONE);
        boolean isOk = call != null && call.hasMedia();
        conferenceHangupView.setVisibility(View.GONE);
        if (isP2PCall) {//个人
            if (isMeCaller) {//创建者
                mAccept.setVisibility(View.GONE);
                hangupView.setVisibility(View.VISIBLE);
                buttonMute.setVisibility(View.VISIBLE);
                loudspeakerView.setVisibility(View.VISIBLE);
            } else {
                mAccept.setVisibility(View.VISIBLE);
                hangupView.setVisibility(View.VISIBLE);
                buttonMute.setVisibility(View.GONE);
                loudspeakerView.setVisibility(View.GONE);
            }
            if (isOk) {
                mAccept.setVisibility(View.GONE);
                hangupView.setVisibility(View.VISIBLE);
                buttonMute.setVisibility(View.VISIBLE);
                loudspeakerView.setVisibility(View.VISIBLE);
            }
        } else {
            //会议
            if (isMeCaller) {
                mBottomBar.setVisibility(View.VISIBLE);
                mAccept.setVisibility(View.GONE);
                hangupView.setVisibility(View.GONE);
                buttonMute.setVisibility(View.GONE);
                loudspeakerView.setVisibility(View.GONE);
            } else {
                mAccept.setVisibility(View.VISIBLE);
                hangupView.setVisibility(View.VISIBLE);
                buttonMute.setVisibility(View.GONE);
                loudspeakerView.setVisibility(View.GONE);
                mInviteMemberView.setVisibility(View.GONE);
                findViewById(ResourceIds.conference_set_layout).setVisibility(View.GONE);
            }
            if (isOk) {
                mAccept.setVisibility(View.GONE);
                hangupView.setVisibility(View.GONE);
                buttonMute.setVisibility(View.GONE);
                loudspeakerView.setVisibility(View.GONE);
                mBottomBar.setVisibility(View.VISIBLE);
                conferenceHangupView.setVisibility(View.VISIBLE);
            }
        }
        if (videoIsNull) {
            hangupView.setVisibility(View.GONE);
            buttonMute.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the speaker and mute group for the caller, or for anyone once media flows. Invite
     * appears only in a conference with media where this user is the call's username, and
     * conferences hide the logo. It ends by delegating to newRefreshControlBar.
     */
    private void refreshControlBar(boolean videoIsNull) {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (AppConfigManager.getInstance().getUsername().equals(mCallerUsername)) {
            mHandsfreeView.setVisibility(View.VISIBLE);
            mMuteView.setVisibility(View.VISIBLE);
        } else {
            mHandsfreeView.setVisibility(View.GONE);
            mMuteView.setVisibility(View.GONE);
        }
        if (call != null) {
            if (call.isConference && call.hasMedia() && AppConfigManager.getInstance().getUsername()
                    .equals(call.getCallUsername())) {
                mInviteMemberView.setVisibility(View.VISIBLE);
            } else {
                mInviteMemberView.setVisibility(View.GONE);
            }

            if (call.hasMedia()) {
                mHandsfreeView.setVisibility(View.VISIBLE);
                mMuteView.setVisibility(View.VISIBLE);
            }
            if (call.isConference)
                logoView.setVisibility(View.GONE);
        } else {
            mInviteMemberView.setVisibility(View.GONE);
        }
        newRefreshControlBar(videoIsNull);
    }

    /**
     * Expects a current call. The fields are resolved from the conference ids when not yet set,
     * then both views mirror the loudspeaker state.
     */
    private void refreshHandsfreeView() {
        SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
        if (sipCall == null) {
            Log.w(TAG, "nothing call");
            return;
        }
        boolean isSelected = sipCall.isLoudspeaker();
        if (handsfressTxt == null)
            handsfressTxt = findViewById(ResourceIds.handsfree_txt);
        if (handsfreeBtn == null)
            handsfreeBtn = findViewById(ResourceIds.handsfree_btn);
        handsfreeBtn.setSelected(isSelected);
        handsfressTxt.setSelected(isSelected);
    }

    /**
     * Updates the person-to-person and conference mute controls together. While muted, both labels
     * change to the cancel-mute text.
     */
    private void refreshMuteView() {
        SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
        if (sipCall == null) {
            Log.w(TAG, "nothing call");
            return;
        }
        boolean isSelected = sipCall.isLocalMute();
        TextView buttonT = findViewById(ResourceIds.button_mute_txt);
        ImageView buttonI = findViewById(ResourceIds.button_mute_img);
        TextView tv = findViewById(ResourceIds.mute_txt);
        ImageView mute = findViewById(ResourceIds.mute_btn);
        buttonI.setSelected(isSelected);
        buttonT.setSelected(isSelected);
        mute.setSelected(isSelected);
        tv.setSelected(isSelected);
        buttonT.setText(getString(isSelected ? StringResourceIds.voip_cancel_mute : StringResourceIds.voip_mute));
        tv.setText(getString(isSelected ? StringResourceIds.voip_cancel_mute : StringResourceIds.voip_mute));
        Log.i(TAG, "refreshMuteView: isMute——" + isSelected);
    }

    private void refreshVideoCameraView() {
        SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
        if (sipCall == null) {
            Log.w(TAG, "nothing call");
            return;
        }
        // Holds whether the call is sending video, not whether this user is the caller. While it
        // is true the root background turns black, using getColor(int) from API 23 and the older
        // Resources lookup below that.
        boolean isCaller = sipCall.isOutputVideo();
        TextView button = findViewById(ResourceIds.voip_camera_txt);
        if (isCaller) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                mRootView.setBackgroundColor(getColor(ColorRes2.black));
            else
                mRootView.setBackgroundColor(getResources().getColor(ColorRes2.black));
        }
        button.setSelected(isCaller);
    }

    /**
     * refresh call UI
     */
    private boolean refreshUI() {
        // Rebuilds the whole pre-connection screen from the current call and the stored names. It
        // returns true only when the screen is finishing, either already or because an incoming
        // call's caller is unknown. The calling thread is registered with the SIP library first
        // because the SipCall methods below call into it.
        if (inFinishing) {
            Log.w(TAG, "will finish soon, do not need to refresh UI.");
            return true;
        }
        VoIpManager.getInstance().makeSureCurrentThreadIsRegisteredInPjSip();
        boolean videoCallIsNull = false;

        SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
        // The person-to-person branch also covers "no call yet", so a pending invite always shows
        // the peer's avatar and name.
        if (isP2PCall || sipCall == null || !sipCall.isConference) {
            konferensView.setVisibility(View.GONE);
            Log.i(TAG, "is p2p sip call");
            boolean isMeCaller = AppConfigManager.getInstance().getUsername().equals(mCallerUsername);
            if (isMeCaller) {
                // On the caller side, a missing callee name is taken from the call; otherwise the
                // call's username is overwritten with the stored caller name.
                if (mCalleeUsername == null && sipCall != null) {
                    mCalleeUsername = sipCall.getCalleeUsername();
                } else if (sipCall != null) {
                    sipCall.setCallUsername(mCallerUsername);
                }
                correctCalledName();
                User calleeUser = UserManager.getInstance().getUserInfoByName(mCalleeUsername);
                GlideImageManager.getInstance().displayUserAvatar(calleeUser, mAvatar);
                mNicknameTxt.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(calleeUser));
            } else {
                correctCalledName();
                User calleeUser = UserManager.getInstance().getUserInfoByName(mCallerUsername);
                // An incoming call from a user that cannot be resolved ends the screen instead of
                // showing an empty caller.
                if (null == calleeUser) {
                    mNicknameTxt.setText("");
                    normalFinish = true;
                    finish();
                    Log.w(TAG, "illegal caller info stop ui");
                    return true;
                }
                mNicknameTxt.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(calleeUser));
                GlideImageManager.getInstance().displayUserAvatar(mCallerUsername, mAvatar);
            }
            mVideoManageBtn.setVisibility(View.GONE);
            mVideoCallees.setVisibility(View.GONE);
            findViewById(ResourceIds.invite_hint_tv).setVisibility(View.GONE);
            if (AppConfigManager.getInstance().getUsername().equals(mCallerUsername)) {
                handleAcceptBtnInvisible();
            }
            // A push-incoming start without a call object hides both hang-up and accept and has
            // the control bar hide them again. The next branch runs only when a call exists, since
            // a null call was taken by this condition.
            if ("voip_p2p_push_incoming".equals(mPurpose) && sipCall == null) {
                hangupView.setVisibility(View.GONE);
                mAccept.setVisibility(View.GONE);
                videoCallIsNull = true;
            } else if ("voip_p2p_push_incoming".equals(mPurpose) && sipCall.hasMedia()) {
                hangupView.setVisibility(View.VISIBLE);
                mAccept.setVisibility(View.VISIBLE);
            } else {
                videoCallIsNull = false;
            }
        } else if (sipCall != null && sipCall.isConference) {
            // 会议
            konferensView.setVisibility(View.VISIBLE);
            User userInfo;
            Group group;
            // The group's avatar and name are preferred. If the group is unknown, the creator sees
            // their own profile and members see the caller's.
            if (!TextUtils.isEmpty(sipCall.simpleGroupName)
                    && (group = GroupManager.getInstance().getGroupBySimpleName(sipCall.simpleGroupName)) != null) {
                GlideImageManager.getInstance().displayGroupAvatar(group, mAvatar);
                mNicknameTxt.setText(group.getNickName());
            } else if (AppConfigManager.getInstance().getUsername().equals(mCallerUsername)) {
                userInfo = UserManager.getInstance().getUserMe();
                GlideImageManager.getInstance().displayUserAvatar(userInfo, mAvatar);
                mNicknameTxt.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(userInfo));
            } else {
                userInfo = UserManager.getInstance().getUserInfoByName(mCallerUsername);
                if (null != userInfo) {
                    mNicknameTxt.setText(DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(userInfo));
                } else {
                    mNicknameTxt.setText("");
                }
                GlideImageManager.getInstance().displayUserAvatar(mCallerUsername, mAvatar);
            }
            Log.i(TAG, "is not p2p sip call");
            String callerUsername = sipCall.getCallUsername();
            boolean isMeConferenceCaller = AppConfigManager.getInstance().getUsername().equals(callerUsername);
            if (!isMeConferenceCaller) {
                mTitleTxt.setText(ResourceUtils.getString(context, StringResourceIds.conf_sub_xx,
                        sipCall.subject));
                // Example: with callees A (the caller), B and C, the text becomes the header, a
                // newline, A in the caller format, then "\nB" and "\nC". The caller is always
                // listed first, whatever their position in the list.
                StringBuilder calleesStr = new StringBuilder();
                ArrayList<CallParty> callPartyList = sipCall.callees;
                if (callPartyList.size() > 0) {
                    calleesStr.append(ResourceUtils.getString(context, StringResourceIds.callees_x));
                    calleesStr.append("\n");
                }
                for (CallParty callee : callPartyList) {
                    if (callerUsername.equals(callee.name)) {
                        calleesStr.append(String.format(ResourceUtils.getString(context, StringResourceIds.x_caller),
                                callee.nick));
                    }
                }
                for (CallParty callee : callPartyList) {
                    Log.i(TAG, "we get video conf member nick" + callee.nick);
                    if (!callerUsername.equals(callee.name)) {
                        calleesStr.append("\n").append(callee.nick);
                    }
                }
                SpannableString calleeSpannable = new SpannableString(calleesStr.toString());
                String tip = ResourceUtils.getString(context, StringResourceIds.callees_x);
                // Only the header prefix, as long as the callees_x string, gets the
                // semi-transparent white colour.
                calleeSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ccffffff")), 0, tip.length()
                        , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mVideoCallees.setText(calleeSpannable);
                // A member who has not answered yet gets the same invite timeout as a
                // person-to-person invite.
                startInviteTimeout();
                mVideoManageBtn.setVisibility(View.GONE);
            } else {
                mVideoCallees.setVisibility(View.GONE);
                findViewById(ResourceIds.invite_hint_tv).setVisibility(View.GONE);
                VoIpManager.getInstance().isSupportVideoMcu();
            }
        }
        refreshControlBar(videoCallIsNull);
        // Only a valid call with media goes on to rotation handling and a CallInfo state update;
        // otherwise the timer stays hidden.
        if (sipCall != null && sipCall.isCallValid() && sipCall.hasMedia()) {
            Log.i(TAG, "call is not null and has media");
            if (sipCall.vidWin != null) {
                CallActivity.this.onConfigurationChanged(CallActivity.this.getResources().getConfiguration());
            }
            CallInfo ci = null;
            try {
                ci = sipCall.getInfo();
                if (ci != null) {
                    updateCallState(ci);
                } else {
                    Log.w(TAG, "call info is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mTimerTxt.setVisibility(View.GONE);
            Log.i(TAG, "call is null or has not media:" + sipCall);
        }
        findViewById(ResourceIds.ll_ep_call).setVisibility(View.GONE);
        AKeyManager.isSecurity();
        mRootView.setBackgroundResource(DrawableResources2.bg_call);
        return false;
    }

    /**
     * Hands the remote TextureView's surface to the call's video window. That needs a video
     * window, outgoing video and a ready SurfaceTexture. The previous Surface is released before a
     * new one wraps the texture. When video is off, both surfaces are hidden. The preview is
     * refreshed in every case.
     */
    private void refreshVideoWindow() {
        SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
        if (sipCall != null && sipCall.vidWin != null && sipCall.isOutputVideo()) {
            Log.i(TAG, "let remote view visible");
            if (mRemoteSurface.getSurfaceTexture() != null) {
                VoIpManager.getInstance().makeSureCurrentThreadIsRegisteredInPjSip();
                VideoWindowHandle wh = new VideoWindowHandle();
                if (mRemoteWindow != null) {
                    mRemoteWindow.release();
                }
                mRemoteWindow = new Surface(mRemoteSurface.getSurfaceTexture());
                wh.getHandle().setWindow(mRemoteWindow);
                try {
                    sipCall.vidWin.setWindow(wh);
                } catch (Exception e) {
                    Log.w(TAG, "set vid window exception");
                    e.printStackTrace();
                }
            }
        } else if (sipCall != null && !sipCall.isOutputVideo()) {
            Log.i(TAG, "let remote view gone");
            if (mRemoteSurface.getVisibility() == View.VISIBLE) {
                mRemoteSurface.setVisibility(View.GONE);
            }
            if (mPreviewSurface.getVisibility() == View.VISIBLE) {
                mPreviewSurface.setVisibility(View.GONE);
            }
        } else {
            Log.i(TAG, "for some reason remote video do not display:" + sipCall);
        }
        refreshPreviewVideo();
    }

    /**
     * 隐藏远程视频
     */
    private void hideRemoteVideoWindow() {
        // Hides the remote view and detaches the native video window by giving it a handle with no
        // window, then releases the Surface that was wrapping the texture.
        mRemoteSurface.setVisibility(View.GONE);
        VoIpManager.getInstance().makeSureCurrentThreadIsRegisteredInPjSip();
        SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
        if (sipCall != null && sipCall.vidWin != null) {
            VoIpManager.getInstance().makeSureCurrentThreadIsRegisteredInPjSip();
            VideoWindowHandle wh = new VideoWindowHandle();
            wh.getHandle().setWindow(null);
            try {
                sipCall.vidWin.setWindow(wh);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mRemoteWindow != null) {
            mRemoteWindow.release();
            mRemoteWindow = null;
        }
    }

    /**
     * True when the screen ends as expected (hang-up, error, timeout or a finished call).
     * onDestroy then skips the floating window it would otherwise build for a missing call.
     */
    private boolean normalFinish = false;

    /**
     * Fires once the remote texture exists, which is the earliest point a Surface can be created
     * for the video window.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i(TAG, "surface changed");
        refreshVideoWindow();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Unbinds the video window before the texture goes away. Returning true lets the TextureView
     * release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i(TAG, "surface destroyed");
        hideRemoteVideoWindow();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Called from onCreate on a fresh start and from refreshUI for conference members.
     * refreshViewAfterAccept and terminateSipSession cancel it.
     */
    private void startInviteTimeout() {
        cancelInviteTimeoutTask();
        final SipCall call = VoIpManager.getInstance().getmCurrentCall();
        // Any earlier timer is cancelled first, so each call re-arms it. It stays unarmed once the
        // current call is connected.
        if (call == null || !call.isConnected()) {
            // On expiry after SipCall.INVITE_TIMEOUT seconds, the screen is marked as terminating
            // by timeout and the manager handles the timeout for the callee before the screen
            // finishes.
            mConferenceInviteTimeOutSub = new RxObserver<Long>() {
                @Override
                public void onNext(@NonNull Long aLong) {
                    isTerminateCall = true;
                    isInviteTimeout = true;
                    VoIpManager.getInstance().handleInviteTimeout(mCalleeUsername);
                    normalFinish = true;
                    finish();
                }
            };
            Observable.timer(SipCall.INVITE_TIMEOUT, TimeUnit.SECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose())
                    .subscribe(mConferenceInviteTimeOutSub);
        }
    }

    /**
     * The observer is null until the first arm, and an already disposed one is left alone.
     */
    private void cancelInviteTimeoutTask() {
        if (mConferenceInviteTimeOutSub != null) {
            if (!mConferenceInviteTimeOutSub.isDisposed()) {
                mConferenceInviteTimeOutSub.dispose();
            }
        }
    }

    /**
     * The local preview is used only for a person-to-person call that is sending video. Its
     * handler is created once and reused. When not shown, the handler is deactivated and dropped
     * so the next video start builds a fresh one.
     */
    public void refreshPreviewVideo() {
        SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
        if (sipCall == null) {
            Log.w(TAG, "current video is null do not display preview video view");
            return;
        }
        if (!sipCall.isConference && sipCall.isOutputVideo()) {
            if (null == previewHandler) {
                previewHandler = new VideoPreviewHandler(sipCall, mPreviewSurface);
            }
            previewHandler.videoPreviewActive = true;
            if (mPreviewSurface.getVisibility() == View.GONE) {
                mPreviewSurface.setVisibility(View.VISIBLE);
            }
            Log.i(TAG, "display preview video view");
        } else {
            if (null != previewHandler) {
                previewHandler.videoPreviewActive = false;
                if (mPreviewSurface.getVisibility() == View.VISIBLE) {
                    mPreviewSurface.setVisibility(View.GONE);
                }
                previewHandler = null;
            }
            Log.w(TAG, "illegal status ,do not display preview video view ");
        }
    }


    /**
     * A single one-second debounce is shared by mute, speaker, accept, camera, collapse and the
     * video swap. Example: mute tapped at 0 ms is accepted, and accept tapped at 600 ms is
     * ignored.
     */
    private boolean checkClick() {
        if (System.currentTimeMillis() - mClickTime < 1000) {
            return false;
        }
        mClickTime = System.currentTimeMillis();
        return true;
    }

    private long mClickTime = 0L;

    /**
     * Set by FinishConferenceEvent so that state 6 in updateCallState leaves finishing to the
     * no-answer dialog.
     */
    private boolean stopFinish = false;

    /**
     * Acts only for a conference nobody has joined. It kicks the invitees, hangs up, and finishes
     * once the no-answer dialog is confirmed or dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishConferenceEvent event) {
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (call != null && call.isConference && !hadOneJoined) {
            stopFinish = true;
            normalFinish = true;
            stopConference();
            VoIpManager.getInstance().hungUpSipCall(mCalleeUsername, isInviteTimeout, false);
            getIBaseActivity().showAlertDialog(ResourceUtils.getString(context,
                    StringResourceIds.lng_sipmcu_noanswer),
                    ResourceUtils.getString(context, StringResourceIds.ok), v -> finish(), true, dialog -> finish());
        } else {
            Log.i(TAG, "FinishConferenceEvent call is null or not conference");
        }
    }

    /**
     * 视频会议异常处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)   //刷新屏幕
    public void onEventMainThread(AKSipCallEvent event) {
        // formatInfo is the display name of the call's username and feeds the toasts below. Types
        // 5, 6, 7, 13 and 14 come from sendVoIPInvite, and type 1 "mute-local" from the
        // MuteToggleEvent handler. Types not listed are ignored.
        SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
        String formatInfo = null;
        if (null != sipCall) {
            User user = UserManager.getInstance().getUserInfoByName(sipCall.getCallUsername());
            if (null != user) {
                formatInfo = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user);
            }
        }
        Log.i(TAG, "receive ak sip event:" + event.getType());
        switch (event.getType()) {
            case 100:
                // Type 100 starts a member query; type 101 only redraws the grid, and any
                // exception there is only logged.
                periodRefreshConfMembers();
                break;
            case 101:
                if (sipCall != null) {
                    try {
                        mAudioMemberAdapter.refreshData(sipCall.getCallPartyInConference(true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 8:
                // Type 8 records that someone joined, then falls through to type 9's grid refresh.
                // Without a call, both types report that the conference is gone and finish.
                hadOneJoined = true;
            case 9:
                if (sipCall != null) {
                    if (null != mAudioMemberAdapter)
                        mAudioMemberAdapter.refreshData(sipCall.getCallPartyInConference(true));
                } else {
                    Log.w(TAG, "conference is null");
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context
                            , StringResourceIds.voip_conf_gone)));
                    normalFinish = true;
                    finish();//避免手动挂断后重复结束
                }
                break;
            case 1:
                // Types 1, 2 and 3 act only on the current call's id. When this user is the call's
                // username no toast is shown; otherwise the toast names that user. For type 1,
                // event.value picks the resume text or the muted text.
                if (sipCall == null) {
                    Log.w(TAG, "current call is null");
                    return;
                } else if (!sipCall.akeyCallId.equals(event.callId)) {
                    Log.w(TAG, "not current call,cur id:" + sipCall.akeyCallId + ",other id:" + event.callId);
                    return;
                }
                refreshMuteView();
                boolean isV1 = sipCall.getCallUsername().equals(AppConfigManager.getInstance().getUsername());
                if (isV1) {
                    Log.w(TAG, "i'm caller ignore a  toast");
                    return;
                }
                if (!TextUtils.isEmpty(formatInfo)) {
                    if (event.value)
                        getIBaseActivity().showToast(String.format(ResourceUtils.getString(context
                                , StringResourceIds.x_voip_audio_resume_ctrl_hint), formatInfo));
                    else getIBaseActivity().showToast(String.format(ResourceUtils.getString(context
                            , StringResourceIds.x_voip_audio_ctrl_hint), formatInfo));
                }
                break;
            case 2:
                if (sipCall == null) {
                    Log.w(TAG, "current call is null");
                    return;
                } else if (!sipCall.akeyCallId.equals(event.callId)) {
                    Log.w(TAG, "not current call,cur id:" + sipCall.akeyCallId + ",other id:" + event.callId);
                    return;
                }
                refreshVideoCameraView();
                boolean isV2 = sipCall.getCallUsername().equals(AppConfigManager.getInstance().getUsername());
                if (isV2) {
                    Log.w(TAG, "i'm caller ignore v  toast");
                    return;
                }
                if (!TextUtils.isEmpty(formatInfo))
                    getIBaseActivity().showToast(String.format(ResourceUtils.getString(context
                            , StringResourceIds.x_voip_video_ctrl_hint), formatInfo));
                break;
            case 3:
                if (sipCall == null) {
                    Log.w(TAG, "current call is null");
                    return;
                } else if (!sipCall.akeyCallId.equals(event.callId)) {
                    Log.w(TAG, "not current call,cur id:" + sipCall.akeyCallId + ",other id:" + event.callId);
                    return;
                }
                // "kick-owner" gives the creator the quit choice. Any other kick ends the session
                // first, and the toast depends on whether the source was a single kick or a
                // conference stop.
                if (event.eventSource.equals("kick-owner")) {
                    confCallerQuitSelection(sipCall);
                } else {
                    forceStopSipSession(mCalleeUsername, false);
                    boolean isV4 = sipCall.getCallUsername().equals(AppConfigManager.getInstance().getUsername());
                    if (isV4) {
                        Log.w(TAG, "i'm caller ignore v  toast");
                        return;
                    }
                    if (!TextUtils.isEmpty(formatInfo)) {
                        if (event.eventSource.equals("handle-kick-1"))
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(String.format(ResourceUtils.getString(context
                                    , StringResourceIds.x_voip_kick_hint), formatInfo)));
                        else if (event.eventSource.equals("handle-kick-1-stop"))
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(String.format(ResourceUtils.getString(context
                                    , StringResourceIds.x_voip_conf_stop_hint), formatInfo)));
                    }
                }
                break;
            case 4:
                try {
                    Log.i(TAG, "call state update");
                    // A state update with no current call means the call is already gone, so the
                    // screen simply ends.
                    if (sipCall != null) {
                        updateCallState(event.callInfo);
                    } else {
                        normalFinish = true;
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.offline_pls_try_later)));
                normalFinish = true;
                finish();
                break;
            case 6:
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.server_error_try_later)));
                normalFinish = true;
                finish();
                break;
            case 7:
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.call_timeout)));
                normalFinish = true;
                finish();
                break;
            case 10:
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.network_unreachable_call_disconnect_auto));
                normalFinish = true;
                finish();
                break;
            case 11:
                // Type 11 rebuilds the screen in place; refreshUI itself ignores it while
                // finishing.
                refreshUI();
                break;
            case 12:
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.other_app_accept));
                normalFinish = true;
                finish();
                break;
            case 13:
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.not_support_server));
                normalFinish = true;
                finish();
                break;
            case 14:
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(event.description));
                normalFinish = true;
                finish();//避免手动挂断后重复结束
                break;
        }
    }



    /**
     * Ends the call when the deleted friend is either party.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendDeletedEvent event) {
        String username = event.user.getName();
        if (username.equals(mCalleeUsername) || username.equals(mCallerUsername)) {
            forceStopSipSession(mCalleeUsername, false);
        }
    }

    /**
     * Clicks the mute control, then posts a type-1 event for the current call, which the handler
     * above turns into a mute view refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MuteToggleEvent event) {
        mMuteView.performClick();
        SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
        if (sipCall == null) return;
        EventBusHelper.sendEvent(new AKSipCallEvent(1
                , sipCall.akeyCallId, "mute-local"));
    }

    /**
     * Shows the not-found text, then clicks the iv_hung view one second later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoipNotReadyEvent event) {
        //断开连接
        updateStateText(ResourceUtils.getString(context, StringResourceIds.voip_state_not_found));
        Observable<Long> observable = Observable.timer(1, TimeUnit.SECONDS, Schedulers.io());
        observable.observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new RxObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        findViewById(ResourceIds.iv_hung).performClick();
                    }
                });
    }

    /**
     * 更新会议成员情况
     *
     * @param event 事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventMainThread(CallPartyRemoval event) {
        // Delivered on EventBus's async thread, so the one-second sleep blocks no UI, and each UI
        // change is posted with runOnUiThread. The sticky copy is removed at once so it is not
        // redelivered on a later registration. The grid is redrawn immediately; after the pause,
        // the removed parties are dropped from callees and the grid is redrawn again.
        EventBus.getDefault().removeStickyEvent(event);
        if (VoIpManager.getInstance().getmCurrentCall() != null && VoIpManager.getInstance().getmCurrentCall().isConference) {
            if (!event.getId().equals(VoIpManager.getInstance().getmCurrentCall().akeyCallId)) {
                Log.i(TAG, "RefreshUIForConferenceEvent failed,event.getId() is " + event.getId() + ",current is " + VoIpManager.getInstance().getmCurrentCall().akeyCallId);
                return;
            }
            try {
                List<?> removeList = event.getNeedRemove();
                Log.i(TAG, "RefreshUIForConferenceEvent+" + removeList.size());
                //去除时刷新成员列表
                runOnUiThread(() -> {
                    SipCall call = VoIpManager.getInstance().getmCurrentCall();
                    if (null != call && call.isConference) {
                        if (null != mAudioMemberAdapter)
                            mAudioMemberAdapter.refreshData(call.getCallPartyInConference(true));
                    }
                });
                if (removeList.size() == 0) {
                    return;
                }
                //将已移除的去除
                Thread.sleep(1000);
                runOnUiThread(() -> {
                    SipCall call = VoIpManager.getInstance().getmCurrentCall();
                    if (null != call && call.isConference) {
                        call.callees.removeAll(removeList);
                        if (null != mAudioMemberAdapter)
                            mAudioMemberAdapter.refreshData(call.getCallPartyInConference(true));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "RefreshUIForConferenceEvent call is null or not conference");
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupSimpleNameHolder event) {
        // Sticky, so it is removed right away. The call ends when the event's group name starts
        // with the call's group name. Example: a call in group "abc" also ends for an event named
        // "abc1".
        EventBus.getDefault().removeStickyEvent(event);
        SipCall call = VoIpManager.getInstance().getmCurrentCall();
        if (null != call && !TextUtils.isEmpty(call.simpleGroupName) && event.getGroupSimpleName().startsWith(call.simpleGroupName)) {
            Log.i(TAG, "FinishCallByTips " + call.simpleGroupName + "**" + event.getGroupSimpleName());
            normalHangupCall(call);
            finish();
        }
    }

    private void updateStateText(String text) {
        mStateTextView.setText(text);
    }


    /**
     * Queries the members who have entered. A known member is counted as present. An unknown name
     * is resolved to a user, added to callees as in-room (marked as caller when it is the call's
     * username), and announced with a toast; names with no user are skipped. Status and grid are
     * then refreshed from the names that resolved.
     */
    private void periodRefreshConfMembers() {
        Log.i(TAG, "periodically query mcu members and refresh the call screen.");

        Observable<ArrayList<String>> conferenceObservable = VoIpManager.getInstance().queryMCUMember()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        conferenceObservable.as(bindAutoDispose()).subscribe(new RxObserver<ArrayList<String>>() {
            @Override
            public void onNext(ArrayList<String> entered) {
                Log.i(TAG, "query entered members: " + entered);
                SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
                ArrayList<String> currentEnteredMember = new ArrayList<>();
                if (sipCall != null) {
                    for (String s : entered) {
                        CallParty callee = sipCall.getCallParty(s);
                        if (callee == null) {
                            Log.w(TAG, "cannot find call party: " + s);
                            User u = UserManager.getInstance().getUserByName(s, true);
                            if (u == null) {
                                Log.w(TAG, "cannot get user: " + s);
                                continue;
                            }
                            callee = new CallParty();
                            callee.nick = u.getNickName();
                            callee.name = u.getName();
                            callee.setInRoom(true);
                            if (sipCall.getCallUsername().equals(callee.name)) {
                                callee.setCaller(true);
                            }
                            sipCall.callees.add(callee);
                            currentEnteredMember.add(s);
                            Log.w(TAG, "find a new member entered: " + u.getName());
                            //ada anggota baru yang join
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(String.format(StringUtils.getStrByResId(StringResourceIds.x_enter_conf), callee.nick)));
                        } else {
                            currentEnteredMember.add(s);
                        }
                    }
                    sipCall.refreshConferenceStatus(currentEnteredMember, true);//刷新状态
                    mAudioMemberAdapter.refreshData(sipCall.getCallPartyInConference(true));
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * The floating window is hidden because the full screen is visible again. If the member grid
     * exists but the call is gone, the user is told the conference has ended and the session is
     * stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VoIpManager.getInstance().hideCallFloatWindow();
        if (mAudioMemberAdapter != null) {
            SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
            if (sipCall != null) {
                mAudioMemberAdapter.refreshData(sipCall.getCallPartyInConference(true));
            } else {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context
                        , StringResourceIds.voip_conf_gone)));
                forceStopSipSession(mCalleeUsername, false);
            }
        }
    }

    @Override
    public boolean shouldActivateProximity() {
        return isNeedDetectSensor;
    }

    /**
     * Acquires the screen-off lock when proximity is enabled and releases it when disabled, each
     * only if the lock is not already in that state. Turning off reference counting makes one
     * release free the lock regardless of how many acquires came before.
     */
    @Override
    public void onProximityTrackingChanged(boolean enableProximity) {
        SipCall currentCall = VoIpManager.getInstance().getmCurrentCall();
        if (currentCall == null) {
            Log.w(TAG, "current call is null");
            return;
        }
        if (enableProximity) {
            if (localWakeLock.isHeld())
                return;
            else
                localWakeLock.acquire();
        } else {
            if (!localWakeLock.isHeld())
                return;
            else {
                localWakeLock.setReferenceCounted(false);
                localWakeLock.release();
            }
        }
    }

    /**
     * Proximity tracking runs only while the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isNeedDetectSensor = true;
        proximityManager.startTracking();
    }

    /**
     * Hides both video surfaces, then stops and releases proximity tracking. Turning off reference
     * counting first lets the unconditional release succeed even when the lock was never acquired.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isNeedDetectSensor = false;
        mPreviewSurface.setVisibility(View.GONE);
        mRemoteSurface.setVisibility(View.GONE);
        proximityManager.stopTracking();
        proximityManager.release(0);
        localWakeLock.setReferenceCounted(false);
        localWakeLock.release();
    }

    /**
     * Duration in milliseconds of the swap animation in videoViewClick.
     */
    private int videoWindowAnimTime = 1000;

    /**
     * 点击切换大小窗口
     */
    public void videoViewClick(View view) {
        // A tap on a view wider than half the screen, the full-screen one, toggles the control
        // bar. A debounced tap on the small window swaps the two surfaces. Example: remote 1080 px
        // and preview 360 px wide means the preview grows to full screen.
        if (view.getWidth() > mScreenWidth >> 1) {
            if (isControlBarVisible) {
                hideControlBar(false);
            } else
                displayControlBar();
            return;
        }
        if (!checkClick()) return;
        Log.i(TAG, "do video click window");
        int pw = 0;
        int rw = 0;
        pw = mPreviewSurface.getWidth();
        rw = mRemoteSurface.getWidth();
        if (rw > pw) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPreviewSurface.getLayoutParams();
            Log.i(TAG, "1-l:" + params.width + ",h:" + params.height + ",left:" + mPreviewSurface.getLeft() +
                    ",top:" + mPreviewSurface.getTop() + ",right:" + mPreviewSurface.getRight() + ",bottom:" + mPreviewSurface.getBottom() +
                    "，v-w:" + mPreviewSurface.getWidth() + ",v-h:" + mPreviewSurface.getHeight());
            // ObjectAnimator calls setters on the wrapper named after these properties, so it
            // moves the preview to the top-left, grows it to the screen minus the status bar, and
            // clears its bottom margin.
            ConnectionConfig wrapper = new ConnectionConfig(mPreviewSurface);
            PropertyValuesHolder transHolder = PropertyValuesHolder.ofFloat("XMustBePositive", mPreviewSurface.getX(), 0);
            PropertyValuesHolder transYHolder = PropertyValuesHolder.ofFloat("YMustBePositive", mPreviewSurface.getY(), 0);
            PropertyValuesHolder widthHolder = PropertyValuesHolder.ofInt("width", mPreviewSurface.getWidth(), mScreenWidth);
            PropertyValuesHolder heightHolder = PropertyValuesHolder.ofInt("height", mPreviewSurface.getHeight(), getIBaseActivity().getScreenHeight() - getIBaseActivity().getStatusBarHeight());
            PropertyValuesHolder marginLelftHolder = PropertyValuesHolder.ofInt("marginBottom", params.bottomMargin, 0);
            ObjectAnimator set = ObjectAnimator.ofPropertyValuesHolder(wrapper, transYHolder, transHolder, marginLelftHolder, widthHolder, heightHolder);
            set.setDuration(videoWindowAnimTime);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    Log.i(TAG, "before anim start check x:" + mPreviewSurface.getX() + ",y:" + mPreviewSurface.getY());
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    Log.i(TAG, "after anim end check x:" + mPreviewSurface.getX() + ",y:" + mPreviewSurface.getY());
                    // The other surface is removed and re-added at mSmallWindowViewIndex so it
                    // draws above the enlarged one. It is given 120 by 160 dp at the bottom right,
                    // 200 dp above the bottom, and the enlarged view gets fixed full-size params.
                    mRootView.removeView(mRemoteSurface);
                    if (mRemoteSurface.getParent() == null) {
                        mRootView.addView(mRemoteSurface, mSmallWindowViewIndex);
                        mRemoteSurface.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(DensityUtils.dip2px(120)
                                , DensityUtils.dip2px(160));
                        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        p.setMargins(0, 0, 0, DensityUtils.dip2px(200));
                        mRemoteSurface.setLayoutParams(p);
                        ViewGroup.MarginLayoutParams p2 = new RelativeLayout.LayoutParams(mScreenWidth, getIBaseActivity().getScreenHeight() - getIBaseActivity().getStatusBarHeight());
                        p2.setMargins(0, 0, 0, 0);
                        mPreviewSurface.setLayoutParams(p2);
                        Log.i(TAG, "check-1 big view left:" + mPreviewSurface.getLeft() +
                                ",top:" + mPreviewSurface.getTop() + ",x:" + mPreviewSurface.getX() + ",y:" + mPreviewSurface.getY()
                                + ",w:" + mPreviewSurface.getWidth() + ",h:" + mPreviewSurface.getHeight());
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    Log.i(TAG, "anim cancel-1");
                    // A cancelled swap is replayed with a clone on the same wrapper, so the layout
                    // does not stay half-animated.
                    ObjectAnimator revert = set.clone();
                    revert.setTarget(wrapper);
                    revert.start();

                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    Log.i(TAG, "anim-1 re");
                }
            });
            set.start();
        } else {
            // Mirror of the branch above: the remote surface grows and the preview becomes the
            // small corner window.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRemoteSurface.getLayoutParams();
            Log.i(TAG, "2-l:" + params.width + ",h:" + params.height + ",left:" + mRemoteSurface.getLeft() +
                    ",top:" + mRemoteSurface.getTop() + ",right:" + mRemoteSurface.getRight() + ",bottom:" + mRemoteSurface.getBottom() +
                    "，v-w:" + mRemoteSurface.getWidth() + ",v-h:" + mRemoteSurface.getHeight());
            ConnectionConfig wrapper = new ConnectionConfig(mRemoteSurface);
            PropertyValuesHolder transHolder = PropertyValuesHolder.ofFloat("XMustBePositive", mRemoteSurface.getX(), 0);
            PropertyValuesHolder transYHolder = PropertyValuesHolder.ofFloat("YMustBePositive", mRemoteSurface.getY(), 0);
            PropertyValuesHolder widthHolder = PropertyValuesHolder.ofInt("width", mRemoteSurface.getWidth(), mScreenWidth);
            PropertyValuesHolder heightHolder = PropertyValuesHolder.ofInt("height", mRemoteSurface.getHeight(), getIBaseActivity().getScreenHeight() - getIBaseActivity().getStatusBarHeight());
            PropertyValuesHolder marginLelftHolder = PropertyValuesHolder.ofInt("marginBottom", params.bottomMargin, 0);
            ObjectAnimator set = ObjectAnimator.ofPropertyValuesHolder(wrapper, transYHolder, transHolder, marginLelftHolder, widthHolder, heightHolder);
            set.setDuration(videoWindowAnimTime);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    Log.i(TAG, "anim-2 start");
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mRootView.removeView(mPreviewSurface);
                    if (mPreviewSurface.getParent() == null) {
                        mRootView.addView(mPreviewSurface, mSmallWindowViewIndex);
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(DensityUtils.dip2px(120)
                                , DensityUtils.dip2px(160));
                        p.setMargins(0, 0, 0, DensityUtils.dip2px(200));
                        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        mPreviewSurface.setLayoutParams(p);
                        mPreviewSurface.setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams p2 = new RelativeLayout.LayoutParams(mScreenWidth, getIBaseActivity().getScreenHeight() - getIBaseActivity().getStatusBarHeight());
                        p2.setMargins(0, 0, 0, 0);
                        mRemoteSurface.setLayoutParams(p2);
                        Log.i(TAG, "check-2 big view left:" + mRemoteSurface.getLeft() +
                                ",top:" + mRemoteSurface.getTop() + ",x:" + mRemoteSurface.getX() + ",y:" + mRemoteSurface.getY()
                                + ",w:" + mRemoteSurface.getWidth() + ",h:" + mRemoteSurface.getHeight());
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    Log.i(TAG, "anim cancel-2");
                    ObjectAnimator revert = set.clone();
                    revert.setTarget(wrapper);
                    revert.start();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    Log.i(TAG, "anim-2 re");
                }
            });
            set.start();
        }
    }

    /**
     * Turns both speaker views off, resolving them from the conference ids when the fields are not
     * yet set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HandsfreeEvent event) {
        if (handsfreeBtn == null)
            handsfreeBtn = findViewById(ResourceIds.handsfree_btn);
        if (handsfressTxt == null)
            handsfressTxt = findViewById(ResourceIds.handsfree_txt);
        handsfreeBtn.setSelected(false);
        handsfressTxt.setSelected(false);
    }

    /**
     * Marks the coming finish as a normal end so onDestroy builds no floating window for a missing
     * call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallNormalFinishEvent event) {
        normalFinish = true;
    }

    /**
     * Shows the event's text as a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DescriptionHolder event) {
        getIBaseActivity().showToast(event.getDes());
    }

}
