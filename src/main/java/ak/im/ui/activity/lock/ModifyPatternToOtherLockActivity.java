/*
 * Pattern lock screen for lock mode 1. It closes at once in any other mode; otherwise it wraps the
 * pattern layout so fragments can appear on top and compares each drawn pattern with the stored
 * unlock code. On a match, or on RESULT_OK for request code 150, it applies the change chosen by
 * the intent's mode and closes normally. The button opens a password validation fragment instead.
 */
package ak.im.ui.activity.lock;

import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.utils.Log;
import im.utils.ResourceUtils;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

public class ModifyPatternToOtherLockActivity extends BasePatternActivity {

    private void listeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManagerHelper.startFrame(ResourceIds.lock_front_content, PasswordValidationFragment.class,
                        "ValidationPasswordActivity",null);
            }
        });

        patternView.setOnPatternDetectedListener(this);

    }

    /**
     * 初始化
     */
    private void init() {
        initView();
        listeners();
    }

    /**
     * Wraps the layout so the front container exists for PasswordValidationFragment.
     */
    @Override
    protected void setLayout(){
        setContentView(createLockLayout(ResourceIds2.pl_base_pattern_activity));
    }

    private void initView() {
        cancelButton.setText(ResourceUtils.getString(this,StringResourceIds.forget_pattern_password));
        messageText.setText(ResourceUtils.getString(context,StringResourceIds.pl_draw_pattern));
    }

    /**
     * Mode 0 calls openABKeyLockSwitch and 3 calls closeLockSwitch; any other mode only closes.
     * normalClose runs in every case.
     */
    @Override
    public void confirmed() {
        switch (getNewMode()) {
            case 0://切换解锁方式
                AppConfigManager.getInstance().openABKeyLockSwitch();
                break;
            case 3://关闭解锁
                AppConfigManager.getInstance().closeLockSwitch();
                break;
            default:
                break;
        }
        normalClose();
        Log.i("ModifiedPatternLockActivity", "confirmed");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 150:
                //密码验证成功
                if (resultCode == RESULT_OK) {//如果是校验密码回调对结果进行处理
                    confirmed();
                }
                break;
            default:
                Log.i("ModifiedPatternLockActivity", "the requestCode is " + requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate has already looked up the views, so init can set their text right
        // after the mode check.
        super.onCreate(savedInstanceState);
        if (!isPatternLockMode()) {
            //不在手势锁情况下直接关闭
            normalClose();
            return;
        }
        init();
    }

    /**
     * 是否在手势锁模式下
     */
    protected boolean isPatternLockMode() {
        return AppConfigManager.getInstance().getLockMode() ==
                1;
    }

    @Override
    public void onPatternDetected() {
        String password = AppConfigManager.getInstance().getPatternUnlockCode();
        String patternInput = getPatternInput();
        // An empty stored code never matches, so with no saved pattern every attempt shows the
        // error. The pattern is cleared after either outcome.
        if (!TextUtils.isEmpty(password) && password.equals(patternInput)) {
            confirmed();
        } else {// 手势错误
            showErrorHint(StringResourceIds.pl_unlock_error);
        }
        patternView.clearPattern();
    }

}
