/*
 * Keeps the views of a verification dialog and, on each click, passes them with the clicked view
 * to AkeyChatUtils.sendVerifyCode, which does all the work.
 */
package im.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.CountDownTextView;
import app.im.ui.view.EditableTextView;

/**
 * Sends a verification code to the MFA entry carried by the clicked view's tag and turns the
 * dialog from choosing to verifying (see AkeyChatUtils.sendVerifyCode).
 */
class GetCodeClickListener implements View.OnClickListener {
    final IBaseActivity baseActivity;
    final Activity activity;
    final TextView tipView;
    final EditableTextView codeInput;
    final View chooseView;
    final View verifyView;
    final CountDownTextView countDownView;

    GetCodeClickListener(IBaseActivity baseActivity, Activity activity, TextView tipView, EditableTextView codeInput,
                         View chooseView, View verifyView, CountDownTextView countDownView) {
        this.baseActivity = baseActivity;
        this.activity = activity;
        this.tipView = tipView;
        this.codeInput = codeInput;
        this.chooseView = chooseView;
        this.verifyView = verifyView;
        this.countDownView = countDownView;
    }

    @Override
    public void onClick(View v) {
        // The clicked view goes last because its tag carries the entry. The listener keeps no
        // state from one click to the next, so one instance can serve every entry's view.
        AkeyChatUtils.sendVerifyCode(baseActivity, activity, tipView, codeInput, chooseView, verifyView, countDownView, v);
    }
}
