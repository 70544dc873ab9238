/*
 * Handles a newly authenticated XMPP connection: it prepares local storage, pulls the account's
 * data from the server, then switches on the online-only features. newConnection is the entry
 * point; on the first connection of the process it opens the per-user database and folders, then
 * either defers all syncing (app in background and leaving allowed) or queries the key bundle and
 * hands off to syncAfterLogin. syncAfterLogin loads local caches, runs the sync-all and session
 * syncs through XmppTaskExecutor, stops if either fails, and then fires login events, push, VoIP,
 * ping and reports. State is shared through AKApplication flags and AppConfigManager, so call
 * order matters.
 */
package ak.im.listener;

import ak.application.AKApplication;
import app.db.DataBaseHelper;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.AKSessionBean;
import ak.im.module.ChatMessage;
import ak.im.module.NewAuthInfoResult;
import ak.im.module.RestfulResult;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.module.UserFolderItem;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BotManager;
import im.sdk.manager.ChannelManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.EmoticonManager;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.IntentManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.PrivateInfoManager;
import im.sdk.manager.ReOperationManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.SyncManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.WorkflowManager;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.UserConflictActivity;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FaceConversionUtil;
import im.utils.FileUtil;
import im.utils.HttpURLTools;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import ak.retrofit.GetAuthInfoAPI;
import app.smack.LoginErrorCode;
import app.smack.ReliabilityRegisterIQ;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.callback.FileUploader;
import app.callback.UploadCallback;
import app.callback.XmppTaskExecutor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.config.AppConfig;
import app.config.CheckpointGroup;
import app.config.NetworkUtils;

import app.ui.callback.ConnectionListener;

import event.AfterLoginEvent;
import event.BackgroundLoginEvent;
import event.FeedbackReadyEvent;
import event.GroupChangedEvent;
import event.LeaveStateEvent;
import app.event.LoginBeginEvent;
import event.LoginFinishedEvent;
import app.event.LoginPageRefreshEvent;
import app.event.OnlineSceneEvent;
import event.ReloginSyncedEvent;
import event.ServiceActionEvent;
import app.event.PresenceStatusEvent;
import event.SyncAllDoneEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import rx.RxObserver;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.pjsip.pjsua2.app.VoIpManager;

import app.push.PushManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * xmpp连接监听回调
 */
public class AKConnectedListener extends ConnectionListener {

    /**
     * Tag passed to every Log call made by this listener.
     */
    private String logTag = "AKConnectedListener";
    /**
     * Context from the constructor; used to open the database, initialise workflow data, arm the
     * keep-alive alarm and send the broadcast that stops the core service's foreground task.
     */
    private Context context;

    public AKConnectedListener(Context current_context) {
        context = current_context;
    }

    /**
     * Opens the per-user SQLite database at schema version 106 and hands the one helper to each
     * manager that keeps local data, timing the work under CHECKPOINT_INITDB. If the disk is full
     * while a manager initialises, login is switched off, a LoginErrorCode 910 with the no-space
     * message is posted and the exception is rethrown, so newConnection stops before any sync. The
     * finally block ends the timing whether or not that failure happened.
     */
    private void initDatabase() {
        int DATABASE_VERSION = 106;
        AKCCheckPoint.initCheckActionSinglePoint("CHECKPOINT_INITDB");
        String currrentLoginName = AppConfigManager.getInstance().getUsername();
        String oldUserName = AppConfigManager.getInstance().getOldUsername();
        DataBaseHelper.initDBHelper(context, oldUserName, currrentLoginName, DATABASE_VERSION);
        DataBaseHelper dbHelper = DataBaseHelper.getDataBaseHelper();
        try {
            UserManager.getInstance().initDbhelper(dbHelper);
            GroupManager.getInstance().initDbHelper(dbHelper);
            NoticeManager.getInstance().init(dbHelper);
            MessageManager.getInstance().init(context, dbHelper);
            SessionManager.getInstance().init(dbHelper);
            AppConfigManager.getInstance().initDBHelper(dbHelper);
            PrivateInfoManager.Companion.getInstance().initDbhelper(dbHelper);
        } catch (SQLiteFullException e) {
            ConnectionManager.Companion.getInstance().setDoLogin(false);
            EventBusHelper.sendEvent(new LoginErrorCode(910, StringUtils.getStrByResId(StringResourceIds.sdcard_no_enough_space)));
            throw e;
        }finally {
            // When endCheckActionSinglePoint returns null, no metric is sent; otherwise its total
            // goes out as metric "1".
            final CheckpointGroup cp = AKCCheckPoint.endCheckActionSinglePoint("CHECKPOINT_INITDB");
            if (cp != null) {
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                    {
                        put("t", "1");
                        put("tt", cp.total2() + "");
                    }
                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC.getValue());
            }
        }
    }

    // trimmed, lower-cased, at most 64 chars
    private String normalizeValue(String value) {
        // A null or empty value maps to "", so callers can put the result straight into JSON; e.g.
        // "  ABC-1 " becomes "abc-1".
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String normalized = value.trim().toLowerCase();
        // Only values longer than 64 characters after trimming are cut, e.g. a 70-character model
        // string loses its last 6 characters.
        return normalized.length() > 64 ? normalized.substring(0, 64) : normalized;
    }

    /**
     * @param current_connection xmpp当前连接
     */
    private void registerPushAfterConnect(XMPPConnection current_connection) {
        // Connect-time registration passes user_clicked as false; the feedback branch of
        // syncAfterLogin calls registerPushToServer with true instead.
        registerPushToServer(current_connection, false);
    }

    /**
     * Asks PushManager to register for push, then sends a ReliabilityRegisterIQ "add" stanza on
     * the given connection. An exception from either step is only logged, so push trouble does not
     * block login; if the first step throws, the stanza is not sent.
     */
    private void registerPushToServer(XMPPConnection conn, boolean user_clicked) {
        try {
            PushManager.holder.getInstance().maybeRegisterPushToServer(user_clicked);
            //reliability push
            conn.sendStanza(new ReliabilityRegisterIQ("add"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(logTag, "add push error");
        }
    }

    /**
     * Sends the device profile together with role and resource details to the device-profile log
     * topic. A failed role lookup is swallowed so the report still goes out with the defaults, an
     * empty role id and trust_role "-1"; when the role is found trust_role becomes "1" or "0" from
     * isTrustdevicelogin.
     */
    private void reportDeviceProfile() {
        try {
            JSON payloadJson = buildDeviceProfile();
            String roleId = "";
            String trustRoleLoginDevice = "-1";
            try {
                User userMe = UserManager.getInstance().getUserMe();
                if (userMe != null) {
                    roleId = userMe.getUser_role_id();
                    Role role = RoleManager.getInstance().getRoleById(roleId);
                    if (role != null) {
                        trustRoleLoginDevice = role.isTrustdevicelogin() ? "1" : "0";
                    }
                }
            } catch (Exception e) {
                //ignore
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("payload", payloadJson.toJSONString());
            map.put("payload_ver", "1");
            // getUser_role_id may give null, which is sent as an empty string.
            map.put("role_id", roleId == null ? "" : roleId);
            map.put("trust_role", trustRoleLoginDevice);
            String current_resource = AppConfigManager.getInstance().getDeviceUUID(false);
            String new_resource = AppConfigManager.getInstance().getDeviceUUID(true);
            Log.debug(AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MAIN_DEVICE_PROFILE.name(),
                    "currentR:" + current_resource + ",newR:" + new_resource);
            // resource_uuid is added only when both the current and the newly derived device UUID
            // exist and differ; equal or missing values leave the key out.
            if (current_resource != null && new_resource != null && !current_resource.equals(new_resource)) {
                map.put("resource_uuid", new_resource);
            }
            map.put("had_resore", AppConfigManager.getInstance().dataLoaded ? "1" : "0");
            map.put("channel", "0");
            AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MAIN_DEVICE_PROFILE.getValue());
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * Runs reportDeviceProfile once on the io scheduler so JSON building and system-service calls
     * stay off the login thread; errors from the task or from subscribing are only logged.
     */
    private void reportDeviceProfileInBackground() {
        try {
            Observable.just(0).subscribeOn(Schedulers.io()).subscribe(new RxObserver<Integer>() {
                @Override
                public void onNext(Integer o) {
                    reportDeviceProfile();
                }

                @Override
                public void onError(Throwable e) {
                    AkeyChatUtils.logException(e);
                }
            });
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * Initialises the VoIP stack with the application context on the io scheduler and logs the
     * result on the main thread. attempt 0 is the first try; an error on it triggers exactly one
     * retry with attempt 1, and an error on attempt 1 is only logged, so each call makes at most
     * two tries.
     */
    private void initPjsip(final int attempt) {
        Log.i(logTag, "start pjsip");
        try {
            Observable.just(attempt).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer integer) throws Exception {
                    VoIpManager.getInstance().init(AppContextHolder.get());
                    return integer;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Integer>() {
                @Override
                public void onNext(Integer o) {
                    Log.i(logTag, "init pjsip end " + o);
                }

                @Override
                public void onError(Throwable e) {
                    Log.i(logTag, "init pjsip failed ,error is " + e.getMessage());
                    if (attempt == 0) {
                        initPjsip(1);
                    }
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Snaps a raw densityDpi to the nearest listed bucket. Ties keep the lower bucket because only
     * a strictly smaller difference replaces the best so far: 400 dpi is 80 away from both 320 and
     * 480 and yields 320; 180 yields 160 (20 against 33 for 213). Values below 120 or above 640
     * clamp to those ends.
     */
    private int nearestDensityBucket(int densityDpi) {
        int[] buckets = {120, 160, 213, 240, 320, 480, 640};
        int nearest = buckets[0];
        int minDiff = Math.abs(densityDpi - nearest);
        for (int bucket : buckets) {
            int diff = Math.abs(densityDpi - bucket);
            if (diff < minDiff) {
                minDiff = diff;
                nearest = bucket;
            }
        }
        return nearest;
    }

    /**
     * Reports total RAM as a coarse label rather than the exact size. totalMem is divided by 1 GiB
     * with integer division, so the fraction is dropped before comparing: 3.8 GiB becomes 3 and
     * gives "4GB", 5.7 GiB gives "6GB", 12.9 GiB becomes 12 and gives "12GB", and 13 GiB or more
     * gives "16GB". A missing service or any exception gives "" instead of failing the profile.
     */
    private String memoryBucket() {
        try {
            ActivityManager activityManager = (ActivityManager) AppContextHolder.get()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return "";
            }
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            long totalGb = memoryInfo.totalMem / (1024L * 1024L * 1024L);
            if (totalGb <= 4L) {
                return "4GB";
            }
            if (totalGb <= 6L) {
                return "6GB";
            }
            if (totalGb <= 8L) {
                return "8GB";
            }
            if (totalGb <= 12L) {
                return "12GB";
            }
            return "16GB";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uploads the avatar pictures picked before sign-up, now that the account exists; nothing
     * happens unless both the original and thumbnail temp files are valid. Results arrive per tag:
     * numorder_1 stores the original URL on userMe, numorder_2 stores the thumbnail URL, deletes
     * both temp files, sends the public-info update and runs syncAfterLogin, in addition to the
     * syncAfterLogin call newConnection makes itself. Upload failures are only logged and leave
     * the temp files in place.
     */
    private void uploadAvatarBeforeSignUp(final XMPPConnection connection, final boolean appHadLogin) {
        final User userMe = UserManager.getInstance().getUserMe();
        final String originalPath = FileUtil.getAvatarTempImageNameBeforeSignUp();
        final String thumbPath = FileUtil.getAvatarTempImageNameForThumbBeforeSignUp();
        if (FileUtil.checkPathValid(originalPath) && FileUtil.checkPathValid(thumbPath)) {
            Uri[] uris = {Uri.fromFile(new File(originalPath)), Uri.fromFile(new File(thumbPath))};
            new FileUploader(AppContextHolder.get(), uris, new UploadCallback() {
                @Override
                public void onFailure(Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    Log.w(logTag, "oops terrible");
                }

                @Override
                public void onProcess(long current, long total) {
                    Log.i(logTag, "onProgress......");
                }

                @Override
                public void onSuccess(String tag, String url) {
                    // Each returned URL goes through getRealUrl before it is stored on the user.
                    String realUrl = GlideImageManager.getInstance().getRealUrl(url);
                    if (tag != null) {
                        if (tag.equals("numorder_1")) {
                            userMe.setHeadImgOrignal(realUrl);
                            Log.i(logTag, "get uplaod avatarUrl origin url:" + realUrl);
                        } else if (tag.equals("numorder_2")) {
                            Log.i(logTag, "get uplaod avatarUrl thumb url:" + realUrl);
                            userMe.setHeadImgThumb(realUrl);
                            FileUtil.deleteFile(originalPath);
                            FileUtil.deleteFile(thumbPath);
                            UserManager.getInstance().updateUserPublicInfo(userMe, 1, null);
                            syncAfterLogin(connection, appHadLogin);
                        }
                    }
                }
            }, Akeychat.ChatType.SingleChat, true).exec();
        }
    }

    /**
     * Builds the schema-1 device profile: normalised Build fields, SDK level, screen size with
     * density bucket, sorted ABI list and memory bucket. The screen object is added only when both
     * pixel sizes are positive, so missing DisplayMetrics drop "screen" entirely instead of
     * reporting zeros.
     */
    private JSONObject buildDeviceProfile() {
        JSONObject profile = new JSONObject();
        profile.put("schema_version", 1);
        JSONObject build = new JSONObject();
        build.put("manufacturer", normalizeValue(Build.MANUFACTURER));
        build.put("brand", normalizeValue(Build.BRAND));
        build.put("model", normalizeValue(Build.MODEL));
        build.put("device", normalizeValue(Build.DEVICE));
        build.put("board", normalizeValue(Build.BOARD));
        build.put("hardware", normalizeValue(Build.HARDWARE));
        build.put("product", normalizeValue(Build.PRODUCT));
        profile.put("build", build);
        JSONObject system = new JSONObject();
        system.put("sdk_int", Build.VERSION.SDK_INT);
        profile.put("system", system);
        JSONObject screen = new JSONObject();
        DisplayMetrics displayMetrics = AppContextHolder.get().getResources().getDisplayMetrics();
        int width = displayMetrics != null ? displayMetrics.widthPixels : 0;
        int height = displayMetrics != null ? displayMetrics.heightPixels : 0;
        if (width > 0 && height > 0) {
            screen.put("width_px", width);
            screen.put("height_px", height);
            screen.put("density_bucket", nearestDensityBucket(displayMetrics.densityDpi));
            profile.put("screen", screen);
        }
        JSONArray abiArray = new JSONArray();
        // Sorting first and then inserting into a LinkedHashSet gives an alphabetical,
        // duplicate-free list, skipping values that normalise to empty; e.g.
        // ["x86_64","ARM64-V8A","arm64-v8a"] becomes ["arm64-v8a","x86_64"].
        LinkedHashSet<String> abiSet = new LinkedHashSet<>();
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        if (supportedAbis != null) {
            List<String> abiList = new ArrayList<>(Arrays.asList(supportedAbis));
            Collections.sort(abiList);
            for (String abi : abiList) {
                String normalized = normalizeValue(abi);
                if (!TextUtils.isEmpty(normalized)) {
                    abiSet.add(normalized);
                }
                // at most 8 entries
                if (abiSet.size() >= 8) {
                    break;
                }
            }
        }
        for (String abi : abiSet) {
            abiArray.add(abi);
        }
        profile.put("abi", abiArray);
        JSONObject memory = new JSONObject();
        memory.put("total_mem_bucket", memoryBucket());
        profile.put("memory", memory);
        return profile;
    }

    /**
     * Runs the post-login pipeline on the calling thread; appHadLogin false means the first
     * connection of this process. It loads local caches, does config housekeeping, waits for the
     * local group load, then runs sync-all and, outside feedback login, the session sync,
     * returning at once if either fails. A feedback login then finishes on its own short branch;
     * any other login announces going online, starts VoIP, push, ping and re-operations, and saves
     * the running app version code.
     */
    private void syncAfterLogin(final XMPPConnection connection, final boolean appHadLogin) {
        final long start = System.currentTimeMillis();
        // Read before loadLocalData, which sets the had-login flag to true; read afterwards it
        // would report a previous login even on the first one.
        final boolean hadLogin = AKApplication.isAppHadLogin();
        AKApplication.setBnOffLine(false);
        ExecutorService executorService = null;
        Future<?> future = null;
        // Reconnects skip the local load and the article fetch; only the first connection of the
        // process does them.
        if (!appHadLogin) {
            executorService = Executors.newSingleThreadExecutor();
            future = loadLocalData(executorService);
            ChannelManager.getSingleton().loadArticlesFromServer();
        }

        AppConfigManager.getInstance().setLoginByFeedBack(AppConfigManager.getInstance().isLoginByFeedBack(), true);
        final AppConfigManager appConfigManager = AppConfigManager.getInstance();

        appConfigManager.queryMasterDevice();
        UserManager.getInstance().addPresenceListener();

        appConfigManager.saveLoginConfig(); // save login config
        appConfigManager.backupData();
        appConfigManager.getUserHadOpenReadStatus();

        EnterpriseManager.getInstance().initOrganizations();
        // Waits for the group load that loadLocalData submitted, so it has finished before
        // sync-all starts; interruption or a failure inside the load is only printed and the sync
        // goes on. The executor is shut down in every case, so its one thread does not outlive
        // this call.
        if (future != null && executorService != null) {
            try {
                future.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            } finally {
                executorService.shutdown();
            }
        }
        long end_load = System.currentTimeMillis();
        Log.debug(logTag, "cost all lwx time " + (end_load - start));
        // Ends the CHECKPOINT_AFTERSASL_BEOFORESYNC timing; when a group comes back, its total and
        // the current location are logged as metric "3".
        final CheckpointGroup cg = AKCCheckPoint.endCheckActionSinglePoint("CHECKPOINT_AFTERSASL_BEOFORESYNC");
        if (cg != null) {
            AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                {
                    put("t", "3");
                    put("tt", cg.total2() + "");
                    put("l", AKCDiscoverInstance.Companion.getCurrentLocation());
                }
            }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC.getValue());
        }

        // XmppTaskExecutor runs syncAllData and records whether it succeeded; on failure the
        // method returns here, so no SyncAllDoneEvent, session sync, push registration, ping or
        // version write follows for this connection.
        XmppTaskExecutor syncAllTask = new XmppTaskExecutor(() -> syncAllData(appHadLogin), "sync-all");
        syncAllTask.execute();
        if (!syncAllTask.isSuccess()) {
            Log.w(logTag, "sync-all-failed");
            return;//没有查询到所有数据，不继续后面动作
        }

        UserManager.getInstance().checkRequestAddFriend();
        long sync_all_end = System.currentTimeMillis();
        Log.i(logTag, "after sync-all,time diff:" + (sync_all_end - start));

        EventBusHelper.sendEvent(new SyncAllDoneEvent());

        // Only a re-login (flag already set before this call) gets login status 2 and a
        // ReloginSyncedEvent.
        if (hadLogin) {
            AppConfigManager.getInstance().setLoginStatus(2);
            EventBusHelper.sendEvent(new ReloginSyncedEvent());
        }

        WorkflowManager.Companion.getInstance().initWorkflowData(context);
        //sync session and message
        if (!AppConfigManager.getInstance().isLoginByFeedBack()) {
            XmppTaskExecutor syncMessageTask = new XmppTaskExecutor(() -> syncSessions(), "sync-all-message");
            syncMessageTask.execute();
            if (!syncMessageTask.isSuccess()) {
                Log.w(logTag, "sync message failed");
                return;//没有查询到所有数据，不继续后面动作
            }
        }
        final CheckpointGroup sessionCP = AKCCheckPoint.endCheckActionSinglePoint("CHECKPOINT_LAUNCH_TO_SESSIONSYNC_DONE");
        if (sessionCP != null) {
            AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                {
                    put("t", "4");
                    put("tt", sessionCP.total2() + "");
                    put("l", AKCDiscoverInstance.Companion.getCurrentLocation());
                }
            }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC.getValue());
        }
        // When feedback is supported, feedback sessions sync in a task whose result is not
        // checked, so its failure does not stop the rest. needCloseSession is true only when the
        // stored version code is lower than the running one, equals one of the two listed codes,
        // and this device is not the feedback master; a stored 0 (nothing saved yet) matches
        // neither code and gives false.
        if(AppConfigManager.getInstance().supportFeedback()){
            int cur_version = AKApplication.getAppVersionCode();
            // The key still holds the previous run's version code here, because it is overwritten
            // only near the end of this method.
            int lastVersionCode = AppConfigManager.getInstance().getMMKV().getInt(AppConstants.appVersionCodeKey, 0);
            boolean needCloseSession = (lastVersionCode < cur_version) &&
                    (lastVersionCode == 12280 || lastVersionCode == 12289) && !AppConfigManager.getInstance().isFeedBackMaster();
            new XmppTaskExecutor(() -> syncFeedbackSessions(needCloseSession), "sync-all-feedback").execute();
        }
        long sync_message_end = System.currentTimeMillis();
        Log.i(logTag, "after sync-all-msg,time diff:" + (sync_message_end - sync_all_end));
        Log.i(logTag, "send session sync finish event");
        AppConfigManager.getInstance().setLoginStatus(0);
        // Feedback-login branch: marks the account online under the "feedback" presence, adds the
        // feedback user to contacts, sends FeedbackReadyEvent and registers push as user-clicked,
        // then returns; start_online, VoIP, ping, re-operations and the version write below are
        // not run for it.
        if (AppConfigManager.getInstance().isLoginByFeedBack() && AppConfigManager.getInstance().supportFeedback()) {
            EventBus.getDefault().post(new PresenceStatusEvent("feedback"));
            AppConfigManager.getInstance().setOnline(true);
            User user = UserManager.getInstance().loadFeedBackUser();
            UserManager.getInstance().addOneUserIntoContacters(user);
            boolean isClick = false;
            // The current chat intent counts as a click only when it exists and its chattype is
            // "feedback".
            if (IntentManager.getSingleton().getCurrentChatIntent() != null &&
                    "feedback".equals(IntentManager.getSingleton().getCurrentChatIntent().data.get("message.prop.chattype"))) {
                isClick = true;
            }
            Log.i(logTag, "doLoadDataAndSyncAndOther isFeedback " + AppConfigManager.getInstance().isFeedbackModel() + ",isClick:" + isClick);
            // && binds before ||, so this reads (feedback model and first login) or isClick; a
            // clicked feedback chat opens even on a re-login, after the stored chat intent is
            // cleared.
            if (AppConfigManager.getInstance().isFeedbackModel() && !hadLogin || isClick) {
                IntentManager.getSingleton().setCurrentChatIntent(null);
                AkeyChatUtils.startFeedBackActivity(AKApplication.getTopActivity(), user.getName(), "", null);
            }
            EventBusHelper.sendEvent(new FeedbackReadyEvent());
            registerPushToServer(connection, true);
            if (!appHadLogin) reportDeviceProfileInBackground();
            return;
        } else {
            // Outside feedback login, a non-master device on a feedback-enabled server keeps the
            // feedback user in contacts; every other case removes it.
            if (AppConfigManager.getInstance().supportFeedback() && !AppConfigManager.getInstance().isFeedBackMaster()) {
                User user = UserManager.getInstance().loadFeedBackUser();
                UserManager.getInstance().addOneUserIntoContacters(user);
            } else {
                UserManager.getInstance().removeFeedbackUser();
            }
        }
        AppConfigManager.getInstance().updateAndInitReportBean();
        EventBusHelper.sendEvent(new GroupChangedEvent());

        // start_online goes out through sendEvent when the core service is running and through
        // sendEventStick when it is not.
        if (AKApplication.isCoreServiceRunning()) {
            EventBusHelper.sendEvent(new ServiceActionEvent("start_online"));
        } else {
            EventBusHelper.sendEventStick(new ServiceActionEvent("start_online"));
        }
        AppConstants.pendingStringD = AppConfigManager.getInstance().getServer().getEnterpriseId();
        try {
            // A zero-delay timer on the io scheduler moves the share-info friend add off this
            // thread; the tick value is ignored.
            Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe((tick) -> {
                addFriendFromShareInfo(tick);
            });
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
        EventBusHelper.sendEventStick(new OnlineSceneEvent(Akeychat.ChangeUserOnlineScene.SCENE_LOGIN));
        // Starts VoIP initialisation at attempt 0, which allows one retry.
        initPjsip(0);
        Log.i(logTag, "callback running in thread:" + Thread.currentThread().getName());
        MessageManager.getInstance().checkLocalMessage();
        // First login only: a zero-delay timer, on RxJava's default computation scheduler, deletes
        // each message that checkMessageList returns for the user's own JID and logs how long it
        // took.
        if (!hadLogin) {
            Observable.timer(0, TimeUnit.MILLISECONDS).subscribe(new RxObserver<Long>() {
                @Override
                public void onNext(Long aLong) {
                    long start = System.currentTimeMillis();
                    for (ChatMessage chatMessage : MessageManager.getInstance().checkMessageList(UserManager.getInstance().getUserMe().getJID())) {
                        MessageManager.getInstance().delMessageByUniqueId(chatMessage.getUniqueId());
                    }
                    Log.i(logTag, "check time is "
                            + (System.currentTimeMillis() - start));
                }
            });
        }

        // Push registration here passes user_clicked false and happens only after both syncs
        // succeeded.
        registerPushAfterConnect(connection);
        EventBusHelper.sendEvent(new LoginFinishedEvent(!hadLogin));
        ReOperationManager.getIntance().startReOperationList();
        EventBusHelper.sendEvent(new LoginPageRefreshEvent());
        // Starts the keep-alive ping with an interval argument of 30.
        ConnectionManager.Companion.getInstance().startPing(30L);

        // Still the previous run's version code, since the running one is saved only a few lines
        // below.
        int lastVersionCode = appConfigManager.getMMKV().getInt(AppConstants.appVersionCodeKey, 0);
        Log.i(logTag, "lwxq app old version is " + lastVersionCode);
        // When the user allows showing the number to friends and isSign holds, the own user's
        // showPhoneNumber is set to "false" and sent as a public-info update of kind 16.
        if(AppConfigManager.getInstance().isAllowShowNumberToFriendByUser() && appConfigManager.isSign()){
            Log.i(logTag, "update UPDATE_SHOW_PHONE_SWITCH ,reason is " +
                    AppConfigManager.getInstance().isAllowShowNumberToFriendByUser()
            +","+appConfigManager.isSign()+","+appConfigManager.getVersion());
            User user = UserManager.getInstance().getUserMe();
            user.setShowPhoneNumber("false");
            UserManager.getInstance().updateUserPublicInfo(user, 16, null);
        }
        // Saving the running version code last means every read above saw the previous one; a
        // failed sync returns before this line, so the old value stays until a full sync
        // completes.
        appConfigManager.getMMKV().putInt(AppConstants.appVersionCodeKey, AKApplication.getAppVersionCode());
        EventBusHelper.sendEventStick(new AfterLoginEvent());
        // Like the feedback branch, the device profile is reported only on the first connection of
        // the process.
        if (!appHadLogin)     reportDeviceProfileInBackground();
        // BackgroundLoginEvent is sent only when the app is in the background as the sync
        // finishes.
        if(AKApplication.isInBackground) {
            EventBusHelper.sendEvent(new BackgroundLoginEvent());
        }
    }

    /**
     * Loads local data for a first login. Everything runs on the calling thread except
     * loadLocalGroups, which goes to the given executor; the returned Future lets syncAfterLogin
     * overlap the group load with its own config steps and wait later. It also posts
     * LoginBeginEvent, sets the had-login flag, initialises channels, bots and emotion data, and
     * starts a zero-delay io task that updates messages for login and counts data by session.
     * Temporary sessions and strangers are not loaded for a feedback login.
     */
    private Future loadLocalData(ExecutorService executorService) {
        long start = System.currentTimeMillis();
        AppConfigManager.getInstance().loadPrivacyConfig();
        AppConfigManager.getInstance().loadSecurityConfig();
        AppConfigManager.getInstance().loadServersFromDB();
        UserManager.getInstance().initLocalFriends();
        long finish_load_contacters = System.currentTimeMillis();
        Log.i(logTag, "load local contacters ,time diff:" + (finish_load_contacters - start));
        AKeyManager.getInstance().matchASKey();
        if (!AppConfigManager.getInstance().isLoginByFeedBack()) {
            MessageManager.getInstance().initTempSessionData();
            UserManager.getInstance().initLocalStrangers();
        }
        RoleManager.getInstance().initLocalRoles();
        EmoticonManager.Companion.getInstance().initlize();
        long finish_load_strangers = System.currentTimeMillis();
        Log.i(logTag, "load local strangers ,time diff:" + (finish_load_strangers - finish_load_contacters));
        Future f = executorService.submit(()->{
            loadLocalGroups();
        });
        long finish_load_local_data = System.currentTimeMillis();
        Log.i(logTag, "load local data ,time diff:" + (finish_load_local_data - start));
        EventBusHelper.sendEvent(new LoginBeginEvent());

        // From here on AKApplication.isAppHadLogin returns true, which is why newConnection and
        // syncAfterLogin read it before this runs.
        AKApplication.setAppHadLogin(true); //do status change
        ChannelManager.getSingleton().init();
        BotManager.getSingleton().init();
        FaceConversionUtil.initAKEmotionData(); // load AKEmotion data
        AppConfigManager.getInstance().loadSimpleData();
        Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(new RxObserver<Long>() {
            @Override
            public void onNext(@NonNull Long aLong) {
                MessageManager.getInstance().updateMessagesByLogin();
                MessageManager.getInstance().countDataBySession();
            }
        });
        return f;
    }

    private static int syncAllData(boolean appHadLogin){
        return SyncManager.getSingleton().syncAll(appHadLogin);
    }

    private static int syncSessions(){
        return SessionManager.getInstance().syncSession(true);
    }

    private static int syncFeedbackSessions(boolean needCloseSession){
        return SessionManager.getInstance().syncFeedbackSession(needCloseSession);
    }

    /**
     * The timer tick is ignored; only the share-info friend add runs.
     */
    private static void addFriendFromShareInfo(Long tick) {
        AkeyChatUtils.addFriendFromShareInfo();
    }
    /**
     * Runs on the executor thread from loadLocalData; a feedback login skips the group load but
     * still logs the timing.
     */
    private void loadLocalGroups() {
        long start = System.currentTimeMillis();
        if (!AppConfigManager.getInstance().isLoginByFeedBack()) {
            GroupManager.getInstance().initGroupLocal();
        }
        Log.i(logTag, "init local groups ,time diff:" + (System.currentTimeMillis() - start));
    }

    /**
     * First server step in newConnection; a failing result stops the login sync for that
     * connection.
     */
    private static int queryKeyBundle(){
        return AKeyManager.getInstance().queryMyKeyBundle();
    }

    /**
     * Runs on an io thread from newConnection and decides whether to stop the foreground task
     * after a reconnect. It returns without stopping when a VoIP call is active, when the app is
     * or becomes foreground during the wait, when a call started during the wait, or when the last
     * VoIP message is newer than stopFrontTaskTime. Otherwise it clears the foreground flags,
     * marks the task auto-closed and broadcasts the core service's kill-self action. pass comes
     * back on every path because an RxJava 2 map must not emit null.
     */
    private Object autoStopFrontTask(ChatMessage last,String pass) throws InterruptedException {
        //Android 8.0以上的前台任务，app不可见后重连时自动关闭前台任务
        if (VoIpManager.getInstance().getmCurrentCall() != null) {
            // 语音视频通话中不关闭
            return pass;
        }
        if (waitForAppForeground()) {
            return pass;
        }
        // Checked again because a call can begin during the three-second wait.
        if (VoIpManager.getInstance().getmCurrentCall() != null) {
            return pass;
        }
        if(last!=null){
            // The timestamp must parse as a long; a bad value throws out of the map and ends the
            // stream with an error before anything is stopped.
            long lastTime = Long.parseLong(last.getTimestamp());
            if(TimeUtils.getRightTime()-lastTime < AppConfig.INSTANCE.stopFrontTaskTime()){
                //if not long time enough,return;
                return pass;
            }
        }

        Log.i(logTag, "auto stop front task");
        AppConfigManager.getInstance().setOpenForeground(false);
        AppConfigManager.getInstance().setHadStartForeground(false);
        // Setting HadAutoCloseFrontTask makes newConnection skip this whole check on later
        // reconnects.
        AppConfigManager.getInstance().setHadAutoCloseFrontTask(true);
        Intent service = new Intent(AKCoreService.killSelfAction);
        // 往自己的service发送广播
        context.sendBroadcast(service);
        return pass;
    }
    /**
     * Returns true at once when the app is in the foreground; otherwise blocks the calling thread
     * for 3 seconds and reports whether it came to the foreground meanwhile, so it must run off
     * the main thread.
     */
    private boolean waitForAppForeground() throws InterruptedException {
        if(!AKApplication.isInBackground){
            return true;
        }
        Thread.sleep(3000);
        return !(AKApplication.isInBackground);
    }

    /**
     * Checks whether the connected server is authorised, doing nothing once AKApplication's
     * checked-auth flag is set. times picks the stage: 0 and 1 use the newer checkWhiteServer
     * endpoint, 2 or more the older getAuthInfo one. A rejection (code 133137) at stage 0 retries
     * as stage 1 after authfallbackinterval minutes; at stage 1 it moves to stage 2 when the old
     * fallback is enabled, otherwise it sets the flag and opens UserConflictActivity with reason
     * 901. A network error restarts at stage 0 on another center host while
     * changeNewOssCenterHostNew returns true.
     */
    private void checkServerAuth(int times){
        if (AKApplication.getCheckedAuthInfo()) return;
        Log.i(logTag, "start check auth");
        final String serverId = AppConfigManager.getInstance().getServer().getEnterpriseId();
        final String serverIp = AppConfigManager.getInstance().getServer().getXmppIP();
        final String discoverServerAddress = "https://"+ EnterpriseManager.getInstance().getCurrentEnterpriseInfo().discoverServerIP+"/app/get_server_https";
        final String deviceId = AppConfigManager.getInstance().getResource();
        final String appVersion = AppConfigManager.getInstance().getVersion();
        HashMap<String, String> params = new HashMap<>();
        params.put("serverId", serverId);
        params.put("serverIp", serverIp);
        params.put("discoveryServerAddress", discoverServerAddress);
        params.put("deviceId", deviceId);
        params.put("appVersion", appVersion);
        // The newer endpoint takes the values as one params map; the older one gets them as
        // separate arguments.
        if(times <= 1){
            final String path = "https://"+AppConfigManager.getInstance().getOssCenterHostNew();
            OkHttpClient okHttpClient = HttpURLTools.getOkHttpClientBuilder(path, AppConfigManager.getInstance().getAccessToken(), false).build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(path).client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
            GetAuthInfoAPI api = retrofit.create(GetAuthInfoAPI.class);
            api.checkWhiteServer(params,AppConfig.INSTANCE.ossNew()).
                    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<NewAuthInfoResult>() {
                @Override
                public void onNext(final NewAuthInfoResult restfulResult) {
                    Log.i(logTag, "RestfulResult :" + JSON.toJSONString(restfulResult)+",times:"+times);

                    // saveNewOssCenterHostNew runs for every response, before the return code is
                    // examined.
                    AppConfigManager.getInstance().saveNewOssCenterHostNew();
                    if (restfulResult.getReturnCode() == 133137) {//非法服务器
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                            {
                                put("t", "5000");
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                        // Stage 0 rejection waits authfallbackinterval minutes and retries as
                        // stage 1; the flag stays unset meanwhile, so other calls can still run
                        // the check.
                        if(times==0){
                            //delay retry
                            Observable.timer(AppConfig.INSTANCE.authfallbackinterval(), TimeUnit.MINUTES).subscribe(new RxObserver<Long>() {
                                @Override
                                public void onNext(Long aLong) {
                                    Log.debug(logTag,"do it");
                                    checkServerAuth(1);
                                }
                            });
                        }else{
                            // Stage 1 rejection: with the old fallback enabled the older endpoint
                            // decides (stage 2); otherwise the flag is set and the conflict screen
                            // opens.
                            if(AppConfig.INSTANCE.oldauthfallbackenable()) {
                                Log.debug(logTag,"do it");
                                checkServerAuth(2);
                            }else{
                                Log.debug(logTag,"do it");
                                AKApplication.setCheckedAuthInfo(true);
                                    Log.w(logTag, "illegal server " + serverIp);
                                    Intent i = new Intent();
                                    i.setClass(AKApplication.getTopActivity(), UserConflictActivity.class);
                                    i.putExtra("reason", 901);
                                    // Uses the built-in illegal-server text when the response
                                    // carries no description.
                                    String des = !android.text.TextUtils.isEmpty(restfulResult.getDescription()) ? restfulResult.getDescription() :
                                            StringUtils.getStrByResId(StringResourceIds.illegal_server_warnning);
                                    i.putExtra("description", des);
                                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    AppContextHolder.get().startActivity(i);
                            }
                        }
                    }else {
                        // Any other code counts as checked, so later calls return at once; the
                        // code and description are logged as "5003".
                        AKApplication.setCheckedAuthInfo(true);
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                            {
                                put("t", "5003");
                                put("msg","code:"+restfulResult.getReturnCode()+",res:"+restfulResult.getDescription());
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    }

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("t", "5005");
                            put("msg","e:"+e.getMessage());
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    // A retry needs a physical network and another center host; when
                    // changeNewOssCenterHostNew returns false the retries end with the flag still
                    // unset, so a later call can check again.
                    if(NetworkUtils.isNetWorkAvailableInPhysical() && AppConfigManager.getInstance().changeNewOssCenterHostNew()){
                        checkServerAuth(0);
                    }

                }
            });
        }else{ //old auth
            // Stage 2 or above: the older getAuthInfo endpoint on getOssCenterHost.
            StringBuilder path = new StringBuilder();
            path.append("https://");
            path.append(AppConfigManager.getInstance().getOssCenterHost());
            OkHttpClient okHttpClient = HttpURLTools.getOkHttpClientBuilder(path.toString(), AppConfigManager.getInstance().getAccessToken(), false).build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(path.toString()).client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
            GetAuthInfoAPI api = retrofit.create(GetAuthInfoAPI.class);
            api.getAuthInfo(serverId, serverIp, discoverServerAddress, deviceId, appVersion).
                    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<RestfulResult>() {
                @Override
                public void onNext(final RestfulResult restfulResult) {
                    // Unlike the newer path, any response here sets the flag, so a rejection is
                    // not retried.
                    AKApplication.setCheckedAuthInfo(true);
                    if (restfulResult.getReturnCode() == 133137) {//非法服务器
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                            {
                                put("t", "5002");
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                        Log.w(logTag, "illegal server " + serverIp);
                            Intent i = new Intent();
                            i.setClass(AKApplication.getTopActivity(), UserConflictActivity.class);
                            i.putExtra("reason", 901);
                            String des = !android.text.TextUtils.isEmpty(restfulResult.getDescription()) ? restfulResult.getDescription() :
                                    StringUtils.getStrByResId(StringResourceIds.illegal_server_warnning);
                            i.putExtra("description", des);
                            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppContextHolder.get().startActivity(i);
                    }else {
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                            {
                                put("t", "5004");
                                put("msg","code:"+restfulResult.getReturnCode()+",res:"+restfulResult.getDescription());
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    }
                    // The host is saved after handling, whatever the return code.
                    AppConfigManager.getInstance().saveNewOssCenterHost();
                }

                @Override
                public void onError(Throwable e) {
                    AkeyChatUtils.logException(e);
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("t", "5006");
                            put("msg","e:"+e.getMessage());
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    Log.w(logTag,"get_auth_info url request failed");
                    // A retry after failure restarts at stage 0, the newer endpoint, not at this
                    // older one.
                    if(NetworkUtils.isNetWorkAvailableInPhysical() && AppConfigManager.getInstance().changeNewOssCenterHost()){
                        checkServerAuth(0);
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * @param connection xmpp连接，登录后根据连接同步当前连接用户的离线数据
     */
    @Override
    public void newConnection(XMPPConnection connection) {
        // Called for each new connection. The first connection of the process logs the login type,
        // opens the database and makes the user folders; then a background connection that may
        // leave only arms the alarm and push and skips the sync. Otherwise it queries the key
        // bundle (stopping on failure), loads license info, starts any sign-up avatar upload, runs
        // syncAfterLogin, and ends with VoIP check, server status, auth check, blacklist upload,
        // foreground-task check and a first-login stats report.
        AppConfigManager.getInstance().setBoxOffLine(false);
        // Read before initDatabase and syncAfterLogin; loadLocalData later sets this flag, so the
        // local keeps the value from before this connection.
        boolean hadLogin = AKApplication.isAppHadLogin();
        if(!hadLogin) {
            try {
                // The checks run in order, so a feedback login wins over one-key login and login
                // categories 1 to 3; any other category logs nothing, and an exception is only
                // printed.
                if (AppConfigManager.getInstance().isLoginByFeedBack()) {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("e", "7");
                            put("res", "0");
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.getValue());
                } else if (!android.text.TextUtils.isEmpty(AppConfigManager.getInstance().nickname)
                        && AppConfigManager.getInstance().isOneKeyLogin()) {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("e", "1");
                            put("res", "0");
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.getValue());
                } else if (AppConfigManager.getInstance().getLoginCategory() == 1) {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("e", "5");
                            put("res", "0");
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.getValue());
                } else if (AppConfigManager.getInstance().getLoginCategory() == 2) {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("e", "6");
                            put("res", "0");
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.getValue());
                } else if (AppConfigManager.getInstance().getLoginCategory() == 3) {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                        {
                            put("e", "3");
                            put("res", "0");
                        }
                    }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_LOGIN_TYPE.getValue());
                }
            }catch (Exception e){
               e.printStackTrace();
            }
        }
        // Per-connection caches are emptied on every connection, first or not.
        MessageManager.getInstance().getTranslateContentLogMap().clear();

        SessionManager.getInstance().clearTipsMap();
        AppConfigManager.getInstance().nickname = "";
        // The database is opened and the user's data folders are made once per process, before
        // any manager touches local data.
        if (!hadLogin) {
            this.initDatabase();
            FileUtil.initUserDataFolder(AppConfigManager.getInstance().getUsername(), false);
        }
        // Background connection without forceSyncOnConnect, with canLeave on and not ignored:
        // nothing is synced, syncDroppedInBackground records the skip, and only the keep-alive
        // alarm and push registration are set up.
        if ((AKApplication.isInBackground) && !AKApplication.forceSyncOnConnect && AppConfig.INSTANCE.canLeave()
                && !AppConfigManager.getInstance().isIgnoreCanLeave()
        ) {
            AkeyChatUtils.initKeepAliveAlarm(context);
            AKApplication.syncDroppedInBackground=true;
            PushManager.holder.getInstance().maybeRegisterPushToServer();
            Log.i(logTag, "back connect,drop sync");
            return;
        }else {
            // Both flags are cleared so the next background connection is judged afresh.
            AKApplication.forceSyncOnConnect=false;
            AKApplication.syncDroppedInBackground=false;
            // Reached in the background only when the sync was forced or leaving is not allowed; a
            // LeaveStateEvent with leaveTime is then sent.
            if(AKApplication.isInBackground)
            EventBusHelper.sendEvent(new LeaveStateEvent(false,AppConfig.INSTANCE.leaveTime()));
            // The "per" sub-step is timed only while CHECKPOINT_LOGIN is being checked; it spans
            // the key-bundle query and the license load.
            if(AKCCheckPoint.isChecking("CHECKPOINT_LOGIN")!=null){
                AKCCheckPoint.actionPointStart("CHECKPOINT_LOGIN","per");
            }
            // The key bundle must load first; on failure the method returns and nothing is synced
            // for this connection.
            XmppTaskExecutor queryKeyTask = new XmppTaskExecutor(()-> queryKeyBundle(),"query-key-bundle");
            queryKeyTask.execute();
            if (!queryKeyTask.isSuccess()) {
                Log.w(logTag, "query-key-bundle failed");
                return;
            }

            AppConfigManager.getInstance().loadLicenseInfoFromServer();

            if(AKCCheckPoint.isChecking("CHECKPOINT_LOGIN")!=null){
                AKCCheckPoint.actionPointEnd("CHECKPOINT_LOGIN","per");
            }

            // On sign-up the avatar upload starts first; its own success handler also calls
            // syncAfterLogin.
            if (AppConfigManager.getInstance().isSignUp()) {
                uploadAvatarBeforeSignUp(connection, hadLogin);
            }
            syncAfterLogin(connection, hadLogin);

            //check not accept voip
            if (AKApplication.foregroundServiceMode || hadLogin && AKApplication.isMainActivityExist()) {
                MessageManager.getInstance().chechkCurrentVoipMessage(AppContextHolder.get());
            }
            AppConfigManager.getInstance().queryRemoteServerStatus();

            ConnectionManager.Companion.setmVerifyCode("");
            // Starts the server-auth check at stage 0.
            checkServerAuth(0);
            AppConfigManager.getInstance().uploadBlackListToServer(null);
            // Labelled block so the recent-call test can leave it with break; it applies in
            // foreground-service mode on Android 8.0 or later while the task has not been
            // auto-closed.
            stopFrontTask:
            if (AKApplication.foregroundServiceMode && Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.O && !AppConfigManager.getInstance().isHadAutoCloseFrontTask()) {
                //Android 8.0以上的前台任务，app不可见后重连时自动关闭前台任务
                try {
                    ChatMessage last = MessageManager.getInstance().getLastVoipMessage();
                    if (last != null) {
                        long lastTime = Long.parseLong(last.getTimestamp());
                        // A VoIP message newer than stopFrontTaskTime keeps the foreground task;
                        // autoStopFrontTask repeats this test after its wait.
                        if (TimeUtils.getRightTime() - lastTime < AppConfig.INSTANCE.stopFrontTaskTime()) {
                            //if not long time enough, skip;
                            break stopFrontTask;
                        }
                    }
                    if(AppConfigManager.getInstance().isHadStartForeground()) {
                        // Runs on the io scheduler because autoStopFrontTask may sleep for 3
                        // seconds; the same last message is passed in.
                        Observable.just("").map(s -> autoStopFrontTask(last,s)).subscribeOn(Schedulers.io()).subscribe();
                    }
                }catch (Exception e){
                    AkeyChatUtils.logException(e);
                }
            }
            // First connection only: builds a stats report off this thread and logs it as "80010".
            // The empty onError swallows the "drop it" exception that buildStatsReport throws
            // within 24 hours of the last report, so a throttled report sends nothing.
            if (!hadLogin) {
                Observable.just("").map(s -> buildStatsReport(s)).subscribeOn(Schedulers.io()).subscribe(new RxObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject report) {
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                            {
                                put("t", "80010");
                                put("msg", report.toJSONString());
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        }
    }

    /**
     * Builds counts of contacts, groups, sessions and session folders, plus per-folder details.
     * Throws when less than 86,400,000 ms (24 hours) have passed since log_folder_time; the time
     * is written only after the report is built, so an error while building keeps the old time and
     * lets the next connection try again.
     */
    private static JSONObject buildStatsReport(String s) throws Exception {
        long lastTime = AppConfigManager.getInstance().getMMKV().getLong("log_folder_time",0);
        if(TimeUtils.getRightTime()-lastTime < 86400000L){
            throw new Exception("drop it");
        }
        JSONObject ret = new JSONObject();
        ret.put("rosterCount", UserManager.getInstance().getContactCount());
        ret.put("groupCount", GroupManager.getInstance().getAllGroup().size());
        ConcurrentHashMap<String,AKSessionBean> allChatMessages =
                SessionManager.getInstance().getRealmSessionMap();
        int roomCount = 0;
        if(allChatMessages!=null && !allChatMessages.isEmpty()){
            // A null or empty session map gives a count of 0.
            roomCount = allChatMessages.size();
        }
        ret.put("convCount",roomCount);
        //folder
        HashMap<String, UserFolderItem> map = AppConfigManager.getInstance().getUserFolderMap();
        // sessionFolderCount is the number of entries in the folder map, zero included.
        ret.put("sessionFolderCount",map.size());
        JSONArray folders = new JSONArray();
        if(!map.isEmpty()){
            for(UserFolderItem item : map.values()){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("folderId",item.getFolderID());
                jsonObject.put("folderType",item.getFolderType());
                // Each session list adds only its size, with a null list counted as 0.
                jsonObject.put("excludedSessionIds",item.getAddExcludedSession()==null? 0: item.getAddExcludedSession().size());
                jsonObject.put("includedSessionIds",item.getAddIncludedSession()==null? 0: item.getAddIncludedSession().size());
                jsonObject.put("pinnedSessionIds",item.getAddPinnedSession()==null? 0: item.getAddPinnedSession().size());
                if(item.getIncludedTypes()!=null) {
                    jsonObject.put("includedTypes", item.getIncludedTypes());
                }
                if(item.getExcludedTypes()!=null){
                    jsonObject.put("excludedTypes",item.getExcludedTypes());
                }
                folders.add(jsonObject);
            }
        }
        // sessionFolderDetail is stored as a JSON string inside the object, and only when at least
        // one folder exists.
        if(!folders.isEmpty()){
            ret.put("sessionFolderDetail",folders.toJSONString());
        }
        AppConfigManager.getInstance().getMMKV().putLong("log_folder_time",TimeUtils.getRightTime());
        return ret;
    }
}
