/*
 * Runs manual and automatic logins from a login screen and turns their results into dialogs,
 * toasts or navigation. startLogin saves the credentials and login mode into the shared config,
 * then asks the discovery manager for a server. The reply goes to handleServerResponse, which
 * either saves the server and posts a LoginType event or resets the view and picks an error
 * message. handleLoginResult later maps a LoginErrorCode to UI, and a bit mask decides which view
 * resets run at the end. The connection manager's doLogin flag is set before discovery and cleared
 * on its reply or a thrown error, so a second attempt is dropped while one is pending; a
 * timer-based log upload is also armed along the way.
 */
package app.presenter.impl;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AKCDiscoverGlobal;
import ak.im.module.DiscoverExtKt;
import im.sdk.manager.AKCDiscoverManager;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.UserConflictActivity;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import app.smack.AKLoginException;
import app.smack.LoginErrorCode;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.attach.LoginView;

import kotlin.Unit;

import codec.Md5Util;

import app.config.AppConfig;

import app.contract.LoginCategoryView;

import app.event.LoginBeginEvent;
import app.event.LoginStartEvent;
import app.event.LoginType;

import flavor.AppFlavor;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class IManualLoginPresenterImpl extends LoginPresenterImpl implements LoginCategoryView {
    private final String TAG = "IManualLoginPresenterImpl";
    int loginState = 0;
    /**
     * Package-private so DismissClickListener in the same package can call dismissAlertDialog on
     * it.
     */
    IBaseActivity hostView;
    private LoginView loginView;
    /**
     * Built lazily by showFailedDialog and then reused, so later failures only replace its
     * message.
     */
    private AKeyDialog failedDialog;
    /**
     * Set by startLogin; "one_key_login" is stored here as "manual_login", and every other type is
     * kept as given.
     */
    private String loginType;
    /**
     * Starts from the flavor default; onlySetLoginCategory and selectLoginCategory overwrite it,
     * and startLogin reads it to decide how the login key is stored.
     */
    private int loginCategory = AppFlavor.getDefaultLoginCategory();
    /**
     * Bit flags read at the end of handleLoginResult; each sits in its own hex digit, so they
     * combine without overlap.
     */
    private final int hideAnimationFlag = 0x100;
    private final int displayLoginViewFlag = 0x10;
    private final int enableLoginViewFlag = 0x1;
    /**
     * 0x100 | 0x10 | 0x1 = 0x111, which runs all three resets: hide the animation, then show and
     * enable the login view. Branches narrow this to 0x101 (code 913) or to 0.
     */
    private final int defaultUiFlags = hideAnimationFlag | displayLoginViewFlag | enableLoginViewFlag;
    /**
     * Handle of the pending log-upload timer. A live non-forced timer blocks new non-forced ones,
     * and a forced upload replaces it.
     */
    Disposable scheduledTask = null;


    public IManualLoginPresenterImpl(LoginView loginView, IBaseActivity hostView) {
        super(loginView);
        this.hostView = hostView;
        this.loginView = loginView;
    }

    /**
     * Callback for the delayed 15 second timer. It uploads only while the app has never completed
     * a login, so a first login that stalls still leaves a log. The Long parameter matches the
     * timer's emitted value.
     */
    private static void uploadLogIfNotLoggedIn(String msg, Long key) throws Exception {
        boolean hasLoggedIn = AKApplication.isAppHadLogin();
        if (!hasLoggedIn) {
            FileUtil.uploadLogFile("auto", msg);
        }
    }

    /**
     * Positive button of the two-button dialog for code 65545: it closes the dialog, then opens
     * the phone's date settings.
     */
    private void onDateSettingClick(View v) {
        hostView.dismissAlertDialog();
        AkeyChatUtils.gotoPhoneDateSetting();
    }

    private void onDismissClick(View v) {
        hostView.dismissAlertDialog();
    }

    /**
     * Uploads unconditionally; used by the forced, zero-delay timer.
     */
    private static void uploadLog(String s, Long data) throws Exception {
        FileUtil.uploadLogFile("auto", s);
    }

    /**
     * Discovery callback passed to getServer by startLogin. It clears doLogin first because
     * discovery has ended either way, which lets a new login start. Code -1 is the success case.
     * Any other code resets the login view, then chooses a message: first by code number, then by
     * comparing the description with localized strings.
     */
    private Unit handleServerResponse(LoginType user, AKCDiscoverGlobal.DiscoverServerResponse response) {
        XmppConnectionManager.Companion.getInstance().setDoLogin(false);
        if (response.getError().getCode() == -1) {
            AppConfigManager.getInstance().setAndSaveServerInfo(response.getServer());
            EventBusHelper.sendEvent(user);
        } else {
            // Placed before any message is chosen, so it applies to every failed discovery.
            AppConfigManager.getInstance().setGetLoginCodeTimes(-1);
            loginView.hideLoginAnimation();
            loginView.enableLoginView();
            loginView.displayLoginView();
            // 600000 shows the server's description with only a dismiss button and skips the log
            // upload and password clearing below.
            if (response.getError().getCode() == 600000) {
                hostView.showAlertDialog(response.getError().getDescription(), new DismissClickListener(this));
            } else {
                try {
                    // A forced upload with the code as its message; for example, code 65545
                    // cancels any live 15 second timer and uploads "65545" at once.
                    scheduleLogUpload(true, response.getError().getCode() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The saved password is dropped only while the app has never logged in, so an
                // account that has already signed in keeps it.
                if (!AKApplication.isAppHadLogin()) {
                    AppConfigManager.getInstance().setPassword(null);
                }

                String errDes = response.getError().getDescription();
                // Codes the discovery helpers classify as invalid or as server errors are handled
                // by number; every other failure falls through to matching its description text.
                if (DiscoverExtKt.ServerInvalid(response.getError().getCode())
                        || DiscoverExtKt.ServerErr(response.getError().getCode())) {
                    int code = response.getError().getCode();
                    if (code == 65545) {//时间不正确
                        // A two-button dialog: go_setting calls onDateSettingClick and cancel
                        // calls onDismissClick.
                        hostView.showAlertDialog(errDes, ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.go_setting),
                                ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.cancel), this::onDateSettingClick, this::onDismissClick);
                    } else if (code == 65400) {
                        loginView.showLoginResultDialog(errDes, code);
                    } else {
                        // Every server-error code other than 65545 and 65400 reaches this line and
                        // clears the stored password before its message is shown.
                        AppConfigManager.getInstance().clearPwdInSharedPref();
                        if (code == 65538) {
                            loginView.showLoginResultDialog(errDes, code);
                        } else if (code == 65539) {
                            // 65539 is passed on as result code 28, so the view shows it the way
                            // it shows case 28.
                            loginView.showLoginResultDialog(errDes, 28);
                        } else {
                            showFailedDialog(errDes);
                        }
                    }
                } else if (errDes.equals(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.login_failed_hint_17)) || errDes.equals(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.login_failed_hint_8))) {
                    // These mappings depend on the description exactly equalling the resource text
                    // in the current locale; any other wording ends in showFailedDialog.
                    loginView.showLoginResultDialog(errDes, 1001);
                } else if (errDes.equals(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.certificate_failed)) || errDes.equals(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.certificate_failed_search))) {
                    loginView.showLoginResultDialog(errDes, 1002);
                } else if (errDes.equals(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.xmpp_certificate_verify_failed))) {
                    loginView.showLoginResultDialog(errDes, 1004);
                } else {
                    showFailedDialog(errDes);
                }
            }
        }
        // Null stands in for the Unit return type that the Kotlin callback signature requires.
        return null;
    }

    /**
     * Has two modes. Non-forced mode arms a 15 second timer, but only when no live timer exists,
     * so repeated startLogin calls keep the first deadline. Forced mode disposes any live timer
     * and uploads at once through a zero-delay timer stored in the same field. For example,
     * startLogin at t=0 arms the timer, and a failed discovery at t=3 cancels it and uploads the
     * error code instead.
     */
    private void scheduleLogUpload(boolean forceUpload, String msg) {
        if (!(scheduledTask != null && !scheduledTask.isDisposed()) && !forceUpload) {
            scheduledTask = Observable.timer(15, TimeUnit.SECONDS).subscribe(d -> uploadLogIfNotLoggedIn(msg, d));
        }
        if (forceUpload) {
            if (scheduledTask != null && !scheduledTask.isDisposed()) {
                scheduledTask.dispose();
            }
            // 立即执行上传
            scheduledTask = Observable.timer(0, TimeUnit.SECONDS).subscribe(d -> uploadLog(msg, d));
        }
    }

    @Override
    public int getLoginCategory() {
        return loginCategory;
    }

    /**
     * Unlike selectLoginCategory, this leaves the view untouched.
     */
    @Override
    public void onlySetLoginCategory(int category) {
        this.loginCategory = category;
    }

    @Override
    public void selectLoginCategory(int position) {
        this.loginCategory = position;
        loginView.selectLoginCategory(position);
    }

    /**
     * Category 1 derives a cellphone number from the saved username; every other category returns
     * the saved login key as is.
     */
    @Override
    public String getLoginKey() {
        if (getLoginCategory() == 1) {
            return StringUtils.getCellphoneByName(AppConfigManager.getInstance().getUsername());
        } else {
            return AppConfigManager.getInstance().getLoginKey();
        }
    }

    @Override
    public String getLoginType() {
        return loginType;
    }

    @SuppressLint("CheckResult")
    @Override
    public void startLogin(String type) {
        // Server id 0 is turned into 1 (or 2) further down the chain, and feedback mode is off.
        startLogin(type, 0);
    }

    /**
     * Turns a login result into UI. It first clears the config's dirty flag and records a
     * checkpoint when the result reaches a launcher view that isn't on top. Each branch then shows
     * its own dialog, toast or screen. Most branches fall through to the shared flag-driven resets
     * and the update dialog, while some do their own resets and return early. Every path returns
     * true.
     */
    @Override
    public boolean handleLoginResult(LoginErrorCode eventObj) {
        AppConfigManager appConfigManager = AppConfigManager.getInstance();
        appConfigManager.dirty = false;
        int code = eventObj.code;
        String errorDes = eventObj.message;
        Log.i(TAG, "handle login event:" + code + ",des:" + errorDes);
        Activity activity = AKApplication.getTopActivity();
        if (activity != null) {
            // Hash codes are compared to tell whether the top launcher activity is the same object
            // as loginView; a mismatch logs checkpoint 10001.
            int topHash = activity.hashCode();
            Log.i(TAG, "top hash is " + topHash + ",view hash " + loginView.hashCode());
            if (activity instanceof AKeyLauncherActivity && loginView != null && topHash != loginView.hashCode()) {
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("t", 10001 + "");
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                // AppConfig decides per code whether the forced log upload runs.
                if (AppConfig.INSTANCE.needRecord("10001")) {
                    try {
                        scheduleLogUpload(true, "10001");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        boolean showNewVersionDialog = false;
        // Starts with all three resets; branches below clear bits to skip some or all of them.
        int uiFlag = defaultUiFlags;
        if (1003 == code) {
            // Only the default view reset below applies.
        } else if (911 == code) {
            Log.i(TAG, "discover server unavailable");
            loginView.showToast(errorDes);
        } else if (401 == code
                || 24 == code
                || 5 == code) {
            Log.i(TAG, "check error code for :" + errorDes);
            // 401 stores its new exception on the event. Codes 24 and 5 are wrapped as 401 with a
            // default hint when the description is empty, but the dialog still receives the
            // original code.
            if (401 == code) {
                AKLoginException exception = new AKLoginException(code, errorDes);
                eventObj.exception = exception;
                loginView.showLoginResultDialogHasDetailErrorInfo(exception, code);
            } else {
                errorDes = TextUtils.isEmpty(errorDes) ? ResourceUtils.getString(hostView.getContext(), StringResourceIds.login_error_hint_2) : errorDes;
                AKLoginException exception = new AKLoginException(401, errorDes);
                loginView.showLoginResultDialogHasDetailErrorInfo(exception, code);
            }
        } else if (403 == code) {
            if (!TextUtils.isEmpty(errorDes)) {
                loginView.showLoginResultDialog(errorDes, code);
            } else {
                loginView.showLoginResultDialog(ResourceUtils.getString(hostView, StringResourceIds.account_lock), code);
            }
        } else if (12 == code) {
            if (!TextUtils.isEmpty(errorDes)) {
                loginView.showUpgradeHintDialog(errorDes);
            } else {
                String tips = ResourceUtils.getString(hostView, StringResourceIds.app_too_old);
                loginView.showUpgradeHintDialog(tips);
            }
        } else if (902 == code) {
            loginView.showLoginResultDialog(errorDes, code);
        } else if (900 == code) {
            loginView.showLoginResultDialog(errorDes, code);
        } else if (903 == code) {
            loginView.showLoginResultDialog(errorDes, code);
        } else if (1002 == code
                || 1004 == code) {
            loginView.showLoginResultDialog(errorDes, code);
        } else if (905 == code) {
            loginView.showLoginResultDialog(errorDes, code);
        } else if (904 == code) {
            String real = errorDes;
            if (TextUtils.isEmpty(errorDes)) {
                real = StringUtils.getStrByResId(StringResourceIds.deleted_user);
            }
            loginView.showLoginResultDialog(real, code);
        } else if (901 == code) {
            // Opens the conflict screen with the reason and description as extras; NEW_TASK and
            // SINGLE_TOP are set on the intent.
            Intent intent = new Intent();
            intent.setClass(hostView.getContext(), UserConflictActivity.class);
            intent.putExtra("reason", 901);
            intent.putExtra("description", errorDes);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            hostView.getActivity().startActivity(intent);
        } else if (441 == code) {
            // The toast appears only for a non-empty description, but the password field is
            // cleared in either case.
            if (!TextUtils.isEmpty(errorDes)) {
                loginView.showToast(errorDes);
            }
            loginView.clearPwd();
        } else if (-1 == code) {
            loginView.showToast(errorDes);
        } else if (913 == code) {
            // 0x101 hides the animation and enables the view but skips displayLoginView, and the
            // update dialog at the end is skipped for this code.
            uiFlag = hideAnimationFlag | enableLoginViewFlag;
            loginView.refreshViewWhenNetError();
        } else if (13 == code) {
            Log.i(TAG, "empty password");
            // Only the stored password is cleared here; the default resets still run afterwards.
            AppConfigManager.getInstance().clearPwdInSharedPref();
        } else if (301 == code) {
            loginView.showToast(errorDes);
        } else if (405 == code) {
            loginView.showToast(errorDes);
        } else if (LoginErrorCode.isLoginNeedMainDev(code)) {
            // uiFlag 0 skips every reset below, so the bind dialog is the only change to the view.
            uiFlag = 0;
            errorDes = TextUtils.isEmpty(errorDes) ? ResourceUtils.getString(hostView, StringResourceIds.dialog_bind_tips) : errorDes;
            loginView.showBindDialog(errorDes);
        } else if (LoginErrorCode.isDeactivateAccountWithRecovery(code) || LoginErrorCode.isDeactivateAccount(code)) {
            uiFlag = 0;
            loginView.showLoginResultDialog(errorDes, code);
        } else if (19 == code) {
            uiFlag = 0;
            String msg = ResourceUtils.getString(hostView, StringResourceIds.dialog_trust_dev_tips);
            // The literal "feedback" replaces the tip text when the original error code is 67, and
            // showVerifyDialog receives that instead.
            if (eventObj.exception != null
                    && eventObj.exception.getOrigErrorCode() == 67) {
                msg = "feedback";
            }
            loginView.showVerifyDialog(msg, false, errorDes);
        } else if (20 == code) {
            uiFlag = 0;
            String msg = ResourceUtils.getString(hostView, StringResourceIds.dialog_trust_dev_tips);
            loginView.showVerifyDialog(msg, true, errorDes);
        } else if (925 == code) {
            uiFlag = 0;
            // Retries at once as an automatic login; uiFlag 0 keeps the resets below from running
            // after the retry's own view refresh.
            startLogin("normal_auto_login");
        } else if (4 == code
                || 32 == code
                || 31 == code
                || 303000116 == code
        ) {
            // present becomes 1 when the original code is 64 to 66. Those cases reset the view
            // here and return before the update dialog. For example, 65 returns at once, while 70
            // falls through to the default resets.
            int present = 0;
            if (eventObj.exception.getOrigErrorCode() <= 66 && eventObj.exception.getOrigErrorCode() >= 64) {
                present = 1;
            }
            // The typed password travels on the exception so the detail dialog can show the input.
            eventObj.exception.codeInput = loginView.getPassword();
            if (present != 0) {
                loginView.hideLoginAnimation();
                loginView.displayLoginView();
                loginView.enableLoginView();
            }
            loginView.showLoginResultDialogHasDetailErrorInfo(eventObj.exception, code);
            if (present != 0) {
                return true;
            }
        } else if (LoginErrorCode.needReportOrFeedback(code)) {
            // Builds a fresh exception that carries the code as its original code and the typed
            // input, resets the view itself and returns early without the update dialog.
            AKLoginException exception = new AKLoginException(code, errorDes);
            exception.setOrigErrorCode(code);
            exception.codeInput = loginView.getPassword();
            loginView.hideLoginAnimation();
            loginView.displayLoginView();
            loginView.enableLoginView();
            loginView.showLoginResultDialogHasDetailErrorInfo(exception, code);
            return true;
        } else if (28 == code) {
            Log.i("dbgForb", "here");
            AppConfigManager.getInstance().clearPwdInSharedPref();
            loginView.showLoginResultDialog(errorDes, code);

        } else if (65538 == code) {
            AppConfigManager.getInstance().clearPwdInSharedPref();
            loginView.showLoginResultDialog(errorDes, code);
        } else if (1001 == code) {
            loginView.showLoginResultDialog(errorDes, code);
        } else if (41 == code || 42 == code || 49 == code) {
            // This branch does its own resets, calls showUpdateDialog itself, passes the code to
            // dealGetCodeForLogin, and returns early.
            loginView.hideLoginAnimation();
            loginView.displayLoginView();
            loginView.enableLoginView();
            if (12 == code) {
                showNewVersionDialog = true;
            }
            loginView.showUpdateDialog(true, showNewVersionDialog);
            loginView.dealGetCodeForLogin(code, errorDes);
            return true;
        } else if (44 == code || 48 == code) {
            // Hides and enables the view without calling displayLoginView, then returns early.
            loginView.hideLoginAnimation();
            loginView.enableLoginView();
            loginView.showLoginResultDialog(errorDes, code);
            return true;
        } else if (LoginErrorCode.isLoginConflictNew(code) || 47 == code || 45 == code) {
            Log.i(TAG, "CONFLICT_NEW OR AUTHTOKEN_EXPIRED OR TIME_OUT:" + code);
            // A conflict, an expired token (47) or a timeout (45) clears the stored password
            // before the dialog.
            AppConfigManager.getInstance().clearPwdInSharedPref();
            loginView.showLoginResultDialog(errorDes, code);
        } else if (LoginErrorCode.isDeleteAccountForReport(code)) {
            AKLoginException exception = new AKLoginException(code, errorDes);
            exception.setOrigErrorCode(code);
            exception.codeInput = loginView.getPassword();
            loginView.hideLoginAnimation();
            loginView.displayLoginView();
            loginView.enableLoginView();
            // These codes get the report view rather than a result dialog, and no update dialog
            // follows.
            loginView.showReportView(exception);
            return true;
        } else if (814 == code
                || 815 == code
                || 816 == code
        ) {
            // A dialog only; the early return skips every reset and the update dialog.
            loginView.showLoginResultDialog(errorDes, code);
            return true;
        } else {
            // A non-empty description that isn't a naming error gets a dialog; anything else gets
            // a toast, which may carry an empty text.
            if (!TextUtils.isEmpty(errorDes) && !LoginErrorCode.isNamingError(code)) {
                loginView.showLoginResultDialog(errorDes, code);
            } else {
                loginView.showToast(errorDes);
            }
        }

        // With the default 0x111 all three resets run, 0x101 skips displayLoginView, and 0 skips
        // all of them.
        if ((uiFlag & hideAnimationFlag) == hideAnimationFlag) {
            loginView.hideLoginAnimation();
        }
        if ((uiFlag & displayLoginViewFlag) == displayLoginViewFlag) {
            loginView.displayLoginView();
        }
        if ((uiFlag & enableLoginViewFlag) == enableLoginViewFlag) {
            loginView.enableLoginView();
        }
        // Every code except 913 reaches the update dialog; its second argument is true for code
        // 12.
        if (913 != code) {
            loginView.showUpdateDialog(true, 12 == code || showNewVersionDialog);
        }
        return true;
    }

    /**
     * On first use it builds a dialog titled with the app name and a single acknowledge button
     * that closes it. Later calls only change the message and show the dialog again.
     */
    public void showFailedDialog(String errDes) {
        if (failedDialog == null) {
            failedDialog = new AKeyDialog(hostView.getContext());
            failedDialog.setPositiveButton(ResourceUtils.getString(hostView, StringResourceIds.know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failedDialog.dismiss();
                }
            });
            failedDialog.setTitle(AKApplication.getAppName());
        }
        failedDialog.setMessage(errDes);
        failedDialog.show();
    }

    @Override
    public void startLogin(String type, int svrId) {
        startLogin(type, svrId, false);
    }

    @SuppressLint("CheckResult")
    @Override
    public void startLogin(String type, int svrId, boolean showFeedback) {
        Log.i(TAG, "startLogin isFeedback " + showFeedback);
        boolean loginFeedBack = AppConfigManager.getInstance().isLoginByFeedBack();
        // With login-by-feedback on and a past login, no login runs. It either opens feedback
        // under the saved feedback user's name or, for a manual login, asks the view to quit
        // feedback and restart.
        if (loginFeedBack && AKApplication.isAppHadLogin()) {
            if (showFeedback) {
                String params = "";
                AkeyChatUtils.startFeedBackActivity(AKApplication.getTopActivity(),
                        UserManager.getInstance().loadFeedBackUser().getName(), params, null);
            } else if ("manual_login".equals(type)) {
                loginView.quiteFeedbackRestart();
            }
            return;
        }
        AppConfigManager.getInstance().setFeedbackModel(showFeedback);
        String username = null;
        if (!AKApplication.loginCheckInitialized) {
            AKCCheckPoint.initCheckAction("CHECKPOINT_LOGIN");
        }
        // Posted before the server check, so it is sent even when the method returns next for lack
        // of a server.
        EventBusHelper.sendEvent(new LoginBeginEvent());
        if (AppConfigManager.getInstance().getServer() == null) {
            String noServer = StringUtils.getStrByResId(StringResourceIds.pls_choose_a_server);
            hostView.showToast(noServer);
            return;
        }

        loginType = "one_key_login".equals(type) ? "manual_login" : type;

        int loginCategory = getLoginCategory();

        boolean isAuto = LoginType.isAutoLogin(type);
        if ("manual_login".equals(type)) {
            username = loginView.getLoginKey();
            String password = loginView.getPassword();
            // Categories 1 and 3 save the key as a phone number; the others set it as the view's
            // current account.
            if (loginCategory == 1 || loginCategory == 3) {
                AppConfigManager.getInstance().savePhone(username);
            } else {
                loginView.setCurrentAkey(username);
            }

            // A code login clears the password, so both stored forms below are set to empty.
            if (loginView.isCodeLoginType()) {
                password = "";
            }

            AppConfigManager.getInstance().setLoginCategory(loginCategory);
            AppConfigManager.getInstance().setLoginKey(username);
            String md5Pwd = AppConfigManager.getInstance().getCurrentMd5Pwd();
            // There are three password cases. An empty password clears both stored forms. Text
            // equal to the saved MD5 is already the hash, so it is stored as is rather than hashed
            // again. Any other text is hashed, the hash becomes the current MD5, and the
            // public-key encryption is taken from the typed text.
            if (TextUtils.isEmpty(password)) {
                AppConfigManager.getInstance().setPassword("");
                AppConfigManager.getInstance().setEncryptedPassword("");
            } else if (!TextUtils.isEmpty(md5Pwd) && md5Pwd.equals(password)) {
                AppConfigManager.getInstance().setPassword(password);
                AppConfigManager.getInstance().setEncryptedPassword(AKeyManager.getInstance().encryptPasswordByPublicKey(password));
            } else {
                Log.i(TAG, "md5 pwd");
                AppConfigManager.getInstance().setPassword(Md5Util.MD5Encode(password));
                AppConfigManager.getInstance().setCurrentMd5Pwd(AppConfigManager.getInstance().getPassword());
                AppConfigManager.getInstance().setEncryptedPassword(AKeyManager.getInstance().encryptPasswordByPublicKey(password));
            }
            AppConfigManager.getInstance().setOneKeyLogin(false);
        } else if ("one_key_login".equals(type)) {
            AppConfigManager.getInstance().setLoginCategory(loginCategory);
            AppConfigManager.getInstance().setOneKeyLogin(true);
            AppConfigManager.getInstance().setPassword("");
        } else if ("AnyOffice".equals(type)) {
            username = AppConfigManager.getInstance().getmUserNameFromIntent();
        } else {
            // Automatic and other types read stored credentials; category 1 reads the saved phone
            // and saves it again. Neither path touches the password.
            if (loginCategory == 1) {
                username = AppConfigManager.getInstance().getPhone();
                AppConfigManager.getInstance().savePhone(username);
            } else {
                username = AppConfigManager.getInstance().getLoginKey();
            }
        }
        loginView.refreshViewWhenStartLogin(isAuto);
        LoginType user = new LoginType(loginType);
        try {
            Log.i(TAG, "check current data:" + username);
            // Arms the 15 second timer; unless a forced upload replaces it first, it sends a log
            // if the app still has never logged in.
            scheduleLogUpload(false, "time_out");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 0 becomes 1, and an enabled one-key login overrides any value with 2; for example,
        // startLogin("manual_login") ends with svrId 1, or 2 when one-key is on.
        if (svrId == 0) {
            svrId = 1;
        }
        if (AppConfigManager.getInstance().isOneKeyLoginEnabled) {
            svrId = 2;
        }

        // These drops happen after the view refresh and the timer have already been started.
        if (!AKCoreService.isCreated) {
            Log.i(TAG, "akcore service not running ,drop");
            return;
        }
        // The flag is set here and cleared in handleServerResponse or in the catch below; any call
        // made while it is set is dropped.
        if (XmppConnectionManager.Companion.getInstance().isDoLogin()) {
            Log.i(TAG, "isDoLogin ,drop");
            return;
        } else {
            XmppConnectionManager.Companion.getInstance().setDoLogin(true);
        }
        Log.i(TAG, "LOGIN:" + type + "serverid:" + AppConfigManager.getInstance().getServerId() + ",hash " + loginView.hashCode());
        EventBusHelper.sendEvent(new LoginStartEvent());
        try {
            // The reply is handled by handleServerResponse together with the LoginType built
            // above.
            AKCDiscoverManager.Companion.getInstance()
                    .getServer(AppConfigManager.getInstance().getServerId(), svrId,
                            (o) -> this.handleServerResponse(user, o), true, isAuto);
        } catch (Throwable e) {
            // Clears the flag so that a failed call doesn't block every later attempt.
            XmppConnectionManager.Companion.getInstance().setDoLogin(false);
            e.printStackTrace();
            Log.e(TAG, "startLogin getServer failed ,error is " + e.getMessage());
        }
    }
}
