/*
 * Watches an MFA code input field and does its work only in afterTextChanged. When the text is
 * exactly four characters long and the view's tag holds the MFA request string, it shows a waiting
 * dialog and sends a verify IQ on the io scheduler. The reply is delivered on the main thread to
 * MfaCodeObserver, which reads this watcher's fields to continue.
 */
package im.utils;

import app.im.StringResourceIds;
import ak.im.module.IQException;
import im.sdk.manager.XmppConnectionManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.OldActivity;
import app.im.ui.view.EditableTextView;
import app.smack.MfaVerifyCodeIQ;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import com.asim.protobuf.Akeychat;

import callback.Callback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jivesoftware.smack.packet.Stanza;

class MfaCodeWatcher implements TextWatcher {

    /**
     * The view is both the source of the typed code and, through its tag, the carrier of the
     * request string; a tag that is not a String means no request is ever sent.
     */
    final EditableTextView view;
    final IBaseActivity baseActivity;
    final Activity activity;
    /**
     * enabled and time are not read here; MfaCodeObserver forwards them to the night-clock update.
     */
    final boolean enabled;
    final String time;
    final Callback callback;

    MfaCodeWatcher(EditableTextView view, IBaseActivity baseActivity, Activity activity, boolean enabled, String time, Callback callback) {
        this.view = view;
        this.baseActivity = baseActivity;
        this.activity = activity;
        this.enabled = enabled;
        this.time = time;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs synchronously on the calling thread, which is the io scheduler through map. It sends
     * the IQ and unwraps the response. Any other stanza type, including null, raises IQException
     * with SERVER_INTERNAL_ERR, which reaches MfaCodeObserver.onError.
     */
    private static Akeychat.MFAVerifyCodeResponse requestMfaVerify(String request, String code) throws IQException {
        MfaVerifyCodeIQ iq = new MfaVerifyCodeIQ(request, code);
        Stanza packet = XmppConnectionManager.Companion.getInstance().sendIQDirectly(iq);
        if (packet instanceof MfaVerifyCodeIQ) {
            MfaVerifyCodeIQ reply = (MfaVerifyCodeIQ) packet;
            return reply.getMResponse();
        } else {
            Log.w(AkeyChatUtils.logTag, "illegal pack");
            throw new IQException(IQException.SERVER_INTERNAL_ERR);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The code is read from the view itself, not from the Editable argument.
        String code = view.getText().toString();
        Object tag = view.getTag();
        if (tag instanceof String) {
            String mfaReq = (String) tag;
            Log.i(AkeyChatUtils.logTag, "afterTextChanged code length is " + code.length());
            // Typing "1", "12" and "123" sends nothing, "1234" sends one request, and a fifth
            // character gives length 5, which sends nothing. Deleting back to four characters
            // sends the request again.
            if (code.length() == 4) {
                // The dialog is shown before the request; MfaCodeObserver closes it on error or on
                // a rejected code.
                baseActivity.showPGDialog(ResourceUtils.getString(activity, StringResourceIds.waiting));
                // Disposal is tied to the activity's lifecycle; the activity must be an
                // ActivitySupport or an OldActivity, or the cast throws.
                Observable.just(code)
                        .map(c -> requestMfaVerify(mfaReq, c))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(activity instanceof ActivitySupport ? ((ActivitySupport) activity).bindAutoDispose()
                                : ((OldActivity) activity).bindAutoDispose())
                        .subscribe(new MfaCodeObserver(this));
            }
        }
    }
}
