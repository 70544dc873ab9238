/*
 * Shows the privacy settings screen and keeps each switch in step with local config, the current
 * user, role rules and the server. Each switch gets its state from AppConfigManager, UserManager
 * or RoleManager before its listener is attached. A user change is stored locally and then sent to
 * the server on a worker thread, async task or Rx chain, and the switch is flipped back when that
 * call fails. Sub-pages such as block list, last seen, work lock and security code open as
 * fragments in one shared container, and closeFragment hides it again. EventBus events from
 * elsewhere refresh the matching views while the activity is registered between onCreate and
 * onDestroy.
 */
package ak.im.ui.activity.settings;

import ak.event.DefineXmppErrorEvent;
import app.im.StringResourceIds;
import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.AKStrException;
import ak.im.module.AppAction;
import ak.im.module.BlockData;
import ak.im.module.TalbeVoData;
import ak.im.module.Role;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.PrivateInfoManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.SwipeBackActivity;
import app.im.ui.view.LockModeAdapter;
import app.im.ui.view.MenuDialog;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import rx.RxObserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.task.SetSearchPhoneOrAsimIdTask;

import app.event.BiometricAuthEvent;
import app.event.PresenceStatusEvent;
import app.event.OptionHolder;
import events.AkeyIdSwitchEvent;
import events.OnlineStatusChangedEvent;
import events.PrivacyStateEvent;
import events.ShowPhoneNumberEvent;
import app.event.NetworkStateBase;
import app.event.UserHolder;
import app.event.SecurityCodeSwitchEvent;
import app.event.ToastEvent;
import events.SearchPhoneSettingEvent;
import app.event.TalbeVoChangedEvent;
import app.event.BlockDataChangedEvent;

import app.talbevo.ui.BlockMemberFragment;
import app.talbevo.ui.TalbeVoFragment;
import app.talbevo.ui.OnlineStatusFragment;
import app.talbevo.ui.SecurityCodeFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.attach.TalbeVoHost;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.config.TimeRangeUtils;
import app.config.AppConfig;

/**
 * Acts as the fragment host through TalbeVoHost: fragments call back into closeFragment,
 * changeNightData and getIBase, so the activity both owns the container and performs the
 * fragments' server updates.
 */
public  class PrivacySettingActivity extends SwipeBackActivity implements TalbeVoHost {
    private  AKSwitchBtn receiptsSwitch;
    private  AKSwitchBtn burnReceiptsSwitch;
    private  AKSwitchBtn showReceiptsSwitch;
    private  AKSwitchBtn showPhoneSwitch;
    private  AKSwitchBtn searchAsimSwitch;
    private  AKSwitchBtn searchPhoneSwitch;
    private  AKSwitchBtn screenShotSwitch;
    private TextView titleBackView;
    private SharedPreferences prefs;
    private LinearLayout phoneSwitchLayout;
    private TextView showPhoneText;
    private TextView searchPhoneText;
    private User userMe;
    private TextView receiptsText;
    private TextView searchAsimText;
    private TextView akeyIdText;
    private AKeyDialog dialog = null;
    private View fragmentContainer = null;
    /**
     * Each fragment field below is non-null only while that fragment was opened from this screen
     * and not yet closed; event handlers use the null check to decide whether a visible fragment
     * needs refreshing.
     */
    private TalbeVoFragment workLockFragment = null;


    OnlineStatusFragment lastSeenFragment = null;
    TextView showStatusText;
    private View workLockView;
    private TextView workLockText;
    private TextView nightBlockHint;

    TextView appLockModeText;
    BlockMemberFragment blockListFragment = null;
    SecurityCodeFragment securityCodeFragment = null;
    private View securityCodeLayout = null;

    /**
     * Registered in onResume and unregistered in onPause, so uKey status broadcasts only recolour
     * the title while the screen is in the foreground.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                //uKey status changed, need get newest status!
                refreshTitleColor();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置无title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The layout must be set before EventBus registration and init, because event handlers and
        // init both touch the views found here.
        setContentView(ResourceIds2.privacy_settings_activity);
        EventBusHelper.register(this);
        init();
        initAppLock();
    }

    private void initAppLock() {
        // When account block is unsupported, the app lock row, block button and security code
        // layout get no listeners and securityCodeLayout stays null, which
        // refreshSecurityCodeVisibility checks for.
        if (!AppConfig.INSTANCE.supportAccountBlock()){
            return;
        }
        //应用锁
        findViewById(ResourceIds.app_lock_line).setOnClickListener(v ->onAppLockClick(v));
        appLockModeText = findViewById(ResourceIds.app_lock_mode_now_text);

        //好友黑名单
        View btn_block = findViewById(ResourceIds.btn_block);
        btn_block.setVisibility(View.VISIBLE);
        btn_block.setOnClickListener(v ->onBlockClick(v));

        //secure code
        securityCodeLayout = findViewById(ResourceIds.layout_security_code);
        securityCodeLayout.setOnClickListener(v ->onSecurityCodeClick(v));
        refreshSecurityCodeVisibility();

    }

    /**
     * The switch is user-editable only when both the server flag and the user-level permission are
     * on. Otherwise it is disabled and mirrors the server flag: with system true and user false it
     * shows checked but cannot be toggled. The label colour follows the enabled state, dark grey
     * or grey.
     */
    private void refreshPhoneNumberSwitch() {
        boolean showNumberBySystem = AppConfigManager.getInstance().isShowNumberToFriendBySystem();//服务器开关
        boolean allowShowNumber = AppConfigManager.getInstance().isAllowShowNumberToFriendByUser();
        Log.d("PrivacySettingActivity", "showNumber:" + showNumberBySystem + "   allowShow:" + allowShowNumber);
        if (showNumberBySystem && allowShowNumber) {
            boolean switchStatus = UserManager.getInstance().getUserMe().isShowPhoneNumber();
            // The switch is set with the no-event variant so that this refresh does not trigger
            // onShowPhoneChanged and a server update.
            showPhoneSwitch.setCheckedImmediatelyNoEvent(switchStatus);
            showPhoneSwitch.setEnabled(true);
        } else {
            showPhoneSwitch.setCheckedImmediatelyNoEvent(showNumberBySystem);
            showPhoneSwitch.setEnabled(false);
        }
        if (showPhoneSwitch.isEnabled()) {
            showPhoneText.setTextColor(getResources().getColor(ColorRes2.darkgray));
        } else {
            showPhoneText.setTextColor(getResources().getColor(ColorRes2.grey));
        }
    }

    private void refreshOnlineStatus() {
        // Converts the last seen config value into a string resource through onlineStatus.
        showStatusText.setText(ResourceUtils.getString(context, onlineStatus()));
    }

    private void init() {
        fragmentContainer = findViewById(ResourceIds.fragment_container);
        TextView renameTitle = (TextView) findViewById(ResourceIds.title_by_oem);
        // The add-me title text depends on the build flavour: the asim string when
        // AppConfigManager.isAsim() is true, the default one otherwise.
        int newResId = StringResourceIds.add_count_me;
        if (AppConfigManager.isAsim()) {
            newResId = StringResourceIds.add_asim_me;
        }
        renameTitle.setText(newResId);
        // Fetched here but not read anywhere else in this class.
        prefs = getSharedPreferences("asim_im_settings_pref", Context.MODE_PRIVATE);
        titleBackView = (TextView) findViewById(ResourceIds.tv_title_back);
        titleBackView.setOnClickListener(v -> onBackClick(v));
        searchAsimText = (TextView) findViewById(ResourceIds.search_asim_btn_me_box);
        akeyIdText = (TextView) findViewById(ResourceIds.content);

        refreshAkeyIdStatus();

        receiptsSwitch = (AKSwitchBtn) findViewById(ResourceIds.common_msg_recepits_toggle_btn);
        receiptsText = (TextView) findViewById(ResourceIds.txtMsg);
        // Each switch below gets its initial state before its listener is attached, so the initial
        // state never reaches the change handlers or the server.
        refreshReceiptsSwitch();
        receiptsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onReceiptsChanged(buttonView,isChecked);
        });
        burnReceiptsSwitch = (AKSwitchBtn) findViewById(ResourceIds.read_burn_msg_recepits_toggle_btn);
        burnReceiptsSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getPrivacyDestroySwitch());
        burnReceiptsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onBurnReceiptsChanged(buttonView,isChecked);
        });
        showReceiptsSwitch = (AKSwitchBtn) findViewById(ResourceIds.show_recepits_toggle_btn);
        showReceiptsSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getPrivacyShowSwitch());
        showReceiptsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onShowReceiptsChanged(buttonView,isChecked);
        });
        phoneSwitchLayout = (LinearLayout) findViewById(ResourceIds.show_phone_switch_layout);
        showPhoneSwitch = (AKSwitchBtn) findViewById(ResourceIds.show_phone_switch_btn);
        showPhoneText = (TextView) findViewById(ResourceIds.show_phone_switch_txt);
        searchPhoneText = (TextView) findViewById(ResourceIds.search_user_phone_txt);
        refreshPhoneNumberSwitch();
        //是否显示手机号的开关
        showPhoneSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onShowPhoneChanged(buttonView,isChecked);
        });
        //搜索asim id开关
        searchAsimSwitch = (AKSwitchBtn) findViewById(ResourceIds.search_asim_btn_me);
        searchAsimSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getSearchAsimId());
        searchAsimSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSearchAsimChanged(buttonView,isChecked);
        });
        //搜索手机号开关
        searchPhoneSwitch = (AKSwitchBtn) findViewById(ResourceIds.search_phone_btn_me);
        refreshSearchPhoneSwitch();
        searchPhoneSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSearchPhoneChanged(buttonView,isChecked);
        });
        //截屏通知开关
        screenShotSwitch = (AKSwitchBtn) findViewById(ResourceIds.signalchat_screenshot_toggle_btn);
        screenShotSwitch.setCheckedImmediatelyNoEvent(UserManager.getInstance().getUserMe().isScreenShotPunish());
        screenShotSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onScreenShotChanged(buttonView,isChecked);
        });
        View rootView = findViewById(ResourceIds.msgReceipts);
        rootView.setVisibility(View.VISIBLE);
        // The screenshot punish row is shown only when isOldServer returns true for the app's
        // version triple, and hidden otherwise; the switch itself is still initialised either way.
        boolean isNewServer = AppConfigManager.getInstance().isOldServer(AppConstants.appVersionTriple);
        View view = findViewById(ResourceIds.llScreenPunish);
        if (isNewServer) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        findViewById(ResourceIds.btn_show_status_user).setOnClickListener(v ->onShowStatusClick(v));

        showStatusText = (TextView) findViewById(ResourceIds.txt_show_status_user);
        workLockView = findViewById(ResourceIds.btn_user_work_lock);
        workLockView.setOnClickListener(v ->onWorkLockClick(v));
        nightBlockHint = (TextView) findViewById(ResourceIds.txt_user_night_block_hint);
        workLockText = (TextView) findViewById(ResourceIds.txt_user_work_lock);
        // These two refreshes need showStatusText, workLockView, nightBlockHint and workLockText,
        // so they must stay after those lookups.
        refreshOnlineStatus();
        refreshTalbeVoUi();
    }

    /**
     * Same rule as the phone number switch: editable only when both the server search flag and the
     * user-defined permission are on. Otherwise it is disabled and checked equals the server flag,
     * and the label turns grey.
     */
    private void refreshSearchPhoneSwitch() {
        boolean serverSwitch = AppConfigManager.getInstance().isSearchUserByPhoneSystem();
        boolean userRoleSwitch = AppConfigManager.getInstance().isAllowSearchUserByPhoneDefined();
        Log.d("PrivacySettingActivity", "searchUser:" + serverSwitch + "   allowSearch:" + userRoleSwitch);
        if (serverSwitch && userRoleSwitch) {
            boolean switchStatus = AppConfigManager.getInstance().getSearchPhoneNum();
            searchPhoneSwitch.setCheckedImmediatelyNoEvent(switchStatus);
            searchPhoneSwitch.setEnabled(true);
        } else {
            searchPhoneSwitch.setCheckedImmediatelyNoEvent(serverSwitch);
            searchPhoneSwitch.setEnabled(false);
        }
        if (searchPhoneSwitch.isEnabled()) {
            searchPhoneText.setTextColor(getResources().getColor(ColorRes2.darkgray));
        } else {
            searchPhoneText.setTextColor(getResources().getColor(ColorRes2.grey));
        }
    }

    /**
     * Builds a three-item menu. The pattern item is typed MODE_VERIFY, the close item MODE_CHANGE
     * and the cancel item MODE_CLOSE, and onLockMenuItemClick maps these types to lock modes.
     */
    private void showLockMenu() {
        final MenuDialog dialog = new MenuDialog(this);
        List<LockModeAdapter.LockModeItem> menuItems = new ArrayList<>();
        String newPattern = ResourceUtils.getString(context, StringResourceIds.app_lock_pattern);
        String modifyPattern = ResourceUtils.getString(context, StringResourceIds.app_lock_close);
        String cancel = ResourceUtils.getString(context, StringResourceIds.cancel);
        menuItems.add(new LockModeAdapter.LockModeItem(LockModeAdapter.LockModeItem.MODE_VERIFY, newPattern));
        menuItems.add(new LockModeAdapter.LockModeItem(LockModeAdapter.LockModeItem.MODE_CHANGE, modifyPattern));
        menuItems.add(new LockModeAdapter.LockModeItem(LockModeAdapter.LockModeItem.MODE_CLOSE, cancel));

        dialog.setAdapter(new LockModeAdapter(menuItems, this));
        // The item list and dialog are handed to the click handler so that it can read the tapped
        // item's type and dismiss the menu.
        dialog.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onLockMenuItemClick(menuItems,dialog,parent,view,position,id));
        dialog.show();
    }

    /**
     * When mode 1 is requested and the manager does not start a modify flow, for example because
     * no pattern exists yet, the set-pattern screen opens instead. Other modes do nothing further
     * when startModifiedLock returns false.
     */
    private void applyLockMode(int mode) {
        boolean isStart = AKeyManager.getInstance().startModifiedLock(mode, this);
        Log.i("PrivacySettingActivity", "isStart " + isStart);
        if (mode == 1 && !isStart) {
            AKeyManager.startSetPatternActivity(this);
        }
    }
    private void onSearchPhoneChanged(CompoundButton compoundButton, boolean b) {
        // The server task takes "on" or "off" text derived from the switch, not the boolean
        // parameter.
        String switchStatus = "";
        if (searchPhoneSwitch.isChecked()) {
            switchStatus = "on";
        } else
            switchStatus = "off";

        // The boolean true selects the phone number search setting; onSearchAsimChanged passes
        // false for the id search. The task also receives the switch so that it can act on the
        // button itself.
        SetSearchPhoneOrAsimIdTask task = new SetSearchPhoneOrAsimIdTask(UserManager.getInstance().getUserMe().getJID(), switchStatus, true, context);
        task.setCurrBtn(searchPhoneSwitch);
        task.execute();
        AkeyChatUtils.logNormalAppAction(false, "", AppAction.APP_ACTION_41, "" + b,0);
    }

    private void onSearchAsimChanged(CompoundButton compoundButton, boolean b) {
        String switchStatus = "";
        if (searchAsimSwitch.isChecked()) {
            switchStatus = "on";
        } else
            switchStatus = "off";

        SetSearchPhoneOrAsimIdTask task = new SetSearchPhoneOrAsimIdTask(UserManager.getInstance().getUserMe().getJID(), switchStatus, false, context);
        task.setCurrBtn(searchAsimSwitch);
        task.execute();
    }

    private void onScreenShotChanged(CompoundButton compoundButton, boolean b) {
        // Edits the shared user object in place before the server call; UpdateUserTask flips the
        // flag and the switch back if the update fails.
        User userMe = UserManager.getInstance().getUserMe();
        if (screenShotSwitch.isChecked()) {
            userMe.setScreenShotPunish(true);
        } else
            userMe.setScreenShotPunish(false);
        // Type 2 makes the task send field key 19. The "update.info" argument becomes the
        // PresenceStatusEvent payload on success.
        new UpdateUserTask(userMe, 2).execute(new String[]{"update.info"});
        AkeyChatUtils.logNormalAppAction(false, "", AppAction.APP_ACTION_42, "" + userMe.isScreenShotPunish(),0);
    }


    private void onShowPhoneChanged(CompoundButton compoundButton, boolean b) {
        // In off-server mode only a dialog is shown and the method returns before the user object
        // is edited or anything is sent.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        userMe = UserManager.getInstance().getUserMe();
        if (showPhoneSwitch.isChecked()) {
            // The user flag is set as the text "true" or "false", not as a boolean.
            userMe.setShowPhoneNumber("true");
        } else
            userMe.setShowPhoneNumber("false");
        // The server update and action log happen only when the user-level permission allows
        // showing the number; otherwise the change stays on the local user object.
        if (AppConfigManager.getInstance().isAllowShowNumberToFriendByUser()) {
            new UpdateUserTask(userMe, 1).execute(new String[]{"update.info"});
            AkeyChatUtils.logNormalAppAction(false, "", AppAction.APP_ACTION_40, showPhoneSwitch.isChecked() + "",0);
        }
    }

    private void onShowStatusClick(View view) {
        //此处自动设置被关闭
        if (!AppConfigManager.getInstance().getLastSeenBean().getLastSeen()) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.lng_deactivate_account_auto_set_error_alert)));
            return;
        }
        // Replacing the container content means at most one sub-page fragment is attached at a
        // time, though the earlier fragment field keeps its reference until closeFragment is
        // called on it.
        fragmentContainer.setVisibility(View.VISIBLE);

        lastSeenFragment = new OnlineStatusFragment();
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.fragment_container, lastSeenFragment).commit();
    }

    private void onWorkLockClick(View view) {
        fragmentContainer.setVisibility(View.VISIBLE);
        workLockFragment = new TalbeVoFragment();
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.fragment_container, workLockFragment).commit();
    }

    /**
     * Sends the last seen option to the server under update key 37, with a progress dialog shown
     * until the result arrives. On success the local user's lastSeen becomes the option's number
     * and the status text is refreshed. On failure the toast text comes from the exception's
     * description when it is an AKStrException or DefineXmppErrorEvent, and from a generic failure
     * string otherwise.
     */
    public void updateMyLastSeenSetting(Akeychat.UserLastSeenOption value) {
        if(AppConfigManager.getInstance().isOffServerModel()){
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        getIBaseActivity().showPGDialog(ResourceUtils.getString(this, StringResourceIds.loading));
        HashMap<Integer, Object> updateMap = new HashMap<>();
        updateMap.put(37, value);
        // Work runs on the io scheduler and results are delivered on the main thread, so the
        // observer can touch views. bindAutoDispose ties the subscription to this activity's
        // lifecycle.
        UserManager.getInstance().updateUserPublicInfoWithRX(updateMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new RxObserver() {
                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        e.printStackTrace();
                        String reason = ResourceUtils.getString(context, StringResourceIds.add_new_user_failure);
                        if (e instanceof AKStrException) {
                            reason = ((AKStrException) e).des;
                        } else if (e instanceof DefineXmppErrorEvent) {
                            reason = ((DefineXmppErrorEvent) e).getDes();
                        }
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(reason));
                    }
                    @Override
                    public void onNext(Object o) {
                        // The untyped callback casts the payload and forwards it to the typed
                        // overload below.
                        onNext((Akeychat.UserPublicSetResponse) o);
                    }
                    public void onNext(@androidx.annotation.NonNull Akeychat.UserPublicSetResponse result) {
                        getIBaseActivity().dismissPGDialog();
                        UserManager.getInstance().getUserMe().setLastSeen(value.getNumber());
                        refreshOnlineStatus();
                    }
                });
    }

    private void onBackClick(View view) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SecurityCodeSwitchEvent p5) {
        refreshSecurityCodeVisibility();
        // When the user security code switch has been turned off, an open security code fragment
        // is closed so that it is not left showing.
        if (!PrivateInfoManager.Companion.getInstance().isUserSecurityCodeSwitch()) {
            if (securityCodeFragment != null) {
                closeFragment(securityCodeFragment);
            }
        }
    }

    // reverts the switch after a failed server update
    private void syncReceiptsSwitch() {
        // Runs on the UI thread only when the server call did not return "success". Example: the
        // user turns receipts on, true is stored and the call fails; the switch is set to !true =
        // false, and false is stored again.
        receiptsSwitch.setCheckedImmediatelyNoEvent(!AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch());
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(receiptsSwitch.isChecked(), "sendRecvReadReceipts");
    }

    private void onReceiptsChanged(CompoundButton compoundButton, Boolean isChecked) {
        // store locally, then sync to server
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(isChecked.booleanValue(), "sendRecvReadReceipts");
        Action newRun = this::syncReceiptsSwitch;
        // ActionThread sends the property named by this key and runs the revert action only if the
        // reply is not "success".
        new ActionThread(newRun, "sendRecvReadReceipts").start();
    }

    // reverts the switch after a failed server update
    private void syncBurnReceiptsSwitch() {
        // Same inversion as syncReceiptsSwitch, applied to the burn-after-reading receipts
        // setting.
        burnReceiptsSwitch.setCheckedImmediatelyNoEvent(!AppConfigManager.getInstance().getPrivacyDestroySwitch());
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(burnReceiptsSwitch.isChecked(), "sendDestroyReceipts");
    }

    private void onBurnReceiptsChanged(CompoundButton compoundButton, Boolean isChecked) {
        // store locally, then sync to server
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(isChecked.booleanValue(), "sendDestroyReceipts");
        Action newRun = this::syncBurnReceiptsSwitch;
        new ActionThread(newRun, "sendDestroyReceipts").start();
    }

    // reverts the switch after a failed server update
    private void syncShowReceiptsSwitch() {
        // Same inversion as syncReceiptsSwitch, applied to the show receipts label setting.
        showReceiptsSwitch.setCheckedImmediatelyNoEvent(!AppConfigManager.getInstance().getPrivacyShowSwitch());
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(showReceiptsSwitch.isChecked(), "showReceiptsLabel");
    }

    private void onShowReceiptsChanged(CompoundButton compoundButton, Boolean isChecked) {
        // store locally, then sync to server
        PrivateInfoManager.Companion.getInstance().setPrivacySwitch(showReceiptsSwitch.isChecked(), "showReceiptsLabel");
        Action newRun = this::syncShowReceiptsSwitch;
        new ActionThread(newRun, "showReceiptsLabel").start();
    }

    private void onAppLockClick(View v) {
        showLockMenu();
    }

    private void onBlockClick(View view) {
        fragmentContainer.setVisibility(View.VISIBLE);
        blockListFragment = new BlockMemberFragment();
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.fragment_container, blockListFragment).commit();
    }

    private void onSecurityCodeClick(View view) {
        fragmentContainer.setVisibility(View.VISIBLE);
        securityCodeFragment = new SecurityCodeFragment();
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.fragment_container, securityCodeFragment).commit();
    }

    @Override
    public void closeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        if (fragment instanceof BlockMemberFragment) {
            blockListFragment = null;
            fragmentContainer.setVisibility(View.GONE);
        } else if (fragment instanceof OnlineStatusFragment) {
            lastSeenFragment = null;
            fragmentContainer.setVisibility(View.GONE);
        } else if (fragment instanceof TalbeVoFragment) {
            workLockFragment = null;
            fragmentContainer.setVisibility(View.GONE);
        } else if (fragment instanceof SecurityCodeFragment) {
            securityCodeFragment = null;
            fragmentContainer.setVisibility(View.GONE);
        }
    }

    private void onLockMenuItemClick(List<LockModeAdapter.LockModeItem> menuItems,MenuDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // Example: tapping the first item gives MODE_VERIFY and mode 1. MODE_CLOSE only dismisses
        // the menu. A type matching none of the checked constants, such as the close-pattern item
        // unless its constant equals one of them, maps to mode 3.
        int type = menuItems.get(position).type;
        int mode;
        if (type == LockModeAdapter.LockModeItem.MODE_SET) {
            mode = 0;
        } else if (type == LockModeAdapter.LockModeItem.MODE_VERIFY) {
            mode = 1;
        } else if (type == LockModeAdapter.LockModeItem.MODE_CLOSE) {
            dialog.dismiss();
            return;
        } else {
            mode = 3;
        }
        applyLockMode(mode);
        dialog.dismiss();
    }

    private void refreshTitleColor() {
        View headView = findViewById(ResourceIds.main_head);
        // The header and back button use the secure or the non-secure colour set depending on
        // AKeyManager.isSecurity(). It is called on resume and on each uKey status broadcast.
        if (AKeyManager.isSecurity()) {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    private void refreshReceiptsSwitch() {
        userMe = UserManager.getInstance().getUserMe();
        // The user's role decides whether read receipts may be turned off. With no role found, the
        // switch keeps its current state and enabled flag, and only the label colour is updated.
        Role role = RoleManager.getInstance().getRoleById(userMe.getUser_role_id());
            if (role != null) {//if null,will not control the switch button
                boolean switchStatus = role.isAllow_close_receipt();
                Log.d("PrivacySettingActivity","switch is " + switchStatus);
                if (switchStatus) {
                    receiptsSwitch.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().getPrivacyRecvAndReadSwitch());
                    receiptsSwitch.setEnabled(true);
                } else {
                    // A role that forbids closing receipts forces the switch on and locks it.
                    receiptsSwitch.setCheckedImmediatelyNoEvent(true);
                    receiptsSwitch.setEnabled(false);
                }
            }else{
                Log.d("PrivacySettingActivity","role is null ,id is " + userMe.getUser_role_id());
            }
        if (receiptsSwitch.isEnabled())
            receiptsText.setTextColor(getResources().getColor(ColorRes2.darkgray));
        else
            receiptsText.setTextColor(getResources().getColor(ColorRes2.grey));
    }

    /**
     * The id search state text comes from the AkeyId switch string when it is non-null, and from
     * getSearchAsimId when it is null. Both text views then show the same open or closed string.
     * Example: a value of "false" gives server_close in both views.
     */
    private void refreshAkeyIdStatus() {
        String content;
        AppConfigManager configManager = AppConfigManager.getInstance();
        if (configManager.isAkeyIdSwitch() == null) {
            // Here the null case sets akeyIdText directly; the non-null case sets it at the later
            // check.
            akeyIdText.setText(ResourceUtils.getString(context, (configManager.getSearchAsimId() ? StringResourceIds.server_open : StringResourceIds.server_close)));
            content = ResourceUtils.getString(context, (configManager.getSearchAsimId() ? StringResourceIds.server_open : StringResourceIds.server_close));
        } else {
            content = configManager.isAkeyIdSwitch().equals("true") ?
                    ResourceUtils.getString(context, StringResourceIds.server_open) : ResourceUtils.getString(context, StringResourceIds.server_close);
        }
        if (configManager.isAkeyIdSwitch()!=null)
            akeyIdText.setText(ResourceUtils.getString(context, (configManager.isAkeyIdSwitch().equals("true") ? StringResourceIds.server_open : StringResourceIds.server_close)));
        searchAsimText.setText(content);
    }

    /**
     * The work lock row appears only when the global lock data type is 0. If the user's own type
     * equals UNL_OFF, the row shows the off text plus the night block hint. Otherwise it shows the
     * stored time range converted with the user's time zone, and the hint is hidden.
     */
    private void refreshTalbeVoUi() {
        TalbeVoData globalLockData = AppConfigManager.getInstance().getGlobalTalbeVoData();
        if (globalLockData.getType() == 0) {
            workLockView.setVisibility(View.VISIBLE);
            TalbeVoData nld = UserManager.getInstance().getUserTalbeVoData();
            if (nld.getType() == Akeychat.UserTalbeVoType.UNL_OFF.getNumber()) {
                workLockText.setText(ResourceUtils.getString(this, StringResourceIds.lng_setting_nicklock_unl_off));
                nightBlockHint.setVisibility(View.VISIBLE);
            } else {
                String timeRange = TimeRangeUtils.INSTANCE.convertTimeRange(nld.getTz(), nld.getTime());
                workLockText.setText(ResourceUtils.getString(this, StringResourceIds.lng_setting_nicklock_unl_periodic, timeRange));
                nightBlockHint.setVisibility(View.GONE);
            }
        } else {
            workLockView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared observer for online night clock updates from changeNightData. A return code of 0
     * closes the full window dialog and the work lock fragment. Any other code or an error keeps
     * the fragment open and reloads its data, so its controls go back to the stored state, then
     * shows a toast.
     */
    RxObserver responseCallback = new RxObserver() {

        @Override
        public void onError( Throwable it) {
            getIBaseActivity().dismissPGDialog();
            if (workLockFragment != null){
                workLockFragment.refreshData();
            }
            Log.e("PrivacySettingActivity","changeNightData error is ${it.message}");
            EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(context));
        }

        @Override
        public void onNext(Object o) {
            // Forwards to the typed overload, as in updateMyLastSeenSetting.
            onNext((Akeychat.UserTalbeVoSetResponse) o);
        }

        public void onNext(Akeychat.UserTalbeVoSetResponse value) {
            getIBaseActivity().dismissPGDialog();
            if (value.getResult().getReturnCode() == 0){
                getIBaseActivity().dismissFullWindowDialog();
                if (workLockFragment != null){
                    closeFragment(workLockFragment);
                }
            }else {
                if (workLockFragment != null){
                    workLockFragment.refreshData();
                }
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(value.getResult().getDescription()));
            }
        }

    };

    /**
     * Off-server variant of the response handling: a null response or a non-zero return code
     * reloads the fragment data, and code 0 closes the dialog and fragment. The empty string
     * return value carries no meaning here.
     */
    private String handleTalbeVoResponse(Akeychat.UserTalbeVoSetResponse value) {
        if (value == null){
            if (workLockFragment != null){
                workLockFragment.refreshData();
            }
        }else if (value.getResult().getReturnCode() == 0) {
            getIBaseActivity().dismissFullWindowDialog();
            if (workLockFragment != null) {
                closeFragment(workLockFragment);
            }
        } else {
            if (workLockFragment != null){
                workLockFragment.refreshData();
            }
        }
        return "";
    }

    /**
     * Boolean result from the security code dialog: true closes the dialog and fragment, false
     * reloads the fragment, and the value is passed back unchanged.
     */
    private Boolean handleTalbeVoResult(Boolean value) {
        if (value) {
            getIBaseActivity().dismissFullWindowDialog();
            if (workLockFragment != null) {
                closeFragment(workLockFragment);
            }
        } else {
            if (workLockFragment != null) {
                workLockFragment.refreshData();
            }
        }
        return value;
    }
    @Override
    public void changeNightData( String newTZ, boolean isEnable) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            TalbeVoData userTalbeVoData = UserManager.getInstance().getUserTalbeVoData();
            if (userTalbeVoData.getType() == 1) {
                if (AppConfigManager.getInstance().supportSecurityCode() && PrivateInfoManager.Companion.getInstance().isUserSecurityCodeSwitch()) {
                    // The pair carries the enable flag and the time zone into the dialog, which
                    // reports a Boolean result to handleTalbeVoResult.
                    AkeyChatUtils.showSecurityCodeDialog(this, 4, r -> handleTalbeVoResult((Boolean) r)
                            , new Pair<Boolean, String>(isEnable, newTZ)
                    );
                } else {
                    AkeyChatUtils.brokeUserNightClock(this, r -> handleTalbeVoResponse((Akeychat.UserTalbeVoSetResponse) r), newTZ, isEnable);
                }
            } else {
                AkeyChatUtils.showServerOffDialog(context);
            }
            return;
        }
        getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting));
        UserManager.getInstance().setUserNightClock(isEnable, newTZ,"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(responseCallback);
    }

    @Override
    public IBaseActivity getIBase() {
        return getIBaseActivity();
    }

    /**
     * Callback that ActionThread runs on the UI thread after a server property sync that did not
     * succeed.
     */
    public interface Action {
        void doSomething();
    }

    /**
     * Sends one user public info change on a background thread and undoes the local change on
     * failure. Type 1 is used for show-phone changes and type 2 for screenshot punish. The first
     * execute argument becomes the presence event payload.
     */
    public class UpdateUserTask extends AsyncTask<String, Boolean, Boolean> {
        private User user;
        private int updateType;

        public UpdateUserTask(User updateUser, int type) {
            user = updateUser;
            updateType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return updateUser(params);
        }

        protected Boolean updateUser(String... params) {
            Thread.currentThread().setName("update-user-me");
            Akeychat.UserPublicSetResponse responseMessage = null;
            // Any type other than 1 or 2 sends nothing, leaves the response null and so counts as
            // a failure.
            if (1 == updateType) {
                responseMessage = UserManager.getInstance().updateUserPublicInfo(user, 16, null);
            } else if (2 == updateType) {
                responseMessage = UserManager.getInstance().updateUserPublicInfo(user, 19, null);
            }
            // A null response means the server call failed or was not made, and onUpdateResult
            // will revert the change.
            if (responseMessage == null) {
                Log.w("PrivacySettingActivity", "set failed return");
                return false;
            }
            // Only after a non-null response is the edited user stored as userMe and params[0]
            // posted as a PresenceStatusEvent.
            UserManager.getInstance().setUserMe(user);
            Log.i("PrivacySettingActivity", "user me :" + user.toString());

            try {
                // Posting is wrapped so that an exception from the post does not turn a completed
                // server update into a failure; both paths return true.
                EventBus.getDefault().post(new PresenceStatusEvent(params[0]));
            } catch (Exception e) {
                return true;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onUpdateResult(aBoolean);
        }

        /**
         * On failure, a toast is shown and the edited flag is inverted on the user and the switch
         * together. Example: show phone was turned on, so old is true; the flag becomes "false"
         * and the switch unchecked, matching the state before the tap.
         */
        protected void onUpdateResult(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                getIBaseActivity().showToast(StringResourceIds.add_new_user_failure);
                if (1 == updateType) {
                    boolean old = user.isShowPhoneNumber();
                    user.setShowPhoneNumber("" + !old);
                    showPhoneSwitch.setCheckedImmediatelyNoEvent(!old);
                } else if (2 == updateType) {
                    boolean old = user.isScreenShotPunish();
                    user.setScreenShotPunish(!old);
                    screenShotSwitch.setCheckedImmediatelyNoEvent(!old);
                }
            } else {
                Log.w("PrivacySettingActivity", "other br,type:" + updateType);
            }
        }
    }


    /**
     * Worker thread that pushes one property key to the server and reports failures. Only a reply
     * equal to "success" skips the callback. Any other reply, including null or empty, runs the
     * action on the UI thread.
     */
    public class ActionThread extends Thread {

        private Action action;
        private String key;
        public ActionThread(Action action, String key) {
            this.action = action;
            this.key = key;
        }

        @Override
        public void run() {
            super.run();
            String result = null;
            if (key != null) {
                // The network call runs here, off the main thread, because this method executes on
                // the new thread.
                result = UserManager.getInstance().setMyPropertiesToServer(key);
                if ("success".equals(result)) {
                    return;
                }
            }
            // A non-empty reply is treated as an error. If it parses as JSON, its description
            // field is toasted when present. If parsing fails, the raw reply text is toasted. An
            // empty or null reply produces no toast but still runs the action.
            if (!TextUtils.isEmpty(result)) {
                JSONObject jObj = null;
                try {
                    jObj = JSON.parseObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jObj != null) {
                    String des = jObj.getString("description");
                    if (!TextUtils.isEmpty(des)) {
                        EventBusHelper.sendEvent(new ToastEvent(des));
                    }
                } else {
                    EventBusHelper.sendEvent(new ToastEvent(result));
                }
            }
            // The action updates switches, so it is posted to the UI thread rather than run on
            // this worker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    action.doSomething();
                }
            });
        }
    }

    private void refreshSecurityCodeVisibility() {
        // Null when initAppLock returned early because account block is unsupported.
        if (securityCodeLayout == null){
            return;
        }
        // Visible only when the user's security code switch is on and the server supports security
        // codes.
        securityCodeLayout.setVisibility(PrivateInfoManager.Companion.getInstance().isUserSecurityCodeSwitch() && AppConfigManager.getInstance().supportSecurityCode()?View.VISIBLE:View.GONE);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PrivacyStateEvent p5) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchPhoneSettingEvent event){
        refreshSearchPhoneSwitch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkStateBase e) {
        // This event is treated as a possible role change, so the receipts switch is re-evaluated
        // against the current role.
        Log.d("PrivacySettingActivity","role is changed,update the UI");
        refreshReceiptsSwitch();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AkeyIdSwitchEvent event) {
        refreshAkeyIdStatus();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@androidx.annotation.NonNull OptionHolder event) {
        // Option codes 1 to 7 map to the seven switches, and any other code is ignored. The
        // no-event setter keeps these external updates from being sent back to the server.
        int option = event.getmOption();
        switch (option) {
            case 1:
                receiptsSwitch.setCheckedImmediatelyNoEvent(event.ismOptionState());
                break;
            case 2:
                burnReceiptsSwitch.setCheckedImmediatelyNoEvent(event.ismOptionState());
                break;
            case 3:
                showPhoneSwitch.setCheckedImmediatelyNoEvent(event.ismOptionState());
                break;
            case 4:
                showReceiptsSwitch.setCheckedImmediatelyNoEvent(event.ismOptionState());
                break;
            case 5:
                searchAsimSwitch.setCheckedImmediatelyNoEvent(event.ismOptionState());
                break;
            case 6:
                searchPhoneSwitch.setCheckedImmediatelyNoEvent(event.ismOptionState());
                break;
            case 7:
                screenShotSwitch.setCheckedImmediatelyNoEvent(event.ismOptionState());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@androidx.annotation.NonNull UserHolder event) {
        // Both user and online status events refresh the summary text and, if open, the last seen
        // fragment.
        refreshOnlineStatus();
        if (lastSeenFragment != null) {
            lastSeenFragment.refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@androidx.annotation.NonNull OnlineStatusChangedEvent event) {
        refreshOnlineStatus();
        if (lastSeenFragment != null) {
            lastSeenFragment.refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@androidx.annotation.NonNull TalbeVoChangedEvent event) {
        // Refreshes the work lock row and, if open, reloads the fragment so that both show the new
        // lock data.
        refreshTalbeVoUi();
        if (workLockFragment != null){
            workLockFragment.refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowPhoneNumberEvent event) {
        refreshPhoneNumberSwitch();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlockDataChangedEvent event){
        Log.i("PrivacySettingActivity", "BlockUsersChangedEvent");
        // The block list reloads only when the stored block data has a newer small version than
        // the fragment's copy. Example: fragment 3 and current 5 reload; equal versions do not.
        if (blockListFragment != null) {
            BlockData fragmentBlockData = blockListFragment.getBlockData();
            if (fragmentBlockData == null) {
                Log.i("PrivacySettingActivity", "blockListFragment blockData is null");
                return;
            }
            BlockData currentBlockData = UserManager.getInstance().getBlockData();
            Log.i("PrivacySettingActivity", "blockListFragment blockData version :" + fragmentBlockData.getSmallVersion() + ",data is " + currentBlockData.getSmallVersion());
            if (currentBlockData.getSmallVersion() > fragmentBlockData.getSmallVersion()) {
                blockListFragment.refreshData();
            }
        } else {
            Log.i("PrivacySettingActivity", "blockListFragment is null");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@androidx.annotation.NonNull BiometricAuthEvent event) {
        if (securityCodeFragment != null) {
            securityCodeFragment.refreshFaceIdUI();
        }
    }

    /**
     * Maps the stored last seen value to a label: 1 gives opt2, 2 gives opt3, and any other value,
     * such as 0, gives opt1.
     */
    public int onlineStatus() {
        int showStatusUser = AppConfigManager.getInstance().valueForLastSeen();
        if (showStatusUser == 1) {
            return StringResourceIds.lng_userlastseen_setting_opt2;
        } else if (showStatusUser == 2) {
            return StringResourceIds.lng_userlastseen_setting_opt3;
        } else return StringResourceIds.lng_userlastseen_setting_opt1;

    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        // Registration is paired with the unregister in onPause, so each resume adds exactly one
        // registration.
        AkeyChatUtils.registerNewReceiver(this, actionReceiver, filter);
        // Refreshes on every resume because the uKey state may have changed while the receiver was
        // unregistered.
        refreshTitleColor();
    }

    @Override
    public void onDestroy() {
        if (dialog != null)
            dialog.dismiss();
        // Unregisters from EventBus so that subscriber methods stop touching views after the
        // activity is destroyed.
        EventBusHelper.unregister(this);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must mirror the registration in onResume; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(actionReceiver);
    }
}
