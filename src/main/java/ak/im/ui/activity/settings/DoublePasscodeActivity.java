/*
 * Checks a second entry of a passcode against the first one the caller passes in, and reports the
 * outcome only through the activity result. Confirm sets a result and then always finishes.
 * Leaving through the title's back view finishes without setting one, which reaches the caller as
 * RESULT_CANCELED.
 */
package ak.im.ui.activity.settings;

import ak.im.ui.activity.SwipeBackActivity;
import app.im.R;
import app.im.ResourceIds;
import app.im.StringResourceIds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for a new passcode ("passcode") a second time. The same passcode is returned with
 * RESULT_OK; a different one ends the screen with result 1.
 */
public class DoublePasscodeActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.double_passcode_activity);
        String first = getIntent().getStringExtra("passcode");
        findViewById(ResourceIds.tv_title_back).setOnClickListener(v -> finish());
        TextView hint = findViewById(ResourceIds.tv_hint);
        hint.setText(StringResourceIds.please_input_passcode_double);
        EditText input = findViewById(ResourceIds.et_pwd);
        findViewById(ResourceIds.confirm_btn).setOnClickListener(v -> {
            String again = input.getText().toString();
            // equals is called on the typed text, so a missing "passcode" extra never matches, and
            // empty input matches only an empty first entry.
            if (again.equals(first)) {
                Intent result = new Intent();
                result.putExtra("passcode", again);
                setResult(Activity.RESULT_OK, result);
            } else {
                // 1 is RESULT_FIRST_USER, which is distinct from RESULT_OK (-1) and
                // RESULT_CANCELED (0), so the caller can tell a mismatch from backing out.
                setResult(1);
            }
            finish();
        });
    }
}
