/*
 * Pattern lock shown while the app is locked. It asks the window to turn the screen on, sets
 * AKApplication.isLocking, which normalClose clears, and reuses the parent's matching and mode
 * handling. On restart it resets the message to its default color and prompt, replacing any red
 * error text.
 */
package ak.im.ui.activity.lock;

import ak.application.AKApplication;
import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.utils.ResourceUtils;
import app.im.ColorRes2;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

/**
 * 样式锁界面
 * <p>该activity可直接引用</p>
 */
public class PatternLockActivity extends ModifyPatternToOtherLockActivity {
    private String tagName = "PatternLockActivity";

    /**
     * 判断是否为当前类
     */
    public static boolean isThisClassObject(Object o) {
        // True for this class and its subclasses; false for null or any other object.
        if (o instanceof PatternLockActivity) {
            return true;
        }

        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
        AKApplication.isLocking = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPatternDetected() {
        String password = AppConfigManager.getInstance().getPatternUnlockCode();
        String patternInput = getPatternInput();
        if (!TextUtils.isEmpty(password) && password.equals(patternInput)) {
            confirmed();
        } else {// 手势错误
            showErrorHint(StringResourceIds.pl_unlock_error);
        }
        patternView.clearPattern();
    }

    @Override
    protected void onRestart() {
        // 此处进行View颜色的重置
        int defaultColor;
        // getColor with a Theme argument exists only from API 23; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            defaultColor = getResources().getColor(ColorRes2.message_color_default, null);
        } else {
            defaultColor = getResources().getColor(ColorRes2.message_color_default);
        }
        messageText.setTextColor(defaultColor);
        messageText.setText(ResourceUtils.getString(this,StringResourceIds.pl_draw_pattern));
        super.onRestart();
    }
}
