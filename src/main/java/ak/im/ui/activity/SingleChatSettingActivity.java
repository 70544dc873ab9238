/*
 * Settings screen for a one-to-one chat with one contact. It shows the contact's avatar, name and
 * server id, and offers message push, two screenshot restrictions, block, delete, complain, card
 * sharing and shared files. onCreate resolves the contact from the aim_user extra and calls
 * initView to bind views and listeners only when the contact is found. The screenshot switches are
 * derived from the current user's fFriendList and fRFriendList, and each change goes through
 * AKTools with an observer that puts the switch back if the server refuses. The push switch is
 * sent as an XMPP IQ on an io thread, and EventBus events either close the screen or refresh the
 * switches.
 */
package ak.im.ui.activity;

import ak.event.DefineXmppErrorEvent;
import app.im.StringResourceIds;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.AppConstants;
import ak.im.module.ChatMessage;
import ak.im.module.Role;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.ForwardTipCache;
import im.sdk.manager.MessageManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.SyncManager;
import im.sdk.manager.UserManager;
import ak.im.uitls.AKTools;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.PushStatusIq;
import ak.view.AKSwitchBtn;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.display.DisplayNameHelper;
import app.event.NickNameEvent;
import app.event.FriendDeletedEvent;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import rx.RxObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;

public class SingleChatSettingActivity extends SwipeBackActivity {
    private String userJid;
    private User user;
    private TextView nameView, fileView, blockView;
    private ImageView avatarImg;
    private AKSwitchBtn pushSwitch;
    private Button deleteFriendButton;
    private User userMe;
    private static final String TAG = "SingleChatSettingActivity";

    private void onComplainClick(View v) {
        AkeyChatUtils.complaintUser(this, userJid, "user");
    }

    AKSwitchBtn screenShotPunishSwitch, screenShotReadSwitch;

    private void onScreenShotPunishClick(View view) {
        // In offline-server mode no request is sent, and the switch is reset to the state derived
        // from fFriendList.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            screenShotPunishSwitch.setCheckedImmediatelyNoEvent(isFriend());
            return;
        }
        // True when the contact is not yet in fFriendList, so the request turns the punishment on;
        // for example, a name absent from the list gives true and a name present gives false.
        boolean hasSetPunish = !(userMe.getfFriendList().contains(user.getName()));
        AKTools.setIosScreen(user.getName(), hasSetPunish, bindAutoDispose(), new ScreenShotPunishObserver());
    }

    /**
     * 截屏设置观察者
     */
    private class ScreenShotPunishObserver extends RxObserver {

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            Log.debug("修改截屏", e.getMessage());
            if (e instanceof DefineXmppErrorEvent) {
                getIBaseActivity().showToast(((DefineXmppErrorEvent) e).getDes());
            }
            // Any failure puts the switch back to the state derived from fFriendList.
            screenShotPunishSwitch.setCheckedImmediatelyNoEvent(isFriend());
        }

        @Override
        public void onNext(Object o) {
            onNext((Akeychat.UserPublicSetResponse) o);
        }

        public void onNext(Akeychat.UserPublicSetResponse v) {
            if (v != null) Log.debug("修改截屏", v.toString());
            // A missing response or a non-zero return code counts as failure; the server's
            // description is shown only when one is present.
            if (v == null || v.getResult().getReturnCode() != 0) {
                if (v != null && v.getResult().hasDescription()) {
                    getIBaseActivity().showToast(v.getResult().getDescription());
                }
                screenShotPunishSwitch.setCheckedImmediatelyNoEvent(isFriend());

            } else {
                // While punishment is on, the read restriction is forced on and locked; turning
                // punishment off only unlocks it and leaves its checked state as it was.
                if (screenShotPunishSwitch.isChecked()) {
                    screenShotReadSwitch.setCheckedImmediatelyNoEvent(true);
                    screenShotReadSwitch.setEnabled(false);
                } else {
                    screenShotReadSwitch.setEnabled(true);
                }
            }
        }
    }

    private void onScreenShotReadClick(View view) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            screenShotReadSwitch.setCheckedImmediatelyNoEvent(isNotReverseFriend());
            return;
        }
        // While punishment is active the read switch cannot change: the click is undone by forcing
        // the switch back on and disabling it, and nothing is sent.
        if (isFriend()) {
            screenShotReadSwitch.setCheckedImmediatelyNoEvent(true);
            screenShotReadSwitch.setEnabled(false);
            return;
        }
        // The click has already flipped the switch, so its new state is the value requested from
        // the server.
        boolean hasSetRead = screenShotReadSwitch.isChecked();
        AKTools.setIosFileScreen(user.getName(), hasSetRead, bindAutoDispose(), new ScreenShotReadObserver());
    }


    /**
     * Callback for changeUserBlockStatus with the new block state. The label is refreshed either
     * way, and blocking also turns both screenshot restrictions on for this contact while ignoring
     * the replies.
     */
    private String applyBlockSetting(final Boolean hasBlock) {
        updateBlockText();
        if (hasBlock) {//拉黑一个用户
            AKTools.setIosScreen(user.getName(), true, bindAutoDispose(), new ScreenShotPunishNoopObserver());
            AKTools.setIosFileScreen(user.getName(), true, bindAutoDispose(), new ScreenShotReadNoopObserver());
        }
        return "";
    }

    /**
     * Ignores the reply, so the switches are not reverted if the server refuses; onError is left
     * to RxObserver.
     */
    private class ScreenShotPunishNoopObserver extends RxObserver {

        public void onNext(Akeychat.UserPublicSetResponse v) {

        }

        @Override
        public void onNext(Object o) {
            onNext((Akeychat.UserPublicSetResponse) o);
        }
    }

    /**
     * Same as ScreenShotPunishNoopObserver, but for the read restriction request.
     */
    private class ScreenShotReadNoopObserver extends RxObserver {

        public void onNext(Akeychat.UserPublicSetResponse v) {

        }

        @Override
        public void onNext(Object o) {
            onNext((Akeychat.UserPublicSetResponse) o);
        }
    }

    private class ScreenShotReadObserver extends RxObserver {

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            if (e instanceof DefineXmppErrorEvent) {
                getIBaseActivity().showToast(((DefineXmppErrorEvent) e).getDes());
            }
            // The click already flipped the switch, so inverting its current state restores the
            // state it had before the click.
            screenShotReadSwitch.setCheckedImmediatelyNoEvent(!screenShotReadSwitch.isChecked());
        }

        @Override
        public void onNext(Object o) {
            onNext((Akeychat.UserPublicSetResponse) o);
        }

        public void onNext(Akeychat.UserPublicSetResponse v) {
            if (v == null || v.getResult().getReturnCode() != 0) {
                if (v != null && v.getResult().hasDescription()) {
                    getIBaseActivity().showToast(v.getResult().getDescription());
                }
                screenShotReadSwitch.setCheckedImmediatelyNoEvent(!screenShotReadSwitch.isChecked());
            }
        }
    }

    /**
     * Blocking call that sends a PushStatusIq for the contact ("close" when status is true, "open"
     * when false) and waits up to Smack's default reply timeout for the answer with the same
     * stanza id. It returns "success" or "failed" from the reply, or null on timeout or exception,
     * and must run off the main thread.
     */
    private String sendPushStatusRemote(Boolean status) {
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        String s = "open";
        if (status) {
            s = "close";
        }
        PushStatusIq iq = new PushStatusIq(userJid, s);
        // The collector is created before sending so a fast reply cannot be missed, and the
        // finally block cancels it on every path.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            connection.sendStanza(iq);
            PushStatusIq pushStatusIq = (PushStatusIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            if (pushStatusIq == null) {
                Log.i(TAG, "server_unavaiable");
            } else {
                if (pushStatusIq.isSuccess()) {
                    // On success, the new version code of my_private_info is recorded with
                    // SyncManager.
                    SyncManager.getSingleton().updateSyncInfo("my_private_info", pushStatusIq.getVersionCode());
                    return "success";
                } else {
                    return "failed";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "exception");
        } finally {
            collector.cancel();
        }
        return null;
    }

    private void updateBlockText() {
        // The label offers unblocking when the contact's name is in the block list, and blocking
        // otherwise.
        boolean inBlockList = UserManager.getInstance().getBlockData().getData().contains(user.getName());
        if (inBlockList) {
            blockView.setText(ResourceUtils.getString(this, StringResourceIds.lng_account_cancel_block_action));
        } else {
            blockView.setText(ResourceUtils.getString(this, StringResourceIds.lng_account_block_profile));
        }
    }

    /**
     * Both switches are set without firing listeners, and the read restriction is disabled
     * whenever punishment is on, as in ScreenShotPunishObserver.
     */
    private void refreshScreenShotSwitches() {
        screenShotPunishSwitch.setCheckedImmediatelyNoEvent(isFriend());
        screenShotReadSwitch.setCheckedImmediatelyNoEvent(isNotReverseFriend());
        if (isFriend()) {
            screenShotReadSwitch.setEnabled(false);
        } else {
            screenShotReadSwitch.setEnabled(true);
        }
    }

    private void shareContactCard() {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        // The assistant contact gets a hint toast instead of a card.
        if (AkeyChatUtils.isAKeyAssistant(user.getJID())) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.card_customerservice_hint, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user)));
            return;
        }
        try {
            ChatMessage chatMessage = new ChatMessage();
            JSONObject jsonObject = new JSONObject();
            // Uses only the part of the JID before "@" as the chat partner.
            chatMessage.setWith(userJid.split("@")[0]);
            chatMessage.setReadStatus("read");
            chatMessage.setDir("send_message");
            chatMessage.setFrom(UserManager.getInstance().getUserMe().getJID());
            chatMessage.setType("card");
            chatMessage.setDestroy("never_burn");
            chatMessage.setmAttention(null);
            chatMessage.setTime(TimeUtils.getDate(TimeUtils.getRightTime()));
            chatMessage.setTimestamp(TimeUtils.getRightTime() + "");
            chatMessage.setSecurity("encryption");
            MessageManager.setSecurity(chatMessage, true);
            chatMessage.setUniqueId(StringUtils.genMessageUniqueId());
            String userName = user.getName();
            String s = null;
            // A name like "abc#s1" gives the card name "abc" and serverId "s1", while a name with
            // no "#" uses the current enterprise ID as serverId. A name like "abc#" splits into
            // one part, so s stays null, the full name is kept and no serverId is written.
            if (!TextUtils.isEmpty(user.getName()) && user.getName().contains("#")) {
                String[] tmp = user.getName().split("#");
                if (tmp.length > 1) {
                    s = tmp[1];
                    userName = tmp[0];
                }
            } else {
                s = EnterpriseManager.getInstance().getCurrentEnterpriseInfo().enterpriseID;
            }
            jsonObject.put("name", userName);
            jsonObject.put("nickname", user.getDisplayName());
            jsonObject.put("akeyid", user.getAkeyId());
            jsonObject.put("photo_thumb_url", user.getHeadImgThumb());
            jsonObject.put("card_type", "single");
            if (!TextUtils.isEmpty(s)) {
                jsonObject.put("serverId", s);
            }
            chatMessage.setContent(jsonObject.toJSONString());
            chatMessage.loadsCardInfo(jsonObject.toString());
            // Stores the share-card tip under the message's unique id before prepareTransmitMsg
            // takes the message.
            ForwardTipCache.setForwardTip(chatMessage.getUniqueId(), StringResourceIds.dialog_share_card);
            AkeyChatUtils.prepareTransmitMsg(chatMessage, this);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * Runs sendPushStatusRemote on an io thread, because subscribeOn applies to the whole chain
     * wherever it sits, and handles the result on the main thread.
     */
    private void changePushStatus(boolean isChecked) {
        io.reactivex.Observable.just(isChecked)
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean aBoolean) {
                        return sendPushStatusRemote(aBoolean);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new RxObserver() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "error is " + e.getMessage());
                        // On any error, the switch is restored from the contact's stored push
                        // status.
                        pushSwitch.setCheckedImmediatelyNoEvent(user.getPushStatus());
                    }

                    @Override
                    public void onNext(Object o) {
                        onNext((String) o);
                    }

                    public void onNext(String v) {
                        // Only "success" saves the switch state as the contact's push status and
                        // persists it; empty, null or any other reply restores the switch from the
                        // stored value.
                        if (TextUtils.isEmpty(v)) {
                            pushSwitch.setCheckedImmediatelyNoEvent(user.getPushStatus());
                        } else {
                            if (v.equals("success")) {
                                Log.i(TAG, "result is success");
                                user.setPushStatus(pushSwitch.isChecked());
                                UserManager.getInstance().updateContactPushStatus(user);
                            } else {
                                Log.i(TAG, "result is " + v);
                                pushSwitch.setCheckedImmediatelyNoEvent(user.getPushStatus());
                            }
                        }
                    }
                });
    }

    private void initView() {
        findViewById(ResourceIds.back).setOnClickListener(v -> finish());
        findViewById(ResourceIds.head).setOnClickListener(v -> AkeyChatUtils.startUserInfoActivity(this, userJid));
        avatarImg = findViewById(ResourceIds.avatar_img);
        GlideImageManager.getInstance().displayUserAvatar(user, avatarImg);
        nameView = findViewById(ResourceIds.name);
        nameView.setText(user.getNickName());
        TextView tvServerId = findViewById(ResourceIds.serverId);
        // The server id row appears only for names that have a non-empty part after "#".
        if (user.getName().contains("#") && user.getName().split("#").length > 1) {
            tvServerId.setVisibility(View.VISIBLE);
            tvServerId.setText(UserManager.getInstance().getShowServerIdWithAkeyIdByUserName(user));
        } else {
            tvServerId.setVisibility(View.GONE);
        }
        fileView = findViewById(ResourceIds.file);
        fileView.setOnClickListener(v -> AkeyChatUtils.startCloudDriverActivity(getIBaseActivity(), "single_ak_cloud_check", userJid, 0L, false));
        findViewById(ResourceIds.share).setOnClickListener(v -> shareContactCard());
        pushSwitch = findViewById(ResourceIds.mRecvMessageSwitch);
        pushSwitch.setCheckedImmediatelyNoEvent(user.getPushStatus());
        pushSwitch.setOnClickListener(this::onPushSwitchClick);
        deleteFriendButton = findViewById(ResourceIds.btnDeleteFriend);
        updateDeleteButtonVisibility();
        deleteFriendButton.setOnClickListener(this::onDeleteFriendClick);
        // Hiding the complain row still leaves its listener set below.
        if (AppConfigManager.getInstance().needHideComplain()) {
            findViewById(ResourceIds.complain).setVisibility(View.GONE);
        }
        findViewById(ResourceIds.complain).setOnClickListener(this::onComplainClick);
        screenShotPunishSwitch = findViewById(ResourceIds.mScreenShotPunishSwitch);
        screenShotReadSwitch = findViewById(ResourceIds.mScreenShotPunishReadSwitch);
        // Must be set before refreshScreenShotSwitches, because isFriend and isNotReverseFriend
        // read userMe's lists.
        userMe = UserManager.getInstance().getUserMe();
        refreshScreenShotSwitches();
        screenShotPunishSwitch.setOnClickListener(this::onScreenShotPunishClick);
        screenShotReadSwitch.setOnClickListener(this::onScreenShotReadClick);
        // Both screenshot rows are hidden on an old server or when supportScreenshot is true, and
        // the read row is also hidden when isShowOnlyReadIcon is false.
        if (AppConfigManager.getInstance().isOldServer(AppConstants.appVersionTriple) || AppConfigManager.getInstance().supportScreenshot()) {
            findViewById(ResourceIds.layout_screenshot_punish_layout).setVisibility(View.GONE);
        }
        if (AppConfigManager.getInstance().isOldServer(AppConstants.appVersionTriple) || !AppConfigManager.getInstance().isShowOnlyReadIcon()
                || AppConfigManager.getInstance().supportScreenshot()) {
            findViewById(ResourceIds.layout_read_screenshot_punish_layout).setVisibility(View.GONE);
        }
        blockView = findViewById(ResourceIds.btn_block);
        blockView.setOnClickListener(this::onBlockClick);
        updateBlockText();
    }

    /**
     * True when the contact's name is absent from userMe's fRFriendList; this is the state the
     * read switch displays.
     */
    private boolean isNotReverseFriend() {
        return !userMe.getfRFriendList().contains(user.getName());
    }

    /**
     * True when the contact's name is in userMe's fFriendList; this drives the punishment switch
     * and locks the read switch.
     */
    final boolean isFriend() {
        return userMe.getfFriendList().contains(user.getName());
    }

    private void updateDeleteButtonVisibility() {
        Role role = RoleManager.getInstance().getUserMeRole();
        // A missing role leaves the button visible, and only a role that forbids deleting friends
        // hides it.
        if (role != null && !role.isAllow_delete_friend()) {
            deleteFriendButton.setVisibility(View.GONE);
        } else {
            deleteFriendButton.setVisibility(View.VISIBLE);
        }
    }

    private void onBlockClick(View view) {
        // True when the contact is not yet blocked, so the click requests a block; otherwise it
        // requests unblocking.
        boolean hasBlock = !UserManager.getInstance().getBlockData().getData().contains(user.getName());
        AkeyChatUtils.changeUserBlockStatus(hasBlock, getIBaseActivity(), user, bindAutoDispose(), v -> applyBlockSetting((Boolean) v));
    }

    private void onPushSwitchClick(View v) {
        // The switch has already toggled, so its new state is what gets sent.
        changePushStatus(pushSwitch.isChecked());
    }

    private void onDeleteFriendClick(View v) {
        AkeyChatUtils.deleteOneFriend(user, getIBaseActivity());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.activity_chat_setting_layout);
        // Registered before the checks below, so the early returns still leave the activity
        // subscribed until onDestroy.
        EventBusHelper.register(this);
        Intent intent = getIntent();
        if (intent != null) {
            userJid = intent.getStringExtra("aim_user");
        }
        if (TextUtils.isEmpty(userJid)) {
            Log.e(TAG, "mjid is null");
            // Returns without finishing or calling initView, so the screen shows the unbound
            // layout.
            return;
        }
        Log.i(TAG, "mjid is " + userJid);
        if (AkeyChatUtils.isAKeyAssistant(userJid)) {
            // The assistant is looked up under the fixed customerservice contact instead of its
            // JID.
            user = UserManager.getInstance().getUserIncontacters("customerservice");
        } else {
            user = UserManager.getInstance().getUserIncontacters(userJid);
        }
        if (user == null) {
            Log.e(TAG, "mUser is null");
            return;
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendDeletedEvent event) {
        // Any FriendDeletedEvent for this contact closes the screen.
        if (event.user != null && user != null && event.user.getName().equals(user.getName())) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NickNameEvent event) {
        // Refreshes only the screenshot switches for the matching contact; a non-null user means
        // initView has already run.
        if (user != null && user.getName().equals(event.getName())) {
            refreshScreenShotSwitches();
        }
    }
}
