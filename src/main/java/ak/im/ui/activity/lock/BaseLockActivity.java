/*
 * Base for lock-related activities. It reads two intent extras that decide whether back is allowed
 * and whether the close counts as normal. It wraps content layouts under an extra front container
 * for fragments. On create and on each new intent it registers on the default EventBus, posts a
 * LockActivityEvent and sets up a FragmentSwitcher once. normalClose marks the close as normal,
 * clears AKApplication.isLocking and finishes.
 */
package ak.im.ui.activity.lock;

import ak.application.AKApplication;
import ak.im.ui.activity.ActivitySupport;
import im.utils.Log;
import im.utils.EventBusHelper;
import app.im.ResourceIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.event.LockActivityEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 锁基类
 * <p>
 * 对于非解锁界面，请继承此类以便配合锁定和解锁时的调用，修正返回键按下时的行为
 * </p>
 */
public abstract class BaseLockActivity extends ActivitySupport implements CanBackActivity {
    /**
     * 区别锁定界面和非锁定标记参数
     */
    private int newMode = -1;

    /**
     * 是否正常关闭的标记
     * <p>
     * 正常关闭指的是解锁后关闭activity或使用后退键关闭
     */
    protected boolean normalCloseFlag = false;

    /**
     * 是否不需要再次解锁， 默认锁定时再次解锁使用
     */
    protected boolean canBack = false;

    /**
     * Called at the start of onCreate, so the flags are set before subclass code that runs after
     * super.onCreate. Any mode other than -1, or a true can-back extra, marks the close as normal
     * from the start.
     */
    private void readIntentExtras() {
        newMode = getIntent().getIntExtra("app_lock_activity_modify_new_mode", -1);
        canBack = getIntent().getBooleanExtra("app_lock_activity_is_can_back", false);
        // 修改模式设置为正常关闭
        if (newMode != -1|| canBack) {
            Log.i("BaseLockActivity","not unlock activity!");
            normalCloseFlag = true;
        }
    }

    protected FragmentSwitcher fragmentManagerHelper;

    /**
     * The empty FrameLayout with id lock_front_content is added last, so it draws above the
     * inflated content; subclasses pass that id to fragmentManagerHelper.startFrame.
     */
    protected View createLockLayout(int contentLayoutId){
        ViewGroup rootView = new FrameLayout(context);
        View innserView = LayoutInflater.from(context).inflate(contentLayoutId, null);
        View frontContentView = new FrameLayout(context);
        frontContentView.setId(ResourceIds.lock_front_content);
        rootView.addView(innserView);
        rootView.addView(frontContentView);
        return rootView;
    }

    public int getNewMode() {
        return newMode;
    }

    @Override
    public boolean isCanBack() {
        return canBack;
    }

    /**
     * 正常关闭
     */
    public void normalClose() {
        // Also clears AKApplication.isLocking before finishing.
        normalCloseFlag = true;
        AKApplication.isLocking = false;
        finish();
    }

    /**
     * Back is ignored unless canBack is true.
     */
    @Override
    public void onBackPressed() {
        if (canBack) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        readIntentExtras();
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init();
    }

    @Override
    protected void onPause() {
        if (!normalCloseFlag) {
            Log.i("BaseLockActivity","setRunBackground onPause");
        }
        super.onPause();
    }

    @Override
    public void setCanBack(boolean canBack) {
        this.canBack = canBack;
    }

    public void setNormalClose(boolean normalClose) {
        this.normalCloseFlag = normalClose;
    }


    /**
     * Registration sits in a try because init runs again from onNewIntent, and greenrobot EventBus
     * throws when a subscriber registers twice. The FragmentSwitcher is created only on the first
     * call.
     */
    private void init() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }

        EventBusHelper.sendEvent(new LockActivityEvent(this));
        if(fragmentManagerHelper == null)
        fragmentManagerHelper = new FragmentSwitcher(getSupportFragmentManager());
    }

}
