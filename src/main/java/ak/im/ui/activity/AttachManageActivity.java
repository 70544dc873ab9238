/*
 * Shows an AttachFileManageFragment for one chat's files. The fragment gets the purpose, chat
 * partner, session id and directory id read from the intent, plus a fixed MsgType 4 and a "flag"
 * extra. The session id comes from the partner's existing session, or is generated if there is
 * none. The screen registers with EventBus on resume and unregisters on destroy, passing message,
 * thumbnail and removal events to the fragment. It also finishes whenever the security state
 * reports off.
 */
package ak.im.ui.activity;

import ak.im.module.AKSessionBean;
import im.sdk.manager.SessionManager;
import app.im.ui.view.ChangeListener;
import ak.im.ui.view.AttachFileAdapter;
import im.utils.Log;
import im.utils.EventBusHelper;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.event.ChatMessageChangeEvent;
import app.event.ImageMessageInfo;
import app.event.TypedValueResult;
import app.event.JsonArrayHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttachManageActivity extends SwipeBackActivity implements ChangeListener {

    private TextView titleBackText = null;
    private TextView selectOrCancelText = null;

    private AttachFileManageFragment attachFragment;

    /**
     * These are filled by initIntentData and copied into the fragment's arguments, so they must be
     * set before initFragment.
     */
    private String purpose;
    private String chatWith;
    private long directoryId;
    private String sessionId;

    /**
     * The "flag" extra defaults to 1. commitAllowingStateLoss lets the replace go ahead even after
     * state has been saved, at the cost of losing it on restore.
     */
    private void initFragment() {
        Intent intent = getIntent();
        attachFragment = new AttachFileManageFragment();
        Bundle args = new Bundle();
        args.putString("purpose", purpose);
        args.putString("with", chatWith);
        args.putString("session_id", sessionId);
        args.putInt("MsgType", 4);
        args.putLong("directory_id", directoryId);
        int flag = intent.getIntExtra("flag", 1);
        args.putInt("flag", flag);
        attachFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.content_layout, attachFragment).commitAllowingStateLoss();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * attachFragment is set during init, so this needs init to have finished before a click.
     */
    private void onRightMenuClick(View v) {
        attachFragment.onClickRightMenu(v);
    }

    private void init() {

        titleBackText = findViewById(ResourceIds.tv_title_back);
        titleBackText.setOnClickListener(this::onBackClick);
        selectOrCancelText = findViewById(ResourceIds.select_or_cancel_tv);
        selectOrCancelText.setOnClickListener(this::onRightMenuClick);
        initIntentData();
        initFragment();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            purpose = intent.getStringExtra("purpose");
            chatWith = intent.getStringExtra("with");
            // With no chat partner it returns early, leaving directoryId 0 and sessionId null; the
            // fragment is still created with those values.
            if (TextUtils.isEmpty(chatWith)) {
                Log.w("AttachManageActivity", "with is null.");
                return;
            }
            directoryId = intent.getLongExtra("directory_id", 0);
            // The id of an existing session for this partner is reused; it is generated only when
            // there is no session or its id is empty.
            AKSessionBean akSession = SessionManager.getInstance().getAKSession(chatWith);
            if (akSession != null) {
                sessionId = akSession.getSessionId();
            }
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = SessionManager.getInstance().generateSessionID(chatWith);
            }
            Log.i("AttachManageActivity", "sessionId:" + sessionId);
        }
    }

    private void onSecurityChanged() {
        finishWhenUnSe();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(ResourceIds2.attach_manage_activity);
            init();
            // The listener is registered after init so that a security change can finish a fully
            // built screen.
            getIBaseActivity().registerSecurityChangedListener(()->{onSecurityChanged();});
        } catch (Exception e) {
            Log.w("AttachManageActivity", "AttachManageActivity onCreate");
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void doChange(int oldIndex, int newIndex) {

    }

    /**
     * Passes the lookup straight to the fragment.
     */
    public AttachFileAdapter.FileViewHolder getViewHolderByPos(int messageCounts) {
        return attachFragment.getViewHolderByPos(messageCounts);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onResume.
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TypedValueResult e) {
        // Results of any other type are logged and ignored.
        if(!(AttachFileManageFragment.class.toString().equals(e.getType()))){
            Log.i("AttachManageActivity" , "refresh action not for me:"+e.getType());
            return;
        }
        // Only the "articleTitle" value updates the right-menu text, using the event's result.
        if ("articleTitle".equals(e.getValue())) {
            selectOrCancelText.setText(e.getResult());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Security is checked on every resume, so returning to the screen after security is
        // switched off closes it.
        onSecurityChanged();
        // onResume runs many times, and EventBus rejects a second register of the same subscriber,
        // so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JsonArrayHolder e) {
        // Removal events are passed to the fragment unchanged.
        attachFragment.reMoveObject(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatMessageChangeEvent e) {
        attachFragment.refreshView4NewData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImageMessageInfo e) {
        attachFragment.handleThumbLoadOverEvent(e);
    }
}
