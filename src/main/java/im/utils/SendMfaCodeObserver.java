/*
 * Handles the reply to a request for a multi-factor code. On success it shows where the code was
 * sent, keeps the request id, switches from the request view to the verify view and starts the
 * countdown. A non-zero return code or a transport error only closes the progress dialog and shows
 * a toast.
 */
package im.utils;

import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.CountDownTextView;
import app.im.ui.view.EditableTextView;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import app.event.ToastEvent;

class SendMfaCodeObserver extends observer.ObservableCallback {
    final IBaseActivity baseActivity;
    final TextView tipView;
    final Akeychat.MFAInfo mfaInfo;
    final EditableTextView codeInput;
    final View requestView;
    final View verifyView;
    final CountDownTextView countDownView;
    final Activity activity;

    SendMfaCodeObserver(
            IBaseActivity baseActivity,
            TextView tipView,
            Akeychat.MFAInfo mfaInfo,
            EditableTextView codeInput,
            View requestView,
            View verifyView,
            CountDownTextView countDownView,
            Activity activity) {
        this.baseActivity = baseActivity;
        this.tipView = tipView;
        this.mfaInfo = mfaInfo;
        this.codeInput = codeInput;
        this.requestView = requestView;
        this.verifyView = verifyView;
        this.countDownView = countDownView;
        this.activity = activity;
    }

    @Override
    public void onError(Throwable e) {
        baseActivity.dismissPGDialog();
        Log.e(AkeyChatUtils.logTag, "SendMfaCodeIQ error is " + e.getMessage());
        EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(activity));
    }

    @Override
    public void onNext(Object o) {
        // Only MFASendCodeResponse values are expected; other types throw ClassCastException.
        onNext((Akeychat.MFASendCodeResponse) o);
    }

    public void onNext(Akeychat.MFASendCodeResponse iq) {
        baseActivity.dismissPGDialog();
        if (iq.getResult().getReturnCode() == 0) {
            // MFA type number 1 shows the email address; any other type shows the phone number, so
            // ccc 86 and nn 1234 give "+86 1234".
            tipView.setText(mfaInfo.getMfaType().getNumber() == 1 ?
                    mfaInfo.getEmail() : "+" + mfaInfo.getCcc()
                            + " " + mfaInfo.getNn());
            // The request id is stored as the input's keyless tag, replacing any earlier value
            // there.
            codeInput.setTag(iq.getReqid());
            requestView.setVisibility(View.GONE);
            verifyView.setVisibility(View.VISIBLE);
            // The countdown starts only after a successful send, so a failed request leaves the
            // request view in place for another try.
            countDownView.startCountDown();
        } else {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(iq.getResult().getDescription()));
        }
    }
}
