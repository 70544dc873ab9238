/*
 * Entry screen that routes incoming intents of three kinds: app notices wrapped in an extra,
 * "openreport" deep links, and shared files or text. A wrapped intent is acted on only if it
 * resolves to one of the app's notice screens. When logged in, it closes any open chat with the
 * same peer and fires the notice through a PendingIntent. When logged out, it becomes the intent
 * handed to MainActivity. Deep-link report data is decrypted and stored in AppConfigManager, which
 * sets hasReport. Shared streams are turned into file paths on an io thread and then passed to
 * routeIntent, which handles them in place or starts MainActivity.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.StringResourceIds;
import ak.im.module.OpenReportData;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;
import im.utils.ImageUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import crypto.AesCipherUtil;

import rx.RxObserver;

import com.alibaba.fastjson.JSON;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import org.pjsip.pjsua2.app.CallActivity;
import org.pjsip.pjsua2.app.ThreeTeeCallActivity;

import app.config.AppConfig;

public class JumpActivity extends OldActivity {


    /**
     * True only after a complete openreport link has been decrypted and saved; reset at each
     * onCreate.
     */
    boolean hasReport;
    /**
     * The intent being routed: it starts as getIntent(), is replaced by the wrapped notice intent
     * when logged out, and receives the resolved stream path.
     */
    Intent intent;

    /**
     * 跳转到主界面，或在已登录时直接处理外部数据
     * @param path
     */
    private void routeIntent(String path,boolean isReport){
        // This local intent only launches MainActivity; the field this.intent carries the data and
        // is attached to it as an extra.
        Intent intent = new Intent(JumpActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(!TextUtils.isEmpty(path)) {
            // The resolved path overwrites the original EXTRA_STREAM uri, so later handlers see
            // the path from getFilePathByUri.
            this.intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            Log.i("JumpActivity","check got path-final:"+path);
        }
        Log.i("JumpActivity","action is "+this.intent.getAction());
        // Both checks must hold to handle the data in place, and this branch does not finish this
        // activity. Otherwise MainActivity starts in a cleared task with the routed intent under
        // enter_main_activity_purpose_key.
        if (AKApplication.isAppHadLogin() && AppConfigManager.getInstance().isLoginByFeedBack()) {
            if(isReport){
                AkeyChatUtils.checkReportAfterLogin(getIBaseActivity(), true);
            }else {
                AkeyChatUtils.handleOutsideIntent(this.intent,JumpActivity.this);
            }
        } else {
            intent.putExtra("enter_main_activity_purpose_key", this.intent);
            startActivity(intent);
            finish();
            this.overridePendingTransition(0, 0);
        }
    }


    /** The screens that the app's own notices open; no other nested intent is sent on. */
    private static final Class<?>[] NOTICE_TARGETS = {BaseChatActivity.class, AChatActivity.class,
            NotificationListActivity.class, UnStableInCallScreen.class, ThreeTeeCallActivity.class, CallActivity.class};

    /**
     * Unresolvable targets and targets in another package are rejected. A subclass of a listed
     * screen also passes, because each entry is checked with isAssignableFrom. A class that cannot
     * be loaded is logged and rejected.
     */
    private boolean isNoticeIntent(Intent target) {
        ComponentName cn = target.resolveActivity(getPackageManager());
        if (cn == null || !getPackageName().equals(cn.getPackageName())) {
            return false;
        }
        try {
            Class<?> c = Class.forName(cn.getClassName());
            for (Class<?> t : NOTICE_TARGETS) {
                if (t.isAssignableFrom(c)) {
                    return true;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called inside map on the io scheduler, so the blocking wait below does not hold the main
     * thread.
     */
    private static String prepareFilePath(String type, String path) throws InterruptedException {

        // heic/heif 图片先转成 jpg
        if (!TextUtils.isEmpty(type) && type.startsWith("image/")) {
            // The extension check is case-insensitive, so "IMG.HEIC" also matches.
            String p = path.toLowerCase();
            if (p.endsWith(".heic") || p.endsWith(".heif")) {
                try {
                    Log.i("JumpActivity", "deal heic file:" + path);
                    // A conversion failure is only logged; the same path string is returned
                    // whether or not conversion succeeds.
                    ImageUtil.changeImageToJpg(path, true);
                } catch (Exception e) {
                    Log.i("JumpActivity", "deal heic file failed:" + e.getMessage());
                }
            }
        }
        // 如果连接还未准备好，等待连接准备好之后再进行后续的处理
        int total_wait_seconds = 0;
        // Waits in 1-second steps until the XMPP connection is effective, for at most 10 steps,
        // and only while logged in. For example, if the connection becomes effective at 3.5 s, the
        // loop sleeps 4 times.
        while (!ConnectionManager.XmppConnectionManager.getInstance().isEffective() && total_wait_seconds < 10&&
                AKApplication.isAppHadLogin()){
            total_wait_seconds++;
            Thread.sleep(1000);
        }

        return path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("JumpActivity","onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.intent = getIntent();
        hasReport = false;
        // Extra key for a wrapped intent; a nested intent that fails isNoticeIntent is ignored and
        // falls through to the normal handling below.
        Intent i = this.intent.getParcelableExtra("anVtcF9pbnRlbnQ=");
        if (i != null && isNoticeIntent(i)) {
            try {
                if(AKApplication.isAppHadLogin()) {
                    // finish() only schedules the close; the rest of this block still runs.
                    JumpActivity.this.finish();
                    try {
                        String with = "";
                        // The peer id is chosen by chat type; any other type leaves it empty, so
                        // no chat is closed.
                        String chat_type = i.getStringExtra("message.prop.chattype");
                        if ("group".equals(chat_type)) {
                            with = i.getStringExtra("aim_group");
                        } else if ("feedback".equals(chat_type) || "single".equals(chat_type) ) {
                            with = i.getStringExtra("aim_user");
                        }
                        if (!TextUtils.isEmpty(with)) {
                            // Closes only the first open chat activity whose peer matches, so the
                            // notice opens that conversation fresh.
                            for (WeakReference<Activity> weakReference : AKApplication.getActivityList()) {
                                if (weakReference.get() instanceof BaseChatActivity) {
                                    BaseChatActivity activity = (BaseChatActivity) weakReference.get();
                                    Log.debug("JumpActivity","lwx with is "+with+",activity with "+activity.getWith());
                                    //只关闭此会话的Activity
                                    if (with.equals(activity.getWith())) {
                                        activity.finish();
                                        break;
                                    }
                                }
                            }
                        }

                        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of a
                        // matching pending intent; FLAG_IMMUTABLE is added from API 23 (M).
                        PendingIntent pi = PendingIntent.getActivity(JumpActivity.this, 0, i, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                        pi.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }else {
                    this.intent = i;
                    routeIntent(null, hasReport);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.w("JumpActivity","handle internal intent");
            // Notice intents never reach the deep-link or share handling below.
            return;
        }
        Uri uri = this.intent.getData();
        if (uri != null) {
            String type = uri.getQueryParameter("type");
            if (!TextUtils.isEmpty(type) && "openreport".equals(type)) {
                String phoneNum = uri.getQueryParameter("phoneNum");
                String serverId = uri.getQueryParameter("serverId");
                String token = uri.getQueryParameter("ccc");
                try {
                    AppConfig config = AppConfig.INSTANCE;
                    // Both values use the same configured key and nonce. Any failure nulls both,
                    // so the completeness check below rejects the link.
                    serverId = AesCipherUtil.decryptGcm(serverId, config.ReportGCMKey(), config.ReportGCMNonce(), "AKeyReport");
                    phoneNum = AesCipherUtil.decryptGcm(phoneNum, config.ReportGCMKey(), config.ReportGCMNonce(), "AKeyReport");
                } catch (Exception e) {
                    e.printStackTrace();
                    serverId = null;
                    phoneNum = null;
                }
                String url = uri.getQueryParameter("url");
                // All four values must be non-empty; otherwise the link is ignored and hasReport
                // stays false.
                if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(url)) {
                    // serverId is lower-cased and trimmed, and the record is stamped with
                    // TimeUtils.getRightTime().
                    OpenReportData reportData = new OpenReportData(serverId.toLowerCase().trim(), phoneNum, token, url, TimeUtils.getRightTime(), false, 0);
                    AppConfigManager.getInstance().setOpenReportData(reportData, true);
                    Log.debug("JumpActivity","OpenReportData:"+ JSON.toJSONString(reportData));
                    hasReport = true;
                }
            }
        }

        // Despite the variable name, this holds the intent's MIME type.
        String action = this.intent.getType();
        Uri stream = this.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Treated as a stream share unless the type contains "text" and there is no stream. For
        // example, "text/plain" with no stream takes the else branch, while "image/jpeg" with a
        // stream is resolved to a path. A missing type with no stream is routed unchanged.
        if(action==null||!action.contains("text")||(stream!=null&&!TextUtils.isEmpty(stream.toString()))){
            if(stream==null){
                Log.w("JumpActivity", "is other intent");
                routeIntent(null,hasReport);
                return ;
            }
            Log.i("JumpActivity", "check got path-before:" + stream.getPath()+",type is "+action);
            // Path lookup and prepareFilePath run on io and the callbacks on the main thread; the
            // wait dialog is shown on subscribe and dismissed on completion or error.
            AkeyChatUtils.getFilePathByUri(this, stream)
                    .map(s -> prepareFilePath(action, s))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            getIBaseActivity().showPGDialog(null, ResourceUtils.getString(activityContext,StringResourceIds.please_wait));
                        }

                        @Override
                        public void onNext(String str) {
                            routeIntent(str,hasReport);
                        }

                        @Override
                        public void onError(Throwable e) {
                            getIBaseActivity().dismissPGDialog();
                            // On failure the original intent is still routed, only without a
                            // resolved path.
                            routeIntent(null,hasReport);
                        }

                        @Override
                        public void onComplete() {
                            getIBaseActivity().dismissPGDialog();
                        }
                    });
        } else {
            routeIntent(null, hasReport);
            Log.w("JumpActivity","we think it is txt share action");
        }
    }
}
