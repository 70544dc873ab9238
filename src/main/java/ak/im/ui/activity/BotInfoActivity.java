/*
 * Shows a bot's profile page. init wires the views, builds a BotPresenter from the bot name in the
 * launching intent and asks it to fill the page; the presenter then calls back through the
 * BotSettingsView methods such as inflateBotView, showToast and enterBotChat. Taps on the follow
 * button, stick switch, avatar, QR code and the more-options sheet are forwarded to the presenter.
 * The title bar colours follow AKeyManager.isSecurity() and are redrawn on each key-status
 * broadcast, while EventBus bot events go to the presenter or close the page.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.AKBot;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BotManager;
import im.sdk.manager.GlideImageManager;
import app.im.AppConstants;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.im.ColorResources;
import app.im.DrawableResources;
import app.im.ResourceIds;
import app.im.LayoutResources;
import app.presenter.impl.BotPresenter;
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

import app.event.BotEvent;
import app.event.BotSupportChangedEvent;

import app.attach.BotSettingsView;

import app.contract.BotView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BotInfoActivity extends SwipeBackActivity implements BotSettingsView {

    private String TAG = "BotInfoActivity";
    TextView nameView;
    TextView idView;
    TextView orgContentView;
    TextView introduceView;
    ImageView moreButton;
    Button followButton;
    View stickLayout;
    AKSwitchBtn stickSwitch;
    ImageView avatarView;
    /**
     * Registered in init for the key-status update action and unregistered in onDestroy. Each
     * broadcast only re-applies the title bar style.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTitleBarStyle();
        }
    };
    TextView titleBackView;
    /**
     * Set in init, which onCreate calls right after setContentView. Click handlers and event
     * callbacks dereference it without a null check.
     */
    private BotView presenter;
    private TextView botIconView;

    /**
     * Chooses either the security or the non-security colour and selectors for the header, back
     * view and more button. It dereferences titleBackView and moreButton, so init must have found
     * them first.
     */
    private void refreshTitleBarStyle() {
        if (AKeyManager.isSecurity()) {
            findViewById(ResourceIds.main_head).setBackgroundColor(getResources().getColor(ColorResources.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources.sec_title_selector);
            moreButton.setBackgroundResource(DrawableResources.sec_title_selector);
        } else {
            findViewById(ResourceIds.main_head).setBackgroundColor(getResources().getColor(ColorResources.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources.unsec_title_selector);
            moreButton.setBackgroundResource(DrawableResources.unsec_title_selector);
        }
    }

    /**
     * Order matters here. Views are looked up before listeners are attached and before
     * presenter.inflateBotInfo fills them, and the receiver and EventBus are registered last so
     * their callbacks find the views and presenter already set.
     */
    private void init() {
        titleBackView = (TextView) findViewById(ResourceIds.tv_title_back);
        orgContentView = (TextView) findViewById(ResourceIds.tv_bot_org_content);
        introduceView=(TextView)findViewById(ResourceIds.tv_bot_introduce_content);
        idView = (TextView) findViewById(ResourceIds.tv_bot_id);
        botIconView = (TextView)findViewById(ResourceIds.bot_icon);
        nameView = (TextView) findViewById(ResourceIds.tv_bot_name);
        moreButton = (ImageView) findViewById(ResourceIds.iv_other_op);
        stickLayout = findViewById(ResourceIds.rl_stick);

        // The org row is hidden up front, and inflateBotView hides the org content view as well.
        findViewById(ResourceIds.ll_bot_org).setVisibility(View.GONE);
        stickSwitch = (AKSwitchBtn) findViewById(ResourceIds.tb_stick_bot);
        stickSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onStickSwitchChanged(buttonView, isChecked));
        avatarView = (ImageView) findViewById(ResourceIds.circleImageView);
        avatarView.setOnClickListener(v->onAvatarClick(v));
        followButton = (Button) findViewById(ResourceIds.btn_x);
        followButton.setOnClickListener(v->onFollowClick(v));
        moreButton.setOnClickListener(v->onMoreClick(v));
        findViewById(ResourceIds.iv_bot_qr_code).setOnClickListener(v -> {
            onQrCodeClick(v);
        });
        titleBackView.setOnClickListener(v->onTitleBackClick(v));
        // The bot name is read from this extra key. If the extra is absent the result is null, and
        // that null is handed to BotPresenter unchanged.
        String botName = getIntent().getStringExtra("40AD75F28615AD86");
        presenter = new BotPresenter(this, botName, getIBaseActivity());

        presenter.inflateBotInfo();
        moreButton.setImageResource(DrawableResources.ic_other_op);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, receiver, intentFilter);
        // Applied once now so the header matches the current key state before any broadcast
        // arrives.
        refreshTitleBarStyle();
        EventBusHelper.register(this);

    }

    private void onStickSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Sends the switch's current checked state to the presenter on each change callback.
        presenter.stickBotSwitch(stickSwitch.isChecked());
    }

    /**
     * Builds a fresh more-options sheet each time it opens. Clear and unfollow are shown only for
     * bots that BotManager reports as followed. Recommend is enabled unless the loaded bot is
     * non-public.
     */
    private void popupWindow() {
        View contentView = getLayoutInflater().inflate(LayoutResources.popup_channel_info, null);
        Button btnRecommend = (Button) contentView.findViewById(ResourceIds.btn_recommend);
        Button btnClearHistory = (Button) contentView.findViewById(ResourceIds.btn_clear);
        Button btnUnfollow = (Button) contentView.findViewById(ResourceIds.btn_unfollow);
        btnUnfollow.setOnClickListener(v->onUnfollowClick(v));
        btnClearHistory.setOnClickListener(v->onClearHistoryClick(v));
        contentView.setOnClickListener(v->onPopupBackgroundClick(v));
        btnRecommend.setOnClickListener(v->onRecommendClick(v));
        ((Button)contentView.findViewById(ResourceIds.btn_cancel)).setOnClickListener(v->onCancelClick(v));
        if (!BotManager.getSingleton().isFollowBot(presenter.getBotName())) {
            contentView.findViewById(ResourceIds.btn_clear).setVisibility(View.GONE);
            contentView.findViewById(ResourceIds.btn_unfollow).setVisibility(View.GONE);
        } else {

            contentView.findViewById(ResourceIds.btn_unfollow).setVisibility(View.VISIBLE);
            contentView.findViewById(ResourceIds.btn_clear).setVisibility(View.VISIBLE);
        }
        AKBot bot = presenter.getBot();
        if (bot!= null) {
            if (!bot.isPublic) {
                contentView.findViewById(ResourceIds.btn_recommend).setEnabled(false);
                contentView.findViewById(ResourceIds.btn_unfollow).setEnabled(false);
            } else {
                contentView.findViewById(ResourceIds.btn_recommend).setEnabled(true);
                contentView.findViewById(ResourceIds.btn_unfollow).setEnabled(true);
            }
        } else {
            contentView.findViewById(ResourceIds.btn_recommend).setEnabled(true);
            contentView.findViewById(ResourceIds.btn_unfollow).setEnabled(true);
        }
        // This check runs after the isPublic block and overrides its unfollow setting, so unfollow
        // ends up enabled unless the bot is default. For example, a non-public, non-default bot
        // ends with unfollow enabled, and onUnfollowClick then blocks it with a toast.
        if (bot!= null && bot.isDefault) {
            contentView.findViewById(ResourceIds.btn_unfollow).setEnabled(false);
        } else {
            contentView.findViewById(ResourceIds.btn_unfollow).setEnabled(true);
        }
        getIBaseActivity().showFullWindowDialog(contentView);
    }

    private void onAvatarClick(View view) {
        presenter.checkBotAvatar();
    }

    /**
     * The bot comes from the button tag set in inflateBotView, so the click does nothing until a
     * bot has been shown. A followed bot opens its chat and closes this page; otherwise the
     * presenter follows it.
     */
    private void onFollowClick(View view) {
        AKBot bot = (AKBot) view.getTag();
        if (bot == null) {
            return;
        }
        if (!BotManager.getSingleton().isFollowBot(bot.name)) {
            presenter.followBot();
        } else {
            AkeyChatUtils.startBotChatActivity(this,bot.name,null,null);
            finish();
        }
    }

    /**
     * 点击更多
     */
    private void onMoreClick(View v) {
        popupWindow();
    }

    private void onQrCodeClick(View view) {
        // The QR page opens only for a loaded public bot. A null or non-public bot makes the tap
        // do nothing.
        AKBot bot = presenter.getBot();
        if (bot != null && bot.isPublic) {
            AkeyChatUtils.startQRCodeActivity(this,"botinfo",presenter.getBotName(),null);
        }
    }

    private void onTitleBackClick(View v) {
        finish();
    }

    //取消
    private void onCancelClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
    }

    //取消关注
    private void onUnfollowClick(View v) {
        // The sheet is dismissed before the check, so a rejected unfollow still closes it.
        getIBaseActivity().dismissFullWindowDialog();
        AKBot bot = presenter.getBot();
        // Blocks a non-public or default bot even when its button was enabled. A null bot passes
        // through to the presenter.
        if (bot != null && (!bot.isPublic|| bot.isDefault)) {
            //如果不是公开的或者是默认的bot则不允许取消关注
            getIBaseActivity().showToast(StringResourceIds.prohibit_unfollow);
            return;
        }
        presenter.unfollowBot();
    }

    /**
     * 清空聊天记录
     *
     * @param view（清空聊天记录）
     */
    private void onClearHistoryClick(View view) {
        getIBaseActivity().dismissFullWindowDialog();
        presenter.clearHistory();
    }

    /**
     * 点击弹窗背景
     *
     * @param view（弹窗布局）
     */

    private void onPopupBackgroundClick(View view) {
        getIBaseActivity().dismissFullWindowDialog();
    }

    /**
     * 被点击的推荐至好友
     *
     * @param view(推荐按钮布局)
     */
    private void onRecommendClick(View view) {
        // The sheet closes first, whether or not the recommend request goes ahead.
        getIBaseActivity().dismissFullWindowDialog();
        //判断是否允许转发
        AKBot bot = presenter.getBot();
        // A null bot is let through; only a loaded, non-public bot is stopped here.
        if (bot != null && !bot.isPublic) {
            getIBaseActivity().showToast(StringResourceIds.prohibit_forward);
            return;
        }
        presenter.recommendToFriend();
    }

    @Override
    public void checkBotAvatar(String avatarUrl) {
        //查看大图
        AkeyChatUtils.startImageActivityOpenHttp(this, avatarUrl);
    }

    @Override
    public void dismissPGDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    @Override
    public void enterBotChat(String botName) {
        AkeyChatUtils.startBotChatActivity(this,botName,null,null);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void inflateBotView(AKBot bot) {
        // A null bot is only logged, and the views keep whatever they showed before.
        if (bot == null) {
            Log.w(TAG, "bot info is null");
        } else {
            GlideImageManager.getInstance().displayBot(bot.avatarKey,avatarView,
                    bot.isCustom ? DrawableResources.ai_bot_head:DrawableResources.ic_default_bot);
            nameView.setText(bot.nick);
            String botID = bot.botID;
            if (botID == null) {
                botID = "";
            }
            // The title keeps its previous text when nick is empty.
            if (!TextUtils.isEmpty(bot.nick)) {
                titleBackView.setText(bot.nick);
            }
            // A null or empty id hides the id row. Otherwise the row shows the bot_id label, a
            // colon and the id, for example label + ":" + "1001".
            if (TextUtils.isEmpty(botID)) {
                idView.setVisibility(View.GONE);
            } else {

                idView.setText(ResourceUtils.getString(
                        context, StringResourceIds.bot_id)+":"+botID);
            }
            orgContentView.setVisibility(View.GONE);
            introduceView.setText(bot.description);
            moreButton.setVisibility(View.VISIBLE);
            // Followed bots get the enter-chat label and the stick row, checked when stickTime is
            // above 0 (a stickTime of 0 shows unchecked). Unfollowed bots get the follow label and
            // no stick row.
            if (BotManager.getSingleton().isFollowBot(bot.name)) {
                followButton.setText(ResourceUtils.getString(
                        getContext(),StringResourceIds.enter_bot));
                stickLayout.setVisibility(View.VISIBLE);
                stickSwitch.setCheckedImmediatelyNoEvent(bot.stickTime>0);
            } else {

                followButton.setText(ResourceUtils.getString(
                        getContext(),StringResourceIds.follow_bot));
                stickLayout.setVisibility(View.GONE);
            }
            // onFollowClick reads this tag to decide between following the bot and opening its
            // chat.
            followButton.setTag(bot);
        }
    }

    @Override
    public void refreshReceivePushSwitch(boolean receivePush) {

    }

    @Override
    public void refreshStickBotSwitch(boolean stick) {

    }

    @Override
    public void showPGDialog(String title, String message) {
        getIBaseActivity().showPGDialog(title, message);
    }

    @Override
    public void showPGDialog(String title, String message, boolean allowDismiss) {
        getIBaseActivity().showPGDialog(title, message,allowDismiss);
    }

    @Override
    public void showToast(int resID) {
        getIBaseActivity().showToast(resID);
    }

    @Override
    public void showToast(String msg) {
        getIBaseActivity().showToast(msg);
    }

    @Override
    public Context getContext() {
        // Context comes from the base-activity helper, not from this activity directly.
        return getIBaseActivity().getContext();
    }

    /**
     * Only RESULT_OK results are handled. Request code 20 passes the returned intent and the
     * presenter's card message to handleSelectUsers, and every other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 20:
                AkeyChatUtils.handleSelectUsers(getIBaseActivity(), intent,
                        presenter.getCardMessage());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before content is added, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_bot_info);
        // init must follow setContentView because it looks up views in that layout.
        init();
    }

    @Override
    protected void onDestroy() {
        // Releases the broadcast receiver and the EventBus subscription that init set up.
        unregisterReceiver(receiver);
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    /**
     * Bot events arrive on the main thread and are handled entirely by the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BotEvent event) {
        presenter.handleAKBotEvent(event);
    }

    @Override
    public void aiBotUi() {
        findViewById(ResourceIds.ll_org_layout).setVisibility(View.GONE);
        findViewById(ResourceIds.iv_bot_qr_code).setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BotSupportChangedEvent event) {
        // Closes the page when bot support is no longer enabled; the event's own contents are not
        // read.
        if (!AppConfigManager.isSupportBot()) {
            Log.w(TAG,"not support bot any more so finish activity");
            finish();
        }
    }
}
