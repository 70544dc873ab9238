package ak.im.ui.activity.lock;

import ak.application.AKApplication;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * 蓝牙数字锁界面: the Bluetooth key lock shown when the app is locked; it turns the screen on
 * and counts as the lock screen while it is up.
 */
public class ABKeyLockActiviy extends ModifyABKeyToOtherLockActiviy {

    /**
     * 判断是否为当前类
     */
    public static boolean isThisClassObject(Object o) {
        return o instanceof ABKeyLockActiviy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate so the flag is in place when the window content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
        AKApplication.isLocking = true;
    }
}
