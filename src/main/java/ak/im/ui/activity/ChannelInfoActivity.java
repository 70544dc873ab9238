/*
 * Shows the details of one channel and the actions on it, for a channel name read from an intent
 * extra. init binds the views and click handlers, builds a ChannelPresenterImpl for that name and
 * asks it to inflate the channel info. The presenter answers through the ChannelSettingsView
 * callbacks, mainly inflateChannelView, which fills the fields and tags the action button with the
 * channel. User actions become presenter calls or navigation. The more button opens a full-window
 * popup whose buttons depend on follow state and the channel's isPublic and isDefault flags. A
 * key-status broadcast restyles the title bar, and EventBus events go to the presenter or close
 * the screen; both are registered in init and released in onDestroy.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.AKChannel;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ChannelManager;
import im.sdk.manager.GlideImageManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.presenter.impl.ChannelPresenterImpl;
import ak.view.AKSwitchBtn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.ChannelEvent;
import app.event.BotSupportChangedEvent;

import app.attach.ChannelSettingsView;

import app.contract.ChannelView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelInfoActivity extends SwipeBackActivity implements ChannelSettingsView {

    TextView titleBackView;

    TextView idView;
    TextView nameView;
    TextView orgView;
    TextView introView;

    TextView checkHistoryView;

    Button actionButton;

    ImageView moreOpView;

    View stickLayout;
    AKSwitchBtn stickSwitch;

    ImageView avatarView;

    /**
     * Created in init; every handler and subscriber that dereferences it relies on init having run
     * from onCreate.
     */
    private ChannelView presenter;
    private String TAG = ChannelInfoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds2.activity_channel_info);
        // Comes after setContentView because init looks views up with findViewById in the inflated
        // layout.
        init();
    }

    private void onCheckHistoryClick(View v) {
        AkeyChatUtils.startArticleListActivity(this, presenter.getChannelName());
    }

    /**
     * Forwards the switch's current checked state, which equals isChecked, so the presenter stores
     * the stick choice.
     */
    void onStickChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.stickChannelSwitch(stickSwitch.isChecked());
    }

    void onAvatarClick(View v) {
        presenter.checkChannelAvatar();
    }

    /**
     * Relies on inflateChannelView having stored the AKChannel as the button tag. For a channel
     * not yet followed it asks the presenter to follow. Otherwise it opens the channel chat and
     * finishes, so going back skips this screen.
     */
    void onActionClick(View v) {
        AKChannel channelInfo = (AKChannel) v.getTag();
        String channelName = channelInfo.name;
        if (!ChannelManager.getSingleton().isFollowChannel(channelName))
            presenter.followChannel();
        else {
            AkeyChatUtils.startChannelChatActivity(this, channelName, null, null);
            finish();
        }
    }

    void onMoreClick(View v) {
        popupWindow();
    }

    /**
     * The QR screen opens only for a public channel; null info or a private channel makes the tap
     * do nothing.
     */
    void onQrCodeClick(View v) {
        AKChannel akChannel = presenter.getChannelInfo();
        if (akChannel != null && akChannel.isPublic)
            AkeyChatUtils.startQRCodeActivity(this, "channelinfo",
                    presenter.getChannelName(), null);
    }

    protected void onBackClick(View v) {
        finish();
    }


    /**
     * Passes on the same intent extra this screen received, so the org screen looks up the same
     * channel by name.
     */
    void onOrgClick(View v) {
        Intent intent = new Intent(this, ChannelOrgIntroActivity.class);
        intent.putExtra("12CFF710F2357181", getIntent().getStringExtra("12CFF710F2357181"));
        startActivity(intent);
    }

    private void init() {
        titleBackView = (TextView) findViewById(ResourceIds.tv_title_back);
        orgView = (TextView) findViewById(ResourceIds.tv_channel_org_content);
        introView = (TextView) findViewById(ResourceIds.tv_channel_introduce_content);
        idView = (TextView) findViewById(ResourceIds.tv_channel_id);
        nameView = (TextView) findViewById(ResourceIds.tv_channel_name);
        checkHistoryView = (TextView) findViewById(ResourceIds.tv_check_history);
        checkHistoryView.setOnClickListener(this::onCheckHistoryClick);
        moreOpView = (ImageView) findViewById(ResourceIds.iv_other_op);
        stickLayout = findViewById(ResourceIds.rl_stick);
        stickSwitch = (AKSwitchBtn) findViewById(ResourceIds.tb_stick_channel);
        stickSwitch.setOnCheckedChangeListener(this::onStickChanged);
        avatarView = (ImageView) findViewById(ResourceIds.circleImageView);
        avatarView.setOnClickListener(this::onAvatarClick);
        actionButton = (Button) findViewById(ResourceIds.btn_x);
        actionButton.setOnClickListener(this::onActionClick);
        moreOpView.setOnClickListener(this::onMoreClick);
        findViewById(ResourceIds.iv_channel_qr_code).setOnClickListener(this::onQrCodeClick);
        titleBackView.setOnClickListener(this::onBackClick);
        findViewById(ResourceIds.ll_channel_org).setOnClickListener(this::onOrgClick);
        String channelName = getIntent().getStringExtra("12CFF710F2357181");
        // The presenter is built only once the views and listeners are bound, because its
        // callbacks write to those views.
        presenter = new ChannelPresenterImpl(this, channelName, getIBaseActivity());
        presenter.inflateChannelInfo();
        moreOpView.setImageResource(DrawableResources2.ic_other_op);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        // Keeps the title colors in step with key-status updates; unregistered in onDestroy.
        AkeyChatUtils.registerNewReceiver(this, channelReceiver, filter);
        refreshTitleStyle();
        // Registered last, after the presenter exists, because the ChannelEvent subscriber calls
        // into it.
        EventBusHelper.register(this);
    }

    //弹出窗口
    private void popupWindow() {
        View popView = getLayoutInflater().inflate(ResourceIds2.popup_channel_info, null);
        Button recommendBtn = popView.findViewById(ResourceIds.btn_recommend);
        Button cancelBtn = popView.findViewById(ResourceIds.btn_cancel);
        Button clearBtn = popView.findViewById(ResourceIds.btn_clear);
        Button unfollowBtn = popView.findViewById(ResourceIds.btn_unfollow);

        unfollowBtn.setOnClickListener(this::onUnfollowClick);
        clearBtn.setOnClickListener(this::onClearHistoryClick);
        // Tapping the popup background outside the buttons closes the dialog.
        popView.setOnClickListener(this::onPopupDismiss);
        recommendBtn.setOnClickListener(this::onRecommendClick);
        cancelBtn.setOnClickListener(this::onCancelClick);
        if (!ChannelManager.getSingleton().isFollowChannel(presenter.getChannelName())) {
            popView.findViewById(ResourceIds.btn_clear).setVisibility(View.GONE);
            popView.findViewById(ResourceIds.btn_unfollow).setVisibility(View.GONE);
        } else {
            popView.findViewById(ResourceIds.btn_unfollow).setVisibility(View.VISIBLE);
            popView.findViewById(ResourceIds.btn_clear).setVisibility(View.VISIBLE);
        }
        AKChannel akChannel = presenter.getChannelInfo();
        if (akChannel != null && !akChannel.isPublic) {
            popView.findViewById(ResourceIds.btn_recommend).setEnabled(false);
            popView.findViewById(ResourceIds.btn_unfollow).setEnabled(false);
        } else {
            popView.findViewById(ResourceIds.btn_recommend).setEnabled(true);
            popView.findViewById(ResourceIds.btn_unfollow).setEnabled(true);
        }
        if (akChannel != null && akChannel.isDefault)
            popView.findViewById(ResourceIds.btn_unfollow).setEnabled(false);
        else
            popView.findViewById(ResourceIds.btn_unfollow).setEnabled(true);
        getIBaseActivity().showFullWindowDialog(popView);
    }

    private void onPopupDismiss(View v) {
        getIBaseActivity().dismissFullWindowDialog();
    }

    private void onCancelClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
    }

    /**
     * The dialog closes first. Private or default channels get the prohibit_unfollow toast instead
     * of an unfollow. Null info falls through to presenter.unfollowChannel.
     */
    private void onUnfollowClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        AKChannel channelInfo = presenter.getChannelInfo();
        if (channelInfo != null && (!channelInfo.isPublic || channelInfo.isDefault))
            getIBaseActivity().showToast(StringResourceIds.prohibit_unfollow);
        else
            presenter.unfollowChannel();
    }

    private void onClearHistoryClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        presenter.clearHistory();
    }

    /**
     * Only a known private channel is refused with a toast; null info or a public channel is
     * passed to the presenter to recommend.
     */
    private void onRecommendClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        AKChannel channelInfo = presenter.getChannelInfo();
        if (channelInfo != null && !channelInfo.isPublic)
            getIBaseActivity().showToast(StringResourceIds.prohibit_forward);
        else
            presenter.recommendToFriend();
    }

    /**
     * Picks the secure or non-secure title colors from AKeyManager.isSecurity; called once from
     * init and again on each key-status broadcast.
     */
    private void refreshTitleStyle() {

        if (AKeyManager.isSecurity()) {
            findViewById(ResourceIds.main_head).setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
            moreOpView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            findViewById(ResourceIds.main_head).setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
            moreOpView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }

    }

    /**
     * No-op here. Stick state is set in inflateChannelView and push state is not shown on this
     * screen.
     */
    @Override
    public void refreshReceivePushSwitch(boolean push) {
    }

    @Override
    public void refreshStickChannelSwitch(boolean isTop) {
    }

    @Override
    public void finishActivity() {
        this.finish();
    }

    @Override
    public void enterChannelChat(String channelName) {
        AkeyChatUtils.startChannelChatActivity(this, channelName, null, null);
    }

    @Override
    public void showPGDialog(String title, String msg) {
        getIBaseActivity().showPGDialog(title, msg);
    }

    @Override
    public void showPGDialog(String title, String msg, boolean cancelable) {
        getIBaseActivity().showPGDialog(title, msg, cancelable);
    }

    @Override
    public void dismissPGDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    @Override
    public void checkChannelAvatar(String imageKey) {
        AkeyChatUtils.startImageActivityOpenHttp(this, imageKey);
    }

    @Override
    public void showToast(String toast) {
        getIBaseActivity().showToast(toast);
    }

    @Override
    public void showToast(int resId) {
        getIBaseActivity().showToast(resId);
    }

    /**
     * Null info only logs and leaves the views as they are. Each non-null call rewrites every
     * field, so a repeat call after a follow or unfollow also flips the button text and the stick
     * row.
     */
    @Override
    public void inflateChannelView(AKChannel channelInfo) {
        if (channelInfo == null) {
            Log.w(TAG, "channel info is null");
            return;
        }
        //加载头像
        GlideImageManager.getInstance().displayChannel(channelInfo.avatarKey, avatarView);
        nameView.setText(channelInfo.nick);
        String channelID = channelInfo.channelID;
        // A missing ID is shown as an empty value, so the line reads as the label followed by ": "
        // and nothing more.
        if(channelID == null) channelID = "";
        //更新标题
        if(!TextUtils.isEmpty(channelInfo.nick)){
            titleBackView.setText(channelInfo.nick);
        }
        idView.setText(ResourceUtils.getString(context, StringResourceIds.channel_id) + ": " + channelID);
        orgView.setText(channelInfo.org);
        introView.setText(channelInfo.description);

        checkHistoryView.setVisibility(View.VISIBLE);
        moreOpView.setVisibility(View.VISIBLE);

        // Not followed means the button offers to follow and the stick row is hidden. Followed
        // means it offers entry and shows the switch, checked when stickTime is positive: 0 gives
        // off, any later timestamp gives on.
        if (!ChannelManager.getSingleton().isFollowChannel(channelInfo.name)) {
            actionButton.setText(ResourceUtils.getString(getContext(), StringResourceIds.follow_channel));
            stickLayout.setVisibility(View.GONE);
        } else {
            actionButton.setText(ResourceUtils.getString(getContext(), StringResourceIds.enter_channel));
            stickLayout.setVisibility(View.VISIBLE);
            stickSwitch.setCheckedImmediatelyNoEvent(channelInfo.stickTime > 0);

        }
        // onActionClick reads the channel back from this tag, so it must be set each time the view
        // is inflated.
        actionButton.setTag(channelInfo);
    }

    @Override
    public Context getContext() {
        return getIBaseActivity().getContext();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a RESULT_OK for request code 20 is handled; it passes the returned selection and
        // the presenter's card message to handleSelectUsers.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 20:
                    AkeyChatUtils.handleSelectUsers(getIBaseActivity(), intent, presenter.getCardMessage());
                    break;
            }
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and EventBus subscription that init registered, before the base
        // class tears down.
        unregisterReceiver(channelReceiver);
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    ///////////////////////////////////
    //////下面是订阅者
    ///////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelEvent event) {
        // Runs on the main thread, so the presenter can update views directly while it handles the
        // event.
        this.presenter.handleAKChannelEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BotSupportChangedEvent event) {
        // When channel support is turned off while this screen is open, the screen closes itself.
        if (!AppConfigManager.isSupportChannel()) {
            Log.w(TAG, "not support channel any more so finish activity");
            finish();
        }
    }

    /////////////////////
    //下面是receiver
    /////////////////////
    private BroadcastReceiver channelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTitleStyle();
        }
    };
}
