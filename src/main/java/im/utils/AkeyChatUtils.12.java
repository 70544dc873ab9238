package im.utils;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.ColorRes2;
import app.im.StringResourceIds;
import ak.im.module.AKCDiscoverGlobal;
import ak.im.module.AKStrException;
import ak.im.module.AppAction;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.FolderPreviewItem;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.TalbeVoData;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SyncManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.BurnMsgViewActivity;
import ak.im.ui.activity.ImagePreviewActivity;
import ak.im.ui.activity.VideoPreviewActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.uitls.AKCCheckPoint;
import ak.view.AKeyDialog;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.biometric.BiometricManager;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.config.AppConfig;
import app.config.IdCardUtils;
import app.config.TimeRangeUtils;
import app.event.NameHolder;
import app.event.ToastEvent;
import app.callback.SecurityExitThread;
import app.task.BitmapWorkerTask;
import app.task.RunOperationTask;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.pjsip.pjsua2.app.SipCall;
import org.pjsip.pjsua2.app.VoIpManager;

import kotlin.Unit;

public abstract class AkeyChatUtils {
    static String logTag = "AkeyChatUtils";
    private static Context appContext = AKApplication.context;

    // 判断是否为AKey 助手
    public static boolean isAKeyAssistant(String jid) {
        if (TextUtils.isEmpty(jid)) return false;
        // A null or empty jid is false. Otherwise "customerservice" may appear anywhere in the
        // jid.
        return jid.contains("customerservice");
    }

    public static boolean isBiometricAvailable(Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);
        checkDetailedBiometricStatus(context);

        // Both the config switch and a successful BIOMETRIC_STRONG check are required. The
        // detailed status check above runs on every call regardless.
        return (AppConfig.INSTANCE.biometricEnable() && biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS);
    }

    public static boolean isChina(String regin){
        // Only the exact string "86" matches. "+86" or null gives false.
        return "86".equals(regin);
    }

    // 判断手机号码格式
    public static boolean isCountryMobileNumber(TextView textView) {
        String mobile = textView.getText().toString();
        // All whitespace is removed before validation, so a number typed with spaces is checked as
        // one digit string.
        mobile = mobile.replaceAll("\\s*", "");
        if (!IdCardUtils.INSTANCE.isCountryMobileNumber(mobile)) {
            textView.setFocusable(true);
            textView.requestFocus();
            textView.setError(ResourceUtils.getString(textView.getContext(),StringResourceIds.phone_number_form_error));
            return false;
        }else{
        return true;
        }
    }
    public static boolean isDeviceScreenLocked(Context c) {
        KeyguardManager mKeyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    public static boolean isEmpty(TextView view, String textName) {
        String str = view.getText().toString();
        str = str.trim();
        // The text is trimmed first, so whitespace-only input counts as empty.
        if (StringUtils.empty(str)) {
            view.setFocusable(true);
            view.requestFocus();
            String tips = ResourceUtils.getString(AKApplication.getResourceForString(),  StringResourceIds.can_not_be_empty);
            view.setError(textName + " " + tips);
            return true;
        }
        return false;
    }

    /**
     * Android 6.0以上判断是否电池白名单
     *
     * @return true if app white list
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        // Below API 23, or when any lookup throws, this reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Context context = AppContextHolder.get();
                String packageName = context.getPackageName();
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
            } catch (Exception e) {
            }
        }
        return isIgnoring;
    }

    public static boolean isKnownType(String dataType) {
        // A null dataType matches nothing and gives false. The non-short-circuit "|" only
        // evaluates every comparison.
        boolean result = "userinfo".equals(dataType) | "groupinfo".equals(dataType) |
                "channelinfo".equals(dataType) | "botinfo".equals(dataType) |
                "url".equals(dataType);

        result |= "server".equals(dataType);
        return result;
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    // 判断手机号码格式
    public static boolean isMobileNumber(TextView textView) {
        String mobile = textView.getText().toString();
        mobile = mobile.replaceAll("\\s*", "");
        if (!IdCardUtils.INSTANCE.isMobileNumber(mobile)) {
            textView.setFocusable(true);
            textView.requestFocus();
            textView.setError(ResourceUtils.getString(AKApplication.getResourceForString(),StringResourceIds.phone_number_form_error));
            return false;
        }
        return true;
    }

    public static boolean isNeedVerifyCertificate(URL url) {
        if (url == null) {
            return false;
        }
        return isNeedVerifyCertificate(url.getHost(), url.getProtocol());
    }

    public static boolean isOutsideSend(String chatType) {
        if (TextUtils.isEmpty(chatType)) {
            return false;
        } else {
            // This matches any type with at least one character on both sides of a "/", such as
            // "a/b", or the literal "outside_send". "/b" does not match.
            boolean result = chatType.matches("(.)+/(.)+") || "outside_send".equals(chatType);
            return result;
        }
    }

    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packagename, 0);
            // A package that is installed but disabled also gives false.
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 匹配手机号码是否合法
     *
     * @param regin 国家区号
     * @param phone 账号
     */
    public static String isValidPhoneNumberLength(String regin, String phone, boolean isLogin) {
        String invalidNumber = ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.illegal_phone_number);

        // Only two regions have a length rule: "86" needs exactly 11 characters and "852" exactly
        // 8. Every other region passes. For example, region "86" with a 10-character phone keeps
        // the illegal-number text. An empty return value means the number is valid.
        if ((!"86".equals(regin) || phone.length() == 11)
                && (!"852".equals(regin) || phone.length() == 8)) {
            invalidNumber = "";
        }


        // The toast is raised only when the number is invalid and this is a login. The caller
        // still gets the message text either way.
        if (!invalidNumber.isEmpty() && isLogin) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(invalidNumber));
        }
        return invalidNumber;
    }

    public static int isWifiNetwork() {
        ConnectivityManager mConnectivity = (ConnectivityManager) AppContextHolder.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mConnectivity.getActiveNetworkInfo();
        if (netInfo == null) {
            Log.w(logTag, "network info is null");
            // Return codes: 3 when there is no active network, 0 for Wi-Fi, 2 for any other type.
            return 3;
        }
        int netType = netInfo.getType();
        //当前使用无线网络
        boolean wifi_type = ConnectivityManager.TYPE_WIFI == netType;
        return wifi_type ? 0 : 2;
    }


    private static void exitAppAfterLogout(final AKeyDialog editPassword, final ActivitySupport activity, IBaseActivity baseActivity, final boolean isSendLog, View v) {
        editPassword.dismiss();
        // The logout flag is raised first. The cancel handlers reset it to false only when no call
        // is active.
        VoIpManager.setIsWantLogout(true);
        List<WeakReference<Activity>> activityList = AKApplication.getActivityList();
        if (null != activityList) {
            for (WeakReference<Activity> activityWeakReference : activityList) {
                Activity curActivity = activityWeakReference.get();
                // Only the first activity other than the dialog's host is hidden, and the loop
                // stops there.
                if (curActivity != activity) {
                    curActivity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                    curActivity.getWindow().getDecorView().setBackgroundResource(ColorRes2.transparent_absolute);
                    //hide only the first other activity
                    break;
                }
            }
        }
        if (!baseActivity.isDestroyOldVersion()) {
            baseActivity.showPGDialog(ResourceUtils.getString(activity, StringResourceIds.exiting_mixin));
        }

        // The exit action is logged before the upload or exit thread starts.
        logNormalAppAction(false, "", AppAction.APP_ACTION_44, "", 0);
        // The log is uploaded only if security is ok, the dialog box is checked and isSendLog is
        // set. Otherwise the exit thread starts straight away.
        if (isSecurityOk() && editPassword.getChecked() && isSendLog) {
            Observable.just("uploadLog").map(s -> uploadManualLogFile(activity, isSendLog, s)).subscribeOn(Schedulers.io()).subscribe(new LogUploadObserver(activity, isSendLog));
        } else {
            new SecurityExitThread(activity, 1, isSendLog).start();
        }
        Log.i(logTag, "exit with calling ");
    }

    private static void kickGroupMember(GroupUser groupUser, Group mGroup) {
        try {
            org.json.JSONArray users = new org.json.JSONArray();
            users.put(groupUser.getUser().getJID());
            String result = GroupManager.getInstance().kickMemberFromExistGroup(mGroup.getName(), users);
            // The result string has three outcomes. "kick_failed" shows the failure text,
            // "kick_success" updates the manager map and posts the group name, and anything else
            // is shown to the user as it is.
            if ("kick_failed".equals(result)) {
                EventBus.getDefault().post(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.kick_failed)));
            } else if ("kick_success".equals(result)) {
                mGroup.getmGroupManagerMap().remove(groupUser.getName());
                EventBusHelper.sendEvent(new NameHolder(mGroup.getName()));

            } else {
                EventBus.getDefault().post(ToastEvent.newToastEvent(result));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int judgeFileSize(Uri selectFileUri) {
        return judgeFileSize(FileUtil.getPath(AppContextHolder.get(), selectFileUri));
    }

    public static boolean judgeThePermission(String permission) {
        String check = permission;
        // From API 33 on, the legacy storage permissions are no longer granted to apps targeting
        // that level. Both are checked as READ_MEDIA_IMAGES instead.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                check = Manifest.permission.READ_MEDIA_IMAGES;
            }
        }

        PackageManager pm = AKApplication.context.getPackageManager();
        return PackageManager.PERMISSION_GRANTED == pm.checkPermission(check, AKApplication.getAsimPackageName());
    }

    private static void onNoLogoutDialogClick(AKeyDialog attentionDialog, SipCall currentSipCall, View v) {
        attentionDialog.dismiss();
        // With an active call the logout flag is left as it is. It is cleared only when there is
        // no call.
        if (currentSipCall == null) {
            VoIpManager.setIsWantLogout(false);
        }
    }

    private static void onKickMemberConfirm(AKeyDialog mPGDialog, GroupUser groupUser, Group mGroup, IBaseActivity baseActivity, View v) {
        mPGDialog.dismiss();
        // The kick runs inside RunOperationTask with a progress text, after the dialog is closed.
        new RunOperationTask(() -> kickGroupMember(groupUser, mGroup), StringResourceIds.kiking_member, false, baseActivity).execute("kik-mem");
    }

    private static void onKeepCallDialogClick(AKeyDialog attentionDialog, SipCall currentSipCall, View v) {
        attentionDialog.dismiss();
        if (currentSipCall == null) {
            VoIpManager.setIsWantLogout(false);
        }
    }

    private static void onDialogDismissClick(AKeyDialog dialogView, View v) {
        dialogView.dismiss();
    }

    public static ArrayList<FolderPreviewItem> listFolderItem(ChatMessage chatMessage) {
        String path = getUnzipFolderPath(chatMessage);
        return listFolderItem(path, chatMessage);
    }

    public static void loadBitmap(ChatMessage chatMessage, ImageView imageView, Bitmap bg, boolean isFit, int[] widthAndHeight) {
        loadChatMessageBitmap(chatMessage, imageView, bg, false, isFit, widthAndHeight);
    }

    public static Observable<Bitmap> loadBitmapWithRx(final String filePath) {
        return Observable.create(e -> loadBitmapForEmitter(filePath, e));
    }

    public static void loadChatMessageBitmap(ChatMessage chatMessage,
                                             ImageView imageView, Bitmap bg, boolean isRefMsg,
                                             boolean fitSelf, int[] widthAndHeight) {
        Log.i(logTag, new StringBuilder().append("loadChatMessageBitmap msg id:").append(chatMessage.getUniqueId()).append(",doNotScale:").append(fitSelf).append(",w is ").append(widthAndHeight == null ? "null" : widthAndHeight[0] + "," + widthAndHeight[1]).toString());
        String localPath = GlideImageManager.getInstance().getCachedPath(chatMessage.getUniqueId(), isRefMsg);
        // When fitSelf is false, the view is sized from the message before anything is loaded.
        // fitSelf also goes to the worker task.
        if (!fitSelf) {
            GlideImageManager.getInstance().refreshImageViewWH(imageView, chatMessage, widthAndHeight);
        }
        if (!TextUtils.isEmpty(localPath)) {
            File localFile = new File(localPath);
            // A cached file shorter than 10 bytes is deleted and treated as absent, so the image
            // is rebuilt by the worker task below instead of being shown.
            if (localFile.exists() && localFile.length() < 10) {
                localFile.delete();
                localPath = "";
            }
        }
        if (!TextUtils.isEmpty(localPath)) {
            GlideImageManager.getInstance().displayChatMessageImage(
                    localPath, ColorRes2.image_loading, imageView, chatMessage, widthAndHeight, isRefMsg);
            Log.w(logTag, "load image from cached local path:" + chatMessage.hashCode() + ",id:" + chatMessage.getUniqueId());
            return;
        } else {
            Log.i(logTag, "loadChatMessageBitmap ,local path is null,do work");
        }
        BitmapWorkerTask task = new BitmapWorkerTask(fitSelf);
        // The placeholder bitmap stays in the view until the worker task replaces it.
        imageView.setImageBitmap(bg);
        task.setCurrentMsg(chatMessage);
        task.setIsRefMsg(isRefMsg);
        task.setWH(widthAndHeight);
        task.execute();
    }

    public static Attachment loadRefAttachment(Attachment attachment) {
        if (attachment == null) {
            Log.w(logTag, "attachment is null");
            return null;
        }
        String attachmentString = attachment.getRefBody();
        Attachment refAttachment = null;
        if (!StringUtils.isEmptyString(attachmentString)) {
            refAttachment = Attachment.loads(attachmentString);
            if (refAttachment != null) {
                // The header always comes from the outer attachment. The other ref fields below
                // are copied only when the parsed one lacks them.
                refAttachment.setRefMsgHead(attachment.getRefMsgHead());
                if (TextUtils.isEmpty(refAttachment.getRefUid())) {
                    refAttachment.setRefUid(attachment.getRefUid());
                }
                if (TextUtils.isEmpty(refAttachment.getRefSrc())) {
                    refAttachment.setRefSrc(attachment.getRefSrc());
                }
                if (TextUtils.isEmpty(refAttachment.getRefMsgType())) {
                    refAttachment.setRefMsgType(attachment.getRefMsgType());
                }
                // A refSeq of -1 is treated as unset and is then taken from the outer attachment.
                if (refAttachment.getRefSeq() == -1L) {
                    refAttachment.setRefSeq(attachment.getRefSeq());
                }
            }

        }
        return refAttachment;
    }

    public static void logException(Throwable e) {
        Log.w(logTag, "error message is " + e.getMessage());
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        if (stackTraceElements != null) {
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                Log.w("thread:" + Thread.currentThread().getName(), stackTraceElement.getClassName() + "." +
                        stackTraceElement.getMethodName() + "(" +
                        stackTraceElement.getFileName() + ":" +
                        stackTraceElement.getLineNumber() + ")");
            }
        }
    }

    /**
     * log for translate
     *
     * @param params params map
     */
    public static void logForTranslate(HashMap<String, String> params) {
        try {
            //auto calculate duration
            if (params.containsKey("tt")) {
                Long start = Long.valueOf(params.get("tt"));
                params.put("tt", "" + (System.currentTimeMillis() - start));
            }
        } catch (Exception e) {
            Log.i(logTag, "logForTranslate failed");
        }
        AKCCheckPoint.aliyunLog2(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_TRANSLATE.getValue());
    }


    /**
     * log normal app action
     *
     * @param isGroup       group or single chat
     * @param with          with to
     * @param appAction     app action
     * @param logicRoleInfo app logic role info
     */
    public static void logNormalAppAction(boolean isGroup /* current group or single chat*/, String with, AppAction appAction, String logicRoleInfo, long value) {
        HashMap<String, String> params = new HashMap<>();
        logNormalAppAction(isGroup, with, appAction, logicRoleInfo, value, params);
    }

    public static void logRXException(Throwable throwable) {
        logException(throwable);
        if (throwable instanceof AKStrException){
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(((AKStrException) throwable).des));
        }
    }

    public static void logRemoteDestroyAction(boolean isGroup /* current group or single chat*/, String with, AppAction appAction) {
        try {
            String to;
            // The domain part of a jid is dropped, so "abc@host" becomes "abc". An empty value or
            // one without "@" is used as it is.
            if (TextUtils.isEmpty(with) || !with.contains("@")) {
                to = with;
            } else {
                String[] wookong = with.split("@");
                to = wookong[0];
            }
            ArrayList<String> statuses = new ArrayList<>();
            // "global_roles" is always requested. "groups_list" is added only when the group was
            // found, and glv is written only in that case.
            statuses.add("global_roles");
            Group group = null;
            if (isGroup) {
                group = GroupManager.getInstance().getGroupBySimpleName(to);
            }
            HashMap<String, String> params = new HashMap<>();
            JSONObject extraContent = new JSONObject();
            String role = UserManager.getInstance().getUserMe().getUser_role_id();
            if (TextUtils.isEmpty(role)) {
                // An empty role id is logged as "none" so that the "r" field is never empty.
                role = "none";
            }
            extraContent.put("r", role);
            if (isGroup && null != group) {
                statuses.add("groups_list");
                extraContent.put("gv", group.getmVersionCode());
                extraContent.put("g", "" + (group.isAllowRemoteDestroy() ? 1 : 0));
            }
            SparseArray<Long> localVersionCodes = SyncManager.getSingleton().getSyncInfoVersionCode(statuses);

            if (null != localVersionCodes) {
                long rv = localVersionCodes.get(11);
                if (statuses.contains("groups_list")) {
                    long glv = localVersionCodes.get(5);
                    extraContent.put("glv", glv);
                }
                extraContent.put("rv", rv);
            }

            // isGroup is passed as the string "1" or "0", with a value of 0.
            generalAppActionMap(params, to, "" + (isGroup ? 1 : 0), appAction, extraContent.toJSONString(), 0);
            AKCCheckPoint.aliyunLog(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.getValue());
        } catch (Exception e) {
            Log.e(logTag, "logRemoteDestroyAction failed,e is " + e.getMessage());
        }
    }

    public static Unit onDiscoverServerResponse(String serverUrl, ObservableEmitter emitter, AKCDiscoverGlobal.DiscoverServerResponse response) {
        return handleDiscoverServerResponse(serverUrl, emitter, response);
    }

    private static void onAttachPermissionGranted(IBaseActivity baseActivity, Boolean isOk) {
        // A refused permission does nothing. A granted one opens the file picker without extra
        // arguments.
        if (isOk) {
            startFilePickActivity(baseActivity.getActivity(), null);
        }
    }

    private static void onDestroyGroupConfirmed(String groupName) {
        destroyGroup(groupName);
    }

    /**
     * 关闭其他播放器
     *
     * @param context 上下文
     * @param bMute   "true":使其他播放器静音；"false":使其他播放器恢复
     * @return boolean
     */
    public static boolean muteAudioFocus(Context context, boolean bMute) {
        if (context == null) {
            Log.d("ANDROID_LAB", "context is null.");
            return false;
        }
        boolean bool = false;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (bMute) {
            // Focus is requested as transient with a null listener. abandonAudioFocus(null) below
            // releases a request made that way.
            int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            int result = am.abandonAudioFocus(null);
            bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + bool);
        return bool;
    }

    private static void onFilePermissionGranted(IBaseActivity baseActivity, Boolean isOk) {
        if (isOk) {
            startFilePickActivity(baseActivity.getActivity(), null);
        }
    }

    private static void onDestroyGroupClick(AKeyDialog mPGDialog, String groupName, IBaseActivity baseActivity, View v) {
        mPGDialog.dismiss();
        new RunOperationTask(() -> onDestroyGroupConfirmed(groupName), StringResourceIds.desing_group, true, baseActivity).execute("des-group");
    }

    public static boolean needEncryption(String chatType, String chatId) {
        // A missing chat type or chat id never asks for encryption.
        if (TextUtils.isEmpty(chatType) || TextUtils.isEmpty(chatId)) {
            Log.w(logTag, "illegal params,chat type:" + chatType + ",with:" + chatId);
            return false;
        }
        // Group chats follow the global security state. Channel, bot and feedback chats never
        // encrypt, and any other type is resolved as a single user.
        if ("group".equals(chatType)) {
            return AKeyManager.isSecurity();
        }

        if ("channel".equals(chatType)) {
            return false;
        }

        if ("bot".equals(chatType)) {
            return false;
        }

        if ("feedback".equals(chatType)) {
            return false;
        }
        String with = UserManager.getInstance().getUserNameByJid(chatId);
        User user;
        // Our own name resolves to the current user, and anyone else is looked up among contacts.
        // An unknown user returns false.
        if (AppConfigManager.getInstance().getUsername().equals(with)) {
            user = UserManager.getInstance().getUserMe();
        } else {
            user = UserManager.getInstance().getContacterByUserName(with);
        }

        if (user == null) {
            Log.w(logTag, "get user is null,name:" + with + ",with:" + chatId);
            return false;
        }

        String biddingID = user.getBindingID();
        boolean is_not_akey_assistance = !isAKeyAssistant(user.getJID());
        // True only when the peer is not the assistant account, has a binding ID, and security is
        // on.
        if (is_not_akey_assistance && !TextUtils.isEmpty(biddingID) && AKeyManager.isSecurity()) {
            return true;
        } else
            return false;
    }

    /**
     * 距离感应传感器，根据传入的距离值判断是否需要扬声器模式。
     */
    public static boolean needSpeakerMode(SensorEvent event, float maxRange) {
        float distance = event.values[0];
        // A sensor reporting maxRange 4 is read by exact values: 7 selects the speaker and 3 does
        // not. For any other sensor, a positive distance selects the speaker and 0 does not.
        if (maxRange == 4 && distance == 7) {
            return true;
        } else if (maxRange == 4 && distance == 3) {
            return false;
        } else {
            return (distance > 0.0) ? true : false;
        }
    }

    public static String newShowPhone(String number, List<String> countrys) {
        if (number == null) return "";
        // A number without a leading "00" is formatted as region "86".
        if (!number.startsWith("00")) {
            return formatPhoneNumber("86", number);
        }
        if (countrys == null) {
            return number;
        }
        // The country prefix is read from index 1, so the list needs at least two entries.
        String prefix = countrys.get(1);
        if (!number.startsWith("00" + prefix)) {
            return number;
        }
        // For example, with prefix "852" the number "0085212345678" loses "00852" and "12345678"
        // is formatted under "852".
        return formatPhoneNumber(prefix, number.substring(("00" + prefix).length()));
    }

    public static String nightClockStatus(Context context) {
        TalbeVoData userTalbeVoData = UserManager.getInstance().getUserTalbeVoData();
        // An off lock shows the off text. Any other type shows the periodic text with the time
        // range converted for the stored time zone.
        if (userTalbeVoData.getType() == Akeychat.UserTalbeVoType.UNL_OFF.getNumber()) {
            return ResourceUtils.getString(context, StringResourceIds.lng_setting_nicklock_unl_off);
        }

        String timeRange2 = TimeRangeUtils.INSTANCE.convertTimeRange(userTalbeVoData.getTz(), userTalbeVoData.getTime());
        return ResourceUtils.getString(context, StringResourceIds.lng_setting_nicklock_unl_periodic, timeRange2);
    }

    private static void onGalleryPermissionGranted(IBaseActivity baseActivity, Boolean isOk) {
        if (isOk) {
            startFilePickActivity(baseActivity.getActivity(), null);
        }
    }

    private static void onCloseDialogClick(AKeyDialog mPGDialog, View v) {
        mPGDialog.dismiss();
    }

    /**
     * 打开阅后即焚消息界面
     */
    public static void openBurnMessage(Activity activity, ChatMessage mChatMessage) {
        if (activity == null) {
            Log.w(logTag, "activity is null");
            return;
        }
        Intent intent = new Intent();
        String mediaType = mChatMessage.getType();
        String chatType = mChatMessage.getChatType();
        //left or right
        intent.putExtra("burn_message_left_or_right_tag", "right");
        //single or group chat
        intent.putExtra("burn_message_single_or_group_tag", chatType);
        intent.putExtra("message.im.key", mChatMessage.getUniqueId());
        // The message is placed in the temporary store before the activity starts. Its unique id
        // goes in the "message.im.key" extra.
        MessageManager.addOneMsgIntoTmp(mChatMessage);

        if ("image".equals(mediaType)) {
            //跳转到显示图片界面
            intent.setClass(appContext, ImagePreviewActivity.class);
        } else if ("video".equals(mediaType)) {
            //跳转到视频界面
            intent.setClass(appContext, VideoPreviewActivity.class);
        } else {
            //跳转到文件显示界面
            intent.setClass(appContext, BurnMsgViewActivity.class);
        }
        activity.startActivity(intent);
    }
}
