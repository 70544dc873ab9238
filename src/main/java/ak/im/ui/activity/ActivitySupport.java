/*
 * Base activity that applies the chosen app locale before the context attaches, and hands most
 * screen chores to an IBaseActivity helper built in the constructor. It forwards lifecycle steps
 * to that helper in a fixed order: create in onCreate, initDecorView then start in onStart, stop
 * in onStop, destroy in onDestroy. onCreate may mark the window secure against screenshots,
 * depending on the launch intent, the build type and the app config. Subclasses get RxJava
 * auto-disposal tied to ON_DESTROY, and a slot for a click subscription that is disposed on
 * destroy.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import app.im.ui.view.AutoDisposeBindable;
import im.utils.LanguageManager;
import im.utils.Log;
import im.utils.ScreenUtils;
import im.utils.TimeUtils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.disposables.Disposable;

import com.uber.autodispose.AutoDisposeConverter;

public abstract  class ActivitySupport extends AppCompatActivity implements BaseActivityDelegate, AutoDisposeBindable {
    protected boolean isOnPaused = false;

    protected boolean doNotRefreshTitle;

    private static final String TAG = "ActivitySupport";

    protected Context context = null;

    /**
     * Set by the layout-resource setContentView to the android.R.id.content container, so it stays
     * null until that overload has run.
     */
    protected ViewGroup mCurrentActivityView;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * True only after onCreate has added FLAG_SECURE to the window.
     */
    protected boolean mIsSecurityWindow = false;


    /**
     * Built in the constructor, so it is non-null before any lifecycle callback; getIBaseActivity
     * and all lifecycle forwarding go through it.
     */
    protected IBaseActivity mDelegateIBaseActivity;

    protected boolean mAbnormalStart = false;
    /**
     * Read once when the instance is constructed; nothing here refreshes it later.
     */
    protected int mScreenWidth = ScreenUtils.screenWidth();


    /**
     * Disposed in onDestroy when non-null.
     */
    protected Disposable clickDispoable;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale must be set before super.attachBaseContext so that the resources this
        // activity resolves use it.
        Resources res = newBase.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(LanguageManager.getInstance(newBase).getCurrentLocale());
        // From API 24 a new context is built around the changed configuration; older versions
        // update the existing Resources in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newBase = newBase.createConfigurationContext(config);
        } else {
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        super.attachBaseContext(newBase);
    }

    @Override
    @MainThread
    @NonNull
    public <X> AutoDisposeConverter<X> bindAutoDispose() {
        // Streams converted with this are disposed when the activity reaches ON_DESTROY.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    public ActivitySupport(){
        mDelegateIBaseActivity = new IBaseActivityImpl(this);
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
    }

    /**
     * Finishes the activity whenever AKeyManager.isSecurity() returns false; callers use it as a
     * check on resume or on a security change.
     */
    protected void finishWhenUnSe(){
        if(!AKeyManager.isSecurity()){
            finish();
        }
    }

    protected long getRightTime(){
        return ((AKApplication)getApplication()).getRightTime();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG ,"on activity result--"+getLocalClassName());
        // The app-lock flag is cleared on every result, before the superclass hands the result on
        // to fragments.
        AKApplication.setIsNeedShowAppLock(false);
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState){
        context = this;
        // 加锁
        Window win = getWindow();
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean isScreenLock = false;
        // Feedback chats skip the start_mode_key check, so they never get the secure flag.
        if(!"feedback".equals(intent.getStringExtra("message.prop.chattype"))){
            isScreenLock = intent.getBooleanExtra("start_mode_key", false);
        }
        // Example: start_mode_key true, a non-debug build and supportScreenshot() false give
        // FLAG_SECURE and mIsSecurityWindow true; if supportScreenshot() is true, neither is set.
        if(isScreenLock && !AKApplication.isAppDebug()){
            if(!AppConfigManager.getInstance().supportScreenshot()){
                win.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                mIsSecurityWindow = true;
            }
        }
        // The delegate is created only after the superclass and the window flags are set up.
        getIBaseActivity().create();
        Log.d(this.toString(), "onCreate on " + TimeUtils.getCurDateStr());
    }

    protected void onDestroy(){
        super.onDestroy();
        Log.d(this.toString(), "onDestroy on " + TimeUtils.getCurDateStr());
        // The delegate is torn down after the superclass, then any pending click subscription is
        // disposed.
        mDelegateIBaseActivity.destroy();
        if(clickDispoable != null){
            clickDispoable.dispose();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(this.toString(), "onPause on " + TimeUtils.getCurDateStr());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public IBaseActivity getIBaseActivity(){
        return mDelegateIBaseActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses set doNotRefreshTitle to keep their own title and status bar on resume.
        if(!doNotRefreshTitle){
            getIBaseActivity().refreshTitleAndStatusBar1();
        }
        Log.d(this.toString(), "onResume on " + TimeUtils.getCurDateStr());

    }

    @Override
    public void setContentView(int layoutResID) {
        // The fullscreen request is made before the layout is inflated.
        getIBaseActivity().requestFullScreenAndLayoutStable(false);
        super.setContentView(layoutResID);
        mCurrentActivityView = findViewById(android.R.id.content);
    }

    protected void onStart() {
        super.onStart();
        Log.d(this.toString(), "onStart on " + TimeUtils.getCurDateStr());
        // The decor view is set up again on each start, before the delegate's start runs.
        mDelegateIBaseActivity.initDecorView();
        mDelegateIBaseActivity.start();

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(this.toString(), "onStop on " + TimeUtils.getCurDateStr());
        mDelegateIBaseActivity.stop();
    }

    public void hideProgress(){
        mDelegateIBaseActivity.dismissPGDialog();
    }

    public void startCreateAnimation(){
        // Fades the whole decor view from fully transparent to opaque over 500 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(getWindow().getDecorView(), "alpha", 0.0f, 1.0f);
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }
}
