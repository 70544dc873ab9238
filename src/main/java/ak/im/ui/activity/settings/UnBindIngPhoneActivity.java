/*
 * Runs the SMS-code step of removing the account's security phone on the server. The screen opens
 * with a request id from its intent and locks the resend button for 30 seconds at once. Resend and
 * unbind clicks post request objects on EventBus; ASYNC subscribers do the blocking XMPP round
 * trip off the main thread and post result objects to MAIN subscribers, which dismiss the dialog
 * and toast. In both round trips, null means a generic failure, "success" means done, and any
 * other string is a message for the user. requestId is shared: the intent supplies it, a
 * successful resend replaces it, and unbind sends it with the code.
 */
package ak.im.ui.activity.settings;

import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.PrivateInfoManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.SwipeBackActivity;
import im.utils.AkeyChatUtils;
import im.utils.AutoSizeHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import app.smack.CancelSecurityPhoneIQ;
import app.smack.ErrorTextParser;
import app.worker.TaskWorker;
import app.callback.CountdownListener;
import app.callback.CountdownTask;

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
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import org.jivesoftware.smack.packet.XMPPError;

/**
 * Unbinds the security phone after SMS code verification.
 */
public class UnBindIngPhoneActivity extends SwipeBackActivity{

	/** 重新发送按钮 **/
	private Button resendButton = (Button) null;
	/** 解绑按钮 **/
	private Button unbindButton = (Button) null;
	/** 提示用户验证码已发送的文字  **/
	private TextView unbindText = (TextView) null;
	/** 用户填写的验证 **/
	private EditText codeInput = null;
	/**
	 * Shared by both buttons and dismissed by whichever result handler runs next; each click
	 * replaces it with a new dialog.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Runs the CountdownTask instances; it is created in init and destroyed in onDestroy.
	 */
	private TaskWorker smsWorker;
	
    /**
     * Built during construction on the main thread, so this no-argument Handler processes its
     * messages there. Countdown callbacks go through it before touching the button: what 1 carries
     * the seconds left in arg1, and what 2 means the countdown ended.
     */
    private Handler countdownHandler = new Handler(){
    	
		public void handleMessage(Message msg) {
           if(msg.what == 1){
				resendButton.setText(  msg.arg1 + ResourceUtils.getString(context,StringResourceIds.x_seconds_send_again));
		   }
		   if(msg.what == 2){
			   resetResendButton();
		   }
		}
	};
    
	private void resetResendButton(){
		resendButton.setTextColor(Color.WHITE);
		resendButton.setText(ResourceUtils.getString(context,StringResourceIds.resend_btn));
		resendButton.setBackgroundResource(DrawableResources2.btn_positive_selector);
		resendButton.setClickable(true);
	}
	
	/**
	 * True unless AkeyChatUtils.isEmpty reports the code field empty; the input prompt string is
	 * passed along with the field.
	 */
	private boolean  isCodeInputFilled(){
		return !AkeyChatUtils.isEmpty(codeInput,ResourceUtils.getString(context,StringResourceIds.input_binding_code));
	}
	
    /**
     * Shows 30 at once, because the first tick message only arrives later.
     */
    private void startCountdown(){
    	resendButton.setFocusable(false);
    	int color =Color.parseColor("#808080");
		resendButton.setTextColor(color);
		resendButton.setBackgroundResource(DrawableResources2.btn_positive_pressed);
		resendButton.setText( "" + 30 + ResourceUtils.getString(context,StringResourceIds.x_seconds_send_again));
		resendButton.setClickable(false);
	}
    
    private String requestId;
    
    /**
     * The null code, null request id and true flag make this the send-SMS request. On success,
     * requestId is replaced with the id from the reply.
     */
    private String requestSmsCode(){

		CancelSecurityPhoneIQ cancelSecurityPhoneIQ = new CancelSecurityPhoneIQ(UserManager.getInstance().getUserMe().getJID(), null, null, true);
		final String stanzaId = cancelSecurityPhoneIQ.getStanzaId();
		final XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();

		if (connection == null) {
			Log.w("UnBindIngPhoneActivity", "connection is null get sms code failed");
			return null;
		}

		// The collector is created before sending and filtered on the stanza id, so a reply that
		// arrives quickly is not lost.
		StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(stanzaId));

		Stanza response = null;
		try {
			connection.sendStanza(cancelSecurityPhoneIQ);
		} catch (Exception e) {
			e.printStackTrace();
			collector.cancel();
			Log.w("UnBindIngPhoneActivity", "encounter excp(fail) when  get sms code");
			// A send failure returns the network error text, which the result handler shows as a
			// toast.
			return ResourceUtils.getString(AppContextHolder.getResource(),StringResourceIds.net_err_op_failed);
		}

		try {
			// nextResult returns null after the default reply timeout, and that null ends at the
			// check below.
			response = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			// This cast throws ClassCastException when the reply is another IQ type, such as an
			// error reply. response still holds the reply, because the assignment above completed
			// first.
			response = (CancelSecurityPhoneIQ)response;
			collector.cancel();
		}catch (Exception e) {
			collector.cancel();
			e.printStackTrace();
			// An internal server error carries JSON in its condition text, and its description is
			// returned. A malformed JID returns the error's descriptive text. Any other condition,
			// or text that will not parse, returns null.
			if(e instanceof ClassCastException){//需要处理
				IQ iq = (IQ) response;
				if(iq.getError().getCondition() == XMPPError.Condition.internal_server_error){
					String errorText = iq.getError().getConditionText();
					Log.w("UnBindIngPhoneActivity", "get sms code error text:" + errorText);
					try {
						JSONObject errorJSON = JSON.parseObject(errorText);
						return errorJSON.getString("description");
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}else if(iq.getError().getCondition() == XMPPError.Condition.jid_malformed ){
					return iq.getError().getDescriptiveText();
				}
				
				return null;
			}
			Log.w("UnBindIngPhoneActivity", "encounter excp(fail) when get sms code result");
			return null;
		}

		if (response == null) {
			Log.w("UnBindIngPhoneActivity", "response is null when  get sms code");
			return null;
		}

		CancelSecurityPhoneIQ result = (CancelSecurityPhoneIQ) response;

		if (result.isSuccess()) {
			requestId = result.getResult_reqId();
			return "success";
		}

		return null;
	}
    
    private void onCountdownEnd(){
		countdownHandler.sendMessage(countdownHandler.obtainMessage(2));
	}
    
    /**
     * Posts what 1 with the seconds left as arg1; for 12, the label becomes 12 followed by the
     * send-again text.
     */
    private void onCountdownTick(int secondsLeft){
    	countdownHandler.sendMessage(countdownHandler.obtainMessage(1, secondsLeft, 0));
	}
		
	private TextView titleText;

	/**
	 * Uses the secure colours when the security mode string is running_switch_on; it runs on
	 * resume and on each key status broadcast.
	 */
	private void updateTitleBar(){
		View rlTitle = findViewById(ResourceIds.main_head_unbinding_phone);
		if("running_switch_on".equals(AKeyManager.getInstance().getSecMode())){
			rlTitle.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
			titleText.setBackgroundResource(DrawableResources2.sec_title_selector);
		}else{
			rlTitle.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
			titleText.setBackgroundResource(DrawableResources2.unsec_title_selector);
		}
	}

	/**
	 * 关闭输入键盘
	 * @param windowTocken
	 */
	private void hideKeyboard(IBinder windowTocken){
		// A null token means there is no focused window, so there is nothing to hide.
		if(windowTocken !=null){
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowTocken,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * The typed code, the request id and the false flag make this the unbind request. It returns
	 * the same null, success or message strings as requestSmsCode, but leaves requestId untouched.
	 */
	private String setSecurityPhone2(String smsCode, String reqId){
		CancelSecurityPhoneIQ setSecurityPhoneIQ = new CancelSecurityPhoneIQ(UserManager.getInstance().
				getUserMe().getJID(), smsCode, reqId, false);
		final String stanzaId = setSecurityPhoneIQ.getStanzaId();
		final XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();

		if (connection == null) {
			Log.w("UnBindIngPhoneActivity", "connection is null set security phone failed");
			return null;
		}
		StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(stanzaId));

		Stanza response = null;
		try {
			connection.sendStanza(setSecurityPhoneIQ);
		} catch (Exception e) {
			e.printStackTrace();
			collector.cancel();
			Log.w("UnBindIngPhoneActivity", "encounter excp(fail) when  set security phone");
			return ResourceUtils.getString(AppContextHolder.getResource(),StringResourceIds.net_err_op_failed);
		}

		try {
			response = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
			response = (CancelSecurityPhoneIQ)response;
			collector.cancel();
		}catch (Exception e) {
			collector.cancel();
			e.printStackTrace();
			// For a reply of another IQ type, ErrorTextParser pulls the error JSON out of the
			// child element XML and its description is returned; any parse failure yields null.
			if(e instanceof ClassCastException){//需要处理
				IQ iqResponse = (IQ) response;
				JSONObject errorTextJson = null;
				try {
					String text_error = ErrorTextParser.parseErrorText(iqResponse.getChildElementXML().toString());
					errorTextJson = JSON.parseObject(text_error);
					return errorTextJson.getString("description");
				}catch (Exception e2){
					e2.printStackTrace();
				}

				return null;
			}
			Log.w("UnBindIngPhoneActivity", "encounter excp(fail) when set security phone result");
			return null;
		}

		if (response == null) {
			Log.w("UnBindIngPhoneActivity", "response is null when  set security phone");
			return null;
		}

		CancelSecurityPhoneIQ result = (CancelSecurityPhoneIQ) response;

		if (result.isSuccess()) {
			return "success";
		}

		return null;
	}

	private void init(){
		// Null when the caller passed no id; unbind then does nothing until a resend succeeds.
		requestId = getIntent().getStringExtra("unbind_getsms_reqId");
		smsWorker = new TaskWorker();
		smsWorker.initilize("sms send worker for bind phone");
		titleText = (TextView) findViewById(ResourceIds.title_back_btn_for_unbinding_phone);
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		codeInput = (EditText)findViewById(ResourceIds.unbinding_phone_input_txt);

		unbindText = (TextView)findViewById(ResourceIds.unbind_text);
		unbindText.setText(ResourceUtils.getString(context, StringResourceIds.sms_verification_code_had_send_to_security_phone) +":" + UserManager.getInstance().getUserMe().getSecurityPhone());
		resendButton = (Button)findViewById(ResourceIds.resent_smsCode_btn);
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = UnBindIngPhoneActivity.this.getCurrentFocus();
				if(view!=null)
					hideKeyboard(view.getWindowToken());
				progressDialog = new ProgressDialog(UnBindIngPhoneActivity.this.context);
				progressDialog = new ProgressDialog(UnBindIngPhoneActivity.this.context);
				String tip = ResourceUtils.getString(UnBindIngPhoneActivity.this.context, StringResourceIds.get_smscode_for_securityPhone);
				progressDialog.setTitle(tip + "");
				progressDialog.setCancelable(false);
				if (context instanceof Activity) {
					AutoSizeHelper.cancelAutoSize((Activity) context);
				}
				progressDialog.show();
				// onEventAsync(SendSmsRequest) handles this on a background thread, and the dialog
				// stays up until SmsSendResult arrives.
				EventBus.getDefault().post(new SendSmsRequest());

				// Each resend locks the button again and queues a fresh 30-second countdown on the
				// worker.
				startCountdown();
				CountdownTask countdown = new CountdownTask(30, new CountdownListener() {
					@Override
					public void onEnd() {
						onCountdownEnd();
					}

					@Override
					public void onTick(int i) {
						onCountdownTick(i);
					}

					@Override
					public void onCancel() {
					}
				});
				smsWorker.addHandler(countdown);
			}
		});

		// The screen opens locked for 30 seconds, in line with the text saying a code was already
		// sent.
		startCountdown();
		CountdownTask countdown = new CountdownTask(30, new CountdownListener() {
			@Override
			public void onEnd() {
                onCountdownEnd();
			}

			@Override
			public void onTick(int i) {
				onCountdownTick(i);
			}

			@Override
			public void onCancel() {
			}
		});
		smsWorker.addHandler(countdown);

		unbindButton = (Button)findViewById(ResourceIds.unbind_btn);
		unbindButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				View view = UnBindIngPhoneActivity.this.getCurrentFocus();
				if(view!=null)
					hideKeyboard(view.getWindowToken());
				String code = codeInput.getText().toString().trim();
				Log.d("UnBindIngPhoneActivity", "start verification Code task");
				// An empty code or a missing request id returns without showing a dialog or
				// sending a request.
				if(!isCodeInputFilled()){
					return ;
				}
				if(requestId==null){
					return;
				}
				progressDialog = new ProgressDialog(context);
				String tip = ResourceUtils.getString(context, StringResourceIds.unbind_security_phone);
				progressDialog.setTitle(tip + "");
				progressDialog.setCancelable(false);
				if (context instanceof Activity) {
					AutoSizeHelper.cancelAutoSize((Activity) context);
				}
				progressDialog.show();
				// The code and the current requestId are copied into the event, so a later resend
				// does not alter this request.
				EventBus.getDefault().post(new SetSecurityPhoneRequest(code, requestId));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds2.unbinding_phonenumber_layout);
		// Registration comes before any click can post, so the subscribers below receive the
		// events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Shuts down the worker that runs the countdown tasks.
		smsWorker.destroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * ASYNC delivery runs on an EventBus background thread, so the blocking wait for the server
	 * reply stays off the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(SendSmsRequest request) {
		String result = requestSmsCode();

		if (result == null) {
			Log.d("UnBindIngPhoneActivity", "get failed ...");
		} else if (result.equals("success")) {
			Log.d("UnBindIngPhoneActivity", "success , reqId :" + requestId);
		} else {
			// Most possibly error result
			Log.d("UnBindIngPhoneActivity", "error happen :" + result);
		}
		EventBus.getDefault().post(new SmsSendResult(result));
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(SetSecurityPhoneRequest request){
		String result = setSecurityPhone2(request.smsCode, request.reqId);
		if (result == null) {
			Log.d("UnBindIngPhoneActivity", "set failed ...");
		} else if (result.equals("success")) {
			Log.d("UnBindIngPhoneActivity", "set security phone success");
		} else {
			// Most possibly error result
			Log.d("UnBindIngPhoneActivity", "error happen :" + result);
		}
		EventBus.getDefault().post(new SetSecurityPhoneResult(result));
	}

	/**
	 * Inner classes used only as EventBus payloads between this activity's own subscribers.
	 */
	public class SendSmsRequest {
	}

	public class SmsSendResult {
		private String result;

		public SmsSendResult(String result) {
			this.result = result;
		}

		public String getResult() {
			return result;
		}
	}

	public class SetSecurityPhoneRequest {
		private String reqId;
		String smsCode;
		public SetSecurityPhoneRequest(String smscode,String reqId){
			this.smsCode = smscode;
			this.reqId = reqId;
		}

		public String getReqId(){
			return this.reqId;
		}

		public String getSmsCode(){
			return this.smsCode;
		}
	}

	public class SetSecurityPhoneResult {
		private String result;
		public SetSecurityPhoneResult(String result){
			this.result = result;
		}

		public String getResult() {
			return result;
		}
	}

	/**
	 * On success, clears the security phone on the current user and in PrivateInfoManager, then
	 * closes the screen. Null toasts a generic failure, and any other string is shown as it is.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SetSecurityPhoneResult event){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (event.getResult() == null) {
			Toast.makeText(this.context, ResourceUtils.getString(context,StringResourceIds.set_unbind_security_phone_failed), Toast.LENGTH_SHORT).show();
		} else if ("success".equals(event.getResult())) {
			Toast.makeText(this.context, ResourceUtils.getString(context,StringResourceIds.set_unbind_security_phone_success), Toast.LENGTH_SHORT).show();
			User currentUser = UserManager.getInstance().getUserMe();
			currentUser.setSecurityPhone("");
			UserManager.getInstance().setUserMe(currentUser);
			// Clear the stored security phone
			PrivateInfoManager.Companion.getInstance().setSecurityPhone("");
			finish();
		} else {
			Toast.makeText(this.context, event.getResult(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only toasts; on success, requestSmsCode has already stored the new requestId before this
	 * runs.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SmsSendResult event) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (event.getResult() == null) {
			Toast.makeText(this.context, ResourceUtils.getString(context,StringResourceIds.server_excp_sms_send_fail_retry_later), Toast.LENGTH_SHORT).show();
		} else if ("success".equals(event.getResult())) {
			Toast.makeText(this.context, ResourceUtils.getString(context,StringResourceIds.sms_verification_code_send_success), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this.context, event.getResult(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// The receiver is registered in onResume, so it has to be unregistered here to keep the
		// pair balanced.
		unregisterReceiver(resultReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.auKeyStatusUpdateAction);
		AkeyChatUtils.registerNewReceiver(this, resultReceiver, filter);
		updateTitleBar();
	}

	/**
	 * Recolours the title bar when a key status broadcast arrives while the screen is resumed.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
				updateTitleBar();
			}
		}
	};

}
