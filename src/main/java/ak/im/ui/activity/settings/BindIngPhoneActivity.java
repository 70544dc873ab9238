/*
 * Lets the signed-in user bind a security phone number in two round trips over the XMPP
 * connection: one asks the server to text a verification code, the other submits that code. Button
 * clicks check the input on the main thread and post request events to EventBus. Async subscribers
 * do the blocking send-and-wait exchange and post result events, which main-thread subscribers
 * turn into toasts, a 60-second resend countdown, or a RESULT_OK finish. Both exchanges report
 * back as a string: null is a generic failure, "success" marks success, and any other text is an
 * error message to display. The code step must succeed first, because it sets wholePhone and the
 * reqId that the submit step and the set button's double check depend on.
 */
package ak.im.ui.activity.settings;

import ak.application.AKApplication;
import app.callback.CountdownListener;
import app.callback.CountdownTask;
import event.UserInfoEvent;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.ColorResourceIds;
import app.im.DrawableResourceIds;
import app.im.LayoutResourceIds;
import app.im.StringResourceIds;
import app.im.ViewIds;
import app.im.ui.view.CountryRelativeLayout;
import app.smack.ErrorTextParser;
import app.smack.SecurityPhoneIQ;
import app.worker.TaskWorker;
import ak.im.module.SecurityPhone;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.PrivateInfoManager;
import im.sdk.manager.SyncManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.SwipeBackActivity;
import im.utils.AkeyChatUtils;
import im.utils.AutoSizeHelper;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

public class BindIngPhoneActivity extends SwipeBackActivity {

    private static final String TAG = "BindIngPhoneActivity";

    private CountryRelativeLayout countryLayout;
    private Button getCodeButton = null;
    private Button setPhoneButton = null;
    private EditText phoneInput = null;
    private EditText codeInput = null;
    private ProgressDialog progressDialog = null;
    /**
     * Full number built from the countryCode field and the phone input. It is assigned on every
     * code request, even one that then fails. The submit request, the set button's consistency
     * check and the RESULT_OK extra all read it, so it stays null until a code has been asked for.
     */
    private String wholePhone = null;

    /**
     * Replaced by the server's reply when the code request succeeds. Its reqId gates the set
     * button and is sent back with the code, and its phone number is what gets saved locally once
     * binding succeeds. Until a reply arrives, the click handler checks this placeholder's reqId
     * against null.
     */
    private SecurityPhone securityPhone = new SecurityPhone();
    /**
     * Background worker that runs the resend CountdownTask; it is created in init and destroyed in
     * onDestroy.
     */
    private TaskWorker smsWorker;
    private TextView titleBackView;
    /**
     * Applies countdown updates to the views through messages posted from the CountdownTask
     * callbacks. what 1 carries the remaining seconds in arg1, and what 2 means the countdown has
     * ended.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Pads single digits so the label always starts with two characters: 7 becomes
                // "07" followed by the localized suffix, while 42 stays "42".
                if (msg.arg1 <= 9) {
                    getCodeButton.setText(
                            "0" + msg.arg1 + ResourceUtils.getString(context, StringResourceIds.x_seconds_send_again_resetpassed));
                } else {
                    getCodeButton.setText(
                            msg.arg1 + ResourceUtils.getString(context, StringResourceIds.x_seconds_send_again_resetpassed));
                }
            }
            if (msg.what == 2) {
                resetSendButton();
            }
        }
    };
    /**
     * Re-themes the title bar when the key status broadcast arrives. It is registered in onResume
     * and unregistered in onPause, so it listens only while the screen is in front.
     */
    private BroadcastReceiver themeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                updateTitleTheme();
            }
        }
    };

    // the country code user selected.
    private String countryCode = null;

    /**
     * Returns the UI to its idle state after the countdown, undoing startResendCountdown. The code
     * button becomes clickable again with the resend label, and the phone field becomes editable
     * so a different number can be requested.
     */
    private void resetSendButton() {
        getCodeButton.setTextColor(Color.parseColor("#808080"));
        getCodeButton.setText(ResourceUtils.getString(context, StringResourceIds.resend_btn));
        getCodeButton.setBackgroundResource(DrawableResourceIds.button_solid_background);
        getCodeButton.setClickable(true);
        phoneInput.setEnabled(true);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.setFocusable(true);
    }

    /**
     * Checks the phone field in order: empty, then format, then not the user's own number. isEmpty
     * is handed its prompt text and isOwnPhoneNumber shows its own toast, so callers add no
     * message of their own on false.
     */
    private boolean isPhoneValid() {
        if (!AkeyChatUtils.isEmpty(phoneInput,
                ResourceUtils.getString(context, StringResourceIds.modify_phonenumber_tips))) {
            // Uses the country shown in the layout, not the countryCode field. For 86 the typed
            // number is compared as is. Other regions are compared in a 00-prefixed form, so code
            // 44 with input 7700 becomes 00447700.
            if ("86".equals(countryLayout.getCountryCode())) {
                // mainland
                if (AkeyChatUtils.isMobileNumber(phoneInput)) {
                    if (!isOwnPhoneNumber(phoneInput, phoneInput.getText().toString().trim())) {
                        return true;
                    }
                }
            } else {
                String phone = "00" + countryLayout.getCountryCode() + phoneInput.getText().toString().trim();

                if (AkeyChatUtils.isCountryMobileNumber(phoneInput)) {
                    if (!isOwnPhoneNumber(phoneInput, phone)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the code field has text; the prompt string is passed for the empty case.
     */
    private boolean isCodeEntered() {
        return !AkeyChatUtils.isEmpty(codeInput,
                ResourceUtils.getString(context, StringResourceIds.input_binding_code));
    }

    /**
     * Puts the code button into its waiting state at 60 seconds, matching the CountdownTask
     * length. It also locks the phone field so the number cannot change while the sent code is
     * pending.
     */
    private void startResendCountdown() {
        getCodeButton.setFocusable(false);
        getCodeButton.setTextColor(Color.parseColor("#a4a4a4"));
        getCodeButton.setBackgroundResource(DrawableResourceIds.button_solid_background);
        getCodeButton.setText("60" + ResourceUtils.getString(context, StringResourceIds.x_seconds_send_again_resetpassed));
        getCodeButton.setClickable(false);
        phoneInput.setEnabled(false);
        phoneInput.setFocusable(false);
        phoneInput.setFocusableInTouchMode(false);
    }

    /**
     * Blocking exchange, run from the async subscriber, that asks the server to send a code to the
     * full number. Its request differs from submitSecurityPhone's only in the null code and reqId
     * and the true flag.
     */
    private String requestSmsCode() {
        wholePhone = AkeyChatUtils.getWholePhone(countryCode, phoneInput.getText().toString().trim());
        SecurityPhoneIQ request = new SecurityPhoneIQ(UserManager.getInstance()
                .getUserMe()
                .getJID(), wholePhone, null, null, true);

        Stanza packet = null;
        XMPPConnection conn =
                ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        // Without a connection nothing is sent and the caller shows the generic failure toast.
        if (conn == null) {
            Log.w(TAG, "connection is null get sms code failed");
            return null;
        }

        // The collector is created before sending so a fast reply with this stanza id cannot be
        // missed. Each exit path below cancels it.
        StanzaCollector col =
                conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        try {
            conn.sendStanza(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when  get sms code");
            col.cancel();
            // A send failure returns localized network-error text, which the caller shows as a
            // toast instead of the generic failure.
            return ResourceUtils.getString(AppContextHolder.getResource(),
                    StringResourceIds.net_err_op_failed);
        }

        SecurityPhoneIQ response;
        try {
            // Waits up to Smack's default reply timeout. A timeout yields null, which casts to a
            // null response and is reported as a generic failure below.
            packet = col.nextResult(
                    SmackConfiguration.getDefaultReplyTimeout());
            response = (SecurityPhoneIQ) packet;
            col.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            col.cancel();
            // A reply of another IQ class fails the cast. In that case the error text is parsed as
            // JSON and its description field is returned for display, or null if any step of that
            // throws.
            if (e instanceof ClassCastException) {
                IQ iq = (IQ) packet;
                String errorText = "";
                try {
                    errorText = ErrorTextParser.parseErrorText(iq.getChildElementXML().toString());
                    Log.w(TAG, "get sms code error text:"+errorText);
                    JSONObject jsonElement = JSON.parseObject(errorText);
                    return jsonElement.getString("description");
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return null;
                }
            }
            Log.w(TAG, "encounter excp(fail) when get sms code result");
            return null;
        }
        if (response == null) {
            // output log;
            Log.w(TAG,"response is null when  get sms code");
            return null;
        }
        // A reply that reports failure carries no message, so the caller falls back to the generic
        // toast.
        if (!response.isSuccess()) {
            return null;
        }
        // Keeps the server's SecurityPhone so its reqId can be sent back with the code.
        securityPhone = response.getSecurityPhone();
        return "success";
    }

    /**
     * Rejects a number equal to the user's current phone and shows a toast. The comparison is an
     * exact string match, so differently formatted forms of the same number count as different.
     */
    private boolean isOwnPhoneNumber(TextView view,String phone) {
        User user = UserManager.getInstance().getUserMe();
        if (phone.equals(user.getPhone())) {
            String text = ResourceUtils.getString(AppContextHolder.get(),
                    StringResourceIds.phone_number_not_me);
            this.getIBaseActivity().showToast(text);
            return true;
        }
        return false;
    }

    private void onBackClicked(View v){
        finish();
    }

    private void startCountrySelect(View v){
        AkeyChatUtils.startSelectCountry(BindIngPhoneActivity.this);
    }

    /**
     * The countdown callbacks only post messages; countdownHandler does the view work.
     */
    private void onCountdownFinished(){
        countdownHandler.sendMessage(countdownHandler.obtainMessage(2));
    }

    private void onCountdownTick(int seconds){
        countdownHandler.sendMessage(countdownHandler.obtainMessage(1, seconds, 0));
    }

    /**
     * Picks secure or non-secure title colors from AKeyManager.isSecurity(). It runs on every
     * resume and on each key status broadcast.
     */
    private void updateTitleTheme() {
        View titleView = this.findViewById(ViewIds.main_head_binding_phone);
        if ((AKeyManager.isSecurity())) {
            // security phone
            titleView.setBackgroundColor(getResources().getColor(ColorResourceIds.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResourceIds.sec_title_selector);
        }else{
            titleView.setBackgroundColor(getResources().getColor(ColorResourceIds.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResourceIds.unsec_title_selector);
        }
    }

    /**
     * Second blocking exchange: sends the typed code and the reqId from the code step for
     * wholePhone. On success it stores the number locally and updates the sync record for
     * my_private_info with the reply's version code.
     */
    private String submitSecurityPhone(String smsCode, String reqId) {

        SecurityPhoneIQ request = new SecurityPhoneIQ(UserManager.getInstance().getUserMe().getJID(),
                wholePhone, smsCode, reqId, false);
        Stanza packet = null;
        XMPPConnection conn =
                ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if (conn == null) {
            Log.w(TAG, "connection is null set security phone failed");
            return null;
        }
        StanzaCollector col =
                conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));

        try {
            conn.sendStanza(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when  set security phone");
            col.cancel();
            return ResourceUtils.getString(AppContextHolder.getResource(),
                    StringResourceIds.net_err_op_failed);
        }
        SecurityPhoneIQ response;
        try {
            packet = col.nextResult(
                    SmackConfiguration.getDefaultReplyTimeout());
            // Unlike the code request, a timeout is caught here and returns null before the cast.
            if (packet == null) {
                Log.w(TAG, "packet is null");
                col.cancel();
                return null;
            }
            response = (SecurityPhoneIQ) packet;
            col.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            col.cancel();

            // For a reply that is not a SecurityPhoneIQ and has type error, the JSON description
            // from the error text is preferred. If that parse throws, control falls through to the
            // stanza error's condition text.
            if (e instanceof ClassCastException) {
                IQ iq = (IQ) packet;
                if (iq.getType() == IQ.Type.error) {
                    String errorText = null;
                    try {
                        errorText = ErrorTextParser.parseErrorText(iq.getChildElementXML().toString());
                    } catch (Exception e2) {
                        e2.printStackTrace();

                    }
                    Log.w(TAG, "set security phone error text:"+errorText);
                    try {
                        JSONObject jsonElement = JSON.parseObject(errorText);
                        return jsonElement.getString("description");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                String errorText = iq.getError().getConditionText();
                Log.w(TAG, "set security phone error text:"+errorText);
                return errorText;
            }
            Log.w(TAG, "encounter excp(fail) when set security phone result");
            return null;
        }
        if (!response.isSuccess()){
            return null;
        }

        // Saves the number carried in the code step's reply (securityPhone), not the typed
        // wholePhone.
        PrivateInfoManager.Companion.getInstance()
                .setSecurityPhone(securityPhone.getmPhoneNum());
        //update version code
        SyncManager.getSingleton()
                .updateSyncInfo("my_private_info",
                        response.getVersionCode());
        return "success";

    }

    /**
     * Closes the keyboard for the given window token; a null token is ignored.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Looks up views in the layout set by setContentView, so it must run after that call. It also
     * starts the worker used later for the countdown.
     */
    private void init(){

        smsWorker = new TaskWorker();
        smsWorker.initilize("sms send worker for bind phone");

        //init title
        titleBackView = findViewById(ViewIds.tv_title_back);
        titleBackView.setOnClickListener(this::onBackClicked);

        phoneInput = findViewById(ViewIds.binding_phone_input_txt);
        codeInput = findViewById(ViewIds.binding_get_code_txt);
        countryLayout = findViewById(ViewIds.country_relative_layout);
        // Preselects the app's configured country. The label uses the stored country name, or the
        // first entry of AKApplication.getCountryDate for that code when no name is stored, for
        // example "name(+86)".
        String country = AppConfigManager.getInstance().getCountryCode();
        countryCode = country;
        //current phone area
        if (countryCode != null) {
            String str = "";
            if(!TextUtils.isEmpty(AppConfigManager.getInstance()
                    .getCountryName())){
                str = AppConfigManager.getInstance()
                        .getCountryName();
            }else{
                str = (String) AKApplication.getCountryDate(countryCode).get(0);
            }
            countryLayout.setmCountryCurrentText(
                    str + "(+" + country + ")");
        }
        countryLayout.setOnClickListener(this::startCountrySelect);
        /**
         * request sms code;
         */
        getCodeButton = findViewById(ViewIds.get_bind_phone_btn);
        /**
         * execute bind
         */
        setPhoneButton = findViewById(ViewIds.set_btn);
        // setPhoneButton default background
        setPhoneButton.setEnabled(false);
        // The set button stays disabled until a code has been sent successfully.
        setPhoneButton.setBackgroundResource(DrawableResourceIds.green_button_frame_can_not_presse);

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusView = BindIngPhoneActivity.this.getCurrentFocus();
                if (focusView != null) {
                    IBinder token = focusView.getWindowToken();
                    hideSoftInput(token);
                }

                if (!isPhoneValid()) {
                    return;
                }
                progressDialog =
                        new ProgressDialog(BindIngPhoneActivity.this.context);

                String phoneText = ResourceUtils.getString(context,
                        StringResourceIds.get_smscode_for_securityPhone);
                progressDialog.setTitle(phoneText + "");
                // Not cancelable, so the user waits until SmsCodeSentEvent dismisses it; the
                // network work itself happens in onEventAsync.
                progressDialog.setCancelable(false);
                if(BindIngPhoneActivity.this.context instanceof Activity) AutoSizeHelper.cancelAutoSize((Activity) BindIngPhoneActivity.this.context);
                progressDialog.show();
                //message send out
                EventBus.getDefault().post(new SmsCodeRequestEvent());
            }
        });

        setPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide softinput
                View focusView = BindIngPhoneActivity.this.getCurrentFocus();
                if (focusView != null) {
                    IBinder token = focusView.getWindowToken();
                    hideSoftInput(token);
                }

                String smsCode = codeInput.getText().toString().trim();
                Log.d(TAG, "start verification Code task");
                // password holds the full phone rebuilt from the country shown in the layout and
                // the current input, for comparison with the number the code was sent to.
                String password =
                        AkeyChatUtils.getWholePhone(BindIngPhoneActivity.this.countryLayout.getCountryCode(),
                                phoneInput.getText().toString().trim());
                boolean phoneValid = isPhoneValid();
                boolean codeEntered = isCodeEntered();
                Log.d(TAG, "checkPhone :" + phoneValid + "checksmscode:" +
                        codeEntered + "reqId :" + securityPhone.getReqId());
                //double check
                if (wholePhone == null) {
                    Log.d(TAG, "phone num is null");
                    return;
                }
                // The number being bound must equal the one the code was sent to; if the country
                // or input changed since, a toast is shown instead. Submission also needs valid
                // input, an entered code and a reqId from a successful code step. Otherwise
                // nothing happens beyond the helpers' prompts.
                if (wholePhone.equals(password)) {
                    Log.d(TAG, "phone num douable check is OK");
                    //valid phone
                    if (phoneValid && codeEntered && securityPhone.getReqId() != null) {
                        //start send verification code task
                        progressDialog = new ProgressDialog(
                                BindIngPhoneActivity.this.context);

                        String phoneText = ResourceUtils.getString(context,
                                StringResourceIds.set_securityPhone_by_smsCode);
                        progressDialog.setTitle(phoneText + "");
                        progressDialog.setCancelable(false);
                        if(BindIngPhoneActivity.this.context instanceof Activity) AutoSizeHelper.cancelAutoSize((Activity) BindIngPhoneActivity.this.context);
                        progressDialog.show();

                        //start submit task
                        EventBus.getDefault().post(new SetSecurityPhoneRequestEvent(smsCode,
                                securityPhone.getReqId()));
                    }
                }else {
                    BindIngPhoneActivity.this.getIBaseActivity().showToast(StringResourceIds.phone_num_not_same);
                    return;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 25 with RESULT_OK is handled. Its extras carry the picked country's
        // name and number, and the number replaces countryCode for the next code request.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 25:
                    if (data != null) {
                        String name = data.getStringExtra("countryName");
                        countryCode = data.getStringExtra("countryNumber");
                        countryLayout.setmCountryCurrentText(ResourceUtils.getString(context, StringResourceIds.country_code_format, name, countryCode));
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //removeTitle
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activity_binding_phone);
        // Stays registered until onDestroy, so async results that arrive while paused still reach
        // this instance.
        EventBus.getDefault().register(this);

        init();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Tears down the worker the countdown task was added to.
        smsWorker.destroy();
        //de-register from event bus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Empty marker event; posting it triggers the async code request below.
     */
    public class SmsCodeRequestEvent{};

    /**
     * Runs on an EventBus background thread, so the blocking XMPP wait does not freeze the UI. It
     * posts SmsCodeSentEvent on every outcome, which is what dismisses the progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(SmsCodeRequestEvent event){
        String result = this.requestSmsCode();
        if (result == null) {
            Log.d(TAG, "get failed ...");
        } else if (result.equals("success")) {
            Log.d(TAG, "success , reqId :" + securityPhone.getReqId());
        } else {
            Log.d(TAG, "error happen :" + result);
        }
        EventBus.getDefault().post(new SmsCodeSentEvent(result));
    }

    /**
     * Carries the requestSmsCode result string back to the main thread.
     */
    public class SmsCodeSentEvent{
        private String result;
        public SmsCodeSentEvent(String res){
            this.result = res;
        }
        public String getResult() {
            return result;
        }
    }

    /**
     * Success starts the 60-second countdown, locks the phone field and enables the set button.
     * Any other non-null text is a server or network message, shown as is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SmsCodeSentEvent event){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (event.getResult() == null) {
            getIBaseActivity().showToast(StringResourceIds.server_excp_sms_send_fail_retry_later);
        } else if ("success".equals(event.getResult())) {
            getIBaseActivity().showToast(StringResourceIds.sms_verification_code_send_success);
            // change to be grey
            startResendCountdown();
            setPhoneButton.setEnabled(true);
            setPhoneButton.setBackgroundResource(DrawableResourceIds.btn_positive_selector);
            //start countdown task
            CountdownTask countdownTask = new
                    CountdownTask(60, new CountdownListener() {
                // Each tick forwards the remaining seconds to countdownHandler, and onEnd posts
                // what 2 to restore the button. Cancellation changes nothing in the UI.
                @Override
                public void onTick(int seconds) {
                    BindIngPhoneActivity.this.onCountdownTick(seconds);
                }

                @Override
                public void onEnd() {
                    onCountdownFinished();
                }

                @Override
                public void onCancel() {

                }
            });
            //add to countdown loop
            smsWorker.addHandler(countdownTask);

        } else {
            getIBaseActivity().showToast(event.getResult());
        }
    }


    /**
     * Carries the typed code and the reqId captured at click time to the async submit.
     */
    public class SetSecurityPhoneRequestEvent{
        String smsCode;
        private String reqId;
        public SetSecurityPhoneRequestEvent(String smsCode,String reqId){
            this.reqId = reqId;
            this.smsCode = smsCode;
        }

        public String getReqId() {
            return reqId;
        }
        public String getSmsCode(){
            return smsCode;
        }
    }

    /**
     * Background counterpart of the set button. It posts a result event on every outcome, so the
     * dialog is always dismissed.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(SetSecurityPhoneRequestEvent event){
        String result = this.submitSecurityPhone(event.getSmsCode(),
                event.getReqId());
        if (result == null) {
            Log.d(TAG, "set failed ...");
        } else if (result.equals("success")) {
            Log.d(TAG, "set security phone success");
        } else {
            Log.d(TAG, "error happen :" + result);
        }
        // send event for jump back, update ui...
        EventBus.getDefault().post(new SetSecurityPhoneResultEvent(result));
    }

    public class SetSecurityPhoneResultEvent{
        private String result;
        public SetSecurityPhoneResultEvent(String result){
            this.result = result;
        }
        public String getResult() {
            return result;
        }
    }

    /**
     * On success the bound number goes back to the caller in the SecurityPhone extra with
     * RESULT_OK, and the screen closes. Failures keep the screen open for another try.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SetSecurityPhoneResultEvent event){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (event.getResult() == null) {
            getIBaseActivity().showToast(StringResourceIds.set_security_phone_failed);
        } else if ("success".equals(event.getResult())){
            getIBaseActivity().showToast(StringResourceIds.set_security_phone_success);
            Intent intent = new Intent();
            intent.putExtra("SecurityPhone", wholePhone);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            getIBaseActivity().showToast(event.getResult());
        }
    }

    /**
     * Closes the screen as soon as the profile shows a non-blank security phone, whatever set it.
     * A missing user or a blank phone leaves it open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoEvent event){
        User self = UserManager.getInstance().getUserMe();
        if(self == null || self.getSecurityPhone() == null ||
                self.getSecurityPhone().trim().isEmpty()){
            return;
        }else{
            finish();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(themeChangeReceiver);
    }
    @Override
    protected void onResume(){
        super.onResume();
        IntentFilter theme = new IntentFilter();
        theme.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this,themeChangeReceiver, theme);
        // The title is also refreshed on every resume, because key status broadcasts sent while
        // paused are not received.
        updateTitleTheme();
    }
}
