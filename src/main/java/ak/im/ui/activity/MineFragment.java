/*
 * Builds the "mine" side menu that shows the signed-in user's profile and opens the screens
 * reached from it. onCreateView finds every view and attaches click handlers, then fills them
 * through showReqFromOtherBox, refreshMyInfoView and refreshInviteCodeButton. The user field is
 * loaded by refreshMyInfoView and read afterwards by the click handlers and by onRoleChangedEvent,
 * so that refresh has to run first. Visibility of most entries is decided by the user's role, app
 * flavor, server settings and whether this is the master device, and onRoleChangedEvent and
 * onResume re-run those checks later.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import codec.ColorRes;
import app.im.ColorRes2;
import app.im.DrawableResources;
import app.im.LayoutResources;
import app.im.NewManageOnlineDeviceActivity;
import app.im.ResourceIds;
import app.im.StringResources;
import ak.im.module.EnterpriseInfo;
import ak.im.module.Role;
import ak.im.module.Server;
import ak.im.module.UpdateBean;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.VersionChecker;
import ak.im.ui.activity.settings.SettingsActivity;
import app.im.ui.view.OnlineDeviceAdapter;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.DensityUtils;
import im.utils.WeChatShareHelper;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.asim.protobuf.Akeychat;

import app.event.RoleChangedEvent;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;

import flavor.AppFlavor;

public class MineFragment extends BaseFragment {
    TextView versionText;
    private View lineOperator;
    private View headLayout = null;
    private LinearLayout deviceLayout = null;
    private ImageView avatarImg = null;
    private ImageView sexIcon = null;
    private TextView nickText = null;
    private TextView asimIdText = null;
    private TextView shareAkchatText = null;
    private TextView extraText = null;
    private LinearLayout enterpriseLayout = null;
    private ListView deviceListView = null;
    /**
     * Raw list handed to the online device adapter in onCreateView; nothing in this class adds
     * entries, so the adapter is built over an empty list.
     */
    private List onlineDevices = new ArrayList<>();
    /**
     * Current user, set by refreshMyInfoView from the in-memory user or the local database; stays
     * null if neither has one.
     */
    private User user = null;
    private TextView enterpriseNameText = null;
    private View vipSatelliteView, checkPositionView;
    private ImageView dlpIcon;
    private View managerBoxView, caView;
    private TextView buyBoxView;
    private View contactFeedbackLayout;
    private View feedbackPaopaoText;
    private TextView reqBoxText, reqPaopaoText;
    private LinearLayout shareAkchatLayout;
    private OnlineDeviceAdapter onlineDeviceAdapter;
    /**
     * True from the end of onCreateView until onDestroy, and reported to callers by isExist.
     */
    private boolean isAttached = false;
    private IBaseActivity baseActivity;
    private View broadcastView;
    private View bgView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement HasIBaseActivity, otherwise this cast throws
        // ClassCastException as soon as the fragment is created.
        baseActivity = ((HasIBaseActivity) getActivity()).getIBaseActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.new_slide_menu, container, false);
        View settingsView = view.findViewById(ResourceIds.ll_start_settings);
        lineOperator = view.findViewById(ResourceIds.line_operator);
        settingsView.setOnClickListener(this::openSettings);
        versionText = view.findViewById(ResourceIds.tv_mine_asim_version);

        // The fragment is the lifecycle owner, so updates to the version hint stop once the
        // fragment is destroyed.
        VersionChecker.Companion.getInstance().getUpdateBeanLiveData().observe(this, this::updateVersionHint);

        dlpIcon = view.findViewById(ResourceIds.iv_user_dlp);
        enterpriseLayout = view.findViewById(ResourceIds.my_enterprise_layout);
        enterpriseNameText = view.findViewById(ResourceIds.my_enterprise_name_txt);
        TextView buyEnterprise = view.findViewById(ResourceIds.tv_buy_enterprise);
        TextView feedback = view.findViewById(ResourceIds.tv_feedback);
        enterpriseLayout.setVisibility(View.VISIBLE);
        ImageView modifyImg = view.findViewById(ResourceIds.iv_modify);
        modifyImg.setOnClickListener(this::openModifyProfile);
        headLayout = view.findViewById(ResourceIds.ll_head);
        headLayout.setOnClickListener(this::openProfile);
        deviceLayout = view.findViewById(ResourceIds.user_device_layout);
        deviceLayout.setOnClickListener(this::openManageDevices);
        avatarImg = view.findViewById(ResourceIds.user_avatar_img);
        sexIcon = view.findViewById(ResourceIds.sex_icon);
        ImageView qr = view.findViewById(ResourceIds.qr_code);
        nickText = view.findViewById(ResourceIds.tv_my_nick);
        shareAkchatText = view.findViewById(ResourceIds.tv_share_akchat);
        shareAkchatText.setText(ResourceUtils.getString(context, StringResources.share_invite_code));
        asimIdText = view.findViewById(ResourceIds.tv_asimid);
        LinearLayout linearLayout = view.findViewById(ResourceIds.user_asimid_layout);
        shareAkchatLayout = view.findViewById(ResourceIds.ll_share_akchat);
        vipSatelliteView = view.findViewById(ResourceIds.tvVipSatellite);
        checkPositionView = view.findViewById(ResourceIds.tvCheckMyPosition);
        bgView = view.findViewById(ResourceIds.rl_bg);
        caView = view.findViewById(ResourceIds.tv_ca);

        buyBoxView = view.findViewById(ResourceIds.buy_boxtalk);
        // A box master gets the invite code screen. Anyone else is sent to the mall purchase page,
        // built as M5M base + "/app/mallBoxPurchase?boxid=" + enterprise id + "&from=1" and opened
        // in an outside viewer.
        buyBoxView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    if (user.getName().equals(AppConfigManager.getInstance().getBoxMasterName())) {
                        Intent intent = new Intent(getActivity(), BoxInviteCodeActivity.class);
                        startActivity(intent);
                    } else {
                        String url =
                                AppConfigManager.getInstance().getM5MBase() + "/app/mallBoxPurchase?boxid=" + AppConfigManager.getInstance().getServer().getEnterpriseId() + "&from=1";
                        Intent action = new Intent();
                        action.setAction(Intent.ACTION_VIEW);
                        action.setData(Uri.parse(url));
                        startActivity(action);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("MineFragment", "buyBox error is " + e.getMessage());
                }
            }
        });
        broadcastView = view.findViewById(ResourceIds.tv_broadcast_message);
        broadcastView.setOnClickListener(this::openBroadcast);
        // The CA entry is hidden from the start; the click listener set next only matters if
        // something else makes it visible.
        hideCaView();
        caView.setOnClickListener(this::openCertManage);
        deviceListView = view.findViewById(ResourceIds.lv_online_device);
        deviceListView.setVisibility(View.GONE);
        if (AppFlavor.isFlavor("boxtalk")) {
            deviceLayout.setVisibility(View.GONE);
        }
        // The device list view is hidden just above, so this adapter is not attached to any view
        // here.
        onlineDeviceAdapter = new OnlineDeviceAdapter(context, onlineDevices);

        asimIdText.setLongClickable(false);
        asimIdText.setOnClickListener(asimIdClickListener);
        qr.setOnClickListener(this::onQrClick);
        managerBoxView = view.findViewById(ResourceIds.start_manager_boxtalk);
        managerBoxView.setOnClickListener(this::openBoxManage);
        reqBoxText = view.findViewById(ResourceIds.req_box);
        reqPaopaoText = view.findViewById(ResourceIds.req_paopao_txt);
        contactFeedbackLayout = view.findViewById(ResourceIds.contact_feedback_layout);
        feedbackPaopaoText = view.findViewById(ResourceIds.feedback_paopao_txt);
        contactFeedbackLayout.setOnClickListener(MineFragment::openFeedback);
        // Every view these refreshes touch has to be found before this point; otherwise they would
        // hit null fields.
        showReqFromOtherBox();
        refreshMyInfoView();
        // Set after refreshMyInfoView, so isExist still returns false while that first refresh
        // runs.
        isAttached = true;
        refreshInviteCodeButton();
        if (!canShowShareAkchat()) {
            shareAkchatLayout.setVisibility(View.GONE);
        }
        View shareAsimView = view.findViewById(ResourceIds.ll_share_asim);
        shareAsimView.setVisibility(View.GONE);
        shareAsimView.setOnClickListener(this::shareAsim);
        TextView serverIdView = view.findViewById(ResourceIds.server_id_view);
        // With no server configured the server id row is hidden; otherwise it shows the label, a
        // space and the enterprise id.
        if (AppConfigManager.getInstance().getServer() == null) {
            serverIdView.setVisibility(View.GONE);
        } else {
            serverIdView.setText(
                    ResourceUtils.getString(context, StringResources.login_server_id) + " " + AppConfigManager.getInstance().getServer().getEnterpriseId());
        }
        return view;
    }

    private void updateVersionHint(UpdateBean info) {
        // The hint shows only when update info exists, its upgrade flag is non-zero and the config
        // does not ask to suppress the prompt; in every other case, null included, the text is
        // hidden.
        if (info != null && info.getUpgrade() != 0 && !AppConfigManager.getInstance().needHideUpdatePop(info)) {
            versionText.setVisibility(View.VISIBLE);
            versionText.setText(String.format(ResourceUtils.getString(context, StringResources.settings_asim_new_version),
                    VersionChecker.Companion.getInstance().getBigVersion(info.getTargetVersion())));
            Drawable drawable = getResources().getDrawable(DrawableResources.shape_update_dot);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first; without this the dot would not be drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // 8 dp is converted to pixels for the gap between the dot and the version text.
            versionText.setCompoundDrawablePadding(DensityUtils.dip2px(8.0f));
            versionText.setCompoundDrawables(drawable, null, null, null);
        } else {
            versionText.setVisibility(View.GONE);
        }
    }

    private void openBoxManage(View v) {
        Intent intent = new Intent(getActivity(), BoxTalkManageActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Tapping the ID opens the edit screen only while the user has no ID yet (null or empty); once
     * an ID is set, a tap does nothing.
     */
    View.OnClickListener asimIdClickListener = view -> {
        String akid = null;
        User me = UserManager.getInstance().getUserMe();
        if (me != null) {
            akid = me.getAkeyId();
        } else {
            Log.e("MineFragment", "click my AK id but me is null");
            // With no current user, the tap is logged and ignored.
            return;
        }
        if (akid == null || akid.length() <= 0) { // can edit akid
            Intent intent = new Intent(context, ModifyAsimIdActivity.class);
            intent.putExtra("user_jid", UserManager.getInstance().getUserMe().getJID());
            // Starts the edit screen with request code 52; this class has no result handler for
            // it.
            startActivityForResult(intent, 52);
        }
    };

    private void openSettings(View v) {
        Intent intent = new Intent();
        intent.setClass(context, SettingsActivity.class);
        startActivity(intent);
    }

    private void openModifyProfile(View v) {
        Intent intent = new Intent();
        intent.setClass(context, ProfileActivity.class);
        startActivity(intent);
    }

    private void showEnterpriseQr(EnterpriseInfo info, View view) {
        // The QR code carries the discovery server address, except in the boxtalk flavor, which
        // uses the configured discovery id.
        String enterpriseId = info.discoverServerIP;
        if (AppFlavor.isFlavor("boxtalk")) {
            enterpriseId = AppConfigManager.getInstance().getDiscoveryId();
        }
        AkeyChatUtils.startQRCodeActivity(getActivity(), "server", enterpriseId, null);
    }

    private void openProfile(View v) {
        Intent it = new Intent(context, ProfileActivity.class);
        startActivity(it);
    }

    private boolean canShowShareAkchat() {
        // Returns true unconditionally, so the share layout stays visible and the invite button is
        // always set up.
        return true;
    }

    private void refreshAsimId() {
        if (user != null) {
            String asimid = user.getAkeyId();
            // A null or empty ID shows the "not set" text. A null user leaves the field as it is.
            if (TextUtils.isEmpty(asimid)) {
                asimIdText.setText(ResourceUtils.getString(context, StringResources.asimid_not_set));
            } else {
                if (asimid.length() > 0) {
                    asimIdText.setText(asimid);
                }
            }
        }
    }

    private void hideCaView() {
        caView.setVisibility(View.GONE);
    }

    private void refreshInviteCodeButton() {
        if (canShowShareAkchat()) {
            // Role is looked up by the user's role id; with no user the lookup is skipped and role
            // stays null.
            Role role = user == null ? null : RoleManager.getInstance().getRoleByIdFromDam(user.getUser_role_id());
            if (role != null) {
                if (role.isShare_invitation_code()) {
                    shareAkchatText.setEnabled(true);
                    shareAkchatText.setTextColor(getResources().getColor(ColorRes.slide_menu_light_txt_color));
                } else {
                    shareAkchatText.setEnabled(false);
                    shareAkchatText.setTextColor(getResources().getColor(ColorRes.grey));
                }
            } else {
                // When no role is found the button falls back to enabled, so a missing role is not
                // treated as a denial.
                shareAkchatText.setTextColor(getResources().getColor(ColorRes.slide_menu_light_txt_color));
                shareAkchatText.setEnabled(true);
            }
            // The listener is attached in all three cases. A disabled text view does not react to
            // taps, so the grey state blocks the invite screen.
            shareAkchatText.setOnClickListener(this::openInviteCode);
        }
    }

    private void openInviteCode(View v) {
        Intent intent = new Intent();
        intent.setClass(context, InviteCodeActivity.class);
        startActivity(intent);
    }

    public void hideVersion() {
        // Returns quietly if called before onCreateView has found the version view.
        if (versionText == null) {
            return;
        }
        versionText.setVisibility(View.GONE);
    }

    private static void openFeedback(View v) {
        //首先获取用户信息
        User serverUser = UserManager.getInstance().loadFeedBackUser();
        // Static, so it starts from the application's top activity instead of this fragment.
        AkeyChatUtils.startFeedBackActivity(AKApplication.getTopActivity(), serverUser.getName(), "", null);
    }

    private void shareAsim(View v) {
        WeChatShareHelper weChatShareHelper = new WeChatShareHelper(getActivity(), context);
        weChatShareHelper.startShare(true, "");
    }

    private void updateSendGroupVisibility(Role role) {
        Server server = AppConfigManager.getInstance().getServer();
        // A server flagged by hideForPutAway hides the broadcast entry whatever the role allows.
        if (server != null && AppConfig.INSTANCE.hideForPutAway(server.getEnterpriseId())) {
            broadcastView.setVisibility(View.GONE);
            return;
        }
        // A null role leaves the broadcast entry's visibility unchanged.
        if (role != null) {
            if (role.isAllow_group_send()) broadcastView.setVisibility(View.VISIBLE);
            else broadcastView.setVisibility(View.GONE);
        }
    }

    private void updateDeviceVisibility() {
        // On a device that is not the master, the device entry is hidden and any open device
        // screen is closed through the application.
        if (!AppConfigManager.getInstance().isMasterDevice()) {
            deviceLayout.setVisibility(View.GONE);
            AKApplication.finishDeviceActivity();
        } else deviceLayout.setVisibility(View.VISIBLE);
    }

    public boolean isExist() {
        return isAttached;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared in onDestroy, not onDestroyView, so isExist stays true after the view is torn
        // down until the fragment itself is destroyed.
        isAttached = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Feedback support is checked again on each resume, so a config change takes effect when
        // the user returns to the menu.
        refreshFeedbackUi();
    }

    public void onRoleChangedEvent() {
        // Reads the user field, so refreshMyInfoView must have loaded a user first. Then
        // broadcast, device and invite states are re-evaluated in turn.
        Role role = RoleManager.getInstance().getRoleByIdFromDam(user.getUser_role_id());
        updateSendGroupVisibility(role);
        updateDeviceVisibility();
        refreshInviteCodeButton();
    }

    public void refreshFeedbackUi() {
        Log.debug("MineFragment", "supportFeedback " + AppConfigManager.getInstance().supportNormalFeedback());
        AppConfigManager confMgr = AppConfigManager.getInstance();
        if (confMgr.supportNormalFeedback()) {
            contactFeedbackLayout.setVisibility(View.VISIBLE);
            lineOperator.setVisibility(View.VISIBLE);
            // When feedback is enabled its bubble is always hidden; when disabled, the layout and
            // its separator line are hidden and the bubble is left as it is.
            feedbackPaopaoText.setVisibility(View.GONE);
        } else {
            contactFeedbackLayout.setVisibility(View.GONE);
            lineOperator.setVisibility(View.GONE);
        }
    }

    private void setMenuBackground(int resId) {
        bgView.setBackgroundResource(resId);
    }

    private void updateDlpIcon(boolean supportedDLP) {
        // Skipped if the icon view has not been found yet.
        if (dlpIcon != null) DLPManager.setUserDLPIcon(dlpIcon, supportedDLP);
    }

    private boolean isDlpSupported() {
        return AppConfigManager.getInstance().isSupportDLP();
    }

    private void onQrClick(View v) {
        // The QR screen opens only once the user has an ID, and is given the user's name and that
        // ID under the "userinfo" type.
        if (user != null && user.getAkeyId() != null) {
            AkeyChatUtils.startQRCodeActivity(getActivity(), "userinfo", user.getName(), user.getAkeyId());
        }
    }

    private void openBroadcast(View v) {
        Intent intent = new Intent(getContext(), BroadcastMessageActivity.class);
        startActivity(intent);
    }

    private void openCertManage(View v) {
        Intent intent = new Intent(getContext(), CertManageActivity.class);
        startActivity(intent);
    }

    public void refreshMyInfoView() {
        // These two entries are hidden on every refresh, before any user check.
        vipSatelliteView.setVisibility(View.GONE);
        checkPositionView.setVisibility(View.GONE);
        user = UserManager.getInstance().getUserMe();
        if (user == null) {
            Log.w("MineFragment", "getUserMe is null so need not update my info.");
            // Falls back to the stored record for the configured username when no user is held in
            // memory.
            user = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().getUsername());
            if (user == null) {
                Log.w("MineFragment", " dbUser is null so need not update my info.");
                // With no user from either source, a role-changed event is posted and the rest of
                // the refresh is skipped, so the other views keep their earlier state.
                EventBusHelper.sendEvent(new RoleChangedEvent());
                return;
            }
        }
        Log.i("MineFragment", "check my binding id:" + user.getBindingID());

        refreshAsimId();

        // A null nickname hides the nickname view; otherwise the name is shown in the theme's
        // white.
        if (user.getNickName() == null) {
            nickText.setVisibility(View.GONE);
        } else {
            String nickName = user.getNickName();
            if (nickText != null) {
                nickText.setText(nickName);
            } else {
                Log.w("MineFragment", "my nick name txt is null ,so pls check your code");
            }
            nickText.setTextColor(getResources().getColor(ColorRes2.ak_theme_white));
        }

        if (user.getGender() != null) {
            int icon = DrawableResources.ic_male_white;
            // Female sets the female icon and background, and male sets the male ones. Any other
            // non-null value uses the male background and hides the icon. A null gender changes
            // neither the icon nor the background.
            if (user.getGender().equals(Akeychat.Sex.Female.toString())) {
                icon = DrawableResources.ic_female_white;
                setMenuBackground(DrawableResources.bg_menu_female);
            } else if (user.getGender().equals(Akeychat.Sex.Male.toString())) {
                icon = DrawableResources.ic_male_white;
                setMenuBackground(DrawableResources.bg_menu_male);
            } else {
                setMenuBackground(DrawableResources.bg_menu_male);
                sexIcon.setVisibility(View.GONE);
            }
            sexIcon.setImageResource(icon);
        }


        EnterpriseInfo enterpriseInfo = EnterpriseManager.getInstance().getCurrentEnterpriseInfo();
        // The name and its QR click are set only when enterprise info exists and its name is not
        // empty.
        if (enterpriseInfo != null && !StringUtils.isEmptyString(enterpriseInfo.enterpriseName)) {
            enterpriseNameText.setText(enterpriseInfo.enterpriseName);
            enterpriseNameText.setOnClickListener(v -> showEnterpriseQr(enterpriseInfo, v));
        }

        Role role = RoleManager.getInstance().getRoleByIdFromDam(user.getUser_role_id());
        // Called here even though onCreateView calls it again right afterwards; later refreshes
        // rely on this call.
        refreshInviteCodeButton();
        updateSendGroupVisibility(role);
        // The enterprise row is hidden at the end of every refresh that gets this far, even though
        // onCreateView makes it visible and the lines above fill in its name.
        enterpriseLayout.setVisibility(View.GONE);

        GlideImageManager.getInstance().displayUserAvatar(user, avatarImg);
        updateDlpIcon(isDlpSupported());
        Log.d("dev", user.getName() + "master is " + AppConfigManager.getInstance().getBoxMasterName());
        // The box management entry is visible only when the user's name exactly matches the
        // configured box master name.
        if (!user.getName().equals(AppConfigManager.getInstance().getBoxMasterName())) {
            managerBoxView.setVisibility(View.GONE);
        } else {
            managerBoxView.setVisibility(View.VISIBLE);
        }
        updateDeviceVisibility();
    }

    public void showReqFromOtherBox() {
        // Reads static counters held on AppConfigManager. A count above zero shows the request row
        // and a bubble with the count, for example "3".
        if (AppConfigManager.lastConnectReqCount > 0) {
            reqBoxText.setVisibility(View.VISIBLE);
            reqPaopaoText.setVisibility(View.VISIBLE);
            // The server id from the latest notice is shown only when a notice is stored;
            // otherwise the row keeps its earlier text.
            if (AppConfigManager.otherBoxNotice != null) {
                reqBoxText.setText(AppConfigManager.otherBoxNotice.getNotice().getServerId());
            }
            Log.i("MineFragment", "last_connect_req_count " + AppConfigManager.lastConnectReqCount);
            reqPaopaoText.setText(AppConfigManager.lastConnectReqCount + "");
        } else {
            reqBoxText.setVisibility(View.GONE);
            reqPaopaoText.setVisibility(View.GONE);
        }
    }

    private void openManageDevices(View v) {
        Intent it = new Intent(context, NewManageOnlineDeviceActivity.class);
        startActivity(it);
    }
}
