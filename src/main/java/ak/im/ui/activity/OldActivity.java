/*
 * Base activity that applies the app locale to the base context, optionally blocks screen capture,
 * and gives RxJava streams an AutoDispose scope ending at ON_DESTROY. Lifecycle callbacks are
 * forwarded to an IBaseActivityImpl built in the constructor: create in onCreate, initDecorView
 * and start in onStart, stop in onStop and destroy in onDestroy. setContentView first asks that
 * delegate for a non-full-screen, layout-stable setup and then records the content frame.
 * Subclasses share the activity context, dialog fields and the screenshot flag.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import im.sdk.manager.AppConfigManager;
import app.im.ui.view.AutoDisposeBindable;
import im.utils.Log;
import im.utils.TimeUtils;
import im.utils.LanguageManager;
import ak.view.AKeyDialog;
import ak.view.AKeyPGDialog;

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

import com.uber.autodispose.AutoDisposeConverter;

public class OldActivity extends AppCompatActivity implements BaseActivityDelegate,AutoDisposeBindable {
    protected Context activityContext = null;
    protected AKeyPGDialog progressDialog = null;
    protected boolean screenshotBlocked = false;
    protected AKeyDialog dialog = null;

    /**
     * Built in the constructor around this activity. It is driven only through the lifecycle
     * methods below, so it exists before any of them run.
     */
    protected IBaseActivity baseActivityImpl;

    protected ViewGroup contentView;

    public OldActivity() {
        super();
        baseActivityImpl = new IBaseActivityImpl(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Apply the current app locale before super so the base context uses it
        Resources resources = newBase.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(LanguageManager.getInstance(newBase).getCurrentLocale());
        // From API 24 the locale goes into a new configuration context that replaces newBase.
        // Older versions update the shared Resources in place.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
            newBase = newBase.createConfigurationContext(configuration);
        } else {
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        super.attachBaseContext(newBase);
    }

    @MainThread
    @NonNull
    @Override
    public <X> AutoDisposeConverter<X> bindAutoDispose() {
        // Any stream bound with this converter is disposed when the activity reaches ON_DESTROY.
        return com.uber.autodispose.AutoDispose.autoDisposable(
                com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    @Override
    public IBaseActivity getIBaseActivity() {
        return baseActivityImpl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("ActivitySupport", "on activity result--" + getLocalClassName());
        // Runs for every activity result, before the superclass dispatches it.
        AKApplication.setIsNeedShowAppLock(false);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate; the secure flag is added to it only after the intent
        // check.
        Window w = getWindow();

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // FLAG_SECURE is set only when the intent has "start_mode_key" true, the build is not
            // a debug build, and the config disallows screenshots. screenshotBlocked records that
            // outcome.
            if (intent.getBooleanExtra("start_mode_key", false)) {
                if (!AKApplication.isAppDebug() && !AppConfigManager.getInstance().supportScreenshot()) {
                    w.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    screenshotBlocked = true;
                }
            }
        }

        // Set before the delegate's create call.
        activityContext = this;
        getIBaseActivity().create();
        Log.d(this.toString(), "onCreate on " + TimeUtils.getCurDateStr());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(this.toString(), "onDestroy on " + TimeUtils.getCurDateStr());

        // The progress dialog reference is only dropped, while the other dialog is dismissed
        // first.
        if (progressDialog != null) {
            progressDialog = null;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Runs after super.onDestroy, so the delegate is torn down last.
        baseActivityImpl.destroy();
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
    protected void onStart() {
        super.onStart();

        Log.d(this.toString(), "onStart on " + TimeUtils.getCurDateStr());
        // Runs on every start, not only the first, and before the delegate's start call.
        baseActivityImpl.initDecorView();
        baseActivityImpl.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(this.toString(), "onStop on " + TimeUtils.getCurDateStr());
        // Runs after the superclass has stopped.
        baseActivityImpl.stop();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Must come before super.setContentView so the window setup is in place before the layout
        // is added.
        getIBaseActivity().requestFullScreenAndLayoutStable(false);
        super.setContentView(layoutResID);
        // Holds the platform content frame that wraps the inflated layout.
        contentView = findViewById(Window.ID_ANDROID_CONTENT);
    }

}
