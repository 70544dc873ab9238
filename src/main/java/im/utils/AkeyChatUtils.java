package im.utils;

import ak.application.AKApplication;
import app.im.NewMediaRecordActivity;
import app.im.StringResourceIds;
import ak.im.module.AKCDiscoverGlobal;
import ak.im.module.AccountInfo;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.FolderPreviewItem;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.ImageTokenResult;
import ak.im.module.User;
import im.sdk.manager.AKCDiscoverManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.ConnectionManager;
import ak.im.ui.activity.ImageGridViewActivity;
import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.CountDownTextView;
import app.im.ui.view.EditableTextView;
import ak.im.uitls.AKCCheckPoint;
import app.smack.GetMfaInfoListIQ;
import ak.view.AKeyDialog;
import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import app.event.ChatMessageEvent;
import app.event.ToastEvent;

import hd.l_2;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.uber.autodispose.ObservableSubscribeProxy;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;
import org.jivesoftware.smack.packet.Stanza;
import org.pjsip.pjsua2.app.SipCall;
import org.pjsip.pjsua2.app.VoIpManager;
import app.config.AppConfig;
import app.config.CheckpointGroup;
import app.display.DisplayNameHelper;
import observer.ObservableCallback;

import kotlin.Unit;

public abstract class AkeyChatUtils {

    private static class OpenFileInfo {
        private final String path;
        private final Uri uri;
        private final String type;
        private final List allInfo;
        private final Intent intent;

        public OpenFileInfo(String path, Uri uri, String type, List<ResolveInfo> allInfo, Intent intent) {
            this.path = path;
            this.uri = uri;
            this.type = type;
            this.allInfo = allInfo;
            this.intent = intent;
        }

        public List<ResolveInfo> getAllInfo() {
            return allInfo;
        }

        public Intent getIntent() {
            return intent;
        }

        public String getType() {
            return type;
        }

        public Uri getUri() {
            return uri;
        }
    }

    static String logTag = "AkeyChatUtils";
    private static Context appContext = AKApplication.appContext;

    private static final Set<String> packageInstallerPackages = new HashSet<>(
            Arrays.asList(
                    "com.android.packageinstaller",
                    "com.google.android.packageinstaller",
                    "com.miui.packageinstaller",
                    "com.samsung.android.packageinstaller"
            )
    );

    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    private static final Canvas canvas = new Canvas();



    public static final HostnameVerifier allowAllHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            // Delegates every check to the platform default verifier, so a host that fails normal
            // hostname verification is rejected here too.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    };

    private static int defaultLimit = 55;
    private static final int sizeMid = DensityUtils.dip2px(150.0F);
    private static final int sizeLarge = DensityUtils.dip2px(200.0F);
    private static final int sizeSmall = DensityUtils.dip2px(160.0F);
    private static final int sizeXLarge = DensityUtils.dip2px(240.0F);
    public static final int avatarSize = DensityUtils.dip2px(100.0F);
    private static final int iconSize = DensityUtils.dip2px(100.0F);
    public static HashMap localErrorMap = new HashMap<>();
    private static JobScheduler jobScheduler;



    public static ObservableCallback autoAddFriendObserver;
    public static ObservableCallback autoJoinMucListener;

    public static boolean IsOrContainCertificateException(Throwable e){
        if(e == null){
            Log.i(logTag, "e is null");
            return false;
        }

        if(e instanceof CertificateException){
            return true;
        }

        int times = 0;

        // walks at most five levels down the cause chain
        for (; e.getCause() != null && ++times <= 5; e = e.getCause()) {
            // Looks at the cause rather than e itself, because e was already checked before the
            // loop; this finds an exception up to five causes down.
            if(e.getCause() instanceof CertificateException){
                return true;
            }
        }

        // Reached both when the cause chain ends and when the depth limit is hit; the log text is
        // the same for both.
        Log.i(logTag, "IsOrContainCertificateException times out");
        return false;
    }


    public static boolean IsCertificateExceptionFromStreamResetException(Throwable e){
        // Only a stream reset whose message mentions PROTOCOL_ERROR counts; null input, a null or
        // empty message, or any other exception type gives false.
        if(e instanceof StreamResetException){
            String message = e.getMessage();
            if(!TextUtils.isEmpty(message)){
                return message.contains("PROTOCOL_ERROR");
            }
        }

        return false;
    }

    public static boolean IsCertificateDateValidException(Throwable e){
        if(e == null){
            Log.i(logTag, "e is null");
            return false;
        }

        if(e instanceof CertificateExpiredException || e instanceof CertificateNotYetValidException){
            return true;
        }

        int times = 0;

        // Examines at most five causes: on the sixth step times becomes 6 and the loop breaks
        // before that cause is tested.
        while(e.getCause()!= null){
            ++times;

            e = e.getCause();

            if(times > 5){
                break;
            }

            if(e instanceof CertificateExpiredException || e instanceof CertificateNotYetValidException){
                return true;
            }
        }

        Log.i(logTag, "IsCertificateDateValidException times out");
        return false;
    }


    private static Akeychat.GetMFAInfoListResponse getMfaInfoList(String name) {
        GetMfaInfoListIQ request = new GetMfaInfoListIQ(name);
        Stanza stanza = ConnectionManager.Companion.getInstance().sendIQDirectly(request);
        if (!(stanza instanceof GetMfaInfoListIQ)) {
            Log.w(logTag, "illegal pack");
            throw new IQException(IQException.SERVER_INTERNAL_ERR);
        }
        return ((GetMfaInfoListIQ) stanza).getMResponse();
    }

    private static void emitJsonObject(JSONObject object, ObservableEmitter emitter) {
        emitter.onNext(object);
        emitter.onComplete();
    }

    private static void onMfaInfoItemClick(CountDownTextView countDownView, View clickedView) {
        Object tag = clickedView.getTag();
        if (tag instanceof Akeychat.MFAInfo) {
            countDownView.setTag(tag);
            countDownView.performClick();
        }
    }

    private static String saveBitmapToCache(String mimeType, Bitmap bitmap) {
        // the extension is what follows "image/" in the mime type
        String extension = !TextUtils.isEmpty(mimeType) ? mimeType.substring(6) : "jpg";
        // The file name comes from the bitmap's hash code, so saving the same Bitmap object twice
        // writes to the same path.
        String path = FileUtil.getGlobalCachePath() + bitmap.hashCode() + "." + extension;
        ImageUtil.saveImage(bitmap, path);
        return path;
    }

    private static Unit onManualIdpServerResponse(String serverId, ObservableEmitter emitter,
                                                 AKCDiscoverGlobal.DiscoverServerResponse response) {
        CheckpointGroup checkpoint = AKCCheckPoint.endCheckActionSinglePoint("CHECKPOINT_MANUAL_IDP");
        // The duration log is written only when the checkpoint returns a group; the result is
        // emitted either way.
        if (checkpoint != null) {
            // Error code -1 means success, both for the log entry and for what is emitted below.
            if (response.getError().getCode() == -1) {
                AKCCheckPoint.aliyunLog(new ManualIdpSuccessLog(serverId, checkpoint),
                        AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MANUALIDPARSEDURATION.getValue());
            } else {
                AKCCheckPoint.aliyunLog(new ManualIdpFailureLog(serverId, response),
                        AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MANUALIDPARSEDURATION.getValue());
            }
        }
        if (response.getError().getCode() == -1) {
            emitter.onNext(response.getServer());
        } else {
            emitter.onError(new Exception(response.getError().getDescription()));
        }
        emitter.onComplete();
        return null;
    }

    private static void openImageGridForPermission(IBaseActivity iBaseActivity, String purpose,
                                                   int maxNum, Integer res) {
        // res is unboxed here, so it must not be null; 0 opens nothing, 2 sets the
        // limited-selection flag, and any other non-zero value opens the grid with the flag false.
        if (res != 0) {
            Intent intent = new Intent(iBaseActivity.getContext(), ImageGridViewActivity.class);
            if (!TextUtils.isEmpty(purpose)) {
                intent.putExtra("purpose", purpose);
            }
            // A negative maxNum leaves the extra out of the intent.
            if (maxNum >= 0) {
                intent.putExtra("maxNum", maxNum);
            }
            intent.putExtra("READ_MEDIA_VISUAL_USER_SELECTED", res == 2);
            // The picked images come back with request code 17.
            iBaseActivity.getActivity().startActivityForResult(intent, 17);
        }
    }

    private static void startCameraCaptureOnPermission(Activity activity, File f, Boolean granted) {
        if (granted) {
            // The flag is set before launching, so it is already true when the capture activity
            // starts; its result comes back with request code 4.
            AKApplication.isStartingCamera = true;
            activity.startActivityForResult(getImageCaptureIntent(activity, f), 4);
        } else {
            // A refusal is remembered by storing false under the permission's name in MMKV.
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
        }
    }

    private static void requestManualIdpServer(String serverId, ObservableEmitter emitter) {
        AKCCheckPoint.initCheckActionSinglePoint("CHECKPOINT_MANUAL_IDP");
        AKCDiscoverManager.Companion.getInstance()
                .getServer(serverId, 1,
                        result -> onDiscoverServerResult(serverId, emitter, (AKCDiscoverGlobal.DiscoverServerResponse) result),
                        false, false);
    }

    private static void startMediaRecordOnPermission(IBaseActivity iBaseActivity, Boolean granted) {
        if (granted) {
            Intent intent = new Intent();
            intent.setClass(appContext, NewMediaRecordActivity.class);
            intent.putExtra("oem", "zenchat");
            // The recorder's result comes back with request code 14; the zero transition
            // animations make the switch instant.
            iBaseActivity.getActivity().startActivityForResult(intent, 14);
            iBaseActivity.getActivity().overridePendingTransition(0, 0);
        } else {
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
        }
    }

    public static void setupPermissionViews(TextView textView, Activity activity, View view, View view1, final EditableTextView shouMiMa, final View shouMiMaRl) {
        setPasscodeSetTip(textView, activity, view, view1, shouMiMa, shouMiMaRl);
    }

    private static void dismissProgressAndDialog(IBaseActivity iBaseActivity, AKeyDialog dialog, View view) {
        iBaseActivity.dismissPGDialog();
        dialog.dismiss();
    }

    private static void throwCannotReadQrCode(ObservableEmitter emitter) {
        throw new RuntimeException(StringUtils.getStrByResId(StringResourceIds.can_read_info_from_qr_code));
    }

    private static void onRecordAudioPermissionResult(IBaseActivity iBaseActivity, Boolean granted) {
        if (granted) {
            Log.debug("\u6743\u9650", "here" + Thread.currentThread().getName());
            // The camera permission is requested only when this check returns true; otherwise
            // nothing more happens here.
            if (handlePermissionDenied(iBaseActivity,
                    ResourceUtils.getString(iBaseActivity.getContext(), StringResourceIds.boxtalk_request_camera, AKApplication.getAppName()),
                    Manifest.permission.CAMERA, true)) {
                iBaseActivity.getRxPermissions().request(Manifest.permission.CAMERA)
                        .subscribe(cameraGranted -> startMediaRecordOnPermission(iBaseActivity, cameraGranted));
            }
        } else if (!judgeThePermission("android.permission.RECORD_AUDIO")) {
            AppConfigManager.getInstance().getMMKV().putBoolean("android.permission.RECORD_AUDIO", false);
        }
    }

    private static void confirmBlockUser(AKeyDialog dialog, User user, com.uber.autodispose.AutoDisposeConverter converter, IBaseActivity iBaseActivity,
                                         l_2 callback, Context context, View view) {
        dialog.dismiss();
        // The dialog is already dismissed when a null user ends the action.
        if (user == null) {
            Log.i("NewUserInfoActivity", "mUser is null drop blockUser");
            return;
        }
        ArrayList list = new ArrayList<>();
        list.add(user.getName());
        ((ObservableSubscribeProxy) UserManager.getInstance().blockUser(list).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).as(converter))
                .subscribe(new BlockUserObserver(iBaseActivity, list, callback, dialog, context));
    }

    private static void confirmSecurityExit(AKeyDialog dialog, AppCompatActivity activity, IBaseActivity iBaseActivity,
                                            boolean flag, View view) {
        dialog.dismiss();
        securityExit(activity, iBaseActivity, flag);
        Log.i(logTag, "exit with calling ");
    }

    private static void startMediaRecordOnCameraGranted(IBaseActivity iBaseActivity, Boolean granted) {
        if (granted) {
            Intent intent = new Intent();
            intent.setClass(appContext, NewMediaRecordActivity.class);
            intent.putExtra("oem", "zenchat");
            iBaseActivity.getActivity().startActivityForResult(intent, 14);
            iBaseActivity.getActivity().overridePendingTransition(0, 0);
        } else {
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
        }
    }

    private static void onCallbackButtonClick(l_2 callback, AKeyDialog dialog, View view) {
        if (callback == null) {
            dialog.dismiss();
        } else {
            callback.invoke(Boolean.TRUE);
        }
    }

    private static void dismissLogoutDialog(AKeyDialog dialog, AccountInfo info, SipCall call, View view) {
        dialog.dismiss();
        if (info != null) {
            // The chosen account is cleared only when account info exists, and the VoIP logout
            // flag is reset only when no call is given.
            AppConfigManager.getInstance().setChosenAccount("");
        }
        if (call == null) {
            VoIpManager.setIsWantLogout(false);
        }
    }

    private static ChatMessage checkNeverBurnPermission(String chatType, String with, ChatMessage message) {
        String result = checkSendMessagePermission(chatType, with, message.getType(), "never_burn");
        // "C-S-M-P" is the pass marker; any other result is a reason text and becomes the
        // exception message.
        if (!"C-S-M-P".equals(result)) {
            throw new IllegalStateException(result);
        }
        return message;
    }

    private static void openNotifyCheckPage(Activity activity, AKeyDialog dialog, View view) {
        startWebActivity(AppConfig.INSTANCE.getNotifyCheck(), activity);
        dialog.dismiss();
    }

    private static String checkMessageNotDeleted(ChatMessage message) {
        // Returns the same "C-S-M-P" pass marker used by checkNeverBurnPermission when the message
        // still exists.
        return MessageManager.getInstance().isChatMessageDeleted(message.getUniqueId())
                ? StringUtils.getStrByResId(StringResourceIds.msg_is_deleted_or_remote_destroied) : "C-S-M-P";
    }

    // saves a copy of the message into the chat with oneself
    private static ChatMessage collectMessage(ChatMessage message, ChatMessage fallback) {
        ChatMessage copy;
        try {
            // All changes below go to the clone, so the original message keeps its own fields.
            copy = (ChatMessage) message.clone();
        } catch (CloneNotSupportedException e) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.unkown_error)));
            return fallback;
        }
        String type = message.getType();
        Attachment attachment = message.getAttachment();
        if (attachment != null && !"text".equals(type)) {
            String srcUri = attachment.getSrcUri();
            // A non-empty source that is not a valid local path stops the collection with a toast;
            // an empty source passes.
            if (!FileUtil.checkPathValid(srcUri) && !TextUtils.isEmpty(srcUri)) {
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.download_file_before_collect)));
                return fallback;
            }
        }
        if ("video".equals(type)) {
            copy.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_video));
        } else if ("file".equals(type)) {
            copy.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_file));
        } else if ("audio".equals(type)) {
            copy.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_voice));
        } else if ("image".equals(type)) {
            copy.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_picture));
        }
        // The copy is reset to an outgoing single-chat message from the current user to the
        // current user.
        copy.setStatus("inprogress");
        copy.setFrom(UserManager.getInstance().getUserMe().getJID());
        copy.setWith(UserManager.getInstance().getUserMe().getJID());
        copy.setChatType("single");
        copy.setDir("send_message");
        copy.setReplyInfo(null);
        copy.setmAttention(null);
        copy.setmBeAtJidsList(null);
        copy.setmSeqNO(-1L);
        copy.setReadStatus("message_default_receipt");
        // Encryption is decided for the copy's new target, the current user, not for the original
        // chat.
        boolean needEncryption = needEncryption("single", copy.getWith());
        copy.setSecurity(needEncryption ? "encryption" : "plain");
        MessageManager.setSecurity(copy, needEncryption);
        if (needEncryption) {
            copy.setEncryptVer(1L);
        }
        long rightTime = TimeUtils.getRightTime();
        copy.setTime(TimeUtils.getDate(rightTime));
        copy.setTimestamp("" + rightTime);
        if ("text".equals(type)) {
            copy.setAttachment(null);
        } else if (copy.getAttachment() != null) {
            // Reparsing the dumped attachment gives the copy its own Attachment object, so
            // clearing the key and version below does not change the one the original holds.
            copy.setAttachment(Attachment.loads(copy.getAttachment().dumps(false)));
            copy.getAttachment().setFileKeyBase64("");
            copy.getAttachment().setVerson(0);
        }
        // A fresh unique id keeps the copy from colliding with the original in storage and in the
        // collect map.
        copy.setUniqueId(StringUtils.genMessageUniqueId());
        copy.setMsgStorage("");
        // The id is the value returned by saving, so every field must be set before this call.
        copy.setId("" + MessageManager.getInstance().saveIMMessage(copy));
        EventBusUtils.sendEvent(new ChatMessageEvent(copy));
        MessageManager.getInstance().getCollectMsg().put(copy.getUniqueId(), copy.getUniqueId());
        return copy;
    }

    private static Response addHostHeader(ImageTokenResult result, Interceptor.Chain chain) {
        try {
            // Sends the request with the Host header replaced by the one from the token result;
            // checked exceptions from proceed leave through rethrowUnchecked, so no throws clause
            // is declared.
            return chain.proceed(chain.request().newBuilder().header("Host", result.getHost()).build());
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    private static int compareByPinyin(FolderPreviewItem item, FolderPreviewItem other) {
        return item.getPinyin().compareTo(other.getPinyin());
    }

    private static void showDeleteFriendDialog(IBaseActivity iBaseActivity, User user) {
        AKeyDialog dialog = new AKeyDialog(iBaseActivity.getActivity());
        dialog.setTip(ResourceUtils.getString(iBaseActivity.getContext(), StringResourceIds.delete_user_confim))
                .setPositiveButton(ResourceUtils.getString(iBaseActivity.getContext(), StringResourceIds.yes),
                        view -> confirmDeleteFriend(user, iBaseActivity, dialog, view))
                .setNegativeButton(ResourceUtils.getString(iBaseActivity.getContext(), StringResourceIds.cancel),
                        view -> dismissAlert(dialog, view))
                .setCanceledOnTouchOutside(true).show();
    }

    private static File rotateAndSaveImage(Context context, File outputFile) {
        try {
            // Overwrites the same file with the rotated bitmap; on a null bitmap or an IOException
            // the file is returned as it was.
            Bitmap bitmap = ImageUtil.handleSamplingAndRotationBitmap(context, getUriByFileProvider(context, outputFile));

            if (bitmap != null) {
                ImageUtil.saveImage(bitmap, outputFile.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputFile;
    }

    private static int compareFolderItemsByPinyin(FolderPreviewItem item, FolderPreviewItem other) {
        return item.getPinyin().compareTo(other.getPinyin());
    }

    public static void showGroupManagerDialog(Group group, User member, GroupUser groupMember, Activity activity, boolean isSetting) {
        // In off-server mode only the server-off dialog is shown and no role change is offered.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity);
            return;
        }
        AKeyDialog alert = new AKeyDialog(activity);
        String content = null;
        if (isSetting) {
            String format = ResourceUtils.getString(activity, StringResourceIds.group_manager_set);
            String nameStr = DisplayNameHelper.getUserDisplayNameWithGroupProhibit(groupMember, group);
            content = String.format(format, nameStr);

        } else {
            String format = ResourceUtils.getString(activity, StringResourceIds.group_manager_cancel);
            String nameStr = DisplayNameHelper.getUserDisplayNameWithGroupProhibit(groupMember, group);
            content = String.format(format, nameStr);

        }
        alert.setTip(content);
        alert.setCanceledOnTouchOutside(true).setPositiveButton(ResourceUtils.getString(activity, StringResourceIds.yes), (v) -> {
            applyGroupRole(alert, activity, group, member, isSetting, groupMember, v);
        }).setNegativeButton(ResourceUtils.getString(activity, StringResourceIds.no), (v) -> {
            cancelGroupRole(alert, v);
        });
        alert.show();

    }

    private static Response addHostHeaderToRequest(ImageTokenResult result, Interceptor.Chain chain) {
        try {
            return chain.proceed(chain.request().newBuilder().header("Host", result.getHost()).build());
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    private static void emitBitmapFromFile(String path, ObservableEmitter emitter) {
        emitter.onNext(FileUtil.readBitmapFromLocalFile(path));
        emitter.onComplete();
    }

    private static void startActivityForResultDefault(Activity activity, Intent intent) {
        // A request code of -1 starts the activity without delivering a result back.
        startActivityForResult(activity, intent, -1);
    }

    private static void dismissAlertAndMaybeFinish(IBaseActivity iBaseActivity, boolean finish, View view) {
        iBaseActivity.dismissAlertDialog();
        if (finish) {
            iBaseActivity.getActivity().finish();
        }
    }

    private static OpenFileInfo resolveOpenFileInfo(String src, String mimeType, ChatMessage message, Activity activity) {
        try {
            String path;
            if (FileUtil.isVaultPath(src)) {
                // Above API 23 one copy routine is used, and on API 23 and below the Android 6
                // variant; in both cases the intent points at the temporary copy, and a null copy
                // fails with NullPointerException.
                if (Build.VERSION.SDK_INT > 23) {
                    File file = FileUtil.copyVaultFileToTemp(src);
                    Objects.requireNonNull(file);
                    path = file.getPath();
                } else {
                    File file = FileUtil.copyVaultFileToTempForAndroid6(src);
                    Objects.requireNonNull(file);
                    path = file.getPath();
                }
            } else {
                path = src;
            }
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = FileUtil.getMIMEType(path);
            }
            if ("*/*".equals(mimeType) && message != null) {
                String type = message.getType();
                if ("image".equals(type)) {
                    mimeType = "image/*";
                } else if ("video".equals(type)) {
                    mimeType = "video/*";
                }
            }
            Uri uriByFileProvider = getUriByFileProvider(activity, new File(path));
            if (uriByFileProvider == null) {
                throw new IOException("Failed to get Uri from FileProvider for: " + path);
            }
            Intent intent = new Intent();
            // 268435457 is 0x10000001, which is FLAG_ACTIVITY_NEW_TASK combined with
            // FLAG_GRANT_READ_URI_PERMISSION.
            intent.addFlags(268435457);
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(uriByFileProvider, mimeType);
            String resolvedType;
            if ("*/*".equals(mimeType) && message != null) {
                String type = message.getType();
                if ("image".equals(type)) {
                    resolvedType = "image/*";
                } else if ("video".equals(type)) {
                    resolvedType = "video/*";
                } else {
                    resolvedType = mimeType;
                }
            } else {
                resolvedType = mimeType;
            }
            Log.i(logTag, "openFile Type:" + resolvedType + ",src:" + src + "," + uriByFileProvider.getEncodedPath());
            // addFlags ORs the read-grant flag in, so the flags set above stay.
            intent.addFlags(1);
            // Replaces the data and type set above; this is the type the intent is resolved and
            // launched with.
            intent.setDataAndType(uriByFileProvider, resolvedType);
            List<ResolveInfo> list = activity.getApplicationContext().getPackageManager()
                    .queryIntentActivities(intent, 131072);
            return new OpenFileInfo(path, uriByFileProvider, resolvedType, list, intent);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    private static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

}
