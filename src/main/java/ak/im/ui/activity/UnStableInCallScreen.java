/*
 * Shows a full-screen call screen for an unstable chat session, waking the device and dismissing
 * the keyguard while it handles a call-state intent. handleIntent runs from onCreate and again
 * from onNewIntent. It pins the instance to one chat id, resolves the peer from contacts and sets
 * the status text. It then shows either the outgoing cancel button or the incoming accept/reject
 * layout, or finishes on terminal states. Accept, reject and cancel all go through the bound core
 * service. An incoming invite starts a 30-second timer that hangs up if the call is still
 * unaccepted; onDestroy unbinds, stops the ring and disposes that timer.
 */
package ak.im.ui.activity;

import app.im.LayoutResources;
import app.im.ResourceIds;
import app.im.StringResources;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UnstableChatManager;
import im.sdk.manager.UserManager;
import ak.im.service.AKCoreService;
import app.im.ui.view.CircleImageView;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.ScreenLock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ble.aidl.ICoreService;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import rx.RxObserver;

import java.util.concurrent.TimeUnit;

public class UnStableInCallScreen extends OldActivity {
    /**
     * Unlocked on every handled intent that gets past the null check, and locked again in onStop.
     */
    private ScreenLock keyguardHelper;
    private TextView callerNameView;
    private TextView calleeNameView;
    private Button cancelButton = null;
    private LinearLayout calledLayout = null;
    private Button rejectButton = null;
    private Button acceptButton = null;
    private TextView callStatusView = null;
    private CircleImageView callerAvatar = null;
    private CircleImageView calleeAvatar = null;
    /**
     * Set in handleIntent from contacts; hangUp, acceptCall and getStateText dereference it, so
     * they rely on a handled intent having found the contact.
     */
    private User peerUser = null;
    private String callState = null;
    private PowerManager.WakeLock wakeLock;
    /**
     * The chat id this instance is bound to, taken from the first intent with valid call info; an
     * intent with a different id makes handleIntent relaunch the screen instead.
     */
    private String unStableChatId = null;
    private int unusedCount = 0;
    /**
     * Holds the timeout for the latest incoming invite; it is disposed before a replacement is
     * created and in onDestroy.
     */
    private RxObserver acceptTimeoutObserver;
    /**
     * service
     */
    protected ICoreService coreService = null;
    /**
     * 服务绑定标志,true 则已与核心服务绑定.
     */
    protected boolean serviceBound = false;
    /**
     * onServiceDisconnected clears coreService but leaves serviceBound true, so the coreService
     * null check in acceptCall and hangUp is what blocks calls after a disconnect.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("UnStableInCallScreen","connect asimcoreservice  OK");
            coreService = ICoreService.Stub.asInterface(service);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            coreService = null;
        }
    };

    /**
     * Sends accept and then a heartbeat for the manager's active chat id, not the unStableChatId
     * field. It then records the time and marks the chat accepted, which makes the timeout
     * observer skip its hangup. If either remote call throws, the exception is printed and the
     * manager state is left unchanged.
     */
    private void acceptCall() {
        if(!serviceBound||coreService==null) return;
        try {
            coreService.unstablechat_accept(UserManager.getInstance().getUserMe().getJID(),peerUser.getJID(), UnstableChatManager.getIntance().getmActiveUnstableChatID());
            coreService.unstablechat_heart(UserManager.getInstance().getUserMe().getJID(), peerUser.getJID(),UnstableChatManager.getIntance().getmActiveUnstableChatID());
            UnstableChatManager.getIntance().setmLastActiveMsgTime(System.currentTimeMillis());
            UnstableChatManager.getIntance().setAccepted(true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting on the decor view runs finish on the UI thread after the delay; terminal states use
     * 1000 ms so the status text stays visible for a moment.
     */
    private void finishDelayed(long millis) {
        getWindow().getDecorView().postDelayed(this::finish, millis);
    }


    /**
     * Must run before handleIntent, which changes these views; reject and cancel share the same
     * hangup action.
     */
    private void initView() {
        callerNameView = findViewById(ResourceIds.tv_caller);
        calleeNameView = findViewById(ResourceIds.tv_callee);
        cancelButton = findViewById(ResourceIds.calling_cancel_btn);
        calledLayout = findViewById(ResourceIds.called_layout);
        rejectButton = findViewById(ResourceIds.reject_btn);
        acceptButton = findViewById(ResourceIds.accept_btn);
        callStatusView = findViewById(ResourceIds.call_status_txt);
        calleeAvatar = findViewById(ResourceIds.iv_callee_avatar);
        callerAvatar = findViewById(ResourceIds.iv_caller_avatar);
        rejectButton.setOnClickListener(v -> hangUp());
        cancelButton.setOnClickListener(v -> hangUp());
        acceptButton.setOnClickListener(v -> acceptCall());
    }

    /**
     * Peer-directed states prefix the peer's display name, cut to 8 characters plus "...", so
     * "Christopher" becomes "Christop...". Any state not listed, including the send-cancel and
     * accept states, yields an empty string.
     */
    private final String getStateText(String state, Context context) {
        String nickName = peerUser.getDisplayName();
        if (nickName.length() > 8)
            nickName = nickName.substring(0, 8) + "...";
        if ("callstate_calling".equals(state)) {
            return ResourceUtils.getString(context, StringResources.waiting_for_accept);
        } else if ("callstate_sendinvite_ok".equals(state)) {
            return ResourceUtils.getString(context, StringResources.unstablechatcall_state_connecting);
        } else if ("callstate_canncle".equals(state)) {
            return ResourceUtils.getString(context, StringResources.unstablechatcall_state_disconnected);
        } else if ("callstate_recvring".equals(state)) {
            return ResourceUtils.getString(context, StringResources.waiting_for_accept);
        } else if ("callstate_recvinvite".equals(state)) {
            return ResourceUtils.getString(context, StringResources.request_a_security_session);
        } else if ("callstate_recvcancle".equals(state)) {
            return nickName + ResourceUtils.getString(context, StringResources.unstablechatcall_state_disconnected);
        } else if ("callstate_recvrefuse".equals(state)) {
            return nickName + ResourceUtils.getString(context, StringResources.unstablechatcall_state_refuse);
        } else if ("callstate_recvbusy".equals(state)) {
            return nickName + ResourceUtils.getString(context, StringResources.unstablechatcall_state_incall);
        } else if ("callstate_recvring_outtime".equals(state)) {
            return nickName + ResourceUtils.getString(context, StringResources.no_response);
        }
        return "";
    }

    /**
     * Hangs up the manager's active chat id; nothing happens if the service is not yet connected.
     */
    private void hangUp() {
        if(!serviceBound||coreService==null) return;
        try {
            coreService.unstablechat_hangup(UserManager.getInstance().getUserMe().getJID(),peerUser.getJID(), UnstableChatManager.getIntance().getmActiveUnstableChatID());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window appear over the lock screen and turn the display on for an
        // incoming call.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutResources.unstablechat_call);
        initView();
        handleIntent(getIntent());
        // 绑定核心服务
        Intent intent = new Intent();
        intent.setClass(activityContext, AKCoreService.class);
        intent.setPackage(getPackageName());
        // Binding starts after the intent is handled, so button presses before onServiceConnected
        // have no effect.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Every exit path releases the wake lock taken here, so the lock is held only while one intent
     * is processed.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            Log.i("UnStableInCallScreen","intent is null");
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            getIBaseActivity().showToast(ResourceUtils.getString(activityContext, StringResources.unstablechatcall_state_null));
            finish();
            return;
        }
        // The lock is created once and reacquired on each later intent.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                            PowerManager.ON_AFTER_RELEASE |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP),
                    "UnStableInCallScreen:lockTag");
            // Without reference counting, a single release drops the lock however many times
            // acquire ran.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }else wakeLock.acquire();
        if (keyguardHelper == null) {
            keyguardHelper = ScreenLock.getKeyguardManager(this);
            keyguardHelper.unlock();
        } else {
            keyguardHelper.unlock();
        }
        UnStableCallInfo callInfo = intent.getParcelableExtra("unstablecallinfo_key");

        // Incomplete call info only releases the wake lock and returns; the screen stays open with
        // its current views.
        if (callInfo == null || callInfo.getJID() == null || callInfo.getState() == null) {
            Log.i("UnStableInCallScreen","mUnStableCallInfo is null");
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            return;
        }

        // The first valid intent fixes the chat id. A later intent with the same id falls through
        // and refreshes the view for the new state.
        if (unStableChatId == null) {
            unStableChatId = callInfo.getUnStableChatID();
            Log.d("UnStableInCallScreen","when oncreate ,this code will be executed");
        } else if (unStableChatId.equals(callInfo.getUnStableChatID())) {
            Log.d("UnStableInCallScreen","when activity is exist,onNewIntent will be executed,unstableChatID is the same,this code will executed");
        } else {
            Log.d("UnStableInCallScreen","when activity is exist,onNewIntent will be executed,unstableChatID is not the same,this code will executed to make sure that the activity view is now unstableChatID's view");
            // This instance finishes and returns; the relaunched one gets the new info.
            finish();
            Intent unstableChatInCallScree = new Intent();
            unstableChatInCallScree.setClass(activityContext, UnStableInCallScreen.class);
            unstableChatInCallScree.putExtra("unstablecallinfo_key", callInfo);
            // The call info is forwarded under the same extra key that handleIntent reads.
            unstableChatInCallScree.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(unstableChatInCallScree);
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            return;
        }

        callState = callInfo.getState();
        peerUser = UserManager.getInstance().getUserIncontacters(callInfo.getJID());
        // If the peer is not in contacts, pending call notifications are cleared and the screen
        // closes.
        if (callState == null || peerUser == null) {
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            NoticeManager.getInstance().clearUnstableAndUCallMessageNotify();
            cancelButton.setVisibility(View.VISIBLE);
            calledLayout.setVisibility(View.GONE);
            finish();
            return;
        }

        // The status text is set before branching, so states that close the screen still show
        // their text first.
        callStatusView.setText(getStateText(callState, this));
        if ("callstate_recvinvite".equals(callState)) {
            // The invite must match the manager's active call id, compared ignoring case.
            // Otherwise the screen finishes and returns.
            if (UnstableChatManager.getIntance().getmActiveUnstableChatID() == null ||
                    !unStableChatId.equalsIgnoreCase(UnstableChatManager.getIntance().getmActiveUnstableChatID())) {
                Log.i("UnStableInCallScreen", "intent call id " + unStableChatId + ", managed active call id "
                        + UnstableChatManager.getIntance().getmActiveUnstableChatID() + ", finish");
                //the managed active call is not this one
                if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
                finish();
                return;
            }
            //responds incoming call
            NoticeManager.getInstance().dispatchUnStableInCallNotify(callInfo);
            //after 30 seconds, hang up if the call is still not accepted.
            if (acceptTimeoutObserver != null) acceptTimeoutObserver.dispose();
            // The initializer captures the chat id and both JIDs at creation, so the timeout
            // checks the invite it was created for even if later intents change the fields.
            acceptTimeoutObserver = new RxObserver<Long>() {
                String unStableChatId, myJid, peerJid;
                {
                    unStableChatId = callInfo.getUnStableChatID();
                    myJid = UserManager.getInstance().getUserMe().getJID();
                    peerJid = callInfo.getJID();
                }
                @Override
                public void onNext(Long integer) {
                    // Hangs up only when all three hold: this chat is still the manager's active
                    // one (case-insensitive), a chat between these two users is still active, and
                    // no accept has been recorded.
                    if (unStableChatId.equalsIgnoreCase(UnstableChatManager.getIntance().getmActiveUnstableChatID())
                            && UnstableChatManager.getIntance().hasActiveUnstableChat(myJid, peerJid)
                            && !UnstableChatManager.getIntance().isAccepted()) {
                        Log.i("UnStableInCallScreen", "CheckAcceptOutTime huangUp ");
                        hangUp();
                    } else {
                        Log.i("UnStableInCallScreen", "do not need check CheckAcceptOutTime or is not AcceptOutTime");
                    }
                }
            };
            // The timer emits once after 30 seconds on the io scheduler, so onNext, and any hangUp
            // it makes, runs off the UI thread.
            Observable.timer(30, TimeUnit.SECONDS,Schedulers.io()).subscribe(acceptTimeoutObserver);
        }

        // Outgoing states put the local user in the caller slot and the peer in the callee slot;
        // only the initial calling state dispatches a notification.
        if ("callstate_calling".equals(callState) ||
                "callstate_sendinvite_ok".equals(callState) ||
                "callstate_recvring".equals(callState)) {

            if("callstate_calling".equals(callState)){
                NoticeManager.getInstance().dispatchUnStableInCallNotify(callInfo);
            }

            GlideImageManager.getInstance().displayUserAvatar(peerUser, calleeAvatar);
            GlideImageManager.getInstance().displayUserAvatar(UserManager.getInstance().getUserMe(), callerAvatar);

            callerNameView.setText(UserManager.getInstance().getUserMe().getNickName());
            calleeNameView.setText(peerUser.getNickName());
            cancelButton.setVisibility(View.VISIBLE);
            calledLayout.setVisibility(View.GONE);

        } else if ("callstate_recvinvite".equals(callState)) {
            // For an incoming invite the roles swap: the peer is the caller and the local user is
            // the callee.
            cancelButton.setVisibility(View.GONE);
            calledLayout.setVisibility(View.VISIBLE);
            GlideImageManager.getInstance().displayUserAvatar(peerUser, callerAvatar);
            GlideImageManager.getInstance().displayUserAvatar(UserManager.getInstance().getUserMe(), calleeAvatar);

            callerNameView.setText(peerUser.getNickName());
            calleeNameView.setText(UserManager.getInstance().getUserMe().getNickName());
        } else if ("callstate_recvbusy".equals(callState) ||
                "callstate_recvrefuse".equals(callState) ||
                "callstate_recvcancle".equals(callState) ||
                "callstate_canncle".equals(callState) ||
                "callstate_recvring_outtime".equals(callState) ||
                "callstate_sendcancle_ok".equals(callState) ||
                "callstate_sendcancle_err".equals(callState) ||
                "callstate_recvaccept".equals(callState) ||
                "callstate_sendaccept_ok".equals(callState) ||
                "callstate_sendaccept_err".equals(callState)) {
            // Terminal states clear call notifications and close the screen after one second.
            NoticeManager.getInstance().clearUnstableAndUCallMessageNotify();
            finishDelayed(1000);
        }

        // ON_AFTER_RELEASE restarts the user-activity timer on release, so the screen stays lit
        // briefly after the lock is dropped.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including instances finished early by handleIntent, because
        // onCreate always binds.
        unbindService(serviceConnection);
        UnstableChatManager.getIntance().stopRing();
        if(acceptTimeoutObserver != null) acceptTimeoutObserver.dispose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("UnStableInCallScreen", "Key down : " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sends the task to the background instead of finishing, so the call screen
                // and its timer stay alive.
                moveTaskToBack(true);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            Log.i("UnStableInCallScreen","onNewIntent");
            // setIntent makes later getIntent calls return this intent rather than the one that
            // created the activity.
            setIntent(intent);
            handleIntent(intent);
            super.onNewIntent(intent);
        } else {
            Log.i("UnStableInCallScreen","intent is null");
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Restores the keyguard that handleIntent unlocked once the screen is no longer visible.
        if (keyguardHelper != null) keyguardHelper.lock();
    }
}
