/*
 * Lets a user reset a password with a text-message code in two server round trips. Tapping the
 * code link checks the phone number, then SendSmsTask fetches a request id, posts it with the
 * number and, on success, starts a per-second countdown that keeps the link disabled. The confirm
 * button checks the number, the code state and both password fields, then ResetPasswordTask posts
 * the request id, the code and the encoded password. Both tasks share one dialog whose content
 * they swap between a progress view and a result view. They also share reqId, returnCode and
 * cleanedUsername, which later steps read after earlier steps have written them.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.DrawableResourceIds;
import app.im.LayoutResourceIds;
import app.im.StringResourceIds;
import app.im.ViewResourceIds;
import ak.im.module.Server;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.EnterpriseManager;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CountryRelativeLayout;
import im.utils.AkeyChatUtils;
import im.utils.DownloadUtils;
import im.utils.EventBusHelper;
import im.utils.HttpURLTools;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.event.ToastEvent;

import app.ui.callback.DebouncedClickListener;
import app.ui.callback.PhoneNumberFormatter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rx.RxObserver;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 重置密码页
 */
public class ResetPasswordActivity extends SwipeBackActivity {

    /**
     * Replaced in onCreate by the full class name, so log lines use that rather than this initial
     * value.
     */
    private String TAG = "ResetPasswordActivity";
    private Button ensureButton = null;
    /**
     * Written by SendSmsTask on its background thread from the first server reply, then sent back
     * in both the second code request and the final submit; while empty, isSmsCodeValid blocks
     * submission.
     */
    private String reqId = null;
    private ClearEditText verifyCodeEdit;
    private ClearEditText pwdEdit;
    private ClearEditText pwdAgainEdit;
    private ClearEditText userNameEdit;
    private Context mContext;
    private TextView smsCodeText;
    private AKeyDialog alertDialog;
    private View progressView;
    private View clearCacheView;
    private ImageView dialogImg;
    private TextView dialogTotal;
    private TextView progressTitle;
    /**
     * Start value of the countdown; onNext also compares against it to spot the second tick.
     */
    private int countdownSeconds = 60;
    /**
     * Captured in doOnSubscribe so onDestroy can dispose it, which ends the emitter loop early.
     */
    private Disposable countdownDisposable;
    private CountryRelativeLayout countryLayout;

    public String getReqIdUrl() {
        String host = AppConfigManager.getInstance().getServer().getAppSrvHost();
        int port = AppConfigManager.getInstance().getServer().getAppSrvPort();
        String path = "/app/reset_pwd_req";
        return "https://" + host + ":" + port + path;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(LayoutResourceIds.reset_password_layout);
        TAG = this.getClass().getName();
        init();
    }

    @Override protected void onDestroy() {
        // getAlertDialog builds the dialog when the field is null, so dismiss here never runs on a
        // null reference.
        getAlertDialog().dismiss();
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds the shared dialog and inflates its two content views: a horizontal progress view used
     * while a task runs, and a result view with an image and text. The tasks switch between them
     * with setView.
     */
    private void initDialogs() {
        alertDialog = new AKeyDialog(this);
        alertDialog.setCanceledOnTouchOutside(true);

        progressView = LayoutInflater.from(this).inflate(LayoutResourceIds.dialog_progressbar_hor, null);
        clearCacheView = LayoutInflater.from(context).inflate(LayoutResourceIds.dialog_clearcache, null);
        dialogImg = (ImageView) clearCacheView.findViewById(ViewResourceIds.dialog_img);
        dialogTotal = (TextView) clearCacheView.findViewById(ViewResourceIds.dialog_total);
        progressTitle = (TextView) progressView.findViewById(ViewResourceIds.progressbar_title);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only a request code of 0 that carries data updates the label, e.g. countryName
            // "Spain" and countryNumber "34" show "Spain(34)"; a cancelled result leaves it
            // unchanged.
            if (requestCode == 0 && data != null) {
                String countryName = data.getStringExtra("countryName");
                String countryNumber = data.getStringExtra("countryNumber");
                countryLayout.setmCountryCurrentText(countryName + "(" + countryNumber + ")");
            }
        }
    }

    private boolean isPhoneNumberValid() {
        //验证手机号码格式
        cleanedUsername = userNameEdit.getText().toString().replaceAll("\\s*", "");

        // Country code 86 uses one mobile-number rule and every other code uses the general
        // country rule; both receive the view so they can show their own error.
        if ("86".equals(countryLayout.getCountryCode())) {
            return AkeyChatUtils.isMobileNumber(userNameEdit);
        }

        return AkeyChatUtils.isCountryMobileNumber(userNameEdit);
    }

    /**
     * A mismatch puts the error and focus on the confirm field and returns false. Only matching
     * entries go on to the format check, whose result is returned.
     */
    private boolean isPasswordConfirmed() {
        String password = pwdEdit.getText().toString();
        String confirm = pwdAgainEdit.getText().toString();
        if (!password.equals(confirm)) {
            pwdAgainEdit.setFocusable(true);
            pwdAgainEdit.requestFocus();
            pwdAgainEdit.setError(ResourceUtils.getString(context, StringResourceIds.twice_password_is_different));
            return false;
        }
        //验证用户输入的密码是否满足格式
        return AkeyChatUtils.checkAKPwd(password);
    }

    /**
     * Returns false whenever the SMS service is unsupported, which blocks submission entirely. The
     * checks run in order: no request id, the returnCode case, an empty code, then a code shorter
     * than 4 characters, so "123" fails only at the last step.
     */
    private boolean isSmsCodeValid() {
        if (AppConfigManager.isSupportSmsService()) {
            if (TextUtils.isEmpty(reqId)) {
                showSmsCodeError(StringUtils.getStrByResId(StringResourceIds.pls_get_sms_ver_code));
                return false;
            }
            //如果手机号码错误，则不提示验证码错误

            if (returnCode == 65544) {

                // Reached when the last code request returned 65544. The error goes to the user
                // name field, not the code field.
                userNameEdit.setFocusable(true);
                userNameEdit.requestFocus();
                userNameEdit.setError(StringUtils.getStrByResId(StringResourceIds.pls_check_your_username));

                return false;
            }

            if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                showSmsCodeError(StringUtils.getStrByResId(StringResourceIds.sms_ver_code_not_null));
                return false;
            }
            if (verifyCodeEdit.getText().toString().length() < 4) {
                showSmsCodeError(StringUtils.getStrByResId(StringResourceIds.sms_ver_code_is_illegal));
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Written only by isPhoneNumberValid and read by sendSmsCode.
     */
    private String cleanedUsername;

    private void onCountryClick(View v) {

        AkeyChatUtils.startSelectCountry(ResetPasswordActivity.this);

    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Stops with a toast when no enterprise is selected. With code 86 the cleaned number is sent
     * as is; otherwise it gets a "00" and country-code prefix, e.g. code 44 and 7700900000 give
     * "00447700900000". After the task starts, the confirm button and the user name field stay
     * disabled until handleSendResult re-enables them.
     */
    private void sendSmsCode() {
        if (isPhoneNumberValid()) {
            if (AppConfigManager.getInstance()
                    .getmEnterpriseCfg()
                    .getCurrentEnterpriseInfo() == null) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(
                        ResourceUtils.getString(context, StringResourceIds.pls_choose_a_server)));
                return;
            }
            String countryNumber = countryLayout.getCountryCode();
            String cleanUsernameStr = "";
            if("86".equals(countryNumber)){
                cleanUsernameStr=cleanedUsername;
            }else{
                cleanUsernameStr="00"+countryNumber+cleanedUsername;
            }
            new SendSmsTask().execute(new String[]{cleanUsernameStr});
            ensureButton.setBackgroundResource(DrawableResourceIds.btn_positive_pressed);
            ensureButton.setClickable(false);
            userNameEdit.setEnabled(false);
            userNameEdit.setClearDrawableVisible(false);
        }
    }

    /**
     * Holds -1 until a code-request reply is parsed. Each request resets it to -1 before parsing
     * and isSmsCodeValid reads it.
     */
    private int returnCode = -1;

    private void showSmsCodeError(String message) {
        verifyCodeEdit.setFocusable(true);
        verifyCodeEdit.requestFocus();
        verifyCodeEdit.setError(message);
    }

    /**
     * Emits countdownSeconds down to 0, one value per second, on an io thread, and stops early once
     * the subscription is disposed in onDestroy. With 60 that is 61 values over about 61 seconds.
     * An interrupt is only logged; the loop goes on unless the subscription was disposed.
     */
    private void startCountdown() {
        // The emitter runs on an io thread because of subscribeOn, and values are delivered on the
        // main thread because of observeOn, which the view updates in onNext need.
        Observable.<Integer>create(emitter -> {
            for (int i = countdownSeconds; i >= 0 && !emitter.isDisposed(); i--) {
                emitter.onNext(i);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            emitter.onComplete();
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(d -> countdownDisposable = d)
                .subscribe(new RxObserver<Integer>() {
                    @Override public void onNext(Integer i) {
                        // With 60 this fires on the value 59, about one second after the success
                        // view was shown, so the confirmation stays visible only briefly.
                        if (i == countdownSeconds - 1) {
                            getAlertDialog().dismiss();
                        }
                        updateGetSmsCodeText(i);
                    }

                    @Override public void onComplete() {

                    }

                    @Override public void onError(Throwable throwable) {

                    }
                });
    }

    /**
     * Lazy accessor. Callers that may run before init, or after the field was cleared, go through
     * here.
     */
    private AKeyDialog getAlertDialog() {
        if (alertDialog == null) initDialogs();
        return alertDialog;
    }

    /**
     * A positive count shows the formatted resend text, e.g. 42 fills the x_s_resend format with
     * 42, and dims and disables the link; zero restores the normal label and makes it clickable
     * again.
     */
    private void updateGetSmsCodeText(int countdown) {

        if (countdown > 0) {
            smsCodeText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.x_s_resend), countdown));
            smsCodeText.setEnabled(false);
            smsCodeText.setAlpha(0.6f);
        } else {
            smsCodeText.setText(ResourceUtils.getString(context, StringResourceIds.get_verify_code));
            smsCodeText.setEnabled(true);
            smsCodeText.setAlpha(1f);
        }
    }

    /**
     * Runs once from onCreate after the layout is set. It creates the dialogs before any task can
     * use them, binds views, pre-fills the country and phone number from the stored config, and
     * wires the listeners.
     */
    protected void init() {
        initDialogs();
        userNameEdit = (ClearEditText) findViewById(ViewResourceIds.reset_user_name);
        verifyCodeEdit = (ClearEditText) findViewById(ViewResourceIds.verify_code_edit_text);
        pwdEdit = (ClearEditText) findViewById(ViewResourceIds.pwd_txt);
        pwdAgainEdit = (ClearEditText) findViewById(ViewResourceIds.pwd_txt_again);
        ensureButton = (Button) findViewById(ViewResourceIds.ensure_reset_psd_btn);
        smsCodeText = (TextView) findViewById(ViewResourceIds.get_sms_code_txt);
        countryLayout = (CountryRelativeLayout) findViewById(ViewResourceIds.country_relative_layout);
        userNameEdit.addTextChangedListener(new PhoneNumberFormatter(userNameEdit));
        String name = AppConfigManager.getInstance().getUsername();
        String phoneNum = null;
        // Pre-fills only when both a stored username and a country code exist. The phone number is
        // filled only for code 86; otherwise phoneNum stays null and the field is set empty.
        if (name != null && AppConfigManager.getInstance().getCountryCode() != null) {
            if("86".equals(AppConfigManager.getInstance().getCountryCode())){
                phoneNum = AppConfigManager.getInstance().getPhone();
            }
            String code = AppConfigManager.getInstance().getCountryCode();
            if(code!=null){
                String countryName="";
                if(!TextUtils.isEmpty(AppConfigManager.getInstance().getCountryName())){
                    countryName=AppConfigManager.getInstance().getCountryName();
                }else{
                     // With no stored country name, the first element returned for the code is
                     // used as the name.
                     countryName = (String) AKApplication.getCountryDate(code).get(0);
                }

                // For example name "Spain" and code "34" display as "Spain(+34)".
                countryLayout.setmCountryCurrentText(countryName+"(+"+code+")");
            }
        }
        userNameEdit.setText(phoneNum);
        smsCodeText.setOnClickListener(new DebouncedClickListener() {
            @Override public void onNoDoubleClick(View v) {
                // Focus moves to the code field before the request is sent.
                verifyCodeEdit.requestFocus();
                sendSmsCode();
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                //修改密码提交请求
                if (!isPhoneNumberValid()) {
                    return;
                }

                if (!isSmsCodeValid()) {
                    return;
                }
                if (!isPasswordConfirmed()) {
                    return;
                }

                // Form-encoded body in which only the password is URL-encoded; reqid and smscode
                // are appended raw, e.g. "reqid=R1&smscode=1234&password=a%26b". Validation above
                // ensures reqId is non-empty when this runs.
                StringBuilder build = new StringBuilder();
                build.append("reqid=").append(reqId).append("&");
                build.append("smscode=")
                        .append(verifyCodeEdit.getText().toString().trim())
                        .append("&");
                // Java guarantees UTF-8 support, so the catch is not expected to run. If it did,
                // the body would end at "&" with no password field.
                try {

                    build.append("password="
                            + URLEncoder.encode(pwdEdit.getText().toString(), "utf-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                Log.i(TAG, "modify password data");
                String host = AppConfigManager.getInstance().getServer().getAppSrvHost();
                int port = AppConfigManager.getInstance().getServer().getAppSrvPort();
                String path = "/app/reset_pwd_submit";
                // The scheme comes from getSvrUrltype, then host, port and the submit path. The
                // URL becomes param[0] and the body param[1] in submitResetRequest.
                new ResetPasswordTask().execute(new String[]{
                        AppConfigManager.getInstance().getServer().getSvrUrltype()
                                + host
                                + ":"
                                + port
                                + path, build.toString()});
            }
        });
        countryLayout.setOnClickListener(this::onCountryClick);

        View backBtn = findViewById(ViewResourceIds.tv_title_back);
        backBtn.setOnClickListener(this::onBackClick);
    }

    /**
     * Raw AsyncTask. execute passes the String array through as Object[], so the cast in
     * doInBackground holds. The constructor runs on the calling main thread and sets the progress
     * view before onPreExecute shows the dialog.
     */
    private class ResetPasswordTask extends AsyncTask {
        ResetPasswordTask() {
            getAlertDialog().setView(progressView);
        }

        @Override protected Object doInBackground(Object[] params) {
            return submitResetRequest((String[]) params);
        }

        @Override protected void onPostExecute(Object result) {
            String re = (String) result;
            handleResetResult(re);
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();

            getAlertDialog().show();
        }

        /**
         * Returns "ok" when return_code is 0 and the server description otherwise. The marker
         * "conn_excp" gives the localized connection message. If parsing fails before description
         * is read, the result is "", e.g. a null response throws inside the tokener and is caught
         * by the generic handler.
         */
        protected String submitResetRequest(String... param) {
            String _rs = "";
            int code = -1;
            try {
                Log.i(TAG, "before send modify step 3");
                String response = HttpURLTools.sendHttpsPost(param[0], param[1]);
                Log.i(TAG, "after send modify step 3,result:" + response);
                if (response != null && response.equals("conn_excp")) {
                    return ResourceUtils.getString(context, StringResourceIds.check_connection);
                }
                JSONObject _jobj = (JSONObject) new JSONTokener(response).nextValue();
                code = _jobj.getInt("return_code");
                _rs = _jobj.getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (code == 0) {
                return "ok";
            } else {
                return _rs;
            }
        }

        /**
         * An empty or null result becomes the generic server-error text. "ok" swaps in the result
         * view, toasts success, marks the server not effective and closes the screen; any other
         * text dismisses the dialog and is shown as a toast.
         */
        protected void handleResetResult(String result) {
            super.onPostExecute(result);
            String tip = result;
            if (result == null || result.equals("")) {
                tip = ResourceUtils.getString(context, StringResourceIds.server_error_try_later);
            }
            Log.i(TAG, "reset password result:");
            if (tip.equals("ok")) {
                getAlertDialog().setView(clearCacheView);
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.password_reset_success));
                // A non-effective server makes the next requestReqIdAndSendSms call start
                // discovery again before requesting a code.
                AppConfigManager.getInstance().getServer().setEffective(false);
                finish();
            } else {
                getAlertDialog().dismiss();
                getIBaseActivity().showToast(tip);
            }
        }
    }

    /**
     * The result is an Integer code that handleSendResult maps to UI: 0 for success, 2 for a
     * connection failure marker, 3 for an empty second reply, and otherwise the server's
     * return_code or -1. The constructor runs on the main thread inside sendSmsCode and prepares
     * the progress view.
     */
    private class SendSmsTask extends AsyncTask {
        SendSmsTask() {
            progressTitle.setText(ResourceUtils.getString(context, StringResourceIds.load_group_ing));
            getAlertDialog().setView(progressView);
        }

        /**
         * Written on the background thread from server descriptions and read by handleSendResult
         * on the main thread after the task completes.
         */
        String errorDesc = null;

        @Override protected Object doInBackground(Object[] params) {
            return requestReqIdAndSendSms((String[]) params);
        }

        @Override protected void onPostExecute(Object result) {
            Integer o = (Integer) result;
            handleSendResult(o);
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            getAlertDialog().show();
        }

        /**
         * Makes up to two requests: a GET for a request id, then, if its code is 0, a POST of that
         * id with the phone number. Whichever reply was received last is parsed for the returned
         * code.
         */
        protected Integer requestReqIdAndSendSms(String... param) {
            int code = -1;
            Server server = AppConfigManager.getInstance().getServer();
            // With no server or one marked not effective, this subscribes to a discovery
            // observable for the current enterprise. A null observable ends the task with -1 and
            // the server_cant_access text.
            if (server == null || !server.isEffective()) {
                Observable<Server> info =
                        AppConfigManager.getInstance()
                                .startDiscover(EnterpriseManager.getInstance()
                                        .getCurrentEnterpriseInfo().discoverServerIP, true, true);
                if (info != null) {
                    info.subscribe();
                } else {
                    errorDesc = ResourceUtils.getString(ResetPasswordActivity.this.context,
                            StringResourceIds.server_cant_access);
                    return -1;
                }
            }
            String urlPath = getReqIdUrl();
            Log.i(TAG, "send http resqust socket:" + urlPath + ",params[0]:" + param[0]);
            String jsonReqID = null;
            if (urlPath.startsWith("https")) {

                String token = AppConfigManager.getInstance().getAccessToken();
                String k = DownloadUtils.buildLogKey("reset_pwd", urlPath);
                // Fetches the request id with the stored access token and a limit of 5000. A null
                // reply ends the task with -1 and the same unreachable-server message.
                jsonReqID = DownloadUtils.downloadText(k, urlPath, null, token, null, 5000);
                if (jsonReqID == null) {
                    errorDesc =
                            ResourceUtils.getString(context, StringResourceIds.server_cant_access);
                    return -1;
                }
            }

            Log.i(TAG, "get request id result:" + jsonReqID);
            // Keys are read in order, so a missing reqid or description leaves code already set
            // but the later fields unchanged from before.
            JSONTokener tokener = new JSONTokener(jsonReqID);
            try {
                JSONObject obj = (JSONObject) tokener.nextValue();
                code = obj.getInt("return_code");
                reqId = obj.getString("reqid");
                errorDesc = obj.getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The second request goes to the same path but uses the getSvrUrltype scheme. An empty
            // reply returns 3 and the "conn_excp" marker returns 2. A thrown exception stores
            // "exception", which then fails parsing below and yields -1.
            if (code == 0) {

                StringBuilder build = new StringBuilder();
                build.append("reqid=").append(reqId).append("&");
                build.append("phonenumber=").append(param[0]);
                String host = AppConfigManager.getInstance().getServer().getAppSrvHost();
                int port = AppConfigManager.getInstance().getServer().getAppSrvPort();
                String path = "/app/reset_pwd_req";
                String url =
                        AppConfigManager.getInstance().getServer().getSvrUrltype()
                                + host
                                + ":"
                                + port
                                + path;
                try {
                    Log.i(TAG, "send request id and user name:"
                            + build.toString()
                            + " url :"
                            + url);
                    jsonReqID = HttpURLTools.sendHttpsPost(url, build.toString());
                    if (jsonReqID == null || jsonReqID.isEmpty()) {
                        return 3;//验证码发送失败
                    } else if (jsonReqID.equals("conn_excp")) {
                        return 2;//网络连接异常
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    jsonReqID = "exception";
                }
                Log.i(TAG, "send request id and user name, result:" + jsonReqID);
            } else if (code == 1) {
                // 此方法在后台线程运行，Toast 需切回主线程显示
                runOnUiThread(() -> Toast.makeText(mContext,
                        ResourceUtils.getString(context, StringResourceIds.server_error_try_later),
                        Toast.LENGTH_SHORT).show());
            }

            // When the first code was not 0, jsonReqID still holds the first reply, so its
            // return_code is returned. For example code 1 gives 1 after the toast above. A parse
            // failure returns -1.
            Integer resultPair;
            JSONTokener token = new JSONTokener(jsonReqID);
            returnCode = -1;
            try {
                JSONObject obj = (JSONObject) token.nextValue();
                returnCode = obj.getInt("return_code");
                errorDesc = obj.getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultPair = returnCode;
            return resultPair;
        }

        /**
         * Code 0 shows the success text in the result view and starts the countdown. Every other
         * code dismisses the dialog and picks a toast.
         */
        protected void handleSendResult(Integer result) {
            if (result == 0) {
                dialogTotal.setText(ResourceUtils.getString(context,
                        StringResourceIds.sms_verification_code_send_success));
                getAlertDialog().setView(clearCacheView);
                startCountdown();
            } else {
                getAlertDialog().dismiss();

                // Code 1 shows the server description, with a "user is not registered" description
                // mapped to the localized not-registered text. A null description shows the
                // generic server-error text.
                if (result == 1) {
                    if (errorDesc == null) {
                        Log.i(TAG, "send fail,description is null");
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.server_error_try_later));
                    } else {
                        Log.i(TAG, "send fail,description is:" + errorDesc);
                        if (errorDesc.contains("user is not registered")) {
                            getIBaseActivity().showToast(
                                    ResourceUtils.getString(context, StringResourceIds.user_do_not_register));
                        } else {
                            getIBaseActivity().showToast(errorDesc);
                        }
                    }
                } else if (result == 2) {
                    getIBaseActivity().showToast(
                            ResourceUtils.getString(context, StringResourceIds.check_connection));
                } else if (result == 3) {
                    getIBaseActivity().showToast(
                            ResourceUtils.getString(context, StringResourceIds.varified_verf_code_fail));
                } else {
                    // An empty description shows the generic error, while a null one shows no
                    // toast at all. For example returnCode 65544 with description "D" toasts "D".
                    if (errorDesc != null && errorDesc.equals("")) {
                        getIBaseActivity().showToast(ResourceUtils.getString(context,
                                StringResourceIds.server_error_try_later));
                    } else {
                        if (errorDesc != null && errorDesc.contains("user is not registered")) {
                            getIBaseActivity().showToast(
                                    ResourceUtils.getString(context, StringResourceIds.user_do_not_register));
                        } else {
                            if (!TextUtils.isEmpty(errorDesc)) {
                                getIBaseActivity().showToast(errorDesc);
                            }
                        }
                    }
                }
            }
            Log.i(TAG, "send request id result:" + result);
            // Runs for every result, re-enabling the confirm button and the user name field;
            // isSmsCodeValid then reads the returnCode left by this request.
            ensureButton.setBackgroundResource(DrawableResourceIds.btn_positive_unpress);
            ensureButton.setClickable(true);
            userNameEdit.setEnabled(true);
            super.onPostExecute(result);
        }
    }
}
