package im.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.im.ResourceIds;
import app.im.StringResourceIds;
import app.im.ui.view.EditableTextView;

/**
 * Starts entering a new passcode over: the first step shows again, the field is cleared and the
 * next six characters count as the first entry.
 */
class SecurityCodeClickListener implements View.OnClickListener {
    final TextView tipView;
    final Activity activity;
    final View firstStepView;
    final View secondStepView;
    final EditableTextView editText;

    SecurityCodeClickListener(TextView tipView, Activity activity, View firstStepView, View secondStepView,
                              EditableTextView editText) {
        this.tipView = tipView;
        this.activity = activity;
        this.firstStepView = firstStepView;
        this.secondStepView = secondStepView;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        tipView.setText(ResourceUtils.getString(activity, StringResourceIds.lng_security_passcode_set_tip2));
        firstStepView.setVisibility(View.VISIBLE);
        secondStepView.setVisibility(View.GONE);
        editText.setTag(ResourceIds.security_purpose, 1);
        editText.setText("");
    }
}
