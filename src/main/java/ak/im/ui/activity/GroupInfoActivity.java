/*
 * Shows and edits a chat group's profile screen: member grids, avatar, name, description, setting
 * switches, storage and capacity details, and the exit, dissolve, copy and share actions. onCreate
 * calls init, which resolves the Group from the "aim_group" extra, caches the current user's role,
 * binds views and attaches click and switch listeners. onResume registers a broadcast receiver and
 * calls refreshGroupDetails, which rebuilds the member cells and sets switch states and enablement
 * from the Group and the user's role. Toggling a manager switch sends one key/value pair through
 * updateGroupSetting, which shows progress, pushes the change to the server and flips the switch
 * back on failure or in off-server mode. The suppressListener field is shared by the switch
 * listeners so that programmatic refreshes are not sent back to the server. EventBus subscribers,
 * registered in init and unregistered in onDestroy, refresh parts of the screen when group data
 * changes elsewhere.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.AKSessionBean;
import ak.im.module.AKeyMenuOperation;
import ak.im.module.AppAction;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.ImageTokenResult;
import ak.im.module.Role;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.receiver.UnStableChatStatusReceiver;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GlobalValueProvider;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.SyncManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;
import app.im.ui.view.CapacityUtils;
import app.im.ui.view.CircleImageView;
import app.im.ui.view.GroupElementAdapter;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import im.utils.UserSortComparator;
import app.smack.MucRoomIQ;
import app.smack.PushStatusIq;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import rx.RxObserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.task.RunOperationTask;

import app.event.AddressHideEvent;
import app.event.AkeyIdModifyEvent;
import app.event.AllowFlag;
import app.event.ChatStartEvent;
import app.event.ComposedGroupAvatarEvent;
import app.event.DismissDialogEvent;
import app.event.EnabledFlagR;
import app.event.GroupAliasEvent;
import event.GroupAvatarEvent;
import app.event.GroupChangeEvent;
import app.event.GroupMembersChangedEvent;
import app.event.GroupCountChangeEvent;
import app.event.GroupEvent;
import app.event.GroupStatusEvent;
import app.event.GroupForbiddenBurnEvent;
import app.event.GroupForbiddenCheckMemberInfoEvent;
import app.event.GroupHolder;
import app.event.GroupMemberHideEvent;
import app.event.GroupNameEvent;
import app.event.GroupStorageEvent;
import app.event.LevelGroupRemindInfoEvent;
import app.event.MemberChangeEvent;
import app.event.NetworkStateBase;
import app.event.GroupInfoProhibitEvent;
import app.event.NicknameProhibitEvent;
import app.event.ReadReceiptBase;
import app.event.ResultEvent;
import app.event.ResultHintEvent;
import app.event.SupportEvent;
import app.event.UserOrGroupEvent;

import callback.Callback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import com.uber.autodispose.ObservableSubscribeProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;

import app.ui.callback.GroupMemberLongClickListener;

import app.config.AppConfig;

import app.display.DisplayNameHelper;

import flavor.AppFlavor;

public class GroupInfoActivity extends SwipeBackActivity {
    /**
     * The group being shown, resolved in init from the "aim_group" extra and replaced by the
     * receiver on a refresh action. Many methods dereference it without a null check; init and
     * onResume finish the activity when it is null, so those methods rely on a resolved group.
     */
    private Group group;
    /**
     * Both adapters wrap memberList and attentionList by reference, so refreshMemberList and
     * refreshAttentionList change those lists in place and the adapters only need a refresh or
     * notify call afterwards.
     */
    private GroupElementAdapter memberAdapter;
    private GroupElementAdapter attentionAdapter;

    /**
     * Raw mixed list: GroupUser entries and, for owners and managers, a trailing "invite_member"
     * String that the member grid's click handler treats as the add-member cell.
     */
    private ArrayList memberList = new ArrayList();
    /**
     * Special-attention members shown in the second grid; refreshAttentionList rebuilds it from
     * the group's attention name array, keeping only names that still resolve to a member.
     */
    private ArrayList attentionList = new ArrayList();

    /**
     * Assigned when the camera result (request code 4) arrives; it points at the configured temp
     * picture that is then handed to the crop step.
     */
    private File cameraFile;
    /**
     * Cached role flags for the current username. isManager comes from isOwnerOrManager, so it is
     * also true for the owner. refreshGroupDetails recomputes both, and refreshGroupViews and the
     * refresh broadcast recompute isManager.
     */
    private boolean isOwner;
    private boolean isManager;
    /**
     * Shared guard for the switch listeners: while it is true they return without contacting the
     * server. The receiver raises it around a full refresh, and the NicknameProhibitEvent and
     * AllowFlag handlers raise it for one programmatic setChecked, which the matching listener
     * then clears.
     */
    boolean suppressListener = false;

    private TextView nicknameText;
    private TextView ownerText;
    private TextView descriptionText;
    private View nicknameLayout;
    private AKSwitchBtn messagePushSwitch;
    private AKSwitchBtn screenshotPunishSwitch;
    private AKSwitchBtn readScreenshotPunishSwitch;
    private AKSwitchBtn messageBannedSwitch;
    private AKSwitchBtn blackBoardSwitch;
    private AKSwitchBtn akeyIdSearchSwitch;
    private AKSwitchBtn allowSendCardSwitch;

    /**
     * Stays null until the end of init; refreshReceiptStatus does nothing while either receipt
     * view is null, so earlier calls to refreshMemberCount leave the receipt row alone.
     */
    private TextView wrongReceiptText = null;
    private TextView receiptStatusText;
    private TextView capacityText;
    private AKSwitchBtn publicGroupSwitch;
    private AKSwitchBtn joinDirectSwitch;
    private AKSwitchBtn forbiddenCheckMemInfoSwitch;
    private View forbiddenCheckMemInfoLayout;
    private AKSwitchBtn groupInfoProhibitedSwitch;
    private AKSwitchBtn nicknameProhibitedSwitch;
    private AKSwitchBtn allowMembersVoteSwitch;
    private View transferOwnerLayout;
    private CircleImageView avatarImage;
    private TextView akeyIdText;
    private TextView myNicknameText;
    private TextView groupChatText;
    private TextView copyGroupText;
    private TextView destroyAllMessagesText;
    private TextView exitGroupText;
    private AKSwitchBtn memberHideSwitch;
    private TextView memberCountText;
    private View memberDividerView;
    private View publicGroupLayout;
    private View burnLayout;
    private AKSwitchBtn burnSwitch;
    private AKSwitchBtn remoteDestroySwitch;
    /**
     * Created on the first visible-day click and reused for later clicks, keeping its positive
     * button and tip text.
     */
    AKeyDialog tipDialog = null;
    private AKSwitchBtn leaveRemindSwitch;
    private View managerChatVisibleLayout;
    private TextView visibleDayText;
    private TextView managerVisibleDayText;
    private GridView elementGrid;
    private GridView attentionGrid;
    /**
     * Holds the observer of the latest capacity query; queryMiyunCapacity replaces it with a new
     * observer on each call.
     */
    private RxObserver capacitySubscriber;
    private View seeMemberStatusLayout;
    private View signGroupLayout;
    private TextView signStatusText;
    private View speakLayout;
    private View speakSizeLayout;
    private View speakLinesLayout;
    private TextView speakText;
    private View groupChatVisibleLayout;
    private AKSwitchBtn mucMemberSwitch;
    private View mucMemberLayout;
    /**
     * Session id used for cloud capacity queries: taken from the stored session when one exists
     * for the group name, otherwise derived from the group's simple name and the current username.
     */
    private String sessionId;
    private TextView backText;

    /**
     * Members see the numeric text when the server allows public member counts, or when the
     * current user's JID is owner or manager; others get a text without numbers. For example 37
     * members and a configured maximum of 500 fill the all_group_member format with 37 and 500.
     * The receipt row is refreshed afterwards because its state depends on the member count.
     */
    private void refreshMemberCount() {
        final String countText;
        if (AppConfigManager.getInstance().isPublicDisplayMucroomCount() || group.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
            countText = String.format(ResourceUtils.getString(context, StringResourceIds.all_group_member), group.getMemberMap().size(), AppConfigManager.getInstance().getmMaxMemberCount());
        } else {
            countText = ResourceUtils.getString(context, StringResourceIds.all_group_member_no);
        }
        memberCountText.setText(countText);
        refreshReceiptStatus();
    }

    /**
     * Queries the group's last-seen data on the io scheduler and hands the result to
     * LastSeenObserver on the main thread; as(bindAutoDispose()) ties the subscription to this
     * activity's lifecycle so it is disposed together with the screen.
     */
    private void onMemberCountClick(View view) {
        if (group != null) {
            // A waiting dialog is shown first for groups of more than 200 members; at exactly 200
            // the query starts with no dialog.
            if (group.getMemberMap() != null && group.getMemberMap().keySet().size() > 200) {
                getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting));
            }
            ((ObservableSubscribeProxy) GroupManager.getInstance().queryGroupLastSeen(group.getSimpleName()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindAutoDispose())).subscribe(new LastSeenObserver(this));

        }
    }

    /**
     * Static and takes its views and Context as arguments, so it reads no state of this activity.
     * When the server does not support group receipts, the subtitle shows a fixed explanation and
     * the status reads off regardless of member count.
     */
    public static void judgeReceiptStatus(TextView subTitleText, TextView statusText, Group g, Context context) {
        if (!AppConfigManager.getInstance().isSupportGroupReceipt()) {
            subTitleText.setVisibility(View.VISIBLE);
            subTitleText.setText(ResourceUtils.getString(context, StringResourceIds.lng_group_profile_receipt_subtitle2));
            statusText.setText(ResourceUtils.getString(context, StringResourceIds.lng_group_profile_receipt_access_off));
        } else {
            // receipts are off when the group has at least the supported maximum of members
            final boolean canShowSupport ;
            // A null group counts as within the limit. With a limit of 500, a group of 499 real
            // members shows receipts on and hides the subtitle, while 500 members show off with a
            // subtitle carrying 500.
            if (g != null) {
                canShowSupport = g.getRealGroupMemberCount() < AppConfig.INSTANCE.supportGroupReceiptMaxSize();
                 } else {
                canShowSupport = true;
            }
            if (canShowSupport){
                subTitleText.setVisibility(View.GONE);
                statusText.setText(ResourceUtils.getString(context, StringResourceIds.lng_group_profile_receipt_access_on));
            }else{ // the member count reaches the max support group receipt
                subTitleText.setVisibility(View.VISIBLE);
                subTitleText.setText(ResourceUtils.getString(context, StringResourceIds.lng_group_profile_receipt_subtitle, AppConfig.INSTANCE.supportGroupReceiptMaxSize()));
                statusText.setText(ResourceUtils.getString(context, StringResourceIds.lng_group_profile_receipt_access_off));
            }
        }
    }

    /**
     * Guards against the receipt views not yet being bound; both are assigned at the end of init.
     */
    private void refreshReceiptStatus() {
        if (wrongReceiptText != null && receiptStatusText != null) {
            judgeReceiptStatus(wrongReceiptText, receiptStatusText, group, this);
        }
    }

    /**
     * Recomputes isManager, rebuilds the member cells and attention cells from the current group,
     * then redraws the avatar and the member count text. refreshMemberList computes its own
     * manager flag, so the invite cell follows the role at the time of the call.
     */
    private void refreshGroupViews() {
        isManager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
        refreshMemberList(group.getMemberMap());
        memberAdapter.refreshList(memberList);
        refreshAttentionList();
        GlideImageManager.getInstance().displayGroupAvatar(group, avatarImage);
        refreshMemberCount();
    }

    /**
     * Names in the attention array that no longer resolve to a member are skipped. When the group
     * has no attention array, the previous list and adapter are left untouched rather than
     * cleared.
     */
    private void refreshAttentionList() {
        JSONArray attentions = group.getmAttentionList();
        if (attentions != null) {
            attentionList.clear();
            for (int i = 0; i < attentions.size(); i++) {
                final String ln = attentions.getString(i);
                final GroupUser user = group.getMemberByName(ln);
                if (user != null) {
                    attentionList.add(user);
                }
            }
            attentionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the group's push status to the server over XMPP and undoes the local toggle when the
     * server does not confirm. msgPushListener stores the requested status on the group before
     * starting the task, so the background step reads it from the group.
     */
    public class PushStatusTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendPushStatus((Void[]) params);
        }

        /**
         * Returns "success", "failed" when there is no usable connection or the server refuses, or
         * null on timeout or exception; handlePushStatusResult treats "failed" and null alike as
         * failure.
         */
        protected String sendPushStatus(Void... Params) {
            XmppConnectionManager.Companion companion = XmppConnectionManager.Companion;
            if (!companion.getInstance().isEffective()) {
                return "failed";
            }

            XMPPConnection conn = companion.getInstance().getConnection();

            String currentjid = group.getName();
            String gpusGroup = group.getPushStatus() ? "open" : "close";
            try {
                final PushStatusIq groupiq = new PushStatusIq(currentjid, gpusGroup);
                // The collector is created before the IQ is sent so that a fast reply with the
                // matching stanza id is not missed, and the finally block cancels it even when
                // sending throws.
                final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(groupiq.getStanzaId()));
                final PushStatusIq res;
                try {
                    conn.sendStanza(groupiq);
                    // nextResult waits up to Smack's default reply timeout and returns null when
                    // no matching reply arrives, which becomes a null result below.
                    res = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                } finally {
                    collector.cancel();
                }

                if (res == null) {
                    Log.i("GroupInfoActivity", "server_unavaiable");
                    return null;
                } else {
                    boolean result = res.isSuccess();
                    if (result) {
                        return "success";
                    } else {
                        return "failed";
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("GroupInfoActivity", "exception");
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            handlePushStatusResult((String) o);
        }

        /**
         * On failure the switch is set to the opposite of the group's stored status and the group
         * then copies the switch. Trace: the user turns push on, the group status becomes true,
         * the server fails, the switch goes to false and the group status is set back to false.
         */
        protected void handlePushStatusResult(String result) {
            if ("success".equals(result)) {
                Log.i("GroupInfoActivity", "result is success");
            } else {
                Log.i("GroupInfoActivity", "result is " + result);
                messagePushSwitch.setCheckedImmediatelyNoEvent(!group.getPushStatus());
                group.setPushStatus(messagePushSwitch.isChecked());
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Copy-group is offered to the owner whose role allows creating groups. A null group or a
     * non-owner gives false; a missing role is logged as an error and treated as allowed.
     */
    private boolean canCreateGroup() {
        final Group g = group;
        if (g == null) {
            Log.i("GroupInfoActivity", "allowCreateGroup group is null");
            return false;
        }
        if (!g.isOwner(AppConfigManager.getInstance().getUsername())) {
            return false;
        }
        Role currentRole = RoleManager.getInstance().getUserMeRole();
        if (currentRole != null) {
            boolean result = currentRole.isAllow_create_group();
            if (!result) {
                Log.i("GroupInfoActivity", "my role is forbidden create group," + currentRole.getId());
            }
            return result;
        } else {
            Log.e("GroupInfoActivity", "my role is null");
            return true;
        }

    }

    /**
     * The entry's key is the used amount and its value the total. Otherwise both are formatted by
     * CapacityUtils and passed total first, then used, to the total_capacity_x_used_x string.
     */
    private void showCapacity(Map.Entry<Long, Long> entry) {
        Log.i("GroupInfoActivity", "curr capacity:" + entry + " max cap:" + entry.getValue());
        // Unlimited needs both parts negative; a negative used amount paired with a real total
        // still goes to the formatted branch.
        if (entry.getKey() < 0 && entry.getValue() < 0) {
            capacityText.setText(ResourceUtils.getString(context, StringResourceIds.no_limit));
        } else {
            String a = CapacityUtils.getShowCapacity(entry.getKey());
            String b = CapacityUtils.getShowCapacity(entry.getValue());
            capacityText.setText(ResourceUtils.getString(context, StringResourceIds.total_capacity_x_used_x, b, a));
        }
    }

    private void showSignStatus(boolean isSign) {
        if (!isSign) {
            signStatusText.setText(ResourceUtils.getString(context, StringResourceIds.group_sign_close));
        } else {
            signStatusText.setText(ResourceUtils.getString(context, StringResourceIds.group_sign_open));
        }
    }

    /**
     * Fills memberList in priority order: owner, non-owner managers sorted by UserSortComparator,
     * the current user when not a manager, attention members, then other members in map order,
     * capped at maxCount user cells. For a plain member with 1 owner, 2 managers, 3 attention
     * users and 20 others: owner 1, managers 3, self 4, attention 7, then one ordinary member
     * makes 8 and the loop stops.
     */
    private void refreshMemberList(ConcurrentMap<String, GroupUser> members) {
        String currentUserName = AppConfigManager.getInstance().getUsername();
        boolean isApplyMgr = group.isOwnerOrManager(currentUserName);
        memberList.clear();
        int count = 0;
        final GroupUser owner = group.getMemberByName(group.getOwner());
        if (owner != null) {
            memberList.add(owner);
            count++;
        }
        int maxCount = isApplyMgr ? 7 : 8; // owner/manager shows at most 7 members (plus the invite cell), others at most 8
        final Map managers = group.getmGroupManagerMap();
        if (managers != null && managers.size() > 0) {
            final ArrayList managersList = new ArrayList();
            for (String m : (Set<String>) managers.keySet()
            ) {
                // The cap is checked before each manager is added and the sort runs after
                // collection, so when managers exceed the room left, which ones are kept depends
                // on the map's key order rather than on the sort.
                if (count >= maxCount) break;
                if (group.isOwner(m)) continue;// the owner is already added
                managersList.add(managers.get(m));
                count++;
            }
            Collections.sort(managersList, new UserSortComparator());
            memberList.addAll(managersList);
        }

        // 增加当前用户
        if (!isApplyMgr) { // 如果不是管理员，则添加当前用户,放置到特别关心列表前
            final GroupUser currentUser = group.getMemberByName(AppConfigManager.getInstance().getUsername());
            if (currentUser != null) {
                memberList.add(currentUser);
                count++;
            }
        }
        // 添加特别关心列表
        final JSONArray attentionList = group.getmAttentionList();
        if (attentionList != null && attentionList.size() > 0) {
            for (int i = 0; i < attentionList.size() && count < maxCount; i++) {
                final String m = attentionList.getString(i);
                final GroupUser ur1 = group.getMemberByName(m);
                // Users already placed as owner, manager or self are skipped; an unknown name
                // gives null, which the next check then skips.
                if (memberList.contains(ur1)) continue;// ignore already add
                if (ur1 != null) {
                    memberList.add(ur1);
                    count++;
                }
            }
        }
        // The duplicate check runs before the cap check, and attention users are skipped in this
        // pass because the attention pass above handled them.
        for (String key : members.keySet()
        ) {
            final GroupUser gu = members.get(key);
            if (memberList.contains(gu)) continue;
            if (count >= maxCount) break;
            if (!(group.isMemberInAttentionList(gu.getUser().getName()))) {// need ignore attention user,because already added it.
                memberList.add(gu);
                count++;
            }
        }
        // The invite cell is appended after the cap, so a manager sees up to 7 users plus this
        // cell, the same 8 cells a plain member can see.
        if (isApplyMgr) { // add the invite cell
            memberList.add("invite_member");
        }
    }

    /**
     * Sends one group property change and reconciles the matching switch with the outcome. value
     * is the new state as text, "true" or "false" for switch keys, or the new name or description
     * for "subject" and "news".
     */
    private void updateGroupSetting(String key, String value) {
        // In off-server mode nothing is sent: name and description edits just show the server-off
        // dialog, and a switch key puts its switch back to the opposite of value without firing
        // listeners. For value "true" the switch returns to false; parseBoolean reads any other
        // text as false, so such a value puts the switch on.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            if ("subject".equals(key) || "news".equals(key)) {
                AkeyChatUtils.showServerOffDialog(this);
                return;
            }
            if ("only_owner_voice".equals(key)) {
                messageBannedSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("akeyidsearchswitch".equals(key)) {
                akeyIdSearchSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("screenshot_punish".equals(key)) {
                screenshotPunishSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("read_screenshot_punish".equals(key)) {
                readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("public_group".equals(key)) {
                publicGroupSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("black_board".equals(key)) {
                blackBoardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("join_direct".equals(key)) {
                joinDirectSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("remoteDestroyAllowed".equals(key)) {
                remoteDestroySwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("memberHide".equals(key)) {
                memberHideSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("forbidden_check_mem_info".equals(key)) {
                forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("forbidden_burn".equals(key)) {
                burnSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("group_info_prohibited".equals(key)) {
                groupInfoProhibitedSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("group_info_allow_members_vote".equals(key)) {
                allowMembersVoteSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("group_nickname_prohibited".equals(key)) {
                nicknameProhibitedSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("leave_group_remind".equals(key)) {
                leaveRemindSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("group_allow_send_card".equals(key)) {
                allowSendCardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            } else if ("allow_group_muc".equals(key)) {
                mucMemberSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
            }
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        // Chooses the progress text by key: subject, news, akeyid, screenshot_punish and
        // black_board have their own texts, and other keys share changeing_group.
        String message = ("subject".equals(key)) ? ResourceUtils.getString(context, StringResourceIds.updateing_group) : (("news".equals(key)) ? ResourceUtils.getString(context, StringResourceIds.updateing_group_description) : (("akeyid".equals(key)) ? ResourceUtils.getString(context, StringResourceIds.setting_akey_id) : (("screenshot_punish".equals(key)) ? ResourceUtils.getString(context, StringResourceIds.setting_screenshot_punish) : (("black_board".equals(key)) ? ResourceUtils.getString(context, StringResourceIds.setting_group_black_board) : ResourceUtils.getString(context, StringResourceIds.changeing_group)))));
        getIBaseActivity().showPGDialog(null, message, true);
        String[] propKeyArray = new String[]{key};
        String[] propValues = new String[]{value};
        // The update runs on the io scheduler and its result is delivered on the main thread,
        // where the switches and text views can be changed.
        GroupManager.getInstance().updateGroupInfoToServerWithRx(group, propKeyArray, propValues).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<String>() {


            @Override
            public void onComplete() {
                getIBaseActivity().dismissPGDialog();
                Log.i("GroupInfoActivity", "update group info finish");
            }

            // Errors are routed into onNext with "failed", so the modify_failed toast and the
            // switch rollback run on the same path as a server refusal.
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.w("GroupInfoActivity", "update group info error");
                getIBaseActivity().dismissPGDialog();
                onNext("failed");
            }

            @Override
            public void onNext(String result) {
                // A result other than "success" is a failure: null or "failed" shows the generic
                // text, other strings are shown as the server's own message. The switch named by
                // key is then flipped back to the opposite of value; name and description have no
                // switch to undo.
                if (!("success".equals(result))) {
                    getIBaseActivity().showToast((result == null || "failed".equals(result)) ? ResourceUtils.getString(context, StringResourceIds.modify_failed) : result);
                    if ("subject".equals(key) || "news".equals(key)) {
                    // ignore
                    } else if ("only_owner_voice".equals(key)) {
                        messageBannedSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("akeyidsearchswitch".equals(key)) {
                        akeyIdSearchSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("screenshot_punish".equals(key)) {
                        screenshotPunishSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("read_screenshot_punish".equals(key)) {
                        readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("public_group".equals(key)) {
                        publicGroupSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("black_board".equals(key)) {
                        blackBoardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("join_direct".equals(key)) {
                        joinDirectSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("remoteDestroyAllowed".equals(key)) {
                        remoteDestroySwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("memberHide".equals(key)) {
                        memberHideSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("forbidden_check_mem_info".equals(key)) {
                        forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("forbidden_burn".equals(key)) {
                        burnSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("group_info_prohibited".equals(key)) {
                        groupInfoProhibitedSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("group_info_allow_members_vote".equals(key)) {
                        allowMembersVoteSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("group_nickname_prohibited".equals(key)) {
                        nicknameProhibitedSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("leave_group_remind".equals(key)) {
                        leaveRemindSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("group_allow_send_card".equals(key)) {
                        allowSendCardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    } else if ("allow_group_muc".equals(key)) {
                        mucMemberSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                    }
                } else {
                    // On success, text edits are written into their views. For screenshot_punish,
                    // turning it on also forces the read-screenshot switch on and disables it;
                    // turning it off enables that switch again.
                    if ("subject".equals(key)) {
                        nicknameText.setText(value);
                    } else if ("news".equals(key)) {
                        descriptionText.setText(value);
                    }else if ("screenshot_punish".equals(key)) {
                        if (screenshotPunishSwitch.isChecked()) {
                            readScreenshotPunishSwitch.setEnabled(false);
                            readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(true);
                        } else {
                            readScreenshotPunishSwitch.setEnabled(true);
                        }
                    }
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.modify_success));
                }
            }
        });
    }

    /**
     * An empty or missing attention list gives a toast instead of opening the special-attention
     * message view for the group.
     */
    private void watchSpecialAttention(View view) {
        JSONArray list = group.getmAttentionList();
        if (list == null || list.size() == 0) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.no_special_atten_mem));
        } else {
            AkeyChatUtils.watchSpecialAttentionMsg(this, group.getName());
        }
    }

    /**
     * Push status is not sent through updateGroupSetting: the group flag is changed first, then
     * PushStatusTask sends it and rolls back by itself. logNormalAppAction records the toggle with
     * its new value.
     */
    private final CompoundButton.OnCheckedChangeListener msgPushListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            group.setPushStatus(isChecked);
            new PushStatusTask().execute(new Void[0]);

            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_10, isChecked + "", 0);

        }

    };

    /**
     * Owner-only: other managers cannot change it from here, matching the disabled state set in
     * refreshGroupDetails. The switch's current state is sent under screenshot_punish and logged.
     */
    private final CompoundButton.OnCheckedChangeListener screenshotPunishListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isOwner) return;
            boolean newChecked = screenshotPunishSwitch.isChecked();
            updateGroupSetting("screenshot_punish", newChecked + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_9, newChecked + "", 0);
        }

    };

    /**
     * Owner-only. While the general screenshot punish is on, the read variant is locked: the
     * switch is disabled and no request is sent.
     */
    private final CompoundButton.OnCheckedChangeListener readScreenshotPunishListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isOwner) return;
            if (screenshotPunishSwitch.isChecked()) { // all screenshot punish is on, read screenshot punish can not be changed

                readScreenshotPunishSwitch.setEnabled(false);
                return;
            }
            updateGroupSetting("read_screenshot_punish", readScreenshotPunishSwitch.isChecked() + "");
        }

    };

    /**
     * Manager-gated toggle of only_owner_voice. The manager switches below follow the same
     * pattern: suppress check, role check, updateGroupSetting with the switch state, then an app
     * action log.
     */
    private final CompoundButton.OnCheckedChangeListener messageBannedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isManager) return;
            updateGroupSetting("only_owner_voice", messageBannedSwitch.isChecked() + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_11, isChecked + "", 0);

        }

    };

    /**
     * The switch shows the inverse of the group's forbidden-black-board flag, as set in init and
     * refreshGroupDetails, while the value sent under black_board is the switch state itself.
     */
    private final CompoundButton.OnCheckedChangeListener blackBoardListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isManager) return;
            updateGroupSetting("black_board", blackBoardSwitch.isChecked() + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_18, isChecked + "", 0);

        }

    };

    /**
     * Sends the isChecked argument rather than reading the switch, unlike most of its neighbours.
     */
    private final CompoundButton.OnCheckedChangeListener allowSendCardListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isManager) return;
            updateGroupSetting("group_allow_send_card", isChecked + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_16, isChecked + "", 0);

        }

    };

    private final CompoundButton.OnCheckedChangeListener akeyIdSearchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isManager) return;
            updateGroupSetting("akeyidsearchswitch", akeyIdSearchSwitch.isChecked() + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_20, isChecked + "", 0);

        }

    };
    /**
     * Sends public_group without logging an app action.
     */
    private final CompoundButton.OnCheckedChangeListener publicGroupListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isManager) return;
            updateGroupSetting("public_group", publicGroupSwitch.isChecked() + "");
        }

    };

    /**
     * Sends allow_group_muc; visibility of this switch's row is handled separately by
     * setMucVisible.
     */
    private final CompoundButton.OnCheckedChangeListener mucMemberListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isManager) return;
            updateGroupSetting("allow_group_muc", mucMemberSwitch.isChecked() + "");

            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_27, isChecked + "", 0);

        }

    };

    /**
     * The row is shown when global VoIP support is on and the caller asks for it; a call with true
     * can still hide it when VoIP support is off.
     */
    private void setMucVisible(boolean visible) {
        // if global config is not support, just hidden
        final boolean globalSupport = (AppConfigManager.getInstance().isGlobalSupportVoip() && visible);
        mucMemberLayout.setVisibility((globalSupport) ? View.VISIBLE : View.GONE);

    }

    /**
     * Sends join_direct with the switch state and logs the toggle.
     */
    private final CompoundButton.OnCheckedChangeListener joinDirectListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isManager) return;
            updateGroupSetting("join_direct", joinDirectSwitch.isChecked() + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_13, isChecked + "", 0);

        }

    };

    /**
     * When suppressListener is set, this listener consumes it: it returns and clears the flag, so
     * the AllowFlag handler's programmatic setChecked is not sent back and the next user toggle
     * goes through.
     */
    private final CompoundButton.OnCheckedChangeListener allowMembersVoteListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) {
                suppressListener = false;
                return;
            }
            if (!isManager) return;
            updateGroupSetting("group_info_allow_members_vote", allowMembersVoteSwitch.isChecked() + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_17, isChecked + "", 0);

        }

    };

    /**
     * Hides the public-group row when addresses are hidden globally; when they are shown, the row
     * still hides for a group whose info is prohibited. The null check on publicGroupLayout covers
     * AddressHideEvent or GroupInfoProhibitEvent arriving before init assigns it.
     */
    private void updatePublicGroupLayout() {
        boolean hide = !AppConfigManager.getInstance().isShowAddress();
        if (group != null && !hide) {
            hide = group.isProhibitedGroupInfo();//  the global switch is open, and group is prohibited
        }
        if (publicGroupLayout != null) {
            publicGroupLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sends forbidden_check_mem_info; the member click handler reads the same group flag to block
     * non-managers from opening member profiles.
     */
    private final CompoundButton.OnCheckedChangeListener forbiddenCheckMemInfoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isManager) return;
            updateGroupSetting("forbidden_check_mem_info", forbiddenCheckMemInfoSwitch.isChecked() + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_14, isChecked + "", 0);

        }

    };

    /**
     * Sends group_info_prohibited; other members' screens react through GroupInfoProhibitEvent
     * handling.
     */
    private final CompoundButton.OnCheckedChangeListener groupInfoProhibitedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isManager) return;
            updateGroupSetting("group_info_prohibited", groupInfoProhibitedSwitch.isChecked() + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_21, isChecked + "", 0);

        }

    };

    private final CompoundButton.OnCheckedChangeListener nicknameProhibitedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Same one-shot rule as the vote listener. The NicknameProhibitEvent handler sets
            // suppressListener before calling setChecked, and this branch consumes the flag and
            // clears it.
            if (suppressListener) {
                suppressListener = false;
                return;
            }
            if (!isManager) return;
            updateGroupSetting("group_nickname_prohibited", nicknameProhibitedSwitch.isChecked() + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_22, isChecked + "", 0);
        }

    };

    /**
     * Manager-only. Opens the editor with mod_type 6 and request code 6; onActivityResult then
     * sends "subject" when the returned name differs from the current one.
     */
    private void onGroupNameClick(View view) {
        if (!isManager)
            return;
        final Intent intent = new Intent();
        intent.setClass(context, UserInfoModActivity.class);
        if (group != null) {
            intent.putExtra("from_name", group.getSimpleName());
        }
        intent.putExtra("mod_type", 6);
        intent.putExtra("group_name", group.getNickName());
        startActivityForResult(intent, 6);
    }

    /**
     * Same flow as the name editor, with code 7 for the description, which onActivityResult sends
     * as "news".
     */
    private void onDescriptionClick(View view) {
        if (!isManager) return;
        final Intent intent = new Intent();
        intent.setClass(context, UserInfoModActivity.class);
        if (group != null) {
            intent.putExtra("from_name", group.getSimpleName());
        }
        intent.putExtra("mod_type", 7);
        intent.putExtra("group_description", group.getNews());
        startActivityForResult(intent, 7);
    }

    /**
     * Managers outside off-server mode go to ModifyAsimIdActivity. It is started without a result
     * code; the AkeyIdModifyEvent handler below updates the shown id when a matching success event
     * arrives.
     */
    private void onAkeyIdClick(View view) {
        if (group != null) {
            group.getAkeyId();
            if (!isManager) {
                return;
            }
            if (AppConfigManager.getInstance().isOffServerModel()) {
                AkeyChatUtils.showServerOffDialog(this);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, ModifyAsimIdActivity.class);
            intent.putExtra("set_akey_id_type_key", 1);
            intent.putExtra("set_akey_id_group_key", group.getSimpleName());
            startActivity(intent);
        }

    }

    private void onNicknameClick(View view) {
        openNicknameEdit();
    }

    /**
     * Opens the alias editor with the current alias and request code 25; onActivityResult turns
     * the result into a GroupAliasEvent. The current username must resolve to a member, because
     * its alias is read for the editor.
     */
    private void openNicknameEdit() {
        if (group != null) {
            if (AppConfigManager.getInstance().isOffServerModel()) {
                AkeyChatUtils.showServerOffDialog(this);
                return;
            }
            final Intent intent = new Intent();
            intent.setClass(context, UserInfoModActivity.class);
            if (group != null) {
                intent.putExtra("from_name", group.getSimpleName());
            }
            intent.putExtra("mod_type", 25);
            intent.putExtra("group_alias", group.getMemberByName(AppConfigManager.getInstance().getUsername()).getmNickname());
            startActivityForResult(intent, 25);
        }
    }

    /**
     * An open sign-in goes to the ranking screen with the original aim_group extra; a closed one
     * opens the settings screen preloaded with the group's sign password and flags, keyed by the
     * simple name.
     */
    private void onSignClick(View view) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        Intent intent;
        if (group.isOpenOfSign()) {
            intent = new Intent(this, SignRankListActivity.class);
            intent.putExtra("aim_group", this.getIntent().getStringExtra("aim_group"));

        } else {
            intent = new Intent(this, SignSettingActivity.class);
            intent.putExtra("sign_in_message", group.getPasswordOfSign());
            intent.putExtra("sign_in_switch", group.isOpenOfSign());
            intent.putExtra("sign_in_public", group.isPublicOfSign());
            intent.putExtra("sign_in_auto", group.isAutoOfSign());
            intent.putExtra("aim_group", group.getSimpleName());
        }
        startActivity(intent);
    }

    /**
     * Manager-only; opens the cloud drive in manage mode for the group's full name.
     */
    private void onCloudClick(View view) {
        if (!isManager) {
            Log.w("GroupInfoActivity", "you are not mgr");
            return;
        }
        AkeyChatUtils.startCloudDriverActivity(getIBaseActivity(), "group_ak_cloud_manage", group.getName(), 0L, false);
    }


    /**
     * Opens the speaking-frequency screen; the chosen value reappears through
     * refreshSpeakFrequency on resume or on a GroupHolder event.
     */
    private void onSpeakClick(View view) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        final Intent intent = new Intent(this, SetSpeakFrequencyActivity.class);
        intent.putExtra("group_speak_frequency", group.getSimpleName());
        startActivity(intent);
    }

    /**
     * Resolves the group, caches roles and session id, binds views and wires click and switch
     * listeners. When the group cannot be resolved it logs and finishes without binding any view,
     * and onResume checks the same null group again.
     */
    private void init() {
        // Registered first so that events posted during init, such as the GroupInfoProhibitEvent below,
        // reach this activity. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        String groupName = getIntent().getStringExtra("aim_group");
        // aim_group is turned into a simple name first, and the lookup is done by that simple
        // name.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(groupName));
        if (group != null) {
            isManager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
            isOwner = group.isOwner(AppConfigManager.getInstance().getUsername());
            // The session is looked up by the raw extra; when none exists, the id is derived so
            // capacity queries still have a session id.
            AKSessionBean sessionBean = SessionManager.getInstance().getAKSession(groupName);
            if (sessionBean != null) {
                sessionId = sessionBean.getSessionId();
            } else {
                final String username = AppConfigManager.getInstance().getUsername();
                sessionId = StringUtils.getSessionIdByName(group.getSimpleName(), username);
            }

            backText = findViewById(ResourceIds.tv_title_back);
            backText.setOnClickListener(this::onBackClick);
            avatarImage = (CircleImageView) findViewById(ResourceIds.group_avatar_img);
            nicknameText = (TextView) findViewById(ResourceIds.group_nick_text);
            nicknameText.setSelected(true);
            memberCountText = (TextView) findViewById(ResourceIds.group_member_count);
            memberDividerView = findViewById(ResourceIds.v_member_divider);
            memberCountText.setOnClickListener(this::onMemberCountClick);

            ownerText = (TextView) findViewById(ResourceIds.group_owner_text);
            ownerText.setSelected(true);
            descriptionText = (TextView) findViewById(ResourceIds.group_description_text);
            akeyIdText = (TextView) findViewById(ResourceIds.group_akey_id);
            attentionGrid = (GridView) findViewById(ResourceIds.special_attn_list_g_view);
            messagePushSwitch = (AKSwitchBtn) findViewById(ResourceIds.groupchat_msg_push_toggle_btn);
            screenshotPunishSwitch = findViewById(ResourceIds.groupchat_screenshotpunish_toggle_btn);
            readScreenshotPunishSwitch = findViewById(ResourceIds.groupchat_screenshotpunish_read_toggle_btn);
            messageBannedSwitch = (AKSwitchBtn) findViewById(ResourceIds.groupchat_msg_banned_toggle_btn);
            blackBoardSwitch = (AKSwitchBtn) findViewById(ResourceIds.groupchat_msg_black_board_toggle_btn);
            akeyIdSearchSwitch = (AKSwitchBtn) findViewById(ResourceIds.allow_search_by_akey_id);
            publicGroupSwitch = (AKSwitchBtn) findViewById(ResourceIds.groupchat_public_group_toggle_btn);
            joinDirectSwitch = (AKSwitchBtn) findViewById(ResourceIds.tb_join_direct);
            groupInfoProhibitedSwitch = (AKSwitchBtn) findViewById(ResourceIds.groupchat_info_prohibited);
            nicknameProhibitedSwitch = (AKSwitchBtn) findViewById(ResourceIds.groupchat_nickname_prohibited);
            allowMembersVoteSwitch = (AKSwitchBtn) findViewById(ResourceIds.tb_allow_members_vote);
            forbiddenCheckMemInfoSwitch = (AKSwitchBtn) findViewById(ResourceIds.tbForbiddenCheckMemInfo);
            forbiddenCheckMemInfoLayout = findViewById(ResourceIds.llForbiddenCheckGroupMemInfo);
            forbiddenCheckMemInfoLayout.setVisibility(View.VISIBLE);

            memberHideSwitch = (AKSwitchBtn) findViewById(ResourceIds.switch_btn_mem_hide);
            leaveRemindSwitch = (AKSwitchBtn) findViewById(ResourceIds.switch_btn_leave_group_remind);
            remoteDestroySwitch = (AKSwitchBtn) findViewById(ResourceIds.tb_allow_remote_destroy);
            burnSwitch = (AKSwitchBtn) findViewById(ResourceIds.tbBurn);
            burnLayout = findViewById(ResourceIds.llForbiddenBurn);
            TextView tv_same_group = (TextView) (this.findViewById(ResourceIds.tv_special_att));
            tv_same_group.setOnClickListener(this::watchSpecialAttention);
            publicGroupLayout = findViewById(ResourceIds.public_group_layout);
            // Called right after publicGroupLayout is found, so its null check passes and the
            // initial visibility is applied.
            updatePublicGroupLayout();
            findViewById(ResourceIds.qr_code).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (group != null) {
                        //如果点击后显示二维码
                        AkeyChatUtils.startQRCodeActivity(GroupInfoActivity.this, "groupinfo", group.getSimpleName(), null);
                    }
                }

            });

            // Builds an outgoing card message describing the group (simple name, nickname, id,
            // avatar URL, card_type "group") and passes it to prepareTransmitMsg to pick
            // recipients. The JSON is stored both as content and as parsed card info, and the
            // unique id ties the forwarding tip to this message.
            findViewById(ResourceIds.share_group_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (group != null) {
                        if (AppConfigManager.getInstance().isOffServerModel()) {
                            AkeyChatUtils.showServerOffDialog(GroupInfoActivity.this);
                            return;
                        }
                        ChatMessage message = new ChatMessage();
                        JSONObject jso = new JSONObject();
                        message.setReadStatus("read");
                        message.setDir("send_message");
                        message.setFrom(UserManager.getInstance().getUserMe().getJID());
                        message.setType("card");
                        message.setDestroy("never_burn");
                        message.setmAttention(null);
                        // Time and timestamp come from separate getRightTime calls, the first
                        // formatted as a date and the second kept as its raw number in text form.
                        message.setTime(TimeUtils.getDate(TimeUtils.getRightTime()));
                        message.setTimestamp(TimeUtils.getRightTime() + "");
                        message.setSecurity("encryption");
                        MessageManager.setSecurity(message, true);
                        message.setUniqueId(StringUtils.genMessageUniqueId());
                        jso.put("name", group.getSimpleName());
                        jso.put("nickname", group.getNickName());
                        jso.put("akeyid", group.getAkeyId());
                        jso.put("photo_thumb_url", group.getAvatarUrl());
                        jso.put("card_type", "group");
                        message.setContent(jso.toString());
                        message.loadsCardInfo(jso.toString());
                        GlobalValueProvider.setForwardTip(message.getUniqueId(), StringResourceIds.dialog_share_card);
                        AkeyChatUtils.prepareTransmitMsg(message, GroupInfoActivity.this);

                    }

                }

            });

            transferOwnerLayout = findViewById(ResourceIds.transfer_group_owner_layout);
            // Owner-only and online: opens the user picker in select_a_user_transfer mode for this
            // group.
            transferOwnerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (group != null) {
                        if (!isOwner) {
                            return;
                        }
                        if (AppConfigManager.getInstance().isOffServerModel()) {
                            AkeyChatUtils.showServerOffDialog(GroupInfoActivity.this);
                            return;
                        }
                        Intent userList = new Intent();
                        userList.setClass(context, UserListActivity.class);
                        userList.putExtra("purpose", "select_a_user_transfer");
                        userList.putExtra("aim_group", group.getSimpleName());
                        startActivity(userList);
                    }
                }

            });
            nicknameLayout = findViewById(ResourceIds.set_group_nickname_layout);
            myNicknameText = (TextView) findViewById(ResourceIds.my_group_nick_txt);

            // Non-managers lose the nickname row when nickname changes are prohibited; the
            // NicknameProhibitEvent handler later toggles the same row.
            if (group != null && group.isProhibitedNickname() && (!(group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())))) {
                nicknameLayout.setVisibility(View.GONE);
            }

            refreshMyNickname();
            nicknameLayout.setOnClickListener(this::onNicknameClick);

            exitGroupText = (TextView) findViewById(ResourceIds.exit_group_btn);
            // Owners see the dissolve label and the same click handler then opens the dissolve
            // dialog; others see the leave label.
            if (isOwner) {
                exitGroupText.setText(ResourceUtils.getString(context, StringResourceIds.dissolution_group_btn));
            } else {
                exitGroupText.setText(ResourceUtils.getString(context, StringResourceIds.exit_group_btn));
            }

            exitGroupText.setOnClickListener(this::onExitGroupClick);
            copyGroupText = (TextView) findViewById(ResourceIds.copy_group);

            // Copy-group is shown to the owner only when canCreateGroup allows it; non-owners
            // never get its click listener.
            if (isOwner) {
                boolean canCreateGroup = canCreateGroup();//可以创建群，则显示复制群，否则隐藏
                copyGroupText.setVisibility(canCreateGroup ? View.VISIBLE : View.GONE);
                copyGroupText.setOnClickListener(this::onCopyGroupClick);
            } else {
                copyGroupText.setVisibility(View.GONE);
            }
            destroyAllMessagesText = (TextView) findViewById(ResourceIds.destroy_group_all_messages);
            // Destroying all messages is offered to the owner unless the flavor hides remote
            // actions.
            if (isOwner && !AppFlavor.needHideRemote()) {
                destroyAllMessagesText.setVisibility(View.VISIBLE);
                destroyAllMessagesText.setOnClickListener(this::onDestroyAllMessagesClick);
            } else {
                destroyAllMessagesText.setVisibility(View.GONE);
            }

            groupChatText = (TextView) findViewById(ResourceIds.group_chat_btn);
            // FLAG_ACTIVITY_CLEAR_TOP reuses a chat activity already on the back stack and
            // finishes those above it; the security flag from AKeyManager is passed as the start
            // mode.
            groupChatText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, GroupChatActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("message.prop.chattype", "group");
                    intent.putExtra("aim_group", group.getName());
                    intent.putExtra("start_mode_key", AKeyManager.isSecurity());
                    startActivity(intent);
                }

            });

            // Initial states are set with setCheckedImmediatelyNoEvent before listeners are
            // attached, so loading them does not reach the server; switches given no value here
            // get theirs in refreshGroupDetails from onResume.
            if (group != null) {
                messagePushSwitch.setOnCheckedChangeListener(this.msgPushListener);

                screenshotPunishSwitch.setCheckedImmediatelyNoEvent(group.isScreenShotPunish());
                screenshotPunishSwitch.setOnCheckedChangeListener(this.screenshotPunishListener);
                // A checked general screenshot punish disables the read variant from the start.
                if (screenshotPunishSwitch.isChecked()) {
                    readScreenshotPunishSwitch.setEnabled(false);
                }
                readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(group.isReadScreenShotPunish());
                readScreenshotPunishSwitch.setOnCheckedChangeListener(this.readScreenshotPunishListener);


                // The read-screenshot row hides on an old server, when the read-only icon is off,
                // or when screenshot support is on; the general row below hides when screenshot
                // support is on.
                if (AppConfigManager.getInstance().isOldServer(AppConstants.appVersionTriple) || !AppConfigManager.getInstance().isShowOnlyReadIcon() || AppConfigManager.getInstance().supportScreenshot()) {
                    findViewById(ResourceIds.ll_group_info_publish_read).setVisibility(View.GONE);
                }

                if (AppConfigManager.getInstance().supportScreenshot()) {
                    (findViewById(ResourceIds.ll_group_info_publish)).setVisibility(View.GONE);
                }

                messageBannedSwitch.setOnCheckedChangeListener(this.messageBannedListener);

                // Shows the inverse of isForbiddenBlackBoard, matching what black_board sends
                // back.
                blackBoardSwitch.setCheckedImmediatelyNoEvent(!group.isForbiddenBlackBoard());
                blackBoardSwitch.setOnCheckedChangeListener(this.blackBoardListener);

                // This switch is looked up here rather than with the others above, and gets its
                // stored value before its listener.
                allowSendCardSwitch = (AKSwitchBtn) findViewById(ResourceIds.tbCard);
                Log.d("GroupInfoActivity", "value is " + group.isAllowSendCard());
                allowSendCardSwitch.setCheckedImmediatelyNoEvent(group.isAllowSendCard());
                allowSendCardSwitch.setOnCheckedChangeListener(this.allowSendCardListener);

                akeyIdSearchSwitch.setOnCheckedChangeListener(this.akeyIdSearchListener);

                publicGroupSwitch.setOnCheckedChangeListener(this.publicGroupListener);
                joinDirectSwitch.setOnCheckedChangeListener(this.joinDirectListener);
                forbiddenCheckMemInfoSwitch.setOnCheckedChangeListener(this.forbiddenCheckMemInfoListener);
                groupInfoProhibitedSwitch.setOnCheckedChangeListener(this.groupInfoProhibitedListener);
                nicknameProhibitedSwitch.setOnCheckedChangeListener(this.nicknameProhibitedListener);
                allowMembersVoteSwitch.setOnCheckedChangeListener(this.allowMembersVoteListener);

                memberHideSwitch.setOnCheckedChangeListener(this.memberHideListener);
                leaveRemindSwitch.setOnCheckedChangeListener(this.leaveRemindListener);
                remoteDestroySwitch.setOnCheckedChangeListener(this.remoteDestroyListener);
                burnSwitch.setOnCheckedChangeListener(this.burnListener);

                // The id text is filled only once an id has been set; otherwise the layout's
                // default text stays.
                if (group.hadSetAkeyId()) {// if inited akeyid
                    akeyIdText.setText(group.getAkeyId());
                }
            }

            elementGrid = (GridView) findViewById(ResourceIds.group_element_grid);
            memberAdapter = new GroupElementAdapter(memberList, group);
            elementGrid.setAdapter(memberAdapter);
            elementGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

            attentionAdapter = new GroupElementAdapter(attentionList, group);
            attentionGrid.setAdapter(attentionAdapter);
            attentionGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // Reads the GroupUser stored as a tag on the cell's avatar view and opens the add or
            // cancel special-attention menu for that user. Returning true consumes the long click
            // even when no user is found, so no click follows it.
            attentionGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    GroupUser groupUser = (GroupUser) view.findViewById(ResourceIds.group_element_avatar_img).getTag(-835572091);
                    if (groupUser == null) {
                        Log.w("GroupInfoActivity", "group user is null");
                        return true;
                    }
                    User user = groupUser.getUser();
                    if (user == null) {
                        Log.w("GroupInfoActivity", "group user is null");
                        return true;
                    }
                    ArrayList<AKeyMenuOperation> list = new ArrayList<>();
                    AkeyChatUtils.doAddOrCancelSpecialAttentionOperation(list, user, GroupInfoActivity.this, group);
                    return true;
                }
            });
            // Member-grid long clicks go to GroupMemberLongClickListener with the same group
            // instance.
            memberAdapter.longClickListener = new GroupMemberLongClickListener(getIBaseActivity(), group);
            // Cells carry either a GroupUser or the invite String as a tag on the avatar view, and
            // the tag's type picks the branch.
            memberAdapter.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent();
                    Object o = v.findViewById(ResourceIds.group_element_avatar_img).getTag(-835572091);
                    if (o instanceof GroupUser) {
                        final User user = ((GroupUser) o).getUser();
                        if (user == null) {
                            Log.w("GroupInfoActivity", "null user");
                            return;
                        }
                        // When the group forbids checking member info, non-managers get no
                        // profile; the click is only logged.
                        if (group.isForbiddenCheckMemInfo() && (!(group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())))) {
                            Log.w("GroupInfoActivity", "is not owner or manager and forbidden check member info");
                            return;
                        }
                        User currentUser = UserManager.getInstance().getUserMe();
                        // Tapping one's own cell opens ProfileActivity instead of the group member
                        // view.
                        if (currentUser != null && currentUser.getJID().equals(user.getJID())) {
                            startActivity(new Intent(context, ProfileActivity.class));
                            return;
                        }
                        intent.putExtra("aim_user", user.getJID());
                        intent.putExtra("group_mode", 1);
                        intent.putExtra("group_name_key", group.getSimpleName());
                        intent.setClass(GroupInfoActivity.this, UserInfoActivity.class);
                        startActivity(intent);
                    } else if (o instanceof String) {// the invite cell at the end
                        if (AppConfigManager.getInstance().isOffServerModel()) {
                            AkeyChatUtils.showServerOffDialog(GroupInfoActivity.this);
                            return;
                        }
                        // The picker runs in multi-select mode with request code 20 to add members
                        // to this group.
                        intent.setClass(context, UserListActivity.class);
                        intent.putExtra("purpose", "add_group_member");
                        intent.putExtra("aim_group", group.getSimpleName());
                        intent.putExtra("radioMode", false);//不是单选模式
                        GroupInfoActivity.this.startActivityForResult(intent, 20);
                    }

                }

            };

            // Managers choose a new avatar. onActivityResult handles code 3 as an album pick and 4
            // as a camera shot, both followed by a crop whose result returns as code 5.
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isManager) return;
                    AkeyChatUtils.showDialogChooseImage(getIBaseActivity());
                }

            });

            nicknameText.setOnClickListener(this::onGroupNameClick);
            descriptionText.setOnClickListener(this::onDescriptionClick);
            akeyIdText.setOnClickListener(this::onAkeyIdClick);

            capacityText = findViewById(ResourceIds.group_cap_tv);
            capacityText.setSelected(true);
            // Tapping the capacity row opens cloud management through onCloudClick, which is
            // manager-only.
            findViewById(ResourceIds.group_cap_layout).setOnClickListener(v -> onCloudClick(v));

            // The burn row hides when the server lacks burn support; SupportEvent can show or hide
            // it later.
            if (!AppConfigManager.getInstance().isSupportBurnFeature()) {
                burnLayout.setVisibility(View.GONE);
            }

            // Non-managers get the info prohibition applied to the rows at once through the
            // GroupInfoProhibitEvent handler; managers skip it since that handler keeps the rows
            // visible for them.
            if (!isManager) {
                EventBusHelper.sendEvent(new GroupInfoProhibitEvent(group.isProhibitedGroupInfo()));
            }

            signGroupLayout = findViewById(ResourceIds.sign_group_layout);
            signStatusText = (TextView) findViewById(ResourceIds.group_sign_status);
            showSignStatus(group.isOpenOfSign());
            signGroupLayout.setOnClickListener(this::onSignClick);
            // Sign-in settings are shown to the owner; refreshGroupDetails applies the same rule
            // again on each refresh.
            if (isOwner) {
                signGroupLayout.setVisibility(View.VISIBLE);
            } else {
                signGroupLayout.setVisibility(View.GONE);
            }
            speakLayout = findViewById(ResourceIds.set_group_speak_layout);
            speakSizeLayout = findViewById(ResourceIds.set_group_speak_size_layout);
            speakLinesLayout = findViewById(ResourceIds.set_group_speak_lines_layout);
            speakText = (TextView) findViewById(ResourceIds.group_speak_txt);
            speakLayout.setOnClickListener(this::onSpeakClick);

            findViewById(ResourceIds.group_file).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Group files can be browsed only in security mode; otherwise a toast explains
                    // the refusal.
                    if (!AKeyManager.isSecurity()) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.no_sec_mode_forbidden_check_attach));
                        return;
                    }
                    AkeyChatUtils.startCloudDriverActivity(getIBaseActivity(), "group_ak_cloud_check", group.getName(), 0L, false);

                }
            });

            View complain = findViewById(ResourceIds.complain);
            // The complain row hides per server config, but its click listener is attached either
            // way.
            if (AppConfigManager.getInstance().needHideComplain()) {
                complain.setVisibility(View.GONE);
            }
            complain.setOnClickListener(this::onComplainClick);
            visibleDayText = findViewById(ResourceIds.visible_day);
            visibleDayText.setOnClickListener(this::onVisibleDayClick);
            groupChatVisibleLayout = findViewById(ResourceIds.group_chat_visible);
            managerVisibleDayText = findViewById(ResourceIds.manager_visible_day);

            managerChatVisibleLayout = findViewById(ResourceIds.manager_group_chat_visible);
            managerChatVisibleLayout.setOnClickListener(this::onManagerVisibleDayClick);

            mucMemberSwitch = (AKSwitchBtn) findViewById(ResourceIds.switch_btn_muc_member);
            mucMemberSwitch.setOnCheckedChangeListener(this.mucMemberListener);
            mucMemberLayout = findViewById(ResourceIds.ll_muc_member);

            seeMemberStatusLayout = findViewById(ResourceIds.layout_see_member_status);

            // Storage texts are filled before the receipt views are looked up last; until then
            // refreshReceiptStatus does nothing.
            refreshStorageDays();
            wrongReceiptText = (TextView) findViewById(ResourceIds.txt_wrong_for_receipt);
            receiptStatusText = (TextView) findViewById(ResourceIds.txt_receipt_status);


        } else {
            // Finishing here leaves every view field null; onResume also finishes on a null group
            // before touching them.
            Log.w("GroupInfoActivity", "group is null");
            finish();
        }
    }

    private void onComplainClick(View view) {
        AkeyChatUtils.complaintUser(this, group.getName(), "mucroom");
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Shows a fixed tip about chat visibility; its positive button dismisses through
     * DismissClickListener.
     */
    private void onVisibleDayClick(View view) {
        if (tipDialog == null) {
            tipDialog = new AKeyDialog(this);
            tipDialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.know), new DismissClickListener(this));
            tipDialog.setTip(ResourceUtils.getString(context, StringResourceIds.chat_set_5));
        }
        tipDialog.show();
    }

    /**
     * Opens the storage-day setting when the user is a manager and their role allows setting
     * storage days; otherwise the click does nothing.
     */
    private void onManagerVisibleDayClick(View view) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        final Role myRole = RoleManager.getInstance().getUserMeRole();
        if (isManager && myRole != null && myRole.isAllow_app_set_storage_day()) {
            final Intent intent = new Intent(this, SetGroupStorageDayActivity.class);
            intent.putExtra("group_info_storage_day_type", group.getSimpleName());
            startActivity(intent);
        }
    }

    /**
     * Sends memberHide; other devices react through GroupMemberHideEvent, which reapplies
     * updateMemberVisibility.
     */
    private final CompoundButton.OnCheckedChangeListener memberHideListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isManager) return;
            updateGroupSetting("memberHide", memberHideSwitch.isChecked() + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_23, isChecked + "", 0);

        }

    };

    /**
     * Sends leave_group_remind; LevelGroupRemindInfoEvent later resyncs this switch from the
     * event's group.
     */
    private final CompoundButton.OnCheckedChangeListener leaveRemindListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isManager) return;
            updateGroupSetting("leave_group_remind", leaveRemindSwitch.isChecked() + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_24, isChecked + "", 0);
        }

    };

    /**
     * Sends remoteDestroyAllowed with the switch state and logs the toggle.
     */
    private final CompoundButton.OnCheckedChangeListener remoteDestroyListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isManager) return;
            updateGroupSetting("remoteDestroyAllowed", remoteDestroySwitch.isChecked() + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_19, isChecked + "", 0);
        }

    };

    /**
     * Sends forbidden_burn; GroupForbiddenBurnEvent later resyncs the switch from the group.
     */
    private final CompoundButton.OnCheckedChangeListener burnListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListener) return;
            if (!isManager) return;
            updateGroupSetting("forbidden_burn", burnSwitch.isChecked() + "");
            AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_15, isChecked + "", 0);

        }

    };

    /**
     * Off-server mode shows the server dialog. When checkIsConnected reports no connection nothing
     * more happens here; owners get the dissolve dialog, others the leave dialog.
     */
    private void onExitGroupClick(View view) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        if (AkeyChatUtils.checkIsConnected()) {
            if (isOwner) {
                showDissolveDialog();
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * Dismisses the confirm dialog, then starts the copy when connected; the ChatStartEvent
     * handler shows the success toast and opens the new chat.
     */
    private void copyGroup(AKeyDialog dialog, View v) {
        dialog.dismiss();
        if (AkeyChatUtils.checkIsConnected()) {
            IBaseActivity activity = getIBaseActivity();
            AkeyChatUtils.handleCopyGroupClick(group, activity);
        } else {
            AkeyChatUtils.showToast(StringResourceIds.message_server_unavailable);
            Log.w("GroupInfoActivity", "The client is disconnected, can not send packet");
        }
    }

    private static void cancelCopyDialog(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * canCreateGroup is checked again at click time, so a role change after the button was shown
     * blocks the copy.
     */
    private void onCopyGroupClick(View view) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        boolean canCreateGroup = canCreateGroup();
        if (!canCreateGroup) return;
        final AKeyDialog dialog = new AKeyDialog(getIBaseActivity().getContext());
        dialog.setTitle(ResourceUtils.getString(getIBaseActivity().getContext(), StringResourceIds.copy_group));
        dialog.setMessage(ResourceUtils.getString(getIBaseActivity().getContext(), StringResourceIds.copy_group_dialog_messag));
        // Touching outside does not cancel; the user must choose ok or cancel.
        dialog.setCanceledOnTouchOutside(false).setPositiveButton(ResourceUtils.getString(getIBaseActivity().getContext(), StringResourceIds.ok), v -> copyGroup(dialog, v)).setNegativeButton(ResourceUtils.getString(getIBaseActivity().getContext(), StringResourceIds.cancel), v -> cancelCopyDialog(dialog, v));
        dialog.show();
    }

    /**
     * Connected clients hand the group to destroyGroupAllMsgs; otherwise a server-unavailable
     * toast is shown and the action is logged.
     */
    private void onDestroyAllMessagesClick(View view) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        if (AkeyChatUtils.checkIsConnected()) {
            AkeyChatUtils.destroyGroupAllMsgs(getIBaseActivity(), group);
        } else {
            AkeyChatUtils.showToast(StringResourceIds.message_server_unavailable);
            Log.w("GroupInfoActivity", "The client is disconnected, can not send packet");
        }
    }

    private void dismissProgress() {
        getIBaseActivity().dismissPGDialog();
    }

    /**
     * The checkbox state is read after dismiss but before the task runs; it becomes the
     * messageBurn flag passed to AkeyChatUtils.destroyGroup with the group's full name.
     */
    private void confirmDestroyGroup(final AKeyDialog bsDialog, View view) {
        bsDialog.dismiss();
        final Boolean messageBurn = bsDialog.getChecked();
        new RunOperationTask(() -> destroyGroup(messageBurn), StringResourceIds.desing_group, true, getIBaseActivity()).execute("desgroup");
    }

    private void destroyGroup(Boolean messageBurn) {
        AkeyChatUtils.destroyGroup(group.getName(), messageBurn.booleanValue());
    }

    /**
     * Emits a single capacity entry for sessionId and completes; queryMiyunCapacity subscribes on
     * the io scheduler, so the query runs off the main thread.
     */
    private void querySyncCapacity(ObservableEmitter<Map.Entry<Long, Long>> e) {
        e.onNext(SyncManager.getSingleton().queryAkeyCloudCapacity(sessionId));
        e.onComplete();
    }

    private static void cancelDestroyDialog(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Returns its argument unchanged so it fits the map step; the work is the refreshPY call on
     * every member of the group.
     */
    private Object refreshMemberPinyin(String ignoreValue) {
        for (String key : group.getMemberMap().keySet()) {
            final GroupUser gu = group.getMemberMap().get(key);
            gu.refreshPY();
        }
        return ignoreValue;
    }

    // refreshes the members' pinyin, then opens the whole member list
    final void openWholeMemberList() {
        Observable.just("").map(this::refreshMemberPinyin).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Object>() {

            // The list opens whether the refresh succeeds or throws, and both paths dismiss a
            // progress dialog first.
            @Override
            public void onError(Throwable e) {
                getIBaseActivity().dismissPGDialog();
                final Intent intent = new Intent();
                intent.setClass(context, UserListActivity.class);
                intent.putExtra("purpose", "display_whole_group_member");
                intent.putExtra("purpose", "display_whole_group_member");
                intent.putExtra("aim_group", group.getSimpleName());
                startActivity(intent);
            }

            @Override
            public void onNext(Object o) {
                getIBaseActivity().dismissPGDialog();
                final Intent intent = new Intent();
                intent.setClass(context, UserListActivity.class);
                intent.putExtra("purpose", "display_whole_group_member");
                intent.putExtra("aim_group", group.getSimpleName());
                startActivity(intent);
            }
        });
    }

    /**
     * A thrown exception leaves result null, which handleExitGroupResult then receives as the
     * outcome for the captured group.
     */
    private void quitGroup() {
        String result = null;
        final Group currentGroup = group;
        final String cn = group.getName();
        try {
            result = GroupManager.getInstance().quitFromExistGroup(cn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GroupManager.getInstance().handleExitGroupResult(currentGroup, result);
    }

    private void confirmQuitGroup(final AKeyDialog dialog, View view) {
        dialog.dismiss();
        // The leave runs through RunOperationTask with the quiting_group progress text and the
        // "quitgroup" tag.
        new RunOperationTask(() -> quitGroup(), StringResourceIds.quiting_group, true, getIBaseActivity()).execute("quitgroup");
    }

    private static void cancelQuitDialog(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Full resync of the screen from the group: rebuilds member cells, recomputes roles, loads
     * switch states without events, then enables or hides controls by role and config. Called from
     * onResume, the refresh broadcast, applyGroupAvatar, and ReadReceiptBase and GroupHolder
     * events.
     */
    protected void refreshGroupDetails() {

        refreshGroupViews();
        isOwner = group.isOwner(AppConfigManager.getInstance().getUsername());
        isManager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
        GlideImageManager.getInstance().displayGroupAvatar(group, avatarImage);

        if (group.isOnlyOwnerVoice()) {
            messageBannedSwitch.setCheckedImmediatelyNoEvent(true); //toggle to on
        } else {
            messageBannedSwitch.setCheckedImmediatelyNoEvent(false);//off
        }
        if (group.isScreenShotPunish()) {
            screenshotPunishSwitch.setCheckedImmediatelyNoEvent(true); //toggle to on
        } else {
            screenshotPunishSwitch.setCheckedImmediatelyNoEvent(false);//off
        }
        if (group.getAllowSearchByAkeyId()) {
            akeyIdSearchSwitch.setCheckedImmediatelyNoEvent(true); //toggle to on
        } else {
            akeyIdSearchSwitch.setCheckedImmediatelyNoEvent(false);//off
        }
        if (group.isPubilcGroup()) {
            publicGroupSwitch.setCheckedImmediatelyNoEvent(true); //toggle to on
        } else {
            publicGroupSwitch.setCheckedImmediatelyNoEvent(false);//off
        }
        if (group.isAllowJoinDirect()) {
            joinDirectSwitch.setCheckedImmediatelyNoEvent(true); //toggle to on
        } else {
            joinDirectSwitch.setCheckedImmediatelyNoEvent(false);//off
        }
        if (group.isForbiddenCheckMemInfo()) {
            forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(true); //toggle to on
        } else {
            forbiddenCheckMemInfoSwitch.setCheckedImmediatelyNoEvent(false);//off
        }
        burnSwitch.setCheckedImmediatelyNoEvent(group.isForbiddenBurn());

        allowSendCardSwitch.setCheckedImmediatelyNoEvent(group.isAllowSendCard());

        groupInfoProhibitedSwitch.setCheckedImmediatelyNoEvent(group.isProhibitedGroupInfo());
        nicknameProhibitedSwitch.setCheckedImmediatelyNoEvent(group.isProhibitedNickname());

        allowMembersVoteSwitch.setCheckedImmediatelyNoEvent(group.getAllowMembersVote());

        if (group.isMemberHide()) {
            memberHideSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            memberHideSwitch.setCheckedImmediatelyNoEvent(false);
        }
        if (group.isLeaveGroupRemind()) {
            leaveRemindSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            leaveRemindSwitch.setCheckedImmediatelyNoEvent(false);
        }
        if (group.isAllowRemoteDestroy()) {
            remoteDestroySwitch.setCheckedImmediatelyNoEvent(true); //toggle to on
        } else {
            remoteDestroySwitch.setCheckedImmediatelyNoEvent(false);
        }
        // The black-board switch is the inverse of the forbidden flag here too.
        if(!group.isForbiddenBlackBoard()){
            blackBoardSwitch.setCheckedImmediatelyNoEvent(true);
        }else{
            blackBoardSwitch.setCheckedImmediatelyNoEvent(false);
        }
        messagePushSwitch.setCheckedImmediatelyNoEvent(group.getPushStatus());

        // Owner-only extras: screenshot switches, transfer and sign rows. A manager who is not the
        // owner gets both screenshot switches disabled and those rows hidden.
        if (isManager) {
            nicknameText.setTextColor(getResources().getColor(ColorRes2.darkgray));
            descriptionText.setTextColor(getResources().getColor(ColorRes2.darkgray));
            messageBannedSwitch.setEnabled(true);
            if (group.isOwner(AppConfigManager.getInstance().getUsername())) {
                screenshotPunishSwitch.setEnabled(true);
                transferOwnerLayout.setVisibility(View.VISIBLE);
                signGroupLayout.setVisibility(View.VISIBLE);
                // A checked general screenshot punish forces the read variant on and locks it.
                if (screenshotPunishSwitch.isChecked()) { // if all screenshot punish is on ,can not reset read screenshot
                    readScreenshotPunishSwitch.setCheckedImmediatelyNoEvent(true);
                    readScreenshotPunishSwitch.setEnabled(false);
                } else {
                    readScreenshotPunishSwitch.setEnabled(true);
                }
            } else {
                screenshotPunishSwitch.setEnabled(false);
                readScreenshotPunishSwitch.setEnabled(false);
                transferOwnerLayout.setVisibility(View.GONE);
                signGroupLayout.setVisibility(View.GONE);
            }
            akeyIdSearchSwitch.setEnabled(true);
            publicGroupSwitch.setEnabled(true);
            joinDirectSwitch.setEnabled(true);
            forbiddenCheckMemInfoSwitch.setEnabled(true);
            groupInfoProhibitedSwitch.setEnabled(true);
            nicknameProhibitedSwitch.setEnabled(true);
            allowMembersVoteSwitch.setEnabled(true);

            burnSwitch.setEnabled(true);
            allowSendCardSwitch.setEnabled(true);
            memberHideSwitch.setEnabled(true);
            leaveRemindSwitch.setEnabled(true);
            remoteDestroySwitch.setEnabled(true);
            blackBoardSwitch.setEnabled(true);
            setMucVisible(true);
            mucMemberSwitch.setEnabled(true);
            seeMemberStatusLayout.setVisibility(View.VISIBLE);

        } else {
            // Members see the MUC row only when the group has MUC on, cannot change the setting
            // switches, and lose a trailing String cell from the member grid.
            seeMemberStatusLayout.setVisibility(View.GONE);
            if (group != null) {
                setMucVisible(group.isGroupMuc());
            }
            mucMemberSwitch.setEnabled(false);
            akeyIdText.setText(group.getAkeyId());
            transferOwnerLayout.setVisibility(View.GONE);
            messageBannedSwitch.setEnabled(false);
            screenshotPunishSwitch.setEnabled(false);
            readScreenshotPunishSwitch.setEnabled(false);
            akeyIdSearchSwitch.setEnabled(false);
            publicGroupSwitch.setEnabled(false);
            blackBoardSwitch.setEnabled(false);
            joinDirectSwitch.setEnabled(false);
            forbiddenCheckMemInfoSwitch.setEnabled(false);
            groupInfoProhibitedSwitch.setEnabled(false);
            nicknameProhibitedSwitch.setEnabled(false);
            allowMembersVoteSwitch.setEnabled(false);
            burnSwitch.setEnabled(false);
            allowSendCardSwitch.setEnabled(false);
            memberHideSwitch.setEnabled(false);
            leaveRemindSwitch.setEnabled(false);
            remoteDestroySwitch.setEnabled(false);
            Object last = memberList.get(memberList.size() - 1);
            if (last instanceof String) {
                memberList.remove(last);
                memberAdapter.notifyDataSetChanged();
            }
            signGroupLayout.setVisibility(View.GONE);
        }
        // Applied after the role branches, so missing MUC audio support or canGroupMuc false hides
        // the row whatever the role.
        if (!AppConfigManager.getInstance().isCanMucAudio() || !AppConfig.INSTANCE.canGroupMuc()) {
            setMucVisible(false);
        }

        nicknameText.setText(group.getNickName());
        descriptionText.setText(group.getNews());

        if (group.getOwner() != null) {
            final GroupUser groupUser = group.getMemberByName(group.getOwner());
            // The owner's name is shown once the group is complete and the owner resolves to a
            // member; otherwise the text is cleared.
            if (group != null && group.isComplete() && groupUser != null) {
                ownerText.setText(DisplayNameHelper.getUserDisplayNameWithGroupProhibit(groupUser, group));
            } else {
                ownerText.setText("");
            }
        }

        // Whether isOnlyAudio is true or false, the switch ends checked exactly when
        // isOnlyOwnerVoice is true, the same state set at the start of this method.
        if (group != null) {
            Log.d("GroupInfoActivity", "audio banned status 3 :" + group.isOnlyOwnerVoice() + " " + group.isOnlyAudio());
            if (group.isOnlyOwnerVoice()) {
                if (group.isOnlyAudio()) {
                    messageBannedSwitch.setCheckedImmediatelyNoEvent(true); //toggle to on
                } else {
                    messageBannedSwitch.setCheckedImmediatelyNoEvent(true); //toggle to on
                }
            } else {
                if (group.isOnlyAudio()) {
                    messageBannedSwitch.setCheckedImmediatelyNoEvent(false);
                } else {
                    messageBannedSwitch.setCheckedImmediatelyNoEvent(false);
                }
            }
        }

        // Copy-group and destroy-all visibility follow the same owner rules as in init, now with
        // the fresh role.
        if (group.isOwner(AppConfigManager.getInstance().getUsername())) {
            boolean canCreateGroup = canCreateGroup();
            copyGroupText.setVisibility(canCreateGroup ? View.VISIBLE : View.GONE);
        } else {
            copyGroupText.setVisibility(View.GONE);
        }

        if (group.isOwner(AppConfigManager.getInstance().getUsername()) && !AppFlavor.needHideRemote()) {
            destroyAllMessagesText.setVisibility(View.VISIBLE);
        } else {
            destroyAllMessagesText.setVisibility(View.GONE);
        }
        if (isOwner) {
            exitGroupText.setText(ResourceUtils.getString(context, StringResourceIds.dissolution_group_btn));
        } else {
            exitGroupText.setText(ResourceUtils.getString(context, StringResourceIds.exit_group_btn));
        }

        updateMemberVisibility();

        // Speaking frequency rows and the manager storage-day row are shown to managers and hidden
        // for others.
        if (isManager) {
            speakLayout.setVisibility(View.VISIBLE);
            speakSizeLayout.setVisibility(View.VISIBLE);
            speakLinesLayout.setVisibility(View.VISIBLE);
            managerChatVisibleLayout.setVisibility(View.VISIBLE);
        } else {
            speakLayout.setVisibility(View.GONE);
            speakSizeLayout.setVisibility(View.GONE);
            speakLinesLayout.setVisibility(View.GONE);
            managerChatVisibleLayout.setVisibility(View.GONE);
        }
        // MUC switch state is loaded last, without firing mucMemberListener.
        mucMemberSwitch.setCheckedImmediatelyNoEvent(group.isGroupMuc());
    }

    /**
     * Hides the member count, divider and both grids when GroupManager reports that the
     * member-hide property limits this user for the group.
     */
    private void updateMemberVisibility() {
        if (GroupManager.getInstance().isLimitedByMemberHideProperty(group.getSimpleName())) {
            memberCountText.setVisibility(View.GONE);
            memberDividerView.setVisibility(View.GONE);
            elementGrid.setVisibility(View.GONE);
            attentionGrid.setVisibility(View.GONE);
        } else {
            memberCountText.setVisibility(View.VISIBLE);
            memberDividerView.setVisibility(View.VISIBLE);
            elementGrid.setVisibility(View.VISIBLE);
            attentionGrid.setVisibility(View.VISIBLE);
        }
    }

    protected void showExitDialog() {
        AKeyDialog dialog = new AKeyDialog(this);
        dialog.setTip(ResourceUtils.getString(context, StringResourceIds.group_exit));
        // Confirming leaves the group through confirmQuitGroup; touching outside does not cancel.
        dialog.setCanceledOnTouchOutside(false).setPositiveButton(ResourceUtils.getString(context, StringResourceIds.yes), v -> confirmQuitGroup(dialog, v)
        ).setNegativeButton(ResourceUtils.getString(context, StringResourceIds.no), v -> cancelQuitDialog(dialog, v));
        dialog.show();
    }

    /**
     * The checkbox starts unchecked with a notify-members caption, and confirmDestroyGroup reads
     * it. Unlike the leave dialog, touching outside cancels this one.
     */
    protected void showDissolveDialog() {
        AKeyDialog dialog = new AKeyDialog(this);
        dialog.setTip(ResourceUtils.getString(context, StringResourceIds.dissolution_group, group.getNickName()));
        dialog.setCheck(false);
        dialog.setJournal(ResourceUtils.getString(context, StringResourceIds.notify_group_members));
        dialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.know), v -> confirmDestroyGroup(dialog, v)
        ).setNegativeButton(ResourceUtils.getString(context, StringResourceIds.cancel), v -> cancelDestroyDialog(dialog, v));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results return early; for the avatar codes 3, 4 and 5 they first clear
        // AKApplication.flagK, the same flag a completed crop (code 5) clears.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 3 || requestCode == 4 || requestCode == 5) {
                AKApplication.flagK = false;
            }
            return;
        }
        if (requestCode == 6) {
            final String na = data.getStringExtra("group_name");
            // An unchanged name sends nothing; otherwise updateGroupSetting pushes "subject" and
            // writes the name on success.
            if (!group.getNickName().equals(na)) {
                updateGroupSetting("subject", na);
            }
        } else if (requestCode == 7) {
            final String desc = data.getStringExtra("group_description");
            // Sends "news" unless the current description is non-null and equal; with a null
            // current description the new text is sent every time.
            if (!(group.getNews() != null && group.getNews().equals(desc))) {
                updateGroupSetting("news", desc);
            }
        } else if (requestCode == 3) {//选择相册

            if (data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    Log.e("GroupInfoActivity", "uri is null");
                    return;
                }
                // A resolvable file path is wrapped by the file provider for the crop step;
                // otherwise the original content Uri is passed on.
                String path = FileUtil.getPath(this, uri);
                Uri cropUri;
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    cropUri = AkeyChatUtils.getUriByFileProvider(this, file);
                } else {
                    cropUri = uri;
                }
                cropGroupAvatar(cropUri);
            }

        } else if (requestCode == 4) {//照相
            // The camera wrote to the configured temp picture; its provider Uri becomes the crop
            // input.
            cameraFile = new File(AppConfigManager.getInstance().getTempPic());
            Uri uri = AkeyChatUtils.getUriByFileProvider(this, cameraFile);
            cropGroupAvatar(uri);
        } else if (requestCode == 5) {
            AKApplication.flagK = false;
            // The cropped avatar is applied only with a working connection; otherwise an
            // update-failed toast is shown.
            if (XmppConnectionManager.Companion.getInstance().isEffective()) {
                if (data != null) {
                    boolean flag = data.getBooleanExtra("FLAG", false);
                    Uri inputUri = null;
                    String avatarPath;
                    if (flag) {
                        // With FLAG set the result carries a ready file path in the "data" extra
                        // and no input Uri.
                        avatarPath = data.getStringExtra("data");
                        Log.i("GroupInfoActivity", "avatarUrl path:" + avatarPath);
                    } else {
                        // Above Android 9 (API 28) the crop writes to the shared crop path, and
                        // the result's Uri, or a file Uri of that path, is the input copied later.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            avatarPath = FileUtil.getImagePickCropAndroidR();
                            inputUri = data.getData();
                            if (inputUri == null) {
                                inputUri = Uri.fromFile(new File(FileUtil.getImagePickCropAndroidR()));
                            }
                        } else {
                            avatarPath = ImageUtil.generateGroupAvatarAbsolutePath(group.getSimpleName());
                        }
                    }
                    saveGroupAvatar(avatarPath, inputUri, flag);
                }
            } else {
                Toast.makeText(context, ResourceUtils.getString(context, StringResourceIds.update_avatar_fail), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 20) {

            data.getStringArrayListExtra("aim_user_list").size();

        } else if (requestCode == 25) {

            // Shows progress and posts a GroupAliasEvent; onEventAsync performs the server call
            // and dismisses the progress.
            final String na = data.getStringExtra("group_alias");
            if (group != null) {
                getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, StringResourceIds.setting_group_alias));
                EventBus.getDefault().post(new GroupAliasEvent(this.group.getSimpleName(), na));
            }
        }
    }

    /**
     * Picks the crop output with the same API rule as the code 5 branch, so that branch finds the
     * cropped file where it was written.
     */
    private void cropGroupAvatar(Uri inputUri) {
        String avatarPath;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            avatarPath = FileUtil.getImagePickCropAndroidR();
        } else {
            avatarPath = ImageUtil.generateGroupAvatarAbsolutePath(group.getSimpleName());
        }
        File file = new File(avatarPath);
        Uri outputUri = Uri.fromFile(file);
        AkeyChatUtils.crop(inputUri, outputUri, getIBaseActivity());
    }

    /**
     * Leaves the text unchanged when the user is not yet in the member map or has no alias.
     */
    private void refreshMyNickname() {
        if (group != null) {
            GroupUser g = group.getMemberByName(AppConfigManager.getInstance().getUsername());
            if (g == null) {
                Log.w("GroupInfoActivity", "g is null ,may be group is not init finish,ignore");
                return;
            }
            String nick = g.getmNickname();
            if (nick != null) {
                myNicknameText.setText(nick);
            }
        }
    }

    /**
     * Copies the cropped image to a path formed by the generated group avatar path plus
     * getRightTime(), deletes the source, loads it as a bitmap, and after getting an image check
     * token applies it through ImageTokenObserver with applyGroupAvatar as the callback.
     */
    private void saveGroupAvatar(String avatarPath, Uri inputUri, boolean isAuditOneMen) {
        String temp = ImageUtil.generateGroupAvatarAbsolutePath(group.getSimpleName()) + TimeUtils.getRightTime();
        // Above API 28 the copy is tried even when the path does not exist, since the data may
        // come from inputUri. If copying fails, the original path is kept and read as is.
        if (FileUtil.isFileExist(avatarPath) || Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                if (inputUri == null) {
                    final File file = new File(avatarPath);
                    FileUtil.copyFile(file, temp);
                } else {
                    FileUtil.copyFile(getContentResolver().openInputStream(inputUri), temp);
                }
                FileUtil.deleteFile(avatarPath);
                avatarPath = temp;
            } catch (IOException e) {
                Log.e("GroupInfoActivity", "copy avatarPath failed , reason is " + e.getMessage());
                e.printStackTrace();
            }
        }
        final Bitmap faceBmp = FileUtil.readBitmapFromLocalFile(avatarPath);
        Log.w("GroupInfoActivity", "group avatarUrl path is :" + avatarPath + ",flag:" + isAuditOneMen);

        // An unreadable bitmap stops the flow before any token request or upload.
        if (faceBmp == null) {
            Log.w("GroupInfoActivity", "set group avatarUrl get null bitmap so return:" + avatarPath);
            return;
        }

        Callback applyAvatarFunc = (out) -> applyGroupAvatar(faceBmp, (String) out);
        File inputFile = new File(avatarPath);
        Observable<ImageTokenResult> tokenObservable = AkeyChatUtils.getCheckApiToken("image");
        // Both branches end up subscribing on the io scheduler, and results return on the main
        // thread for ImageTokenObserver.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            tokenObservable = tokenObservable.subscribeOn(Schedulers.io());
        }
        tokenObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ImageTokenObserver(this, inputFile, applyAvatarFunc, avatarPath));
    }

    /**
     * Stores the bitmap on the group, persists it, refreshes the screen, then shows an upload
     * progress dialog and broadcasts groupUpdateAction with the group name and file path. The
     * GroupAvatarEvent handler dismisses a progress dialog. Returns the path it was given.
     */
    private String applyGroupAvatar(Bitmap bitmap, String avatarPath) {
        group.setHeadImg(bitmap);
        GroupManager.getInstance().addGroupIntoRamAndDB(group);

        refreshGroupDetails();

        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, StringResourceIds.uploading_avatar_pls_wait));
        Log.i("GroupInfoActivity", "crop new group avatarUrl for " + group.getName() + " , save on " + avatarPath);
        final Intent intent = new Intent();
        intent.setAction(AppConstants.groupUpdateAction);
        intent.putExtra("immessage.group.key.group.name", group.getName());
        intent.putExtra("immessage.group.key.group.info", avatarPath);
        sendBroadcast(intent);
        return avatarPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before content is added, so it comes before
        // setContentView; init needs the inflated layout for its findViewById calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.group_info_activity);
        init();
    }

    @Override
    public void onDestroy() {
        // Dismisses any progress dialog and unregisters from EventBus, which init registered
        // first.
        getIBaseActivity().dismissPGDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.ASYNC runs this off the main thread, so the alias call to the server happens here
     * and view updates are posted with runOnUiThread. Events for other groups are ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(GroupAliasEvent event) {
        final String alias = event.alias;
        if (group != null && group.getSimpleName().equals(event.simpleName)) {
            final MucRoomIQ iqExt = GroupManager.getInstance().setGroupAlias(group.getSimpleName(), alias);
            runOnUiThread(this::dismissProgress);
            if (iqExt == null) {
                Log.w("GroupInfoActivity", "iq ext is null");
                return;
            }
            final String result = iqExt.mucRoomInfo;
            long groupVersionCode = iqExt.getmGroupVersionCode();
            long gllVersionCode = iqExt.getmListVersionCode();
            Log.i("GroupInfoActivity", "local g-ver-code:" + group.getmVersionCode() + ",remote-ver-code:" + groupVersionCode + ",list-ver-code:" + gllVersionCode + ",result:" + result);
            // On success the alias is written on the current user's member entry before the
            // version bookkeeping.
            if ((("success".equals(result)))) {
                group.getMemberByName(AppConfigManager.getInstance().getUsername()).setmNickname(alias);

                // The local copy is patched only when the server's group version is exactly one
                // ahead, such as local 41 and remote 42, and the list versions allow skipping a
                // full sync; a gap such as local 41 and remote 44 syncs the group list instead.
                if ((groupVersionCode - 1 == group.getmVersionCode()) && (StringUtils.dontNeedSyncAllGroup(GroupManager.getInstance().getGroupListVersionCode(), gllVersionCode, 1))) {//如果本地的版本号码和服务器一致
                    group.setmVersionCode(groupVersionCode);
                    GroupManager.getInstance().updateGroupMembersInfoInDB(group);
                    GroupManager.getInstance().updateGroupsListSyncInfo(gllVersionCode);
                } else {//如果版本号码不接轨
                    GroupManager.getInstance().syncGroupsListInfo(gllVersionCode);
                }
            }

            // The result is captured in result so the UI step can show success changes or the
            // failure text as a toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("success".equals(result)) {
                        memberAdapter.notifyDataSetChanged();
                        refreshMyNickname();
                        // For the owner, an alias replaces the owner text directly; an empty alias
                        // falls back to the owner's display name, or an empty text for an
                        // incomplete group.
                        if (group.isOwner(AppConfigManager.getInstance().getUsername())) {
                            if (!TextUtils.isEmpty(alias)) {
                                ownerText.setText(alias);
                            } else {
                                final GroupUser groupUser = group.getMemberByName(group.getOwner());
                                if (group != null && group.isComplete() && groupUser != null) {
                                    ownerText.setText(groupUser.getDisplayName());
                                } else {
                                    ownerText.setText("");
                                }
                            }
                        }
                    } else {
                        getIBaseActivity().showToast(result);
                    }
                }

            });
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupChangeEvent event) {
        // Only the count and receipt rows are refreshed; the member grid is left as is.
        refreshMemberCount();
    }

    /**
     * Registered for four actions in onResume and unregistered in onPause. A destroyed call state
     * finishes the screen; other intents trigger a full refresh with suppressListener raised, so
     * switch listeners ignore changes made by the refresh.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String act = intent.getAction();
            if (act.equals(AppConstants.unstableChatCallStateAction)) {
                UnStableCallInfo unStableCallInfo = intent.getParcelableExtra(UnStableChatStatusReceiver.callStateInfoKey);
                if (unStableCallInfo == null) {
                    return;
                }
                final String callStatCallState = unStableCallInfo.getState();
                if ("callstate_destroy".equals(callStatCallState)) {
                    finish();
                    return;
                }
            }
            suppressListener = true;
            // A refresh action reloads the group from GroupManager; if it is gone, the screen
            // closes.
            if (act.equals(AppConstants.refreshGroupInfoAction)) {
                group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group")));
                if (group == null) {
                    finish();
                    return;
                }
                isManager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
            }
            applyTitleStyle();
            refreshGroupDetails();
            refreshExitButtonDrawable();
            // Lowered after the refresh so later user toggles reach the server again.
            suppressListener = false;
        }

    };

    /**
     * The title bar and back button take security or normal colors depending on AKeyManager's
     * mode.
     */
    private void applyTitleStyle() {
        View view = findViewById(ResourceIds.main_head);
        if ("running_switch_on".equals(AKeyManager.getInstance().getSecMode())) {
            view.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backText.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            view.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backText.setBackgroundResource(DrawableResources2.unsec_title_selector);

        }
    }

    /**
     * Keeps only the right-hand compound drawable (index 2 in left, top, right, bottom order) of
     * the group name text and drops the rest; the kept drawable uses its existing bounds.
     */
    private void refreshExitButtonDrawable() {
        Drawable[] dws1 = nicknameText.getCompoundDrawables();
        nicknameText.setCompoundDrawables(null, null, dws1[2], null);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
     * example when onResume finished before registering; the catch absorbs it.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null group or one that no longer exists finishes the screen before the receiver is
        // registered or any view is touched.
        if (group == null) {
            Log.w("GroupInfoActivity", "object group is null");
            finish();
            return;
        }
        if (!GroupManager.getInstance().isGroupExist(group.getSimpleName())) {
            Log.w("GroupInfoActivity", " group is destroyed:" + group.getSimpleName());
            finish();
            return;
        }
        // Receiver registration happens on each resume and is undone in onPause, so broadcasts
        // reach this screen only while it is in the foreground.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        intentFilter.addAction(AppConstants.rosterPresenceChangedAction);
        intentFilter.addAction(AppConstants.refreshGroupInfoAction);
        intentFilter.addAction(AppConstants.unstableChatCallStateAction);
        AkeyChatUtils.registerNewReceiver(this, stateReceiver, intentFilter);
        refreshGroupDetails();
        queryMiyunCapacity();
        applyTitleStyle();
        refreshExitButtonDrawable();
        refreshSpeakFrequency();
    }

    /**
     * Saves nothing beyond the default state; the group is reloaded from the intent in init.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts a capacity query each time the screen resumes; the entry reaches showCapacity on the
     * main thread.
     */
    public void queryMiyunCapacity() {
        this.capacitySubscriber = new RxObserver<Map.Entry<Long, Long>>() {

            @Override
            public void onNext(Map.Entry<Long, Long> entity) {
                showCapacity(entity);
            }

        };
        Observable.<Map.Entry<Long, Long>>create(emitter -> querySyncCapacity(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this.capacitySubscriber);
    }

    /**
     * Dismisses progress and toasts copy success; when the event names a chat partner, that chat
     * is opened and this screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatStartEvent event) {
        getIBaseActivity().dismissPGDialog();
        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.copy_success_tips));
        if (!TextUtils.isEmpty(event.getWith())) {
            AkeyChatUtils.startChatActivity(this, event.getWith(), null, event.getType(), null);
            finish();
        }
    }

    /**
     * Lets other components close this screen's progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DismissDialogEvent event) {
        getIBaseActivity().dismissPGDialog();
    }

    /**
     * Applies a matching group's new id on success, storing it in memory and the database;
     * failures show either the generic text or the server's message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AkeyIdModifyEvent event) {
        if (group != null && group.getSimpleName().equals(event.simpleName)) {
            if ("success".equals(event.result)) {
                group.setAkeyId(event.akeyId);
                GroupManager.getInstance().addGroupIntoRamAndDB(group);
                akeyIdText.setText(event.akeyId);
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.group_akey_id_modify_success));
            } else {
                String res = event.result;
                getIBaseActivity().showToast((res == null || "failed".equals(res)) ? ResourceUtils.getString(context, StringResourceIds.modify_failed) : res);
            }
        }
    }

    /**
     * Events without a simple name are ignored; a matching group rebuilds the member cells and
     * counts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupMembersChangedEvent event) {
        final String gn = event.simpleName;
        if (gn == null) {
            Log.w("GroupInfoActivity", "simple is null,ignore this event");
            return;
        }
        if (group != null && group.getSimpleName().equals(event.simpleName)) {
            refreshGroupViews();
        }
    }

    /**
     * Counts of zero or below are ignored; a positive count refreshes this screen without checking
     * which group the event is for.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupCountChangeEvent event) {
        if (event.getCount() <= 0) {
            Log.w("GroupInfoActivity", "simple maxCount is error,ignore this event");
            return;
        }
        if (group != null) {
            refreshGroupViews();
        }
    }

    /**
     * A member's group nickname changed: both grids redraw, and the owner text updates when that
     * member is the owner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupNameEvent event) {
        Log.i("GroupInfoActivity", "member g-nick changed:" + event.groupSimpleName + "," + event.userName);
        if (group != null && group.getSimpleName().equals(event.groupSimpleName)) {
            if (memberAdapter != null) {
                memberAdapter.notifyDataSetChanged();
            }
            if (attentionAdapter != null) {
                attentionAdapter.notifyDataSetChanged();
            }

            if (group.isOwner(event.userName)) {
                ownerText.setText(group.getMemberByName(event.userName).getDisplayName());
            }
        } else if (group != null) {
            Log.w("GroupInfoActivity", "other:" + group.getName() + "," + group.getMemberByName(event.userName));
        } else {
            Log.w("GroupInfoActivity", "group is null ");
        }

    }

    /**
     * Hints are toasted only when the event came from this screen; a successful invitation
     * refreshes the member cells.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultHintEvent event) {
        String invitation_add_result = event.getmAddResult();
        String hint = event.getmResultHintConet();
        String comes = event.getComes();
        if (hint != null) {
            if ("GroupInfoActivity".equals(comes)) {
                getIBaseActivity().showToast(hint);
            }
        }
        if (("success".equals(invitation_add_result))) {
            refreshGroupViews();
        }
    }

    /**
     * Unlike ResultHintEvent, a hint here is toasted whatever its origin.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String invitation_add_result = event.result;
        String hint = event.hint;
        if (hint != null) {
            getIBaseActivity().showToast(hint);
        }
        if (("success".equals(invitation_add_result))) {
            refreshGroupViews();
        }
    }

    /**
     * Redraws the grids when the changed user belongs to this group, updating the owner text for
     * the owner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserOrGroupEvent event) {
        final String userName = event.userId;
        if (group != null && userName != null && GroupManager.getInstance().isMemberInGroupByName(userName, group.getName())) {
            if (memberAdapter != null) {
                memberAdapter.notifyDataSetChanged();
            }
            if (attentionAdapter != null) {
                attentionAdapter.notifyDataSetChanged();
            }
            if (group.isOwner(userName)) {

                ownerText.setText(group.getMemberByName(userName).getDisplayName());
            }
        }

    }

    /**
     * Redraws the avatar and dismisses the upload progress dialog shown by applyGroupAvatar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupAvatarEvent event) {
        GlideImageManager.getInstance().displayGroupAvatar(group, avatarImage);
        getIBaseActivity().dismissPGDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupStorageEvent event) {
        refreshStorageDays();
    }

    /**
     * A receipt change reruns the full refresh, including the receipt row via refreshMemberCount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReadReceiptBase event) {
        refreshGroupDetails();
    }

    /**
     * Event types 1, 2 and 3 for this group close the screen; other types, or other groups, are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupStatusEvent event) {
        if (group == null || event == null) {
            return;
        }
        int eventTYpe = event.getmEventType();
        boolean needFinish = false;
        String groupName = event.getmGroupSimpleName();
        if (group.getSimpleName().equals(groupName)) {
            if (1 == eventTYpe || 3 == eventTYpe || 2 == eventTYpe) {
                needFinish = true;
            }
        }
        if (needFinish) {
            finish();
        }
    }

    /**
     * A full refresh runs only for this group, while speaking frequency and storage days are
     * refreshed for any non-null group event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupHolder event) {
        Group g = event.group;
        if (g == null) {
            return;
        }
        if (g.getSimpleName().equals(group.getSimpleName())) {
            refreshGroupDetails();
        }
        refreshSpeakFrequency();
        refreshStorageDays();
    }

    /**
     * Redraws the avatar when a composed avatar arrives for this group's full name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ComposedGroupAvatarEvent event) {
        String groupName = event.getG().getName();
        if (groupName.equals(group.getName())) {
            GlideImageManager.getInstance().displayGroupAvatar(group, avatarImage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddressHideEvent event) {
        updatePublicGroupLayout();
    }

    /**
     * Hides the listed rows for non-managers when the group info is prohibited; managers keep them
     * visible. The publish row stays hidden whenever screenshot support is on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupInfoProhibitEvent event) {
        boolean hide = event.getProhibit();
        int visibility = hide ? View.GONE : View.VISIBLE;
        visibility = (isManager) ? View.VISIBLE : visibility;
        updatePublicGroupLayout();
        findViewById(ResourceIds.qr_code).setVisibility(visibility);
        findViewById(ResourceIds.ll_group_info_all).setVisibility(visibility);
        findViewById(ResourceIds.ll_group_info_owner).setVisibility(visibility);
        findViewById(ResourceIds.asim_id_layout).setVisibility(visibility);
        int publish_visibility = !AppConfigManager.getInstance().supportScreenshot() ? visibility : View.GONE;
        findViewById(ResourceIds.ll_group_info_publish).setVisibility(publish_visibility);
        findViewById(ResourceIds.chat_msg_banned_layout).setVisibility(visibility);
        findViewById(ResourceIds.ll_member_hide).setVisibility(visibility);
        findViewById(ResourceIds.ll_group_info_enter).setVisibility(visibility);
        findViewById(ResourceIds.ll_group_info_prohibited).setVisibility(visibility);
        findViewById(ResourceIds.ll_group_nickname_prohibited).setVisibility(visibility);
        findViewById(ResourceIds.llForbiddenCheckGroupMemInfo).setVisibility(visibility);
        findViewById(ResourceIds.llForbiddenBurn).setVisibility(visibility);
        findViewById(ResourceIds.chat_msg_black_board_layout).setVisibility(visibility);
        findViewById(ResourceIds.ll_group_info_remote_burn).setVisibility(visibility);
        findViewById(ResourceIds.ll_group_info_search_by_asid).setVisibility(visibility);
        findViewById(ResourceIds.share_group_card).setVisibility(visibility);

        findViewById(ResourceIds.group_cap_layout).setVisibility(visibility);
        findViewById(ResourceIds.transfer_group_owner_layout).setVisibility(visibility);
        findViewById(ResourceIds.llAllowMembersVote).setVisibility(visibility);
        findViewById(ResourceIds.ll_leave_group_remind).setVisibility(visibility);
        findViewById(ResourceIds.llAllSendCard).setVisibility(visibility);
    }

    /**
     * Passes when the event carries the same instance or a group with the same full name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupMemberHideEvent event) {
        final Group group1 = event.getG();

        if (group != group1 && (!(group.getName().equals(group1.getName())))) {
            Log.w("GroupInfoActivity", "not this group");
            return;
        }
        updateMemberVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LevelGroupRemindInfoEvent event) {
        final Group group1 = event.getG();

        if (group != group1 && (!(group.getName().equals(group1.getName())))) {
            Log.w("GroupInfoActivity", "not this group");
            return;
        }
        // The switch takes the value from the event's group rather than this activity's group.
        leaveRemindSwitch.setCheckedImmediatelyNoEvent(group1.isLeaveGroupRemind());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkStateBase status) {
        // Network changes recheck copy-group visibility, redraw the member grid and refresh
        // storage texts.
        copyGroupText.setVisibility(canCreateGroup() ? View.VISIBLE : View.GONE);
        memberAdapter.notifyDataSetChanged();
        refreshStorageDays();
    }

    /**
     * Non-managers lose the nickname row when nicknames are prohibited; managers keep it visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NicknameProhibitEvent event) {
        boolean hide = event.getProhibit();
        int visibility = hide ? View.GONE : View.VISIBLE;
        visibility = (isManager) ? View.VISIBLE : visibility;

        // Set before setChecked, only when the value changes, so the nickname-prohibited listener
        // swallows this programmatic change instead of sending it back to the server. That
        // listener is the one that clears the flag again.
        suppressListener = nicknameProhibitedSwitch.isChecked() != event.getProhibit();

        nicknameProhibitedSwitch.setChecked(event.getProhibit());
        nicknameLayout.setVisibility(visibility);
    }

    /**
     * Same one-shot suppression as the nickname handler: the flag is raised when the value
     * actually changes, and allowMembersVoteListener clears it. With no change the flag is left
     * false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AllowFlag event) {
        suppressListener = allowMembersVoteSwitch.isChecked() != event.getAllow();
        allowMembersVoteSwitch.setChecked(event.getAllow());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SupportEvent event) {
        // Shows or hides the burn row from the event's support flag.
        if (event.getSupport()) {
            burnLayout.setVisibility(View.VISIBLE);
        } else {
            burnLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupForbiddenCheckMemberInfoEvent event) {
        final Group group1 = event.getG();

        // Same group match as the other group events; member visibility is then recomputed.
        if (group != group1 && (!(group.getName().equals(group1.getName())))) {
            Log.w("GroupInfoActivity", "not this group");
            return;
        }
        updateMemberVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupForbiddenBurnEvent event) {
        final Group group1 = event.getG();

        if (group != group1 && (!(group.getName().equals(group1.getName())))) {
            Log.w("GroupInfoActivity", "not this group");
            return;
        }
        // Reads the flag from this activity's group, not from the event's group.
        burnSwitch.setCheckedImmediatelyNoEvent(group.isForbiddenBurn());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EnabledFlagR event) {
        // Updates the sign-in status text from the event's flag.
        showSignStatus(event.getB());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupEvent event) {
        final Group group1 = event.getG();

        if (group != group1 && (!(group.getName().equals(group1.getName())))) {
            Log.w("GroupInfoActivity", "not this group");
            return;
        }
        // Applies the event group's send-card flag without firing allowSendCardListener.
        allowSendCardSwitch.setCheckedImmediatelyNoEvent(group1.isAllowSendCard());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MemberChangeEvent event) {
        // Without MUC audio support the row hides; otherwise managers get it visible and enabled,
        // and members see it when the group has MUC on.
        if (!AppConfigManager.getInstance().isCanMucAudio()) {
            setMucVisible(false);
        } else if (isManager) {
            setMucVisible(true);
            mucMemberSwitch.setEnabled(true);
        } else {
            if (group != null) {
                setMucVisible(group.isGroupMuc());
            }
            mucMemberSwitch.setEnabled(false);
        }
    }

    /**
     * Hides the visible-chat row when the storage text is empty or contains the no-speaking text.
     * A storage day of zero or more fills the days format, such as 7 giving the 7-day text; a
     * negative value shows the server-set text.
     */
    private void refreshStorageDays() {
        String timeText = AppConfigManager.getInstance().getChatLongTime(false, true, group);
        if (TextUtils.isEmpty(timeText) || timeText.contains(ResourceUtils.getString(context, StringResourceIds.group_speak_no))) {
            groupChatVisibleLayout.setVisibility(View.GONE);
        }
        visibleDayText.setText(timeText);
        int day = group.getGroupMessageStoreDay();
        String text = day >= 0 ? ResourceUtils.getString(GroupInfoActivity.this, StringResourceIds.lng_group_message_storage_days_format, day) : ResourceUtils.getString(GroupInfoActivity.this, StringResourceIds.lng_group_message_storage_days_serverset);
        managerVisibleDayText.setText(text);
    }

    /**
     * Maps the group's frequency code to a label: 0 no speaking, 1 and 2 the ten and five labels,
     * 3 unlimited; any other code clears the text.
     */
    private void refreshSpeakFrequency() {
        int frequency = group.getSpeakFrenquency();
        String tip;
        switch (frequency) {
            case 0:
                tip = ResourceUtils.getString(context, StringResourceIds.group_speak_no);
                break;
            case 1:
                tip = ResourceUtils.getString(context, StringResourceIds.group_speak_ten);
                break;
            case 2:
                tip = ResourceUtils.getString(context, StringResourceIds.group_speak_five);
                break;
            case 3:
                tip = ResourceUtils.getString(context, StringResourceIds.no_limit);
                break;
            default:
                tip = "";
                break;
        }
        speakText.setText(tip);
    }

}
