/*
 * Lets the user ask the server for a verification code and then, with that code, either reset the
 * key passcode (type 1) or force-unbind the key (type 2), all over XMPP. Tapping send starts
 * NotifyServerThread, which sends a SecurityOperation IQ, stores the returned reqId and posts
 * NOTIFY_RECEIVED; the handler then starts a 60-second countdown and shows the reset buttons. Each
 * reset button checks the inputs and shows a confirm dialog. Verification then runs either at once
 * or after the ABKey input screen returns through onActivityResult. VerifyCodeThread posts
 * VERIFY_CORRECT with the type, which leads to forceUnbindAKey or disablePasscode. Background
 * threads share the reqId field and reach the UI only through handler messages.
 */
package ak.im.ui.activity.settings;

import ak.im.blue.activity.ABKeyKeyInputActivity;
import app.im.StringResourceIds;
import ak.im.module.ABKey;
import ak.im.module.AKey;
import ak.im.module.SecurityOperation;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;
import app.im.AppConstants;
import ak.im.ui.activity.SwipeBackActivity;
import app.im.ui.view.CountryRelativeLayout;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.AutoSizeHelper;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.view.AKeyDialog;
import app.worker.TaskWorker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import rx.RxObserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.task.UnbindABKeyTask;

import codec.Md5Util;

import app.event.ToastEvent;

import app.callback.OnResultCallback;
import app.callback.CountdownListener;
import app.callback.CountdownTask;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * Flow state lives in the fields below and in the handler. The key-status receiver is registered
 * in onResume and unregistered in onPause, so it is active only while the screen is resumed.
 */
public class ResetAKeyAndPasswordActivity extends SwipeBackActivity {

    private static final String TAG = "ResetAKeyAndPasswordActivity";

    // what-codes of the messages handled by the handler
    private static final class MessageId {
        /**
         * Posted by VerifyCodeThread when sending fails with a "Not connected to server" message,
         * or when no reply arrives before the timeout.
         */
        static final int NET_ERR = 116;
        /**
         * The message obj carries the reset type as an Integer, 1 or 2, taken from
         * VerifyCodeThread.
         */
        static final int VERIFY_CORRECT = 117;
        static final int KEYID_ERR = 118;
        /**
         * Posted only after the reply's reqId passes SecurityOperation.checkReqid.
         */
        static final int NOTIFY_RECEIVED = 119;
        /**
         * The obj is an optional String; when it is null the handler falls back to a default error
         * text.
         */
        static final int SMS_NOTIFY_SERVER_ERROR_DESC = 120;
        static final int COUNTDOWN_FINISHED = 121;
        /**
         * The obj is the number of seconds left, which the handler puts in front of the "send
         * again" label.
         */
        static final int COUNTDOWN = 122;
    }

    private TextView titleBackView;
    private EditText encryptedPhoneInput;
    private EditText regPhoneInput;
    private Button sendCodeButton;
    private Button resetAKeyButton;
    private Button resetPasswordButton;
    /**
     * Runs the CountdownTask. It is created in init and destroyed in onDestroy.
     */
    private TaskWorker smsSender;
    /**
     * Stays empty until the server acknowledges a send request. NotifyServerThread writes it from
     * its own thread, VerifyCodeThread clears it after a success, and inspectCode reads it on the
     * main thread.
     */
    private String reqId = "";
    private CountryRelativeLayout countryLayout;

    /**
     * Used only for type 1 confirmations in onDialogConfirm. It returns the manager's working flag
     * and shows a toast when that flag is false.
     */
    private boolean checkAKeyWorking() {
        boolean working = AKeyManager.getInstance().isWorking();
        if (!working) {
            Toast.makeText(ResetAKeyAndPasswordActivity.this, ResourceUtils.getString(context, StringResourceIds.reset_akey_password_err), Toast.LENGTH_SHORT).show();
        }
        return working;
    }

    /**
     * Passes the working flag on to the unbind task. Only a true result disables the reset-key
     * button and closes the screen; a false result leaves everything as it was.
     */
    public void startForcedUnbindABKeyTask(boolean working) {
        new UnbindABKeyTask(context, working, new OnResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    disableResetAKeyButton();
                    finish();
                }
            }
        }).exec();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                refreshTitle();
            } else {
                Log.i(TAG, "other broadcast action is " + action);
            }
        }
    };

    /**
     * The && short-circuits, so the registered-phone field is checked first. If it is empty, only
     * one toast appears and the encrypted-phone field is not checked.
     */
    private boolean checkInputs() {
        return checkCodeNotEmpty(regPhoneInput.getText().toString())
                && checkCodeNotEmpty(encryptedPhoneInput.getText().toString());
    }

    private boolean checkCodeNotEmpty(String input) {
        // Trimming makes whitespace-only input count as empty, so "   " is rejected the same way
        // as "".
        if (input.trim().isEmpty()) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.verification_code_err_1));
            return false;
        }
        return true;
    }

    /**
     * Posts 60 right away so the label changes before the first tick. After that, the listener
     * callbacks only post messages, which keeps all view changes inside handleMessage on the main
     * thread.
     */
    private void startCountdown() {
        final int time = 60;
        handler.sendMessage(handler.obtainMessage(MessageId.COUNTDOWN, time));
        CountdownTask task = new CountdownTask(time, new CountdownListener() {
            @Override
            public void onTick(int secondsUntilFinished) {
                handler.sendMessage(handler.obtainMessage(MessageId.COUNTDOWN, secondsUntilFinished));
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onEnd() {
                // COUNTDOWN_FINISHED restores the send label and makes the button clickable again.
                handler.sendEmptyMessage(MessageId.COUNTDOWN_FINISHED);
            }
        });
        // The task runs on the smsSender worker. destroying that worker in onDestroy ends the
        // countdown along with the screen.
        smsSender.addHandler(task);
    }

    /**
     * Does nothing, and shows no toast, when the key manager is not working. Otherwise
     * updatePasscodeSwitch runs on an io thread and the outcome is handled on the main thread.
     */
    private void disablePasscode() {
        if (AKeyManager.getInstance().isWorking()) {
            AKey workingKey = AKeyManager.getInstance().getWorkingAKey();
            final String aKeyId = workingKey.getName();
            // workingKey and its name are captured here so that the background call uses the key
            // that was working at the time of the click.
            Observable.create(emitter -> updatePasscodeSwitch(aKeyId, workingKey, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxObserver() {
                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                            e.printStackTrace();
                            // Errors show the same failure toast as a false result, and the screen
                            // stays open.
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.reset_akey_password_failure)));
                        }

                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull Object o) {
                            // RxObserver delivers a plain Object; it is cast to Boolean and passed
                            // to the overload below.
                            onNext((Boolean) o);
                        }

                        public void onNext(@io.reactivex.annotations.NonNull Boolean bool) {
                            String toastStr;
                            // Only on success is the screen finished; on failure the user can try
                            // again.
                            if (Boolean.valueOf(bool)) {
                                toastStr = StringUtils.getStrByResId(StringResourceIds.reset_akey_password_succ);
                                ResetAKeyAndPasswordActivity.this.finish();
                            } else {
                                toastStr = StringUtils.getStrByResId(StringResourceIds.reset_akey_password_failure);
                            }
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(toastStr));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }


    /**
     * Even when the manager is not working, it shows a hint and still starts the unbind task,
     * passing false as the working flag.
     */
    private void forceUnbindAKey() {
        boolean serverStatus = AKeyManager.getInstance().isWorking();
        if (!serverStatus) {
            Toast.makeText(ResetAKeyAndPasswordActivity.this, ResourceUtils.getString(context, StringResourceIds.reset_abkey_no_con_hint), Toast.LENGTH_SHORT).show();
        }
        startForcedUnbindABKeyTask(serverStatus);
    }


    /**
     * Must run after initView, because every listener is attached to a field that initView
     * assigns.
     */
    private void bindClickListeners() {

        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the thread starts so that repeated taps cannot
                // start requests in parallel. COUNTDOWN_FINISHED or a send error makes it
                // clickable again.
                disableSendCode();
                notifyServer();
            }
        });

        resetAKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetAKeyClick();
            }
        });

        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetPasswordClick();
            }
        });
        countryLayout.setOnClickListener(v -> onCountryClick(v));
    }

    /**
     * Takes a snapshot of both inputs and the current reqId on the calling thread. The type goes
     * with the thread and comes back in VERIFY_CORRECT.
     */
    private void inspectCode(int i) {

        new VerifyCodeThread(i, encryptedPhoneInput.getText().toString(),
                regPhoneInput.getText().toString(),
                reqId).start();
    }


    /**
     * Runs on an io thread. It sets the key passcode to the MD5 of the default passcode with the
     * switch set to "off", and on success updates the cached user. It always emits exactly one
     * Boolean and then completes.
     */
    private static void updatePasscodeSwitch(String aKeyId, AKey workingKey, ObservableEmitter emitter) {
        String encryPassword = Md5Util.MD5Encode(StringUtils.getDefaultPasscode());
        boolean result = AKeyManager.getInstance().updateAskey(aKeyId, encryPassword,
                workingKey.getType(), "off");
        if (result) {
            User userMe = UserManager.getInstance().getUserMe();
            if (null != userMe) {
                userMe.setPasscodeSwitch(false);
            }
            // setUserMe is called on success even when getUserMe returned null; only
            // setPasscodeSwitch is guarded.
            UserManager.getInstance().setUserMe(userMe);
        }
        emitter.onNext(result);
        emitter.onComplete();
    }

    //国家列表点击事件响应
    private void onCountryClick(View v) {
        AkeyChatUtils.startSelectCountry(this);
    }

    /**
     * The dialog is dismissed first. Type 1 stops here if no key is working. When startABKeyInput
     * launches the input screen, verification waits for onActivityResult; otherwise both reset
     * buttons are disabled and verification starts at once.
     */
    private void onDialogConfirm(AKeyDialog dialog, int type, View v) {
        dialog.dismiss();
        if (type == 1 && !checkAKeyWorking()) {
            return;
        }
        if (!startABKeyInput(type)) {
            disableButtons();
            inspectCode(type);
        }
    }

    private static void onDialogCancel(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    private void notifyServer() {
        new NotifyServerThread().start();
    }

    /**
     * Called only after the server acknowledges the send. The buttons become visible, and
     * updateButtons then decides which of them can be clicked.
     */
    private void showActionButtons() {
        resetPasswordButton.setVisibility(View.VISIBLE);
        resetAKeyButton.setVisibility(View.VISIBLE);
        updateButtons();
    }

    //重置AKey按钮响应函数
    private void onResetAKeyClick() {
        if (!checkInputs())
            return;
        // Type 2 is the key-reset path. It uses the same dialog as type 1, but with the key hint
        // text.
        showResetDialog(2);
    }

    //重置密码按钮的响应函数
    private void onResetPasswordClick() {
        if (!checkInputs())
            return;
        // With the passcode switch off, an extra confirm dialog comes first and its "yes" leads to
        // the same type 1 dialog. With the switch on, the type 1 dialog opens directly.
        if (!AKeyManager.getInstance().isPasscodeSwitchOn()) {
            showResetConfirm();
        } else {
            showResetDialog(1);
        }
    }

    private void disableResetAKeyButton() {
        setRedButtonState(resetAKeyButton, false);
    }

    private void disableResetPasswordButton() {
        setRedButtonState(resetPasswordButton, false);
    }

    private void disableButtons() {
        disableResetPasswordButton();
        disableResetAKeyButton();
    }

    /**
     * The password button follows isBindAKey and the key button follows isBindABKey. This runs
     * after each verification outcome, which makes the buttons clickable again after
     * disableButtons.
     */
    private void updateButtons() {
        if (!AKeyManager.getInstance().isBindAKey()) {
            setRedButtonState(resetPasswordButton, false);
        } else {
            setRedButtonState(resetPasswordButton, true);
        }
        if (!AKeyManager.getInstance().isBindABKey()) {
            setRedButtonState(resetAKeyButton, false);
        } else {
            setRedButtonState(resetAKeyButton, true);
        }
    }

    private void disableSendCode() {
        setButtonState(sendCodeButton, false);
    }

    private void enableSendCode() {
        setButtonState(sendCodeButton, true);
    }

    /**
     * A null button is ignored. Toggling clickable rather than enabled means a "disabled" button
     * only looks pressed and ignores clicks.
     */
    private void setButtonState(Button button, boolean enabled) {
        if (button == null)
            return;
        button.setClickable(enabled);
        if (!enabled) {
            button.setBackgroundResource(DrawableResources2.btn_positive_pressed);
        } else {
            button.setBackgroundResource(DrawableResources2.btn_positive_selector);
        }
    }

    /**
     * Same rules as setButtonState, but with the red frame drawables used by the two reset
     * buttons.
     */
    private void setRedButtonState(Button button, boolean enabled) {
        if (button == null)
            return;
        button.setClickable(enabled);
        if (!enabled) {
            button.setBackgroundResource(DrawableResources2.red_button_frame_pressed);
        } else {
            button.setBackgroundResource(DrawableResources2.red_button);
        }
    }

    /**
     * This dialog cannot be dismissed with back. "Yes" closes it and opens the type 1 reset
     * dialog; "no" only closes it.
     */
    private void showResetConfirm() {
        AlertDialog.Builder ResetConfirmDialog = new AlertDialog.Builder(context);
        ResetConfirmDialog.setIcon(android.R.drawable.ic_dialog_info);
        ResetConfirmDialog.setTitle(getResources().getString(StringResourceIds.reset_operation_hint));
        ResetConfirmDialog.setMessage(ResourceUtils.getString(context, StringResourceIds.no_akey_password_retset_hint));
        ResetConfirmDialog.setCancelable(false);
        ResetConfirmDialog.setPositiveButton(ResourceUtils.getString(context.getResources(), StringResourceIds.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                showResetDialog(1);
            }
        });
        ResetConfirmDialog.setNegativeButton(ResourceUtils.getString(context, StringResourceIds.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        Dialog dialog = ResetConfirmDialog.create();
        AutoSizeHelper.cancelAutoSize(this);
        dialog.show();
    }

    /**
     * Type 1 gets the password hint and type 2 the key hint; any other type leaves the message
     * empty. The type is captured by the positive-button lambda and passed to onDialogConfirm.
     */
    private void showResetDialog(int type) {
        String str = "";
        switch (type) {
            case 1:
                str = ResourceUtils.getString(context, StringResourceIds.reset_akey_password_hint);
                break;
            case 2:
                str = ResourceUtils.getString(context, StringResourceIds.reset_akey_hint);
                break;
        }
        final AKeyDialog dialog = new AKeyDialog(context);
        dialog.setTitle(context.getResources().getString(StringResourceIds.reset_operation_hint));
        dialog.setMessage(str);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(ResourceUtils.getString(context.getResources(), StringResourceIds.yes), view -> onDialogConfirm(dialog, type, view))
                .setNegativeButton(ResourceUtils.getString(context, StringResourceIds.no), view -> onDialogCancel(dialog, view));
        dialog.show();
    }


    /**
     * Returns true when an ABKey is bound and a key is working, which means verification is
     * deferred. The request code, 83 for type 1 and 82 for type 2, is what onActivityResult
     * matches to restart verification.
     */
    private boolean startABKeyInput(int type) {
        if (AKeyManager.getInstance().isBindABKey() && AKeyManager.getInstance().isWorking()) {
            int req;
            switch (type) {
                case 1:
                    req = 83;
                    break;
                case 2:
                    req = 82;
                    break;
                default:
                    req = -1;
            }
            AKey workingKey = AKeyManager.getInstance().getWorkingAKey();
            if (workingKey instanceof ABKey) {
                ABKeyKeyInputActivity.startABKeyKeyInputActiviy(this, req,
                        (ABKey) workingKey);
            }
            return true;
        }
        return false;
    }

    /**
     * Asks the server to send a verification code. It waits up to Smack's default reply timeout,
     * then reports the outcome to the handler.
     */
    private class NotifyServerThread extends Thread {

        public NotifyServerThread() {
            super("notifyServer");
        }

        @Override
        public void run() {
            // The default outcome is a send error with a null obj. The handler shows the default
            // text for it and resets the send button.
            Message msg = handler.obtainMessage(MessageId.SMS_NOTIFY_SERVER_ERROR_DESC);
            IQ iq;
            iq = new SecurityOperation("bluetooth_shield_security_operation");
            XMPPConnection conn = XmppConnectionManager.Companion.getInstance().getConnection();
            if (conn == null) {
                Log.w(TAG, "connection is null send reply failed");
                handler.sendMessage(msg);
                return;
            }

            // The collector is created before the IQ is sent so that a fast reply with the same
            // stanza id cannot be missed.
            StanzaFilter filter = new StanzaIdFilter(iq.getStanzaId());
            StanzaCollector stanzaCollector = conn.createStanzaCollector(filter);
            try {
                conn.sendStanza(iq);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "encounter excp(fail) when  reply");
                // The collector is cancelled on every exit path so that it no longer holds on to
                // incoming stanzas.
                stanzaCollector.cancel();
                handler.sendMessage(msg);
                return;
            }
            SecurityOperation response = null;
            Stanza result = null;
            try {
                // nextResult returns null on timeout. That leaves response null, so the default
                // error message is sent further down.
                result = stanzaCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                // A reply that is a plain error IQ rather than a SecurityOperation fails this
                // cast, and the catch below handles it as a ClassCastException.
                response = (SecurityOperation) result;
                stanzaCollector.cancel();
                //这句代码的作用是终止从stanzaCollector继续接收packet的操作
            } catch (Exception e) {
                e.printStackTrace();
                stanzaCollector.cancel();
                if (e instanceof ClassCastException) {
                    IQ error = (IQ) result;
                    // For internal_server_error, the condition text is parsed as a
                    // SecurityOperation.Error and its description is shown.
                    if (error.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                        String txt = error.getError().getConditionText();
                        SecurityOperation.Error errorObj = SecurityOperation.Error.parseJson(txt);
                        Log.w(TAG, "set akeyid error text:" + txt);
                        msg = handler.obtainMessage(MessageId.SMS_NOTIFY_SERVER_ERROR_DESC, errorObj.getDescription());
                    } else {
                        // For other conditions, the descriptive text is parsed as JSON. Its
                        // description replaces the default only when both keys are present and
                        // return_code equals this exact value.
                        String txt = error.getError().getDescriptiveText();
                        if (!TextUtils.isEmpty(txt)) {
                            JSONObject errorObj = JSON.parseObject(txt);
                            if (errorObj.containsKey("description") && errorObj.containsKey("return_code") && errorObj.getLong("return_code") == 100112) {
                                msg = handler.obtainMessage(MessageId.SMS_NOTIFY_SERVER_ERROR_DESC, errorObj.getString("description"));
                            }
                        }
                    }
                }
                handler.sendMessage(msg);
                Log.e(TAG, "encounter excp(fail) when reply result");
                return;
            }
            // Both a missing response and a rejected reqId leave msg as the default error, which
            // is sent below.
            if (response == null) {
                Log.e(TAG, "response is null when  reply result");
            } else {
                String reqId = response.getReqId();
                boolean checkResult = SecurityOperation.checkReqid(reqId);
                if (checkResult) {
                    // Stored on the activity so that the next VerifyCodeThread sends it together
                    // with the codes.
                    ResetAKeyAndPasswordActivity.this.reqId = response.getReqId();
                    msg = handler.obtainMessage(MessageId.NOTIFY_RECEIVED);
                } else {
                    Log.e(TAG, "reqid error!");
                }
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Created as a field on the thread that builds the activity and bound to that thread's Looper.
     * Worker threads post here instead of touching views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str;
            switch (msg.what) {
                case MessageId.NET_ERR:
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.verification_code_no_network));
                    // updateButtons makes the reset buttons clickable again so that the user can
                    // retry after a network failure.
                    updateButtons();
                    break;

                case MessageId.KEYID_ERR:
                    str = (String) msg.obj;
                    if (str == null) {
                        str = ResourceUtils.getString(context, StringResourceIds.verification_code_no_ok);
                    }
                    getIBaseActivity().showToast(str);
                    updateButtons();
                    break;

                case MessageId.NOTIFY_RECEIVED:
                    startCountdown();
                    showActionButtons();
                    break;

                case MessageId.COUNTDOWN:
                    // For example, obj 42 becomes "42" followed by the x_seconds_send_again text.
                    sendCodeButton.setText(msg.obj + getResources().getString(
                            StringResourceIds.x_seconds_send_again));
                    break;

                // There is no break: after the toast, control falls into COUNTDOWN_FINISHED, which
                // resets the send label and button so the user can retry at once.
                case MessageId.SMS_NOTIFY_SERVER_ERROR_DESC:
                    str = (String) msg.obj;
                    if (str == null) {
                        str = ResourceUtils.getString(context, StringResourceIds.send_verification_code_error_default);
                    }
                    getIBaseActivity().showToast(str);
                    // falls through: the send button is reset as well

                case MessageId.COUNTDOWN_FINISHED:
                    sendCodeButton.setText(ResourceUtils.getString(sendCodeButton.getContext(),
                            StringResourceIds.send_verification_code));
                    enableSendCode();

                    break;

                case MessageId.VERIFY_CORRECT:
                    // The obj is the Integer passed in by VerifyCodeThread; any value other than 1
                    // or 2 only refreshes the buttons.
                    int type = (int) msg.obj;
                    if (type == 2) {
                        forceUnbindAKey();
                    } else if (type == 1) {
                        disablePasscode();
                    }
                    updateButtons();
                    break;
            }
        }
    };

    /**
     * The codes, reqId and type are copied in the constructor, so later edits to the inputs do not
     * affect a request that has already started.
     */
    private class VerifyCodeThread extends Thread {
        private String secCode;
        private String regCode;
        private String reqId;
        private int type;

        public VerifyCodeThread(int i, String secCode, String regCode, String reqId) {
            super("InspectionThread");
            type = i;
            this.secCode = secCode;
            this.regCode = regCode;
            this.reqId = reqId;
            Log.i(TAG, "reqId " + reqId);
        }

        @Override
        public void run() {
            // The default outcome is KEYID_ERR with a null obj, which the handler shows as the
            // generic "not ok" text.
            Message msg = handler.obtainMessage(MessageId.KEYID_ERR);
            IQ iq;
            iq = new SecurityOperation(secCode, regCode, reqId);

            XMPPConnection conn = XmppConnectionManager.Companion.getInstance().getConnection();
            if (conn == null) {
                Log.w(TAG, "connection is null send reply failed");
                handler.sendMessage(msg);
                return;
            }

            StanzaFilter filter = new StanzaIdFilter(iq.getStanzaId());
            StanzaCollector stanzaCollector = conn.createStanzaCollector(filter);
            try {
                conn.sendStanza(iq);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "encounter excp(fail) when  reply");
                stanzaCollector.cancel();
                // Only an exception whose message contains this text becomes NET_ERR; any other
                // send failure keeps the default KEYID_ERR.
                if (e.getMessage() != null && e.getMessage().contains("Not connected to server")) {
                    msg = handler.obtainMessage(MessageId.NET_ERR);
                }
                handler.sendMessage(msg);
                return;
            }
            SecurityOperation response = null;
            Stanza result = null;
            try {
                result = stanzaCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                response = (SecurityOperation) result;
                stanzaCollector.cancel();
                //这句代码的作用是终止从stanzaCollector继续接收packet的操作
            } catch (Exception e) {
                e.printStackTrace();
                stanzaCollector.cancel();
                if (e instanceof ClassCastException) {
                    IQ error = (IQ) result;
                    // Only internal_server_error replies provide a description; any other error IQ
                    // falls back to the default KEYID_ERR text.
                    if (error.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                        String txt = error.getError().getConditionText();
                        SecurityOperation.Error errorObj = SecurityOperation.Error.parseJson(txt);
                        Log.w(TAG, "set akeyid error text:" + txt);
                        msg = handler.obtainMessage(MessageId.KEYID_ERR, errorObj.getDescription());
                    }
                }
                handler.sendMessage(msg);
                Log.e(TAG, "encounter excp(fail) when reply result");
                //解析异常（返回的是错误信息描述）
                return;
            }
            if (response == null) {
                // A timeout is reported as a network error rather than as a wrong code.
                msg = handler.obtainMessage(MessageId.NET_ERR);
                Log.e(TAG, "response is null when  reply result");
            } else {
                //远程命令执行结果
                boolean success = response.isSuccess();
                if (success) {
                    //执行成功
                    ResetAKeyAndPasswordActivity.this.reqId = "";
                    msg = handler.obtainMessage(MessageId.VERIFY_CORRECT, type);
                } else {
                    // A reply that is not successful keeps the default KEYID_ERR, so the user sees
                    // the generic wrong-code text.
                    Log.e(TAG, "reqid error!");
                }
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * The views are looked up before the listeners are attached. The worker is created here,
     * before any click can reach startCountdown.
     */
    private void init() {
        initView();
        bindClickListeners();
        smsSender = new TaskWorker();
        smsSender.initilize("ResetAKeyAndPasswordActivity SMS Code Sender");
    }

    private void initView() {
        titleBackView = (TextView) findViewById(ResourceIds.tv_title_back);
        encryptedPhoneInput = (EditText) findViewById(ResourceIds.encrypted_phone_input_et);
        regPhoneInput = (EditText) findViewById(ResourceIds.reg_phone_input_et);
        sendCodeButton = (Button) findViewById(ResourceIds.send_verification_code);
        resetAKeyButton = (Button) findViewById(ResourceIds.reset_akey_btn);
        resetPasswordButton = (Button) findViewById(ResourceIds.reset_akey_password_btn);
        //国家列表布局
        countryLayout = (CountryRelativeLayout) findViewById(ResourceIds.country_relative_layout);
    }

    /**
     * Colours the header and back button according to AKeyManager.isSecurity. It runs on resume
     * and whenever the key-status broadcast arrives.
     */
    private void refreshTitle() {
        View mainHead = ResetAKeyAndPasswordActivity.this.findViewById(ResourceIds.main_head);
        if (AKeyManager.isSecurity()) {
            mainHead.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            mainHead.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are ignored, and that includes a cancelled country selection.
        if (resultCode != RESULT_OK) {

        } else {
            String countryName;
            String countryNumber;
            switch (requestCode) {
                // 82 and 83 are the request codes from startABKeyInput. Each one resumes the
                // deferred verification for type 2 or type 1.
                case 82:
                    if (resultCode == RESULT_OK) {
                        disableButtons();
                        inspectCode(2);
                    }
                    break;

                case 83:
                    if (resultCode == RESULT_OK) {
                        disableButtons();
                        inspectCode(1);
                    }
                    break;
                // The country result carries two extras. For example, name "A" and number "1" are
                // shown as "A(1)".
                case 84:
                    if (null != data) {
                        countryName = data.getStringExtra("countryName");
                        countryNumber = data.getStringExtra("countryNumber");
                        countryLayout.setmCountryCurrentText(countryName + "(" + countryNumber + ")");
                    }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(ResourceIds2.reset_akey_and_password);
        init();
    }

    @Override
    protected void onDestroy() {
        // The worker is destroyed before super.onDestroy, which stops any countdown that is still
        // running.
        smsSender.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the receiver is never registered twice.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is refreshed on every resume so that key-status changes that happened while
        // paused are still shown.
        refreshTitle();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(ResetAKeyAndPasswordActivity.this, refreshReceiver, filter);
    }
}
