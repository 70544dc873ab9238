/*
 * Binds the current user to an AKey and reports the outcome as a toast and as a boolean to an
 * OnResultCallback. bindAKey first makes the key the working AKey. Bluetooth keys then go through
 * bindBluetoothAKey; other types call AKeyManager.bindAKey. On success, both paths record the
 * binding ID and switch the passcode off on the user record. The status codes are 110 (connection
 * dropped during Bluetooth binding), 112 (binding not accepted), 113 (success) and 114 (no working
 * AKey). showBindResult turns each code into a toast string, and only 113 counts as success for
 * the listener.
 */
package app.task;

import app.callback.OnResultCallback;
import app.event.PresenceStatusEvent;
import app.event.ToastEvent;
import app.im.StringResourceIds;
import ak.im.module.AKey;
import ak.im.module.ASKey;
import ak.im.module.ConnectionDisconnectedException;
import ak.im.module.RSAKey;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.UserManager;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

public class BindAKeyTask extends BaseTask {
    private AKey akey;
    private Context context;
    private OnResultCallback listener;
    private ProgressDialog progressDialog;

    /**
     * 绑定阿卡
     */
    public BindAKeyTask(Context context, AKey akey, OnResultCallback listener) {
        this.context = context;
        this.akey = akey;
        this.listener = listener;
    }

    /**
     * Binds with the default passcode. news is set to 112 after the call returns, so a false
     * result reports "not bound", while a ConnectionDisconnectedException reports 110. Only a true
     * result reaches the success block, which returns 113.
     */
    private int bindBluetoothAKey() throws AKeyManager.NoWorkingAKey {
        boolean ret;
        int news;
        try {
            ret = AKeyManager.getInstance().binding(akey.getName(), StringUtils.getDefaultPasscode());
            news = 112;

        } catch (ConnectionDisconnectedException e) {
            e.printStackTrace();
            ret = false;
            news = 110;
        }
        if (ret) {
            UserManager.getInstance().getUserMe().setBindingID(akey.getName());
            Log.w("BindAKeyTask", "binding id:" + akey.getName());
            UserManager.getInstance().getUserMe().setPasscodeSwitch(false);
            // Generates a fresh RSAKey. When one is returned, its public key is stored on the user
            // record, and its N and D values are passed to saveMyIdAndPrivateKey. When null, the
            // stored public key is left unchanged.
            RSAKey rsaKey = AKeyManager.getInstance().initKey();
            String newPublicKey = "";
            if (rsaKey != null) {
                newPublicKey = rsaKey.getPublicKey();
                UserManager.getInstance().getUserMe().setPublicKey(newPublicKey);
                AKeyManager.getInstance().saveMyIdAndPrivateKey(rsaKey.getN(),rsaKey.getD());
            }
            // A detached thread retries updateUserAkeyRelatedInfo up to three times. It stops at
            // the first success and sleeps 100 ms after each failure, for example: fail, sleep,
            // fail, sleep, succeed. The task's result does not wait for this thread.
            new Thread() {
                public void run() {
                    int count = 1;
                    boolean ret;
                    while (count <= 3) {
                        ret = AKeyManager.updateUserAkeyRelatedInfo(0);
                        if (ret) break;
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        count++;
                    }
                }
            }.start();

            // Stores the modified user object back, posts an "update.info" presence event and then
            // opens secure mode, before the code is set to 113.
            UserManager.getInstance().setUserMe(UserManager.getInstance().getUserMe());
            EventBus.getDefault().post(new PresenceStatusEvent("update.info"));
            AKeyManager.getInstance().openSecMode(context);
            news = 113;

        } else {
            Log.e("BindAKeyTask", "abKeyBind  setWorkingAKey(null");
            // A failed Bluetooth binding clears the working AKey that bindAKey set.
            AKeyManager.getInstance().setWorkingAKey(null);
        }

        return news;
    }

    protected Integer bindAKey() {
        // The key becomes the working AKey before either path runs. The Bluetooth failure branch
        // clears it again, and the non-Bluetooth success path sets it a second time.
        AKeyManager.getInstance().setWorkingAKey(akey);
        try {
            if ("akey.bt".equals(akey.getType())) {
                return bindBluetoothAKey();
            }

            User me = UserManager.getInstance().getUserMe();

            // An ASKey that has no serial number gets one generated from the user's name before
            // binding.
            if (TextUtils.isEmpty(akey.getSerialNumber()) && akey instanceof ASKey) {
                ((ASKey) akey).generateSN(me.getName());
            }
            boolean bindResult = AKeyManager.getInstance().bindAKey(akey.getName(),
                    StringUtils.getDefaultPasscode(), "off");
            // A refused non-Bluetooth binding returns 112 without touching the user record or the
            // working AKey.
            if (!bindResult) return 112;
            me.setBindingID(akey.getName());
            me.setPasscodeSwitch(false);
            UserManager.getInstance().setUserMe(me);
            AKeyManager.getInstance().setWorkingAKey(akey);
            return 113;
        } catch (AKeyManager.NoWorkingAKey e) {
            e.printStackTrace();
            return 114;
        }

    }

    protected void showBindResult(Integer result) {
        super.onPostExecute(result);
        // Cancel failures are swallowed, so the toast and the listener still run.
        try {
            progressDialog.cancel();
        } catch (Exception e) {
        }
        String str;
        switch (result) {
            case 110:// Connection exception, the binding error
                str = context.getResources().getString(StringResourceIds.connection_exception_bind_abkey_failure);
                break;
            case 111:
                str = context.getResources().getString(StringResourceIds.network_bind_abkey_failure);
                break;
            case 114:
                str = context.getResources().getString(StringResourceIds.no_office_bind_abkey_failure);
                break;
            case 112:
                str = context.getResources().getString(StringResourceIds.no_binding_id_but_akey_binded);
                break;
            case 113:
                str = ResourceUtils.getString(context, StringResourceIds.akey_bind_succ);
                break;
            // Codes that are not listed, including 111 if it were returned, produce an empty toast
            // text.
            default:
                str = "";
                break;
        }
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(str));
        if (listener != null) {
            // The listener receives true only for 113; every other code, including 110, 112 and
            // 114, gives false.
            listener.onResult(result == 113);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return bindAKey();
    }

    @Override
    protected void onPostExecute(Object o) {
        showBindResult((Integer) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(StringResourceIds.akey_status);
        progressDialog.setMessage(context.getText(StringResourceIds.wait_binding));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // A failure to show the dialog is ignored, so the binding still runs.
        try {
            progressDialog.show();
        } catch (Exception ignore) {
        }
    }
}
