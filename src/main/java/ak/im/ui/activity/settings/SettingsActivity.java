/*
 * Runs the settings screen: it wires each settings row to its own screen, measures and clears
 * local cache folders behind a storage permission check, uploads logs, and shows the app version
 * with an update marker. Cache work runs through RxJava on the io scheduler, and results come back
 * on the main thread to drive a progress dialog that is reused from measuring through deleting.
 * Log upload progress and its outcome arrive as EventBus events that share the lazily built
 * uploadProgressDialog. onCreate must call init, which registers with EventBus; onDestroy
 * unregisters. A second panel for troubleshooting replaces the settings list, and the title view
 * switches between them.
 */
package ak.im.ui.activity.settings;

import ak.application.AKApplication;
import app.im.DebugActivity;
import app.im.StringResourceIds;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.ServerNetInfo;
import ak.im.module.UpdateBean;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.VersionChecker;
import ak.im.ui.activity.ChangeAccountActivity;
import ak.im.ui.activity.SettingGeneralActivity;
import ak.im.ui.activity.SwipeBackActivity;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.DensityUtils;
import app.im.DrawableResourceIds;
import app.im.ResourceIds;
import app.im.ViewIds;
import app.im.LayoutResourceIds;
import ak.view.AKeyDialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import rx.RxObserver;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.event.SupportCustomServiceChangeEvent;
import event.UploadLogFailedEvent;
import event.UploadLogProgressEvent;
import app.event.UrlHolder;
import event.VersionRefreshEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.config.AppConfig;

import com.jakewharton.rxbinding2.view.RxView;

import app.crypto.CryptoFileManager;

/**
 * Views are looked up once in init and kept in fields, so the panel switches and the EventBus
 * handlers can reach them later.
 */
public class SettingsActivity extends SwipeBackActivity {
    private TextView aboutText;
    private TextView versionText;
    private View              titleBack;
    private View privacySettingView;
    private View              securitySettingView;
    private View              chatSettingView;
    private View              systemSettingView;
    private View              uploadBugView;
    private View              feedbackView;
    /**
     * Built on the first UploadLogProgressEvent and null while no upload dialog is showing. The
     * success and failure handlers dismiss it and reset it to null, so the next upload builds a
     * fresh one.
     */
    private AKeyDialog        uploadProgressDialog;
    /**
     * Assigned together with uploadProgressDialog and only read while that dialog is non-null.
     */
    private NumberProgressBar uploadProgressBar;
    private View              bugFixLayout;
    private View              bugFixButton;
    private View              settingLayout;
    private TextView          titleText;

    /**
     * Runs on the io scheduler when the storage permission is granted through the request path; it
     * does the same work as calculateCacheSize. dataSize sums the global cache (without the
     * excluded folder), the user root and the sandbox, and the log folder is kept apart. For
     * example, cache 10 MB, user 5 MB, sandbox 1 MB and logs 2 MB give dataSize 16 MB, logSize 2
     * MB and totalSize 18 MB.
     */
    private static void calculateCacheSizeInBackground(@NonNull ObservableEmitter<CacheSizes> emitter) {
        ArrayList<String> exceptedDirs;
        exceptedDirs = new ArrayList<String>();
        exceptedDirs.add("ak-avatarUrl");
        //排除掉头像目录

        long cacheSizes = MessageManager.calculateFolderSize(FileUtil.getGlobalCachePath(), exceptedDirs);
        // The other three folders are measured with no exclusion list.
        long dataSizes = MessageManager.calculateFolderSize(FileUtil.getUserRootPath(), null);
        long sizePath = MessageManager.calculateFolderSize(FileUtil.getSandBoxPath(), null);
        long logSizes = MessageManager.calculateFolderSize(FileUtil.getGlobalLogPath(), null);

        CacheSizes result = new CacheSizes();
        result.dataSize = cacheSizes + dataSizes + sizePath;
        result.logSize = logSizes;
        result.totalSize = result.dataSize + result.logSize;
        // Exactly one result is emitted before completion, so the observer's onNext builds the
        // confirm dialog once.
        emitter.onNext(result);
        emitter.onComplete();
    }

    /**
     * Receives the combined grant result of the RxPermissions request. If granted, it measures the
     * folders off the main thread and feeds the same observer the caller built. If denied, it only
     * dismisses the progress dialog the caller opened.
     */
    private static void onStoragePermissionResult(RxObserver<CacheSizes> rxBasicObserver
            , AKeyDialog progressDialog, Boolean aBoolean) {
        if (aBoolean) {
            // subscribeOn puts the folder walk on the io scheduler, and observeOn brings the
            // result back to the main thread, where the observer touches dialogs.
            Observable.<CacheSizes>create(emitter -> calculateCacheSizeInBackground(emitter))
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(rxBasicObserver);
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Used when READ_EXTERNAL_STORAGE is already held; apart from that it is the same as
     * calculateCacheSizeInBackground.
     */
    private static void calculateCacheSize(ObservableEmitter<CacheSizes> emitter) {
        ArrayList<String> exceptedDirs;
        exceptedDirs = new ArrayList<String>();
        exceptedDirs.add("ak-avatarUrl");
        //排除掉头像目录

        long cacheSizes = MessageManager.calculateFolderSize(FileUtil.getGlobalCachePath(), exceptedDirs);
        long dataSizes = MessageManager.calculateFolderSize(FileUtil.getUserRootPath(), null);
        long sizePath = MessageManager.calculateFolderSize(FileUtil.getSandBoxPath(), null);
        long logSizes = MessageManager.calculateFolderSize(FileUtil.getGlobalLogPath(), null);

        CacheSizes result = new CacheSizes();
        result.dataSize = cacheSizes + dataSizes + sizePath;
        result.logSize = logSizes;
        result.totalSize = result.dataSize + result.logSize;
        emitter.onNext(result);
        emitter.onComplete();
    }

    /**
     * Opens a progress dialog at once, then takes one of three branches: measure directly, request
     * permission and then measure, or dismiss. The same progressDialog is later handed to
     * clearCache, so it stays the one dialog for the whole clean flow.
     */
    private void showClearCacheDialog() {
        View loadingLayout = LayoutInflater.from(this).inflate(LayoutResourceIds.dialog_progressbar_hor, null);
        AKeyDialog progressDialog = new AKeyDialog(context);
        progressDialog.setCanceledOnTouchOutside(false).setView(loadingLayout).show();

        // On a result, it swaps the progress dialog for a confirm dialog showing the total, data
        // and log sizes formatted by longSizeToStr. Confirming passes the still-existing
        // progressDialog on to clearCache.
        RxObserver<CacheSizes> rxBasicObserver = new RxObserver<CacheSizes>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                e.printStackTrace();
                Log.e("SettingsActivity", "search cache error when clear cache");
                progressDialog.dismiss();
            }

            @Override
            public void onNext(CacheSizes cacheSizes) {
                if (cacheSizes != null) {
                    progressDialog.dismiss();
                    AKeyDialog dialog = new AKeyDialog(context);
                    dialog.setTitle(ResourceUtils.getString(context,StringResourceIds.dialog_clearcache_total_size, FileUtil.longSizeToStr(cacheSizes.totalSize)));

                    String dataSize = FileUtil.longSizeToStr(cacheSizes.dataSize);
                    String logSize = FileUtil.longSizeToStr(cacheSizes.logSize);
                    String message = ResourceUtils.getString(context,StringResourceIds.dialog_clearcache_end_tip, dataSize, logSize);
                    dialog.setMessage(message);

                    dialog.setCanceledOnTouchOutside(true)
                            .setPositiveButton(ResourceUtils.getString(context,StringResourceIds.confirm)
                                    , v -> {
                                        // The confirm dialog is dismissed before clearCache puts
                                        // the progress dialog back on screen with its delete
                                        // layout.
                                        dialog.dismiss();
                                        //clear cache
                                        SettingsActivity.this.clearCache(progressDialog);
                                    })
                            .setNegativeButton(ResourceUtils.getString(context,StringResourceIds.cancel),
                                    v -> {
                                        dialog.dismiss();
                                    }).show();
                } else {
                    Log.w("SettingsActivity", "search result error when clean cache");
                }
            }
        };

        // The boolean returned here decides below whether a permission request is made when
        // READ_EXTERNAL_STORAGE is not yet granted.
        boolean exists = AkeyChatUtils.handlePermissionDenied(getIBaseActivity(),
                ResourceUtils.getString(context,StringResourceIds.boxtalk_request_store, AKApplication.getAppName()),
                Manifest.permission.READ_EXTERNAL_STORAGE, true);

        // If the permission is already granted, sizes are measured right away. If it is not
        // granted and handlePermissionDenied returned true, permissions are requested. Otherwise
        // the progress dialog is simply dismissed.
        if (AkeyChatUtils.judgeThePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Observable.<CacheSizes>create(emitter -> calculateCacheSize(emitter)).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(rxBasicObserver);
        } else if (exists) {
            RxPermissions rxPermissions = getIBaseActivity().getRxPermissions();
            Observable<Boolean> request;
            // On API 33 (TIRAMISU) and above, the media permissions are requested in place of
            // READ_EXTERNAL_STORAGE, along with WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                request = rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES
                        , Manifest.permission.READ_MEDIA_VIDEO
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                request = rxPermissions
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // The request's Boolean goes to the static helper together with this call's observer
            // and dialog.
            request.subscribe(aBoolean ->
                    onStoragePermissionResult(rxBasicObserver, progressDialog, aBoolean));
        } else {
            progressDialog.dismiss();
        }
    }

    private void afterInit() {


    }

    /**
     * Runs Glide's clearBitmap on the main thread, shows the passed dialog with the delete
     * message, then deletes on the io scheduler. onNext swaps in the cache-cleared layout;
     * onComplete, which arrives after the worker's two-second sleep, dismisses the dialog.
     */
    private void clearCache(AKeyDialog progressDialog) {
        GlideImageManager.getInstance().clearBitmap();
        View loadingLayout = LayoutInflater.from(this).inflate(LayoutResourceIds.dialog_progressbar_hor, null);
        TextView msg = (TextView) loadingLayout.findViewById(ViewIds.progressbar_title);
        TextView msg2 = (TextView) loadingLayout.findViewById(ViewIds.progressbar_is_doing_something);
        msg.setText(ResourceUtils.getString(context,StringResourceIds.clear_cache));
        msg2.setText(ResourceUtils.getString(context,StringResourceIds.dialog_processbar_delete));
        // Outside touches cannot cancel the dialog while files are being deleted.
        progressDialog.setView(loadingLayout).setCanceledOnTouchOutside(false).show();
        RxObserver<String> rxBasicObserver = new RxObserver<String>() {

            @Override
            public void onNext(String aLong) {
                // Fires once, after all deletion and reinitialisation are done; the dialog then
                // becomes cancellable by an outside touch.
                View loadingLayout = LayoutInflater.from(context).inflate(LayoutResourceIds.dialog_clearcache, null);
                progressDialog.setCanceledOnTouchOutside(true).setView(loadingLayout);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Log.e("SettingsActivity", "remove cache error when clear cache");
            }


            @Override
            public void onComplete() {
                // Reached only after clearAllCacheData sleeps 2000 ms, so the cleared layout stays
                // visible about two seconds.
                progressDialog.dismiss();
            }
        };
        Observable.<String>create(emitter -> clearAllCacheData(emitter)).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(rxBasicObserver);
    }

    /**
     * Deletes every child of the global cache, user root and log folders and keeps those folders
     * themselves. The avatar folder that the size count skips is deleted here as well. The sandbox
     * path is deleted as a whole, and the master key is reset before the user data folder is
     * rebuilt. File.listFiles returns null when a path is not a readable directory; the loop then
     * throws, and Observable.create routes the exception to the observer's onError, which
     * dismisses the dialog.
     */
    private static void clearAllCacheData(@NonNull ObservableEmitter<String> emitter) {
        //全局缓存文件
        File[] files = new File(FileUtil.getGlobalCachePath()).listFiles();
        for (File f : files) {
            FileUtil.deleteFile(f);
        }


        //用户id文件夹
        files = new File(FileUtil.getUserRootPath()).listFiles();
        for (File f : files) {
            FileUtil.deleteFile(f);
        }
        files = new File(FileUtil.getGlobalLogPath()).listFiles();
        for (File f : files) {
            FileUtil.deleteFile(f);
        }
        FileUtil.deleteFile(FileUtil.getSandBoxPath());
        CryptoFileManager.getInstance().setMasterkey(null);
        FileUtil.initUserDataFolder(AppConfigManager.getInstance().getUsername(), false); //重新初始化用户数据
        emitter.onNext("success");
        // Holds back onComplete so the success layout shown by onNext stays up for 2000 ms.
        SystemClock.sleep(2000);
        emitter.onComplete();
    }

    private void openPrivacySetting(View view) {
        Intent intent = new Intent();
        intent.setClass(context, PrivacySettingActivity.class);
        startActivity(intent);
    }

    /**
     * Opens a single chat whose JID is built from the fixed name "customerservice". This row is
     * visible only under the rule checked in init and in the SupportCustomServiceChangeEvent
     * handler.
     */
    private void openCustomerService(View view) {
        AkeyChatUtils.startChatActivity(this,StringUtils.getJidByName("customerservice"),null,"single",null);
    }

    private void openSecuritySetting(View view) {
        Intent intent = new Intent();
        intent.setClass(context, SecuritySettingActivity.class);
        startActivity(intent);
    }

    private void openChatSettings(View view) {
        Intent intent = new Intent();
        intent.setClass(context, ChatSettingActivity.class);
        startActivity(intent);
    }

    private void openSystemSettings(View view) {
        Intent intent = new Intent();
        intent.setClass(context, SystemSettingActivity.class);
        startActivity(intent);
    }

    private void onCleanCacheClick(View view) {
        showClearCacheDialog();
    }

    private void openChangeAccount(View view) {
        Intent changeIntent = new Intent(this, ChangeAccountActivity.class);
        startActivity(changeIntent);
    }

    /**
     * Looks up the discovery record for the current server id and does nothing if none is found.
     * Otherwise it takes the server net info entry selected by getBestAccessServerNetInfo and
     * passes its toString text to DebugActivity under the "text" extra.
     */
    private void openServerNetDebug(View view) {
        AKCDiscoverInstance akcDiscoverInstance = AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(AppConfigManager.getInstance().getServerId());
        if (akcDiscoverInstance != null) {

            Intent intent = new Intent(this, DebugActivity.class);
            ServerNetInfo info = akcDiscoverInstance.getServer_net_info().get(akcDiscoverInstance.getBestAccessServerNetInfo());
            intent.putExtra("text", info.toString());
            startActivity(intent);
        }
    }

    /**
     * Stores night mode in the app config and applies it through
     * AppCompatDelegate.setDefaultNightMode to the app's activities. It is reachable only from the
     * test row that init shows when canShowTest is true.
     */
    private static void enableNightMode(View view) {
        AppConfigManager.getInstance().setAppThemeMode(AppCompatDelegate.MODE_NIGHT_YES);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    /**
     * Fed by the update LiveData. A null bean, an upgrade value of 0, or needHideUpdatePop
     * returning true gives the plain current-version text with no marker. Any other bean shows the
     * new-version text for the bean's target version with a dot to the left.
     */
    private void updateVersionText(UpdateBean bean) {
        if (bean == null || bean.getUpgrade() == 0
                || AppConfigManager.getInstance().needHideUpdatePop(bean)
        ) {
            versionText.setText(String.format(ResourceUtils.getString(context,StringResourceIds.settings_asim_version),
                    AppConfigManager.getInstance().getBigVersion()));
            versionText.setCompoundDrawables(null, null, null, null);
        } else {
            versionText.setText(String.format(ResourceUtils.getString(context,StringResourceIds.settings_asim_new_version),
                    VersionChecker.Companion.getInstance().getBigVersion(bean.getTargetVersion())));
            Drawable drawable = getResources().getDrawable(DrawableResourceIds.shape_update_dot);

            // setCompoundDrawables uses the drawable's own bounds, so they are set from its
            // minimum size here; without this the dot would have empty bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Keeps 8 dp between the dot and the text, converted to pixels.
            versionText.setCompoundDrawablePadding(DensityUtils.dip2px(8.0F));
            versionText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void openMessageNotice(View view) {
        Intent intent = new Intent(this, MessageNoticeSettingActivity.class);
        startActivity(intent);
    }

    /**
     * The url is read from AppConfig once in init and captured by the click lambda; the view
     * argument is not used.
     */
    private void openSelfInformation(String url,View view) {
        AkeyChatUtils.startWebActivity(url,this);
    }

    /**
     * Same as openSelfInformation, but bound to the informationTwo url.
     */
    private void openOtherInformation(String url,View view) {
        AkeyChatUtils.startWebActivity(url,this);
    }
    private void finishActivity(View view) {
        finish();
    }
    /**
     * Returns from the troubleshooting panel, and the title view goes back to finishing the
     * activity when clicked.
     */
    private void showSettingsPanel(View view) {
        bugFixLayout.setVisibility(View.GONE);
        settingLayout.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(v -> finishActivity(v));
        ((TextView) titleBack).setText(ResourceUtils.getString(this,StringResourceIds.settings));
    }
    /**
     * While this panel is shown, clicking the title view returns to the settings panel instead of
     * finishing.
     */
    private void showBugFixPanel(View view) {
        ((TextView) titleBack).setText(ResourceUtils.getString(this,StringResourceIds.lng_maintain_troubleshooting));
        bugFixLayout.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.GONE);
        titleBack.setOnClickListener(v -> showSettingsPanel(v));
    }

    /**
     * Needs the content view to be set first, so onCreate calls it only after setContentView.
     * EventBus registration comes first and is undone in onDestroy.
     */
    private void init() {
        doNotRefreshTitle = true;
        EventBus.getDefault().register(this);

        titleBack = findViewById(ViewIds.tv_title_back);
        uploadBugView = findViewById(ViewIds.upload_bug);

        titleBack.setOnClickListener(v -> onBackClick(v));
        findViewById(ViewIds.logout_btn).setOnClickListener(v -> onLogoutClick(v));

        aboutText = (TextView) findViewById(ViewIds.about_asim_txt);
        aboutText.setText(String.format(ResourceUtils.getString(context,StringResourceIds.about), AKApplication.getAppName()));
        findViewById(ViewIds.ll_about_asim).setOnClickListener( v -> openAboutApp(v));

        versionText = (TextView) findViewById(ViewIds.tv_setting_asim_version);
        versionText.setText(String.format(ResourceUtils.getString(context,StringResourceIds.settings_asim_version), AppConfigManager.getInstance().getBigVersion()));
        versionText.setCompoundDrawables(null, null, null, null);

        privacySettingView = findViewById(ViewIds.privacy_setting_txt);
        privacySettingView.setOnClickListener(v -> openPrivacySetting(v));

        feedbackView = findViewById(ViewIds.feedback_asim_txt);
        feedbackView.setOnClickListener( v -> openCustomerService(v));

        // The feedback row shows only when custom service is supported and normal feedback is not.
        // The SupportCustomServiceChangeEvent handler checks the same rule again.
        if(AppConfigManager.getInstance().isSupportCustomService() && !AppConfigManager.getInstance().supportNormalFeedback()) {
            feedbackView.setVisibility(View.VISIBLE);
        } else {
            feedbackView.setVisibility(View.GONE);
        }

        securitySettingView = findViewById(ViewIds.security_setting_txt);
        securitySettingView.setOnClickListener(v -> openSecuritySetting(v));

        chatSettingView = findViewById(ViewIds.chat_set_txt);
        chatSettingView.setOnClickListener(v -> openChatSettings(v));

        systemSettingView = findViewById(ViewIds.system_set_txt);
        systemSettingView.setOnClickListener(v -> openSystemSettings(v));

        findViewById(ResourceIds.new_general_layout).setOnClickListener(v -> startActivity(new Intent(this, SettingGeneralActivity.class)));
        findViewById(ViewIds.clean_cache).setOnClickListener(v -> onCleanCacheClick(v));

        uploadBugView.setVisibility(View.VISIBLE);
        // throttleFirst drops further taps within one second. Each accepted tap shows a wait
        // dialog, then runs uploadLogFile("manual") on the io scheduler. The success path does
        // nothing here: the wait dialog is closed by the UrlHolder or UploadLogFailedEvent
        // handler, or by onError below.
        RxView.clicks(uploadBugView).throttleFirst(1, TimeUnit.SECONDS).subscribe(new RxObserver<Object>() {
            @Override
            public void onNext(Object o) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getIBaseActivity().showPGDialog(StringResourceIds.please_wait);
                    }
                });

                // The empty string only carries one item, so that map runs the upload on the io
                // scheduler.
                Observable.just("").map(tag -> {
                    FileUtil.uploadLogFile("manual");
                    return tag;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RxObserver<String>() {
                            @Override
                            public void onError(Throwable e) {
                                Log.i("SettingsActivity", "uploadLogFile error is " + e.getMessage());
                                getIBaseActivity().dismissPGDialog();
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(String s) {
                            }
                        });
            }
        });

        findViewById(ViewIds.changeAccount).setOnClickListener(v -> openChangeAccount(v));

        // This row is hidden without any condition.
        findViewById(ViewIds.about_boxtalk).setVisibility(View.GONE);

        View serverNetInfo = findViewById(ViewIds.serverNetDebug);
        final AppConfig appConfig = AppConfig.INSTANCE;
        // The server network debug row and its click handler are set only when canShowAccessInfo
        // is true.
        boolean serverNetInfoEnable = appConfig.canShowAccessInfo();
        if (serverNetInfoEnable) {
            serverNetInfo.setVisibility(View.VISIBLE);
            serverNetInfo.setOnClickListener(v -> openServerNetDebug(v));
        } else {
            serverNetInfo.setVisibility(View.GONE);
        }

        View utest = findViewById(ViewIds.utest);
        if (appConfig.canShowTest()) {
            utest.setVisibility(View.VISIBLE);
            utest.setOnClickListener(v -> enableNightMode(v));
        } else {
            utest.setVisibility(View.GONE);
        }

        // Bound to this activity's lifecycle, so updates arrive only while it is started and the
        // observer is removed on destroy. The current value is delivered when observation becomes
        // active.
        VersionChecker.Companion.getInstance().getUpdateBeanLiveData().observe(this, bean ->
                updateVersionText(bean));

        View setPush = findViewById(ViewIds.setPush);
        setPush.setOnClickListener(v -> openMessageNotice(v));

        // Both urls are read once here; later changes in AppConfig do not reach the click lambdas.
        String urlOne = appConfig.informationOne();
        String urlTwo = appConfig.informationTwo();
        findViewById(ViewIds.information_self).setOnClickListener(v -> openSelfInformation(urlOne,v));
        findViewById(ViewIds.information_other).setOnClickListener(v -> openOtherInformation(urlTwo,v));

        settingLayout = findViewById(ViewIds.layout_setting);
        bugFixLayout = findViewById(ViewIds.layout_bug_fix);
        // The screen starts on the settings panel; showBugFixPanel and showSettingsPanel swap the
        // two.
        bugFixLayout.setVisibility(View.GONE);
        bugFixButton = findViewById(ViewIds.btn_bug_fix);
        titleText = (TextView) findViewById(ViewIds.txt_title);
        bugFixButton.setOnClickListener(v -> showBugFixPanel(v));

        // Taps within 500 ms are dropped, and bindAutoDispose ties the subscription to the
        // activity lifecycle. Each tap calls handleExitProgress with the local-data refresh alert
        // and true; the logout button calls it with the exit text and false.
        Observable<Object> clearCache = RxView.clicks(findViewById(ViewIds.clear_date_btn))
            .throttleFirst(500, TimeUnit.MILLISECONDS);
        clearCache.as(bindAutoDispose()).subscribe(new RxObserver<Object>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }

            @Override
            public void onNext(@NonNull Object o) {
                AkeyChatUtils.handleExitProgress(SettingsActivity.this, getIBaseActivity(),
                        ResourceUtils.getString(context, StringResourceIds.lng_maintain_localdata_refresh_alert), true);
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        // mAbnormalStart is true when onCreate finished early, before the layout and init ran, so
        // the wait dialog is dismissed only after a normal start.
        if (!mAbnormalStart)
            getIBaseActivity().dismissPGDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void onLogoutClick(View view) {

        AkeyChatUtils.handleExitProgress(this, getIBaseActivity(), ResourceUtils.getString(context,StringResourceIds.settings_exit_btn), false);
    }

    private void openAboutApp(View view) {
        Intent intent = new Intent();
        intent.setClass(context, AboutAPPActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            Log.d("SettingsActivity", "savedInstanceState!=null");
            mAbnormalStart = true;
            this.finish();
            return;
        } else {
            mAbnormalStart = false;
        }
        setContentView(LayoutResourceIds.settings_activity);
        init();
        afterInit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VersionRefreshEvent versionRefreshEvent) {
        versionText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.settings_asim_version),
                AppConfigManager.getInstance().getBigVersion()));
        versionText.setCompoundDrawables(null, null, null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UrlHolder event) {
        if (uploadProgressDialog != null) {
            uploadProgressDialog.dismiss();
            uploadProgressDialog = null;
        }
        getIBaseActivity().dismissPGDialog();
        getIBaseActivity().showHintDialog(ResourceUtils.getString(context, StringResourceIds.up_log_success));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadLogProgressEvent event) {
        if (uploadProgressDialog == null) {
            uploadProgressDialog = new AKeyDialog(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(LayoutResourceIds.download_progress_layout, null);
            uploadProgressBar = view.findViewById(ViewIds.number_progress_bar);
            TextView title = (TextView) view.findViewById(ViewIds.download_title);
            title.setText(ResourceUtils.getString(context, StringResourceIds.up_log_to_qiniu));
            uploadProgressDialog.setContentView(view).setCanceledOnTouchOutside(false).show();
        } else {
            uploadProgressBar.setProgress(event.getPrecent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadLogFailedEvent event) {
        if (uploadProgressDialog != null) {
            uploadProgressDialog.dismiss();
            uploadProgressDialog = null;
        }
        getIBaseActivity().dismissPGDialog();
        getIBaseActivity().showHintDialog(ResourceUtils.getString(context, StringResourceIds.up_log_failed));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SupportCustomServiceChangeEvent event) {
        if(AppConfigManager.getInstance().isSupportCustomService() && !AppConfigManager.getInstance().supportNormalFeedback()) {
            feedbackView.setVisibility(View.VISIBLE);
        } else {
            feedbackView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the values from calculateFolderSize, which longSizeToStr formats for display.
     * totalSize is always dataSize plus logSize, and only the two static calculators fill these
     * package-private fields.
     */
    public static class CacheSizes {
        long totalSize;
        long dataSize;
        long logSize;
    }
}
