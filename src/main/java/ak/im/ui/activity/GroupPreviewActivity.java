/*
 * Shows a preview of one group and lets the user ask to join it. On create it binds the views and
 * reads the group named by the "aim_group" extra from GroupManager's temporary group cache. If the
 * group is not cached, it queries the server and renders when the query emits. Joining is a chain:
 * TipsInputActivity returns a note, onActivityResult stamps requestTime and posts a
 * JoinGroupRequestEvent, the async subscriber sends the request and posts a JoinGroupResultEvent,
 * and the main-thread subscriber reports the result and closes the screen. A broadcast receiver,
 * registered only while resumed, refreshes the view or closes the screen on a call-state
 * broadcast.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.receiver.UnStableChatStatusReceiver;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;
import im.sdk.manager.GroupManager;
import app.im.AppConstants;
import app.im.ui.view.CircleImageView;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import rx.RxObserver;

import event.JoinGroupRequestEvent;
import app.event.JoinGroupResultEvent;
import app.event.FromHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.display.DisplayNameHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 这个Activity用户展示Group的预览
 */

public class GroupPreviewActivity extends SwipeBackActivity
{
    private ImageView securityImage;
    private CircleImageView groupAvatarImage;
    private TextView nickText;
    private TextView ownerText;
    private TextView descriptionText;
    private Button requestJoinButton;
    private TextView akeyIdText;

    /**
     * Null until initData finds the group in the cache or the query returns. Click listeners that
     * read it are attached only in refreshGroupInfo, after it is set.
     */
    private Group group;

    /**
     * Time of the join request sent from this screen, or -1 before any. Both EventBus subscribers
     * act only on events carrying this exact value, so events stamped by other senders are logged
     * and ignored.
     */
    private long requestTime = -1;

    /**
     * Registered in onResume and unregistered in onPause. A call-state broadcast in state
     * "callstate_destroy" closes the screen. Every other action received here reloads the group
     * view once the group is known.
     */
    private BroadcastReceiver groupInfoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.i("GroupPreviewActivity", "refresh group info,action:" + action);
            // The call-state branch always returns, so a call-state broadcast never refreshes the
            // group view.
            if (action.equals(AppConstants.unstableChatCallStateAction))
            {
                UnStableCallInfo callStateInfo = intent.getParcelableExtra(UnStableChatStatusReceiver.callStateInfoKey);
                if (callStateInfo == null)
                    return;
                if (callStateInfo.getState().equals("callstate_destroy"))
                    finish();
                return;
            }
            // A broadcast can arrive before the async query has filled group, so rendering is
            // skipped until it is set.
            if (group != null)
                refreshGroupInfo();
            updateNameDrawable();
        }
    };

    /**
     * A cache hit renders at once. A miss defers rendering to queryGroupInfo, so the screen may
     * show the bare layout until the server answers.
     */
    private void initData()
    {
        String aimGroup = getIntent().getStringExtra("aim_group");
        group = GroupManager.getInstance().getOneGroupFromTempGroup(aimGroup);
        if (group == null)
        {
            queryGroupInfo(aimGroup);
            return;
        }

        refreshGroupInfo();
    }

    /**
     * Views are bound before initData because, on a cache hit, refreshGroupInfo writes to them in
     * the same call.
     */
    private void initViews(Bundle savedInstanceState)
    {
        initTitleBar();
        securityImage = findViewById(ResourceIds.security_img);
        groupAvatarImage = findViewById(ResourceIds.group_avatar_img);
        nickText = findViewById(ResourceIds.group_nick_text);
        ownerText = findViewById(ResourceIds.group_owner_text);
        descriptionText = findViewById(ResourceIds.group_description_text);
        akeyIdText = findViewById(ResourceIds.group_akey_id);
        requestJoinButton = findViewById(ResourceIds.request_join_group_btn);

        initData();
    }

    private void initTitleBar() {
        // Sets the inherited flag before the title views are wired. Both the translucent back icon
        // and the back view simply finish.
        doNotRefreshTitle = true;
        ImageView ivTransparentBack = findViewById(ResourceIds.iv_back_translucent);
        ivTransparentBack.setOnClickListener(this::onTranslucentBackClick);
        TextView tvTitle = findViewById(ResourceIds.tv_title_main_translucent);
        tvTitle.setText(ResourceUtils.getString(context, StringResourceIds.group_data));
        findViewById(ResourceIds.back).setOnClickListener(this::onBackClick);
    }

    private void onTranslucentBackClick(View view)
    {
        finish();
    }

    private void onBackClick(View view)
    {
        finish();
    }

    /**
     * Opens the owner's profile. The user lookup uses only the part of the JID before "@", so
     * "owner@host" is looked up as "owner". If no user is found, the owner record is added to
     * contacts first. UserInfoActivity still receives the full JID as "aim_user".
     */
    private void onOwnerClick(View view)
    {
        if (group == null)
        {
            Log.w("GroupPreviewActivity", "group is null");
            return;
        }
        if (group.getmOwner() == null)
        {
            Log.w("GroupPreviewActivity", "mWner is null");
            return;
        }
        String ownerName = group.getmOwner().getJID();
        Intent mIntent = new Intent();
        User user = UserManager.getInstance().getUserInfoByName(ownerName.split("@")[0], false, false);
        if (user == null)
        {
            if (group.getmOwner() == null)
            {
                Log.w("GroupPreviewActivity", "mWner is null");
                return;
            }
            UserManager.getInstance().addOneUserIntoContacters(group.getmOwner());
        }
        mIntent.putExtra("aim_user", ownerName);
        mIntent.setClass(GroupPreviewActivity.this, UserInfoActivity.class);
        startActivity(mIntent);
    }

    private void onJoinClick(View view)
    {
        // Request code 53 is the one onActivityResult checks. The group's simple name is sent as
        // "aim_user" and comes back in the result intent.
        Intent intent = new Intent(this, TipsInputActivity.class);
        intent.putExtra("ver_type", "join_group_ver");
        intent.putExtra("aim_user", group.getSimpleName());
        startActivityForResult(intent, 53);
    }
    private void queryGroupInfo(final String groupId)
    {
        // The query runs on the IO scheduler and delivers on the main thread, tied to
        // bindAutoDispose. onNext ignores the response string and reads the group back from the
        // cache by the same id before rendering. Only onNext is overridden here.
        GroupManager.getInstance().queryGroupInfoRx(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new RxObserver<String>()
                {
                    @Override
                    public void onNext(String response)
                    {
                        group = GroupManager.getInstance().getOneGroupFromTempGroup(groupId);
                        refreshGroupInfo();
                    }
                });
    }

    /**
     * Compound drawables are ordered left, top, right, bottom. This keeps only index 2, the right
     * one, and clears the other three.
     */
    private void updateNameDrawable()
    {
        Drawable[] drawables = nickText.getCompoundDrawables();
        nickText.setCompoundDrawables(null, null, drawables[2], null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Only the join-note screen's successful result is handled. Cancelling leaves requestTime
        // untouched.
        if ((resultCode == RESULT_OK) && (requestCode == 53))
        {
            String simpleName = data.getStringExtra("aim_user");
            String tipsInfo = data.getStringExtra("ver_tips_key");
            if (simpleName == null)
            {
                Log.w("GroupPreviewActivity", "simple name is null");
                return;
            }
            Log.i("GroupPreviewActivity", "my tips is :" + tipsInfo);
            // Without a usable connection it shows a toast and posts no event. No progress dialog
            // is opened.
            if (!XmppConnectionManager.Companion.getInstance().isEffective())
            {
                Log.w("GroupPreviewActivity", "net error op failed");
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.sec_mode_open_timeout));
                return;
            }
            String tips = ResourceUtils.getString(context, StringResourceIds.sending_join_request);
            getIBaseActivity().showPGDialog(null, "" + tips);
            // The stamp is stored before posting, so the async subscriber sees a matching value. A
            // second submission replaces it, and the older request's events are then ignored.
            requestTime = System.currentTimeMillis();
            EventBus.getDefault().post(new JoinGroupRequestEvent(requestTime, simpleName, tipsInfo));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIBaseActivity().requestFullScreenAndLayoutStable(false);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.activity_group_preview);
        initViews(savedInstanceState);
        // Registration must happen before any join request is posted, or neither subscriber would
        // receive the events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ASYNC mode runs this on an EventBus background thread, so sendJoinGroupRequest stays off the
     * main thread. The result is re-posted with the same stamp for onEventMainThread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(JoinGroupRequestEvent event)
    {
        if (requestTime == event.requestTime)
        {
            String result = GroupManager.getInstance().sendJoinGroupRequest(event.simpleName, event.tips);
            JoinGroupResultEvent mEvent = new JoinGroupResultEvent(requestTime, result, event.simpleName);
            EventBus.getDefault().post(mEvent);
            return;
        }
        Log.w("GroupPreviewActivity", "other event-async");
    }

    /**
     * On a matching result it dismisses the progress dialog, hands the event to GroupManager,
     * posts FromHolder and finishes. It then toasts a localized success text when status is
     * "success", or otherwise shows the status string itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JoinGroupResultEvent event)
    {
        if (requestTime == event.requestTime)
        {
            getIBaseActivity().dismissPGDialog();
            GroupManager.getInstance().handleRequestJoinGroupResult(event);
            EventBusHelper.sendEvent(new FromHolder());
            finish();
            if ("success".equals(event.status))
            {
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.join_group_req_suc));
            }
            else
            {
                getIBaseActivity().showToast(event.status);
            }
            return;
        }
        Log.w("GroupPreviewActivity", "other event-main");
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so the failure is caught and
     * printed.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            unregisterReceiver(groupInfoReceiver);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Registered here and removed in onPause, so broadcasts are handled only while the screen is
     * in the foreground. The name drawable is also refreshed on every resume.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        filter.addAction(AppConstants.unstableChatCallStateAction);
        AkeyChatUtils.registerNewReceiver(this, groupInfoReceiver, filter);
        updateNameDrawable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Requires group to be non-null. Description and id text are replaced only when non-empty,
     * otherwise the layout's text stays. The owner shown is the group's owner User if present, or
     * else a lookup by the owner string. Attaching the listeners here keeps the owner and join
     * clicks inactive until a group exists.
     */
    protected void refreshGroupInfo()
    {
        GlideImageManager.getInstance().displayGroupAvatar(group, groupAvatarImage);
        nickText.setText(group.getNickName());

        User owner = group.getmOwner();
        if (!TextUtils.isEmpty(group.getNews())) {
            descriptionText.setText(group.getNews());
        }
        // 填充owner
        String ownerJid = group.getOwner();
        User user = owner == null ? UserManager.getInstance().getUserInfoByName(ownerJid) : owner;
        ownerText.setText(DisplayNameHelper.getUserDisplayNameWithOrg(user));
        Log.i("GroupPreviewActivity", "akey id is " + group.getAkeyId() + ",owner is :" + ownerJid);
        if (!TextUtils.isEmpty(group.getAkeyId())) {
            akeyIdText.setText(group.getAkeyId());
        }

        // 填充事件监听
        ownerText.setOnClickListener(this::onOwnerClick);
        requestJoinButton.setOnClickListener(this::onJoinClick);
    }
}
