/*
 * Lets the user draw a new unlock pattern twice. The first detected pattern is kept; the second
 * must equal it before it is saved through AppConfigManager and the screen closes normally. A
 * mismatch shows an error hint but keeps the first pattern, so the next drawing is checked against
 * it again. The pattern view is cleared after every detection, and cancel just finishes the
 * activity.
 */
package ak.im.ui.activity.lock;

import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.os.Bundle;
import android.view.View;

public class SetPatternActivity extends BasePatternActivity {
    /**
     * While empty, no first pattern has been recorded yet; onPatternDetected uses this as its only
     * state switch between recording and confirming.
     */
    private String pattern = "";

    private void init() {
        initView();
        bindListeners();
    }

    private void initView() {
        cancelButton.setText(ResourceUtils.getString(this, StringResourceIds.pl_cancel));
        messageText.setText(ResourceUtils.getString(context, StringResourceIds.pl_hint_new));
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        patternView.setOnPatternDetectedListener(this);
    }

    public void cancel() {
        finish();
    }

    @Override
    public void confirmed() {
        AppConfigManager.getInstance().openPatternLockSwitch(pattern);
        normalClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIBaseActivity().translucentStatusBar();
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onPatternDetected() {
        if (pattern.isEmpty()) {
            pattern = getPatternInput();
            messageText.setText(ResourceUtils.getString(this, StringResourceIds.pl_confirm_pattern));
            Log.i("SetPatternActivity", "first pattern recorded");
        } else {
            if (pattern.equals(getPatternInput())) {
                confirmed();
            } else {
                showErrorHint(StringResourceIds.pl_confirm_error);
            }
        }
        patternView.clearPattern();
    }
}
