/*
 * Shows an about screen with the app name and version, a hotline, a record number chosen by flavor
 * and agreement text, plus links to the terms, the privacy policy, a rating dialog and the desktop
 * download page. Update state comes from VersionChecker's LiveData. updateVersionView shows either
 * the current version or a new-version label with a dot. It opens the update dialog only when
 * showUpdatePopup was set, either by a tap on the update row or by the delayed check that runs
 * when the intent's purpose is check_app_ver. Tapping the version text five times reveals the full
 * build string. onDestroy cancels the timer, dismisses the dialog and unregisters from EventBus.
 */
package ak.im.ui.activity.settings;

import ak.application.AKApplication;
import app.im.FeedBackActivity;
import app.im.StringResourceIds;
import ak.im.module.Server;
import ak.im.module.UpdateBean;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.VersionChecker;
import ak.im.ui.activity.SwipeBackActivity;
import ak.im.ui.activity.WebViewActivity;
import app.im.ui.view.UpdateDialog;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.DensityUtils;
import im.utils.TimeUtils;
import app.im.DrawableResources;
import app.im.ResourceIds;
import app.im.LayoutResources;
import event.VersionRefreshEvent;
import app.config.AppConfig;
import flavor.AppFlavor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 关于应用
 */
public class AboutAPPActivity extends SwipeBackActivity {
    private TextView backButton = null;
    private TextView appNameText = null;
    private TextView appVerText = null;
    private TextView asimVersionText;
    /**
     * Created lazily by checkUpdate or updateVersionView and shared, so both reuse one dialog; it
     * is dismissed in onDestroy.
     */
    private UpdateDialog updateDialog;
    /**
     * Holds the one-second startup check, so onDestroy can cancel it if the activity closes before
     * it fires.
     */
    private Disposable checkTimerDisposable;
    private View serviceTermsView;
    private boolean checkVersionOnStart = false;
    /**
     * checkUpdate sets this, and updateVersionView clears it once it opens the dialog, so each
     * request opens the dialog at most once.
     */
    private boolean showUpdatePopup = false; // 是否显示升级提示

    /**
     * Counts taps on the version text; onVersionClicked resets it to 0 after the fifth tap.
     */
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_about_app);
        init();

        TextView customPhoneView = (TextView) findViewById(ResourceIds.custom_phone);
        String kefu = AppConfig.INSTANCE.hotline();
        // An empty hotline from AppConfig hides the phone row instead of showing a blank number.
        if (kefu.length() == 0) {
            customPhoneView.setVisibility(View.GONE);
        } else {
            customPhoneView.setText(ResourceUtils.getString(context,
            StringResourceIds.custom_phone, kefu));
        }

        TextView recordNumberView = (TextView) findViewById(ResourceIds.record_number);
        String recordNum = "";
        // Each listed flavor gets its own record string; any other flavor leaves it empty, and the
        // row is then hidden.
        if (AppFlavor.isFlavor("enterprise")) {
            recordNum = "ICP \u5907\u6848\u53f7\uff1a\u6d59ICP\u590715007747\u53f7-52A";
        } else if (AppFlavor.isFlavor("boxtalk")) {
            recordNum = "ICP \u5907\u6848\u53f7\uff1a\u6d59ICP\u590715007747\u53f7-53A";
        } else if (AppFlavor.isFlavor("gov")) {
            recordNum = "ICP \u5907\u6848\u53f7\uff1a\u6d59ICP\u590715007747\u53f7-54A";
        } else if (AppFlavor.isFlavor("anxintong")) {
            recordNum = "ICP \u5907\u6848\u53f7\uff1a\u6d59ICP\u590715007747\u53f7-55A";
        } else if (AppFlavor.isFlavor("carrot")) {
            recordNum = "ICP \u5907\u6848\u53f7\uff1a\u6d59ICP\u590715007747\u53f7-56A";
        } else if (AppFlavor.isFlavor("zenchat")) {
            recordNum = "ICP \u5907\u6848\u53f7\uff1a\u6d59ICP\u59072024058909\u53f7-3A";
        }
        recordNumberView.setText(recordNum);
        if (TextUtils.isEmpty(recordNum)) recordNumberView.setVisibility(View.GONE);
        recordNumberView.setOnClickListener(this::openRecordNumber);

        // Pairs with the unregister call in onDestroy and is what lets onEventMainThread receive
        // VersionRefreshEvent.
        EventBusHelper.register(this);
    }

    private void openRecordNumber(View v) {
        String url = "https://beian.miit.gov.cn";
        AkeyChatUtils.startOutsideWeb(url, this);
    }

    private void checkUpdate() {
        // Reuses a dialog already created, whether here or in updateVersionView.
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(getIBaseActivity());
        }
        updateDialog.startCheckVersion(true, "");
        // With the flag set, the next update result that updateVersionView handles will open the
        // dialog instead of only changing the label.
        showUpdatePopup = true;
    }

    private void init() {
        serviceTermsView = findViewById(ResourceIds.service_terms);
        backButton = (TextView) findViewById(ResourceIds.tv_title_back);
        appNameText = (TextView) findViewById(ResourceIds.asim_name_tv);

        asimVersionText = (TextView) findViewById(ResourceIds.tv_about_asim_version);
        // Starts with the plain version label; updateVersionView may later swap in the new-version
        // form.
        asimVersionText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.settings_asim_version), AppConfigManager.getInstance().getBigVersion()));
        asimVersionText.setCompoundDrawables(null, null, null, null);
        appNameText.setText(AKApplication.getAppName());
        // In project mode the x_project_mode_x string is appended to the trimmed app name.
        if (AppConfigManager.getInstance().isProjectMode()) {
            String projectSuffix = appNameText.getText().toString().trim();
            projectSuffix += ResourceUtils.getString(context, StringResourceIds.x_project_mode_x);
            appNameText.setText(projectSuffix);
        }
        backButton.setOnClickListener(this::onBackClicked);

        // 版本升级
        View updateVersionLayout = findViewById(ResourceIds.ll_update_ver);
        // The update row is hidden when AppConfig disallows in-app upgrade.
        if (!AppConfig.INSTANCE.canInAppUpgrade()) {
            updateVersionLayout.setVisibility(View.GONE);
        }
        updateVersionLayout.setOnClickListener(this::onUpdateClicked);

        // 功能简介
        View featureIntroduceView = findViewById(ResourceIds.feature_introduce_txt);
        featureIntroduceView.setOnClickListener(this::openFeatureIntro);

        // 服务条款
        TextView agreementTV = findViewById(ResourceIds.tv_agreement);
        Server server = AppConfigManager.getInstance().getServer();
        // Without a server, the agreement text is left unchanged; otherwise the current year and
        // the server's provider name are filled into the agreement_bases string.
        if (server != null) {
            //真实年份
            String year = TimeUtils.getYear(TimeUtils.getRightTime()) + "";
            String corporationName = server.getProviderName();
            String agreementTXT = ResourceUtils.getString(context, StringResourceIds.agreement_bases, year, corporationName);
            agreementTV.setText(agreementTXT);
        }

        featureIntroduceView.setVisibility(View.GONE);
        serviceTermsView.setOnClickListener(this::openServiceTerms);


        // 隐私政策
        findViewById(ResourceIds.tv_privacy).setOnClickListener(this::openPrivacyPolicy);

        appVerText = (TextView) findViewById(ResourceIds.app_ver_txt);
        // Both suffixes are fixed here: -D for debug builds and -normal for two flavors, each
        // empty otherwise.
        final String isTest = AKApplication.isAppDebug() ? "-D" : "";
        final String isNorm = AppFlavor.isFlavor("enterprise") || AppFlavor.isFlavor("carrot") ? "-normal" : "";
        final String appName = ResourceUtils.getString(context, StringResourceIds.app_en_name_in_version);
        final String version = AppConfigManager.getInstance().getVersion();
        final String bigVersion = AppConfigManager.getInstance().getBigVersion();
        final int appVersion = AKApplication.getAppVersionCode();
        // The values are captured once at init, so a tap shows what was configured when the screen
        // opened.
        appVerText.setOnClickListener(v -> onVersionClicked(appName, bigVersion, version, appVersion, isTest, isNorm, v));
        // Initially only the big version is shown; the full string needs the tap sequence handled
        // in onVersionClicked.
        appVerText.setText(appName + " " + bigVersion);

        // 要求检查版本时，延迟1秒自动检测
        String purpose = getIntent().getStringExtra("purpose");
        if ("check_app_ver".equals(purpose)) {
            checkVersionOnStart = true;
            // The timer fires once after one second on an IO thread, and observeOn moves
            // onCheckTimer to the main thread because it creates and drives the dialog.
            checkTimerDisposable = Observable.timer(1, TimeUnit.SECONDS, Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onCheckTimer);
        }
        // Observed with this activity as lifecycle owner, so updates stop once it is destroyed;
        // LiveData also delivers any value it already holds when observation starts.
        VersionChecker.Companion.getInstance().getUpdateBeanLiveData().observe(this, (data) -> this.updateVersionView(data));

        // 评分
        findViewById(ResourceIds.to_rate).setOnClickListener(this::showRateDialog);

        // 下载桌面端
        findViewById(ResourceIds.btn_down_load_desktop).setOnClickListener(this::openDesktopDownload);
    }

    private void onCheckTimer(Long n) {
        checkUpdate();
    }

    private void updateVersionView(UpdateBean data) {
        // Three cases keep the plain label with no dot: no data, upgrade equal to 0, or
        // VersionChecker asking to hide the popup while no check was requested. For example, when
        // needHideUpdatePop returns true, the same data gives the plain label on arrival but the
        // new-version label and dialog after a tap on the update row.
        if (data == null // 没有版本更新信息
                || data.getUpgrade() == 0 // 没有新版本
                || (AppConfigManager.getInstance().needHideUpdatePop(data) && !showUpdatePopup) // 不用显示弹框，也不用显示提示
                ) {
            asimVersionText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.settings_asim_version), AppConfigManager.getInstance().getBigVersion()));
            asimVersionText.setCompoundDrawables(null, null, null, null);
        } else {
            VersionChecker manager = VersionChecker.Companion.getInstance();
            asimVersionText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.settings_asim_new_version), manager.getBigVersion(data.getTargetVersion())));

            Drawable drawable = getResources().getDrawable(DrawableResources.shape_update_dot);
            // setCompoundDrawables uses the drawable's own bounds, so the dot is sized to its
            // minimum width and height, with 8 dp of padding separating it from the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            asimVersionText.setCompoundDrawablePadding(DensityUtils.dip2px(8.0F));
            asimVersionText.setCompoundDrawables(drawable, null, null, null);
            // The flag is cleared and VersionChecker records that a prompt was shown, so later
            // LiveData updates change only the label.
            if (showUpdatePopup) {
                if (updateDialog == null) {
                    updateDialog = new UpdateDialog(getIBaseActivity());
                }
                updateDialog.init(true, true);
                showUpdatePopup = false;
                VersionChecker.Companion.getInstance().setHasShownAuto(true);
            }
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onVersionClicked(String appName, String bigVersion, String version, int appVersion, String isTest, String isNorm, View v) {
        // Taps one to four only increment the counter and keep the short label. The fifth tap,
        // with the count already at 4, shows name, version, build code and suffixes, for example
        // "Name 1.2.3-45-D", then resets the count to 0 so the cycle restarts.
        if (clickCount < 4) {
            clickCount++;
            appVerText.setText(appName + " " + bigVersion);
        } else {
            appVerText.setVisibility(View.VISIBLE);
            appVerText.setText(appName + " " + version + "-" + appVersion + isTest + isNorm);
            clickCount = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is non-null only when the startup check was scheduled.
        if (checkTimerDisposable != null) {
            checkTimerDisposable.dispose();
        }
        if (updateDialog != null) {
            updateDialog.dismissAll();
        }
        EventBusHelper.unregister(this);
    }

    // 恢复版本号显示，去掉新版本提示样式
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VersionRefreshEvent event) {
        asimVersionText.setText(String.format(ResourceUtils.getString(context, StringResourceIds
                .settings_asim_version), AppConfigManager.getInstance().getBigVersion()));
        asimVersionText.setCompoundDrawables(null, null, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void onGoodRate(Dialog dialog, View v) {
        dialog.dismiss();
        AkeyChatUtils.goToMarket(AboutAPPActivity.this);
    }

    private void onBadRate(Dialog dialog, View v) {
        dialog.dismiss();
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivity(intent);
    }

    private static void onCancelRate(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void showRateDialog(View v) {
        Dialog dialog = new Dialog(this);
        // A transparent window background leaves the inflated layout to define the dialog's
        // visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = this.getLayoutInflater().inflate(LayoutResources.rate_layout_dialog, null);
        // Each button dismisses the dialog first: good opens the app market, bad opens the
        // feedback screen, and cancel only dismisses.
        view.findViewById(ResourceIds.good).setOnClickListener(v1 -> onGoodRate(dialog, v1));
        view.findViewById(ResourceIds.bad).setOnClickListener(v1 -> onBadRate(dialog, v1));
        view.findViewById(ResourceIds.cancel).setOnClickListener(v1 -> onCancelRate(dialog, v1));
        dialog.setContentView(view);
        dialog.show();
    }


    private void openDesktopDownload(View v) {
        String desktopDownloadPage = AppConfig.INSTANCE.downloadDesktopPage();
        StringBuilder sb = new StringBuilder();
        // The configured page gets the lowercase interface language, a fixed product value and the
        // current time as query parameters, so the t value differs on every call.
        sb.append(desktopDownloadPage).append("?lang=").
                append(AkeyChatUtils.getLanForInterface().toLowerCase()).
                append("&product=zenchat").append("&t=").append(TimeUtils.getRightTime());
        AkeyChatUtils.startWebActivity(sb.toString(), this);
    }

    private void onUpdateClicked(View v) {
        checkUpdate();
    }

    private void openFeatureIntro(View v) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The pages opened here, by openServiceTerms and by openPrivacyPolicy differ only in the
        // purpose extra passed to WebViewActivity.
        intent.putExtra("purpose", "0a9605c6e4f5d5b4");
        startActivity(intent);
    }

    private void openServiceTerms(View v) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("purpose", "62c151646774c20e");
        startActivity(intent);
    }

    private void openPrivacyPolicy(View v) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("purpose", "234fr56gce5gc5t5");
        startActivity(intent);
    }
}
