package im.utils;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.AKTopic;
import ak.im.module.BlockData;
import ak.im.module.ChatMessage;
import ak.im.module.CheckImgResult;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.ImageTokenResult;
import ak.im.module.OpenReportData;
import ak.im.module.Server;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.EditableTextView;
import ak.retrofit.AccessTokenInterceptor;
import ak.retrofit.CommonAPI;
import ak.retrofit.RetrofitUtil;
import ak.view.AKeyDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import callback.ObservableCallback;
import com.asim.protobuf.Akeychat;
import app.event.ToastEvent;

import hd.Callback2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jb.AutoDisposable;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import org.jivesoftware.smack.XMPPConnection;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;

/**
 * AKey 工具类
 */
public abstract class AkeyChatUtils {
    static String logTag = "AkeyChatUtils";

    private static JobScheduler jobScheduler = null;

    private static Context appContext = AKApplication.appContext;

    private static int defaultLimit = 55;

    public static final int avatarSize = DensityUtils.dip2px(100.0F);
    private static final int iconSize = DensityUtils.dip2px(100.0F);

    public static String securityPasscodeStateAdapter(View root, EditableTextView editTextView, View icon, View cancel, View next, View clear, View clearFill, View randomPassCode, TextView titleTipTv, Activity ac, IBaseActivity ui, Integer retryCount, String msg) {
        return showSecurityPasscodeState(root, editTextView, icon, cancel, next, clear, clearFill, randomPassCode, titleTipTv, ac, ui, retryCount, msg);
    }

    private static String setGroupMemberSpeakBan(Group currentGroup, GroupUser groupUser, boolean enableSpeak, String password) {
        String[] update = {"ban_speak_mems"};
        String value = String.valueOf(!enableSpeak);
        // Sends the inverse of enableSpeak as the ban flag. A null error becomes "", so an empty
        // string means success.
        String error = GroupManager.getInstance().updateGroupInfoToServer(currentGroup, update, new String[]{groupUser.getName(), value});
        if (error == null) return "";
        return error;
    }

    private static void dismissAlert(IBaseActivity ui, View clickView) {
        ui.dismissAlertDialog();
    }

    public static Observable<String> cacheWebViewBitmap(Bitmap source, String fileName) {
        // Lazy: the bitmap is saved on subscription, on the subscriber's thread. RxJava rejects a
        // null source with a NullPointerException at call time.
        return Observable.just(source).map(bmap -> saveBitmapToCache(fileName, bmap));
    }

    public static int[] calculateScaledSize(ChatMessage msg) {
        return calculateScaledSize(msg.getAttachment(), "group".equals(msg.getChatType()));
    }

    /**
     * Sizes a thumbnail from w and h in pixels. Wide images (ratio above 1) take the full
     * avatarSize width. Very tall ones (ratio below 0.4) take the full iconSize height. Everything
     * else keeps avatarSize width, so the height can reach 2.5 times avatarSize. With avatarSize
     * at 300 px: 600x300 gives 300x150, 300x600 gives 300x600, and 100x500 gives 60x300.
     */
    public static int[] calculateThumbnailSize(int w, int h) {
        int width;
        int height;
        // This is float division. An h of 0 gives Infinity, which takes the first branch with
        // height 0. A w and h of 0 give NaN, which fails every comparison and also ends with
        // height 0.
        float scale = w * 1.0f / h;
        if (scale > 1) {
            width = avatarSize;
            height = (int) (avatarSize / scale);
        } else if (scale < 0.4f) {
            height = iconSize;
            width = (int) (iconSize * scale);
        } else {
            width = avatarSize;
            height = (int) (avatarSize / scale);
        }
        return new int[]{width, height};
    }

    public static void cancelConnectivityJobScheduler() {
        if (jobScheduler != null) {
            // Cancels the job whose id is defaultLimit (55). Does nothing while jobScheduler is
            // null.
            jobScheduler.cancel(defaultLimit);
        }
    }

    @SuppressLint("CheckResult")
    public static void captureImage(Activity a, File f, IBaseActivity ui) {
        // A null activity or file only logs a warning.
        if (a != null && f != null) {
            // handlePermissionDenied runs before the grant check. Its result decides whether a
            // missing permission is requested or the call returns without doing anything.
            boolean ifShow = handlePermissionDenied(ui, ResourceUtils.getString(ui.getContext(), StringResourceIds.boxtalk_request_camera, AKApplication.getAppName()), Manifest.permission.CAMERA, true);
            if (judgeThePermission(Manifest.permission.CAMERA)) {
                AKApplication.isStartingExternalActivity = true;
                // Request code 4 identifies this result in onActivityResult. The flag is set
                // before leaving the app.
                a.startActivityForResult(getImageCaptureIntent(a, f), 4);
            } else if (ifShow) {
                ui.getRxPermissions().request(Manifest.permission.CAMERA)
                        .subscribe(f1 -> startCameraCaptureOnPermission(a, f, f1));
                return;
            }
        } else {
            Log.w(logTag, "illegal params:" + a + ",f：" + f);
        }
    }

    public static void changeUserBlockStatus(boolean block, IBaseActivity ui, User user, AutoDisposable ads, Callback2 call) {
        // In off-server mode only the notice dialog is shown and nothing is sent.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(ui.getContext());
        } else {
            Context ctx = ui.getContext();
            // The progress dialog is shown before the branches split. In the unblock path, both
            // onNext and onError dismiss it.
            ui.showPGDialog(ResourceUtils.getString(ctx, StringResourceIds.waiting));
            if (block) {
                AKeyDialog dialog = new AKeyDialog(ctx);
                dialog.setTitle(ResourceUtils.getString(ctx, StringResourceIds.lng_account_block_ask_title));
                dialog.setMessage(ResourceUtils.getString(ctx, StringResourceIds.lng_account_block_ask_subtitle));
                dialog.setNegativeButton(ResourceUtils.getString(ctx, StringResourceIds.cancel), (view1) -> dismissDialogs(ui, dialog, view1));
                dialog.setJournal(ResourceUtils.getString(ctx, StringResourceIds.lng_account_block_checkbox_title));
                dialog.setPositiveButton(ResourceUtils.getString(ctx, StringResourceIds.lng_account_block_profile), view1 -> blockUserFromDialog(dialog, user, ads, ui, call, ctx, view1));
                dialog.show();
            } else {
                UserManager.getInstance().cancelBlockUser(user.getName())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(ads)
                        .subscribe(new ObservableCallback<Akeychat.ChangeBlockUserResponse>() {
                            @Override
                            public void onError(Throwable throwable) {
                                ui.dismissPGDialog();
                            }

                            @Override
                            public void onNext(Akeychat.ChangeBlockUserResponse resp) {
                                ui.dismissPGDialog();
                                // Return code 0 means success. Any other code shows the server's
                                // description and leaves the local block list unchanged.
                                if (resp.getResult().getReturnCode() == 0) {
                                    BlockData blockData = UserManager.getInstance().getBlockData();
                                    // The local entry is removed only when the local list's
                                    // version is older than the one in the response.
                                    // call.invoke(false) runs either way.
                                    if (blockData.getSmallVersion() < resp.getUserVersionCode()) {
                                        blockData.getData().remove(user.getName());
                                    }
                                    call.invoke(false);
                                } else {
                                    ui.showToast(resp.getResult().getDescription());
                                }
                            }
                        });
            }
        }
    }

    /**
     * The rules run in order and only the first failure is reported, as a toast event. The length
     * must be 8 to 30 characters inclusive, with at least one ASCII digit and one ASCII letter of
     * either case.
     */
    public static boolean checkAKPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.passwd_not_null)));
            return false;
        }
        if (pwd.length() < 8 || pwd.length() > 30) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.pwd_length_less)));
            return false;
        }
        // Rejects any character outside 0x21..0xFF: spaces, control characters, and anything
        // beyond Latin-1 such as CJK or emoji. Latin-1 letters above 0x7F pass here but do not
        // count as letters in the check below.
        String regex = "[^\\x21-\\xff]";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(pwd);
        if (m.find()) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.pwd_contains_illegal_chars)));
            return false;
        }
        regex = "[0-9]+";
        pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        m = pattern.matcher(pwd);
        boolean find = m.find();
        regex = "[a-z]+";
        pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        m = pattern.matcher(pwd);
        find = find && m.find();
        if (!find) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.pwd_must_include_number_and_letter)));
            return false;
        }
        return true;
    }

    public static boolean checkBackendPermission(Activity a, View v, Callback2 c) {
        // On API 24 and later, while the app is still battery-optimized: shows a dialog that
        // touching outside cannot dismiss, stores it as a tag on v when v is given, and returns
        // false. Otherwise invokes c with false, if c is present, and returns true.
        if (!isIgnoringBatteryOptimizations() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AKeyDialog dialog = new AKeyDialog(a);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTip(ResourceUtils.getString(a, StringResourceIds.app_backend_dialog_msg));
            dialog.setNegativeButton(ResourceUtils.getString(a, StringResourceIds.app_backend_dialog_cancel), (v2) -> invokeCallbackOrDismiss(c, dialog, v2));
            dialog.setPositiveButton(ResourceUtils.getString(a, StringResourceIds.app_backend_dialog_ok), (v2) -> openNotifyCheckWeb(a, dialog, v2));
            dialog.show();
            if (v != null) v.setTag(ResourceIds.tv_approval_key, dialog);
            return false;
        } else {
            if (c != null) {
                c.invoke(false);
            }
            return true;
        }
    }

    @SuppressLint("BatteryLife")
    public static void checkBatteryOptimizations(Activity a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = appContext.getPackageName();
            // If the app is already exempt, opens the general list. Otherwise asks for this
            // package directly, which needs the "package:" data URI. Nothing happens below API 23.
            if (isIgnoringBatteryOptimizations()) {
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            } else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
            }
            a.startActivity(intent);
        }
    }

    /**
     * Only logs the strong and weak biometric status and returns nothing.
     */
    public static void checkDetailedBiometricStatus(Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);

        // 检测强、弱生物特征
        int strongResult = biometricManager.canAuthenticate(BIOMETRIC_STRONG);
        int weakResult = biometricManager.canAuthenticate(BIOMETRIC_WEAK);

        // 功能支持检查
        switch (strongResult) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.d("BioAuth", "设备支持强生物特征认证");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.d("BioAuth", "有强认证硬件，但未录入凭据");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.d("BioAuth", "设备无强认证硬件");
                break;
            default:
                Log.d("BioAuth", "强认证检查其他错误: $strongResult" + strongResult);
                break;
        }

        // 功能支持检查
        switch (weakResult) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.d("BioAuth", "设备支持弱生物特征认证");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.d("BioAuth", "有弱认证硬件，但未录入凭据");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.d("BioAuth", "设备无弱认证硬件");
                break;
            default:
                Log.d("BioAuth", "弱认证检查其他错误: ${weakResult" + weakResult);
                break;
        }
    }

    /**
     * Sends a three-part multipart form in this order: tenant, api, then the file as octet-stream
     * under fileName. The token's sign and ts go along with it. The host interceptor is added only
     * when the token names a host.
     */
    public static Observable<CheckImgResult> checkImage(ImageTokenResult token, File f, String fileName) {
        String address = token.getAddress();
        OkHttpClient.Builder okclientBuilder = HttpURLTools.getOkHttpClientBuilder(address, AppConfigManager.getInstance().getAccessToken(), true);
        if (!TextUtils.isEmpty(token.getHost())) {
            okclientBuilder.addInterceptor(c -> interceptWithHostHeader(token, c));
        }
        OkHttpClient okhttpClient = okclientBuilder.build();
        Retrofit defaultRetro = new Retrofit.Builder().client(okhttpClient)
                .baseUrl(address)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(RetrofitUtil.getAKGsonConvertFactory())
                .build();
        CommonAPI api = defaultRetro.create(CommonAPI.class);
        ArrayList<MultipartBody.Part> formDataList = new ArrayList<>();
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), f));
        RequestBody apiType = RequestBody.create(MediaType.parse("text/plain"), "imageRecognition");
        MultipartBody.Part tenantPart = MultipartBody.Part.createFormData("tenant", null, RequestBody.create(MediaType.parse("text/plain"), "mx_mx"));
        MultipartBody.Part apiPart = MultipartBody.Part.createFormData("api", null, apiType);
        formDataList.add(tenantPart);
        formDataList.add(apiPart);
        formDataList.add(filePart);
        return api.checkImage(token.getSign(), token.getTs(), formDataList);
    }

    public static Observable<File> checkImageRotation(Context ctx, File f) {
        // A null f throws at call time, and the rotation runs only on subscription.
        return Observable.just(f)
                .map(f2 -> rotateAndSaveImage(ctx, f2));
    }

    public static boolean checkIsConnected() {
        Context context = AppContextHolder.get();
        boolean result = false;
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        // Counts as connected only when a connection exists and is authenticated. Otherwise shows
        // a toast and returns false.
        result = connection != null && connection.isAuthenticated();
        if (result == false) {
            showToast(ResourceUtils.getString(context, StringResourceIds.message_server_unavailable) + ResourceUtils.getString(context, StringResourceIds.apoint) + ResourceUtils.getString(context, StringResourceIds.eidt_wait));
        }
        return result;
    }

    public static boolean checkIsDebuggableIfNecessary(Context context) {
        // Reads the manifest's debuggable flag, not whether a debugger is attached.
        boolean debuggable = (0 != (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        return debuggable;
    }

    public static boolean checkIsDebuggerConnectIfNecessary() {
        boolean connected = Debug.isDebuggerConnected();
        return connected;
    }

    public static void checkMainThread() {
        // Throws IllegalStateException when called off the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return;
        }
        throw new IllegalStateException("should be invoke in main thread");
    }

    public static Observable<CheckImgResult> checkNickName(ImageTokenResult token, String name, boolean temp) {
        String address = token.getAddress();
        // temp selects the temporary token instead of the access token. An empty token skips the
        // interceptor removal.
        String t = temp ? AppConfigManager.getInstance().getTemp_token() : AppConfigManager.getInstance().getAccessToken();
        OkHttpClient.Builder okclientBuilder = HttpURLTools.getOkHttpClientBuilder(address, t, true);
        List<Interceptor> its = okclientBuilder.interceptors();
        if (!TextUtils.isEmpty(t)) {
            AccessTokenInterceptor ai = AccessTokenInterceptor.getAccessTokenInterceptor(t);
            // List.remove matches by equals, so the builder's token interceptor is dropped only if
            // getAccessTokenInterceptor returns an equal instance. The token is then passed to
            // checkNickName directly.
            if (its != null) its.remove(ai);
        }
        if (!TextUtils.isEmpty(token.getHost())) {
            okclientBuilder.addInterceptor(c -> interceptWithImageHost(token, c));
        }

        OkHttpClient okhttpClient = okclientBuilder.build();
        Retrofit defaultRetro = new Retrofit.Builder().client(okhttpClient)
                .baseUrl(address)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(RetrofitUtil.getAKGsonConvertFactory())
                .build();
        CommonAPI api = defaultRetro.create(CommonAPI.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), name);
        return api.checkNickName(t, token.getSign(), token.getTs(), body);
    }

    /**
     * Calls checkOpNoThrow by reflection and returns its AppOpsManager mode. A result of -1, which
     * is none of those modes, means the call itself failed.
     */
    public static int checkOp(Context ctx, int cop) {
        AppOpsManager appOpsManager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method method = AppOpsManager.class.getDeclaredMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            method.setAccessible(true);
            Integer result = (Integer) method.invoke(appOpsManager, cop, Binder.getCallingUid(), ctx.getPackageName());
            return result.intValue();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Positive results collapse to 1 and all other results pass through unchanged, so a real -1
     * from the call looks the same as a reflection failure. The Integer.MIN_VALUE start value is
     * always overwritten.
     */
    public static int checkOpForHm(Context context) {
        int result = Integer.MIN_VALUE;
        try {
            Class<?> className = Class.forName("com.huawei.android.app.AppOpsManagerEx");
            Method m = className.getDeclaredMethod("checkHwOpNoThrow", new Class[]{AppOpsManager.class,
                    int.class, int.class, String.class});
            Object appOpsManagerEx = className.newInstance();

            AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int opResult = (int) m.invoke(appOpsManagerEx, mAppOpsManager, 100000, Binder.getCallingUid(), context.getPackageName());
            if (opResult > 0) {
                result = 1;
            } else {
                result = opResult;
            }
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    /**
     * Returns 1 for full media access, 2 for access to user-selected media only, and 0 for none.
     * On API 33, both the image and video permissions are needed for 1. The partial grant is
     * checked only above 33.
     */
    public static int checkPermissionsResult() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 检查读取图片权限（适用于Android 13及以上）
            if (ContextCompat.checkSelfPermission(AppContextHolder.get(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(AppContextHolder.get(), Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                return 1;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(AppContextHolder.get(), Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
                return 2;
            }
        } else {
            // 检查读取图片权限（适用于Android 12及以下）
            if (ContextCompat.checkSelfPermission(AppContextHolder.get(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Does nothing when no report data is stored. On the clearing path, exit finishes the activity
     * at once. Otherwise it is passed to the alert's button handler.
     */
    public static void checkReportAfterLogin(IBaseActivity ui, boolean exit) {
        Context ctx = ui.getContext();
        OpenReportData data = AppConfigManager.getInstance().getOpenReportData();
        if (data != null) {
            String phone = data.getPhone();
            String ss = data.getServerId();
            Server server = AppConfigManager.getInstance().getServer();
            User me = UserManager.getInstance().getUserMe();
            String ccc = data.getCcc();
            // The counter is bumped before the test, and the non-matching branch persists the
            // bumped value so the next login sees it.
            data.setCheckTimes(data.getCheckTimes() + 1);
            int times = data.getCheckTimes();
            Log.i(logTag, "checkReportAfterLogin " + ss + "," + (server == null ? "null" : server.getEnterpriseId()));
            // && binds tighter than ||, so a second or later check clears the stored data even
            // without a match. The report page opens only when the enterprise id matches
            // (case-insensitive) and the full phone number matches.
            if (server != null && server.getEnterpriseId().equalsIgnoreCase(ss) && me.getPhone().equals(getWholePhone(ccc, phone)) || times >= 2) {
                if (server != null && server.getEnterpriseId().equalsIgnoreCase(ss) && me.getPhone().equals(getWholePhone(ccc, phone))) {
                    startWebActivityForReport(data.getUrl(), ctx);
                }
                AppConfigManager.getInstance().setOpenReportData(null, true);
                if (exit) {
                    ui.getActivity().finish();
                }
            } else {
                AppConfigManager.getInstance().setOpenReportData(data, true);
                ui.showAlertDialog(ResourceUtils.getString(ctx, StringResourceIds.lng_report_alert_title),
                        ResourceUtils.getString(ctx, StringResourceIds.lng_report_alert_subtitle),
                        ResourceUtils.getString(ctx, StringResourceIds.lng_report_alert_confirm),
                        v -> dismissAlertAndFinish(ui, exit, v), true);
            }
        }
    }

    /**
     * The part before '@' is used as the id, and a JID without '@' is passed whole. channel, bot
     * and feedback share one fixed code. Any other type gets a fixed message.
     */
    public static final String checkSendMessagePermission(String toJID, String chatType, String from, String sessionToken) {
        if ("group".equals(chatType)) {
            return GroupManager.checkSendGroupMessage(toJID.split("@")[0], from);
        } else if ("single".equals(chatType)) {
            return UserManager.checkSendSingleMessage(toJID.split("@")[0], from, sessionToken);
        } else if ("channel".equals(chatType)) {
            return "C-S-M-P";
        } else if ("bot".equals(chatType)) {
            return "C-S-M-P";
        } else if ("feedback".equals(chatType)) {
            return "C-S-M-P";
        }
        return "not-supported-chat type";
    }

    public static final String checkSendPermissionAndChatMessageExist(String toJID, String chatType, String from, String sessionToken, String chatMsgId, boolean optimistic) {
        String msg = null;
        // Deletion is checked first only in optimistic mode. A deleted message returns its notice
        // and skips the permission check.
        if (optimistic) {
            if (MessageManager.getInstance().isChatMessageDeleted(chatMsgId)) {
                msg = StringUtils.getStrByResId(StringResourceIds.msg_is_deleted_or_remote_destroied);
            }
        }
        return msg == null ? checkSendMessagePermission(toJID, chatType, from, sessionToken) : msg;
    }

    /**
     * Returns null for null, empty or whitespace-only content, and the trimmed text otherwise.
     */
    public static String checkTextBeforeSend(String content) {
        if (!TextUtils.isEmpty(content)) {
            // Strips leading and trailing whitespace, including the no-break space U+00A0, which
            // \s does not match. Then removes every NUL character anywhere in the text.
            String trimStr = content.replaceAll("^[\\s\u00a0]+", "").replaceAll("[\\s\u00a0]+$", "").replace("\0", "");
            if (!TextUtils.isEmpty(trimStr)) {
                String topic = AKTopic.findTopic(trimStr);
                if (topic != null) {
                    // Text that is exactly one topic gets a single trailing space appended. Longer
                    // text is only trimmed.
                    boolean e = trimStr.trim().length() == topic.trim().length();
                    if (e) {
                        trimStr = trimStr.trim() + " ";
                    } else {
                        trimStr = trimStr.trim();
                    }
                } else {
                    trimStr = trimStr.trim();
                }
                return trimStr;
            } else return null;
        }
        return null;
    }

    public static void checkTimeDiff(long lastLogin, String message) {
        Log.i(logTag, "check time diff," + message + ":" + lastLogin);
    }

}
