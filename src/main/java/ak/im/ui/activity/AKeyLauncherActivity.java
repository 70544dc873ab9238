/*
 * Drives the login screen through a presenter that holds the login category (1 to 4) and is
 * started with a source tag ("manual_login", "normal_auto_login", "one_key_login"). onCreate wires
 * the form, then either opens server selection or fills the form from AppConfigManager. Before
 * each start, this class sets shared state the login reads, mainly ConnectionManager's verify code
 * and AppConfigManager's one-key flag and code-request counter. Results come back two ways:
 * through the LoginView callbacks below, and as EventBus events that hand errors to the presenter,
 * reset the form or open the main screen. onDestroy disposes both Rx chains, releases the one-key
 * provider and destroys the presenter.
 */
package ak.im.ui.activity;

import ak.im.module.AccountInfo;
import ak.im.module.Server;
import ak.im.service.AKCoreService;
import ak.view.AKeyDialog;
import app.attach.LoginView;
import app.contract.LoginCategoryView;
import app.event.LoginPageRefreshEvent;
import app.im.R;
import app.im.StringResourceIds;
import app.im.ui.view.AccountListAdapter;
import app.presenter.impl.IManualLoginPresenterImpl;
import app.smack.AKLoginException;
import app.smack.LoginErrorCode;
import event.LoginFinishedEvent;
import events.EnterpriseChosenEvent;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.VersionChecker;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.LoginProvider;
import im.utils.OneKeyLoginHelperFactory;
import im.utils.OneKeyLoginTokenResult;
import im.utils.OneKeyLoginTokenStatus;
import im.utils.ResourceUtils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The login screen. Without a chosen server it sends the user to the intro (TransitionActivity)
 * or the enterprise chooser and stays below them. With one it logs in by phone number or account,
 * with a password or an SMS code (login categories 1 phone + password, 2 account + password,
 * 3 phone + code, 4 account + code), offers the saved accounts, and the carrier's one-key login
 * when the device supports it. Saved credentials of an account that was online log in by
 * themselves. The presenter (IManualLoginPresenterImpl) runs the login; a finished login opens
 * MainActivity.
 */
public class AKeyLauncherActivity extends OldActivity implements LoginView {
    private static final String TAG = "AKeyLauncherActivity";
    /**
     * The number of seconds the get-code button stays disabled after a code was requested; the
     * countdown emits CODE_WAIT_SECONDS + 1 ticks so that its last tick shows zero.
     */
    private static final int CODE_WAIT_SECONDS = 60;

    /**
     * The current login category lives in the presenter. isCodeLoginType and isPhoneCategory read
     * it from there, not from the tab views.
     */
    private LoginCategoryView presenter;
    /**
     * Created on the first showServerAndAccount and released in onDestroy. It stays null while no
     * effective server is set.
     */
    private LoginProvider oneKeyProvider;

    private TextView serverNameView;
    private View loginForm;
    private TextView phoneTab;
    private TextView accountTab;
    private EditText loginKeyEdit;
    private EditText passwordEdit;
    private TextView getCodeView;
    private TextView switchModeView;
    private Button loginButton;
    private Button oneKeyButton;
    private View progressView;

    /**
     * At most one result dialog is open: showLoginResultDialog dismisses the previous one first.
     */
    private AKeyDialog resultDialog;
    /**
     * Replaced on each showAccounts call. showDialog closes it when the last saved account is
     * removed.
     */
    private PopupWindow accountsPopup;
    /**
     * Disposed before each new countdown and in onDestroy.
     */
    private Disposable codeCountdown;
    /**
     * Disposed before each new wait and in onDestroy, so two waits never both start a login.
     */
    private Disposable autoLoginWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_akey_launcher);
        serverNameView = findViewById(R.id.launcher_server_name);
        loginForm = findViewById(R.id.launcher_login_form);
        phoneTab = findViewById(R.id.launcher_tab_phone);
        accountTab = findViewById(R.id.launcher_tab_account);
        loginKeyEdit = findViewById(R.id.launcher_login_key);
        passwordEdit = findViewById(R.id.launcher_password);
        getCodeView = findViewById(R.id.launcher_get_code);
        switchModeView = findViewById(R.id.launcher_switch_mode);
        loginButton = findViewById(R.id.launcher_login_btn);
        oneKeyButton = findViewById(R.id.launcher_one_key_btn);
        progressView = findViewById(R.id.launcher_progress);

        // Created before the click listeners and showServerAndAccount, which call it.
        presenter = new IManualLoginPresenterImpl(this, getIBaseActivity());
        // Registered before chooseServer runs, so an EnterpriseChosenEvent posted while the
        // chooser covers this screen still reaches it.
        EventBusHelper.register(this);

        findViewById(R.id.launcher_change_server).setOnClickListener(v -> chooseServer(false));
        // The tabs change only phone versus account and keep the password or code mode. For
        // example, in category 4 (account + code), tapping the phone tab selects 3.
        phoneTab.setOnClickListener(v -> presenter.selectLoginCategory(isCodeLoginType() ? 3 : 1));
        accountTab.setOnClickListener(v -> presenter.selectLoginCategory(isCodeLoginType() ? 4 : 2));
        // Toggles between password and code for the same kind of key: 1↔3 and 2↔4.
        switchModeView.setOnClickListener(v -> presenter.selectLoginCategory(switchedCategory(presenter.getLoginCategory())));
        findViewById(R.id.launcher_accounts).setOnClickListener(this::showAccounts);
        getCodeView.setOnClickListener(v -> requestCode());
        loginButton.setOnClickListener(v -> manualLogin());
        // The button becomes visible in onOneKeyPreLoginSuccess and is hidden again in
        // onOneKeyPreLoginFailed.
        oneKeyButton.setOnClickListener(v -> oneKeyProvider.startLogin(this));
        // a box (its server data names its owner) has its own sign-up
        findViewById(R.id.launcher_sign_up).setOnClickListener(v -> startActivity(new Intent(this,
                TextUtils.isEmpty(AppConfigManager.getInstance().getBoxMasterName()) ? BeepRegisterActivity.class : BoxTalkRegisterActivity.class)));
        findViewById(R.id.launcher_forget_pwd).setOnClickListener(v -> forgotPassword());
        findViewById(R.id.launcher_account_apply).setOnClickListener(v -> startActivity(new Intent(this, AccountApplyActivity.class)));

        // the config always holds a Server; an empty one (none chosen yet) is not effective
        if (!AppConfigManager.getInstance().getServer().isEffective()) {
            chooseServer(true);
        } else {
            showServerAndAccount();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only the first.
        presenter.checkLoginStatusAndHintIfNecessary();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event reaches the presenter after it is destroyed below.
        EventBusHelper.unregister(this);
        dispose(codeCountdown);
        dispose(autoLoginWait);
        if (oneKeyProvider != null) {
            oneKeyProvider.release();
        }
        if (accountsPopup != null) {
            accountsPopup.dismiss();
        }
        presenter.destroy();
        super.onDestroy();
    }

    /**
     * Accepts null and skips chains that are already disposed, so it can run on fields that were
     * never set.
     */
    private static void dispose(Disposable d) {
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }

    /**
     * The intro comes first when it was asked for (after the chooser was left without a server),
     * the enterprise chooser otherwise. This screen stays below; the chooser reopens it once a
     * server is chosen.
     */
    private void chooseServer(boolean noServer) {
        Intent intent;
        // The intro is shown only when no server is set and the config says it comes first; a
        // user-started change always goes to the chooser.
        if (noServer && AppConfigManager.getInstance().isFirstToShow()) {
            intent = new Intent(this, TransitionActivity.class);
        } else {
            intent = new Intent(this, NewChooseEnterpriseActivity.class);
            // The value is "must_search" without a server and empty otherwise, so the chooser can
            // tell the two cases apart.
            intent.putExtra("must_search", noServer ? "must_search" : "");
            intent.putExtra("purpose", "");
        }
        startActivity(intent);
    }

    private void showServerAndAccount() {
        AppConfigManager acm = AppConfigManager.getInstance();
        Server server = acm.getServer();
        serverNameView.setText(server.getEnterpriseName());
        // The saved category goes into the presenter, and this class's own selectLoginCategory
        // draws the form. The tab handlers instead go through presenter.selectLoginCategory, which
        // calls the view back.
        int category = acm.getLoginCategory();
        presenter.onlySetLoginCategory(category);
        selectLoginCategory(category);
        // The key is read from the presenter only after the category is set, since it can differ
        // between phone and account.
        String key = presenter.getLoginKey();
        loginKeyEdit.setText(key);
        // Created only once, so a later EnterpriseChosenEvent reuses the same provider.
        if (oneKeyProvider == null) {
            oneKeyProvider = OneKeyLoginHelperFactory.create(this);
        }
        // Auto login needs all three: the account was online, a password is saved, and a key is
        // known. Otherwise the form simply waits for input.
        if (acm.isOnline() && !TextUtils.isEmpty(acm.getPassword()) && !TextUtils.isEmpty(key)) {
            autoLogin();
        }
    }

    /** The presenter drops a login while the core service is not up yet, so this waits for it. */
    private void autoLogin() {
        dispose(autoLoginWait);
        // Polls every 200 ms starting at once, keeps only the first tick after
        // AKCoreService.isCreated, and gives up after 10 seconds (about 50 polls). The timeout
        // only logs, so no login is started.
        autoLoginWait = Observable.interval(0, 200, TimeUnit.MILLISECONDS)
                .filter(t -> AKCoreService.isCreated)
                .take(1)
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> presenter.startLogin("normal_auto_login"),
                        e -> Log.w(TAG, "core service not created, no auto login"));
    }

    private void manualLogin() {
        // The key is checked first; its toast depends on whether a phone or an account is
        // expected.
        if (TextUtils.isEmpty(getLoginKey())) {
            showToast(ResourceUtils.getString(this, isPhoneCategory() ? StringResourceIds.phone_input_alert : StringResourceIds.lng_login_loginaccountinput_placeholder));
            return;
        }
        if (TextUtils.isEmpty(getPassword())) {
            // The same field holds the password or the code, so the toast names whichever one the
            // category uses.
            showToast(ResourceUtils.getString(this, isCodeLoginType() ? StringResourceIds.phone_code_empty_hint : StringResourceIds.login_pwd_empty_hint));
            return;
        }
        // a phone of the wrong length for its country is refused (the check posts its own toast)
        if (isPhoneCategory() && !AkeyChatUtils.isValidPhoneNumberLength(AppConfigManager.getInstance().getCountryCode(), getLoginKey(), true).isEmpty()) {
            return;
        }
        // Marks this attempt as a manual login, not a one-key one.
        AppConfigManager.getInstance().setOneKeyLogin(false);
        // a code typed goes as the login's verify_code, to be checked (send_code=check), not sent again
        ConnectionManager.Companion.setmVerifyCode(isCodeLoginType() ? getPassword().trim() : "");
        if (isCodeLoginType()) {
            // Sets the code-request counter, which requestCode increments, to -1 before a code is
            // checked.
            AppConfigManager.getInstance().setGetLoginCodeTimes(-1);
        }
        presenter.startLogin("manual_login");
    }

    /** A code login without a code asks the server to send one (send_code=send). */
    private void requestCode() {
        if (TextUtils.isEmpty(getLoginKey())) {
            showToast(ResourceUtils.getString(this, StringResourceIds.phone_input_alert));
            return;
        }
        // Each request adds one to the counter, for example 0 becomes 1.
        AppConfigManager.getInstance().setGetLoginCodeTimes(AppConfigManager.getInstance().getGetLoginCodeTimes() + 1);
        // Clears any code left from an earlier manual login, so this start asks for a code instead
        // of checking one.
        ConnectionManager.Companion.setmVerifyCode("");
        presenter.startLogin("manual_login");
    }

    /**
     * The phone form's reset screen takes the number typed (its "phone" extra); the account form's
     * reads the saved account and its phone itself.
     */
    private void forgotPassword() {
        if (isPhoneCategory()) {
            startActivity(new Intent(this, BonchatForgetPwdActivity.class).putExtra("phone", getLoginKey()));
        } else {
            startActivity(new Intent(this, ResetPasswordActivity.class));
        }
    }

    private boolean isPhoneCategory() {
        int c = presenter.getLoginCategory();
        // Categories 1 and 3 log in by phone number; 2 and 4 by account.
        return c == 1 || c == 3;
    }

    /**
     * Any value other than 1, 2 or 3, including 4, maps to 2. For example, switchedCategory(4)
     * gives 2 and switchedCategory(0) also gives 2.
     */
    private static int switchedCategory(int category) {
        switch (category) {
            case 1: return 3;
            case 3: return 1;
            case 2: return 4;
            default: return 2;
        }
    }

    private void showAccounts(View anchor) {
        java.util.List<AccountInfo> accounts = AppConfigManager.getInstance().getAccountInfos();
        // Without saved accounts, the tap does nothing.
        if (accounts.isEmpty()) {
            return;
        }
        ListView list = new ListView(this);
        list.setBackgroundColor(Color.WHITE);
        AccountListAdapter adapter = new AccountListAdapter(accounts, this);
        list.setAdapter(adapter);
        // The popup is as wide as the key field plus the tapped button. It is focusable, so it
        // takes touches and the back key.
        accountsPopup = new PopupWindow(list, loginKeyEdit.getWidth() + anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background drawable lets the focusable popup close when the user touches
        // outside it.
        accountsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        list.setOnItemClickListener((parent, view, position, id) -> {
            AccountInfo info = (AccountInfo) adapter.getItem(position);
            // A saved account fills the form in password mode (1 or 2) and clears any password or
            // code already typed.
            presenter.selectLoginCategory(info.isUserPhone ? 1 : 2);
            loginKeyEdit.setText(info.isUserPhone ? info.getPhone() : info.uName);
            passwordEdit.setText("");
            accountsPopup.dismiss();
        });
        accountsPopup.showAsDropDown(loginKeyEdit);
    }

    /** Asks before a saved account is taken off the list. */
    public void showDialog(AccountListAdapter adapter, int position) {
        AKeyDialog confirm = new AKeyDialog(this);
        confirm.setMessage(ResourceUtils.getString(this, StringResourceIds.account_delete_dialog));
        confirm.setNegativeButton(ResourceUtils.getString(this, StringResourceIds.cancel), v -> confirm.dismiss());
        confirm.setPositiveButton(ResourceUtils.getString(this, StringResourceIds.confirm), v -> {
            confirm.dismiss();
            // The adapter is told to redraw after the delete. The popup closes once its count
            // reaches zero.
            AppConfigManager.getInstance().deleteAccount((AccountInfo) adapter.getItem(position));
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0 && accountsPopup != null) {
                accountsPopup.dismiss();
            }
        });
        confirm.show();
    }

    /** The carrier's pre-login (or token request) answered: the raw answer is read here. */
    public void onOneKeyPreLoginSuccess(String ret) {
        OneKeyLoginTokenResult result;
        try {
            // Any exception from parsing falls into the catch, not only a malformed answer.
            result = oneKeyProvider.parseTokenResult(ret);
        } catch (Exception e) {
            // the pre-login answers with a bare code, not JSON: the device supports one-key login
            result = new OneKeyLoginTokenResult(OneKeyLoginTokenStatus.ENV_CHECK_SUCCESS, null, ret);
        }
        Log.i(TAG, "one key result:" + result.getStatus());
        // Only a success that carries a non-empty token logs in. The token goes in as
        // cachedUserName, the country data is saved with the "one_key_login_name" marker, the
        // carrier page is closed, and category 3 is set without redrawing the form.
        if (result.getStatus() == OneKeyLoginTokenStatus.SUCCESS && !TextUtils.isEmpty(result.getToken())) {
            AppConfigManager acm = AppConfigManager.getInstance();
            acm.cachedUserName = result.getToken();
            acm.setCountryDate(acm.getCountryCode(), "one_key_login_name", acm.getCountryRegion());
            oneKeyProvider.quitLoginPage();
            presenter.onlySetLoginCategory(3);
            presenter.startLogin("one_key_login");
        } else if (result.getStatus() == OneKeyLoginTokenStatus.ENV_CHECK_SUCCESS) {
            // The device passed the environment check: the flag is set and the one-key button is
            // shown.
            AppConfigManager.getInstance().isOneKeyLoginEnabled = true;
            oneKeyButton.setVisibility(View.VISIBLE);
        } else if (result.getStatus() == OneKeyLoginTokenStatus.OTHER) {
            // OTHER is handled as a failure with the raw answer as its code; any other status does
            // nothing here.
            onOneKeyPreLoginFailed(ret, "");
        }
    }

    public void onOneKeyPreLoginFailed(String code, String msg) {
        Log.i(TAG, "one key login unavailable:" + code + "," + msg);
        // Clears the flag and hides the button. hideLoginLoading is guarded because the provider
        // may not exist yet.
        AppConfigManager.getInstance().isOneKeyLoginEnabled = false;
        oneKeyButton.setVisibility(View.GONE);
        if (oneKeyProvider != null) {
            oneKeyProvider.hideLoginLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginErrorCode event) {
        // The presenter turns the error code into calls to the LoginView methods below.
        presenter.handleLoginResult(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginFinishedEvent event) {
        Log.i(TAG, "login finished, first:" + event.firstLogin);
        // finish() drops this screen, so Back from the main screen does not return to login.
        AkeyChatUtils.switchToMainActivity(this);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginPageRefreshEvent event) {
        // Undoes refreshViewWhenStartLogin: hides the progress view, shows the form again (an auto
        // login left it INVISIBLE) and re-enables both buttons.
        hideLoginAnimation();
        displayLoginView();
        enableLoginView();
    }

    /** A server was chosen (in the chooser above this screen). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EnterpriseChosenEvent event) {
        // Only null is checked here, while onCreate checks isEffective.
        if (AppConfigManager.getInstance().getServer() != null) {
            showServerAndAccount();
        }
    }

    // ---- LoginView ----

    @Override
    public String getLoginKey() {
        // The key is trimmed, the password is not; a code is trimmed later, in manualLogin.
        return loginKeyEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    @Override
    public boolean isCodeLoginType() {
        int c = presenter.getLoginCategory();
        // Categories 3 and 4 use an SMS code instead of a password.
        return c == 3 || c == 4;
    }

    @Override
    public void selectLoginCategory(int category) {
        // For example, category 4 gives phone=false and code=true: the account tab is selected,
        // text input is used, the field takes digits, get-code is shown and the switch offers the
        // password.
        boolean phone = category == 1 || category == 3;
        boolean code = category == 3 || category == 4;
        phoneTab.setSelected(phone);
        accountTab.setSelected(!phone);
        phoneTab.setTextColor(getColor(phone ? R.color.blue_3c : R.color.gray_99));
        accountTab.setTextColor(getColor(phone ? R.color.gray_99 : R.color.blue_3c));
        loginKeyEdit.setHint(phone ? StringResourceIds.mobile_no : StringResourceIds.asimid);
        loginKeyEdit.setInputType(phone ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        // Clears the field on every category change, so text typed for one mode is not sent in the
        // other.
        passwordEdit.setText("");
        passwordEdit.setHint(code ? R.string.launcher_code_hint : R.string.launcher_password_hint);
        passwordEdit.setInputType(code ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        getCodeView.setVisibility(code ? View.VISIBLE : View.GONE);
        switchModeView.setText(code ? R.string.launcher_use_password : R.string.launcher_use_code);
    }

    @Override
    public void setCurrentAkey(String akey) {
        AppConfigManager.getInstance().setUsername(akey);
    }

    @Override
    public void clearPwd() {
        passwordEdit.setText("");
    }

    @Override
    public void refreshViewWhenStartLogin(boolean isAuto) {
        getIBaseActivity().closeInput();
        progressView.setVisibility(View.VISIBLE);
        // Both buttons are disabled, so a second login cannot start while one is running;
        // enableLoginView turns them back on.
        loginButton.setEnabled(false);
        oneKeyButton.setEnabled(false);
        if (isAuto) {
            // INVISIBLE keeps the form's layout space while an automatic login runs;
            // displayLoginView shows it again.
            loginForm.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refreshViewWhenNetError() {
        // Shows the form again with a toast about the unstable network.
        displayLoginView();
        showToast(ResourceUtils.getString(this, StringResourceIds.net_con_unstable));
    }

    @Override
    public void hideLoginAnimation() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void displayLoginView() {
        loginForm.setVisibility(View.VISIBLE);
    }

    @Override
    public void enableLoginView() {
        loginButton.setEnabled(true);
        oneKeyButton.setEnabled(true);
    }

    @Override
    public void showToast(String msg) {
        // Empty text is ignored, so callers may pass a description that was not set.
        if (!TextUtils.isEmpty(msg)) {
            getIBaseActivity().showToast(msg);
        }
    }

    @Override
    public void showUpdateDialog(boolean check, boolean forced) {
        if (check) {
            // With check false, nothing is done.
            VersionChecker.getInstance().checkUpdate(forced, null, "");
        }
    }

    /** Counts down on the get-code button until another code may be asked for. */
    @Override
    public void dealGetCodeForLogin(int code, String des) {
        // A sent code puts the form in code mode for the same kind of key: 1 becomes 3 and 2
        // becomes 4.
        if (!isCodeLoginType()) {
            presenter.selectLoginCategory(isPhoneCategory() ? 3 : 4);
        }
        showToast(des);
        // An earlier countdown is dropped, so a new code restarts the wait at the full 60 seconds.
        dispose(codeCountdown);
        getCodeView.setEnabled(false);
        // intervalRange(0, 61, 0, 1 s) emits t = 0 to 60 at once and then every second. left = 60
        // − t, so the label shows 60 immediately, and at t = 60 (left 0) the button is restored
        // after 60 seconds.
        codeCountdown = Observable.intervalRange(0, CODE_WAIT_SECONDS + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    long left = CODE_WAIT_SECONDS - t;
                    if (left > 0) {
                        getCodeView.setText(getString(R.string.launcher_code_countdown, String.valueOf(left)));
                    } else {
                        getCodeView.setText(StringResourceIds.get_verify_code);
                        getCodeView.setEnabled(true);
                    }
                });
    }

    @Override
    public void showVerifyDialog(String msg, boolean trusted, String des) {
        // A "feedback" or empty msg shows des instead. trusted chooses code 20, otherwise 19;
        // showLoginResultDialog only logs the code.
        showLoginResultDialog("feedback".equals(msg) || TextUtils.isEmpty(msg) ? des : msg, trusted ? 20 : 19);
    }

    @Override
    public void showBindDialog(String des) {
        showLoginResultDialog(des, 0);
    }

    @Override
    public void showReportView(AKLoginException exception) {
        // The exception's own errorCode is passed along with its detail.
        showLoginResultDialogHasDetailErrorInfo(exception, exception.errorCode);
    }

    @Override
    public void quiteFeedbackRestart() {
        AkeyChatUtils.handleRestartProgress(this, getIBaseActivity(),
                ResourceUtils.getString(this, StringResourceIds.settings_exit_btn), false, null);
    }

    @Override
    public void showLoginResultDialog(String des, int code) {
        Log.i(TAG, "login result " + code + ":" + des);
        // The result is always logged, but an empty description opens no dialog.
        if (TextUtils.isEmpty(des)) {
            return;
        }
        dismissLoginResultDialog();
        resultDialog = new AKeyDialog(this);
        resultDialog.setMessage(des);
        resultDialog.setPositiveButton(ResourceUtils.getString(this, StringResourceIds.know), v -> dismissLoginResultDialog());
        resultDialog.show();
    }

    @Override
    public void showLoginResultDialogHasDetailErrorInfo(AKLoginException exception, int code) {
        if (exception == null) {
            return;
        }
        String detail = AKLoginException.getStr(exception);
        // The detail goes on a new line after des only when it is non-empty.
        showLoginResultDialog(TextUtils.isEmpty(detail) ? exception.des : exception.des + "\n" + detail, code);
    }

    @Override
    public void showUpgradeHintDialog(String hint) {
        showLoginResultDialog(hint, 12);
    }

    @Override
    public void dismissLoginResultDialog() {
        if (resultDialog != null) {
            resultDialog.dismiss();
            // Cleared so a later dismiss, or the next showLoginResultDialog, finds nothing to
            // close.
            resultDialog = null;
        }
    }
}
