/*
 * Drives the security settings screen: it builds the views once in onCreate and init, then
 * re-syncs switches, key device lists and the security phone row from AKeyManager,
 * AppConfigManager and UserManager on every onResume. Switch changes write the new value into
 * AppConfigManager first, upload it with uploadSecurityConfig, and on failure reload the stored
 * config and reset the switch without firing its listener. Passcode-guarded actions open
 * PasscodeActivity through showPasscodeInputView with a request code, and onActivityResult
 * dispatches on that same code. Key-status broadcasts, registered in onResume and removed in
 * onPause, and EventBus events, registered in onCreate and removed in onDestroy, trigger the same
 * refresh methods. The work-lock and security-code fragments share one container that
 * closeFragment empties and hides.
 */
package ak.im.ui.activity.settings;

import app.im.R;
import ak.im.module.ABKey;
import ak.im.module.AKey;
import ak.im.module.BaseABKey;
import ak.im.module.TalbeVoData;
import ak.im.module.User;
import ak.im.modules.akey.ASCKey;
import ak.im.modules.akey.ASCKeyStatusManager;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.PrivateInfoManager;
import app.im.AppConstants;
import ak.im.ui.activity.AutoDeactivateAccountSettingActivity;
import ak.im.ui.activity.ModifyPasswordActivity;
import ak.im.ui.activity.ModifyPwdCalculator;
import ak.im.ui.activity.PwdValidDateActivity;
import ak.im.ui.activity.SwipeBackActivity;
import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.MenuDialog;
import app.im.ui.view.UniqueFocusLine;
import app.im.ui.view.LockModeAdapter;
import app.im.ui.view.AKeyDeviceAdapter;
import app.im.ui.view.KeyListAdapter;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.AutoSizeHelper;
import app.presenter.impl.AKeyPasscodePresenter;
import app.smack.UnbindSecurityPhoneUtils;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import app.task.ConfirmBindingTask;

import app.event.LayoutRefreshEvent;
import app.event.OperationFailedEvent;
import app.event.TalbeVoChangedEvent;
import app.event.BindingFinishedEvent;
import app.event.SecurityPhoneChangedEvent;
import app.event.SecModeSwitchHideChangedEvent;
import app.event.SecurityCodeSwitchEvent;
import app.event.ABKeyScanEvent;
import app.event.ToastEvent;
import app.event.OptionHolder;
import app.event.UserUpdateEvent;

import app.talbevo.ui.TalbeVoFragment;
import app.talbevo.ui.SecurityCodeFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import com.uber.autodispose.ObservableSubscribeProxy;

import app.attach.TalbeVoHost;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.config.RxSchedulersUtil;
import app.config.TimeRangeUtils;
import app.config.AppConfig;
import app.config.NetworkUtils;

import app.binding2.BindingListener;
import app.binding2.SecurityRefreshEvent;

import flavor.AppFlavor;

/**
 * Implements BindingListener through the bindingOffline, bindingOnline, bindingOnLineDiff,
 * unBindingOffline and unBindingOnline callbacks that redraw the safety-card row, and TalbeVoHost
 * through changeNightData, closeFragment and getIBase, which the hosted fragments call back into.
 */
@SuppressLint("ResourceAsColor")
public class SecuritySettingActivity extends SwipeBackActivity implements
        BindingListener, TalbeVoHost {
    private static final String TAG = "SecuritySettingActivity";
    protected RelativeLayout bindingPhoneLayout;
    private View fragmentContainer;
    private LinearLayout calculatorLayout;
    private TextView resetAkeyPasswordText, phoneNumberText, akeyListTipsText, titleBackText, appLockModeText;
    private ImageView bindingPhoneImage, scanProgressImage, ascImage;
    private AKSwitchBtn passcodeSwitchBtn, autoCloseSwitchBtn, secModeSwitchHideBtn, abkeyScanSwitchBtn;
    private AKeyDialog keyDialog = null;
    private ProgressDialog smsProgressDialog;
    private UniqueFocusLine calculatorLine;
    /**
     * Wall-clock time of the last passcode result for request codes 41, 42 or 43; onAkeyItemClick
     * ignores clicks that arrive within 1500 ms of it.
     */
    private long lastPasscodeTime = 0;
    private TextView ascSnText;
    private ListView deviceListView = null, abkeyListView = null;
    private KeyListAdapter akeyAdapter = null;
    private AKeyDeviceAdapter abkeyAdapter = null;//本地蓝牙秘钥
    /**
     * Raw lists: init fills akeyDevices with every device, and refreshAkeyViews later replaces it
     * with only the available ones; the binding callbacks hand whatever list is current to
     * akeyAdapter.
     */
    private List akeyDevices = new ArrayList(), abkeys = new ArrayList();
    private View btnWorkLock;
    private TextView txtWorkLock, txtNightBlockHint;
    private LinearLayout ascLayout;
    private Context activityContext;
    /**
     * Read from the "recraete_flag" intent extra in onCreate and consulted only in onBindingShown,
     * which posts BindingFinishedEvent when both it and the callback argument are true.
     */
    private boolean recreateFlag;//是否重启
    /**
     * Non-null only while the work-lock fragment is shown; closeFragment sets it back to null, so
     * every use first checks it for null.
     */
    private TalbeVoFragment talbeVoFragment;
    private View autoCloseLine;
    /**
     * Created only by initAscKey, which runs only for the "wxt" flavor, so refreshAkeyStatus
     * checks for null; bindSafetyCard and onSafetyCardUnbound call it directly because they are
     * reached only from the safety-card row click that initAscKey installs.
     */
    private ASCKeyStatusManager securityStatusManager;
    private View securityCodeLayout;
    private SecurityCodeFragment securityCodeFragment;

    /**
     * Handles the two key-status actions by redrawing the key lists and header; any other action
     * delivered through the filter is ignored.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {// akey状态变化
                refreshAkeyViews();
            } else if (AppConstants.abkeyStatusUpdateAction.equals(action)) {
                refreshAkeyViews();
            }
        }
    };

    /**
     * Callback for showUnbindingAlertDialog; the boolean is not read, so both refreshes always
     * run.
     */
    private void refreshAll(boolean b) {
        refreshSwitches();
        refreshAkeyViews();
    }

    /**
     * Receives the code from verifySecurityCode for request 40: 1 shows a setup-failed toast, 2
     * shows a connection toast and refreshes so the switch returns to the stored state, and 3
     * opens the unbinding dialog with the entered passcode and flag 256, refreshing through
     * refreshAll afterwards. Any other code does nothing.
     */
    private void handleVerifyResult(String passcode, int result) {
        switch (result) {
            case 1:
                getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.setup_passcode_failed));
                break;
            case 2:
                getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.varified_passcode_fail_failedconnection));
                refreshSwitches();
                refreshAkeyViews();
                break;
            case 3:
                Log.d(TAG, "unbind dialog in req verify pwd branch.");
                AKeyManager.getInstance().showUnbindingAlertDialog(activityContext,
                        passcode, this::refreshAll, 256);
                break;
        }
    }

    /**
     * Completion callback of ConfirmBindingTask for request 43; both outcomes run the same three
     * refreshes, so the screen simply mirrors whatever binding state the task left behind.
     */
    private void onPasscodeVerified(boolean success) {
        if (success) {
            refreshSwitches();
            refreshAkeyViews();
            refreshAkeyStatus();
        } else {
            refreshSwitches();
            refreshAkeyViews();
            refreshAkeyStatus();
        }
    }

    /**
     * Uses replace, so whichever fragment already sits in the container is dropped; closeFragment
     * later hides the container again.
     */
    private void showSecurityCodeFragment(View view) {
        fragmentContainer.setVisibility(View.VISIBLE);
        securityCodeFragment = new SecurityCodeFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, securityCodeFragment)
                .commit();
    }

    /**
     * Installed by updateResetButton when no key is bound, so tapping the greyed reset row offers
     * to bind a security phone instead.
     */
    private void onAkeyMissingClick(View view) {
        showLockPhoneDialog();
    }

    /**
     * On failure the local value set in onAutoCloseChanged is undone by reloading the stored
     * config, and the switch is reset with the NoEvent setter so onAutoCloseChanged does not fire
     * again and start another upload.
     */
    private void onAutoCloseUploaded(boolean success) {
        if (success) {
            AppConfigManager.getInstance().saveSecurityConfig();
        } else {
            AppConfigManager.getInstance().loadSecurityConfig();
            getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.net_err_op_failed));
            autoCloseSwitchBtn.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isSecurityAutoClose());
        }
    }

    private void onAutoCloseChanged(CompoundButton buttonView, boolean isChecked) {
        // Optimistic write: the new value goes into AppConfigManager before the upload under key
        // "securityModeAutoClose", and onAutoCloseUploaded either saves it or rolls it back.
        AppConfigManager.getInstance().setSecurityAutoClose(autoCloseSwitchBtn.isChecked());
        AppConfigManager.getInstance().uploadSecurityConfig(
                success -> onAutoCloseUploaded(success),
                "securityModeAutoClose");
    }

    /**
     * Result of checkSafetyCard while a safety card is the binding key: true continues to
     * toggleAkeyPasscode; false means the inserted card is not the bound one, so the switch is
     * flipped back to undo the user's toggle.
     */
    private void onSafetyCardChecked(Boolean bindingSuccess) {
        if (bindingSuccess) {
            toggleAkeyPasscode();
        } else {
            getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.asck_safetycard_different));
            passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
        }
    }

    /**
     * Any error from the card check shows its message and flips the switch back, as in the
     * mismatch case.
     */
    private void onSafetyCardError(Throwable e) {
        getIBaseActivity().showToast(e.getMessage());
        passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
    }

    /**
     * Passes the toggle through a chain of gates; each rejection flips the switch back with the
     * NoEvent setter. It rejects when the key status is "detached", when the binding ID is empty
     * or contains '@', and, for a non-card binding, when there is no working key or its name
     * differs from the binding ID. A bound safety card is instead checked asynchronously, and only
     * the surviving cases reach toggleAkeyPasscode.
     */
    private void onPasscodeSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if ("detached".equals(AKeyManager.getInstance().getAKeyStatus())) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.akey_detached));
            passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
        } else {
            String id = UserManager.getInstance().getUserMe().getBindingID();
            if (TextUtils.isEmpty(id) || id.contains("@")) {
                getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.no_binding_for_passcode));
                passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
            } else {
                //判断是不是binding key
                AKey key = AKeyManager.getInstance().getWorkingAKey();
                if (ASCKey.Companion.isBindingASCKey()) {
                    ASCKey ascKey = ASCKey.Companion.newInstance();
                    ((ObservableSubscribeProxy<Boolean>)
                            ascKey.checkSafetyCard()
                                    .compose(RxSchedulersUtil.applyObservableAsync())
                                    .as(bindAutoDispose()))
                            .subscribe(this::onSafetyCardChecked, this::onSafetyCardError);
                } else {
                    // A null key and a mismatched key both reject, but they get different toasts
                    // and log lines; for example, a working key named differently from the binding
                    // ID logs both names.
                    if (key == null || !key.getName().equals(UserManager.getInstance().getUserMe().getBindingID())) {
                        String info;
                        if (key == null) {
                            info = ResourceUtils.getString(context, R.string.no_online_for_passcode);
                            Log.w(TAG, "working key is null");
                        } else {
                            info = ResourceUtils.getString(context, R.string.none_of_your_akey_for_passcode);
                            Log.w(TAG, "key:" + key.getName() + ",binding id:" + UserManager.getInstance().getUserMe().getBindingID());
                        }
                        getIBaseActivity().showToast(info);
                        passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
                    } else {
                        toggleAkeyPasscode();
                    }
                }
            }
        }
    }

    /**
     * isChecked is the value captured when the switch changed. On success, checked prepares
     * permissions, starts the ABKey thread and shows the list, while unchecked stops the
     * animation, tears the thread down, closes the ABKey, hides the list and refreshes; both then
     * persist the config. On failure the stored config is reloaded and both refresh methods redraw
     * from it.
     */
    private void onAbkeyScanUploaded(boolean isChecked, boolean success) {
        if (success) {
            if (isChecked) {
                BaseABKey.permissionSupport();
                AKeyManager.getInstance().initABKeyThreadAndHandler();
                abkeyListView.setVisibility(View.VISIBLE);
                Log.i(TAG, "check-blue-tooth-shield-upload success");
            } else {
                stopScanAnimation();
                AKeyManager.getInstance().destroyABKeyThreadAndHandler();
                AKeyManager.getInstance().closeABKey();
                abkeyListView.setVisibility(View.GONE);
                refreshAkeyViews();
            }
            AppConfigManager.getInstance().saveSecurityConfig();
        } else {
            AppConfigManager.getInstance().loadSecurityConfig();
            getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.net_err_op_failed));
            refreshSwitches();
            refreshAkeyViews();
        }
    }

    /**
     * Switching on is refused with a toast and the switch is forced back to off; only switching
     * off is written and uploaded, under key "autoScanABKey".
     */
    private void onAbkeyScanChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.abkey_scan_switch_error));
            abkeyScanSwitchBtn.setCheckedImmediatelyNoEvent(false);
        } else {
            AppConfigManager.getInstance().setScanABKey(isChecked);
            AppConfigManager.getInstance().uploadSecurityConfig(
                    success -> onAbkeyScanUploaded(isChecked, success),
                    "autoScanABKey");
        }
    }

    /**
     * On failure, besides reloading and resetting the switch, SecModeSwitchHideChangedEvent is
     * posted so other subscribers re-read the restored value.
     */
    private void onSecModeHideUploaded(boolean success) {
        if (success) {
            AppConfigManager.getInstance().saveSecurityConfig();
        } else {
            AppConfigManager.getInstance().loadSecurityConfig();
            EventBusHelper.sendEvent(new SecModeSwitchHideChangedEvent());
            getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.net_err_op_failed));
            secModeSwitchHideBtn.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isSecModeSwitchHide());
        }
    }

    private void onSecModeHideChanged(CompoundButton buttonView, boolean isChecked) {
        // Optimistic write uploaded under key "secModeSwitchHidden"; onSecModeHideUploaded keeps
        // it or rolls it back.
        AppConfigManager.getInstance().setSecModeSwitchHide(isChecked);
        AppConfigManager.getInstance().uploadSecurityConfig(
                success -> onSecModeHideUploaded(success),
                "secModeSwitchHidden");
    }

    private void onResetAkeyClick(View view) {
        // Silently does nothing unless a key is bound, even if the listener is still attached.
        if (!AKeyManager.getInstance().isBindAKey())
            return;
        Intent resetIntent = new Intent(context, ResetAKeyAndPasswordActivity.class);
        context.startActivity(resetIntent);
    }

    /**
     * Positions map to the items built in showLockModeMenu: 0 is MODE_VERIFY (pattern) and gives
     * mode 1, 1 is MODE_CHANGE (close) and falls to the final else, giving mode 3, and 2 is
     * MODE_CLOSE (cancel), which only dismisses. A MODE_SET item shows one of two toasts depending
     * on ABKey binding and dismisses without applying anything.
     */
    private void onLockModeSelected(List locks, MenuDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        int mode = -1;
        LockModeAdapter.LockModeItem levelItem = ((LockModeAdapter.LockModeItem) locks.get(position));
        if (levelItem.type == LockModeAdapter.LockModeItem.MODE_SET) {
            if (!AKeyManager.getInstance().isBindABKey()) {
                getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.abkey_lock_switch_error));
                dialog.dismiss();
                return;
            } else {
                getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.abkey_hint_open_scan_switch));
                dialog.dismiss();
                return;
            }
        } else if (levelItem.type == LockModeAdapter.LockModeItem.MODE_SET) {
            mode = 0;
        } else if (levelItem.type == LockModeAdapter.LockModeItem.MODE_VERIFY) {
            mode = 1;
        } else if (levelItem.type == LockModeAdapter.LockModeItem.MODE_CLOSE) {
            dialog.dismiss();
            return;
        } else {
            mode = 3;
        }
        applyLockMode(mode);
        dialog.dismiss();
    }

    /**
     * Opens the phone-binding screen with request 44 only when no security phone is set yet; the
     * dialog is dismissed in both cases, and case 44 of onActivityResult stores the returned
     * phone.
     */
    private void onBindPhoneConfirm(View view) {
        if (TextUtils.isEmpty(UserManager.getInstance().getUserMe().getSecurityPhone())) {
            Intent intent = new Intent();
            intent.setClass(context, BindIngPhoneActivity.class);
            startActivityForResult(intent, 44);
        }
        getIBaseActivity().dismissAlertDialog();
    }

    private void onBindPhoneCancel(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * startModifiedLock returns whether AKeyManager began its own flow; only when it did not does
     * this method act locally. Mode 0 then opens the ABKey lock switch and relabels, and mode 1
     * starts the pattern setup screen. Mode 3 and any other mode rely solely on the
     * startModifiedLock call.
     */
    private void applyLockMode(int mode) {
        boolean startSet = AKeyManager.getInstance().startModifiedLock(mode, this);
        Log.i(TAG, "isStart " + startSet);
        switch (mode) {
            case 0:
                if (!startSet) {
                    AppConfigManager.getInstance().openABKeyLockSwitch();
                    appLockModeText.setText(getLockModeText());
                }
                break;
            case 1:
                if (!startSet)
                    AKeyManager.startSetPatternActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新akey安全状态
     */
    private void refreshAkeyStatus() {
        if (securityStatusManager == null) return;
        securityStatusManager.refreshCurrentStatus();
    }

    /**
     * The row is shown only when the user's security-code switch is on and the config supports
     * security codes; the null check covers calls made before onCreate assigns the layout.
     */
    private void updateSecurityCodeVisibility() {
        if (securityCodeLayout == null) return;
        securityCodeLayout.setVisibility(PrivateInfoManager.Companion.getInstance().isUserSecurityCodeSwitch()
                && AppConfigManager.getInstance().supportSecurityCode()
                ? View.VISIBLE : View.GONE);
    }


    /**
     * Confirming the dialog leads to onSafetyCardDialogConfirm, which binds or unbinds according
     * to the same isBindingASCKey state that chose the message here.
     */
    private void showSafetyCardDialog() {
        //根据id是否存在弹窗提示bind 或 unbind
        String msg = ASCKey.Companion.isBindingASCKey() ? ResourceUtils.getString(context, R.string.asck_unbind_safetycard) :
                ResourceUtils.getString(context, R.string.asck_bind_safetycard);
        getIBaseActivity().showAlertDialog(msg, this::onSafetyCardDialogConfirm);
    }

    /**
     * The work-lock row appears only when the global data type is 0. UNL_OFF shows the off label
     * plus the night-block hint; any other user type formats the user's time zone and time range
     * into the periodic label and hides the hint.
     */
    private void updateTalbeVoView() {
        TalbeVoData global = AppConfigManager.getInstance().getGlobalTalbeVoData();
        if (global.getType() == 0) {
            btnWorkLock.setVisibility(View.VISIBLE);
            TalbeVoData data = UserManager.getInstance().getUserTalbeVoData();
            if (data.getType() == Akeychat.UserTalbeVoType.UNL_OFF.getNumber()) {
                txtWorkLock.setText(ResourceUtils.getString(this, R.string.lng_setting_nicklock_unl_off));
                txtNightBlockHint.setVisibility(View.VISIBLE);
            } else {
                String showTime = TimeRangeUtils.INSTANCE
                        .convertTimeRange(data.getTz(), data.getTime());
                txtWorkLock.setText(ResourceUtils.getString(this, R.string.lng_setting_nicklock_unl_periodic, showTime));
                txtNightBlockHint.setVisibility(View.GONE);
            }
        } else {
            btnWorkLock.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定安全卡
     */
    private void bindSafetyCard(String result) {
        //绑定安全卡号
        String bindID = "akey.sc_" + result;
        UserManager.getInstance().getUserMe().setBindingID(bindID);
        EventBus.getDefault().post(new UserUpdateEvent(UserManager.getInstance().getUserMe(), 6));
        //刷新UI
        securityStatusManager.refreshCurrentStatus();
    }

    /**
     * hasPhone really controls clickability. A bound key with a security phone gives either a grey
     * row with the reset handler for a Bluetooth key, or a dark row with the handler when passcode
     * is on; otherwise it is light grey and not clickable. With no bound key it is light grey but
     * clickable and opens the phone-binding prompt.
     */
    private void updateResetButton() {
        int textColor;
        boolean hasPhone;
        if (AKeyManager.getInstance().isBindAKeyAndSecurityPhone()) {
            hasPhone = true;
            User user = UserManager.getInstance().getUserMe();
            boolean isPasscodeOn = user != null && user.getPasscodeSwitch();
            if ("akey.bt".equals(AKeyManager.getInstance().getBindedAkeyType())) {//蓝牙秘钥
                textColor = getResources().getColor(R.color.gray);
                bindResetClick();
            } else if (isPasscodeOn) {//passcode开
                textColor = getResources().getColor(R.color.black_33);
                bindResetClick();
            } else {
                Log.w(TAG, "bind akey is not blue tooth shield and has not set passcode");
                hasPhone = false;
                textColor = getResources().getColor(R.color.lightgray);
            }
        } else {// bindID 不存在
            hasPhone = true;
            textColor = getResources().getColor(R.color.lightgray);
            resetAkeyPasswordText.setOnClickListener(this::onAkeyMissingClick);
        }
        // Must follow the setOnClickListener calls above, since attaching a listener makes a view
        // clickable again and would override a false value set earlier.
        resetAkeyPasswordText.setClickable(hasPhone);
        resetAkeyPasswordText.setTextColor(textColor);
    }

    /**
     * Without a bound card it waits for a card and binds its number through bindSafetyCard; with
     * one bound it checks the inserted card and unbinds through onSafetyCardUnbound when the check
     * returns true.
     */
    private void checkSafetyCardBinding() {
        boolean isBindingASCKey = ASCKey.Companion.isBindingASCKey();
        ASCKey ascKey = ASCKey.Companion.newInstance();
        if (!isBindingASCKey) {//不是binding key
            ((ObservableSubscribeProxy<String>) ascKey.getSafetyCardDelay()
                    .compose(RxSchedulersUtil.applyObservableAsync())
                    .as(bindAutoDispose()))
                    .subscribe(this::bindSafetyCard, this::onSafetyCardDelayError);
        } else {//是binding key
            ((ObservableSubscribeProxy<Boolean>) ascKey.checkSafetyCard()
                    .compose(RxSchedulersUtil.applyObservableAsync())
                    .as(bindAutoDispose()))
                    .subscribe(this::onSafetyCardUnbound, this::onSafetyCardCheckError);
        }
    }

    private void updateSecurityPhoneView() {
        User u = UserManager.getInstance().getUserMe();
        // A set phone is shown formatted by the country list matched to the number; an empty one
        // shows the not-bound text and the unselected icon.
        if (u != null && !TextUtils.isEmpty(u.getSecurityPhone())) {
            phoneNumberText.setVisibility(View.VISIBLE);
            List<String> list = AppConfigManager.getInstance()
                    .getCountryBeanByPhone(u.getSecurityPhone());
            phoneNumberText.setText(AkeyChatUtils.newShowPhone(u.getSecurityPhone(), list));
            bindingPhoneImage.setImageResource(R.drawable.ic_user_selected);
        } else {
            phoneNumberText.setText(ResourceUtils.getString(this, R.string.not_bind));
            bindingPhoneImage.setImageResource(R.drawable.ic_user_unselect);
        }
    }

    private void prepareState() {
    }

    /**
     * 初始化开关
     */
    private void refreshSwitches() {
        // With no AKey bound, autoCloseLine ends GONE. With an AKey bound, akeyEnable is already
        // true, so the ABKey check's hide is followed by a show whenever plain mode is supported.
        // For example, an AKey and an ABKey both bound with plain mode on ends VISIBLE, while an
        // AKey alone with plain mode off keeps its previous visibility.
        boolean isPasscodeOn = isPasscodeOn();
        //初始化按钮状态
        passcodeSwitchBtn.setCheckedImmediatelyNoEvent(isPasscodeOn);
        boolean akeyEnable = AKeyManager.getInstance().isBindAKey();
        if (!akeyEnable)
            autoCloseLine.setVisibility(View.GONE);
        if (!AKeyManager.getInstance().isBindAKey() || AKeyManager.getInstance().isBindABKey()) //bindid为空，则隐藏该部分
            autoCloseLine.setVisibility(View.GONE);
        else
            akeyEnable = true;
        if (akeyEnable)
            if (AppConfigManager.getInstance().isSupportPlainMode()) {
                autoCloseLine.setVisibility(View.VISIBLE);
            }
        autoCloseSwitchBtn.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isSecurityAutoClose());
        // The ABKey scan switch is always displayed as off, matching onAbkeyScanChanged, which
        // refuses to turn it on.
        abkeyScanSwitchBtn.setCheckedImmediatelyNoEvent(false);
        this.updateResetButton();
        this.appLockModeText.setText(this.getLockModeText());
        //初始化蓝牙秘钥扫描动画
        if (AppConfigManager.getInstance().isScanning()) {
            startScanAnimation();
        } else {
            stopScanAnimation();
        }
    }

    /**
     * Mode 0 maps to the ABKey label and 1 to the pattern label; everything else, including the
     * mode 3 that the close menu item applies, shows the close label.
     */
    private String getLockModeText() {
        String modeDesc;
        int mode = AppConfigManager.getInstance().getLockMode();
        if (mode == 0) {
            modeDesc = ResourceUtils.getString(context, R.string.app_lock_abk);
        } else if (mode == 1) {
            modeDesc = ResourceUtils.getString(context, R.string.app_lock_pattern);
        } else {
            modeDesc = ResourceUtils.getString(context, R.string.app_lock_close);
        }
        return modeDesc;
    }

    private void updatePlainModeVisibility() {
        if (AppConfigManager.getInstance().isSupportPlainMode()) {
            resetAkeyPasswordText.setVisibility(View.VISIBLE);
        } else {
            resetAkeyPasswordText.setVisibility(View.GONE);
        }
    }

    /**
     * 开启或关闭秘钥passcode
     */
    private void toggleAkeyPasscode() {
        if (isPasscodeOn()) {
            if (NetworkUtils.isNetWorkAvailable()) {
                passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
                AKeyPasscodePresenter.Companion.getInstance().queryUserASKeyDataState(getIBaseActivity(), Akeychat.SecurityOperate.CloseSecurity,
                        40, this);
            } else {
                passcodeSwitchBtn.setCheckedImmediatelyNoEvent(!passcodeSwitchBtn.isChecked());
                getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.close_passcode_network_err));
            }
        } else {
            showPasscodeInputView(41, 256);
        }
    }

    private void refreshAkeyViews() {
        View headerView = findViewById(R.id.main_head);
        // The header and back-button colors follow the security mode, so "running_switch_on" gives
        // the secure palette and any other value the non-secure one.
        if ("running_switch_on".equals(AKeyManager.getInstance().getSecMode())) {
            headerView.setBackgroundColor(getResources().getColor(R.color.sec_title_unpress));
            titleBackText.setBackgroundResource(R.drawable.sec_title_selector);
        } else {
            headerView.setBackgroundColor(getResources().getColor(R.color.unsec_title_unpress));
            titleBackText.setBackgroundResource(R.drawable.unsec_title_selector);
        }
        // Unlike init, which lists every device, this shows only available devices; an empty
        // result hides the list and switches the tip text to offline.
        akeyDevices = AKeyManager.getInstance().getAllAvailableAKeyDevices();
        if (akeyDevices.size() == 0) {
            deviceListView.setVisibility(View.GONE);
            akeyListTipsText.setText(ResourceUtils.getString(this, R.string.akey_offline_status));
        } else {
            deviceListView.setVisibility(View.VISIBLE);
            akeyAdapter.refreshList(akeyDevices);
            akeyListTipsText.setText(ResourceUtils.getString(this, R.string.akey_online_status));
        }
        // The ABKey list is cleared and hidden on every refresh; only a successful scan-switch
        // upload with the switch checked shows it again.
        abkeyAdapter.clear(false);
        abkeyListView.setVisibility(View.GONE);
    }

    private void hideKeyboard(IBinder token) {
        // A null token, for example when no view has focus, skips hiding.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Each switch gets its stored value through the NoEvent setter before its listener is
     * attached, so the initial state does not trigger an upload.
     */
    private void bindSwitchListeners() {
        autoCloseSwitchBtn.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isSecurityAutoClose());
        autoCloseSwitchBtn.setOnCheckedChangeListener(this::onAutoCloseChanged);
        passcodeSwitchBtn.setCheckedImmediatelyNoEvent(isPasscodeOn());
        passcodeSwitchBtn.setOnCheckedChangeListener(this::onPasscodeSwitchChanged);
        abkeyScanSwitchBtn.setCheckedImmediatelyNoEvent(false);
        abkeyScanSwitchBtn.setOnCheckedChangeListener(this::onAbkeyScanChanged);
        secModeSwitchHideBtn.setCheckedImmediatelyNoEvent(AppConfigManager.getInstance().isSecModeSwitchHide());
        secModeSwitchHideBtn.setOnCheckedChangeListener(this::onSecModeHideChanged);
    }

    /**
     * The two checks are independent: without plain mode the phone, passcode, ABKey and Bluetooth
     * sections are all hidden, and without the SMS service the phone row and reset row are hidden
     * even when plain mode is supported.
     */
    private void hidePlainModeViews() {
        if (!AppConfigManager.getInstance().isSupportPlainMode()) {
            findViewById(R.id.binding_phone_layout).setVisibility(View.GONE);
            autoCloseLine.setVisibility(View.GONE);
            findViewById(R.id.sec_mode_switch_hide_line).setVisibility(View.GONE);
            findViewById(R.id.passcode_layout).setVisibility(View.GONE);
            bindingPhoneLayout.setVisibility(View.GONE);
            findViewById(R.id.abkey_device_list).setVisibility(View.GONE);
            resetAkeyPasswordText.setVisibility(View.GONE);
            findViewById(R.id.bluetooth_layout).setVisibility(View.GONE);
        }

        if (!AppConfigManager.isSupportSmsService()) {
            findViewById(R.id.binding_phone_layout).setVisibility(View.GONE);
            resetAkeyPasswordText.setVisibility(View.GONE);
        }
    }

    private void bindResetClick() {
        resetAkeyPasswordText.setOnClickListener(this::onResetAkeyClick);
    }

    /**
     * Called only for the "wxt" flavor; the status manager is given this activity, which
     * implements BindingListener, and refreshAkeyStatus asks it for the current state at once.
     */
    private void initAscKey() {
        ascLayout.setOnClickListener(this::onSafetyCardClick);
        securityStatusManager = ASCKeyStatusManager.newInstance(this);
        refreshAkeyStatus();
    }

    /**
     * 锁屏方式弹窗
     */
    private void showLockModeMenu() {
        MenuDialog dialog = new MenuDialog(this);
        List<LockModeAdapter.LockModeItem> locks = new ArrayList<>();
        ResourceUtils.getString(context, R.string.app_lock_abk);
        String str_pattern = ResourceUtils.getString(context, R.string.app_lock_pattern);
        String str_close = ResourceUtils.getString(context, R.string.app_lock_close);
        String str_close2 = ResourceUtils.getString(context, R.string.cancel);
        locks.add(new LockModeAdapter.LockModeItem(LockModeAdapter.LockModeItem.MODE_VERIFY, str_pattern));
        locks.add(new LockModeAdapter.LockModeItem(LockModeAdapter.LockModeItem.MODE_CHANGE, str_close));
        locks.add(new LockModeAdapter.LockModeItem(LockModeAdapter.LockModeItem.MODE_CLOSE, str_close2));
        LockModeAdapter lockModeAdapter = new LockModeAdapter(locks, this);
        dialog.setAdapter(lockModeAdapter);
        dialog.setOnItemClickListener((parent, view, position, id) -> onLockModeSelected(locks, dialog, parent, view, position, id));
        dialog.show();
    }

    private boolean isPasscodeOn() {
        return AKeyManager.getInstance().isPasscodeSwitchOn();
    }

    /**
     * Confirming leads to onBindPhoneConfirm and cancelling to onBindPhoneCancel; both dismiss the
     * dialog.
     */
    private void showLockPhoneDialog() {
        getIBaseActivity().showAlertDialog(
                ResourceUtils.getString(context, R.string.setting_lock_phone_dialog),
                ResourceUtils.getString(context, R.string.setting_lock_phone_dialog_ok),
                ResourceUtils.getString(context, R.string.setting_lock_phone_dialog_cancel),
                this::onBindPhoneConfirm,
                this::onBindPhoneCancel
        );
    }

    private void onSafetyCardDialogConfirm(View v) {
        // With passcode on, the card operation waits for the passcode, and case 56 in
        // onActivityResult then runs checkSafetyCardBinding; with it off the check starts at once.
        if (isPasscodeOn()) {
            showPasscodeInputView(56, 256);
        } else {
            checkSafetyCardBinding();
        }
        getIBaseActivity().dismissAlertDialog();
    }

    private void startScanAnimation() {
        scanProgressImage.setVisibility(View.VISIBLE);
        ((AnimationDrawable) scanProgressImage.getBackground()).start();
        Log.e(TAG, "startScanProgressAnimation");
    }

    private void onSafetyCardDelayError(Throwable e) {
        getIBaseActivity().showToast(e.getMessage());
    }

    private void stopScanAnimation() {
        ((AnimationDrawable) scanProgressImage.getBackground()).stop();
        scanProgressImage.setVisibility(View.GONE);
    }

    /**
     * On a confirmed unbind it clears the binding ID, sets the security mode to "stop" and turns
     * passcode off on the local user, posts UserUpdateEvent code 6, then redraws. A false check
     * only shows the card-mismatch toast and changes nothing.
     */
    private void onSafetyCardUnbound(Boolean bindingSuccess) {
        if (bindingSuccess) {
            //解绑
            UserManager.getInstance().getUserMe().setBindingID("");
            AKeyManager.getInstance().setSecMode("stop");
            UserManager.getInstance().getUserMe().setPasscodeSwitch(false);
            EventBus.getDefault().post(
                    new UserUpdateEvent(UserManager.getInstance().getUserMe(), 6));
            refreshAkeyViews();
            refreshSwitches();
            securityStatusManager.refreshCurrentStatus();
        } else {
            getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.asck_safetycard_different));
        }
    }

    private void onSafetyCardCheckError(Throwable e) {
        getIBaseActivity().showToast(e.getMessage());
    }

    /**
     * 初始化view
     */
    private void init() {
        // Kept as an explicit activity reference for dialogs and tasks that need one, such as the
        // binding and unbinding dialogs.
        activityContext = this;
        findViewById(R.id.cancellation).setOnClickListener(this::onCancellationClick);
        fragmentContainer = findViewById(R.id.fragment_container);
        btnWorkLock = findViewById(R.id.btn_user_work_lock);
        btnWorkLock.setOnClickListener(this::showWorkLockFragment);
        txtWorkLock = findViewById(R.id.txt_user_work_lock);
        txtNightBlockHint = findViewById(R.id.txt_user_night_block_hint);
        autoCloseLine = findViewById(R.id.sec_mode_auto_close_line);
        scanProgressImage = findViewById(R.id.abkey_scan_progress);
        titleBackText = findViewById(R.id.tv_title_back);
        titleBackText.setOnClickListener(this::onBackClick);
        akeyListTipsText = findViewById(R.id.akey_list_tips);
        passcodeSwitchBtn = findViewById(R.id.sec_mode_passcode_btn);
        abkeyScanSwitchBtn = findViewById(R.id.abkey_scan_switch);
        autoCloseSwitchBtn = findViewById(R.id.sec_mode_auto_close_bt);
        View securityText = findViewById(R.id.tv_security);
        securityText.setSelected(true);
        secModeSwitchHideBtn = findViewById(R.id.sec_mode_switch_hide_tbn);
        appLockModeText = findViewById(R.id.app_lock_mode_now_text);
        calculatorLayout = findViewById(R.id.ll_axt_calculator);
        calculatorLine = findViewById(R.id.ui_axt_calculator);
        calculatorLine.setOnClickListener(this::onCalculatorClick);
        View lockPatternLayout = findViewById(R.id.app_lock_line);
        TextView pwdValidDate = findViewById(R.id.tv_pwd_valid_date);
        pwdValidDate.setOnClickListener(this::onPwdValidDateClick);
        resetAkeyPasswordText = findViewById(R.id.reset_akey_and_password);
        // Attaches the reset handler unconditionally for now; updateResetButton, run from
        // refreshSwitches in onResume, later decides the final listener and clickability.
        bindResetClick();
        appLockModeText.setText(this.getLockModeText());
        lockPatternLayout.setOnClickListener(this::onLockModeClick);

        // Must run after the four switches are looked up above, since it reads and sets all of
        // them.
        bindSwitchListeners();
        TextView modifyText = findViewById(R.id.tv_modify_pwd);
        modifyText.setOnClickListener(this::onModifyPasswordClick);

        bindingPhoneLayout = findViewById(R.id.binding_phone_layout);
        View bindingPhoneText = findViewById(R.id.binding_phonenumber);
        bindingPhoneText.setSelected(true);
        bindingPhoneLayout.setOnClickListener(this::onBindPhoneClick);
        phoneNumberText = findViewById(R.id.phonenumber_text);
        bindingPhoneImage = findViewById(R.id.binding_phone_img);

        // Adapters are built on the lists fetched here; refreshAkeyViews later swaps in the list
        // of available devices.
        akeyDevices = AKeyManager.getInstance().getAllAKeyDevices();
        deviceListView = findViewById(R.id.device_list);

        ascSnText = findViewById(R.id.tv_asc_sn);
        ascImage = findViewById(R.id.img_asc);
        ascLayout = findViewById(R.id.layout_ascKey);

        akeyAdapter = new KeyListAdapter(context, akeyDevices);
        deviceListView.setAdapter(akeyAdapter);
        deviceListView.setOnItemClickListener(this::onAkeyItemClick);

        abkeys = AKeyManager.getInstance().getAllABKey();
        abkeyListView = findViewById(R.id.abkey_device_list);
        abkeyAdapter = new AKeyDeviceAdapter(context, abkeys);
        abkeyListView.setAdapter(abkeyAdapter);
        abkeyListView.setOnItemClickListener(this::onAbkeyItemClick);

        // Runs after every view is bound, so it can hide rows whose listeners are already
        // attached.
        hidePlainModeViews();
        if (AppFlavor.isFlavor("wxt")) {
            initAscKey();
        }
        updatePlainModeVisibility();
    }

    /**
     * A null response, or a non-zero return code, refreshes the open fragment so it shows the
     * server state; return code 0 closes the full-window dialog and the fragment. The empty string
     * returned does not depend on the outcome.
     */
    private String handleTalbeVoResponse(Akeychat.UserTalbeVoSetResponse response) {
        if (response == null) {
            if (talbeVoFragment != null) {
                talbeVoFragment.refreshData();
            }
        } else {
            if (response.getResult().getReturnCode() == 0) {
                getIBaseActivity().dismissFullWindowDialog();
                if (talbeVoFragment != null) {
                    closeFragment(talbeVoFragment);
                }
            } else {
                if (talbeVoFragment != null) {
                    talbeVoFragment.refreshData();
                }
            }
        }
        return "";
    }

    /**
     * Mirrors handleTalbeVoResponse for the security-code path, then hands the same success flag
     * back to the caller.
     */
    private Boolean handleSecurityCodeResult(Boolean success) {
        if (success) {
            getIBaseActivity().dismissFullWindowDialog();
            if (talbeVoFragment != null) {
                closeFragment(talbeVoFragment);
            }
        } else {
            if (talbeVoFragment != null) {
                talbeVoFragment.refreshData();
            }
        }
        return success;
    }

    private void onModifyPasswordClick(View v) {
        Intent intent = new Intent();
        intent.setClass(context, ak.im.ui.activity.ModifyPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a non-cancelable progress dialog and posts UnbindSmsRequestEvent; onEventAsync
     * performs the request on a background thread and posts SmsCodeEvent, whose main-thread
     * handler dismisses this dialog.
     */
    private void onSmsRequestClick(View v) {
        getIBaseActivity().dismissAlertDialog();
        smsProgressDialog = new ProgressDialog(context);
        smsProgressDialog.setMessage(ResourceUtils.getString(context, R.string.get_smscode_for_securityPhone));
        smsProgressDialog.setCancelable(false);

        AutoSizeHelper.cancelAutoSize(this);
        smsProgressDialog.show();
        EventBus.getDefault().post(new UnbindSmsRequestEvent());
    }

    private void onCancelUnbindPhone(View v) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * With a security phone already set, it hides the keyboard and confirms unbinding through an
     * SMS code; without one it opens phone binding with request 44.
     */
    private void onBindPhoneClick(View v) {
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserMe().getSecurityPhone())) {
            View cf = getCurrentFocus();
            if (cf != null) {
                this.hideKeyboard(cf.getWindowToken());
            }
            getIBaseActivity().showAlertDialog(
                    ResourceUtils.getString(context, R.string.set_unbind_security_phone_tips),
                    this::onSmsRequestClick,
                    this::onCancelUnbindPhone);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, BindIngPhoneActivity.class);
            startActivityForResult(intent, 44);
        }
    }

    /**
     * Callback of the binding dialog: it always redraws, and posts BindingFinishedEvent only when
     * binding succeeded and the screen was opened with the recreate flag.
     */
    private void onBindingShown(boolean b) {
        refreshSwitches();
        refreshAkeyViews();
        refreshAkeyStatus();
        if (b && recreateFlag) {
            EventBus.getDefault().post(new BindingFinishedEvent());
        }
    }

    private void refreshAfterUnbindDialog(boolean b) {
        refreshSwitches();
        refreshAkeyViews();
        refreshAkeyStatus();
    }

    /**
     * The adapter stores each AKey as the tag of the row's name view. Clicks within 1500 ms of a
     * passcode result are dropped; for example, a result at time t ignores a click at t+1000.
     * Non-working keys only toast, and working Bluetooth keys open their settings screen. Other
     * working keys go through judgeAKeyBinding: 3 offers binding and 2 offers unbinding, and any
     * other result does nothing.
     */
    private void onAkeyItemClick(AdapterView<?> parent, View view, int position, long id) {
        AKey tag = (AKey) view.findViewById(R.id.device_name_txt).getTag();
        Log.w(TAG, "list view tag,key:" + tag.getName());
        if (System.currentTimeMillis() - lastPasscodeTime < 1500)
            return;
        if (!tag.isWorking()) {
            if ("akey.bt".equals(tag.getType())) {
                getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.abkey_hint_open_scan_switch));
            } else {
                getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.akey_no_office));
            }
        } else {//working key
            if (tag.getType() != null && tag.getType().equals("akey.bt")) {
                if (tag.isWorking()) {
                    Intent intent = new Intent(this, ABKeySettingActivity.class);
                    intent.putExtra("abkey_key", tag.getPath());
                    context.startActivity(intent);
                }
            } else {
                int result = AKeyManager.getInstance().judgeAKeyBinding(tag);
                if (result == 3) {
                    AKeyManager.getInstance().showBindingAlertDialog(activityContext, tag, this::onBindingShown);
                } else if (result == 2) {
                    AKey workingKey = AKeyManager.getInstance().getWorkingAKey();
                    String workingKeyType = workingKey == null ? null : workingKey.getType();
                    // A Bluetooth working key or a bound ABKey uses the ABKey unbinding dialog;
                    // otherwise passcode decides between asking for it with request 43 and
                    // unbinding with the default passcode and flag 1.
                    if ((workingKeyType != null && workingKeyType.equals("akey.bt")) || AKeyManager.getInstance().isBindABKey()) {
                        ABKey.showUnbindingAlertDialog(activityContext, null, null);
                    } else {
                        if (isPasscodeOn()) {//Passcode开着 弹出验证框
                            showPasscodeInputView(43, 1);
                        } else {//Passcode关着  弹出默认解绑提示框
                            Log.d(TAG, "unbind dialog in cast bind switch off else branch.");
                            AKeyManager.getInstance().showUnbindingAlertDialog(activityContext,
                                    StringUtils.getDefaultPasscode(), this::refreshAfterUnbindDialog,
                                    1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every row in the ABKey list opens that key's settings, keyed by its path, without the
     * working-state and debounce checks used for AKey rows.
     */
    private void onAbkeyItemClick(AdapterView<?> parent, View view, int position, long id) {
        AKey tag = (AKey) view.findViewById(R.id.device_name_txt).getTag();
        Intent intent = new Intent(this, ABKeySettingActivity.class);
        intent.putExtra("abkey_key", tag.getPath());
        context.startActivity(intent);
    }

    private void onCancellationClick(View v) {
        Intent intent = new Intent();
        // The target screen depends on whether the config supports account self-destruction.
        intent.setClass(context, AppConfig.INSTANCE.supportAccountSelfDestruction() ?
                AutoDeactivateAccountSettingActivity.class : CancellationSettingActivity.class);
        startActivity(intent);
    }

    /**
     * Remembered in talbeVoFragment so changeNightData results and TalbeVoChangedEvent can refresh
     * or close it.
     */
    private void showWorkLockFragment(View view) {
        this.fragmentContainer.setVisibility(View.VISIBLE);
        talbeVoFragment = new TalbeVoFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, talbeVoFragment)
                .commit();
    }

    private void onBackClick(View v) {
        this.finish();
    }

    private void onCalculatorClick(View v) {
        Intent intent = new Intent();
        intent.setClass(context, ModifyPwdCalculator.class);
        startActivity(intent);
    }

    private void onPwdValidDateClick(View v) {
        Intent intent = new Intent();
        intent.setClass(context, PwdValidDateActivity.class);
        startActivity(intent);
    }

    private void onLockModeClick(View v) {
        showLockModeMenu();
    }

    private void onSafetyCardClick(View view) {
        showSafetyCardDialog();
    }

    /**
     * The offline and online-but-different binding callbacks draw the same insert-card prompt with
     * the green icon; each callback also refreshes the AKey list from the current akeyDevices.
     */
    @Override
    public void bindingOffline() {
        ascLayout.setVisibility(View.VISIBLE);
        ascSnText.setText(ResourceUtils.getString(context, R.string.asck_insert_safetycard));
        ascImage.setImageResource(R.drawable.ic_sckey_green);
        akeyAdapter.refreshList(akeyDevices);
    }

    @Override
    public void bindingOnLineDiff() {
        ascLayout.setVisibility(View.VISIBLE);
        ascSnText.setText(ResourceUtils.getString(context, R.string.asck_insert_safetycard));
        ascImage.setImageResource(R.drawable.ic_sckey_green);
        akeyAdapter.refreshList(akeyDevices);
    }

    @Override
    public void bindingOnline() {
        ascLayout.setVisibility(View.VISIBLE);
        ascSnText.setText(ResourceUtils.getString(context, R.string.asck_open));
        ascImage.setImageResource(R.drawable.ic_sckey_green);
        akeyAdapter.refreshList(akeyDevices);
    }

    @Override
    public void changeNightData(String time, boolean type) {
        // Shows a progress dialog first. In off-server mode only user data of type 1 proceeds:
        // without security codes the clock is changed directly, and with them a security-code
        // dialog of kind 4 carries the type and time pair. Any other type dismisses the progress
        // and shows the server-off dialog. Online mode sends the request on the IO scheduler and
        // handles the response on the main thread through talbeVoCallback.
        getIBaseActivity().showPGDialog(ResourceUtils.getString(context, R.string.waiting));
        if (AppConfigManager.getInstance().isOffServerModel()) {
            if (UserManager.getInstance().getUserTalbeVoData().getType() == 1) {
                if (!AppConfigManager.getInstance().supportSecurityCode() ||
                        !PrivateInfoManager.Companion.getInstance().isUserSecurityCodeSwitch()) {
                    AkeyChatUtils.brokeUserNightClock(this, result -> handleTalbeVoResponse((Akeychat.UserTalbeVoSetResponse) result), time, type);
                } else {
                    AkeyChatUtils.showSecurityCodeDialog(this,
                            4,
                            result -> handleSecurityCodeResult((Boolean) result),
                            new Pair<>(type, time));
                }
            } else {
                getIBaseActivity().dismissPGDialog();
                AkeyChatUtils.showServerOffDialog(context);
            }
        } else {
            ((ObservableSubscribeProxy<Akeychat.UserTalbeVoSetResponse>) UserManager.getInstance().setUserNightClock(type, time, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindAutoDispose()))
                    .subscribe(talbeVoCallback);
        }
    }

    @Override
    public void closeFragment(Fragment fragment) {
        // This clears talbeVoFragment whichever fragment is passed, clears securityCodeFragment when
        // that is the fragment removed, and hides the container.
        getSupportFragmentManager().beginTransaction()
                .remove(fragment)
                .commit();
        talbeVoFragment = null;
        if (fragment == securityCodeFragment) {
            securityCodeFragment = null;
        }
        fragmentContainer.setVisibility(View.GONE);
    }

    @Override
    public IBaseActivity getIBase() {
        return this.getIBaseActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent returns before the result code is checked, and only RESULT_OK is handled.
        Log.i(TAG, "activity result req code " + requestCode + ", result code " + resultCode);
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // Read once for all cases; case 44 ignores it and case 56 only needs the success
            // signal.
            String passcode = data.getStringExtra("passcode");
            switch (requestCode) {
                // Request 41 opens passcode and request 42 closes it; both record the time for the
                // click debounce, and both refresh the switches and lists and dismiss the progress
                // dialog whether the presenter succeeds or fails.
                case 41:
                    lastPasscodeTime = System.currentTimeMillis();
                    AKeyPasscodePresenter.Companion.getInstance().openOrClosePassCode(
                            getIBaseActivity(), true, passcode)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new RxObserver<String>() {
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    refreshSwitches();
                                    refreshAkeyViews();
                                    getIBaseActivity().dismissPGDialog();
                                }

                                @Override
                                public void onNext(String info) {
                                    refreshSwitches();
                                    refreshAkeyViews();
                                    getIBaseActivity().showToast(info);
                                    getIBaseActivity().dismissPGDialog();
                                }
                            });
                    break;
                // Confirms binding using the entered passcode; onPasscodeVerified redraws
                // afterwards.
                case 43:
                    lastPasscodeTime = System.currentTimeMillis();
                    new ConfirmBindingTask(activityContext, this::onPasscodeVerified).exec(new String[]{passcode});
                    break;
                // Verifies the passcode to close security; handleVerifyResult interprets the
                // integer result.
                case 40:
                    AKeyManager.getInstance().verifySecurityCode(getIBaseActivity(),
                            "akey.passcode.binding", passcode, Akeychat.SecurityOperate.CloseSecurity,
                            result -> handleVerifyResult(passcode, result));
                    break;
                case 56:
                    checkSafetyCardBinding();
                    break;
                case 42:
                    lastPasscodeTime = System.currentTimeMillis();
                    AKeyPasscodePresenter.Companion.getInstance().openOrClosePassCode(
                            getIBaseActivity(), false, passcode)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new RxObserver<String>() {
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    refreshSwitches();
                                    refreshAkeyViews();
                                    getIBaseActivity().dismissPGDialog();
                                }

                                @Override
                                public void onNext(String info) {
                                    refreshSwitches();
                                    refreshAkeyViews();
                                    getIBaseActivity().showToast(info);
                                    getIBaseActivity().dismissPGDialog();
                                }
                            });
                    break;
                case 44:
                    // The returned number is shown raw here; onResume runs after onActivityResult
                    // and redraws it formatted through updateSecurityPhoneView.
                    String securityPhone = data.getStringExtra("SecurityPhone");
                    if (securityPhone != null) {
                        User u = UserManager.getInstance().getUserMe();
                        u.setSecurityPhone(securityPhone);
                        UserManager.getInstance().setUserMe(u);
                        phoneNumberText.setVisibility(View.VISIBLE);
                        phoneNumberText.setText(securityPhone);
                        bindingPhoneImage.setImageResource(R.drawable.ic_user_selected);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A restored instance is closed at once; mAbnormalStart tells onDestroy not to touch
        // dialogs that were never created.
        if (savedInstanceState != null) {
            Log.d(TAG, "savedInstanceState!=null");
            mAbnormalStart = true;
            finish();
            return;
        }
        mAbnormalStart = false;
        setContentView(R.layout.security_settings_activity);
        if (UserManager.getInstance().getUserMe() == null) {//如果用户已退出，则不需要重新加载内部结构
            finish();
        }
        Intent intent = getIntent();
        if (intent != null) {
            recreateFlag = intent.getBooleanExtra("recraete_flag", false);
        }
        AKeyManager.getInstance().checkDefaultASKey(true);//重置相关状态
        prepareState();
        AKeyManager.getInstance().judgeAKeyBinding(AKeyManager.getInstance().getWorkingAKey());
        // Registered before init so the event handlers are active by the time the views exist;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);//注册事件通知
        init();
        updateTalbeVoView();
        // Looked up after init, and the visibility is set right after it is assigned.
        securityCodeLayout = findViewById(R.id.layout_security_code);
        securityCodeLayout.setOnClickListener(this::showSecurityCodeFragment);
        updateSecurityCodeVisibility();
    }

    @Override
    public void onDestroy() {
        // The shared presenter is told the screen is going away before the dialogs are dismissed
        // and EventBus is unregistered.
        AKeyPasscodePresenter.Companion.getInstance().onDestroy();
        if (!mAbnormalStart) {
            if (keyDialog != null) {
                keyDialog.dismiss();
            }
            if (smsProgressDialog != null) {
                smsProgressDialog.dismiss();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on an EventBus background thread because it performs the SMS request. The result is
     * null on failure, "success", or an error message, and is forwarded with the request ID to the
     * main-thread SmsCodeEvent handler.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(UnbindSmsRequestEvent event) {
        String result = UnbindSecurityPhoneUtils.getSmsCodeForUnBindSecurityPhone();
        if (result == null) {
            Log.d(TAG, "get unbind security phone  sms code failed ...");
        } else if (result.equals("success")) {
            Log.d(TAG, "get unbind security phone  sms code success ");
        } else {
            Log.d(TAG, "error happen :" + result);
        }
        EventBusHelper.sendEvent(new SmsCodeEvent(result, UnbindSecurityPhoneUtils.getResult_reqId()));
    }

    /**
     * 刷新是否开启安全码
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SecurityCodeSwitchEvent event) {
        updateSecurityCodeVisibility();
        // When the user turns security codes off while the fragment is open, the fragment is
        // closed as well as the row being hidden.
        if (!PrivateInfoManager.Companion.getInstance().isUserSecurityCodeSwitch()
                && this.securityCodeFragment != null) {
            closeFragment(securityCodeFragment);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts reach the screen only while it is
        // in the foreground.
        unregisterReceiver(statusReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "check-blue-tooth-shield-on resume");
        // Registered on each resume and removed on each pause; the switches, key views and phone
        // row are then redrawn because settings may have changed on other screens.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        filter.addAction(AppConstants.abkeyStatusUpdateAction);
        filter.addAction(AppConstants.securitySettingAction);
        AkeyChatUtils.registerNewReceiver(this, statusReceiver, filter);
        //初始化开关
        refreshSwitches();
        //初始化akey
        refreshAkeyViews();
        //初始化安全手机号
        updateSecurityPhoneView();
    }

    /**
     * flag is passed as "verify_type_key"; only request 41 adds the "open_passcode" extra. Callers
     * here use 41 or 56 with flag 256, and 43 with flag 1.
     */
    public void showPasscodeInputView(int req, int flag) {
        Intent intent = new Intent(this, PasscodeActivity.class);
        intent.putExtra("verify_type_key", flag);
        if (41 == req) {
            intent.putExtra("open_passcode", "open");
        }
        startActivityForResult(intent, req);
    }

    @Override
    public void unBindingOffline() {
        ascLayout.setVisibility(View.GONE);
        akeyAdapter.refreshList(akeyDevices);
    }

    @Override
    public void unBindingOnline() {
        ascLayout.setVisibility(View.VISIBLE);
        ascSnText.setText(ResourceUtils.getString(context, R.string.asck_unbind));
        ascImage.setImageResource(R.drawable.ic_sckey_gray);
        akeyAdapter.refreshList(akeyDevices);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TalbeVoChangedEvent event) {
        updateTalbeVoView();
        if (talbeVoFragment != null)
            talbeVoFragment.refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OptionHolder event) {
        // Only option 1 is handled; it sets the hide switch from a remote notification without
        // firing its listener, so nothing is uploaded again.
        if (event.getmOption() == 1) {//根据SwitchHide远程通知更新开关
            boolean onOrOff = event.ismOptionState();
            secModeSwitchHideBtn.setCheckedImmediatelyNoEvent(onOrOff);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SmsCodeEvent event) {
        if (smsProgressDialog != null)
            smsProgressDialog.dismiss();
        // A null result means the request failed and "success" opens the unbind screen with the
        // request ID; any other string is the server's message, shown as is.
        if (event.getResult() == null) {
            getIBaseActivity().showToast(R.string.server_excp_sms_send_fail_retry_later);
        } else if ("success".equals(event.getResult())) {
            getIBaseActivity().showToast(R.string.sms_verification_code_send_success);
            Intent intent = new Intent();
            intent.setClass(context, UnBindIngPhoneActivity.class);
            intent.putExtra("unbind_getsms_reqId", event.getReqId());
            startActivity(intent);
        } else
            Toast.makeText(context, event.getResult(), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ABKeyScanEvent event) {
        // Start and stop toggle the scan animation; a Bluetooth-closed event also hides and
        // empties the ABKey list.
        String type = event.text;
        if ("type_abkey_scan_start".equals(type)) {
            startScanAnimation();
        } else if ("type_abkey_scan_stop".equals(type)) {
            stopScanAnimation();
        } else if ("type_abkey_bluetooth_close".equals(type)) {
            stopScanAnimation();
            abkeyListView.setVisibility(View.GONE);
            abkeyAdapter.clear(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SecurityPhoneChangedEvent event) {
        updateSecurityPhoneView();
        updateResetButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OperationFailedEvent event) {
        getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.net_err_op_failed));
        // Resets the label to the stored lock mode, undoing a label set before a failed operation.
        appLockModeText.setText(getLockModeText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SecurityRefreshEvent event) {
        refreshAkeyStatus();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LayoutRefreshEvent event) {
        updatePlainModeVisibility();
    }

    /**
     * Marker event with no data that moves the SMS request from onSmsRequestClick onto the async
     * handler.
     */
    public class UnbindSmsRequestEvent {

    }

    /**
     * smsCode holds the request outcome rather than a code: null, "success" or an error message.
     * The private constructor is still reachable from the outer activity, which creates every
     * instance.
     */
    public class SmsCodeEvent {
        private String smsCode;
        private String reqId;

        public String getReqId() {
            return reqId;
        }

        public String getResult() {
            return smsCode;
        }

        private SmsCodeEvent(String result, String smsCodeReqId) {
            this.smsCode = result;
            this.reqId = smsCodeReqId;
        }
    }

    /**
     * Online result handler for changeNightData: an error refreshes the fragment and posts a
     * generic error toast. A response with return code 0 closes the full-window dialog and the
     * fragment, while any other code refreshes the fragment and toasts the server's description.
     */
    RxObserver talbeVoCallback = new RxObserver<Akeychat.UserTalbeVoSetResponse>() {
        @Override
        public void onError(Throwable e) {
            getIBaseActivity().dismissPGDialog();
            if (talbeVoFragment != null) {
                talbeVoFragment.refreshData();
            }
            Log.e(TAG, "changeNightData error is " + e.getMessage());
            EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(context));
        }

        @Override
        public void onNext(Akeychat.UserTalbeVoSetResponse response) {
            getIBaseActivity().dismissPGDialog();
            if (response.getResult().getReturnCode() == 0) {
                getIBaseActivity().dismissFullWindowDialog();
                if (talbeVoFragment != null) {
                    closeFragment(talbeVoFragment);
                }
            } else {
                if (talbeVoFragment != null) {
                    talbeVoFragment.refreshData();
                }
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(response.getResult().getDescription()));
            }
        }
    };
}
