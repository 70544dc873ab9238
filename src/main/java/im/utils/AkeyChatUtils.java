package im.utils;

import com.uber.autodispose.AutoDisposeConverter;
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.IntentFilter;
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

import callback.Callback;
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
import app.im.ColorRes2;
import app.im.AppContextHolder;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AKStrException;
import ak.im.module.AKeyMenuOperation;
import ak.im.module.AppAction;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.UnstableChatManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.UnStableInCallScreen;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import app.smack.Base64Codec;
import codec.StringHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import app.event.ChatMessageChangeEvent;
import app.event.FriendDeletedEvent;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Presence;
import ak.im.module.ChatHisBean;
import ak.im.module.UserFolderItem;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.SessionManager;
import ak.im.ui.activity.OldActivity;
import java.util.concurrent.TimeUnit;
import com.uber.autodispose.ObservableSubscribeProxy;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import app.im.ResourceIds;
import ak.im.module.AKTopic;
import ak.im.module.BlockData;
import ak.im.module.CheckImgResult;
import ak.im.module.OpenReportData;
import ak.im.module.Server;
import ak.retrofit.AccessTokenInterceptor;
import ak.retrofit.CommonAPI;
import ak.retrofit.RetrofitUtil;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.MultipartBody;
import org.jivesoftware.smack.XMPPConnection;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;
import ak.im.module.AKSessionBean;
import ak.im.module.BoxBean;
import im.sdk.manager.BotManager;
import im.sdk.manager.ChannelManager;
import im.sdk.manager.PrivateInfoManager;
import ak.im.ui.activity.ComplainActivity;
import ak.im.ui.activity.WebViewActivity;
import ak.im.uitls.AKTools;
import ak.retrofit.DiscoverAPI;
import ak.retrofit.RetryInterceptor;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import callback.Callback;
import app.event.BiometricAuthEvent;
import java.util.Map;
import java.util.concurrent.Executor;
import javax.crypto.Cipher;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import api.HttpLogSink;
import app.im.AnimIds;
import ak.im.module.AKImageInfo;
import ak.im.module.IMMessage;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.animation.LinearInterpolator;
import rx.RxObserver;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import ak.event.FindBoxFailedEvent;
import ak.event.NeedShowHintFromServerException;
import app.im.DrawableResources;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.ThirdAppInfo;
import ak.im.ui.activity.BoxTalkActivitedActivity;
import ak.im.ui.activity.ChooseEnterpriseActivity;
import android.content.ClipData;
import android.widget.LinearLayout;
import androidx.core.app.NotificationManagerCompat;
import com.zxing.CaptureActivity;
import app.event.FinalMarkerV7;
import event.ScanResultDismissEvent;
import event.ServerDataEvent;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import ak.im.module.LanResourceData;
import app.smack.LoginErrorCode;
import android.content.pm.PackageInfo;
import android.os.LocaleList;
import android.provider.MediaStore;
import com.tbruyelle.rxpermissions2.RxPermissions;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import app.im.DrawableResources2;
import ak.im.ui.activity.AChatActivity;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.NewBroadcastActivity;
import ak.im.ui.activity.RecentChatListActivity;
import android.database.Cursor;
import androidx.core.content.FileProvider;
import com.alibaba.fastjson.JSONArray;
import app.event.DismissDialogEvent;
import codec.Md5Util;
import app.im.R;
import ak.im.receiver.KeepLiveReceiver;
import ak.im.ui.activity.ChannelInfoActivity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import app.task.CreateGroupTask;
import codec.DimensionHelper;
import ak.im.module.TalbeVoData;
import im.sdk.manager.SyncManager;
import ak.im.ui.activity.BurnMsgViewActivity;
import ak.im.ui.activity.ImagePreviewActivity;
import ak.im.ui.activity.VideoPreviewActivity;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import app.config.IdCardUtils;
import app.config.TimeRangeUtils;
import app.event.NameHolder;
import app.callback.SecurityExitThread;
import app.task.BitmapWorkerTask;
import app.task.RunOperationTask;
import java.lang.ref.WeakReference;
import java.net.URL;
import im.sdk.manager.XmppConnectionManager;
import ak.im.ui.activity.ChatImagePreviewActivity;
import ak.im.ui.activity.MainActivity;
import app.im.ui.view.AppChooserAdapter;
import app.im.ui.view.OpenFileDialog;
import android.content.ActivityNotFoundException;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import ak.im.module.OtherBoxNotice;
import ak.im.module.ServerInfo;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.GlobalValueProvider;
import ak.im.ui.activity.AddBoxActivity;
import ak.im.ui.activity.UserListActivity;
import ak.view.AKeyPGDialog;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import app.adapter.OtherBoxAdapter;
import callback.ActivityCallback;
import app.display.DisplayNameHelper;
import app.event.EventMessage;
import event.InterconnectionNoticeEvent;
import io.reactivex.ObservableOnSubscribe;
import app.im.ResourceIds2;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.ApprovalNotificationActivity;
import ak.im.ui.activity.ArticleListActivity;
import ak.im.ui.activity.AttachManageActivity;
import ak.im.ui.activity.BotInfoActivity;
import ak.im.ui.activity.BotListActivity;
import ak.im.ui.activity.ChannelListActivity;
import ak.im.ui.activity.FileDownloadActivity;
import ak.im.ui.activity.FolderPreviewActivity;
import ak.im.ui.activity.GroupInfoActivity;
import ak.im.ui.activity.NewChooseEnterpriseActivity;
import ak.im.ui.activity.OrganizationSelectActivity;
import app.event.HasInfoEvent;
import app.im.AppConstants;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.AddressBookActivity;
import ak.im.ui.activity.NotificationListActivity;
import ak.im.ui.activity.OrganizationEditActivity;
import ak.im.ui.activity.ProfileActivity;
import ak.im.ui.activity.QRCodeActivity;
import ak.im.ui.activity.SearchActivity;
import ak.im.ui.activity.SelectCountryActivity;
import ak.im.ui.activity.UserInfoActivity;
import ak.im.ui.activity.VoterActivity;
import ak.im.ui.activity.WorkflowApplyActivity;
import ak.im.ui.activity.WorkflowSelectActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yalantis.ucrop.UCrop;
import ak.im.modules.mask.MaskManager;
import ak.im.ui.activity.DealAddBoxActivity;
import ak.im.ui.activity.lock.PatternLockActivity;
import app.smack.MfaSendCodeIQ;
import app.event.SwitchToMainEvent;
import java.security.SecureRandom;
import javax.net.ssl.SSLContext;
import org.pjsip.pjsua2.app.CallActivity;
import org.pjsip.pjsua2.app.ThreeTeeCallActivity;
import im.sdk.manager.ApprovalNotifier;
import ak.im.ui.activity.BaseActivityDelegate;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.ImageActivity;
import ak.im.ui.activity.GroupPreviewActivity;
import ak.im.ui.activity.GroupReviewActivity;
import ak.im.ui.activity.LabelActivity;
import ak.im.ui.activity.ImageSelectPreviewActivity;
import ak.im.ui.activity.InputPasswordActivity;
import ak.im.ui.activity.InputPhoneActivity;
import ak.im.ui.activity.InputProfilesActivity;
import ak.im.ui.activity.InputSMSCodeActivity;
import ak.im.ui.activity.TipsInputActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.Button;
import kotlin.jvm.functions.Function2;
import app.config.ToastUtils;
import java.util.Collections;
import crypto.AesCrypto;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ObservableSubscribeProxy;

/**
 * Holds only static helpers and is abstract, so it is never instantiated.
 *
 * AKey 工具类
 *
 * AKeyChat项目的辅助类
 *
 * Static helpers shared by chat screens: JIDs, phone display, error text, language codes and
 * permission requests.
 *
 * Static chat helpers used by activities. The class is abstract and has no instance members.
 *
 * Holds only static state, so nothing needs an instance; being abstract just stops direct
 * construction with new. The lookup table is empty until initMap has been called at least once.
 *
 * 聊天逻辑类
 *
 *
 * Static-only helpers for opening screens, starting the core service and showing the unlock
 * dialog. appContext is read once when the class is first loaded, so AKApplication.appContext must
 * already be set by then; otherwise the field stays null.
 *
 * Static helpers shared by chat screens: forwarding vote and review feedback as files, archive
 * extraction, biometric prompts, lookups and navigation.
 */
@SuppressWarnings({"WeakerAccess", "unused", "SimplifiableIfStatement", "deprecation"})
public abstract class AkeyChatUtils {

    // This immutable holder carries the result built on the io thread over to the main thread.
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
    /**
     * This captures AKApplication.appContext when the class is first loaded. If it is null at that
     * moment, it stays null here. A later change to AKApplication.appContext is not seen here.
     */
    private static Context appContext = AKApplication.appContext;

    /**
     * Package names of the stock and vendor package installer apps.
     */
    private static final Set<String> packageInstallerPackages = new HashSet<>(
            Arrays.asList(
                    "com.android.packageinstaller",
                    "com.google.android.packageinstaller",
                    "com.miui.packageinstaller",
                    "com.samsung.android.packageinstaller"
            )
    );
    /**
     * The density is read once from the system metrics when the class loads.
     */

    private static final float density = Resources.getSystem().getDisplayMetrics().density;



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
    /**
     * Raw map from "lng_error_<code>" keys to Integer string resource ids, filled on first use by
     * getLocalErrorByReturnCode.
     * The declared type is a raw HashMap, so get returns Object and callers must cast to Integer
     * themselves. A key with no entry gives null, and unboxing that null into an int throws
     * NullPointerException, so check for null before converting. The field is public and not
     * final, so any code can clear it or swap in another map. initMap fills whichever map the
     * field holds when it runs. HashMap does no locking of its own, so initMap should finish
     * before other threads read from it.
     */
    public static HashMap localErrorMap = new HashMap<>();
    private static JobScheduler jobScheduler;



    public static ObservableCallback autoAddFriendObserver;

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
            AKApplication.flagK = true;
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
                        result -> onDiscoverServerResponse(serverId, emitter, (AKCDiscoverGlobal.DiscoverServerResponse) result),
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

    private static void confirmBlockUser(AKeyDialog dialog, User user, AutoDisposeConverter converter, IBaseActivity iBaseActivity,
                                         Callback callback, Context context, View view) {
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

    private static void onCallbackButtonClick(Callback callback, AKeyDialog dialog, View view) {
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
        String result = checkSendMessagePermission(with, chatType, message.getType(), "never_burn");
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
            // checked exceptions from proceed leave through rethrow$, so no throws clause
            // is declared.
            return chain.proceed(chain.request().newBuilder().header("Host", result.getHost()).build());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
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
            updateGroupManagerWithDialog(alert, activity, group, member, isSetting, groupMember, v);
        }).setNegativeButton(ResourceUtils.getString(activity, StringResourceIds.no), (v) -> {
            dismissOnly(alert, v);
        });
        alert.show();

    }

    private static Response addHostHeaderToRequest(ImageTokenResult result, Interceptor.Chain chain) {
        try {
            return chain.proceed(chain.request().newBuilder().header("Host", result.getHost()).build());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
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
            throw rethrow$(undeclared);
        }
    }

    private static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    // Waits up to about nine seconds for the connection to become effective
    private static Boolean waitForConnectionEffective(String value) {
        try {
            // attempt runs from 1 to 9, so there are at most nine one-second sleeps.
            for (int attempt = 1; !ConnectionManager.Companion.getInstance().isEffective() && attempt < 10; attempt++) {
                Thread.sleep(1000L);
            }
            // TRUE is returned whether or not the connection became effective, so callers cannot
            // tell a timeout from success.
            return Boolean.TRUE;
        } catch (Throwable thrown) {
            // An interrupt during the sleep also goes through rethrow$.
            throw rethrow$(thrown);
        }
    }

    private static Object getOrFetchUser(String username, String userJID) {
        User user;
        if (username != null) {
            // Lookup order is local contact by username, then stranger by username from the
            // server, then by JID from the server.
            User oldUser = UserManager.getInstance().getContacterByUserName(username);
            if (oldUser != null) {
                return oldUser;
            }
            user = UserManager.getInstance().getOneStrangerFormServer(username);
        } else {
            user = null;
        }
        if (user == null && userJID != null) {
            user = UserManager.getInstance().queryUserFromServer(userJID);
        }
        if (user == null) {
            Log.w(logTag, "  searchedUser is null ");
            // Finding nothing by either key ends in a RuntimeException with the not_find_user
            // text.
            throw new RuntimeException(StringUtils.getStrByResId(StringResourceIds.not_find_user));
        }
        String name = user.getName();
        // The user is cached under the fetched user's own name, which may differ from username
        // when it came from the JID query.
        if (!UserManager.getInstance().contactersContainsKey(name)) {
            UserManager.getInstance().addOneStrangerIntoRam(user);
        }
        return user;
    }

    private static void openImageActivity(Activity activity, String imageUri, String imageType) {
        Intent intent = new Intent(activity, ImageActivity.class);
        intent.putExtra("image_uri", imageUri);
        intent.putExtra("image_type", imageType);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private static Uri copyImageToAttachFolder(Activity activity, Uri uri) {
        try {
            String saveAttachImagePath = FileUtil.getSaveAttachImagePath();
            File folder = new File(saveAttachImagePath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The target name is the current time in milliseconds with no extension. A file
            // already holding that name is replaced.
            String targetPath = saveAttachImagePath + System.currentTimeMillis();
            if (new File(targetPath).exists()) {
                FileUtil.deleteFile(targetPath);
            }
            FileUtil.copyFile(new File(uri.getPath()), targetPath);
            return getUriByFileProvider(activity, new File(targetPath));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static void emitGroup(Group group, ObservableEmitter emitter) {
        emitter.onNext(group);
        emitter.onComplete();
    }

    private static void startSatelliteChat(final Activity activity) {//开启卫星聊天
        Intent chatIntent = new Intent(appContext, ChatActivity.class);
        chatIntent.putExtra("message.prop.chattype", "session_type_my_satellite");
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chatIntent.putExtra("start_mode_key", false);
        startActivityForResultDefault(activity, chatIntent);
        activity.overridePendingTransition(0, 0);
    }

    private static void clearGroupScreen(final AKeyDialog dialog, final Group selectedGroup, View clickedView) {
        dialog.dismiss();
        GroupManager.getInstance().clearScreenWithRx(selectedGroup.getSimpleName())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DestroyGroupObserver(selectedGroup));
        // The action is logged as soon as the clear is subscribed, before it finishes and whether
        // or not it succeeds.
        AkeyChatUtils.logRemoteDestroyAction(true, selectedGroup.getSimpleName(), AppAction.APP_ACTION_4);
    }

    private static Object queryStrangeGroup(String groupJID, String unused) {
        Object result = GroupManager.getInstance().queryStrangeGroupFromServer(groupJID);
        if (result instanceof SparseArray) {
            // The SparseArray is keyed by the hash of the JID local part: for "team@host" the key
            // is "team".hashCode(). A missing key gives null.
            return (Group) ((SparseArray) result).get(groupJID.split("@")[0].hashCode());
        }
        // "empty" and "error" map to localised messages, and any other string becomes the
        // exception text. A result of any other type gives null.
        if (result instanceof String) {
            if ("empty".equals(result)) {
                throw new RuntimeException(StringUtils.getStrByResId(StringResourceIds.not_find_group));
            }
            if ("error".equals(result)) {
                throw new RuntimeException(StringUtils.getStrByResId(StringResourceIds.net_err_op_failed));
            }
            throw new RuntimeException(result.toString());
        }
        return null;
    }

    private static void sendMediaObservable(Observable observable, ActivitySupport activitySupport, String with,
                                            String chatType) {
        if (observable == null) {
            Log.w(AkeyChatUtils.logTag, "null observable");
            return;
        }
        // The permission check runs on the io scheduler for each message. An exception it throws
        // ends the stream in onError.
        observable.map((Function<ChatMessage, ChatMessage>) message -> checkNeverBurnPermission(chatType,
                with, message)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver() {
            @Override
            public void onComplete() {
                Log.i(AkeyChatUtils.logTag, "media send complete");
                // The activity is finished once all media is sent, unless isDestroyOldVersion
                // reports true.
                if (!activitySupport.getIBaseActivity().isDestroyOldVersion()) {
                    activitySupport.finish();
                }
            }

            @Override
            public void onError(Throwable error) {
                if (error != null) {
                    error.printStackTrace();
                }
                // An IllegalStateException carries a user-facing message, such as
                // forbidden_send_file or cannot_get_file_path from the helpers here. Any other
                // error shows the generic cannot_get_file_path text.
                if (error instanceof IllegalStateException) {
                    activitySupport.getIBaseActivity().showToast(error.getMessage());
                } else {
                    activitySupport.getIBaseActivity()
                            .showToast(StringUtils.getStrByResId(StringResourceIds.cannot_get_file_path));
                }
                Log.w(AkeyChatUtils.logTag, "send media error");
            }

            @Override
            public void onNext(Object value) {
                // SimpleObserver delivers Object, so this casts and forwards to the typed
                // overload.
                onNext((ChatMessage) value);
            }

            public void onNext(ChatMessage message) {
                // Outside security mode, only messages to the AKey assistant open the chat. Others
                // raise a toast.
                if (AKeyManager.isSecurity()) {
                    Log.i(AkeyChatUtils.logTag, "we will send message");
                    AkeyChatUtils.startChatActivity(activitySupport, with, message, chatType, null);
                } else if (!AkeyChatUtils.isAKeyAssistant(message.getWith())) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(
                            StringUtils.getStrByResId(StringResourceIds.no_sec_mode_forbidden_send_msg)));
                } else {
                    AkeyChatUtils.startChatActivity(activitySupport, with, message, chatType, null);
                }
            }
        });
    }

    private static void dismissDialog(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Returns the first channel whose name matches exactly, or null. A null name throws.
     */
    private static Object findChannelByName(String name, ArrayList list) {
        for (AKChannel channel : (ArrayList<AKChannel>) list) {
            // name must be non-null. The first match wins, and null is returned when none matches.
            if (name.equals(channel.name)) {
                return channel;
            }
        }
        return null;
    }

    private static String rethrowError(Exception error, String value) {
        try {
            // Wraps error in a new Exception and throws it, so this method never returns normally.
            throw new Exception(error);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns the first bot whose name matches exactly, or null. A null name throws.
     */
    private static Object findBotByName(String name, ArrayList list) {
        for (AKBot bot : (ArrayList<AKBot>) list) {
            // name must be non-null. The first match wins, and null is returned when none matches.
            if (name.equals(bot.name)) {
                return bot;
            }
        }
        return null;
    }

    private static  void removeGroupMemberFromAttention(Group group,User user){//将用户从重点关注列表中移除
        GroupManager.getInstance().cancelGroupMemebrIntoSpecialAttentionList(group, user.getName(), "GroupInfoActivity");
    }

    private static void throwCannotReadCard(ObservableEmitter emitter) {
        throw new RuntimeException(StringUtils.getStrByResId(StringResourceIds.can_read_info_from_card));
    }

    private static void addGroupMemberToAttention(Group group,User user){//将用户加入重点关注列表
        GroupManager.getInstance().addGroupMemebrIntoSpecialAttentionList(group, user.getName(), "GroupInfoActivity");
    }

    private static ObservableSource flatRecognisedData(String data) {
        return flatRecognisedQRCodeData(data);
    }

    /**
     * which indexes list directly, so the dialog items must match the list order one to one.
     */
    private static void doMenuOperation(ArrayList list, DialogInterface dialogInterface, int which) {
        ((AKeyMenuOperation) list.get(which)).doOperation();
    }

    private static ObservableSource flatScannedData(String data) {
        return flatRecognisedQRCodeData(data);
    }

    private static void startSingleChatAfterCheck(User user, boolean needLock, Long value) {
        Activity topActivity = AKApplication.getTopActivity();
        // The chat opens only when a top activity exists. The lock check runs either way.
        if (topActivity != null) {
            startChatActivity(topActivity, user.getName(), null, "single", null);
        }
        if (needLock) {
            AKeyManager.getInstance().maybeStartLock();
        }
    }

    private static void saveAttachToFolder(ChatMessage message, ObservableEmitter emitter) {
        // On an exception only the stack trace is printed. The emitter gets neither onComplete nor
        // onError.
        try {
            emitter.onNext(FileUtil.saveAttachToAkeychatFolder(message));
            emitter.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void startGroupChatAfterCheck(String simpleName, boolean needLock, Long value) {
        Activity topActivity = AKApplication.getTopActivity();
        if (topActivity != null) {
            startChatActivity(topActivity, StringUtils.getGroupNameBySimpleName(simpleName), null, "group", null);
        }
        if (needLock) {
            AKeyManager.getInstance().maybeStartLock();
        }
    }

    // mimeType is expected like "image/xxx"; the part after "image/" becomes the extension
    private static String saveBitmapToGallery(String mimeType, Bitmap bitmap) {
        String extension;
        if (mimeType != null) {
            // substring(6) drops the six characters of "image/", so "image/png" gives "png". A
            // mimeType shorter than six characters throws StringIndexOutOfBoundsException.
            extension = mimeType.substring(6);
        } else {
            extension = "jpg";
        }
        boolean isGif = extension.toLowerCase().contains("gif");
        // The file name comes from bitmap.hashCode(), so saving the same Bitmap instance again
        // overwrites the earlier file.
        String path = FileUtil.getSaveAttachImagePath() + bitmap.hashCode() + "." + extension;
        ImageUtil.saveImage(bitmap, path);
        FileUtil.insertIntoMediaStore(appContext, false, isGif, path, System.currentTimeMillis());
        return path;
    }

    private static JSONObject parseQRCodeJson(String text) {
        try {
            return JSON.parseObject(text);
        } catch (JSONException e) {
            throw new RuntimeException(StringUtils.getStrByResId(StringResourceIds.error_qr_code_type));
        }
    }

    private static void emitAKShareMsg(String with, String chatType, Intent intent, ObservableEmitter emitter) {
        ChatMessage message = generateAKShareMsgByIntent(with, chatType, intent);
        // A null share message emits nothing and just completes.
        if (message != null) {
            emitter.onNext(message);
        }
        emitter.onComplete();
    }

    // Version 2 codes carry their payload hex encoded and then base64 encoded in "bi"
    private static ObservableSource decodeQRCodeData(JSONObject object) {
        int version;
        try {
            // A "ver" that cannot be read as an int is treated as version 1. Only version 2 is
            // unwrapped, and every other version is handled as is.
            version = object.getIntValue("ver");
        } catch (Exception e) {
            e.printStackTrace();
            version = 1;
        }
        if (version == 2) {
            String base64Text = StringHelper.hexToString(object.getString("bi"));
            String decodedText;
            try {
                // A failed base64 decode leaves decodedText null.
                decodedText = new String(Base64Codec.decode(base64Text.getBytes("utf-8")));
            } catch (IOException e) {
                e.printStackTrace();
                decodedText = null;
            }
            Log.i(logTag, "get qrcode all info:" + object.toString());
            Log.i(logTag, "get qrcode to-base64:" + base64Text);
            Log.i(logTag, "get qrcode to-str:" + decodedText);
            object = JSON.parseObject(decodedText);
        }
        return handleQRCodeData(object);
    }

    private static ChatMessage generateShareMsgIfAllowed(boolean allowed, String with, String url, String filePath,
                                                         Intent intent, String chatType) {
        if (!allowed) {
            throw new IllegalStateException(StringUtils.getStrByResId(StringResourceIds.forbidden_send_file));
        }
        return generateChatMessageByShareContent(with, chatType, url, filePath, intent);
    }

    private static ObservableSource loadBitmapObservable(String fileUriOpen, String uriPath) {
        Bitmap bm;
        // Remote images are fetched by fileUriOpen, not uriPath. Any other uriPath is read as
        // base64 image data.
        if (uriPath.startsWith("http://") || uriPath.startsWith("https://")){
            bm = GlideImageManager.getInstance().getBitmapFromUrl(fileUriOpen);
        }else {
            bm = getBitmapByBase64Data(uriPath);

        }
        // A null bitmap becomes an AKStrException error, because RxJava does not accept null
        // items.
        if (bm == null) {
            return Observable.error(new AKStrException("null bitmap"));
        } else {
            return Observable.just(bm);
        }
    }

    private static void emitShareMsg(String with, String url, String filePath, Intent intent,
                                     ObservableEmitter emitter) {
        emitter.onNext(generateChatMessageByShareContent(with, null, url, filePath, intent));
        emitter.onComplete();
    }

    private static void emitError(ObservableEmitter emitter) {
        emitter.onError(new Exception());
    }

    private static User deleteFriend(User user, User selected) {
        // Works on a clone, so the returned user keeps its data after the local record is deleted.
        User copy = selected.clone();
        String jid = selected.getJID();
        // Someone still in a shared group is kept as a stranger, so group members still resolve by
        // name.
        if (GroupManager.getInstance().isSomeBodyInGroups(copy.getName())) {
            UserManager.getInstance().addOrUpdateStrangerInRamAndDB(copy);
        }
        try {
            // Both unsubscribe and unsubscribed are sent before the roster removal. A failure in
            // any of the three stops here with local data untouched and a failure toast.
            UserManager.getInstance().sendSubscribe(Presence.Type.unsubscribe, copy.getJID());
            UserManager.getInstance().sendSubscribe(Presence.Type.unsubscribed, copy.getJID());
            UserManager.getInstance().removeFriendFromRoster(jid);
        } catch (Exception e) {
            e.printStackTrace();
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.delete_failed)));
            return copy;
        }
        if (!TextUtils.isEmpty(user.getRemarkNickName())) {
            user.setRemarkNickName("");
        }
        AKApplication.setsCurrentChatUser(null);
        MessageManager.getInstance().delChatHisByName(jid);
        EventBus.getDefault().post(new ChatMessageChangeEvent(null, false, false));
        UserManager.getInstance().delUserLocal(copy.getName());
        EventBusHelper.sendEvent(new FriendDeletedEvent(copy));
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.delete_success)));
        return copy;
    }

    // Emits a readable file path for the uri, copying the content into the cache when needed
    private static void emitFilePathFromUri(Uri uri, Context context, ObservableEmitter emitter) {
        Log.i(logTag, "uri is " + uri);
        String path;
        try {
            path = FileUtil.getPath(context, uri);
        } catch (Exception e) {
            Log.i(logTag, "getPath failed ,reason is " + e.getMessage());
            path = "";
        }
        // On API 29 and below a valid path is used directly. On API 30 and above the content is
        // always copied into the cache, even when a path was found.
        if (Build.VERSION.SDK_INT <= 29 && FileUtil.checkPathValid(path)) {
            Log.i(logTag, "src file exist,path is " + path);
            emitter.onNext(path);
        } else {
            Log.w(logTag, "src file does not exist so copy it form uri and send it");
            try {
                ContentResolver contentResolver = context.getContentResolver();
                InputStream stream;
                try {
                    stream = contentResolver.openInputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.i(logTag, "openInputStream error is " + e.getMessage());
                    // Falls back to a read-only file descriptor for the same uri.
                    FileDescriptor fileDescriptor = contentResolver.openFileDescriptor(uri, "r").getFileDescriptor();
                    stream = new FileInputStream(fileDescriptor);
                }
                String cachePath = FileUtil.getGlobalCachePath() + toCacheFileName(FileUtil.getFileName(context, uri));
                FileUtil.copyFile(stream, cachePath);
                if (!FileUtil.checkPathValid(cachePath)) {
                    emitter.onError(new IllegalStateException(
                            StringUtils.getStrByResId(StringResourceIds.cannot_get_file_path)));
                } else {
                    emitter.onNext(cachePath);
                }
            } catch (Exception e) {
                // Any failure while copying emits the path from FileUtil.getPath, which may be
                // empty, instead of an error.
                e.printStackTrace();
                emitter.onNext(path);
            }
        }
        // After onError this onComplete is ignored by the emitter, so subscribers see exactly one
        // terminal event.
        emitter.onComplete();
    }

    // Keeps only the last path segment of a provider supplied display name
    private static String toCacheFileName(String displayName) throws IOException {
        // String.valueOf turns a null name into "null". getName drops any directory part, so
        // "../../a.txt" becomes "a.txt" and the copy stays inside the global cache folder.
        String name = new File(String.valueOf(displayName)).getName();
        // Names that reduce to nothing or to a directory reference are rejected. The IOException
        // reaches the caller's catch, which emits the original path.
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            throw new IOException("invalid file name: " + displayName);
        }
        return name;
    }

    private static void confirmDeleteFriend(User user, IBaseActivity baseActivity, AKeyDialog dialog, View view) {
        // While this user is in the active unstable call, deletion is refused and the call screen
        // is brought forward; the dialog stays open.
        if (user.getJID().equals(UnstableChatManager.getIntance().getmActiveUnstableChatJID())) {
            showToast(user.getDisplayName()
                    + ResourceUtils.getString(baseActivity.getContext(),
                    StringResourceIds.in_a_voice_call_new_unstablemessage_with_you)
                    + ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.apoint)
                    + ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.eidt_wait));
            Intent intent = new Intent();
            intent.setClass(baseActivity.getContext(), UnStableInCallScreen.class);
            // 805306368 is 0x30000000, FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP, so a
            // call screen already on top is reused rather than stacked.
            intent.setFlags(805306368);
            baseActivity.getActivity().startActivity(intent);
            return;
        }
        dialog.dismiss();
        baseActivity.showPGDialog(StringResourceIds.deling_user);
        // Deletion runs on the io scheduler, and DeleteFriendObserver gets the returned copy on
        // the main thread.
        Observable.just(user).map(selected -> deleteFriend(user, selected)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DeleteFriendObserver(baseActivity));
    }

    private static void openWatchMessages(User user, IBaseActivity iBaseActivity, Group group) {
        watchSomeoneMsg(user,iBaseActivity.getActivity(),group);
    }

    private static void dismissAlert(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Colours the last occurrence of highlight with main_green and the text around it with
     * black_33. For text "Add Bob" and highlight "Bob", lastIndexOf is 4, so 0 to 4 and 7 to 7 get
     * black_33 and 4 to 7 gets main_green. If highlight is absent, lastIndexOf is -1 and setSpan
     * throws.
     */
    public static SpannableStringBuilder addColorToStr(String text, String highlight) {
        Context context = AppContextHolder.get();
        int lastIndexOf = text.lastIndexOf(highlight);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a span edge does not take
        // that colour.
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(ColorRes2.black_33)), 0, lastIndexOf,
                33);
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(ColorRes2.main_green)), lastIndexOf,
                highlight.length() + lastIndexOf, 33);
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(ColorRes2.black_33)),
                highlight.length() + lastIndexOf, text.length(), 33);
        return builder;
    }

    public static void addFriend(User user, Activity activity) {
        addFriend(user.getJID(), activity);
    }

    public static void addFriendByUser(User user, IBaseActivity baseActivity) {
        int roleResult;
        if (user != null && StringUtils.isContainsSplicer(user.getName())) {
            // A name containing a splicer skips the role lookup and counts as role 0.
            roleResult = 0;
        } else {
            roleResult = RoleManager.getInstance().getRoleResult(user.getUser_role_id());
        }
        // Role 3 skips the friend limit. Every other role is checked against it first and stops at
        // the limit alert.
        if (roleResult != 3
                && !AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().getContactCount())) {
            baseActivity.showAlertDialog(ResourceUtils.getString(baseActivity.getActivity(),
                    StringResourceIds.friend_num_hint,
                    Integer.valueOf(AppConfigManager.getInstance().getLimitNumForFriend())),
                    ResourceUtils.getString(baseActivity.getActivity(), StringResourceIds.do_delete),
                    ResourceUtils.getString(baseActivity.getActivity(), StringResourceIds.cancel),
                    view -> goToMainAfterDismiss(baseActivity, view), view -> dismissAlert(baseActivity, view));
            return;
        }
        // Role 1 chats directly with an existing friend or sends an automatic request. Role 3 is
        // only told chat is forbidden. Roles 0 and 2 go through addFriend, and any other value
        // does nothing.
        if (roleResult != 0) {
            if (roleResult == 1) {
                String name = user.getName();
                if (UserManager.getInstance().isMyFriend(name)) {
                    Log.w(logTag, "is my friend chat directly");
                    startChatActivity(baseActivity.getActivity(), user.getJID(), null, "single", null);
                    return;
                }
                UserManager.getInstance().requestAutoAddFriend(user.getPhone(), user.getName(), "username");
                generateAutoAddFriendSub(name, false, true, baseActivity);
                UserManager.getInstance().checkRequestAddFriend();
                return;
            }
            if (roleResult != 2) {
                if (roleResult != 3) {
                    return;
                }
                baseActivity.showToast(StringResourceIds.forbidden_chat);
                return;
            }
        }
        addFriend(user, baseActivity.getActivity());
    }

    private static final Canvas sharedCanvas = new Canvas();

    /**
     * 根据最近一次扫码的分享信息自动添加好友
     */
    public static void addFriendFromShareInfo() {
        Akeychat.QRCodeShareInfo shareInfo = AppConfigManager.getInstance().getLastQrCodeShareInfo();
        if (shareInfo == null) return;
        // hasAutoAddFriend() separates an absent field from an explicit false. Only an explicit
        // false skips the add.
        if (shareInfo.hasAutoAddFriend() && !shareInfo.getAutoAddFriend()) return;
        // The stored share info is cleared before the expiry, format and server checks, so a scan
        // is consumed even when the add then fails. The early return above leaves it stored when
        // auto-add is explicitly off.
        AppConfigManager.getInstance().setLastQrCodeShareInfo(null);
        long now = ServerTimeUtil.getRightTime();
        // An expiry of -1 means the code never expires. Any other value is compared against the
        // server-corrected clock.
        if (shareInfo.getExpiredtime() != -1L && now > shareInfo.getExpiredtime()) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.invite_code_expired));
            return;
        }
        if (!shareInfo.hasShareuser()) {
            Log.w(logTag, "has not shareuser");
            return;
        }
        String shareUser = shareInfo.getShareuser();
        int atIndex = shareUser.indexOf("@");
        // atIndex <= 0 rejects a missing '@' and an empty user part. For example, "alice@d" gives
        // userName "alice" and domain "d".
        if (atIndex <= 0) {
            Log.w(logTag, "invalid shareuser");
            return;
        }
        String userName = shareUser.substring(0, atIndex);
        String domain = shareUser.substring(atIndex + 1);
        String serverId = AppConfigManager.getInstance().getServerIdByJid(shareUser);
        // A foreign domain is accepted only when a server id is known for the jid. That id is then
        // appended, giving "alice#<serverId>".
        if (!AppConfigManager.getInstance().getServer().getXmppDomain().equalsIgnoreCase(domain)
                && TextUtils.isEmpty(serverId)) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.other_server_invite_code));
            return;
        }
        if (!TextUtils.isEmpty(serverId)) {
            userName = userName + "#" + serverId;
        }
        if (UserManager.getInstance().isUserMebyJID(shareUser)) {
            Log.d(logTag, userName + " is me");
            return;
        }
        User contacter = UserManager.getInstance().getContacterByUserName(userName);
        if (contacter != null) {
            Log.d(logTag, contacter + " is my friend");
            return;
        }
        try {
            User stranger = UserManager.getInstance().getOneStrangerFormServer(userName);
            if (stranger == null) {
                Log.w(logTag, "the username " + userName + " is not exist");
                return;
            }
            // Role results: 1 sends a friend request, 2 subscribes directly, 3 is forbidden. Role
            // 3 skips the contact-limit dialog and only logs.
            int roleResult = RoleManager.getInstance().getRoleResult(stranger.getUser_role_id());
            Activity topActivity = AKApplication.getTopActivity();
            //好友数量已达上限时弹框提示
            if (roleResult != 3 && !AppConfigManager.getInstance()
                    .isWithinScopeOfMaxNum(UserManager.getInstance().getContactCount()) && topActivity != null) {
                AKeyDialog dialog = new AKeyDialog(topActivity);
                dialog.setTip(ResourceUtils.getString(topActivity, StringResourceIds.friend_num_hint,
                        Integer.valueOf(AppConfigManager.getInstance().getLimitNumForFriend())));
                dialog.setPositiveButton(ResourceUtils.getString(topActivity, StringResourceIds.do_delete),
                        view -> dismissAndGoToMain(dialog, topActivity, view));
                dialog.setNegativeButton(ResourceUtils.getString(topActivity, StringResourceIds.cancel),
                        view -> dismissDialogOnly(dialog, view));
                // dialog.show() is posted to the UI thread so it runs on the main thread whatever
                // thread called this method.
                topActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                return;
            }
            if (roleResult == 1) {
                UserManager.getInstance()
                        .requestAutoAddFriend(stranger.getPhone(), stranger.getName(), "username");
                generateAutoAddFriendSub(stranger.getName(), false, true, null);
                UserManager.getInstance().checkRequestAddFriend();
            } else if (roleResult == 2) {
                UserManager.getInstance()
                        .createSubscriber(stranger.getJID(), stranger.getDisplayName(), "");
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.add_new_user));
            } else if (roleResult == 3) {
                Log.e(logTag, "QR auto add friend failed ,forbidden");
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * add new friend
     *
     * @param user        user
     * @param sayHiString 向好友发送的消息
     */
    public static int addUser(User user, String sayHiString, boolean showToastResult) {
        int ret;
        Context c = AppContextHolder.getResource();
        try {
            // Success returns 0 and failure returns -1. Both outcomes are logged to the friendship
            // topic, with res "0" or "1".
            UserManager.getInstance().createSubscriber(user.getJID(),"",sayHiString);
            // With toasts off, success is shown by updating the add-friend notice tip for this jid
            // instead.
            if(showToastResult){
                AkeyChatUtils.showToast(ResourceUtils.getString(c, StringResourceIds.add_new_user));
            }else{
                NoticeManager.getInstance().updateAddFriendNoticeTips(user.getJID(),sayHiString);
            }
            ret = 0;
            AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                {
                    put("e", "0");
                    put("pn", user.getName());
                    put("res", "0");
                }
            }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());

        } catch (Exception e) {
            ret = -1;
            AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
                {
                    put("e", "0");
                    put("pn", user.getName());
                    put("res", "1");
                }
            }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());
            e.printStackTrace();
            // The failure toast is shown whatever showToastResult is. The pending notice for the
            // jid is removed only when toasts are on.
            AkeyChatUtils.showToast(ResourceUtils.getString(c, StringResourceIds.add_new_user_failure));
            if(showToastResult){
                NoticeManager.getInstance().delNoticeByWith(user.getJID());
            }
        }
        return ret;
    }

    private static void handleKickUser(GroupUser group_user, Group group, IBaseActivity baseActivity) {
        // Kicking yourself opens the owner dialog and kicking anyone else opens the member dialog.
        // Neither dialog opens while disconnected.
        if (!group_user.getUser().getJID().equals(UserManager.getInstance().getUserMe().getJID())) {
            if (AkeyChatUtils.checkIsConnected()) {
                AkeyChatUtils.showKickMemberDialog(group_user, group, baseActivity);
            }
        } else {
            if (AkeyChatUtils.checkIsConnected()) {
                AkeyChatUtils.showKickOwnerDialog(group_user, baseActivity, group.getName());
            }
        }
    }



    private static void deleteUserFolderWithDialog(IBaseActivity baseActivity, Context c, String folder_id,
                                                   ActivityCallback callback, View v) {
        // The open alert is dismissed before the progress dialog is shown. DismissDialogObserver
        // handles the result of the delete.
        baseActivity.dismissAlertDialog();
        baseActivity.showPGDialog(ResourceUtils.getString(c, StringResourceIds.waiting));
        ((ObservableSubscribeProxy) AppConfigManager.getInstance().deleteUserFolder(folder_id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(callback.bindAutoDispose())).subscribe(new DismissDialogObserver(baseActivity,c));
    } // end of deleteUserFolderWithDialog method


    public static Retrofit baseApi(boolean default_app_server_choice) {
        String app_host = AppConfigManager.getInstance().getServer().getAppSrvHost();
        int app_port = AppConfigManager.getInstance().getServer().getAppSrvPort();
        // getSvrUrltype() is concatenated directly onto the host and must already carry the scheme
        // separator. The trailing "/" is required by Retrofit's baseUrl.
        String url = AppConfigManager.getInstance().getServer().getSvrUrltype() + app_host + ":" + app_port + "/";

        java.lang.String token;
        // The access token is attached only for the default app server. Otherwise the client is
        // built without one.
        if (default_app_server_choice) {
            token = AppConfigManager.getInstance().getAccessToken();
        } else {
            token = null;
        }
        OkHttpClient.Builder okHttpClientBuilder = HttpURLTools.getOkHttpClientBuilder(url, token, false);

        // Connect, read and write timeouts are each 5 s (5 * 1000 ms).
        OkHttpClient client = okHttpClientBuilder.connectTimeout(5 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(5 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(5 * 1000, TimeUnit.MILLISECONDS).build();
        return new Retrofit.Builder().baseUrl(url)
                .client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static boolean beforeOpCheckMessageAttach(ChatMessage msg, boolean bToastAfterCheck, boolean allowSendFile,int op) {
        String msgType = msg.getType();
        // op 5 means forward and switches the hint to the source-file-lost text. Any other op uses
        // the download-first hint.
        int tipId = StringResourceIds.need_download_before_forward;
        if(op == 5/*转发*/){
            tipId = StringResourceIds.src_file_loss_hint;
        }
        if(AppConfigManager.getInstance().isUseNewEncryptFile()&&
                !MessageManager.isFromOtherBox(msg.getFrom())){
            Attachment att = msg.getAttachment();
            // Version-1 attachments with a base64 file key need no local copy, so the local-file
            // check is skipped. This applies only to messages not from another box.
            if(att!=null&&att.getVerson() == 1
                    &&!TextUtils.isEmpty(att.getFileKeyBase64())){
                //新加密方式的文件不检查本地文件
                Log.i(logTag,"the msg is UseNewEncryptFile,uid is "+msg.getUniqueId());
                return true;
            }
        }
        // A message whose with and from are both the current user is a cloud message to yourself
        // and is never checked for a local file. getWith() must be non-null here.
        boolean withIsFrom = msg.getWith().equals(msg.getFrom());
        boolean fromIsMe = UserManager.getInstance().getUserMe().getJID().equals(msg.getFrom());
        Log.i(logTag, "lwxtr a is " + withIsFrom + ",b is " + fromIsMe + "," + msg.getWith() + "***" + msg.getFrom());
        if(withIsFrom && fromIsMe){
            //自己云端的消息不检查文件
            return true;
        }
        if ("video".equals(msgType)) {
            if (!FileUtil.checkPathValid(msg.getAttachment().getSrcUri())) {
                if (bToastAfterCheck) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(tipId));
                }
                return false;
            }
        } else if ("image".equals(msgType)) {
            Attachment att = msg.getAttachment();
            String path;
            String key;
            //如果是防偷拍的消息，使用原图路径
            if (msg.getAttachment().getAntiShot()==1){
                path = msg.getAttachment().getOriginUri();
                key = att.getOriginKey();
            }else{
                path = msg.getAttachment().getSrcUri();
                key = att.getKey();
            }
            if (!FileUtil.checkPathValid(path)) {
                // If the stored path is gone, the image path is rebuilt from the chat and the key.
                // When that file exists, the attachment's src uri is overwritten on the message
                // itself, so later readers see the repaired path.
                path = FileUtil.getImagePathByWith(msg.getWith(),att.isReadOnly()) + ImageUtil.getLocalSrcImageNameByKey(key);
                if (!FileUtil.checkPathValid(path)) {
                    return true;
                } else {
                    att.setSrcUri(path);
                }

            }
        } else if ("file".equals(msgType)) {
            Log.i(logTag,"mForwardMsg CHAT_FILE");
            if(!allowSendFile){
                Log.w(logTag,"forbidden send file");
                if(bToastAfterCheck){
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.forbidden_send_file));
                }
                return false;
            }
            String path = msg.getAttachment().getSrcUri();
            if (path == null || path.length() == 0) {
                if (bToastAfterCheck) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(tipId));
                }
                return false;
            }

            // A received file still marked undownload has no local copy yet, so it is rejected
            // even with a non-empty path.
            if("recv_message".equals(msg.getDir())&&
                    "undownload".equals(msg.getAttachment().getFileStatus())){
                if (bToastAfterCheck) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(tipId));
                }
                return false;
            }

            if (!FileUtil.checkPathValid(path)) {
                if (bToastAfterCheck) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(tipId));
                }
                return false;
            }
        } else if ("audio".equals(msgType)) {
            if (!FileUtil.checkPathValid(msg.getAttachment().getSrcUri())) {
                if (bToastAfterCheck) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(tipId));
                }
                return false;
            }
        }
        // Types not listed above need no attachment and always pass.
        return true;
    }

    /***
     * 发送、转发或分享前，判断消息类型是否支持转发
     *  @return true 可以转发；false 不支持转发
     */
    public static boolean beforeTransmitDoCheck(ChatMessage msg, boolean bToastAfterCheck, boolean allowSendFile) {
        // A null message is treated as not forwardable.
        if (msg == null) return false;
        // Burn-after-read messages can be forwarded only by their sender.
        if ("burn_after_read".equals(msg.getDestroy()) && !"send_message".equals(msg.getDir())) {
            if (bToastAfterCheck) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.transmit_include_not_supported_msg));
            }
            return false;
        }
        java.lang.String msg_type = msg.getType();

        //文章需判定allowForward字段
        if ("articles".equals(msg_type)) {
            ArrayList<ak.im.module.IMMessage.ArticleMsgInfo> ainfo = msg.getArticlesInfo();
            // One article item with allowForward false blocks forwarding of the whole message.
            // Null items are ignored.
            if (ainfo != null && ainfo.size() > 0) {
                for (ak.im.module.IMMessage.ArticleMsgInfo info : ainfo) {
                    if (info != null && !info.allowForward) {
                        if (bToastAfterCheck) {
                            EventBusHelper.sendEvent(ToastEvent
                                    .newToastEvent(StringResourceIds.transmit_include_not_supported_msg));
                        }
                        return false;
                    }
                }
            }
        }

        //群组投票消息,不允许转发
        if ("muc_vote".equals(msg_type)) {
            if (bToastAfterCheck) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.transmit_include_not_supported_msg));
            }
            return false;
        }

        //群组review消息,不允许转发
        if ("muc_review".equals(msg_type)) {
            if (bToastAfterCheck) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.transmit_include_not_supported_msg));
            }
            return false;
        }

        //sip消息
        if ("sip_call".equals(msg_type)) {
            if (bToastAfterCheck) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.transmit_include_not_supported_msg));
            }
            return false;
        }
        //voip消息
        if ("voip_call".equals(msg_type)) {
            if (bToastAfterCheck) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.transmit_include_not_supported_msg));
            }
            return false;
        }
        //ak普通call
        if ("call".equals(msg_type)) {
            if (bToastAfterCheck) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.transmit_include_not_supported_msg));
            }
            return false;
        }

        //ak call
        if ("ak_call".equals(msg_type)) {
            if (bToastAfterCheck) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.transmit_include_not_supported_msg));
            }
            return false;
        }

        //ak mcu call
        if ("ak_mcu_call".equals(msg_type)) {
            if (bToastAfterCheck) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.transmit_include_not_supported_msg));
            }
            return false;
        }

        //端内Tip消息,不允许转发
        if ("tips".equals(msg_type)) {
            if (bToastAfterCheck) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.transmit_include_not_supported_msg));
            }
            return false;
        }

        //截屏消息
        if ("screenshot".equals(msg_type)) {
            if (bToastAfterCheck) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.transmit_include_not_supported_msg));
            }
            return false;
        }

        //红包消息
        if ("redpocket".equals(msg_type)) {
            if (bToastAfterCheck) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.transmit_include_not_supported_msg));
            }
            return false;
        }
        //领取红包的tips
        if ("tips_redpocket".equals(msg_type)) {
            if (bToastAfterCheck) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.transmit_include_not_supported_msg));
            }
            return false;
        }
        // Forwardable types still need their attachment present, so the attachment check runs with
        // op 5.
        return beforeOpCheckMessageAttach(msg,bToastAfterCheck,allowSendFile,5/*转发*/);
    }

    /**
     * Check if the conversation will belong to specific user folder
     *
     * @param folder  user folder
     * @param history conversation (or normally chat_his)
     * @return true what the conversation matches
     */
    public static boolean belongUserFolder(UserFolderItem folder, ChatHisBean history) {
        if (history == null) return false;
        // The main folder contains every conversation.
        if (folder.isMain()) {
            return true;
        }
        java.lang.String history_chat_type = history.getChatType();
        boolean inc_types = false;
        // Type codes: 0 is group, 1 is single or notification, 2 is bot. With a null or empty type
        // set nothing matches here, and only the add-included session list below can put the chat
        // in this folder.
        HashSet<Integer> types = folder.getIncludedTypes();
        if (types != null && !types.isEmpty()) {
            for (Integer type : types) {
                switch (type) {
                    case 0: {
                        if (history_chat_type.equals("group")) {
                            inc_types = true;
                        } else {
                            inc_types = false;
                        }
                        break;
                    }
                    case 2: {
                        if (history_chat_type.equals("bot")) {
                            inc_types = true;
                        } else {
                            inc_types = false;
                        }
                        break;
                    }
                    case 1: {
                        /*
                        * ★ notification history counts as a single chat history ★
                        */
                        if (history_chat_type.equals("single")
                                || history_chat_type.equals("session_type_notification")) {
                            inc_types = true;
                        } else {
                            inc_types = false;
                        }
                        break;
                    }
                }
                // One matching type is enough, so the scan stops at the first match.
                if (inc_types) {
                    //only one type match
                    break;
                }
            }
        }
        if (inc_types) {
            boolean exc_types = true;
            HashSet<Integer> exc_list = folder.getExcludedTypes();
            if (exc_list != null && !exc_list.isEmpty()) {
                for (Integer type : exc_list) {
                    java.lang.String with;
                    switch (type) {
                        // Excluded type 4 keeps only chats with at least one unread message. A
                        // chat with unreadCount 0 is dropped from the folder.
                        case 4: {
                            if (history.getUnreadCount() < 1) {
                                exc_types = false;
                            }
                            break;
                        }
                        // Excluded type 3 drops chats whose contact or group has push enabled. A
                        // chat with yourself is checked against the private-cloud user, and
                        // notice_service chats are never dropped by this rule.
                        case 3: {
                            if (history_chat_type.equals("single")) {
                                with = history.getWith();
                                User c;
                                if (UserManager.getInstance().isUserMebyJID(history.getFrom())//发送方是本人
                                        && UserManager.getInstance().isUserMebyJID(with)){//接收方是本人
                                    c = UserManager.getInstance().getPrivateCloud();
                                }else if("notice_service".equals(history.getFrom())){
                                    c = null;
                                }else{
                                    c = UserManager.getInstance().getUserIncontacters(with);
                                }
                                //推送开启的会话不归入该分组
                                if (c != null && c.getPushStatus()) {
                                    exc_types = false;
                                    break;
                                }
                            }
                            if (history_chat_type.equals("group")) {
                                with = history.getWith();
                                Group g = GroupManager.getInstance().getGroupBySimpleName
                                        (GroupManager.getInstance().getSimpleNameByGroupname(with));
                                //推送开启的群组不归入该分组
                                if (g != null && g.getPushStatus()) {
                                    exc_types = false;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    if (!exc_types)
                        break;
                }
            }
            // exc_types stays true unless an exclusion rule fired, so it becomes the membership
            // result.
            inc_types = exc_types;
            if (inc_types) {
                HashSet<java.lang.String> force_in_chats = folder.getAddExcludedSession();
                if (force_in_chats != null && !force_in_chats.isEmpty()) {
                    java.lang.String session_id = history.getSession_id();
                    // Manual exclusion is checked only for chats that passed the type rules. A
                    // session in both the add-excluded and add-included sets therefore still ends
                    // up in the folder, because the add-included check below runs afterwards.
                    if (session_id.isEmpty()) {
                        // An empty session id is derived from getWith(), so both manual lists
                        // match on the same key form. A null session id would throw here.
                        session_id = SessionManager.getInstance().generateSessionID(history.getWith());
                    }
                    inc_types = !force_in_chats.contains(session_id);
                }
            }
        }
        //检查会话是否被手动添加到该分组
        if (!inc_types) {
            HashSet<java.lang.String> force_in_chats = folder.getAddIncludedSession();
            if (force_in_chats != null && !force_in_chats.isEmpty()) {
                java.lang.String session_id = history.getSession_id();
                if (session_id.isEmpty()) {
                    session_id = SessionManager.getInstance().generateSessionID(history.getWith());
                }
                inc_types = force_in_chats.contains(session_id);
            }
        }
        return inc_types;
    }

    /**
     * Same client as baseApi(false): the same host, port and 5 s timeouts, and no access token.
     */
    public static Retrofit boxtalkBaseApi() {
        String app_host = AppConfigManager.getInstance().getServer().getAppSrvHost();
        int app_port = AppConfigManager.getInstance().getServer().getAppSrvPort();
        String url = AppConfigManager.getInstance().getServer().getSvrUrltype() + app_host + ":" + app_port + "/";

        java.lang.String token = null;
        OkHttpClient.Builder okHttpClientBuilder = HttpURLTools.getOkHttpClientBuilder(url, token, false);

        OkHttpClient client = okHttpClientBuilder.connectTimeout(5 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(5 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(5 * 1000, TimeUnit.MILLISECONDS).build();
        return new Retrofit.Builder().baseUrl(url)
                .client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static void brokeUserNightClock(Activity activity, Callback callback, java.lang.String unlock_name, boolean use_for_check) {
        IBaseActivity baseActivity;
        AutoDisposeConverter autoDisposable;
        boolean activity_support = activity instanceof ActivitySupport;
        // Only ActivitySupport and OldActivity supply the progress dialog and auto-dispose
        // binding. Any other activity returns silently with nothing shown.
        if (activity_support || activity instanceof OldActivity) {
            baseActivity = activity_support ? ((ActivitySupport) activity).getIBaseActivity() : ((OldActivity) activity).getIBaseActivity();
            autoDisposable = activity_support ? ((ActivitySupport) activity).bindAutoDispose() : ((OldActivity) activity).bindAutoDispose();
        } else {
            return;
        }
        baseActivity.showPGDialog(ResourceUtils.getString(activity, StringResourceIds.waiting));
        ((ObservableSubscribeProxy) Observable.just(UserManager.getInstance().getUserMe().getName())
                .map(user -> getMfaInfoList(user)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).as(autoDisposable))
                .subscribe(new RxObserver<Akeychat.GetMFAInfoListResponse>() {
                    @Override
                    public void onNext(Akeychat.GetMFAInfoListResponse response) {
                        baseActivity.dismissPGDialog();
                        // Return code 0 is success and opens the unlock dialog. Any other code
                        // shows the server's description as a toast.
                        if (response.getResult().getReturnCode() == 0) {
                            showUnlockUserWorkLockDialog(response.getMfaInfoListList(), use_for_check,
                                    unlock_name, activity, callback);
                        } else {
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(response.getResult().getDescription()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(logTag, "GetMfaInfoListIQ error is " + e.getMessage());
                        EventBusHelper.sendEvent(ToastEvent.newNormalErrorToastEvent(activity));
                        // The progress dialog is dismissed on both the success and the error path.
                        baseActivity.dismissPGDialog();//去掉加载条
                    }
                });
    }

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
                AKApplication.flagK = true;
                // Request code 4 identifies this result in onActivityResult. The flag is set
                // before leaving the app.
                a.startActivityForResult(getImageCaptureIntent(a, f), 4);
            } else if (ifShow) {
                ui.getRxPermissions().request(Manifest.permission.CAMERA)
                        .subscribe(granted -> startCameraCaptureOnPermission(a, f, granted));
                return;
            }
        } else {
            Log.w(logTag, "illegal params:" + a + ",f：" + f);
        }
    }

    public static void changeUserBlockStatus(boolean block, IBaseActivity ui, User user, AutoDisposeConverter ads, Callback call) {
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
                dialog.setNegativeButton(ResourceUtils.getString(ctx, StringResourceIds.cancel), (view1) -> dismissProgressAndDialog(ui, dialog, view1));
                dialog.setJournal(ResourceUtils.getString(ctx, StringResourceIds.lng_account_block_checkbox_title));
                dialog.setPositiveButton(ResourceUtils.getString(ctx, StringResourceIds.lng_account_block_profile), view1 -> confirmBlockUser(dialog, user, ads, ui, call, ctx, view1));
                dialog.show();
            } else {
                ((ObservableSubscribeProxy<Akeychat.ChangeBlockUserResponse>) UserManager.getInstance().cancelBlockUser(user.getName())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(ads))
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

    public static boolean checkBackendPermission(Activity a, View v, Callback c) {
        // On API 24 and later, while the app is still battery-optimized: shows a dialog that
        // touching outside cannot dismiss, stores it as a tag on v when v is given, and returns
        // false. Otherwise invokes c with false, if c is present, and returns true.
        if (!isIgnoringBatteryOptimizations() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AKeyDialog dialog = new AKeyDialog(a);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTip(ResourceUtils.getString(a, StringResourceIds.app_backend_dialog_msg));
            dialog.setNegativeButton(ResourceUtils.getString(a, StringResourceIds.app_backend_dialog_cancel), (v2) -> onCallbackButtonClick(c, dialog, v2));
            dialog.setPositiveButton(ResourceUtils.getString(a, StringResourceIds.app_backend_dialog_ok), (v2) -> openNotifyCheckPage(a, dialog, v2));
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
            okclientBuilder.addInterceptor(c -> addHostHeader(token, c));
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

    /**
     * Sends file to the image check with the given token and waits for the answer. Returns the
     * file's path when the image may be used, and null when the check rejects it (codes 501 and
     * 502). A token that reports an error, or a check that fails to run, lets the image through,
     * as the token and check observers do. Blocks, so it belongs off the main thread.
     */
    public static String uploadImageFile(File file, ImageTokenResult token) {
        if (token != null && token.getReturn_code() == 0) {
            try {
                CheckImgResult result = checkImage(token, file, file.getName() + ".jpg").blockingFirst();
                if (result.getCode() == 501 || result.getCode() == 502) {
                    return null;
                }
            } catch (Exception e) {
                logException(e);
            }
        }
        return file.getPath();
    }

    public static Observable<File> checkImageRotation(Context ctx, File f) {
        // A null f throws at call time, and the rotation runs only on subscription.
        return Observable.just(f)
                .map(image -> rotateAndSaveImage(ctx, image));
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
            okclientBuilder.addInterceptor(c -> addHostHeaderToRequest(token, c));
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
                        v -> dismissAlertAndMaybeFinish(ui, exit, v), true);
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
    private static final Canvas canvas = new Canvas();//用于创建view图片时使用

    //清除消息的引用信息
    public static void clearRefInfo(ChatMessage msg) {
        if (msg == null) {
            Log.w(logTag, "msg is null");
            return;
        }
        Attachment attachment = msg.getAttachment();
        if (attachment == null) {
            return;
        }
        attachment.setRefUid(null);
        attachment.setRefSrc(null);
        attachment.setRefBody(null);
        attachment.setRefMsgType(null);
        attachment.setRefSeq(-1L);
    }

    //打开网页举报
    public static void complaint2(Context context) {
        String url = AppConfig.INSTANCE.ReportStart() + "processType=2&jump_type=inner&orgId="
                + AppConfigManager.getInstance().getServer().getEnterpriseId() + "&headerMobileBar=false&lang="
                + getLan();
        Log.i(logTag, "complaintUser:" + url);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("purpose", "ak-url");
        intent.putExtra("ak-url-k", url);
        intent.putExtra("web_report", true);
        intent.putExtra("web_report_start", true);
        context.startActivity(intent);
    }

    public static void complaintUser(Activity activity, String id, String target) {
        if (AppConfig.INSTANCE.useWebReport()) {
            reportUserComplaint(activity, id, target);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("target", target);
        intent.putExtra("id", id);
        intent.setClass(activity, ComplainActivity.class);
        activity.startActivity(intent);
    }

    //通过生物识别认证加密并保存数据
    public static void createBiometricData(FragmentActivity activity, String plainData, Callback callback) throws Exception {
        Executor mainExecutor = ContextCompat.getMainExecutor(activity);
        String userName = UserManager.getInstance().getUserMe().getName();
        BiometricPrompt prompt = new BiometricPrompt(activity, mainExecutor,
                new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Log.i(AkeyChatUtils.logTag, "onAuthenticationSucceeded " + errorCode + "," + errString);
                // 7: ERROR_LOCKOUT
                if (7 == errorCode) {
                    Callback cb = callback;
                    if (cb != null) {
                        cb.invoke(Boolean.FALSE);
                    }
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Log.i(AkeyChatUtils.logTag, "onAuthenticationFailed");
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Log.i(AkeyChatUtils.logTag, "onAuthenticationSucceeded " + result);
                try {
                    Cipher cipher = result.getCryptoObject().getCipher();
                    kotlin.Pair pair = AKTools.encryptDataAfterAuthentication(plainData, cipher);
                    AppConfigManager.getInstance()
                            .saveBiometricData((String) pair.getFirst(), (String) pair.getSecond(), userName);
                    Log.i(AkeyChatUtils.logTag,
                            "onAuthenticationSucceeded encryptDataAfterAuthentication:" + (String) pair.getFirst()
                            + "****" + (String) pair.getSecond());
                    PrivateInfoManager.Companion.getInstance().setUserBiometric(true, true);
                    EventBusHelper.sendEvent(new BiometricAuthEvent());
                    Callback cb = callback;
                    if (cb != null) {
                        cb.invoke(Boolean.TRUE);
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                    Callback cb = callback;
                    if (cb != null) {
                        cb.invoke(Boolean.FALSE);
                    }
                }
            }
        });
        // 15: BIOMETRIC_STRONG
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(ResourceUtils.getString(activity, StringResourceIds.app_name))
                .setSubtitle(ResourceUtils.getString(activity, StringResourceIds.lng_security_passcode_unlock_use_biometry_tip3))
                .setNegativeButtonText(ResourceUtils.getString(activity, StringResourceIds.lng_security_identity_verify_switch))
                .setAllowedAuthenticators(15).build();
        AKTools.createBiometricKey(userName);
        Cipher initializedCipherForEncryption = AKTools.getInitializedCipherForEncryption(userName);
        prompt.authenticate(info, new BiometricPrompt.CryptoObject(initializedCipherForEncryption));
    }

    /**
     * 创建view的bitmap
     */
    public static Bitmap createBitmapFromView(View bgView) {
        Bitmap returnedBitmap = null;
        if (bgView instanceof ImageView) {
            Drawable background = ((ImageView) bgView).getDrawable();
            if (background != null && background instanceof BitmapDrawable) {
                return ((BitmapDrawable) background).getBitmap();
            }
        }

        bgView.clearFocus();
        returnedBitmap = createBitmapSafely(bgView.getWidth(), bgView.getHeight(),
                Bitmap.Config.ARGB_8888, 1);

        if (returnedBitmap != null) {
            synchronized (canvas) {
                canvas.setBitmap(returnedBitmap);
                bgView.draw(canvas);
                canvas.setBitmap(null);
            }
        }

        return returnedBitmap;
    }

    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config, int retryCount) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (retryCount > 0) {
                System.gc();
                return createBitmapSafely(width, height, config, retryCount - 1);
            }
            return null;
        }
    }

    public static void crop(Uri source, Uri output, IBaseActivity activity) {
        crop(source, output, activity, true);
    }

    //群成员禁言或取消禁言
    private static void banGroupMemberSpeak(IBaseActivity activity, Group group, GroupUser groupMember, boolean isEnable) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity.getActivity());
            return;
        }
        if (checkIsConnected()) {
            activity.showPGDialog(StringResourceIds.please_wait);
            Observable.just("ban or cancel").map(s -> setGroupMemberSpeakBan(group, groupMember, isEnable, s))
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new BanSpeakNoticeObserver(activity, isEnable, group, groupMember));
        }
    }

    //相机权限校验结果
    private static void onCameraPermissionResult(AKeyDialog mAlertDialog, IBaseActivity activity, Boolean isGranted) {
        if (isGranted) {
            mAlertDialog.dismiss();
            String filePath;
            if (Build.VERSION.SDK_INT >= 23) {
                filePath = FileUtil.genTempFilePath(".jpg");
            } else {
                filePath = FileUtil.getGlobalCachePath() +
                        FileUtil.genCaptureImageName();
            }
            AppConfigManager.getInstance().setTempPic(filePath);
            Log.d(logTag, "file name :" + filePath);
            File file = new File(filePath);
            captureImage(activity.getActivity(), file, activity);
        } else {
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
        }
    }

    //用本地错误文案替换返回结果中的描述
    public static GeneratedMessage dealIqResponseParam(Akeychat.OpBaseResult
    mFrom, GeneratedMessage query) {
        Descriptors.FieldDescriptor key = null;
        if (localErrorMap.isEmpty()) {
            initMap();
        }
        if (query == null || mFrom == null) {
            return query;
        }

        String params = mFrom.getParams();
        int code = mFrom.getReturnCode();
        Log.i(logTag, "dealIqResponseParam code:" + code);
        if (code != 0) {
            String result = getLocalErrorByReturnCode(code, params);
            if (TextUtils.isEmpty(result)) {
                return query;
            }
            Akeychat.OpBaseResult opBaseResult = Akeychat.OpBaseResult
                    .newBuilder(mFrom).setDescription(result)
                    .build();
            Map<Descriptors.FieldDescriptor, Object> map = query.getAllFields();
            Set<Descriptors.FieldDescriptor> keys = map.keySet();
            for (Descriptors.FieldDescriptor key_ : keys) {
                Object object = map.get(key_);
                Log.i(logTag, "dealIqResponseParam key:" + key_.getFullName() + ",value is " + object.getClass().getName());
                if (object instanceof Akeychat.OpBaseResult) {
                    key = key_;
                    break;
                }
            }
            if (key != null) {
                Log.i(logTag, "dealIqResponseParam key not null");
                query = (GeneratedMessage) query.toBuilder().setField(key, opBaseResult).build();
            }
        }
        return query;
    }

    public static void delBritVideoMeeting(Context context) {
        Intent intent;
        PackageManager packageManager = context.getPackageManager();
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("xylink-private://joinMeeting"));
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (resolveInfo != null && resolveInfo.size() > 0) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("xylink-private://joinMeeting"));
            ComponentName cn = intent.resolveActivity(context.getPackageManager());
            if (cn == null)
                return;
            context.startActivity(intent);
        }
    }

    public static int deleteOneFriend(User user, IBaseActivity activity) {
        if (user == null) {
            Log.w(logTag, "be deleted user is null");
            return -1;
        } else {
            if (AppConfigManager.getInstance().isOffServerModel()) {
                showServerOffDialog(activity.getActivity());
                return -1;
            }
            String jid = user.getJID();
            if (isAKeyAssistant(jid)) {
                showToast(ResourceUtils.getString(activity.getContext(), StringResourceIds.delete_customerservice_hint,
                        user.getDisplayName()));

                return -1;
            }
            if (jid.equals(UnstableChatManager.getIntance().getmActiveUnstableChatJID())) {
                showToast(user.getDisplayName() +
                        ResourceUtils.getString(activity.getContext(), StringResourceIds.in_a_voice_call_new_unstablemessage_with_you) +
                        ResourceUtils.getString(activity.getContext(), StringResourceIds.apoint) +
                        ResourceUtils.getString(activity.getContext(), StringResourceIds.eidt_wait)
                );
                activity.getActivity().finish();
                return -1;
            } else {
                if (checkIsConnected()) {
                    if (NoticeManager.getInstance().getmCurrentCallUser() != null &&
                            NoticeManager.getInstance().getmCurrentCallUser().getJID().equals(user.getJID())) {
                        showToast(NoticeManager.getInstance().getmCurrentCallUser().getDisplayName() +
                                ResourceUtils.getString(activity.getContext(), StringResourceIds.in_a_voice_call_with_you) +
                                ResourceUtils.getString(activity.getContext(), StringResourceIds.apoint) +
                                ResourceUtils.getString(activity.getContext(), StringResourceIds.eidt_wait)
                        );
                    } else {
                        showDeleteFriendDialog(activity, user);
                    }
                }
                return 0;
            }
        }
    }

    public static void destroyGroup(String msgRoomId) {
        MessageManager.getInstance().hideAllMessagesByGroup(msgRoomId);
        GroupManager.getInstance().destroyOneGroup(msgRoomId, false);
    }

    public static void destroyGroupAllMsgs(IBaseActivity activity, Group group) {
        if (group == null) {
            Log.w(logTag, "group is not exist; ");
            showToast(ResourceUtils.getString(activity.getContext(), StringResourceIds.group_expired));
            return;
        }

        AKeyDialog mAlertDialog = new AKeyDialog(activity.getContext());
        mAlertDialog.setTitle(ResourceUtils.getString(activity.getContext(), StringResourceIds.destroy_group_all_messages));
        mAlertDialog.setMessage(ResourceUtils.getString(activity.getContext(), StringResourceIds.destroy_group_all_messages_dialog_message));
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setPositiveButton(ResourceUtils.getString(activity.getContext(), StringResourceIds.ok), view -> clearGroupScreen(mAlertDialog, group, view))
                .setNegativeButton(ResourceUtils.getString(activity.getContext(), StringResourceIds.cancel), view -> dismissDialog(mAlertDialog, view));
        mAlertDialog.show();
    }

    public static Observable<BoxBean> discoverBox(String baseUrl, String discoverParam) {
        if (TextUtils.isEmpty(baseUrl)) {
            Log.w(logTag, "base url is empty");
            return null;
        }

        Log.i(logTag, "will discover server from:" + baseUrl);
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(baseUrl, AppConfigManager.getInstance().getAccessToken(), true);
        List<Interceptor> interceptors = builder.interceptors();
        for (Interceptor interceptor : interceptors) {
            if (interceptor instanceof RetryInterceptor) {
                interceptors.remove(interceptor);
                Log.i(logTag, "we remove a retry interceptor");
            }
        }
        builder.addInterceptor(new RetryInterceptor(3));

        builder.connectTimeout(5 * 1000, TimeUnit.MILLISECONDS).
                readTimeout(5 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(5 * 1000, TimeUnit.MILLISECONDS);

        OkHttpClient okHttpClient = builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl).client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        DiscoverAPI box = retrofit.create(DiscoverAPI.class);

        Observable<BoxBean> ob = box.discoverBox("discovery", discoverParam);
        return ob;
    }

    public static Observable<BoxBean> discoverBoxNew(String host, String discoverParams) {
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(host, null, false);
        builder.connectTimeout(5 * 1000, TimeUnit.MILLISECONDS).readTimeout(5 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(5 * 1000, TimeUnit.MILLISECONDS);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLogSink());
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(httpLoggingInterceptor);
        OkHttpClient okHttpClient = builder.build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(host).client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        DiscoverAPI box = retrofit.create(DiscoverAPI.class);
        return box.discoverBox("discovery", discoverParams);
    }

    public static Observable<String> discoverServerFromRemote(String baseUrl, String discoverParam) {
        if (TextUtils.isEmpty(baseUrl)) {
            Log.w(logTag, "base url is empty");
            return null;
        }

        baseUrl = baseUrl.toLowerCase();
        Log.i(logTag, "will discover server from:" + baseUrl + discoverParam);
        try {
            OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(baseUrl, AppConfigManager.getInstance().getAccessToken(), false);
            List<Interceptor> interceptors = builder.interceptors();
            for (Interceptor interceptor : interceptors) {
                if (interceptor instanceof RetryInterceptor) {
                    interceptors.remove(interceptor);
                    Log.i(logTag, "we remove a retry interceptor");
                }
            }
            builder.addInterceptor(new RetryInterceptor(3));

            builder.connectTimeout(5 * 1000, TimeUnit.MILLISECONDS).
                    readTimeout(5 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(5 * 1000, TimeUnit.MILLISECONDS);

            OkHttpClient okHttpClient = builder.build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl).client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();

            DiscoverAPI box = retrofit.create(DiscoverAPI.class);
            String domain = "";
            if (baseUrl.contains(":")) {
                String[] strings = baseUrl.split(":");
                if (strings[1].length() > 2)
                    domain = strings[1].substring(2);
                else Log.d(logTag, "url is short " + strings[1]);
            }
            Log.d(logTag, "domain is " + domain);
            return box.discoverServer(discoverParam, domain);
        } catch (Exception e) {
            Log.d(logTag, "baseUrl is error, " + baseUrl);
            e.printStackTrace();
            return Observable.just("").map(s -> rethrowError(e, s));
        }
    }

    public static void dispatchBotMsg(String from, boolean bSound) {
        if (TextUtils.isEmpty(from)) {
            Log.w(logTag, "from is null");
            return;
        }
        String currentChatUser = AKApplication.getsCurrentChatUser();
        if (!from.equals(currentChatUser)) {
            Log.d(logTag, "new message notice from " + from + " dispatch,current chat user:" + currentChatUser);
            String[] split = from.split("@");
            AKBot bs = BotManager.getSingleton().getBotByName(split[0]);
            NoticeManager.getInstance().dispatchBotMessageNotify(bs, bSound);
        }
    }

    public static void dispatchChannelMsg(String from, boolean bSound) {
        if (TextUtils.isEmpty(from)) {
            Log.w(logTag, "from is null");
            return;
        }
        String currentChatUser = AKApplication.getsCurrentChatUser();
        if (!from.equals(currentChatUser)) {
            Log.d(logTag, "new message notice from " + from + " dispatch,current chat user:" + currentChatUser);
            String[] split = from.split("@");
            AKChannel bs = ChannelManager.getSingleton().getChannelByName(split[0]);
            NoticeManager.getInstance().dispatchChannelMessageNotify(bs, bSound);
        }
    }

    public static void dispatchFeedbackMsg(String from, boolean bSound) {
        if (TextUtils.isEmpty(from)) {
            Log.w(logTag, "from -single is null");
            return;
        }
        String currentChatUser = AKApplication.getsCurrentChatUser();

        AKSessionBean session = SessionManager.getInstance().getAKSession(from);
        if (AppConfigManager.getInstance().canDealFeedback()
                && session.getFeedbackSession() != null && session.getFeedbackSession().isIs_auto_reply()) {
            Log.i(logTag, "dispatchFeedbackMsg drop ,is ai reply");
            return;
        }

        if (!from.equals(currentChatUser)) {
            Log.d(logTag, "new message notice from " + from + " dispatch,current chat user:" + currentChatUser + ",play:" + bSound);
            NoticeManager.getInstance().dispatchFdMessageNotify(from, false, bSound);
        }
    }

    public static void dispatchNotificationMsg(ChatMessage msg, boolean vibrator) {
        if (msg == null) {
            Log.w(logTag, "from is null");
            return;
        }
        NoticeManager.getInstance().dispatchNotificationNotify(msg, vibrator);

    }

    public static void dispatchSingleMsg(String from, boolean tip_internal, boolean bSound) {
        if (TextUtils.isEmpty(from)) {
            Log.w(logTag, "from -single is null");
            return;
        }
        String currentChatUser = AKApplication.getsCurrentChatUser();
        if (!from.equals(currentChatUser)) {
            Log.d(logTag, "new message notice from " + from + " dispatch,current chat user:" + currentChatUser);
            User userInConcers = UserManager.getInstance().getUserIncontacters(from);
            NoticeManager.getInstance().dispatchIMMessageNotify(userInConcers, false, tip_internal, bSound);
        }
    }

    public static void displayTitleAfterImageClick(View mTitle, View mMainLlyt, Activity mSelf, int navBar, int bottom, int displayHeight) {
        // setFillAfter keeps the title and bottom bar at the end position of the animation.
        ViewAnimator topBarAnim = new ViewAnimator(mTitle.getContext(), AnimIds.translate_down_current).setInterpolator(new LinearInterpolator()).setFillAfter(true);
        topBarAnim.startAnimation(mTitle);

        ViewAnimator bottomAnim = new ViewAnimator(mMainLlyt.getContext(), AnimIds.translate_up_current_btn).setInterpolator(new LinearInterpolator()).setFillAfter(true);
        bottomAnim.startAnimation(mMainLlyt);

    }
    public static void doAddOrCancelSpecialAttentionOperation(ArrayList<AKeyMenuOperation> menuOperations, final User introduced, Activity mSelf, final Group mGroup){
        if(introduced==null||mGroup==null||mSelf==null||menuOperations==null) {
            Log.w(logTag, "some var is null,pls check them-do add-or cancel");
            return;
        }
        // The current user never gets an attention entry for themselves, but the dialog is still
        // shown with the operations the caller passed in.
        if(!AppConfigManager.getInstance().getUsername().equals(introduced.getName())) {
            if (mGroup.isMemberInAttentionList(introduced.getName())) {
                //取消特别关注
                String menu = ResourceUtils.getString(mSelf,  StringResourceIds.cancel_attention_list);
                // The toggle is appended to the caller's list, so that list grows by one on each
                // call.
                menuOperations.add(new AKeyMenuOperation(menu, () -> removeGroupMemberFromAttention(mGroup, introduced)));
            } else {
                String menu = ResourceUtils.getString(mSelf,  StringResourceIds.add_attention_list);
                menuOperations.add(new AKeyMenuOperation(menu, () -> addGroupMemberToAttention(mGroup, introduced)));
            }
        }
        // The item order must match menuOperations, because runMenuOperation uses `which` as an
        // index into that list.
        String [] items = new String[menuOperations.size()];
        int index = 0;
        for(AKeyMenuOperation operation:menuOperations){
            items[index] = operation.getmName();
            index++;
        }
        AutoSizeHelper.cancelAutoSize(mSelf);
        new AlertDialog.Builder(mSelf).setItems(items,(dialog, which) -> doMenuOperation(menuOperations,dialog,which))
                .show();
    }

    public static void doTransmitArticle(IMMessage.ArticleMsgInfo articlesListItem0, String sender, Activity out, String receiver){
        String transmitPermission="";
        transmitPermission = AkeyChatUtils.checkSendMessagePermission(sender,receiver,"articles","never_burn");
        // Only the exact string "C-S-M-P" counts as permission to forward. Any other result is
        // text that is shown as a toast, and the article is not sent.
        if(!("C-S-M-P".equals(transmitPermission))){
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(transmitPermission));
            return;
        }
        ChatMessage msg = MessageManager.generateOneArticleMessage(articlesListItem0, receiver, sender);
        startChatActivity(out, sender, msg,receiver,null);
    }

    public static boolean doTransmitMessages(List<ChatMessage> messages, String fromJid, IBaseActivity toJid, String receiver) {
        // This always returns true. Refusals and download failures show up later as toasts from
        // the background step.
        doTransmitMsgs(messages,fromJid,toJid.getActivity(),receiver,null,false);
        return true;
    }
    public static void doTransmitMsg(ChatMessage msgItem, String fromJid, Activity toActivity, String receiver,boolean judgeExistence){
        ArrayList<ChatMessage> tempArray = new ArrayList<>();
        tempArray.add(msgItem);
        doTransmitMsgs(tempArray,fromJid,toActivity,receiver,judgeExistence,false);
    }
    public static void doTransmitMsgs(final List<ChatMessage> msgs, final String fromJid, final Activity toActivity, final String receiver, Boolean judgeExistence,boolean checkVault){
        Observable.just(msgs).map(new Function<List<ChatMessage>, String>() {
            @Override
            public String apply(@NonNull List<ChatMessage> chatMessages) throws Exception {
                String transmitPermission = "";
                for (ChatMessage msgItem : chatMessages) {
                    // A null judgeExistence lets each message decide by its own
                    // isNeedCheckWhetherMsgExist flag. A non-null value overrides that flag for
                    // every message in the batch.
                    boolean judgeTheExistence =judgeExistence==null?msgItem.isNeedCheckWhetherMsgExist():judgeExistence;
                    transmitPermission = AkeyChatUtils.checkSendPermissionAndChatMessageExist(fromJid, receiver, msgItem.getType(), msgItem.getDestroy(), msgItem.getUniqueId(), judgeTheExistence);
                    // The loop stops at the first message that is refused, so the whole batch is
                    // dropped and only that message's reason is shown.
                    if(!("C-S-M-P".equals(transmitPermission))){
                        return transmitPermission;
                    }
                    String msgType = msgItem.getType();
                    Attachment attachment = msgItem.getAttachment();
                    // New-encryption attachments are forwarded without fetching the source first.
                    boolean needToDownload =  !MessageManager.isNewEncMsg(attachment);

                    String from = msgItem.getFrom();
                    String to = msgItem.getWith();
                    // A message whose sender and peer are both the current user is always
                    // downloaded first, even if it uses new encryption.
                    if(from.equals(to)&&UserManager.getInstance().getUserMe().getJID().equals(from)){
                        needToDownload = true;
                    }

                    //是否需要在转发前下载源图,只有图片需要下载
                    if(attachment!=null&&"image".equals(msgType)&&needToDownload){
                        Log.i(logTag,"is need to download");
                        if (!FileUtil.downloadImageSource(msgItem)) {
                            return StringUtils.getStrByResId(StringResourceIds.download_failed);
                        }
                    }
                }
                return transmitPermission;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<String>() {
            @Override
            public void onNext(String ret) {
                if (!("C-S-M-P".equals(ret))) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(ret));
                } else {
                    // Only a single message with an explicit judgeExistence opens the chat with
                    // that message. doTransmitMessages passes null, so it always takes the batch
                    // branch, even for one message. The batch branch also finishes the current
                    // activity.
                    if (msgs.size() == 1&&judgeExistence!=null) {
                        startChatActivity(toActivity, fromJid, msgs.get(0), receiver,null);
                    }else{
                        startChatActivity(toActivity,fromJid,null,receiver,null,"dHJhbnNtaXRfbXNncw==",(ArrayList<ChatMessage>) msgs);
                        toActivity.finish();
                    }
                }


            }

            @Override
            public void onError(Throwable e) {
                Log.i(logTag,"doTransmitMessages failed ,reason is "+e.getMessage());
                e.printStackTrace();
            }
        });
    }

    public static void downloadAndSaveCircleImage(String url,String orgName){
        try {
            String accessToken = AppConfigManager.getInstance().getAccessToken();
            String downloaderIconUrl = GlideImageManager.getInstance().getRealUrl(url);
            File logoFile = new File(FileUtil.getServerLogoPath(url));
            File localFile = new File(FileUtil.getGlobalCachePath() + "/temp_server");
            Bitmap bitmap;
            Integer statusCode = (Integer) DownloadUtils.downloadToFile(DownloadUtils.buildLogKey("server_icon", downloaderIconUrl),
                    downloaderIconUrl, localFile.getAbsolutePath(), null,
                    accessToken,orgName, 15000).first;
            // A missing status, any status other than 200, or a missing temp file leaves the old
            // logo untouched.
            if (statusCode == null || (statusCode != 200) || !localFile.exists()) {
                return;
            }
            bitmap = BitmapFactory.decodeFile(localFile.getPath());
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            //创建和原图一样大小的图形
            Bitmap circleImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            //创建画布
            Canvas canvas = new Canvas(circleImage);
            //创建画笔
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, width, height);

            //设定抗锯齿
            paint.setAntiAlias(true);
            //填充透明
            canvas.drawARGB(0, 255, 255, 255);
            //设置填充颜色
            paint.setColor(Color.WHITE);
            //绘制园型
            canvas.drawCircle(width / 2, height / 2, width / 2, paint);
            //取相交部分
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            //把图片画在园形图上
            canvas.drawBitmap(bitmap, rect, rect, paint);

            FileOutputStream fos = new FileOutputStream(logoFile);
            // The result is saved as PNG because JPEG would drop the transparent corners.
            circleImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
       }catch (Exception ex){
            ex.printStackTrace();
       }
    }

    public static void downloadServerIcon(String url,String orgName) {
        downloadAndSaveCircleImage(url,orgName);
    }
    public static int dp2Px(int dp){
        // For example, 16dp at density 2.75 is 44px, since 44.0 rounds to 44.
        return Math.round(dp*density);
    }

    public static void setupActionViews(IBaseActivity baseActivity,
                                        Activity activity,
                                        TextView capacityText,
                                        EditableTextView editText,
                                        View actionLeft,
                                        View actionRight,
                                        CountDownTextView secondActionRight,
                                        View actionLeftVote) {
        sendVerifyCode(baseActivity, activity, capacityText, editText, actionLeft, actionRight, secondActionRight, actionLeftVote);
    }

    private static Integer getPermissionResultCode(Boolean granted) {
        return checkPermissionsResult();
    }

    private static void removeFromAttentionList(Group group, User user) {
        GroupManager.getInstance().cancelGroupMemebrIntoSpecialAttentionList(group,user.getName(), "GroupInfoActivity");
    }

    private static void requestCameraCapture(IBaseActivity baseActivity, AKeyDialog dialog) {
        boolean permissionGranted = handlePermissionDenied(baseActivity,
                ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.boxtalk_request_camera, AKApplication.getAppName()),
                Manifest.permission.CAMERA, true);
        boolean cameraAllowed = judgeThePermission(Manifest.permission.CAMERA);
        if (cameraAllowed) {
            dialog.dismiss();
            String fileName;
            // From API 23 on, the capture goes to a temp file path. Older versions use the global
            // cache directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fileName = FileUtil.genTempFilePath(".jpg");
            } else {
                fileName = FileUtil.getGlobalCachePath() + FileUtil.genCaptureImageName();
            }
            // The same path is stored as the temp picture and as the web URI before capture
            // starts, so the result handling can find the photo.
            AppConfigManager.getInstance().setTempPic(fileName);
            Log.d(logTag, "file name :" + fileName);
            File file = new File(fileName);
            AppConfigManager.getInstance().setUriForWeb(fileName);
            captureImage(baseActivity.getActivity(), file,baseActivity);
        } else if (permissionGranted) {
            baseActivity.getRxPermissions().request(Manifest.permission.CAMERA).subscribe(granted -> AkeyChatUtils.onCameraPermissionResult(dialog, baseActivity, granted));
        }
    }

    public static void exportCSV(Group mGroup, Akeychat.MucReviewInfo mucReviewInfo,IBaseActivity activity) {
        if(mucReviewInfo==null){
            Log.w(logTag,"info is empty");
            return;
        }
        if(mGroup==null){
            Log.w(logTag,"your group is null pls check it");
            return;
        }
        Akeychat.MucReviewResult reviewResult = mucReviewInfo.getResult();
        if (reviewResult == null) {
            Log.w(logTag,"empty result");
            AkeyChatUtils.showToast(StringResourceIds.nothing_feedback);
            return;
        }
        List<Akeychat.UserMucReviewResult> voteMaps = reviewResult.getUserReviewResultListList();
        if(voteMaps==null||voteMaps.size()==0) {
            Log.w(logTag,"empty vote list");
            AkeyChatUtils.showToast(StringResourceIds.nothing_feedback);
            return;
        }
        String fileNameChild = null;
        StringBuilder csvBuffer=null;
        for (Akeychat.UserMucReviewResult voteItem : voteMaps) {
            if(voteItem.getMucReviewItemListCount()==0)
                continue;
            // The header is written only once a reviewer with at least one item is found. A null
            // buffer after the loop therefore means no reviewer had any scores.
            if(csvBuffer==null){
                csvBuffer = new StringBuilder();
                csvBuffer.append(ResourceUtils.getString(activity.getContext(),StringResourceIds.review_subject))
                        .append(",")
                        .append(ResourceUtils.getString(activity.getContext(),StringResourceIds.review_expert_name));
                // One header column is written per review item, in the order of the info's item
                // list. A reviewer's score columns line up only if that reviewer's item list uses
                // the same order.
                for (Akeychat.MucReviewItem groupVoteSubMap : mucReviewInfo.getMucReviewItemListList()) {
                    String subjectName = groupVoteSubMap.getName();
                    csvBuffer.append(",").append(StringUtils.getStrByResId(StringResourceIds.review_index_name_x,subjectName,groupVoteSubMap.getMaxScore()));
                }
                csvBuffer.append(",").append(ResourceUtils.getString(activity.getContext(),StringResourceIds.review_feedback))
                        .append("\r\n");
            }
            GroupUser currentMember = mGroup.getMemberByName(voteItem.getReviewer());
            // Reviewers who are no longer group members are left out of the file, but they can
            // still cause the header to be written.
            if (currentMember != null) {
                csvBuffer.append(mucReviewInfo.getSubject())
                         .append(",");
                List<Akeychat.MucReviewItem> eachSubTotalScores = voteItem.getMucReviewItemListList();
                String name = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(currentMember);
                csvBuffer.append(name);
                for (Akeychat.MucReviewItem subScore : eachSubTotalScores) {
                    csvBuffer.append(",").append(subScore.getCurrentScore());
                }
                csvBuffer.append(",")
                        .append(voteItem.getFeedback())
                        .append("\r\n");
            }
        }
        if(csvBuffer==null) {
            AkeyChatUtils.showToast(StringResourceIds.nothing_feedback);
            return;
        }

        String subject = handleFileName(mucReviewInfo.getSubject());
        // The subject is cut to its first 64 characters before it is used in the file name.
        if(subject.length()>64){
            subject= subject.substring(0,64);
        }
        fileNameChild = String.format(StringUtils.getStrByResId(StringResourceIds.review_index_x_sub),subject);
        String parentPath = FileUtil.getFilePathByWith(mGroup.getName());
        File file = new File(parentPath+fileNameChild);
        int vaultSuffix = 1;
        // If the name is taken, "-1", "-2", and so on are appended to the subject until a free
        // name is found. The first retry uses 1.
        while (file.exists()){
            fileNameChild = String.format(StringUtils.getStrByResId(StringResourceIds.review_index_x_sub),subject+"-"+vaultSuffix);
            file = new File(parentPath+fileNameChild);
            vaultSuffix++;
        }
        Log.i(logTag, "file path is " + file.getPath());
        try {
            // The plain CSV is written to a cache temp file first. It is then encrypted into the
            // vault path of the target file, and the temp file is deleted.
            File temp = File.createTempFile("vft", fileNameChild, AppContextHolder.get().getCacheDir());
            FileOutputStream os = new FileOutputStream(temp);
            // UTF-8 BOM
            os.write(new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf});
            OutputStreamWriter osw = new OutputStreamWriter(os, "utf-8");
            osw.write(csvBuffer.toString());
            osw.flush();
            os.close();
            osw.close();
            FileUtil.vaultManager.encryptFile(temp.getAbsolutePath(), FileUtil.vaultManager.getPath(FileUtil.getVaultPath(file.getPath())), null);
            temp.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(logTag, "export csv file exception");
        }
        // The message points at the target path, which is where the encrypted copy was stored.
        ChatMessage fileMsg = MessageManager.getInstance().generateOneFileMessage(file.getPath(), null, null, "never_burn", "", null, false, false);
        AkeyChatUtils.prepareTransmitMsg(fileMsg,activity.getActivity());
    }

    private static void addToAttentionList(Group group, User user) {
        GroupManager.getInstance().addGroupMemebrIntoSpecialAttentionList(group,user.getName(), "GroupInfoActivity");
    }

    private static void postCameraRequest(IBaseActivity baseActivity, AKeyDialog dialog, View handler) {
        // The request is posted to the main handler, so it runs after the current UI event
        // finishes.
        baseActivity.getMainHandler().post(() -> requestCameraCapture(baseActivity, dialog));
    }

    public static Observable<Object> flatRecognisedQRCodeData(String scanResult) {
        return Observable.just(scanResult)
                .map(data -> parseQRCodeJson(data))
                .flatMap(json -> decodeQRCodeData(json));
    }

    public static String formatPhoneNumber(String countyCode,String mobile){
        // The U+2066 and U+2069 isolate marks keep "+code number" left to right inside
        // right-to-left text.
        String phone = "\u2066+"+countyCode+" "+mobile+"\u2069";
         return phone;
    }

    public static SpannableString formatText(String wholeText, String marked,int color,View.OnClickListener listener){
        //申明样式
        SpannableString ss = new SpannableString(wholeText);
        String temp = wholeText.toLowerCase();
        String tag = marked.toLowerCase();
        // The spans cover the first case-insensitive match of marked. Their length is marked's own
        // length.
        int startIndex = temp.indexOf(tag);
        int endIndex = startIndex+marked.length();
        ForegroundColorSpan tagColor = new ForegroundColorSpan(color);
        ss.setSpan(tagColor, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan sp = new StyleSpan(Typeface.BOLD);
        ss.setSpan(sp, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
       if(listener!=null){
            ClickableSpan clickableSpan = new ClickableSpan(){
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onClick(widget);
                }
            };
            ss.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
         return ss;
    }

    private static void onImagePermissionResult(AKeyDialog dialog, IBaseActivity baseActivity, Boolean granted) {
        // A denied result leaves the dialog open and picks nothing.
        if (granted) {
            dialog.dismiss();
            pickImage(baseActivity.getActivity());
        }
    }

    /**
     * This fills the map passed in and returns that same map. "pn" and "pt" are added only when
     * the package name is non-empty.
     */
    public static HashMap<String,String> generalAppActionMap(HashMap<String,String> dataMap,String pkgNameEncrypt, String pkgTypeCanBeShow, AppAction type, String extra, long aggregate){
        int typeInt = type.getValue();
        //包名可能为空
        if(!TextUtils.isEmpty(pkgNameEncrypt)) {
            dataMap.put("pn",pkgNameEncrypt);
            dataMap.put("pt",pkgTypeCanBeShow);
        }
        dataMap.put("t", "" + typeInt);
        JSONObject extraJson = null;
        // For these types the extra value still ends up in "tex" as raw text when it is non-empty,
        // because extraJson stays null.
        if((typeInt>=9&&typeInt<=25)
                ||(40<=typeInt&&typeInt<= 43)){
            //这些类型不附带扩展字段
            extraJson = null;
        }else if(typeInt== 26){
            extraJson = new JSONObject();
            extraJson.put("ns",extra);
            extraJson.put("ban",aggregate);
        }else if(typeInt== 50){
            extraJson = new JSONObject();
            extraJson.put("ns",extra);
            extraJson.put("c",aggregate);
        }else if(typeInt== 51){
            extraJson = new JSONObject();
            extraJson.put("ns",extra);
        }else if(typeInt== 62){
            extraJson = new JSONObject();
            // For type 62, pkgTypeCanBeShow is stored under "unsafe" and is not only used for
            // "pt".
            extraJson.put("unsafe",pkgTypeCanBeShow);
            extraJson.put("type",extra);
            Log.i(logTag,"manuel click to "+pkgTypeCanBeShow+","+extra);
        }
        if(extraJson!=null){
            dataMap.put("tex", extraJson.toJSONString());
        }else{
            if(!TextUtils.isEmpty(extra)){
                dataMap.put("tex",extra);
            }
        }
        Log.debug(logTag,"generalAppActionMap map is "+ JSON.toJSONString(dataMap));
        return dataMap;
    }
    /**
     *
     * @param imagePath 图片绝对路径
     * @return 缩略图信息，读取失败时为null
     */
    public static AKImageInfo generateAKImageThumb(String imagePath){
        String thumbPath = AkeyChatUtils.generateThumbnailPath(imagePath);
        AKImageInfo ret = null;
        if(!FileUtil.isVaultPath(thumbPath)&&AppConfig.INSTANCE.akcjpg_enable()){
            ImageUtil.compressImageNewForThumb(imagePath,thumbPath);
            if(FileUtil.checkPathValid(thumbPath)){
                Bitmap bmp = FileUtil.readBitmapFromLocalFile(imagePath);
                if(bmp!=null){
                    // Width and height come from the source image, not from the generated
                    // thumbnail.
                    ret = new AKImageInfo().setWidth(bmp.getWidth())
                            .setHeight(bmp.getHeight())
                            .setThumbnailPath(thumbPath);
                }else{
                    ret = null;
                    Log.w(logTag,"load thumbnail failed");
                }
                return ret;
            }
        }
        // This is reached when the thumbnail is a vault path, when akcjpg is disabled, or when the
        // compressed thumbnail is not valid. In all these cases a JPEG thumbnail is written
        // instead.
        Bitmap bitmap = FileUtil.readBitmapFromLocalFile(imagePath);
        if(bitmap!=null){
            ImageCompressor.saveBitmapFile(bitmap,thumbPath, Bitmap.CompressFormat.JPEG);
            ret = new AKImageInfo().setWidth(bitmap.getWidth()).setHeight(bitmap.getHeight()).setThumbnailPath(thumbPath);
        }else{
            ret = null;
            Log.w(logTag,"load thumbnail failed");
        }
        return ret;
    }

    public static AKImageInfo generateAKImageThumbNew(String imagePath){
        String thumbPath = AkeyChatUtils.generateThumbnailPath(imagePath);
        AKImageInfo ret = null;
        if(!FileUtil.isVaultPath(thumbPath)&&AppConfig.INSTANCE.akcjpg_enable()){
            // An existing non-empty thumbnail is reused and not compressed again.
            if(!FileUtil.isNonEmptyFileExists(thumbPath))
                ImageUtil.compressImageNewForThumb(imagePath,thumbPath);
            if(FileUtil.isNonEmptyFileExists(thumbPath)){
                Bitmap bmp = FileUtil.readBitmapFromLocalFile(imagePath);
                if(bmp!=null){
                    ret = new AKImageInfo().setWidth(bmp.getWidth())
                            .setHeight(bmp.getHeight())
                            .setThumbnailPath(thumbPath);
                }else{
                    ret = null;
                    Log.w(logTag,"load thumbnail failed");
                }
                return ret;
            }
        }
        // Unlike generateAKImageThumb, there is no JPEG fallback here. Vault paths, a disabled
        // akcjpg, or a failed compression all return null.
        return null;
    }

    public static ChatMessage generateAKShareMsgByIntent(String fromJid,String toJid, Intent receivedIntent){
        String dataIn = AkeyChatUtils.parseOuterActionData(receivedIntent);
        JSONObject json = JSON.parseObject(dataIn);
        // Intent data that does not parse to a JSON object gives null and no message.
        if(json==null){
            Log.w(logTag,"illegal data ignore it");
            return null;
        }
        ChatMessage msg = generateAKShareMsgByJson(fromJid, toJid, json);
        return msg;
    }

    /**
     * Builds a web-page share message from third-party JSON. Every rejection returns null. All
     * rejections except null data also post a toast. Required fields are app id, content type
     * "webpage", title, url and description. The thumbnail is optional.
     */
    public static ChatMessage generateAKShareMsgByJson(String with, String chatType, JSONObject data) {
        if (data == null) {
            Log.w(logTag, "illegal data ignore it");
            return null;
        }
        String appID = data.getString("ak_share_app_id");
        if (TextUtils.isEmpty(appID)) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.illegal_app_id)));
            return null;
        }
        String contentType = data.getString("ak_share_content_type");
        if (TextUtils.isEmpty(contentType)) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.not_supported_share_content)));
            return null;
        } else {
            // 目前只支持网页分享
            if(!"webpage".equals(contentType)){
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.not_supported_share_content)));
                return null;
            }
        }
        String webTitle = data.getString("ak_share_web_title");
        if (TextUtils.isEmpty(webTitle)) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.share_web_info_error)));
            return null;
        }
        String webUrl = data.getString("ak_share_web_url");
        if (TextUtils.isEmpty(webUrl)) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.share_web_info_error)));
            return null;
        }
        String webDes = data.getString("ak_share_web_des");
        if (TextUtils.isEmpty(webDes)) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.share_web_info_error)));
            return null;
        }
        // The app id must be known to MessageManager, because its name and small logo become the
        // message's app name and icon. An unknown id is rejected even when every JSON field is
        // present.
        ThirdAppInfo thirdAppInfo = MessageManager.getInstance().getThirdAppInfo(appID);
        if(thirdAppInfo == null){
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.illegal_app_id)));
            return null;
        }
        // This check has to come after the app lookup, since an empty thumbnail falls back to the
        // registered app logo.
        String webThumb = data.getString("ak_share_web_thumb");
        if (TextUtils.isEmpty(webThumb)) {
            webThumb = thirdAppInfo.getAppLogo();
        }
        String appName = thirdAppInfo.getAppName();
        String appIcon = thirdAppInfo.getSmallAppLogo();
        ChatMessageBuilder chatMessageBuilder = new ChatMessageBuilder();
        chatMessageBuilder.setChatType(chatType).setWith(with).setMessageContentType(contentType)
                .setAppId(appID).setAppName(appName).setAppIcon(appIcon)
                .setWebUrl(webUrl).setWebDes(webDes).setWebThumbUrl(webThumb).setWebTitle(webTitle);
        ChatMessage cm = MessageManager.generateOneShareWebMessage(chatMessageBuilder);
        Log.i(logTag, "check p:" + appID + "," + appName + "," + webTitle + "," + webDes + "," + webThumb
                + "" + appIcon);
        return cm;
    }

    // 生成一个自定义添加好友的序列
    public static void generateAutoAddFriendSub(final String userName, boolean popLockCode, boolean needShowHint, IBaseActivity baseActivity) {
        // This only stores the callback in autoAddFriendObserver and subscribes nothing itself.
        // Each call replaces the observer from the previous call. The parameters are copied into
        // finals so the anonymous class can capture them.
        final IBaseActivity activity = baseActivity;
        final boolean popupLock = popLockCode;
        final boolean showHint = needShowHint;
        autoAddFriendObserver = new ObservableCallback()
        {
            @Override
            public void onComplete()
            {
                if (activity != null)
                {
                    activity.dismissPGDialog();
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable d)
            {
                super.onSubscribe(d);
                // onSubscribe runs on the subscribing thread, so the progress dialog is shown only
                // when subscription happens on the main thread. A background subscription shows no
                // dialog.
                if (activity != null && Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    activity.showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.please_wait), true);
                }
            }

            @Override
            public void onNext(Object o)
            {
                // Every emitted item is cast to OpBaseResult, so any other item type throws
                // ClassCastException here.
                onNext((Akeychat.OpBaseResult) o);
            }

            public void onNext(Akeychat.OpBaseResult result)
            {
                Log.i(logTag, "check time-on next:" + System.currentTimeMillis() + "_" + result.toString());
                // The calling activity is dismissed and finished before the result is examined.
                // Navigation afterwards goes through the top activity instead.
                if (activity != null)
                {
                    activity.dismissPGDialog();
                    if(activity instanceof Activity){
                        ((Activity) activity).finish();
                    }
                }
                Activity topActivity = AKApplication.getTopActivity();
                if (result.getReturnCode() != 0)
                {
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                        put("e", "4");
                        put("pn", userName);
                        put("res", result.getReturnCode() + "");
                    }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());

                    // For 20109, addFriend is started with the jid built from the user name. Since
                    // 20109 is not 20108, the server description is still toasted below.
                    if (result.getReturnCode() == 20109)
                    {
                        if (topActivity != null)
                        {
                            String jid = UserManager.getJidByName(userName);

                            AkeyChatUtils.addFriend(jid, topActivity);
                        }
                    }


                    //如果对方已经是朋友(20108)，不显示错误提示
                    if (result.getReturnCode() != 20108)
                    {
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(result.getDescription()));
                        return;
                    }
                }

                // Reached only for return code 0 or 20108. A chat opens only if the user is
                // already in the local contacts.
                User u = UserManager.getInstance().getContacterByUserName(userName);

                if (u != null)
                {
                    if (topActivity != null)
                    {
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                            put("e", "4");
                            put("pn", u.getName());
                            put("res", "0");
                        }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());

                        // The pending auto-add request is cleared only when a chat is actually
                        // opened. Without a top activity it stays in place.
                        UserManager.getInstance().clearAutoAddFriendRequest();

                        AkeyChatUtils.startChatActivity(topActivity, u.getName(), null, "single", null);
                    }
                    // The lock may start even when no top activity was available to open the chat.
                    if (popupLock)
                    {
                        AKeyManager.getInstance().maybeStartLock();
                    }
                }
                else
                {
                    Log.w(logTag, "user still not my friend:" + userName);
                }
            }

            @Override
            public void onError(Throwable e)
            {
                // The friendship log records "1" for a transport error, "0" for success and the
                // server return code for a rejected request.
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                    put("e", "4");
                    put("pn", userName);
                    put("res", "1");
                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_FRIENDSHIP.getValue());

                e.printStackTrace();
                Log.w(logTag, "check time-on-error:" + System.currentTimeMillis());
                if (activity != null)
                {
                    activity.dismissPGDialog();
                }
                // showHint only controls the user-visible message. The progress dialog is
                // dismissed either way.
                if (showHint)
                {
                    if(e instanceof IQException){
                        AkeyChatUtils.handleIQException((IQException) e);
                    }else {
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(e.getMessage()));
                    }
                }
                else
                {
                    Log.w(logTag, "auto add user failed and do not need hint it");
                }
            }

        };
    }

    /**
     * 根据分享进来的内容(图片、文本或文件)生成一条待发送的消息
     */
    public static ChatMessage generateChatMessageByShareContent(String mimeType, String path, String with, String chatType,
            Intent intent)
    {
        // A mime type containing "image" wins regardless of path. Text is handled only when there
        // is no path. Everything else is sent as a file.
        ChatMessage message;
        if (mimeType != null && mimeType.contains("image"))
        {
            // The thumbnail and size are taken from the prepared path, which may differ from the
            // incoming one. Width and height are stored on the attachment as strings.
            String imagePath = prepareImageFileBeforeSend(path);
            Log.i(logTag, "we send image path:" + imagePath);
            message = MessageManager.generateOneImageMessage(imagePath, with, chatType, "", "never_burn", 0, null, null, null);
            AKImageInfo info = generateAKImageThumb(imagePath);
            Attachment attachment = message.getAttachment();
            attachment.setThumbUri(info.thumbnailPath);
            attachment.setWidth(info.width + StringHelper.getEmptyString());
            attachment.setHeight(info.height + StringHelper.getEmptyString());
        }
        else if (mimeType != null && mimeType.contains("text") && TextUtils.isEmpty(path))
        {
            // 优先从ClipData中取分享的文本
            ClipData clipData = intent.getClipData();
            ClipData.Item item;
            String text;
            // Text from the first ClipData item is preferred. If it is missing or empty, the
            // Intent.EXTRA_TEXT extra is used instead.
            if (clipData != null && clipData.getItemCount() > 0 && (item = clipData.getItemAt(0)) != null
                    && item.getText() != null)
            {
                text = item.getText().toString();
            }
            else
            {
                text = null;
            }
            message = MessageManager.generateOneTextMessage(TextUtils.isEmpty(text)
                    ? intent.getExtras().getString("android.intent.extra.TEXT") : text, chatType, with, "never_burn", null, "");
        }
        else
        {
            Log.i(logTag, "we get mime type in file br:" + mimeType);
            if (ImageUtil.isImage(path))
            {
                message = MessageManager.getInstance()
                        .generateOneFileMessage(path, with, chatType, "never_burn", null, null, false, false);
            }
            else
            {
                message = MessageManager.getInstance()
                        .generateOneFileMessage(path, with, chatType, "never_burn", null, null, false, false);
            }
        }
        return message;
    }

    /**
     * Vault paths keep their thumbnail beside the file. Other files map into the global cache,
     * keyed by the current user, a hash of size and modification time, and the file name. For
     * example, a.jpg with length 2048 and lastModified 5000 hashes "2048_5000", giving cache +
     * user + "_" + hash + "_a.jpg.thumb". Changing the file's size or time changes the name, so an
     * old thumbnail is not reused.
     */
    public static String generateThumbnailPath(String longImagePath)
    {

        if (TextUtils.isEmpty(longImagePath))
        {
            return longImagePath + ".thumb";
        }
        //影子路径(vault)直接在原路径后加后缀,其他路径生成一个缓存路径
        if (FileUtil.isVaultPath(longImagePath))
        {
            return longImagePath + ".thumb";
        }
        try
        {
            if (FileUtil.isVaultPath(longImagePath))
            {
                return longImagePath + ".thumb";
            }
            File file = new File(longImagePath);
            String originData = file.length() + "_" + file.lastModified();
            int hashValue = originData.hashCode();
            String mandatePath = hashValue + "_" + file.getName();
            Log.i(logTag, "generateThumbnailPath temp:" + originData + "," + mandatePath);
            String userPath = FileUtil.getGlobalCachePath()
                    + AppConfigManager.getInstance().getUsername() + "_" + mandatePath;
            return userPath + ".thumb";
        }
        catch (Exception e)
        {
            AkeyChatUtils.logException(e);
        }
        return longImagePath + ".thumb";
    }

    /**
     * 处理扫码等操作得到的结果,根据结果类型打开对应的界面
     */
    public static Observer<Object> generateUGCHandleSubscriber(IBaseActivity baseActivity, Activity activity, boolean finishActivity,
            String purpose)
    {
        return new ObservableCallback()
        {
            // One listener serves both dialog buttons. It closes the alert and, on the scanner
            // screen, posts ScanResultDismissEvent.
            View.OnClickListener dismissListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    baseActivity.dismissAlertDialog();
                    if (activity instanceof CaptureActivity)
                    {
                        EventBusHelper.sendEvent(new ScanResultDismissEvent());
                    }
                }
            };

            @Override
            public void onError(Throwable e)
            {
                e.printStackTrace();
                baseActivity.dismissPGDialog();
                boolean isFindBoxFailed = e instanceof FindBoxFailedEvent;
                // A FindBoxFailedEvent of type -1 opens BoxTalkActivitedActivity with isScan and
                // finishes the current screen. No alert is shown and FinalMarkerV7 is not sent.
                if (isFindBoxFailed && ((FindBoxFailedEvent) e).getType() == -1)
                {
                    Intent intent = new Intent(activity, BoxTalkActivitedActivity.class);
                    intent.putExtra("isScan", true);
                    activity.startActivity(intent);
                    activity.finish();
                    return;
                }
                boolean isServerHint = e instanceof NeedShowHintFromServerException;
                Log.i(logTag, "lwxid e is " + isServerHint);
                // The alert text prefers the server hint, then the find-box error, then the
                // exception message.
                String error = isServerHint ? ((NeedShowHintFromServerException) e).getError()
                        : isFindBoxFailed ? ((FindBoxFailedEvent) e).getError() : e.getMessage();
                baseActivity.showAlertDialog(error, dismissListener, dismissListener);
                EventBusHelper.sendEvent(new FinalMarkerV7());
            }

            @Override
            public void onNext(Object o)
            {
                baseActivity.dismissPGDialog();
                if (o == null)
                {
                    Log.w(logTag, "o is null ignore this result");
                    return;
                }
                // The finish happens before any type branch. It also applies to JSON without
                // "name" and to the toast fallback.
                if (finishActivity)
                {
                    activity.finish();
                }
                if (o instanceof User)
                {
                    AkeyChatUtils.startUserInfoActivity(activity, ((User) o).getJID());
                }
                else if (o instanceof Group)
                {
                    String simpleName = ((Group) o).getSimpleName();
                    AkeyChatUtils.startGroupInfoOrGroupPreviewActivity(activity, simpleName);
                }
                else if (o instanceof AKChannel)
                {
                    AKChannel channel = (AKChannel) o;
                    AkeyChatUtils.startChannelInfoActivity(activity, channel.name);
                }
                else if (o instanceof AKBot)
                {
                    AKBot bot = (AKBot) o;
                    AkeyChatUtils.startBotInfoActivity(activity, bot.name);
                }
                else if (o instanceof JSONObject)
                {
                    JSONObject object = (JSONObject) o;
                    if (object.containsKey("name"))
                    {
                        AkeyChatUtils.startWebActivity(object.getString("name"), activity);
                    }
                }
                else if (o instanceof Server)
                {
                    Intent intent = new Intent();
                    Server server = (Server) o;
                    EventBusHelper.sendEvent(new ServerDataEvent(server.getSeverData()));
                    // ServerDataEvent is always posted. ChooseEnterpriseActivity is skipped only
                    // for the "scan_server" purpose while nobody is logged in.
                    if (!"scan_server".equals(purpose) || AKApplication.isAppHadLogin())
                    {
                        intent.setClass(activity, ChooseEnterpriseActivity.class);
                        intent.putExtra("purpose", purpose);
                        intent.putExtra("ak-data", server.getSeverData());
                        AkeyChatUtils.startActivityForResultDefault(activity, intent);
                    }
                }
                else
                {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(o.toString()));
                }
            }
        };
    }

    public static String getAPKSignature()
    {
        return SignatureUtil.getSignature(AppContextHolder.get(), AKApplication.getAsimPackageName());
    }

    /**
     * 非http(s)开头的视为文章key,转换为文章地址
     */
    public static String getArticleUrl(String url)
    {
        if (url == null)
        {
            new Exception("pls-check-your-code-for-null-ku").printStackTrace();
            return null;
        }
        return !url.startsWith("http://") && !url.startsWith("https://") ? FileUtil.getArticleUrlByKey(url) : url;
    }

    public static Bitmap getBitmapByBase64Data(String base64Data)
    {
        // Only data URIs carrying "base64," are decoded. The payload starts 7 characters after the
        // marker, which is the marker's length, so "data:image/png;base64,AAAA" yields "AAAA". On
        // a decode error, an empty byte array is passed on.
        if(base64Data.startsWith("data:")&&base64Data.contains("base64,")) {
            String data = base64Data.substring(base64Data.indexOf("base64,")+7);
            byte[] datas = new byte[0];
            try
            {
                datas = Base64Codec.decode(data);
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            return ImageUtil.bytesToBitmap(datas);
        }
        return null;
    }

    public static Observable<Bitmap> getBitmapByBase64DataWithRX(final String base64Data)
    {
        // The source emits the string once. The flatMap hands the same value to
        // loadBitmapObservable twice, once captured and once as the emitted item.
        Observable<String> observable = Observable.just(base64Data);
        return observable.flatMap(new Function<String, ObservableSource<Bitmap>>()
        {

            @Override
            public ObservableSource<Bitmap> apply(String aka) throws Exception
            {
                return loadBitmapObservable(base64Data,aka);
            }
        });
    }

    public static final String getBotJid(String botName)
    {
        if (botName == null)
        {
            Log.w(logTag, "null bot name");
            return null;
        }
        if (botName.contains("@bot."))
        {
            Log.w(logTag, "error logic pls check your code:" + botName);
            return botName;
        }
        return botName + "@bot." + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /**
     * 将广播目标(群组或用户的jid)拼接成显示用的名称
     */
    public static String getBroadcastTargetName(ArrayList<String> targets)
    {
        // Targets containing "_" are treated as groups, looked up by the part before "@". Others
        // are looked up as contacts by the user name taken from the jid. Unresolved targets are
        // skipped. A caesura sign follows every index but the last, and a full stop follows the
        // last index.
        if (targets == null)
        {
            return StringUtils.getEmptyStr();
        }
        StringBuilder builder = new StringBuilder();
        int size = targets.size();
        int count = 0;
        for (int i = 0; i < size; i++)
        {
            String target = targets.get(i);
            // 含有"_"的是群组
            if (target.contains("_"))
            {
                Group groupBySimpleName = GroupManager.getInstance().getGroupBySimpleName(target.split("@")[0]);
                if (groupBySimpleName == null)
                {
                    Log.w(logTag, "some error-g:" + target);
                    continue;
                }
                builder.append(groupBySimpleName.getNickName());
            }
            else
            {
                User contacterByUserName = UserManager.getInstance()
                        .getContacterByUserName(UserManager.getInstance().getUserNameByJid(target));
                if (contacterByUserName == null)
                {
                    Log.w(logTag, "some error-u:" + target);
                    continue;
                }
                builder.append(contacterByUserName.getDisplayName());
            }
            count++;
            if (i < size - 1)
            {
                builder.append(StringUtils.getStrByResId(StringResourceIds.caesura_sign));
            }
            else
            {
                builder.append(StringUtils.getStrByResId(StringResourceIds.full_stop));
            }
        }
        return count == 0 ? builder.substring(0, builder.length()) : builder.toString();
    }

    /**
     * 将广播目标生成显示用的控件列表,已读的目标后面附带已读图标
     */
    public static ArrayList<View> getBroadcastTargetNameList(ArrayList<String> targets, Context context)
    {
        ArrayList<View> views = new ArrayList<>();
        if (targets == null)
        {
            return views;
        }
        int size = targets.size();
        // The size is converted from sp to px once. setTextSize unit 0 is
        // TypedValue.COMPLEX_UNIT_PX, so no second scaling happens.
        float textSize = DisplayUtil.sp2px(14.0F);
        int color = context.getResources().getColor(ColorRes2.black_33);
        for (int i = 0; i < size; i++)
        {
            TextView nameView = new TextView(context);
            String target = targets.get(i);
            StringBuffer buffer = new StringBuffer();
            if (target.contains("_"))
            {
                Group groupBySimpleName = GroupManager.getInstance().getGroupBySimpleName(target.split("@")[0]);
                if (groupBySimpleName == null)
                {
                    Log.w(logTag, "some error-g:" + target);
                    continue;
                }
                buffer.append(groupBySimpleName.getNickName());
            }
            else
            {
                User contacterByUserName = UserManager.getInstance()
                        .getContacterByUserName(UserManager.getInstance().getUserNameByJid(target));
                if (contacterByUserName == null)
                {
                    Log.w(logTag, "some error-u:" + target);
                    continue;
                }
                buffer.append(contacterByUserName.getDisplayName());
            }
            nameView.setText(buffer);
            nameView.setTextColor(color);
            nameView.setTextSize(0, textSize);
            views.add(nameView);
            // Read status is looked up by the raw target jid. The icon is 13dp wide, with height
            // -1 (MATCH_PARENT) and gravity 16 (Gravity.CENTER_VERTICAL).
            AKSessionBean akSession = SessionManager.getInstance().getAKSession(targets.get(i));
            if (akSession != null && akSession.isReadStatus())
            {
                ImageView readIcon = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(13.0F), -1);
                params.gravity = 16;
                readIcon.setLayoutParams(params);
                readIcon.setImageResource(DrawableResources.file_read_icon);
                views.add(readIcon);
            }
            // A caesura sign view follows each entry but the last, and a full stop view follows
            // the last. Skipped targets add no separator.
            if (i >= 0 && i < size - 1)
            {
                TextView separator = new TextView(context);
                separator.setText(StringUtils.getStrByResId(StringResourceIds.caesura_sign));
                separator.setTextColor(color);
                separator.setTextSize(0, textSize);
                views.add(separator);
            }
            else if (i == size - 1)
            {
                TextView separator = new TextView(context);
                separator.setText(StringUtils.getStrByResId(StringResourceIds.full_stop));
                separator.setTextColor(color);
                separator.setTextSize(0, textSize);
                views.add(separator);
            }
        }
        return views;
    }

    /**
     * 根据规则查询对应权限或设置的当前状态
     */
    public static int getButtonValue(int rule)
    {
        // Returns -1 when the rule has no check on this device. Rules 1, 2 and 7 depend on the
        // push vendor. Rules 3, 5, 6 and 8 overwrite the vendor result on every device, and there
        // 1 means the setting is not yet granted or enabled.
        Context context = AppContextHolder.get();
        String realPushType = AKApplication.getRealPushType();
        int checkOp;
        if ("xiaomi".equals(realPushType))
        {
            if (rule == 1)
            {
                checkOp = checkOp(context, 10008);
            }
            else if (rule == 2)
            {
                checkOp = checkOp(context, 10021);
            }
            else if (rule == 7)
            {
                checkOp = checkOp(context, 10020);
            }
            else
            {
                checkOp = -1;
            }
        }
        else if ("vivo".equals(realPushType))
        {
            if (rule == 1)
            {
                checkOp = getVivoBgStartPermissionStatus(context, "bg_start_up_apps");
            }
            else if (rule == 2)
            {
                checkOp = getVivoBgStartPermissionStatus(context, "start_bg_activity");
            }
            else if (rule == 7)
            {
                checkOp = getVivoBgStartPermissionStatus(context, "control_locked_screen_action");
            }
            else
            {
                checkOp = -1;
            }
        }
        else if (getRom().startsWith("hw_sc.build.platform.version") && rule == 2)
        {
            checkOp = checkOpForHm(context);
        }
        else
        {
            checkOp = -1;
        }
        if (3 == rule)
        {
            checkOp = !isIgnoringBatteryOptimizations() ? 1 : 0;
        }
        if (5 == rule)
        {
            // Below API 23 overlays count as allowed. For example, canDrawOverlays false gives 0 ^
            // 1 = 1, meaning not granted.
            checkOp = (Build.VERSION.SDK_INT >= 23 ? Settings.canDrawOverlays(context) ? 1 : 0 : 1) ^ 1;
        }
        if (6 == rule)
        {
            checkOp = !NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
        }
        if (8 == rule)
        {
            checkOp = !AppConfigManager.getInstance().isHadStartForeground() ? 1 : 0;
        }
        Log.debug("getButtonValue", "rule is " + rule + ",value is " + checkOp);
        return checkOp;
    }

	public static final String getChannelJid(String channel_name)
	{
		if (channel_name == null)
		{
			Log.w(logTag,"null channel name");
			return null;
		}
		if (channel_name.contains("@channel."))
		{
			Log.w(logTag,"error logic pls check your code:" + channel_name);
			return channel_name;
		}
		else
		{
			return channel_name + "@channel." + AppConfigManager.getInstance().getServer().getXmppDomain();
		}
	}

	/**
	 * Same as the three-argument form, with an empty second argument and false.
	 */
	public static Observable<ImageTokenResult> getCheckApiToken(final String fileName) {
		return getCheckApiToken(fileName, "", false);
	}

	/**
	 * Adds each server language whose code is not yet present, keyed by the code's hashCode(). A
	 * stored chooseLan value must use that same hash to be found here.
	 */
	public static HashMap<Integer, String> getIntegerStringHashMap() {
		HashMap services = AKTools.getIntegerStringHashMap();
		Log.i(logTag,"ChangeLanguageActivity before:" + JSON.toJSONString(services.keySet()));
		Collection values = services.values();
		List<LanResourceData> datas = AppConfigManager.getInstance().getLanResourceDatas();
		if (datas != null) {
			for (LanResourceData data : datas) {
				String lng_code = data.getLng_code();
				if(values.contains(lng_code)){
					continue;
				}
				services.put(Integer.valueOf(lng_code.hashCode()) , lng_code);
			}
		}
		Log.i(logTag,"ChangeLanguageActivity after:" + JSON.toJSONString(services.keySet()));
		return services;
	}

	/**
	 * China: "13812345678" becomes "+86 138 1234 5678". Elsewhere the phone must start with "00"
	 * plus the country code: "44" and "00447700900123" give "+44 7700900123". Phones under 4
	 * characters are returned unchanged.
	 */
	public static String getDisplayPhone(String countryCode, String phone) {
		Log.i(logTag,"getDisplayPhone:" +  countryCode + ",phone:" + phone);
		if (phone == null) {
			return null;
		}
		String ret = phone;
		//中国加区号并格式化
		if (isChina(countryCode)) {
			if (phone.length() >= 8) {
				ret = "+86 " + phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone
						.substring(7);
			} else if (phone.length() >= 4) {
				ret = "+86 " + phone.substring(0, 3) + " " + phone.substring(3);
			} else {
				ret = "+86 " + phone;
			}
		} else //国际直接加号
		{
			if (phone.length() < 4) {
				return phone;
			}
			// Requires the phone to be at least countryCode.length() + 2 long, or substring
			// throws.
			ret = "+" + phone.substring(2, countryCode.length() + 2) + " " + phone.substring(
					countryCode.length() + 2);
		}
		return ret;
	}
	/**
	 * Absolute http or https URLs pass through as they are. Anything else is treated as a file
	 * key.
	 */
	public static String getDownloadUrl(String fileKey) {
		if(fileKey == null) {
			new Exception("pls-check-your-code-for-null-ku").printStackTrace();
			return null;
		}
		if (fileKey.startsWith("http://") ||fileKey.startsWith("https://")){
			return fileKey;
		}
		return FileUtil.getDownloadUrlByKey(fileKey);
	}

	/**
	 * All three checks always run, and a later hit overwrites an earlier one. Priority is 816 over
	 * 815 over 814. Returns null when none trigger.
	 */
	public static LoginErrorCode getEnvironmentDetectResult(Context context)
	{
		boolean isRoot = checkIsRootIfNecessary();
		String appName = ResourceUtils.getString(context, StringResourceIds.app_name);
		LoginErrorCode result = null;
		if (isRoot)
		{
			String hint = ResourceUtils.getString(context, StringResourceIds.root_hint, appName);
			result = new LoginErrorCode(814, hint);
		}
		if (checkIsDebuggableIfNecessary(context))
		{
			String hint = ResourceUtils.getString(context, StringResourceIds.debuggable_hint, appName, appName);
			result = new LoginErrorCode(815, hint);
		}
		if (checkIsDebuggerConnectIfNecessary())
		{
			String hint = ResourceUtils.getString(context, StringResourceIds.debugger_connect_hint, appName, appName);
			result = new LoginErrorCode(816, hint);
		}
		return result;
	}

	/**
	 * Parses only the first run of digits: "code 404 at 12" gives 404. Returns -1 when there are
	 * no digits or the run overflows int. The message must be non-null.
	 */
	public static int getNumFromString(String message)
	{
		String regEx = "\\d+";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(message);
		if (matcher.find())
		{
			try
			{
				return Integer.parseInt(matcher.group());
			} catch (NumberFormatException e)
			{
				return -1;
			}
		}
		return -1;
	}

	/**
	 * -1 means unknown size. Division truncates: 1536 gives "1 KB" and 1572864 gives "1 MB".
	 */
	public static String getFormatFileSize(long fileLen)
	{
		String fileSize = "";
		if (fileLen == -1)
		{
			fileSize = StringUtils.getStrByResId(StringResourceIds.unknown_size);
		} else if (fileLen < 1024) {
			fileSize = fileLen + " B";
		} else
		{
			if (fileLen < 1048576)
				fileSize = (fileLen / 1024) + " KB";
			else if (fileLen < 1073741824)
			{
				fileSize = (fileLen / (1024 * 1024)) + " MB";
			} else
			{
				fileSize = (fileLen / (1024 * 1024 * 1024)) + " GB";
			}
		}
		return fileSize;
	}

	/**
	 * Builds the long-press menu for a member. The items depend on whether the current user is
	 * owner or manager. A null user gives an empty list.
	 */
	public static ArrayList<AKeyMenuOperation> getGroupMemberHandleItem(GroupUser currentClickGroupUser, final Group curGroup, final IBaseActivity baseActivity,boolean manageShow) {
		final String kickStr = ResourceUtils.getString(baseActivity.getContext(),StringResourceIds.kick_member);
		ArrayList<AKeyMenuOperation> data = new ArrayList<>();
		final User user = currentClickGroupUser.getUser();
		if(user == null) {
			Log.w(logTag,"group user is null");
			return data;
		}
		if(manageShow) {
			if (curGroup.isOwner(AppConfigManager.getInstance().getUsername())) {
				if (curGroup.isOwnerOrManager(user.getJID())) {

					// The owner can toggle manager status for anyone except the owner.
					if (!curGroup.isOwner(user.getJID())) {
						// 取消管理员
						String serStr = StringUtils.getStrByResId(StringResourceIds.cancel_manager);
						data.add(new AKeyMenuOperation(serStr, new AKeyMenuOperation.OpCallback() {
							@Override
							public void execute() {
								showGroupManagerDialog(curGroup, user, currentClickGroupUser,baseActivity.getActivity(),false);
							}
						}));
					}
				} else {
					// 设为管理员
					String set_mag_str = StringUtils.getStrByResId(StringResourceIds.set_manager);
					data.add(new AKeyMenuOperation(set_mag_str, new AKeyMenuOperation.OpCallback() {
						@Override
						public void execute() {
							showGroupManagerDialog(curGroup, user, currentClickGroupUser,baseActivity.getActivity(),true);
						}
					}));
				}
			}


			String onlyWhoUser;

			if (user.getName().equals(AppConfigManager.getInstance().getUsername())) {
				onlyWhoUser = ResourceUtils.getString(baseActivity.getContext(),StringResourceIds.only_check_x_mine);
			} else if ("Female".equals(user.getGender())) {
				onlyWhoUser = ResourceUtils.getString(baseActivity.getContext(),StringResourceIds.only_check_x_her);
			} else {
				onlyWhoUser = ResourceUtils.getString(baseActivity.getContext(),StringResourceIds.only_check_x_his);
			}
			if(AppConfig.INSTANCE.filterSomeEnable()) {
				String str_only_who_file = StringUtils.getStrByResId(StringResourceIds.only_check_x_msg, onlyWhoUser);
				data.add(new AKeyMenuOperation(str_only_who_file, () -> openWatchMessages(user, baseActivity, curGroup)));
			}

			if(curGroup.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
				User me = UserManager.getInstance().getUserMe();
				// 从群里移除其他人
				if ((!curGroup.isOwner(me.getJID()) || !me.getJID().equals(user.getJID())) && (curGroup.isOwner(AppConfigManager.getInstance().getUsername()) || !curGroup.isOwnerOrManager(user.getJID()))){
					data.add(new AKeyMenuOperation(kickStr, () -> handleKickUser(currentClickGroupUser, curGroup, baseActivity)));
				}
				// The ban item is skipped for owner or manager targets, unless the current user is
				// owner and the target is not.
				if(curGroup.isOwnerOrManager(user.getName()) && (!curGroup.isOwner(AppConfigManager.getInstance().getUsername()) || curGroup.isOwner(user.getName()) )){
					Log.w(logTag,"click member or manager:" + currentClickGroupUser.getName());
				}
				else {
					String banSpeek = "";
					boolean ban = curGroup.isMemberBanSpeak(user.getName());
					if (ban) {
						banSpeek = ResourceUtils.getString(baseActivity.getContext(),StringResourceIds.cancel_ban);
					} else {
						banSpeek = ResourceUtils.getString(baseActivity.getContext(),StringResourceIds.ban_speak);
					}
					data.add(new AKeyMenuOperation(banSpeek, () -> banGroupMemberSpeak(baseActivity, curGroup, currentClickGroupUser, ban)));
					// Logged while the menu is built, before any item is tapped.
					logNormalAppAction(true, curGroup.getSimpleName(), AppAction.APP_ACTION_26, JSON.toJSONString(new String[]{currentClickGroupUser.getName()}), ban ? 0 : 1);
				}
			}
		}
		//关注列表操作不对自己显示
		if(!AppConfigManager.getInstance().getUsername().equals(user.getName()) && AppConfig.INSTANCE.filterFocusEnable()){
			if(curGroup.isMemberInAttentionList(user.getName())){
				String str = ResourceUtils.getString(baseActivity.getActivity(),StringResourceIds.cancel_attention_list);
				data.add(new AKeyMenuOperation(str, () -> removeFromAttentionList(curGroup, user)));
			}
			else {
				String str = ResourceUtils.getString(baseActivity.getActivity(),StringResourceIds.add_attention_list);
				data.add(new AKeyMenuOperation(str, () -> addToAttentionList(curGroup, user)));
			}
		}
		return data;
	}
	/**
	 * The camera writes the full image to this FileProvider URI instead of returning a thumbnail.
	 */
	public static Intent getImageCaptureIntent(Context context, File file)
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imageUri = getUriByFileProvider(context, file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		Log.i(logTag,"check uri :" + imageUri);
		return intent;
	}

	/**
	 * Key is prefix plus code, e.g. "p_" and 12 give "p_12". Mapped keys use a resource id; others
	 * are looked up by key name. Empty text returns null.
	 */
	public static String getLocalErrorByReturnCode(int returnCode,String descriptionJson,String retCodeLanPrefix)
	{
		// The map is filled lazily on first use.
		if(localErrorMap.isEmpty())
		{
			initMap();
		}

		String errorStr = null;
		retCodeLanPrefix = retCodeLanPrefix + returnCode;
		if(localErrorMap.containsKey(retCodeLanPrefix))
		{
			Integer errorId =(Integer) localErrorMap.get(retCodeLanPrefix);
			if(errorId != null) {
				errorStr = ResourceUtils.getString(AppContextHolder.getResource(), errorId);
			}
		}
		else{
			errorStr = ResourceUtils.getStringByKey(retCodeLanPrefix);
		}
		if(!TextUtils.isEmpty(errorStr)){
			errorStr = getServerDes(descriptionJson, errorStr);
		}
		else {
			errorStr = null;
		}
		return errorStr;
	}

	/**
	 * Fills each {key} from the JSON. {date} is built from "timestamp" as "yyyy/MM/dd HH:mm". Keys
	 * absent from the JSON stay as they are.
	 */
	public static String getServerDes(String descriptionJson,String errorStr) {
		if (TextUtils.isEmpty(descriptionJson)) {
			//没有参数时，含占位符的文案不返回
			Matcher m = Pattern.compile("\\{(.*?)\\}").matcher(errorStr);
			while (m.find()) {
				return null;
			}
		} else {
			try {
				JSONObject object = JSON.parseObject(descriptionJson);
				if(object == null) {
					return errorStr;
				}
				Matcher m = Pattern.compile("\\{(.*?)\\}").matcher(errorStr);
				while (m.find()) {
					//处理一下日期格式
					String key = m.group(1);
					String appendStr = null;
					if("date".equals(key) && object.containsKey("timestamp")){
						Long timestamp = object.getLong("timestamp");
						if(timestamp != null){
							appendStr = TimeUtils.getFormatedTime(timestamp,"yyyy/MM/dd HH:mm");
						}
					}
					if(appendStr == null)
					{
						appendStr = object.getString(key);
					}
					if (appendStr != null) {
						errorStr = errorStr.replace("{" + key + "}", appendStr);
					}
				}
			} catch (Exception e) {
				logException(e);
			}
		}
		return errorStr;
	}
	/**
	 * With onePush every locale goes through getShowLanguage. Otherwise only Chinese locales do,
	 * and the rest return the bare language, e.g. "fr".
	 */
	public static String getLan(boolean onePush) {
		Locale locale = LanguageManager.getInstance(AKApplication.appContext).getCurrentLocale();
		if(locale == null) {
			// From API 24 the first entry of the user's locale list is used.
			if (Build.VERSION.SDK_INT >= 24) {
				locale = LocaleList.getDefault().get(0);
			} else {
				locale = Locale.getDefault();
			}
		}
		String zh = locale.getLanguage();
		android.util.Log.i(logTag, "lwxlan before " + zh);
		if(onePush) {
			zh = getShowLanguage(locale);
		} else if (zh.startsWith("zh")) {
			zh = getShowLanguage(locale);
		}
		android.util.Log.i(logTag, "lwxlan after " + zh);
		return zh;
	}

	/**
	 * chooseLan 0 means follow the locale. A chosen "zh-Hans" gives "zh-cn", "zh-Hant" gives
	 * "zh-hk", and other codes are lowercased. A chosen value missing from the map falls to "en".
	 */
	public static String getShowLanguage(Locale locale) {
		HashMap<Integer, String> languages = getIntegerStringHashMap();
		int chooseLan = AppConfigManager.getInstance().getChooseLan();
		String lan = "zh-HK";
		try {
			if (chooseLan != 0) {
				String value = languages.get(chooseLan);
				Log.i(logTag,"getShowLanguage chooseLan is " + chooseLan + ",value:" + value);
				if (!TextUtils.isEmpty(value)) {
					if (value.equals("zh-Hans")) {
						lan = "zh-CN";
					} else if (!value.equals("zh-Hant")) {
						lan = value;
					}
					return lan.toLowerCase();
				}
			} else {
				String language = locale.getLanguage();
				if (language.startsWith("zh")) {
					String script = locale.getScript();
					String country = locale.getCountry();
					// Hant script or TW, HK or MO region gives "zh-HK". Every other Chinese locale
					// gives "zh-CN".
					if (!script.equals("Hant") && !country.equals("TW") && !country.equals("HK") && !country.equals("MO")) {
						return "zh-CN";
					}
					return "zh-HK";
				}
				String tag = locale.toLanguageTag().replace("_","-");
				Log.i(logTag,"getShowLanguage tag:" + tag + ",lan:" + language);
				if (tag.contains("-")) {
					tag = tag.split("-")[0];
				}
				// Matches on the primary subtag only: locale "fr-CA" picks a "fr" code. The first
				// match wins.
				for (String code : languages.values()) {
					if (tag.equals(code.contains("-") ? code.split("-")[0] : code)) {
						return code.toLowerCase();
					}
				}
			}
		} catch (Exception e) {
			logException(e);
		}
		return "en";
	}

	/**
	 * Nothing is resolved until the Observable is subscribed.
	 */
	public static Observable<String> getFilePathByUri(Context context, Uri uriData) {
		return Observable.create(e->AkeyChatUtils.emitFilePathFromUri(uriData,context,e));
	}

	/**
	 * Strips a leading "00" plus country code: "44" and "00447700900123" give "7700900123". China
	 * numbers are returned unchanged.
	 */
	public static String getNewDisplayPhone(String country,String phone) {
		if(isChina(country)){
			return phone;
		}
		if(TextUtils.isEmpty(phone)){
			return "";
		}

		if(phone.length() > country.length() + 2 && phone.startsWith("00" + country)){
			return phone.substring(("00" + country).length());
		}
		else {
			return phone;
		}
	}

	/**
	 * Dot-free names and dotted-quad IPs are returned as they are. "abc.app.alpha.example" gives
	 * "abc". A prefix that itself has a dot keeps the original name.
	 */
	public static String getServerIdByDomain(String serverDomain) {
		if(TextUtils.isEmpty(serverDomain)){
			return serverDomain;
		}
		if(!serverDomain.contains(".") || serverDomain.matches("\\b(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\b")){
			return serverDomain;
		}
		String domain = serverDomain.toLowerCase();
		Log.i(logTag,"getServerIdByDomain old is " + domain);
		String token = "";
		if(domain.contains(".app.alpha.example")){
			token = ".app.alpha.example";
		}
		else if(domain.contains(".app.beta.example")){
			token = ".app.beta.example";
		}
		else if(domain.contains(".app.gamma.example")){
			token = ".app.gamma.example";
		}
		else if(domain.contains(".pro.delta.example")){
			token = ".pro.delta.example";
		}
		else if(domain.contains(".chat.beta.example")){
			token = ".chat.beta.example";
		}
		else if(domain.contains(".chat.epsilon.example")){
			token = ".chat.epsilon.example";
		}
		else if(domain.contains(".enterprise.zeta.example")){
			token = ".enterprise.zeta.example";
		}
		else if(domain.contains(".enterprise.delta.example")){
			token = ".enterprise.delta.example";
		}
		else if(domain.contains(".app.eta.example")){
			token = ".app.eta.example";
		}
		else if(domain.contains(".test.enterprise.delta.example")){
			token = ".test.enterprise.delta.example";
		}
		if(!TextUtils.isEmpty(token)){
			// split takes a regex, so each dot in the token matches any character.
			String[] parts = domain.split(token);
			if(parts.length > 0 && !parts[0].contains(".")){
				Log.i(logTag,"getServerIdByDomain new is " + parts[0]);
				return parts[0];
			}
		}
		return serverDomain;
	}

	/**
	 * 获取系统ROM版本的属性名及其值
	 */
	public static String getRom(){
		String system_ver = "";
		String key = "";
		AppConfigManager appConfigManager = AppConfigManager.getInstance();
		android.os.Build.BRAND.toLowerCase(Locale.ROOT);
		switch (AKApplication.getRealPushType()){
			case "huawei":
				key = "hw_sc.build.platform.version";
				system_ver = appConfigManager.getPropValue(key);
				if(TextUtils.isEmpty(system_ver)) {
					key = "ro.build.version.emui";
					system_ver = appConfigManager.getPropValue(key);
				}
				break;
			case "oppo":
				key = "ro.build.version.opporom";
				system_ver = appConfigManager.getPropValue(key);
				if(TextUtils.isEmpty(system_ver)) {
					key = "ro.build.version.oplusrom";
					system_ver = appConfigManager.getPropValue(key);
				}
				break;
			case "vivo":
				key = "ro.vivo.os.version";
				system_ver = appConfigManager.getPropValue(key);
				break;
			case "xiaomi":
				key = "ro.miui.ui.version.name";
				system_ver = appConfigManager.getPropValue(key);
				break;
			case "meizu":
				key = "ro.build.display.id";
				system_ver = appConfigManager.getPropValue(key);
				break;
			default:
				key = "ro.build.version.release";
				system_ver = appConfigManager.getPropValue(key);
		}
		return key + "***" + system_ver;
	}

	/**
	 * Returns "" when the archive cannot be parsed.
	 */
	public static String getPackageNameFromApk(String path) {
		PackageInfo packageInfo = AppContextHolder.get().getPackageManager().getPackageArchiveInfo(path,
				0);

		if (packageInfo != null) {

			return packageInfo.packageName;
		}
		return "";
	}

	//请求读写权限，并将结果转换为状态码
	public static Observable<Integer> getRequestWriteAndReadPermissions(RxPermissions rxPermissions) {
		// API 34 also asks for partial media access. API 33 uses the media permissions. Older
		// versions use the storage pair.
		if (android.os.Build.VERSION.SDK_INT >= 34) {
			return rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_MEDIA_IMAGES,
					Manifest.permission.READ_MEDIA_VIDEO,
					"android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
					)
					.map(granted -> AkeyChatUtils.getPermissionResultCode(granted));
		} else if (android.os.Build.VERSION.SDK_INT == 33) {
			return rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_MEDIA_IMAGES,
					Manifest.permission.READ_MEDIA_VIDEO
					)
					.map(granted -> AkeyChatUtils.getPermissionResultCode(granted));
		} else {
			return rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.map(granted -> AkeyChatUtils.getPermissionResultCode(granted));
		}
	}

	//处理需要再次请求权限的状态
	public static Observable<Boolean> getRequestWriteAndReadPermissionsAgain(RxPermissions rxPermissions) {
		if (android.os.Build.VERSION.SDK_INT >= 34) {
			return rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
		} else if (android.os.Build.VERSION.SDK_INT == 33) {
			return rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
		} else {
			return rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}
	/**
	 * "data:image/png;base64,..." gives "image/png;", keeping the semicolon. Anything else gives
	 * "image/jpg". data must be non-null.
	 */
	public static String getMimeTypeByBase64Data(String data) {
		String mimeType = "image/jpg";
		if (data.startsWith("data:") && data.contains("base64,")) {
			mimeType = data.substring(5, data.indexOf("base64,"));
		}
		return mimeType;
	}

	/**
	 * "zh-Hant-TW" gives "zh-TW", "zh-Hant-HK" and "zh-Hant" give "zh-HK", and other Chinese tags
	 * give "zh-CN". Other languages are matched against the server list by primary subtag. Any
	 * exception or no match leaves "en-US".
	 */
	public static String getLanForInterface() {
		String lan = "en-US";
		try {
			LanguageManager languageManager = LanguageManager.getInstance(null);
			String tag = languageManager.getCurrentLocale().toLanguageTag();
			tag = tag.replace("_","-");
			Log.i(logTag,"antiFraud tag:" + tag);
			String zh = tag;
			if (zh.contains("-")) {
				zh = zh.split("-")[0];
			}
			if (tag.startsWith("zh")) {
				if (tag.contains("-")) {
					String[] split = tag.split("-");
					if ("CN".equalsIgnoreCase(split[1]) || "hans".equalsIgnoreCase(split[1])) {
						lan="zh-CN";
					} else if ("TW".equals(split[1]) || (split.length == 3 && "TW".equals(split[2]))) {
						lan="zh-TW";
					} else if ("HK".equals(split[1]) || (split.length == 3 && "HK".equals(split[2])) || "hant".equalsIgnoreCase(split[1])) {
						lan="zh-HK";
					} else {
						lan="zh-CN";
					}
				} else {
					lan="zh-CN";
				}
			} else if (zh.equals("en")) {
				lan="en-US";
			} else if (zh.equals("vi")) {
				lan="vi-VN";
			} else {
				List<LanResourceData> languages = AppConfigManager.getInstance().getLanResourceDatas();
				if (languages != null) {
					Iterator<LanResourceData> iterator = languages.iterator();
					while (iterator.hasNext()) {
						LanResourceData languageResourceData = iterator.next();
						String o = languageResourceData.getLng_code();
						String language = o;
						if (language.contains("-")) {
							language = language.split("-")[0];
						}
						if (language.equals(zh)) {
							lan=o;
							break;
						}
					}
				}
			}
		} catch (Exception ignore) {}
		Log.i(logTag,"getLanForInterface zh:" + lan);
		return lan;
	}

	public static String getUnzipFolderPath(ChatMessage msg, String attachName) {
        String msgFolder = Md5Util.MD5Encode(msg.getUniqueId());
        String rootFolder = AppContextHolder.get().getCacheDir() + File.separator + msgFolder;
        if(!TextUtils.isEmpty(attachName)){
            rootFolder+= File.separator+Md5Util.MD5Encode(attachName);
        }

        return rootFolder;
    }


    public static Uri getUriByFileProvider(Context context, File file) {
        if(file==null)return null;
        Uri msgUri=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // 大于7.0使用此方法
            try {
                msgUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".FileProvider", file);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "error is " + e.getMessage());
                try {
                    msgUri =Uri.fromFile(file);
                }catch (Exception e1){
                    e1.printStackTrace();
                    Log.e(logTag, "error1 is " + e1.getMessage());
                }
            }
        } else {
            msgUri = Uri.fromFile(file);
        }
        return msgUri;
    }

	/**
	 * 获取当前用户权限对应的图片
	 */
	public static int getUserAKeyImage(User user) {
		if (user == null) {
			Log.w(logTag, "user is null");
			return 0;
		}

		int ret = 0;
		boolean isAkeyInserted = AKeyManager.isSecurity();
		if (user.getBindingID() != null && user.getBindingID().contains("akey.bt")) {
			if (isAkeyInserted) {
                ret = DrawableResources2.bkey_normal;
			} else {
                ret = DrawableResources2.bkey_gray;
			}
		} else if (user.getBindingID() != null && user.getBindingID().contains("akey.tf")) {
			if (isAkeyInserted) {
                ret = DrawableResources2.tkey_normal;
			} else {
                ret = DrawableResources2.tkey_gray;
			}
		} else if (user.getBindingID() != null && user.getBindingID().contains("akey.sw")) {
			if (isAkeyInserted) {
                ret = DrawableResources2.ic_solid_s_shield;
			} else {
                ret = DrawableResources2.skey_gray;
			}
		} else if (user.getBindingID() != null && (user.getBindingID().contains("akey.usb") || user
				.getBindingID().contains("@"))) {
			if (isAkeyInserted) {
                ret = DrawableResources2.ukey_normal;
			} else {
                ret = DrawableResources2.ukey_gray;
			}
		}

		return ret;
    }

    public static int getVivoBgStartPermissionStatus(Context context, String key){
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/" + key);
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{context.getPackageName()};
        int status = 1;
        try (Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null)) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("currentstate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public static String getWholePhone(String countryCode, String phone){
        if(isChina(countryCode)) return phone;
	    if(TextUtils.isEmpty(phone))return "";
        if(phone.startsWith("00"+countryCode)){
            return phone;
        }
        return "00"+countryCode + phone;
    }
    
    public static void goToGooglePlay(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
            AKeyDialog dialog = new AKeyDialog(context);
            dialog.setTip(ResourceUtils.getString(context,StringResourceIds.go_to_play_failed_hint));
            dialog.setPositiveButton(ResourceUtils.getString(context,StringResourceIds.ok), view -> dismissDialog2(dialog, view));
            dialog.show();
        } catch (Throwable e) {
            Log.i(logTag,"goToGooglePlay failed ,error is " + e.getMessage());
            e.printStackTrace();
        }
    }

	public static void goToMarket(Context context) {
		try {
			Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
            Log.i(logTag,"goToMarket failed ,error is " + e.getMessage());
            e.printStackTrace();
		}
	}

	public static void goToOutSideWeb(Context context, String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
            Log.i(logTag,"goToOutSideWeb failed ,error is " + e.getMessage());
            e.printStackTrace();
		}
	}


	public static void gotoApplicationSetting() {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", AppContextHolder.get().getPackageName(), null);
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContextHolder.get().startActivity(intent);
	}

	public static void gotoPhoneDateSetting() {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_DATE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContextHolder.get().startActivity(intent);
	}

	public static void gotoPhoneSetting() {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContextHolder.get().startActivity(intent);
	}
	
	private static void dismissDialog2(AKeyDialog dialog, View v) {
		dialog.dismiss();
	}

	private static void pickImageWithPermission(IBaseActivity activity, AKeyDialog dialog) {
		boolean showRational = handlePermissionDenied(activity, ResourceUtils.getString(activity.getContext(),StringResourceIds.boxtalk_request_store, AKApplication
				.getAppName()), Manifest.permission.READ_EXTERNAL_STORAGE,true);
		if (judgeThePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			dialog.dismiss();
			pickImage(activity.getActivity());
		} else if(showRational){
			RxPermissions rxPermissions = activity.getRxPermissions();
			Observable<Boolean> request;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
				request =	rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO,Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}else {
				request =	rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			request.subscribe(granted -> onImagePermissionResult(dialog, activity, granted));
		}
	}


    public static void handleAKShareIntent(Intent data, Activity context) {
        if (data == null) {
            Log.w(logTag, "out intent is null do not continue");
            return;
        }
        Log.i(logTag, "handle outside send file intent,and start recent chat list activity");
        Intent chatIntent = new Intent(context, RecentChatListActivity.class);
        chatIntent.putExtra("purpose", "com.zc.rxl.ak_share_action");
        chatIntent.putExtra("ak-data", data.getStringExtra("ak-data"));
        context.startActivity(chatIntent);
    }

    public static void handleBrowserOpenEvent(Intent intent, boolean auth, Activity context) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }

            String name = uri.getQueryParameter("tophonenumber");
            Log.i(logTag, "we get user name from browser:" + name);
            if (!TextUtils.isEmpty(name)) {
                Log.i(logTag, "after date handling name is:" + name);
                addFriendByPhone(name, auth);
            }

            String scheme = uri.getScheme();
            String data = uri.getQueryParameter("ak-data");

            if (TextUtils.isEmpty(data)) {
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    String url = uri.toString();
                    Log.w(logTag, "ak-data is empty we think this is open with browser:" + url);
                    startWebActivity(url, context);
                    if (auth) {
                        AKeyManager.getInstance().maybeStartLock();
                    }
                }
                Log.w(logTag, "ak-data is empty is do not continue");
                return;
            }

            String decodeString = StringHelper.hexToString(data);
            String buff = null;
            try {
                buff = new String(Base64Codec.decode(decodeString.getBytes("utf-8")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            JSONObject jo = null;
            try {
                jo = JSON.parseObject(buff);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jo == null) {
                Log.w(logTag, "empty json pls check data:" + data + ",base64-str:" + decodeString);
                return;
            }
            String action = jo.getString("action");
            if (TextUtils.isEmpty(action)) {
                Log.w(logTag, "action is null return");
                return;
            }
            String text = jo.getString("data");
            Log.i(logTag, "check ak-action:" + action + ",data:" + text);
            if ("auto_join_mucroom".equals(action)) {
                joinGroupByJid(text, auth);
            } else if ("auto_add_friend".equals(action)) {
                Log.i(logTag, "after auto-add-f handling name is:" + text);
                addFriendByPhone(text, auth);
            } else if ("ak-share".equals(action)) {
                String appId = jo.getString("ak_share_app_id");
                if (TextUtils.isEmpty(appId)) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.illegal_app_id)));
                    return;
                }
                JSONObject finalJo = jo;
                MessageManager.getInstance().queryThirdAppInfo(appId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObservableCallback<ThirdAppInfo>() {
                    // set once the share has been dispatched, so later emissions are ignored
                    boolean handled;

                    private void sendShareTargets(JSONObject shareJson, Long aLong) {
                        JSONArray targets = shareJson.getJSONArray("ak_share_targets");
                        for (int index = 0; index < targets.size(); index++) {
                            String target = targets.getString(index);
                            boolean isGroup = target.contains("_");
                            ChatMessage ret;
                            if (isGroup) {
                                ret = generateAKShareMsgByJson(StringUtils.getGroupNameBySimpleName(target), "group", shareJson);
                            } else {
                                ret = generateAKShareMsgByJson(StringUtils.getJidByName(target), "single", shareJson);
                            }
                            if (ret != null) {
                                MessageManager.getInstance().saveIMMessage(ret);
                                EventBusHelper.sendEvent(new ChatMessageEvent(ret));
                            } else {
                                Log.w(logTag, "get null msg:" + target);
                            }
                        }
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.send_complete)));
                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull ThirdAppInfo info) {
                        Log.i(logTag, "check app info:" + info);
                        if (handled) {
                            Log.w(logTag, "ignore this");
                            return;
                        }
                        if (info.getReturnCode() != 0) {
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.illegal_app_id)));
                            return;
                        } else {
                            if (finalJo.containsKey("ak_share_targets")) {
                                // The link names the targets itself, so they are sent to only once
                                // the user confirms.
                                AKeyDialog confirm = new AKeyDialog(context);
                                confirm.setTip(ResourceUtils.getString(context, StringResourceIds.dialog_share_content,
                                        TextUtils.join("、", finalJo.getJSONArray("ak_share_targets"))));
                                confirm.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.send), v -> {
                                    confirm.dismiss();
                                    Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(aLong -> sendShareTargets(finalJo, aLong));
                                }).setNegativeButton(ResourceUtils.getString(context, StringResourceIds.cancel), v -> dismissOnly(confirm, v));
                                confirm.show();
                            } else {
                                intent.setAction("com.zc.rxl.ak_share_action");
                                intent.putExtra("ak-data", data);
                                handleAKShareIntent(intent, context);
                            }
                        }
                        handled = true;
                    }
                });
            }
        }
    }


    public static void handleCameraDenied(IBaseActivity activity) {
		activity.showNotificationLimitHint(ResourceUtils.getString(activity.getContext(),StringResourceIds.boxtalk_request_camera, AKApplication
				.getAppName()));
	}

    public static void handleCopyGroupClick(Group group, IBaseActivity iBaseActivity) {
        ObservableCallback<Akeychat.OpBaseResult> observer = new ObservableCallback<Akeychat.OpBaseResult>() {
            @Override
            public void onNext(Akeychat.OpBaseResult result) {
                if (result == null || result.getReturnCode() != 0) {
                    EventBusHelper.sendEvent(new DismissDialogEvent());
                    if (result != null) {
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(result.getDescription()));
                    } else {
                        Log.w(logTag,"ret is null");
                        EventBusHelper.sendEvent(StringUtils.getStrByResId(StringResourceIds.net_err_op_failed));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                EventBusHelper.sendEvent(new DismissDialogEvent());
            }

            @Override
            public void onComplete() {
            }
        };
        //show the dialog
        if (!iBaseActivity.isDestroyed()) {
            iBaseActivity.showPGDialog(null, ResourceUtils.getString(iBaseActivity.getContext(), StringResourceIds.copying_mixin), false,true);
        }
        GroupManager.getInstance().copyOneGroupWithRx(group.getName(), "create").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        AkeyChatUtils.logNormalAppAction(true, group.getName(), AppAction.APP_ACTION_5, "", 0L);
	}
	public static void handleExitProgress(ActivitySupport activitySupport, IBaseActivity activity, String tip, boolean uploadOption) {
    	AppConfigManager.getInstance().clearAccountDataWhenExit();
    	AKeyDialog akeyDialog = new AKeyDialog(activitySupport);
        View.OnClickListener click = view -> exitAppAfterLogout(akeyDialog, activitySupport, activity, uploadOption, view);
        try {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            // Offer automatic log upload only when it is available and requested
            if (alwaysTrue() && uploadOption) {
                akeyDialog.setTip(tip).setJournal(ResourceUtils.getString(activitySupport,StringResourceIds.upload_log_auto))
                        .setPositiveButton(ResourceUtils.getString(activitySupport,StringResourceIds.know), click)
                        .setNegativeButton(ResourceUtils.getString(activitySupport,StringResourceIds.cancel),view -> onNoLogoutDialogClick(akeyDialog,call,view))
                        .setCanceledOnTouchOutside(true).show();
            } else {
                akeyDialog.setTip(tip).setPositiveButton(ResourceUtils.getString(activitySupport,StringResourceIds.confirm), click)
                        .setNegativeButton(ResourceUtils.getString(activitySupport,StringResourceIds.cancel),view -> onKeepCallDialogClick(akeyDialog,call,view))
                        .setCanceledOnTouchOutside(true).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * handle the name, when we got some inviable file name
     */
    public static String handleFileName(String fileName){
        if(TextUtils.isEmpty(fileName))return fileName;
        fileName = fileName.replace("/","_");
        fileName = fileName.replace("\\","-");
        return fileName;
    }
	@SuppressLint("CheckResult")
    public static void handleFileSendAction(IBaseActivity iActivity, String userName) {
        Activity activity = iActivity.getActivity();
        boolean showRational = handlePermissionDenied(iActivity, ResourceUtils.getString(iActivity.getContext(), StringResourceIds.boxtalk_request_store, AKApplication
                .getAppName()), Manifest.permission.WRITE_EXTERNAL_STORAGE,true);
        boolean permission = judgeThePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (activity instanceof ChatActivity
                || activity instanceof GroupChatActivity) {
            if (activity instanceof ChatActivity) {
                if (AkeyChatUtils.isAKeyAssistant(userName)) {
                    User u = UserManager.getInstance().getUserInfoByName(userName);
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(String.format(ResourceUtils.getString(iActivity.getContext(),
                            StringResourceIds.un_customer_service_sendfile), u.getDisplayName())));
                    return;
                }
            }
            BaseChatActivity chatActivity = (BaseChatActivity) activity;
            String mode = chatActivity.getDestroy();
            if ("burn_after_read".equals(mode) ||
                    "antiShot".equals(mode)) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(iActivity.getContext(),
                        StringResourceIds.files_not_suport_burn)));
            } else {
                if (permission) {
                    startFilePickActivity(iActivity.getActivity(), null);
                } else if(showRational){
                    RxPermissions rxPermissions = iActivity.getRxPermissions();
                    Observable<Boolean> request = Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU
                            ? rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            : rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    request.subscribe(granted -> onAttachPermissionGranted(iActivity, granted));
                }
            }
        } else if (activity instanceof AChatActivity) {
            if (permission) {
                startFilePickActivity(iActivity.getActivity(), null);
            } else if(showRational){
                RxPermissions rxPermissions = iActivity.getRxPermissions();
                Observable<Boolean> request = Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU
                        ? rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        : rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                request.subscribe(granted -> onFilePermissionGranted(iActivity, granted));
            }
        } else if (activity instanceof NewBroadcastActivity) {
            NewBroadcastActivity broadcastActivity = (NewBroadcastActivity) activity;
            String mode = broadcastActivity.getDestroy();
            if ("burn_after_read".equals(mode) ||
                    "antiShot".equals(mode)) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(iActivity.getContext(),
                        StringResourceIds.files_not_suport_burn)));
            } else {
                if (permission) {
                    startFilePickActivity(iActivity.getActivity(), null);
                } else if(showRational){
                    RxPermissions rxPermissions = iActivity.getRxPermissions();
                    Observable<Boolean> request = Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU
                            ? rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            : rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    request.subscribe(granted -> onGalleryPermissionGranted(iActivity, granted));
                }
            }
        }
	}
    public static boolean handleGroupMemberLongClick(View v, final Group group, final IBaseActivity baseActivity) {
        Object obj = v.getTag(R.id.normal_tag_id);
        String kickHint = ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.kick_member);
        if (obj == null) {
            Log.w(logTag, "obj is null,pls check data");
            return true;
        }
        if (!(obj instanceof GroupUser)) {
            return true;
        }
        final GroupUser groupUser = (GroupUser) obj;
        final User user = groupUser.getUser();
        if (user == null) {
            Log.w(logTag, "group user is null");
            return true;
        }
        ArrayList<AKeyMenuOperation> operations = new ArrayList<>();
        // Only the group owner gets set/cancel manager entries, and never on the owner's own row.
        if (group.isOwner(AppConfigManager.getInstance().getUsername())) {
            if (group.isOwnerOrManager(user.getJID())) {
                if(!group.isOwner(user.getJID()))
                {
                    String cancelManager = StringUtils.getStrByResId(StringResourceIds.cancel_manager);
                    operations.add(new AKeyMenuOperation(cancelManager, new AKeyMenuOperation.OpCallback() {
                        @Override
                        public void execute() {
                            showGroupManagerDialog(group, user, groupUser, baseActivity.getActivity(), false);
                        }
                    }));
                }
            } else {
                String setManager = StringUtils.getStrByResId(StringResourceIds.set_manager);
                operations.add(new AKeyMenuOperation(setManager, new AKeyMenuOperation.OpCallback() {
                    @Override
                    public void execute() {
                        showGroupManagerDialog(group, user, groupUser, baseActivity.getActivity(), true);
                    }
                }));
            }
        }
        String she_he = null;
        // The label uses the viewer's own wording for themselves. For others, a gender other than
        // "Female", including null, uses the "his" form.
        if (user.getName().equals(AppConfigManager.getInstance().getUsername())) {
            she_he = ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.only_check_x_mine);
        } else {
            she_he = "Female".equals(user.getGender()) ?
                    ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.only_check_x_her) :
                    ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.only_check_x_his);
        }
        operations.add(new AKeyMenuOperation(StringUtils.getStrByResId(StringResourceIds.only_check_x_msg, she_he), ()
                -> watchUserMessages(user, baseActivity, group)));
        //群主和管理员可以踢人
        if (group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
            User me = UserManager.getInstance().getUserMe();
            //owner踢自己则不用踢
            if (!group.isOwner(me.getJID()) || !me.getJID().equals(user.getJID())) {
                //不是群主的管理员不能踢群主
                if (!(!group.isOwner(AppConfigManager.getInstance().getUsername())
                        && group.isOwnerOrManager(user.getJID()))) {
                    operations.add(new AKeyMenuOperation(kickHint, () -> kickGroupUser(groupUser, group, baseActivity)));
                }
            }

            // Ban is skipped for an owner or manager target unless the viewer is the owner and the
            // target is not. So owners can ban managers, and managers can ban only plain members.
            if (group.isOwnerOrManager(user.getName()) &&
                    (!group.isOwner(AppConfigManager.getInstance().getUsername()) || group.isOwner(user.getName()))) {
                Log.w(logTag, "click member or manager:" + groupUser.getName());
            } else {
                boolean isBanUser = group.isMemberBanSpeak(user.getName());
                String hintInfo = isBanUser ? ResourceUtils.getString(v.getContext(), StringResourceIds.cancel_ban) :
                        ResourceUtils.getString(v.getContext(), StringResourceIds.ban_speak);
                operations.add(new AKeyMenuOperation(hintInfo, () -> banOrCancelGroupUser2(baseActivity, group, groupUser, isBanUser)));
                // This action is logged while the menu is built, with 0 when the user is already
                // banned and 1 otherwise.
                logNormalAppAction(true, group.getSimpleName(), AppAction.
                        APP_ACTION_26, JSON.toJSONString(new String[]{groupUser.getName()}), isBanUser ? 0 : 1);
            }
        }
        doAddOrCancelSpecialAttentionOperation(operations, user, baseActivity.getActivity(), group);
        // Every path returns true, including missing tags or users, so the long click is always
        // consumed.
        return true;
    }

    public static void handleIQException(IQException ex) {
        String hint = null;
        if (ex.status_code == IQException.OFFLINE) {
            hint = StringUtils.getStrByResId(StringResourceIds.offline_pls_try_later);
        } else if (ex.status_code == IQException.SERVER_INTERNAL_ERR) {
            hint = StringUtils.getStrByResId(StringResourceIds.server_internal_error);
        } else if (ex.status_code == IQException.TIMEOUT) {
            hint = StringUtils.getStrByResId(StringResourceIds.op_timeout);
        } else {
            hint = StringUtils.getStrByResId(StringResourceIds.unknow_error);
        }
        // The hint is posted as an event rather than shown directly, so no activity is needed
        // here. Unlisted status codes get the unknown-error text.
        ToastEvent event = ToastEvent.newToastEvent(hint);
        EventBusHelper.sendEvent(event);
    }

    public static void handleJudgeFileSizeResult(IBaseActivity base, int result) {
        // 3 means empty, 1 means missing and 2 means over the limit. Any other result shows
        // nothing.
        if (result == 3) {
            base.showToast(StringResourceIds.file_is_empty_send_failed);
        } else if (result == 1) {
            base.showToast(StringResourceIds.media_file_does_not);
        } else if (result == 2) {
            base.showToast(StringResourceIds.file_size_over_limit);
        }
    }

    public static void handleOutsideIntent(Intent intent, Activity baseActivity) {
        if (null == intent) {
            Log.w(logTag, "out intent is null do not continue");
            return;
        }
        if (AkeyChatUtils.isOutsideSend(intent.getType())) {
            Log.i(logTag, "handle outside send file intent,and start recent chat list activity");

            Intent i = new Intent(baseActivity, RecentChatListActivity.class);
            i.setType(intent.getType());
            Object obj = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            Bundle b = intent.getExtras();
            // Clip data is copied along with EXTRA_STREAM, so content carried in ClipData reaches
            // the chat list too.
            i.setClipData(intent.getClipData());
            if (null != b) {
                i.putExtra(Intent.EXTRA_TEXT, b.getString(Intent.EXTRA_TEXT));
            }
            // A Bundle is also Parcelable. The cast picks the matching putExtra overload, and a
            // null stream goes through the Parcelable one.
            if (obj instanceof Bundle) {
                i.putExtra(Intent.EXTRA_STREAM, (Bundle) obj);
            } else {
                i.putExtra(Intent.EXTRA_STREAM, (Parcelable) obj);
            }
            baseActivity.startActivity(i);

            Log.i(logTag, "check start activity:" + i);
        } else {
            Log.w(logTag, "other intent do not handle it");
        }
    }

    public static boolean handlePermissionDenied(IBaseActivity baseActivity, String perNamePre, String permission, boolean requestPermission) {
        String perName = perNamePre;
        // From API 33 the legacy storage permissions are not granted for media access, so the
        // request is redirected to READ_MEDIA_IMAGES with its own label.
        if(Build.VERSION.SDK_INT>=33&&
                ( Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)||
                Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))){
            perName = ResourceUtils.getString(baseActivity.getActivity(),StringResourceIds.new_boxtalk_request_store,AKApplication.getAppName());
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        // The return value is true only on the first request for this permission. After that, a
        // still-denied permission shows the limit hint, and only when requestPermission is set.
        boolean firstTime = AppConfigManager.getInstance().isFirstToRequestPermission(permission);
        if (!firstTime) {
            int per = baseActivity.getContext().getPackageManager().checkPermission(permission, AKApplication.getAsimPackageName());
            if (per != PackageManager.PERMISSION_GRANTED) {
                        if (requestPermission)
                            baseActivity.showNotificationLimitHint(perName);
            }
        } else {
            boolean show = false;
            int resID = 0;
            boolean needShow = false;
            // Only camera, audio and storage get an explanation dialog. For anything else, resID
            // stays 0 and needShow stays false.
            switch (permission) {
                case Manifest.permission.CAMERA:
                    resID = StringResourceIds.permission_camera;
                    needShow = true;
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    resID = StringResourceIds.permission_audio;
                    needShow = true;
                    break;
                case Manifest.permission.READ_MEDIA_AUDIO:
                    if(perName.isEmpty()) {
                        resID = StringResourceIds.permission_storage_audio_m;
                    }else{
                        resID = StringResourceIds.permission_storage_audio;
                    }
                    needShow = true;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.READ_MEDIA_IMAGES:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    resID = StringResourceIds.permission_storage;
                    needShow = true;
                    break;
            }
            // The dialog appears only when judgeThePermission reports false for this permission.
            show = !judgeThePermission(permission);
            show = needShow && show;
            if (show) {
                try {
                    // Any earlier explanation dialog is dismissed first, so at most one is held by
                    // AppConfigManager.
                    AppConfigManager.getInstance().dismissPermissionDialog();
                    Dialog dialog = new Dialog(baseActivity.getActivity());
                    dialog.getWindow().setGravity(Gravity.TOP);
                    TextView v = new TextView(baseActivity.getActivity());
                    Drawable bgDrawable = AppContextHolder.get().getDrawable(DrawableResources2.bg_white_12);
                    v.setBackground(bgDrawable);
                    float dimension = 14;
                    // Applying COMPLEX_UNIT_PX returns 14 unchanged, and setTextSize reads it as
                    // sp, so the body text is 14sp.
                    v.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                            dimension, AppContextHolder.get().getResources().getDisplayMetrics()));
                    int padding = DimensionHelper.dipToPx(AppContextHolder.get(), 12);
                    v.setPadding(padding, padding, padding, padding);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    String str = baseActivity.getString(resID);
                    // The string resource must contain a newline. With no newline, index is -1 and
                    // setSpan throws, so the catch below logs it and no dialog is shown.
                    int index = str.indexOf("\n");
                    SpannableString sp = new SpannableString(str);
                    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#141517")), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#565B60")), index, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 1.142857 is 16/14, so the heading line renders at 16 against the 14 body
                    // size.
                    sp.setSpan(new RelativeSizeSpan(1.1428571428571428571428571428571f), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.append(sp);
                    v.setText(spannableStringBuilder);
                    dialog.setContentView(v);
                    dialog.show();
                    Log.debug("权限", "show" + dialog.hashCode() + "," + Thread.currentThread().getName());
                    AppConfigManager.getInstance().setPermissionDialog(dialog);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
        return firstTime;
    }

    public static void handleQRCode(String qrCode, IBaseActivity baseActivity) {
        baseActivity.showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.recognising_qr__code));
        // Recognition runs on the io scheduler and the result is delivered on the main thread. The
        // progress dialog is shown before subscribing.
        Observable.just(qrCode).flatMap(value -> AkeyChatUtils.flatRecognisedQRCode(value))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(generateUGCHandleSubscriber(baseActivity, baseActivity.getActivity(), false, null));
    }

    public static Observable<Object> handleQRCodeData(JSONObject jsonObject) {
        String type = null;
        String info = null;
        try {
            Log.i(logTag, "scan qrcode result:" + jsonObject.toString());
            // fastjson returns null for an absent key, so type, info and name can be null here. A
            // null type falls through to the read-error branch.
            type = jsonObject.getString("type");
            info = jsonObject.getString("info");
        } catch (Exception e) {
            e.printStackTrace();
            return Observable.create(emitter -> emitError(emitter));
        }
        String name = null;
        try {
            name = jsonObject.getString("name");
        } catch (Exception e) {
            Log.w(logTag, "no user name");
            return Observable.create(emitter -> emitError(emitter));
        }
        if ("userinfo".equals(type)) {
            // name and info are assigned inside try blocks, so they are not effectively final.
            // These copies let the lambdas capture them.
            String finalName = name;
            String finalInfo = info;
            return Observable.just("").map(v -> {
                return AkeyChatUtils.resolveUser(finalName, finalInfo,v);
            });
        } else if ("groupinfo".equals(type)) {
            String finalName1 = name;
            // This resolves inside map on whichever scheduler the caller subscribes on.
            return Observable.just("").map(v -> {
                        return AkeyChatUtils.queryGroup(finalName1, v);
                    }
            );
        } else if ("channelinfo".equals(type)) {
            String finalName2 = name;
            // Channel and bot codes are looked up by the server's inner id, using name.
            return ChannelManager.getSingleton()
                    .searchChannelFromServer(finalName2, Akeychat.ChannelQueryRequestType.ChannelInnerIdType)
                    .map(v -> {
                        return findChannelByName(finalName2, v);
                    });

        } else if ("botinfo".equals(type)) {
            String finalName2 = name;
            return BotManager.getSingleton()
                    .searchBotFromServer(finalName2, Akeychat.BotQueryRequestType.BotInnerIdType)
                    .map(v -> {
                        return findBotByName(finalName2, v);
                    });
        } else if ("url".equals(type)) {
            return Observable.create(e -> {
                emitJsonObject(jsonObject, e);
            });
        } else if ("server".equals(type)) {
            String finalName3 = name;
            Log.d("lwxx", "name is " + name + "***current thread is " + (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()));
            return Observable.create(e -> {
                requestManualIdpServer(finalName3, e);
            });
        } else {
            return Observable.create(e -> {
                throwCannotReadQrCode(e);
            });
        }
    }

    public static void handleRestartProgress(final AppCompatActivity baseActivity, final IBaseActivity baseActivity2, String hint, final boolean needLeave, AccountInfo info) {
        final AKeyDialog dialog = new AKeyDialog(baseActivity);
        View.OnClickListener clickListener = view -> confirmSecurityExit(dialog, baseActivity, baseActivity2, needLeave, view);
        try {
            // The current call is read once, when the dialog is built, and that same call is
            // handed to the logout handler.
            final SipCall call = VoIpManager.getInstance().getmCurrentCall();
            dialog.setTip(hint).
                    setPositiveButton(ResourceUtils.getString(baseActivity, StringResourceIds.confirm),
                            clickListener).
                    setNegativeButton(ResourceUtils.getString(baseActivity, StringResourceIds.cancel),
                            view -> dismissLogoutDialog(dialog, info, call, view)).
                    setCanceledOnTouchOutside(true).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleSelectAppForOpenFile(ResolveInfo info, String key, boolean always) {
        JSONObject json = new JSONObject();
        // The stored value has the form {"pkg":..., "isAlways":...}, and whatever reads this key
        // must use the same field names.
        json.put("pkg", info.activityInfo.packageName);
        json.put("isAlways", always);
        AppConfigManager.getInstance().updateSimpleData(key, json.toJSONString());
    }

    public static void handleSelectUsers(IBaseActivity baseActivity, Intent selectUserIntent, ChatMessage message) {
        Observable.just(message).map(v -> {
            return checkMessageNotDeleted(v);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObservableCallback<String>() {
            @Override
            public void onNext(String reason) {
                // "C-S-M-P" is the value that means forwarding is allowed. Any other string is the
                // reason to show as a toast.
                if (!"C-S-M-P".equals(reason)) {
                    baseActivity.showToast(reason);

                } else {
                    if (selectUserIntent.getBooleanExtra("message_forwarding", false)) {
                        //转发到群里
                        Intent intent1 = new Intent(appContext, GroupChatActivity.class);
                        intent1.putExtra("message.prop.chattype", "group");
                        intent1.putExtra("aim_group", selectUserIntent.getStringExtra("aim_group"));
                        intent1.putExtra("message.im.key", message); // sent by the chat opened (maybeTransformMessage)
                        intent1.putExtra("start_mode_key", AKeyManager.isSecurity());
                        // CLEAR_TOP brings an existing chat activity instance to the front instead
                        // of stacking a second one.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        baseActivity.getActivity().startActivity(intent1);
                        // When the selection started from ChannelInfoActivity, that activity stays
                        // open after forwarding to a group.
                        if (!(baseActivity.getActivity() instanceof ChannelInfoActivity))
                            baseActivity.getActivity().finish();
                    } else {
                        ArrayList<String> users = selectUserIntent.getStringArrayListExtra("aim_user_list");
                        // An empty recipient list ends here silently. A null list goes on to the
                        // multi-user branch.
                        if (null != users && users.size() == 0) return;
                        if (null != users && users.size() == 1) {
                            // A single recipient is checked again against the message type and
                            // destroy setting before the chat opens.
                            String check_can_forward_message = UserManager.checkSendSingleMessage(StringUtils.getUserNameByJid(users.get(0)),
                                    message.getType(), message.getDestroy());
                            if (!"C-S-M-P".equals(check_can_forward_message)) {
                                baseActivity.showToast(check_can_forward_message);
                            } else {
                                Intent i = new Intent(appContext, ChatActivity.class);
                                i.putExtra("message.prop.chattype", "single");
                                i.putExtra("aim_user", users.get(0));
                                i.putExtra("message.im.key", message); // sent by the chat opened (maybeTransformMessage)
                                i.putExtra("start_mode_key", AKeyManager.isSecurity());
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                baseActivity.getActivity().startActivity(i);
                                baseActivity.getActivity().finish();
                            }
                        } else {
                            //判断是否是来自ucg的消息
                            String ucg = selectUserIntent.getStringExtra("ucg-n");
                            String chType = selectUserIntent.getStringExtra("select_a_chat");
                            // Selections carrying "ucg-n" go straight to the chosen chat when
                            // select_a_chat is "single" or "group". Any other value creates a
                            // group.
                            if (null != ucg) {
                                if ("single".equals(chType)) {
                                    startChatActivity(baseActivity.getActivity(), ucg, message, "single", null);
                                    baseActivity.getActivity().finish();
                                    return;
                                } else if ("group".equals(chType)) {
                                    startChatActivity(baseActivity.getActivity(), selectUserIntent.getStringExtra("aim_group"), message, "group", null);
                                    baseActivity.getActivity().finish();
                                    return;
                                }
                            }
                            CreateGroupTask task = new CreateGroupTask(baseActivity, users, message, true, null);
                            String CreateGroup = "CreateGroup";
                            task.execute(new String[]{CreateGroup});
                        }
                    }
                }
            }
        });
    }

    public static void handleStorageDenied(IBaseActivity base) {
        base.showToast(StringResourceIds.permission_deny_read_storage);
    }

    public static void hideTitleAfterImageClick(View titlev, View cbview, Activity a) {
        Context context = titlev.getContext();
        ViewAnimator transAnimator = new ViewAnimator(context, AnimIds.translate_up);
        LinearInterpolator interpolator = new LinearInterpolator();
        // fillAfter keeps the views at the end position of the animation after it finishes.
        transAnimator.setInterpolator(interpolator).setFillAfter(true).startAnimation(titlev);
        Context context2 = cbview.getContext();
        ViewAnimator transAnimator2 = new ViewAnimator(context2, AnimIds.translate_down_btn);
        LinearInterpolator interpolator2 = new LinearInterpolator();
        transAnimator2.setInterpolator(interpolator2).setFillAfter(true).startAnimation(cbview);
    }

    private static Object uploadManualLogFile(ActivitySupport ctx, boolean uploadToXinge, String logFileName) {
        try {
            FileUtil.uploadLogFile("manual", ctx, uploadToXinge);
            return logFileName;
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    private static void postDialogToMainHandler(IBaseActivity ba, AKeyDialog alertDlg, View view) {

        Runnable r = () -> {
            pickImageWithPermission(ba, alertDlg);
        };
        // Posting to the main handler runs the image pick on the main thread after the current
        // event is handled.
        ba.getMainHandler().post(r);
    }
    public static void initKeepAliveAlarm(Context context)
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmMgr == null)
        {
            Log.w(logTag, "alar mgr is null");
            return;
        }

        Intent intent = new Intent(context, KeepLiveReceiver.class);
        // Request code 0 and the same intent return the same PendingIntent on each call, so a new
        // schedule replaces the old alarm and the low-RAM cancel matches it. FLAG_IMMUTABLE exists
        // from API 23 and is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)?
                PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);
        // Low-RAM devices get no keep-alive, and any alarm already scheduled is cancelled.
        if(AKApplication.isLowRamDevice(context))
        {
            alarmMgr.cancel(pendingIntent);
            Log.i(logTag, "low ram device,no need keep alive");
            return;
        }

        long repeatTime =SystemClock.elapsedRealtime()+5000;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                alarmMgr.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, repeatTime,
                        pendingIntent);
            // This uses the same PendingIntent as the call above, so AlarmManager cancels that
            // one-shot alarm and keeps this repeating one, first firing 5000 ms from now and then
            // about every 5000 ms.
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, repeatTime, 5000, pendingIntent);
        }catch (Exception ex)
        {
            Log.e(logTag, "initKeepAliveAlarm alarmMgr set error , " + ex.getMessage());
        }

        Log.debug(logTag, "initKeepAliveAlarm success");
    }

    // Maps each error string key to its string resource id.
    public static void initMap() {
        // Each key is the exact name of the string resource it maps to. For example,
        // "lng_error_20101" maps to R.string.lng_error_20101, so a lookup key is "lng_error_"
        // followed by the number, with no padding. Keys are matched by exact, case-sensitive text.
        // The values are int resource ids boxed to Integer, not message text. Turn an id into text
        // through the Android Resources or Context getString call. A new entry needs a string
        // resource of the same name, because a reference to a missing R.string field does not
        // compile.
        localErrorMap.put("lng_error_1", R.string.lng_error_1);
        localErrorMap.put("lng_error_2", R.string.lng_error_2);
        localErrorMap.put("lng_error_3", R.string.lng_error_3);
        localErrorMap.put("lng_error_4", R.string.lng_error_4);
        // The numbers are not contiguous: there is no entry for lng_error_5 or lng_error_8, among
        // others. Looking up such a key returns null instead of a resource id.
        localErrorMap.put("lng_error_6", R.string.lng_error_6);
        localErrorMap.put("lng_error_7", R.string.lng_error_7);
        localErrorMap.put("lng_error_9", R.string.lng_error_9);
        localErrorMap.put("lng_error_12", R.string.lng_error_12);
        localErrorMap.put("lng_error_16", R.string.lng_error_16);
        localErrorMap.put("lng_error_17", R.string.lng_error_17);
        localErrorMap.put("lng_error_18", R.string.lng_error_18);
        localErrorMap.put("lng_error_19", R.string.lng_error_19);
        localErrorMap.put("lng_error_20", R.string.lng_error_20);
        localErrorMap.put("lng_error_21", R.string.lng_error_21);
        localErrorMap.put("lng_error_22", R.string.lng_error_22);
        localErrorMap.put("lng_error_23", R.string.lng_error_23);
        localErrorMap.put("lng_error_24", R.string.lng_error_24);
        localErrorMap.put("lng_error_28", R.string.lng_error_28);
        localErrorMap.put("lng_error_30", R.string.lng_error_30);
        localErrorMap.put("lng_error_31", R.string.lng_error_31);
        localErrorMap.put("lng_error_32", R.string.lng_error_32);
        localErrorMap.put("lng_error_35", R.string.lng_error_35);
        localErrorMap.put("lng_error_36", R.string.lng_error_36);
        localErrorMap.put("lng_error_37", R.string.lng_error_37);
        localErrorMap.put("lng_error_38", R.string.lng_error_38);
        localErrorMap.put("lng_error_39", R.string.lng_error_39);
        localErrorMap.put("lng_error_40", R.string.lng_error_40);
        localErrorMap.put("lng_error_41", R.string.lng_error_41);
        localErrorMap.put("lng_error_42", R.string.lng_error_42);
        localErrorMap.put("lng_error_43", R.string.lng_error_43);
        localErrorMap.put("lng_error_44", R.string.lng_error_44);
        localErrorMap.put("lng_error_45", R.string.lng_error_45);
        localErrorMap.put("lng_error_46", R.string.lng_error_46);
        localErrorMap.put("lng_error_48", R.string.lng_error_48);
        localErrorMap.put("lng_error_49", R.string.lng_error_49);
        localErrorMap.put("lng_error_50", R.string.lng_error_50);
        localErrorMap.put("lng_error_51", R.string.lng_error_51);
        localErrorMap.put("lng_error_52", R.string.lng_error_52);
        localErrorMap.put("lng_error_53", R.string.lng_error_53);
        localErrorMap.put("lng_error_54", R.string.lng_error_54);
        localErrorMap.put("lng_error_55", R.string.lng_error_55);
        localErrorMap.put("lng_error_56", R.string.lng_error_56);
        localErrorMap.put("lng_error_57", R.string.lng_error_57);
        localErrorMap.put("lng_error_58", R.string.lng_error_58);
        localErrorMap.put("lng_error_59", R.string.lng_error_59);
        localErrorMap.put("lng_error_60", R.string.lng_error_60);
        localErrorMap.put("lng_error_61", R.string.lng_error_61);
        localErrorMap.put("lng_error_62", R.string.lng_error_62);
        localErrorMap.put("lng_error_63", R.string.lng_error_63);
        localErrorMap.put("lng_error_64", R.string.lng_error_64);
        localErrorMap.put("lng_error_65", R.string.lng_error_65);
        localErrorMap.put("lng_error_66", R.string.lng_error_66);
        localErrorMap.put("lng_error_67", R.string.lng_error_67);
        localErrorMap.put("lng_error_68", R.string.lng_error_68);
        localErrorMap.put("lng_error_69", R.string.lng_error_69);
        localErrorMap.put("lng_error_70", R.string.lng_error_70);
        localErrorMap.put("lng_error_71", R.string.lng_error_71);
        localErrorMap.put("lng_error_72", R.string.lng_error_72);
        localErrorMap.put("lng_error_73", R.string.lng_error_73);
        localErrorMap.put("lng_error_74", R.string.lng_error_74);
        localErrorMap.put("lng_error_75", R.string.lng_error_75);
        localErrorMap.put("lng_error_76", R.string.lng_error_76);
        localErrorMap.put("lng_error_77", R.string.lng_error_77);
        localErrorMap.put("lng_error_78", R.string.lng_error_78);
        localErrorMap.put("lng_error_79", R.string.lng_error_79);
        localErrorMap.put("lng_error_80", R.string.lng_error_80);
        localErrorMap.put("lng_error_81", R.string.lng_error_81);
        localErrorMap.put("lng_error_82", R.string.lng_error_82);
        localErrorMap.put("lng_error_83", R.string.lng_error_83);
        localErrorMap.put("lng_error_84", R.string.lng_error_84);
        localErrorMap.put("lng_error_85", R.string.lng_error_85);
        localErrorMap.put("lng_error_86", R.string.lng_error_86);
        localErrorMap.put("lng_error_87", R.string.lng_error_87);
        localErrorMap.put("lng_error_88", R.string.lng_error_88);
        localErrorMap.put("lng_error_89", R.string.lng_error_89);
        localErrorMap.put("lng_error_9901", R.string.lng_error_9901);
        localErrorMap.put("lng_error_9902", R.string.lng_error_9902);
        localErrorMap.put("lng_error_9903", R.string.lng_error_9903);
        localErrorMap.put("lng_error_9904", R.string.lng_error_9904);
        localErrorMap.put("lng_error_9905", R.string.lng_error_9905);
        localErrorMap.put("lng_error_9906", R.string.lng_error_9906);
        localErrorMap.put("lng_error_9907", R.string.lng_error_9907);
        localErrorMap.put("lng_error_9908", R.string.lng_error_9908);
        localErrorMap.put("lng_error_9909", R.string.lng_error_9909);
        localErrorMap.put("lng_error_9910", R.string.lng_error_9910);
        localErrorMap.put("lng_error_9911", R.string.lng_error_9911);
        // Numbers of different lengths are kept as separate keys. "lng_error_10001" and
        // "lng_error_100010" do not collide, because only the full key text is compared.
        localErrorMap.put("lng_error_10001", R.string.lng_error_10001);
        localErrorMap.put("lng_error_10002", R.string.lng_error_10002);
        localErrorMap.put("lng_error_10003", R.string.lng_error_10003);
        localErrorMap.put("lng_error_10004", R.string.lng_error_10004);
        localErrorMap.put("lng_error_10005", R.string.lng_error_10005);
        localErrorMap.put("lng_error_10006", R.string.lng_error_10006);
        localErrorMap.put("lng_error_10008", R.string.lng_error_10008);
        localErrorMap.put("lng_error_10011", R.string.lng_error_10011);
        localErrorMap.put("lng_error_10012", R.string.lng_error_10012);
        localErrorMap.put("lng_error_10013", R.string.lng_error_10013);
        localErrorMap.put("lng_error_10015", R.string.lng_error_10015);
        localErrorMap.put("lng_error_10016", R.string.lng_error_10016);
        localErrorMap.put("lng_error_10017", R.string.lng_error_10017);
        localErrorMap.put("lng_error_10018", R.string.lng_error_10018);
        localErrorMap.put("lng_error_10020", R.string.lng_error_10020);
        localErrorMap.put("lng_error_10021", R.string.lng_error_10021);
        localErrorMap.put("lng_error_10022", R.string.lng_error_10022);
        localErrorMap.put("lng_error_10023", R.string.lng_error_10023);
        localErrorMap.put("lng_error_10024", R.string.lng_error_10024);
        localErrorMap.put("lng_error_10103", R.string.lng_error_10103);
        localErrorMap.put("lng_error_10104", R.string.lng_error_10104);
        localErrorMap.put("lng_error_10105", R.string.lng_error_10105);
        localErrorMap.put("lng_error_10106", R.string.lng_error_10106);
        localErrorMap.put("lng_error_10201", R.string.lng_error_10201);
        localErrorMap.put("lng_error_10202", R.string.lng_error_10202);
        localErrorMap.put("lng_error_20101", R.string.lng_error_20101);
        localErrorMap.put("lng_error_20102", R.string.lng_error_20102);
        localErrorMap.put("lng_error_20103", R.string.lng_error_20103);
        localErrorMap.put("lng_error_20104", R.string.lng_error_20104);
        localErrorMap.put("lng_error_20105", R.string.lng_error_20105);
        localErrorMap.put("lng_error_20106", R.string.lng_error_20106);
        localErrorMap.put("lng_error_20107", R.string.lng_error_20107);
        localErrorMap.put("lng_error_20108", R.string.lng_error_20108);
        localErrorMap.put("lng_error_20109", R.string.lng_error_20109);
        localErrorMap.put("lng_error_20110", R.string.lng_error_20110);
        localErrorMap.put("lng_error_20111", R.string.lng_error_20111);
        localErrorMap.put("lng_error_20112", R.string.lng_error_20112);
        localErrorMap.put("lng_error_20113", R.string.lng_error_20113);
        localErrorMap.put("lng_error_20201", R.string.lng_error_20201);
        localErrorMap.put("lng_error_20202", R.string.lng_error_20202);
        localErrorMap.put("lng_error_20203", R.string.lng_error_20203);
        localErrorMap.put("lng_error_20300", R.string.lng_error_20300);
        localErrorMap.put("lng_error_20301", R.string.lng_error_20301);
        localErrorMap.put("lng_error_20302", R.string.lng_error_20302);
        localErrorMap.put("lng_error_20303", R.string.lng_error_20303);
        localErrorMap.put("lng_error_20401", R.string.lng_error_20401);
        localErrorMap.put("lng_error_20402", R.string.lng_error_20402);
        localErrorMap.put("lng_error_20403", R.string.lng_error_20403);
        localErrorMap.put("lng_error_20404", R.string.lng_error_20404);
        localErrorMap.put("lng_error_20405", R.string.lng_error_20405);
        localErrorMap.put("lng_error_20406", R.string.lng_error_20406);
        localErrorMap.put("lng_error_20408", R.string.lng_error_20408);
        localErrorMap.put("lng_error_20500", R.string.lng_error_20500);
        localErrorMap.put("lng_error_20501", R.string.lng_error_20501);
        localErrorMap.put("lng_error_20502", R.string.lng_error_20502);
        localErrorMap.put("lng_error_20503", R.string.lng_error_20503);
        localErrorMap.put("lng_error_20504", R.string.lng_error_20504);
        localErrorMap.put("lng_error_20505", R.string.lng_error_20505);
        localErrorMap.put("lng_error_20506", R.string.lng_error_20506);
        localErrorMap.put("lng_error_20507", R.string.lng_error_20507);
        localErrorMap.put("lng_error_20508", R.string.lng_error_20508);
        localErrorMap.put("lng_error_30001", R.string.lng_error_30001);
        localErrorMap.put("lng_error_30002", R.string.lng_error_30002);
        localErrorMap.put("lng_error_30003", R.string.lng_error_30003);
        localErrorMap.put("lng_error_30004", R.string.lng_error_30004);
        localErrorMap.put("lng_error_30005", R.string.lng_error_30005);
        localErrorMap.put("lng_error_30006", R.string.lng_error_30006);
        localErrorMap.put("lng_error_30007", R.string.lng_error_30007);
        localErrorMap.put("lng_error_30008", R.string.lng_error_30008);
        localErrorMap.put("lng_error_30009", R.string.lng_error_30009);
        localErrorMap.put("lng_error_30010", R.string.lng_error_30010);
        localErrorMap.put("lng_error_30011", R.string.lng_error_30011);
        localErrorMap.put("lng_error_30012", R.string.lng_error_30012);
        localErrorMap.put("lng_error_30013", R.string.lng_error_30013);
        localErrorMap.put("lng_error_30014", R.string.lng_error_30014);
        localErrorMap.put("lng_error_30015", R.string.lng_error_30015);
        localErrorMap.put("lng_error_50004", R.string.lng_error_50004);
        localErrorMap.put("lng_error_60001", R.string.lng_error_60001);
        localErrorMap.put("lng_error_60002", R.string.lng_error_60002);
        localErrorMap.put("lng_error_60003", R.string.lng_error_60003);
        localErrorMap.put("lng_error_60004", R.string.lng_error_60004);
        localErrorMap.put("lng_error_60005", R.string.lng_error_60005);
        localErrorMap.put("lng_error_100025", R.string.lng_error_100025);
        localErrorMap.put("lng_error_100026", R.string.lng_error_100026);
        localErrorMap.put("lng_error_100027", R.string.lng_error_100027);
        localErrorMap.put("lng_error_100028", R.string.lng_error_100028);
        localErrorMap.put("lng_error_100100", R.string.lng_error_100100);
        localErrorMap.put("lng_error_100101", R.string.lng_error_100101);
        localErrorMap.put("lng_error_100102", R.string.lng_error_100102);
        localErrorMap.put("lng_error_100104", R.string.lng_error_100104);
        localErrorMap.put("lng_error_100105", R.string.lng_error_100105);
        localErrorMap.put("lng_error_100106", R.string.lng_error_100106);
        localErrorMap.put("lng_error_100107", R.string.lng_error_100107);
        localErrorMap.put("lng_error_100108", R.string.lng_error_100108);
        localErrorMap.put("lng_error_100109", R.string.lng_error_100109);
        localErrorMap.put("lng_error_100110", R.string.lng_error_100110);
        localErrorMap.put("lng_error_100111", R.string.lng_error_100111);
        localErrorMap.put("lng_error_100112", R.string.lng_error_100112);
        localErrorMap.put("lng_error_200000", R.string.lng_error_200000);
        localErrorMap.put("lng_error_200100", R.string.lng_error_200100);
        localErrorMap.put("lng_error_200101", R.string.lng_error_200101);
        localErrorMap.put("lng_error_200102", R.string.lng_error_200102);
        localErrorMap.put("lng_error_10000001", R.string.lng_error_10000001);
        localErrorMap.put("lng_error_10000002", R.string.lng_error_10000002);
        localErrorMap.put("lng_error_10000003", R.string.lng_error_10000003);
        localErrorMap.put("lng_error_300000001", R.string.lng_error_300000001);
        localErrorMap.put("lng_error_300000002", R.string.lng_error_300000002);
        localErrorMap.put("lng_error_300000003", R.string.lng_error_300000003);
        localErrorMap.put("lng_error_300000004", R.string.lng_error_300000004);
        localErrorMap.put("lng_error_300000005", R.string.lng_error_300000005);
        localErrorMap.put("lng_error_300000006", R.string.lng_error_300000006);
        localErrorMap.put("lng_error_300000007", R.string.lng_error_300000007);
        localErrorMap.put("lng_error_301000001", R.string.lng_error_301000001);
        localErrorMap.put("lng_error_301000002", R.string.lng_error_301000002);
        localErrorMap.put("lng_error_301000003", R.string.lng_error_301000003);
        localErrorMap.put("lng_error_301000004", R.string.lng_error_301000004);
        localErrorMap.put("lng_error_301000005", R.string.lng_error_301000005);
        localErrorMap.put("lng_error_301000006", R.string.lng_error_301000006);
        localErrorMap.put("lng_error_301000007", R.string.lng_error_301000007);
        localErrorMap.put("lng_error_301000008", R.string.lng_error_301000008);
        localErrorMap.put("lng_error_301000009", R.string.lng_error_301000009);
        localErrorMap.put("lng_error_301000010", R.string.lng_error_301000010);
        localErrorMap.put("lng_error_301000011", R.string.lng_error_301000011);
        localErrorMap.put("lng_error_301000012", R.string.lng_error_301000012);
        localErrorMap.put("lng_error_301000013", R.string.lng_error_301000013);
        localErrorMap.put("lng_error_301000014", R.string.lng_error_301000014);
        localErrorMap.put("lng_error_301000015", R.string.lng_error_301000015);
        localErrorMap.put("lng_error_301000016", R.string.lng_error_301000016);
        localErrorMap.put("lng_error_301000017", R.string.lng_error_301000017);
        localErrorMap.put("lng_error_301000018", R.string.lng_error_301000018);
        localErrorMap.put("lng_error_301000019", R.string.lng_error_301000019);
        localErrorMap.put("lng_error_301000020", R.string.lng_error_301000020);
        localErrorMap.put("lng_error_301000021", R.string.lng_error_301000021);
        localErrorMap.put("lng_error_301000022", R.string.lng_error_301000022);
        localErrorMap.put("lng_error_301000023", R.string.lng_error_301000023);
        localErrorMap.put("lng_error_301000024", R.string.lng_error_301000024);
        localErrorMap.put("lng_error_301000025", R.string.lng_error_301000025);
        localErrorMap.put("lng_error_301000026", R.string.lng_error_301000026);
        localErrorMap.put("lng_error_301000027", R.string.lng_error_301000027);
        localErrorMap.put("lng_error_301000028", R.string.lng_error_301000028);
        localErrorMap.put("lng_error_301000029", R.string.lng_error_301000029);
        localErrorMap.put("lng_error_301000030", R.string.lng_error_301000030);
        localErrorMap.put("lng_error_301000031", R.string.lng_error_301000031);
        localErrorMap.put("lng_error_301000032", R.string.lng_error_301000032);
        localErrorMap.put("lng_error_301000033", R.string.lng_error_301000033);
        localErrorMap.put("lng_error_301000034", R.string.lng_error_301000034);
        localErrorMap.put("lng_error_301000035", R.string.lng_error_301000035);
        // In a HashMap, the order of put calls has no effect on lookups. Placing
        // lng_error_302000014 ahead of lng_error_302000001 changes nothing, and entries can go
        // anywhere in this method.
        localErrorMap.put("lng_error_302000014", R.string.lng_error_302000014);
        localErrorMap.put("lng_error_302000001", R.string.lng_error_302000001);
        localErrorMap.put("lng_error_302000002", R.string.lng_error_302000002);
        localErrorMap.put("lng_error_302000003", R.string.lng_error_302000003);
        localErrorMap.put("lng_error_302000004", R.string.lng_error_302000004);
        localErrorMap.put("lng_error_302000005", R.string.lng_error_302000005);
        localErrorMap.put("lng_error_302000006", R.string.lng_error_302000006);
        localErrorMap.put("lng_error_302000007", R.string.lng_error_302000007);
        localErrorMap.put("lng_error_302000008", R.string.lng_error_302000008);
        localErrorMap.put("lng_error_302000009", R.string.lng_error_302000009);
        localErrorMap.put("lng_error_302000010", R.string.lng_error_302000010);
        localErrorMap.put("lng_error_302000011", R.string.lng_error_302000011);
        localErrorMap.put("lng_error_302000012", R.string.lng_error_302000012);
        localErrorMap.put("lng_error_302000013", R.string.lng_error_302000013);


        localErrorMap.put("lng_error_99000100", R.string.lng_error_99000100);
        localErrorMap.put("lng_error_99000101", R.string.lng_error_99000101);
        localErrorMap.put("lng_error_99000102", R.string.lng_error_99000102);
        localErrorMap.put("lng_error_99000103", R.string.lng_error_99000103);
        localErrorMap.put("lng_error_99000104", R.string.lng_error_99000104);
        localErrorMap.put("lng_error_99000105", R.string.lng_error_99000105);
        localErrorMap.put("lng_error_99100000", R.string.lng_error_99100000);
        localErrorMap.put("lng_error_99100001", R.string.lng_error_99100001);
        localErrorMap.put("lng_error_99100002", R.string.lng_error_99100002);
        localErrorMap.put("lng_error_99100003", R.string.lng_error_99100003);
        localErrorMap.put("lng_error_99100004", R.string.lng_error_99100004);
        localErrorMap.put("lng_error_99100005", R.string.lng_error_99100005);
        localErrorMap.put("lng_error_99100006", R.string.lng_error_99100006);
        localErrorMap.put("lng_error_99100007", R.string.lng_error_99100007);
        localErrorMap.put("lng_error_99100008", R.string.lng_error_99100008);
        localErrorMap.put("lng_error_99100009", R.string.lng_error_99100009);
        localErrorMap.put("lng_error_99100010", R.string.lng_error_99100010);
        localErrorMap.put("lng_error_99100011", R.string.lng_error_99100011);
        localErrorMap.put("lng_error_99100012", R.string.lng_error_99100012);
        localErrorMap.put("lng_error_99100013", R.string.lng_error_99100013);

        // This entry sits before lng_error_99100014 to lng_error_99100020, but lookup does not
        // depend on position. The blank lines around these groups only split up the source.
        localErrorMap.put("lng_error_99100021", R.string.lng_error_99100021);
        localErrorMap.put("lng_error_99100014", R.string.lng_error_99100014);
        localErrorMap.put("lng_error_99100015", R.string.lng_error_99100015);
        localErrorMap.put("lng_error_99100016", R.string.lng_error_99100016);
        localErrorMap.put("lng_error_99100017", R.string.lng_error_99100017);
        localErrorMap.put("lng_error_99100018", R.string.lng_error_99100018);
        localErrorMap.put("lng_error_99100019", R.string.lng_error_99100019);
        localErrorMap.put("lng_error_99100020", R.string.lng_error_99100020);

        localErrorMap.put("lng_error_99100100", R.string.lng_error_99100100);
        localErrorMap.put("lng_error_99100101", R.string.lng_error_99100101);
        localErrorMap.put("lng_error_99100102", R.string.lng_error_99100102);
        localErrorMap.put("lng_error_99100200", R.string.lng_error_99100200);
        localErrorMap.put("lng_error_99100201", R.string.lng_error_99100201);
        localErrorMap.put("lng_error_99100300", R.string.lng_error_99100300);
        localErrorMap.put("lng_error_99100400", R.string.lng_error_99100400);
        localErrorMap.put("lng_error_99100401", R.string.lng_error_99100401);
        localErrorMap.put("lng_error_99100402", R.string.lng_error_99100402);

        localErrorMap.put("lng_error_99100500", R.string.lng_error_99100500);
        localErrorMap.put("lng_error_99100501", R.string.lng_error_99100501);
        localErrorMap.put("lng_error_99100502", R.string.lng_error_99100502);
        localErrorMap.put("lng_error_99100503", R.string.lng_error_99100503);
        localErrorMap.put("lng_error_99100504", R.string.lng_error_99100504);
        localErrorMap.put("lng_error_99100505", R.string.lng_error_99100505);
        localErrorMap.put("lng_error_99100506", R.string.lng_error_99100506);
        localErrorMap.put("lng_error_99100507", R.string.lng_error_99100507);
        localErrorMap.put("lng_error_99100508", R.string.lng_error_99100508);

        localErrorMap.put("lng_error_99100600", R.string.lng_error_99100600);
        localErrorMap.put("lng_error_99100601", R.string.lng_error_99100601);
        localErrorMap.put("lng_error_99100602", R.string.lng_error_99100602);
        localErrorMap.put("lng_error_99100603", R.string.lng_error_99100603);
        localErrorMap.put("lng_error_99100604", R.string.lng_error_99100604);
        localErrorMap.put("lng_error_99100605", R.string.lng_error_99100605);
        localErrorMap.put("lng_error_99100606", R.string.lng_error_99100606);
        localErrorMap.put("lng_error_99100607", R.string.lng_error_99100607);
        localErrorMap.put("lng_error_99100608", R.string.lng_error_99100608);
        localErrorMap.put("lng_error_99100609", R.string.lng_error_99100609);
        localErrorMap.put("lng_error_99100610", R.string.lng_error_99100610);
        localErrorMap.put("lng_error_99100611", R.string.lng_error_99100611);
        localErrorMap.put("lng_error_99100612", R.string.lng_error_99100612);
        localErrorMap.put("lng_error_99100613", R.string.lng_error_99100613);
        localErrorMap.put("lng_error_99100614", R.string.lng_error_99100614);
        localErrorMap.put("lng_error_99100615", R.string.lng_error_99100615);
        localErrorMap.put("lng_error_99100616", R.string.lng_error_99100616);
        localErrorMap.put("lng_error_99100617", R.string.lng_error_99100617);
        localErrorMap.put("lng_error_99100618", R.string.lng_error_99100618);
        localErrorMap.put("lng_error_99100619", R.string.lng_error_99100619);

        localErrorMap.put("lng_error_99100620", R.string.lng_error_99100620);

        localErrorMap.put("lng_error_99100621", R.string.lng_error_99100621);
        localErrorMap.put("lng_error_99100622", R.string.lng_error_99100622);
        localErrorMap.put("lng_error_99100623", R.string.lng_error_99100623);
        localErrorMap.put("lng_error_99100624", R.string.lng_error_99100624);
        localErrorMap.put("lng_error_99100625", R.string.lng_error_99100625);
        localErrorMap.put("lng_error_99100626", R.string.lng_error_99100626);
        localErrorMap.put("lng_error_99100627", R.string.lng_error_99100627);
        localErrorMap.put("lng_error_99100628", R.string.lng_error_99100628);
        localErrorMap.put("lng_error_99100629", R.string.lng_error_99100629);
        localErrorMap.put("lng_error_99100630", R.string.lng_error_99100630);
        localErrorMap.put("lng_error_99100631", R.string.lng_error_99100631);
        localErrorMap.put("lng_error_99100632", R.string.lng_error_99100632);
        localErrorMap.put("lng_error_99100633", R.string.lng_error_99100633);
        localErrorMap.put("lng_error_99100634", R.string.lng_error_99100634);

        localErrorMap.put("lng_error_99100700", R.string.lng_error_99100700);
        localErrorMap.put("lng_error_99100701", R.string.lng_error_99100701);
        localErrorMap.put("lng_error_99100702", R.string.lng_error_99100702);
        localErrorMap.put("lng_error_99100703", R.string.lng_error_99100703);
        localErrorMap.put("lng_error_99100704", R.string.lng_error_99100704);
        localErrorMap.put("lng_error_99100705", R.string.lng_error_99100705);
        localErrorMap.put("lng_error_99100706", R.string.lng_error_99100706);
        localErrorMap.put("lng_error_99100707", R.string.lng_error_99100707);
        localErrorMap.put("lng_error_99100708", R.string.lng_error_99100708);
        localErrorMap.put("lng_error_99100709", R.string.lng_error_99100709);
        localErrorMap.put("lng_error_99100710", R.string.lng_error_99100710);
        localErrorMap.put("lng_error_99100711", R.string.lng_error_99100711);
        localErrorMap.put("lng_error_99100712", R.string.lng_error_99100712);
        localErrorMap.put("lng_error_99100713", R.string.lng_error_99100713);
        localErrorMap.put("lng_error_99100714", R.string.lng_error_99100714);
        localErrorMap.put("lng_error_99100715", R.string.lng_error_99100715);
        localErrorMap.put("lng_error_99100716", R.string.lng_error_99100716);
        localErrorMap.put("lng_error_99100717", R.string.lng_error_99100717);
        localErrorMap.put("lng_error_99100718", R.string.lng_error_99100718);
        localErrorMap.put("lng_error_99100719", R.string.lng_error_99100719);
        localErrorMap.put("lng_error_99100720", R.string.lng_error_99100720);


        localErrorMap.put("lng_error_99100721", R.string.lng_error_99100721);
        localErrorMap.put("lng_error_99100722", R.string.lng_error_99100722);
        localErrorMap.put("lng_error_99100723", R.string.lng_error_99100723);
        localErrorMap.put("lng_error_99100724", R.string.lng_error_99100724);
        localErrorMap.put("lng_error_99100725", R.string.lng_error_99100725);
        localErrorMap.put("lng_error_99100726", R.string.lng_error_99100726);
        localErrorMap.put("lng_error_99100727", R.string.lng_error_99100727);
        localErrorMap.put("lng_error_99100728", R.string.lng_error_99100728);
        localErrorMap.put("lng_error_99100729", R.string.lng_error_99100729);

        localErrorMap.put("lng_error_99100800", R.string.lng_error_99100800);
        localErrorMap.put("lng_error_99100801", R.string.lng_error_99100801);
        localErrorMap.put("lng_error_99100802", R.string.lng_error_99100802);
        localErrorMap.put("lng_error_99100803", R.string.lng_error_99100803);
        localErrorMap.put("lng_error_99100804", R.string.lng_error_99100804);
        localErrorMap.put("lng_error_99100805", R.string.lng_error_99100805);
        localErrorMap.put("lng_error_99100900", R.string.lng_error_99100900);
        localErrorMap.put("lng_error_99100901", R.string.lng_error_99100901);
        localErrorMap.put("lng_error_99100902", R.string.lng_error_99100902);
        localErrorMap.put("lng_error_99100903", R.string.lng_error_99100903);
        localErrorMap.put("lng_error_99100904", R.string.lng_error_99100904);
        localErrorMap.put("lng_error_99100905", R.string.lng_error_99100905);
        // This key has far fewer digits than its neighbours, which all start with 99100. Placement
        // is irrelevant, and it is found only by the exact text "lng_error_131072".
        localErrorMap.put("lng_error_131072", R.string.lng_error_131072);
        localErrorMap.put("lng_error_99100907", R.string.lng_error_99100907);
        localErrorMap.put("lng_error_99100908", R.string.lng_error_99100908);
        localErrorMap.put("lng_error_99100909", R.string.lng_error_99100909);
        localErrorMap.put("lng_error_99100910", R.string.lng_error_99100910);
        localErrorMap.put("lng_error_99100911", R.string.lng_error_99100911);
        localErrorMap.put("lng_error_99100912", R.string.lng_error_99100912);
        localErrorMap.put("lng_error_99100913", R.string.lng_error_99100913);
        localErrorMap.put("lng_error_99100914", R.string.lng_error_99100914);
        localErrorMap.put("lng_error_99100915", R.string.lng_error_99100915);
        localErrorMap.put("lng_error_99100916", R.string.lng_error_99100916);
        localErrorMap.put("lng_error_99100917", R.string.lng_error_99100917);
        localErrorMap.put("lng_error_99100918", R.string.lng_error_99100918);
        localErrorMap.put("lng_error_99100919", R.string.lng_error_99100919);
        localErrorMap.put("lng_error_99100920", R.string.lng_error_99100920);
        localErrorMap.put("lng_error_99100921", R.string.lng_error_99100921);
        localErrorMap.put("lng_error_99100922", R.string.lng_error_99100922);
        localErrorMap.put("lng_error_99100923", R.string.lng_error_99100923);
        localErrorMap.put("lng_error_99100924", R.string.lng_error_99100924);
        localErrorMap.put("lng_error_99100925", R.string.lng_error_99100925);
        localErrorMap.put("lng_error_99200000", R.string.lng_error_99200000);
        localErrorMap.put("lng_error_99200001", R.string.lng_error_99200001);
        localErrorMap.put("lng_error_99200002", R.string.lng_error_99200002);
        // Running initMap again puts the same key with the same id, and put replaces the old
        // value. Repeat calls therefore leave the size and contents unchanged. If the same key
        // were ever put twice with different ids, the later put would win.
        localErrorMap.put("lng_error_99300000", R.string.lng_error_99300000);
    }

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
        if (alwaysTrue() && editPassword.getChecked() && isSendLog) {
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

        PackageManager pm = AKApplication.appContext.getPackageManager();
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
        return Observable.create(e -> emitBitmapFromFile(filePath, e));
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
        task.execute(new Void[0]); // the task reads its params as Void[]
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
        return onManualIdpServerResponse(serverUrl, emitter, response);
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


    // 阻塞操作使用
    @SuppressLint("CheckResult")
    public static void openFile(Activity activity, String filePath, ChatMessage cm, String fileMimeType) {
        if (FileUtil.isFileExist(filePath)) {
            // 阻塞
            Single.fromCallable(() -> resolveOpenFileInfo(filePath, fileMimeType, cm, activity)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<OpenFileInfo>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }

                @Override
                public void onSuccess(@NonNull OpenFileInfo openFileInfo) {
                    // The result arrives on the main thread after the background work. If the
                    // activity is already finishing, no dialog or activity is started from it.
                    if(activity.isFinishing()){
                        return;
                    }
                    // The progress dialog is dismissed only for ActivitySupport hosts.
                    if (activity instanceof ActivitySupport){
                        ((ActivitySupport) activity).getIBaseActivity().dismissPGDialog();
                    }
                    List<ResolveInfo> allInfo = openFileInfo.getAllInfo();
                    // When no handler list is available, the plain intent is tried directly. If
                    // nothing can handle it, only a toast is shown.
                    if (allInfo == null || allInfo.isEmpty()) {
                        try {
                            activity.startActivity(openFileInfo.getIntent());
                        } catch (ActivityNotFoundException e) {
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(
                                    StringUtils.getStrByResId(StringResourceIds.file_cannotopen)));
                        }
                        return;
                    }
                    String type = openFileInfo.getType();
                    Context applicationContext = activity.getApplicationContext();
                    // The saved choice is kept per MIME type as JSON with "pkg" and "isAlways".
                    // When isAlways is true and the package is still among the handlers, it is
                    // launched with no dialog. Otherwise it is only preselected in the chooser. If
                    // the saved package is no longer among the handlers, the chooser opens with
                    // nothing selected.
                    String selectOpenFileAppInfo = AppConfigManager.getInstance().getSelectOpenFileAppInfo(type);
                    ResolveInfo info = null;
                    "application/vnd.android.package-archive".equals(type);
                    if (!TextUtils.isEmpty(selectOpenFileAppInfo)) {
                        JSONObject jsonObject = JSON.parseObject(selectOpenFileAppInfo);
                        String pkg = jsonObject.getString("pkg");
                        boolean isAlways = jsonObject.getBoolean("isAlways");
                        if (!isAlways) {
                            for (ResolveInfo ri : allInfo) {
                                if (ri.activityInfo.packageName.equals(pkg)) {
                                    info = ri;
                                    break;
                                }
                            }
                        } else {
                            for (ResolveInfo ri : allInfo) {
                                if (ri.activityInfo.packageName.equals(pkg)) {
                                    startTargetActivityForOpenFile(activity, type, openFileInfo.uri, ri);
                                    return;
                                }
                            }
                        }
                    }

                    // If info is null, the chooser opens with no app preselected.
                    @SuppressLint("InflateParams")
                    AppChooserAdapter adapter = new AppChooserAdapter(applicationContext, allInfo);
                    adapter.setSelectedApp(info);
                    OpenFileDialog openFileDialog = new OpenFileDialog(activity);
                    openFileDialog.setUri(openFileInfo.uri);
                    openFileDialog.setType(type);
                    openFileDialog.setmAdapter(adapter);
                    openFileDialog.show();
                }

                @Override
                public void onError(Throwable e) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.abkey_update_down_firmware_error)));
                }
            });
        } else {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.file_unex)));
        }
    }

    public static void openFilePreview(Activity activity, String filePath, ChatMessage cm) {
        if (FileUtil.isFileExist(filePath)) {
            Log.w(logTag, "open file to preview1: " + filePath);
            Attachment attach = cm.getAttachment();
            boolean pdfReadMode = false;
            // The read-only flag of the attachment is used, and it is false when there is no
            // attachment.
            if (null != attach) pdfReadMode = attach.isReadOnly();
            String fileType = null;
            // The message type takes priority over file-name detection for images and videos.
            // Document types match no handler here, so nothing opens for them.
            if ("image".equals(cm.getType()))
                fileType = "picture";
            else if ("video".equals(cm.getType()))
                fileType = "video";
            else
                fileType = FileUtil.getFileType(filePath, false);

            if (fileType.equals("pdf")
                    || fileType.equals("xps")
                    || fileType.equals("epub")
                    || fileType.equals("word")
                    || fileType.equals("ppt")
                    || fileType.equals("excel")
                    || fileType.equals("document")
                    ) {
                // Document types are not previewed here
            } else if (fileType.equals("picture")) {
                Intent i = new Intent();
                ArrayList<String> mUniqueidSet = new ArrayList<String>();
                mUniqueidSet.add(cm.getUniqueId());
                i.putStringArrayListExtra("message.im.key", mUniqueidSet);
                i.putExtra("message.im.key.count", cm);
                i.putExtra("attachment.file.path.key", filePath);
                i.setClass(appContext, ChatImagePreviewActivity.class);
                startActivityWithoutAnimation(activity,i);
            } else if (fileType.equals("video")
                    || fileType.equals("audio")) {
                startVideoPreviewActivity(activity,cm, filePath);
            } else if (fileType.equals("web")
                    || fileType.equals("txt")) {
                startWebActivity(filePath, activity, true);
            } else if (fileType.equals("zip")) {
                // Vault files are copied to a temp file first. If that copy returns null, the
                // original vault path is used.
                if (FileUtil.isVaultPath(filePath)) {//如果是密保文件，先提取到缓存目录下再预览
                    File tmpFile = FileUtil.copyVaultFileToTemp(filePath);
                    if (tmpFile != null) filePath = tmpFile.getAbsolutePath();
                }
                ChatMessage chatMessage = cm;
                String filePath1 = filePath;

                // The message is put into the temp store so the folder preview can look it up by
                // unique id. The preview is launched from the main activity's base, not from the
                // activity that was passed in.
                MessageManager.addOneMsgIntoTmp(chatMessage);
                startFolderPreviewActivity(((MainActivity) AKApplication.getMainActivity()).getIBaseActivity(), chatMessage.getUniqueId(), filePath1, filePath1, "", pdfReadMode);
            } else {
                // Messages that the user manager marks as not savable are never handed to an
                // external app, and a toast is shown instead.
                if (UserManager.getInstance().JudgeReadMsgCantSave(cm)) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(
                            StringUtils.getStrByResId(StringResourceIds.dlp_file_preview_not_supported)));
                    return;
                }
                openFile(activity, filePath, cm, null);
            }
        } else {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.file_unex)));
        }
    }

    public static void openFileUnfied(Activity activity, String filePath, ChatMessage msg) {
        String filePathInner = filePath;
        boolean readOnly = false;
        if (msg.getAttachment() != null)
            readOnly = msg.getAttachment().isReadOnly();
        String srcUri = msg.getAttachment().getSrcUri();
        // An empty path falls back to the attachment's source URI. Read-only attachments stay in
        // the in-app preview, and all others go to an external app.
        if (TextUtils.isEmpty(filePath))
            filePathInner = srcUri;

        String mimeType = null;
        if ("image".equals(msg.getType()))
            mimeType = "image/*";

        if (!readOnly)
            openFile(activity, filePathInner, msg, mimeType);
        else
            openFilePreview(activity, filePathInner, msg);
    }

    private static void reportUserComplaint(Context context, String id, String type) {
        String strType = "user";
        // A type of "user" is reported as "account", and any other value as "group". For example
        // this gives type=account&targetId=<user name from the jid>&orgId=<enterprise id>,
        // appended to the report URL.
        if ("user".equals(type))
            strType = "account";
        else
            strType = "group";
        String param = String.format("type=%1$s&targetId=%2$s&orgId=%3$s", strType, StringUtils.getUserNameByJid(id), AppConfigManager.getInstance().getServer().getEnterpriseId());
        String url = AppConfig.INSTANCE.ReportSubmit() + param;
        Log.i(logTag, "complaintUser:" + url);
        startWebActivityForReport(url, context);
    }

    private static void watchUserMessages(User u, IBaseActivity baseActivity, Group g) {
        watchSomeoneMsg(u, baseActivity.getActivity(), g);
    }

    private static void setPasscodeSetTip(TextView tips, Activity la, View content, View tip, EditableTextView pc, View divider) {
        tips.setText(ResourceUtils.getString(la, StringResourceIds.lng_security_passcode_set_tip2));
        content.setVisibility(View.VISIBLE);
        tip.setVisibility(View.GONE);
        pc.setTag(ResourceIds.security_purpose, 1);
        pc.setTag(ResourceIds.security_token, "");
    }

    // The extra is hex text that encodes Base64 text. Spaces are stripped, the hex is turned into
    // a string, and that string is Base64-decoded. For example "5957 4a6a" becomes "59574a6a",
    // then "YWJj", then "abc". The result is null when the extra is empty or either decode step
    // throws.
    public static String parseOuterActionData(Intent inputIntent) {
        String data = inputIntent.getStringExtra("ak-data");
        if (TextUtils.isEmpty(data)) {
            Log.w(logTag, "ak-data is empty do not continue");
            return null;
        }
        Log.i(logTag, "check data:" + data);
        String tmp = StringHelper.hexToString(data.replaceAll(" ", ""));
        try {
            data = new String(Base64Codec.decode(tmp.getBytes("utf-8")));
        } catch (Exception n) {
            n.printStackTrace();
            data = null;
        }
        return data;
    }

    public static void pickImage(Activity activity) {
        if (activity == null) {
            Log.w(logTag, "activity is null");
            return;
        }
        // The flag is set before leaving the app for the picker. The result comes back with
        // request code 3, which the caller's result handler must match.
        AKApplication.flagK = true;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 3);
    }

    @SuppressWarnings("JavadocReference")
    public static void prepareAVCall(Activity a, String id, boolean callInGroup, boolean isEC) {
        // Nothing happens while disconnected. The EC path starts a conference with just this id
        // and skips user selection.
        if (!checkIsConnected()) return;

        if (isEC) {
            ArrayList<String> as = new ArrayList<String>();
            as.add(id);
            VoIpManager.getInstance().launchAVConference(as, null, callInGroup, isEC);
        } else {
            selectUserForAVCall(a, id, callInGroup);
        }
    }

    public static String prepareImageFileBeforeSend(String filePath) {
        String prafix = FileUtil.getExternalSDCardRootDirectory();
        // If there is no external SD root, the prefix becomes "". Every path starts with "", so
        // every file is then copied to the cache.
        if (prafix == null) prafix = "";
        if (filePath.startsWith(prafix)) {
            File tmp = new File(filePath);
            String cachePath = FileUtil.getGlobalCachePath() + tmp.getName();
            if (!filePath.equals(cachePath)) {
                try {
                    FileUtil.copyFile(tmp, cachePath);
                } catch (IOException n) {
                    n.printStackTrace();
                }
            }
            // The cache path is returned even when the copy threw, because the IOException is only
            // printed. For example "/sdcard/DCIM/a.jpg" becomes the global cache path plus
            // "a.jpg".
            filePath = cachePath;
        }

        return filePath;
    }

    public static void prepareTransmitArticle(IMMessage.ArticleMsgInfo article, Activity baseActivity) {
        if (article == null || baseActivity == null) {
            Log.w(logTag, "article or base is null:" + article);
            return;
        }
        Intent i = new Intent(baseActivity, RecentChatListActivity.class);
        i.putExtra("purpose", "dHJhbnNtaXQtYQ==");
        i.putExtra("a-m-k", (IMMessage.ArticleMsgInfo) article);
        baseActivity.startActivity(i);
    }

    public static void prepareTransmitMsg(final ChatMessage cm, Activity aiBase) {
        if (cm == null || aiBase == null) {
            Log.w(logTag, "msg is is null or base is null:" + cm);
            return;
        }
        Intent i = new Intent(aiBase, RecentChatListActivity.class);
        i.putExtra("purpose", "dHJhbnNtaXQtbmV3LW1zZw==");
        // Only the unique id travels in the intent, so the message must be in the temp store
        // before the next screen reads it.
        MessageManager.addOneMsgIntoTmp(cm);
        i.putExtra("message.im.key", cm.getUniqueId());
        aiBase.startActivity(i);
    }

    private static void addFriendByPhone(final String id, boolean isSingle) {
        final User u = UserManager.getInstance().getUserByPhone(id);
        if (u != null) {
            // A zero-length timer on the io scheduler, observed on the main thread, opens the chat
            // on a later main-thread pass rather than inside this call.
            Observable.timer(0, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mLong -> startSingleChatAfterCheck(u, isSingle, mLong));
        } else {
            long st = System.currentTimeMillis();
            Log.i(logTag, "check time-start:" + st);
            UserManager.getInstance().requestAutoAddFriend(id, null, "phone");
            // The subscription is created after the add request is sent and before
            // checkRequestAddFriend runs.
            generateAutoAddFriendSub(id, isSingle, false, null);
            UserManager.getInstance().checkRequestAddFriend();
        }
    }

    private static void kickGroupUser(final GroupUser gu, final Group g, IBaseActivity base) {
        // Kicking yourself shows the owner dialog, and kicking anyone else shows the member
        // dialog. Both dialogs require a connection.
        if (!gu.getUser().getJID().equals(UserManager.getInstance().getUserMe().getJID())) {
            if (checkIsConnected())
                showKickMemberDialog(gu, g, base);
        } else {
            if (checkIsConnected())
                showKickOwnerDialog(gu, base, g.getName());
        }
    }

    private static void dismissNightClockDialog(IBaseActivity base, Activity thisObject, View view) {
        base.dismissFullWindowDialog();
        brokeUserNightClock(thisObject, null, "", false);
    }

    private static void joinGroupByJid(final String jid, final boolean isSingle) {
        if (GroupManager.getInstance().isGroupExist(jid)) {
            Observable.timer(0, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mLong -> startGroupChatAfterCheck(jid, isSingle, mLong));
        } else {
            long st = System.currentTimeMillis();
            Log.i(logTag, "check time-start:" + st);
            GroupManager.getInstance().requestAutoJoinMUC(jid);
            // The join listener is in place before checkRequestJoinMUC is called.
            setAutoJoinMucListener(jid, isSingle);
            GroupManager.getInstance().checkRequestJoinMUC(jid);
        }
    }

    private static String updateBanSpeak(final Group g, final GroupUser gu, final boolean isBan, String name) {
        String[] tips = new String[]{"ban_speak_mems"};
        // The server receives the inverse of isBan as text, so isBan true sends "false". A null
        // jid is returned as "".
        String jid = GroupManager.getInstance().updateGroupInfoToServer(g, tips, new String[]{gu.getName(), "" + (!isBan)});
        if (jid == null) jid = "";
        return jid;
    }

    // The incoming purpose is mapped to the purpose tag stored on pc: 1 stays 1 and keeps the
    // token, 2 becomes 3, 3 becomes 4, 5 becomes 6, and any other value becomes 5. This method
    // always returns "".
    private static String showSecurityPasscodeState(View tip,
                                                    EditableTextView pc,
                                                    View confirm,
                                                    View cancel,
                                                    View content,
                                                    View identityVerify,
                                                    View divider,
                                                    View error,
                                                    TextView tips,
                                                    Activity thisObject,
                                                    IBaseActivity base,
                                                    Integer purpose,
                                                    String token) {
        tip.setVisibility(View.GONE);
        pc.setText("");
        if (purpose == 1) {
            confirm.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            identityVerify.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
            tips.setText(ResourceUtils.getString(thisObject, StringResourceIds.lng_security_passcode_set_tip2));

            pc.setTag(ResourceIds.security_purpose, 1);
            pc.setTag(ResourceIds.security_token, token);
        } else if (purpose == 2 || purpose == 3) {
            content.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            identityVerify.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            tips.setText(ResourceUtils.getString(thisObject, StringResourceIds.lng_security_identity_verify_passcode_tip1));
            pc.setTag(ResourceIds.security_purpose, purpose == 2 ? 3 : 4);
        } else if (purpose == 5) {
            content.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            identityVerify.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            tip.setVisibility(View.GONE);
            pc.setTag(ResourceIds.security_purpose, 6);
            tips.setText(ResourceUtils.getString(thisObject, StringResourceIds.lng_security_identity_verify_passcode_tip1));
        } else {
            content.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            identityVerify.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            tip.setVisibility(View.VISIBLE);
            // Only in this branch is the tip shown and clickable, and clicking it closes the
            // full-window dialog.
            tip.setOnClickListener(view -> dismissNightClockDialog(base, thisObject, view));
            tips.setText(ResourceUtils.getString(thisObject, StringResourceIds.lng_security_identity_verify_passcode_tip1));
            pc.setTag(ResourceIds.security_purpose, 5);


            // Only purpose 4 tries biometrics. The stored pair holds the encrypted body in first
            // and the IV in second, both as Base64. thisObject must be a FragmentActivity. Any
            // failure is only logged, and the passcode view stays usable.
            if (purpose == 4 && PrivateInfoManager.Companion.getInstance().isUseBiometric()) {     //生物验证
                android.util.Pair<String, String> obj = AppConfigManager.getInstance().getBiometricDate(UserManager.getInstance().getUserMe().getName());
                if (obj != null) {
                    try {
                        Log.i(logTag, "onAuthenticationSucceeded get biometric data");
                        byte[] iv = Base64Codec.decode(obj.second);
                        byte[] edBody = Base64Codec.decode(obj.first);


                        AkeyChatUtils.verifyBiometric((FragmentActivity) thisObject, iv, new BiometricAuthCallback(edBody, pc));
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        }
        return "";
    }

    public static Observable<Object> recogniseCardInfo(IMMessage.CardInfo cardInfo, IBaseActivity baseActivity) {
        Log.i(logTag, "recognise card info:" + cardInfo.toString());
        String cardType = cardInfo.cardType;
        final String id = cardInfo.akeyId;
        final String name = cardInfo.name;
        baseActivity.showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.searching), true);

        // A group that is not known locally is queried only while the XMPP connection is
        // effective. In every other case, including an unknown card type, the error observable is
        // returned.
        if ("single".equals(cardType)) {
            return Observable.just(id).map(jid -> getOrFetchUser(name, jid));
        } else if ("group".equals(cardType)) {
            Group group = GroupManager.getInstance().getGroupBySimpleName(name);
            if (group != null) {
                return Observable.create(emitter -> emitGroup(group, emitter));

            } else if (XmppConnectionManager.Companion.getInstance().isEffective()) {
                return Observable.just("")
                        .map(jid -> queryStrangeGroup(name, jid));
            }
        } else if ("channel".equals(cardType)) {
            return ChannelManager.getSingleton().searchChannelFromServer(name,
                    Akeychat.ChannelQueryRequestType.ChannelInnerIdType)
                    .map(objs -> findChannelByName(name, objs));
        } else if ("bot".equals(cardType)) {
            return BotManager.getSingleton().searchBotFromServer(name,
                    Akeychat.BotQueryRequestType.BotInnerIdType)
                    .map(objs -> findBotByName(name, objs));
        }
        return Observable.create(emitter -> throwCannotReadCard(emitter));
    }

    public static void recogniseQRCode(String picturePath, IBaseActivity base, Activity thisObject) {
        base.showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.recognising_qr__code));
        // QR decoding runs on the io thread, and the result is handled on the main thread.
        QRCodeUtil.recognizeQRCode(picturePath)
                .flatMap(path -> flatRecognisedData(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(generateUGCHandleSubscriber(base, thisObject, false, null));
    }

    public static void registerNewReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the flag overload is used. Registering as not exported keeps broadcasts from
        // other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= 33)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
    }

    // ak is used as a regular expression, not literal text. For example replaceAll("a.b", ".")
    // returns "", because "." matches every character.
    public static String replaceAll(String str, String ak) {
        return str.replaceAll(ak, "");
    }

    // Keys s1 to s7 map to button values 6, 8, 1, 5, 2, 3 and 4 in that order. Changing the order
    // changes what each reported key means. Nothing is reported when there is no context.
    public static void reportNotifySetting() {
        if (AppContextHolder.get() == null) return;
        HashMap params = new HashMap<>();
        params.put("s1", "" + getButtonValue(6));
        params.put("s2", "" + getButtonValue(8));
        params.put("s3", "" + getButtonValue(1));
        params.put("s4", "" + getButtonValue(5));
        params.put("s5", "" + getButtonValue(2));
        params.put("s6", "" + getButtonValue(3));
        params.put("s7", "" + getButtonValue(4));
        AKCCheckPoint.aliyunLog(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_NOTIFY_SETTING.getValue());
    }
    public static ObservableCallback<String> autoJoinMucListener;

    /**
     * Builds the listener that runs once an automatic group join finishes. It opens the chat only
     * if the group is now in the local group list. The pending auto-join request is cleared before
     * the chat starts. The lock is considered only when the group exists.
     */
    private static void setAutoJoinMucListener(String groupName, boolean startLock) {
        autoJoinMucListener = new ObservableCallback<String>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.w(logTag, "check time-on error:" + System.currentTimeMillis());
            }

            @Override
            public void onNext(String s) {
                Log.i(logTag, "auto join muc complete");
                if (GroupManager.getInstance().isGroupExist(groupName)) {
                    Activity resumedActivity = AKApplication.getTopActivity();
                    if (resumedActivity != null) {
                        /*如果群聊存在的话，那么就开启该群聊*/
                        GroupManager.getInstance().clearAutoJoinMUCRequest();
                        // The simple name is turned back into the full group name before the chat
                        // screen opens.
                        AkeyChatUtils.startChatActivity(resumedActivity, StringUtils.getGroupNameBySimpleName(groupName), null, "group", null);
                    } else {
                        Log.w(logTag, "activity size error");
                    }
                    if (startLock) {
                        AKeyManager.getInstance().maybeStartLock();
                    }
                } else {
                    Log.w(logTag, "do not exist in my group list:" + groupName);
                }
            }
        };
    }

    /**
     * 禁言或者解禁操作，包括逻辑判断和弹窗提示
     *
     * @param activity    BaseActivity
     * @param mucGroup    group
     * @param logo        group user
     * @param isBan       是否禁言
     */
    private static void banOrCancelGroupUser2(IBaseActivity activity, Group mucGroup, GroupUser logo, boolean isBan) {
        // Off-server mode shows the server-off dialog and returns before any connection check.
        // When checkIsConnected returns false, nothing more happens here.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity.getActivity());
            return;
        }
        if (checkIsConnected()) {
            activity.showPGDialog(R.string.please_wait);
            // The update runs on an IO thread and the result is delivered on the main thread, so
            // BanSpeakObserver can touch the UI and dismiss the progress dialog.
            Observable.just("ban or cancel")
                    .map(aVoid ->
                            updateBanSpeak(mucGroup, logo, isBan, aVoid)
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BanSpeakObserver(activity, isBan, mucGroup, logo));
        }
    }

    /**
     * The dialog is cancelled first, then a non-null callback always gets false.
     */
    private static void cancelDialogWithCallback(Callback callback, DialogInterface dialog) {
        dialog.cancel();
        if (callback != null) {
            callback.invoke(false);
        }
    }



    public static void saveAsMsgAttachment(ChatMessage chatMessage) {
        Observable.create((ObservableOnSubscribe<String>) emitter ->
                saveAttachToFolder(chatMessage, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObservableCallback<String>() {
                    @Override
                    public void onNext(String s) {
                        Log.i(logTag, "onNext");
                        // An empty or invalid path is only logged; the media store insert and the
                        // toast still go ahead.
                        if (TextUtils.isEmpty(s) || !FileUtil.checkPathValid(s)) {
                            Log.w(logTag, "illegal state:" + s);
                        }
                        String finalMsgForShow = null;
                        // Images and videos are registered with the media store so they show up in
                        // the gallery. The GIF flag comes from the attachment's akc type.
                        if ("image".equals(chatMessage.getType())) {
                            boolean isGif = "image/gif".equals(chatMessage.getAttachment().getAkcType());
                            FileUtil.insertIntoMediaStore(appContext, false, isGif, s, System.currentTimeMillis());

                            finalMsgForShow = StringUtils.getStrByResId(R.string.image_has_saved_as) + FileUtil.getSaveAttachImagePath() + StringUtils.getStrByResId(R.string.folder);
                        } else if ("video".equals(chatMessage.getType())) {
                            FileUtil.insertIntoMediaStore(appContext, true, false, s, System.currentTimeMillis());
                            finalMsgForShow = StringUtils.getStrByResId(R.string.video_has_saved_as) + FileUtil.getSaveAttachVideoPath() + StringUtils.getStrByResId(R.string.folder);
                        } else if ("audio".equals(chatMessage.getType())) {
                            finalMsgForShow = StringUtils.getStrByResId(R.string.audio_has_saved_as) + FileUtil.getSaveAttachAudioPath() + StringUtils.getStrByResId(R.string.folder);
                        } else if ("file".equals(chatMessage.getType())) {
                            // A "file" message whose path is an image is registered as an image.
                            // Any other file goes through insertMediaStore.
                            if (ImageUtil.isImage(s)) {
                                FileUtil.insertIntoMediaStore(appContext, false, false, s, System.currentTimeMillis());
                            } else{
                                FileUtil.insertMediaStore(appContext,s);
                            }
                            finalMsgForShow = StringUtils.getStrByResId(R.string.file_has_saved_as) + FileUtil.getSaveAttachFilePath() + StringUtils.getStrByResId(R.string.folder);
                        }

                        // For any message type not handled above, finalMsgForShow is still null
                        // when the toast event is sent.
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(finalMsgForShow));
                        Log.i(logTag, "save attach success");
                    }
                });
    }

    public static Observable<String> saveWebViewBitmap(Bitmap bitmap, String title) {
        // No scheduler is set, so the save runs on whichever thread subscribes.
        return Observable.just(bitmap).map(bitmap1 ->saveBitmapToGallery(title, bitmap1));
    }

    public static void securityExit(Activity context, IBaseActivity baseActivity, boolean destroyOldVersion) {
		/* 设置标记位退出 */
		VoIpManager.setIsWantLogout(true);
		// Only the first listed activity that is not context gets hidden. The loop stops after
		// that one.
		List<WeakReference<Activity>> activityList = AKApplication.getActivityList();
		if (activityList != null) {
			for (WeakReference<Activity> ref : activityList) {
                Activity originActivity = ref.get();
				if (originActivity != context) {
                    originActivity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                    originActivity.getWindow().getDecorView().setBackgroundResource(R.color.transparent_absolute);
                    break;
				}
			}
		}
        // The exiting progress dialog is skipped when the activity reports destroy-old-version.
        if (!baseActivity.isDestroyOldVersion()) {
            baseActivity.showPGDialog(ResourceUtils.getString(context, R.string.exiting_mixin));
        }
		// The exit thread starts whether or not any activity was hidden.
		new SecurityExitThread(context, 1, destroyOldVersion, true).start();
	}

    public static void selectUserForAVCall(Activity context, String aimGroup, boolean isVideo) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("purpose", "voip_call");
        intent.putExtra("aim_group", aimGroup);
        intent.putExtra("is_video", isVideo);
        context.startActivity(intent);
    }

    public static void selfDestruct(String message) {
        /* 设置标记位退出 */
        VoIpManager.setIsWantLogout(true);
        // The top activity is made invisible and covered by a progress dialog that cannot be
        // cancelled. The exit thread still starts when there is no top activity, and then gets
        // null.
        Activity ac = AKApplication.getTopActivity();
        if (ac != null) {
            ac.getWindow().getDecorView().setVisibility(View.INVISIBLE);
            ac.getWindow().getDecorView().setBackgroundResource(R.color.transparent_absolute);
            AKeyPGDialog pgDialog = new AKeyPGDialog(ac);
            pgDialog.setHintText(message);
            pgDialog.setCancelable(false);
            pgDialog.show();
        }
        new SecurityExitThread(ac, 1, true, true, true).start();
    }

    public static void sendAKShareContent(ActivitySupport activitySupport, String to, String type, Intent intent) {
        sendMediaObservable(Observable.create((ObservableOnSubscribe<ChatMessage>) emitter ->
                        emitAKShareMsg(to, type, intent, emitter)),
                activitySupport, to, type);
    }

    public static void sendAkeyIMMessage(ActivitySupport activitySupport, String to, Uri intent, String type, String jidForTakePic, Intent intentCopy, boolean secure) {
        Observable<ChatMessage> observable;
        // Text shares with no Uri, or a Uri with an empty path, are built straight from the copied
        // intent. Everything else first resolves the Uri to a file path.
        if (type != null && type.contains("text") && (intent == null || TextUtils.isEmpty(intent.getPath()))) {
            observable = Observable.create(emitter -> emitShareMsg(type, to, jidForTakePic, intentCopy, emitter));
        } else {
            observable = getFilePathByUri(activitySupport, intent)
                    .map(s -> generateShareMsgIfAllowed(secure, type, to, jidForTakePic, intentCopy, s));

        }
        sendMediaObservable(observable, activitySupport, to, jidForTakePic);
    }

    public static void sendCard(IBaseActivity activity, User user) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity.getActivity());
            return;
        }
        String recipient = user.getJID();
        // Cards cannot be sent to the assistant account; a toast explains why and nothing is sent.
        if (isAKeyAssistant(recipient)) {
            activity.showToast(ResourceUtils.getString(activity.getActivity(), R.string.card_customerservice_hint, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user)));
            return; /*mixin助手不能被发送*/
        }
        try {
            ChatMessage chatMessage = new ChatMessage();/*构造消息体*/
            JSONObject json = new JSONObject();
            // The key is the part of the JID before "@", e.g. "u1@host" gives "u1".
            chatMessage.setWith(recipient.split("@")[0]);/*设置key*/
            chatMessage.setReadStatus("read");/*设置已读未读状态*/
            chatMessage.setDir("send_message");/*设置是否为发送的消息*/
            chatMessage.setFrom(UserManager.getInstance().getUserMe().getJID());/*设置消息来源*/
            chatMessage.setType("card");/*设置消息类型，即为卡片信息*/
            chatMessage.setDestroy("never_burn");
            chatMessage.setmAttention(null);
            chatMessage.setTime(TimeUtils.getDate(TimeUtils.getRightTime()));
            chatMessage.setTimestamp("" + TimeUtils.getRightTime());
            chatMessage.setSecurity("encryption");
            MessageManager.setSecurity(chatMessage, true);
            // The unique id must be set before setForwardTip, which is keyed by it.
            chatMessage.setUniqueId(StringUtils.genMessageUniqueId());
            String serverId = null;
            String name = user.getName();
            // A name of the form "name#server" is split, e.g. "x#s1" gives name "x" and serverId
            // "s1". For "x#", split returns one element, so the name stays as is and serverId
            // stays null. A name without "#" takes the current enterprise id.
            if (!TextUtils.isEmpty(user.getName()) && user.getName().contains("#")) {
                String[] split = user.getName().split("#");
                if (split.length > 1) {
                    name = split[0];
                    serverId = split[1];
                }
            } else {
                serverId = EnterpriseManager.getInstance().getCurrentEnterpriseInfo().enterpriseID;
            }
            json.put("name", name);
            json.put("nickname", user.getDisplayName());
            json.put("akeyid", user.getAkeyId());
            json.put("photo_thumb_url", user.getHeadImgThumb());
            json.put("card_type", "single");
            // serverId is left out of the card JSON when it is null or empty.
            if (!TextUtils.isEmpty(serverId))
                json.put("serverId", serverId);
            chatMessage.setContent(json.toJSONString());
            chatMessage.loadsCardInfo(json.toString());
            GlobalValueProvider.setForwardTip(chatMessage.getUniqueId(), R.string.dialog_share_card);
            prepareTransmitMsg(chatMessage, activity.getActivity());
        } catch (Exception e) {
            Log.e(logTag, e.getMessage() + "");
        }
    }

	/**
	 * 设置textView的颜色渐变效果
	 */
	public static void setGradientText(TextView view, String gradientText, int[] gradientColorList) {
		SpannableString sp = new SpannableString(gradientText);
		// The gradient is vertical, from y=0 to the text size. Null positions spread the colours
		// evenly, and CLAMP repeats the edge colours beyond that range.
		Shader shader = new LinearGradient(0f, 0f, 0f, view.getTextSize(), gradientColorList, null, Shader.TileMode.CLAMP);
		// The span's white is only a base colour. updateDrawState replaces it with the shader, so
		// the gradient is what gets drawn.
		ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE) {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setShader(shader);
			}
		};
		// INCLUSIVE_INCLUSIVE lets text inserted at either end pick up the gradient.
		sp.setSpan(span, 0, sp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		view.setText(sp);
	}

    /**
     * 设置搜索框带图标的提示文字
     */
    public static void setSearchBoxHint(EditText view) {
        Context context = view.getContext();
        String hint = ResourceUtils.getString(context, R.string.search);
        Drawable drawable = context.getResources().getDrawable(R.drawable.search_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ImageSpan imageSpan = new ImageSpan(drawable);
        // The leading space is the placeholder character that the ImageSpan over range 0..1 draws
        // the search icon onto.
        String text = " " + hint;
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        view.setHint(spannableString);
    }

    public static void setTextColor(TextView textView, int colorResId) {
        if (textView == null) {
            return;
        }
        // getColor(int, Theme) exists only from API 23; older versions use the deprecated
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextColor(textView.getResources().getColor(colorResId, null));
        } else {
            textView.setTextColor(textView.getResources().getColor(colorResId));
        }
    }

    public static void shareToPhone(String path,Context context){
        //分享至其他应用
        Intent intent = new Intent();
        // NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_SEND);
        //存在文件的uri
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * country is expected as {code, name}. Without it, the name comes from the region lookup, then
     * the stored country name, then the lookup by code.
     */
    public static void showCountryName(TextView phone_code_text, String[] country) {
        ForegroundColorSpan fColorSpan = new ForegroundColorSpan(Color.parseColor("#33383D"));
        ForegroundColorSpan fColorSpan2 = new ForegroundColorSpan(Color.parseColor(AKApplication.isDarkModel() ? "#ffffff" : "#8E9194"));
        String number = "";
        String name = "";
        if (country != null) {
            number = country[0];
            name = country[1];
        } else {
            List<String> local = AKApplication.getCountryDateByRegion(AppConfigManager.getInstance().getCountryRegion());
            number = AppConfigManager.getInstance().getCountryCode();
            if (null != local) {
                name = local.get(0);
            } else if (!TextUtils.isEmpty(AppConfigManager.getInstance().getCountryName())) {
                name = AppConfigManager.getInstance().getCountryName();
            } else {
                name = (String) AKApplication.getCountryDate(number).get(0);
            }
        }
        // The result reads "name +code", e.g. name "X" and code "1" give "X +1".
        String countryDetial = String.format("%s +%s", name, number);
        SpannableString style = new SpannableString(countryDetial);
        phone_code_text.setText(style);
    }


    public static void showDeleteUserFolderDialog(String folderId,IBaseActivity activity,ActivityCallback callback) {
        Context context = activity.getContext();
        activity.showAlertDialog(ResourceUtils.getString(context, R.string.lng_session_folder_longpress_action_del),
            ResourceUtils.getString(context, R.string.lng_session_folder_del_alert),
            ResourceUtils.getString(context, R.string.delete),
            ResourceUtils.getString(context, R.string.cancel),
            R.color.cancel_read,R.color.bonchat_text_black,
            v -> deleteUserFolderWithDialog(activity, context, folderId,callback, v),
            v -> dismissAlert(activity,v));
    }

    public static void showDialog(OtherBoxNotice otherBoxNotice, Activity topActivity) {
        Log.i(logTag, "show dialog is " + otherBoxNotice);
        if (topActivity == null) topActivity = AKApplication.getTopActivity();
        // Notices with an empty server id are dropped before any event is sent.
        if (TextUtils.isEmpty(otherBoxNotice.getNotice().getServerId())) {
            Log.i(logTag, "OtherBoxNotice server id is empty," + otherBoxNotice);
            return;
        }
        EventBusHelper.sendEvent(new EventMessage());
        Akeychat.NoticeType noticeType = otherBoxNotice.getNotice().getNoticeType();
        // Apply and rejected notices notify listeners. Only apply adds a pending entry, keyed by
        // server id. A later cancel notice removes that same key.
        if (noticeType == Akeychat.NoticeType.interconnection_rejected || noticeType == Akeychat.NoticeType.interconnection_apply) {
            if (noticeType == Akeychat.NoticeType.interconnection_apply) {
                ServerInfo serverInfo = new ServerInfo(otherBoxNotice.getNotice().getServerId(), otherBoxNotice.getNotice().getContent(), true, true, OtherBoxAdapter.Companion.getPENDING(), 1, 0);
                AppConfigManager.getInstance().getCurrentWaitDealServerInfo().put(serverInfo.getServer_id(), serverInfo);
            }
            EventBusHelper.sendEvent(new InterconnectionNoticeEvent());
        }
        //假如是对方取消申请的话，那么就直接取消掉Pending状态
        if (noticeType == Akeychat.NoticeType.interconnection_cancel) {
            AppConfigManager.getInstance().getCurrentWaitDealServerInfo().remove(otherBoxNotice.getNotice().getServerId());
        } else {
            // When no dialog can be shown, the notice is kept in AppConfigManager.otherBoxNotice,
            // except while AddBoxActivity is on top. Every other non-cancel notice takes the
            // banner path.
            if (!isNotRestrictedActivity(topActivity)) {
                if (!(topActivity instanceof AddBoxActivity))
                    AppConfigManager.otherBoxNotice = otherBoxNotice;
                Log.i(logTag, "judgeCanShowFloatDialogInActivity is false");
            } else {
                List<View> showingDialogs = new ArrayList<>();
                if (topActivity != null && !topActivity.isFinishing()) {
                    ViewGroup topRoot = (ViewGroup) topActivity.getWindow().getDecorView();
                    // Walks the decor view's children from the end. A child that is null or has no
                    // tag throws NullPointerException, which is caught and skipped.
                    for (int i = topRoot.getChildCount(); i >= 0; i--) {
                        try {
                            View childAt = topRoot.getChildAt(i);
                            if ("dialog_tag".equals(childAt.getTag().toString())) {
                                showingDialogs.add(topRoot.getChildAt(i));
                            }
                        } catch (NullPointerException ne) {
                            continue;
                        }
                    }
                    // The banner task gets the views tagged "dialog_tag" that were found above and
                    // is posted to the UI thread.
                    topActivity.runOnUiThread(new NoticeBannerTask(topRoot, topActivity, otherBoxNotice, showingDialogs));
                }
            }
        }
    }

    public static void showDialogChooseImage(IBaseActivity activity) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity.getActivity());
        }else {
            // Passing null uses the overload's default handling.
            showDialogChooseImage(activity,null);
        }
    }

    public static void showKickMemberDialog(GroupUser groupUser, Group group, IBaseActivity activity) {
        // Null arguments are logged and ignored, so no dialog appears.
        if (groupUser == null || group == null || activity == null) {
            Log.w(logTag, "some var is null,pls check them");
            return;
        }
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity.getActivity());
            return;
        }
        AKeyDialog dialog = new AKeyDialog(activity.getActivity());
        dialog.setTitle(DisplayNameHelper.getUserDisplayNameWithGroupProhibit(groupUser, group));
        dialog.setMessage(ResourceUtils.getString(activity.getContext(), R.string.kick_member_confirm));
        dialog.setCanceledOnTouchOutside(true)
            .setPositiveButton(ResourceUtils.getString(activity.getContext(), R.string.yes), v ->
                onKickMemberConfirm(dialog, groupUser, group, activity, v))
            .setNegativeButton(ResourceUtils.getString(activity.getContext(), R.string.no), v -> onDialogDismissClick(dialog, v));
        dialog.show();
    }
    public static void showKickOwnerDialog(GroupUser groupUser, IBaseActivity activity,String owner) {
        if (groupUser == null || owner == null || activity == null) {
            Log.w(logTag, "some var is null,pls check them");
            return;
        }
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity.getActivity());
            return;
        }
        AKeyDialog dialog = new AKeyDialog(activity.getActivity());
        dialog.setTip(ResourceUtils.getString(activity.getContext(), R.string.group_owner_kickout));
        dialog.setCanceledOnTouchOutside(true)
                .setPositiveButton(ResourceUtils.getString(activity.getContext(), R.string.yes),v->onDestroyGroupClick(dialog,owner,activity,v))
                .setNegativeButton(ResourceUtils.getString(activity.getContext(), R.string.no), v -> onCloseDialogClick(dialog, v));
        dialog.show();
    }



    public static void showRemoteDestroyTimesUpLimitDialog(Activity activity) {
        Log.w(logTag,"show remote destroy");
    }

    public static void showSecurityCodeDialog(Activity activity,int stringId) {
		showSecurityCodeDialog(activity, stringId,null);
	}

	/**
	 * 服务器关闭时的提示弹窗
	 */
	public static void showServerOffDialog(Context activity) {
		AKeyDialog dialog = new AKeyDialog(activity);
		dialog.setTitle(ResourceUtils.getString(activity, R.string.lng_setting_nicklock_access_title));
		// The dialog message is the second value of the current server status.
		dialog.setMessage((CharSequence) AppConfigManager.getInstance().getCurrentServerStatus().getSecond());
		dialog.setPositiveButton(ResourceUtils.getString(activity, R.string.system_hint_3), v->dismissDialog3(dialog,v));
		dialog.show();
	}

	public static void showSipTimesUpLimitDialog(Activity activity) {
        Log.w(logTag,"show sip time up");
	}


	public static void showToast(int resId) {
		showToast(ResourceUtils.getString(AKApplication.getResourceForString(), resId));
	}

    public static void showUnstableTimesUpLimitDialog(final Activity activity){
        Log.w(logTag,"show unstable time up");
    }

    public static void showUnlockUserWorkLockDialog(List<Akeychat.MFAInfo> mfaInfos, final boolean from61Suo,
                                                     String lockCurrentUserJid, final Activity activity,
                                                    Callback callback){
        // An empty list shows no dialog. The list itself must not be null, because isEmpty is
        // called on it.
        if (mfaInfos.isEmpty()){
            Log.i(logTag,"showUnlockUserWorkLockDialog failed ,list is empty");
            return;
        }
        IBaseActivity iBa;
        // Only these two activity kinds provide an IBaseActivity. Any other activity gets no
        // dialog, and nothing is logged.
        if (activity instanceof ActivitySupport){
            iBa = ((ActivitySupport) activity).getIBaseActivity();
        }else if (activity instanceof OldActivity){
            iBa = ((OldActivity) activity).getIBaseActivity();
        }else {
            return ;
        }
        final IBaseActivity iBaseActivity = iBa;
        View view = activity.getLayoutInflater().inflate(ResourceIds2.user_clock_verification_dialog, null);
        View viewByIdChoose = view.findViewById(ResourceIds.layout_choose);
        View viewByIdVerify = view.findViewById(ResourceIds.layout_identify);
        View btnEmail = view.findViewById(ResourceIds.btn_email);
        View btnPhone = view.findViewById(ResourceIds.btn_phone);
        EditableTextView txtCode = (EditableTextView) view.findViewById(ResourceIds.txt_code);
        // Only email and phone entries reveal a button, and other MFA types are ignored. The entry
        // is stored as the button's tag, so a later entry of the same type replaces an earlier
        // one.
        for (Akeychat.MFAInfo mfaInfo : mfaInfos) {
            if (mfaInfo.getMfaType().getNumber() == Akeychat.MFAType.MFA_EMAIL.getNumber()){
                btnEmail.setVisibility(View.VISIBLE);
                btnEmail.setTag(mfaInfo);
            }else if (mfaInfo.getMfaType().getNumber() == Akeychat.MFAType.MFA_PHONE.getNumber()){
                btnPhone.setVisibility(View.VISIBLE);
                btnPhone.setTag(mfaInfo);
            }
        }
        view.findViewById(ResourceIds.cancel).setOnClickListener(v -> dismissFullWindow(iBaseActivity,v));
        TextView txtSend = (TextView) view.findViewById(ResourceIds.txt_send);
        CountDownTextView txtRetry = (CountDownTextView) view.findViewById(ResourceIds.txt_retry);
        // One listener drives both the first code request and the retry countdown, and it switches
        // the dialog from the choose view to the verify view.
        GetCodeClickListener countDownGetCodeListener = new GetCodeClickListener(iBaseActivity,
                                   activity, txtSend, txtCode,
                                   viewByIdChoose, viewByIdVerify,
                                   txtRetry);
        txtRetry.setOnClickListener(countDownGetCodeListener);
        txtRetry.setEnableColor(ContextCompat.getColor(activity, ColorRes2.bonchat_enable_gray));
        txtRetry.setColor(ContextCompat.getColor(activity, ColorRes2.blue_bonchat));
        txtRetry.setIngText(StringResourceIds.lng_nicklock_unlock_verify_regetcode_countdown);
        txtRetry.setRetryText(ResourceUtils.getString(activity,StringResourceIds.lng_nicklock_unlock_verify_regetcode));
        txtCode.setInputBoxNum(4);
        // The watcher gets the flag, the locked user and the callback, so the result of the
        // entered code is handled there rather than here.
        txtCode.addTextChangedListener(new MfaCodeWatcher(txtCode,iBaseActivity,activity,
                                      from61Suo,lockCurrentUserJid, callback));
        txtCode.setBoxColor(Color.parseColor("#dce1e5"));
        txtCode.setBoxRadius(8f);
        txtCode.setCursorVisible(false);
        // Email and phone share this listener, and the chosen MFA entry travels through the
        // clicked button's tag.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMfaInfoItemClick(txtRetry, v);
            }
        };
        btnEmail.setOnClickListener(clickListener);
        btnPhone.setOnClickListener(clickListener);
        iBaseActivity.showFullWindowDialog(view);
    }

    public static void start61SuoSelectUserActivity(IBaseActivity base,
                                                    ArrayList<String> forbiddenJids, int maxCount,
                                                    boolean resetAlreadySelected, String adminLevel,
                                                    String lockedCurUser){
        Intent intent = new Intent();
        intent.setClass(appContext, UserListActivity.class);
        intent.putExtra("purpose","select_any_users");
        intent.putExtra("is_61_suo",true);
        intent.putExtra("key_61_suo_level",adminLevel);
        intent.putExtra("key_61_suo_cur_user",lockedCurUser);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER",resetAlreadySelected);
        intent.putExtra("EXTRA_INT_MAX_COUNT",maxCount);
        intent.putStringArrayListExtra("forbidden_list",forbiddenJids);
        // The result comes back to the activity's onActivityResult under request code 16, and the
        // handler there must use the same code.
        startActivityForResult(base.getActivity(), intent, 16);
    }

    /**
     * 跳转聊天页面
     */
    public static void startAChatActivity(String name, int chatType, String[] tempName, Activity activity) {
        Intent intent = new Intent();
        // tempName must hold at least one element, because index 0 is always read.
        intent.putExtra("will_position_msg_id", tempName[0]);
        // Single chats convert the name to a jid and groups convert the simple name. Channel and
        // bot names are passed unchanged. Any other chatType sets no target class.
        if (chatType == 1) {
            intent.putExtra("aim_user", StringUtils.getJidByName(name));
            intent.putExtra("message.prop.chattype", "single");
            intent.setClass(appContext, ChatActivity.class);
        } else if (chatType == 2) {
            intent.putExtra("aim_group", StringUtils.getGroupNameBySimpleName(name));
            intent.putExtra("message.prop.chattype", "group");
            intent.setClass(appContext, GroupChatActivity.class);
        } else if (chatType == 3) {
            intent.putExtra("aim_user", name);
            intent.putExtra("message.prop.chattype", "channel");
            intent.setClass(appContext, ChatActivity.class);
        } else if (chatType == 4){
            intent.putExtra("aim_user",name);
            intent.putExtra("message.prop.chattype","bot");
            intent.setClass(appContext,ChatActivity.class);
        }
        // CLEAR_TOP finishes the activities above an existing instance of the target so that it is
        // reused instead of stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The security mode is captured at launch time, not read later by the opened screen.
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        activity.startActivity(intent);
    }

    /**
     * 开启服务.
     */
    public static void startAKCoreService(Context con) {
        Log.debug(logTag,"current activity size is " + (AKApplication.getTopActivity()==null?"0":AKApplication.getTopActivity().getClass().getName()));
        // With IS_L set, on first login and with no activity on top, the plain service start is
        // always dropped. Only the foreground variant may run, and only if foreground mode is on.
        if (AKApplication.IS_L && AKApplication.isFirstLogin() && AKApplication.getTopActivity() == null) {
            if (AppConfigManager.getInstance().isOpenForeground()) {
                Log.i(logTag, "startAKCoreServiceForVoip startAKCoreService for xiaomi or isOpenForeground");
                AKApplication.foregroundServiceMode = true;
                startAKCoreServiceForVoip(con);
            }
            Log.i(logTag,"drop startAKCoreService");
            return;
        }

        // Foreground mode takes over completely, and the plain startService below is never
        // reached.
        if (AppConfigManager.getInstance().isOpenForeground()) {
            Log.i(logTag, "startAKCoreService for isOpenForeground");
            AKApplication.foregroundServiceMode = true;
            startAKCoreServiceForVoip(con);
            return;
        }
        Intent i = new Intent(con, AKCoreService.class);
        i.putExtra("launch-mode", "key.check.self");
        try {
            con.startService(i);
        } catch (Exception e) {
            Log.e(logTag, "start service failed,reason is " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void startAKCoreServiceForFCM(Context con, String message_type, String message_body) {
        Intent i = new Intent(con, AKCoreService.class);
        i.putExtra("launch-mode", "key.check.self");
        // Empty type or body values are left out of the intent rather than sent as empty extras.
        if (!TextUtils.isEmpty(message_type)) {
            i.putExtra("asim_message_type", message_type);
        }
        if (!TextUtils.isEmpty(message_body)) {
            i.putExtra("asim_message_body", message_body);
        }
        try {
            // This only logs whether the audio permission is held. The start below happens either
            // way.
            Log.debug(logTag,"startAKCoreServiceForVoip:"+judgeThePermission(android.Manifest.permission.RECORD_AUDIO));
            con.startService(i);
        } catch (Exception e) {
            Log.e(logTag, "start service failed,reason is " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void startAKCoreServiceForVoip(Context con) {
        Intent i = new Intent(con, AKCoreService.class);
        i.putExtra("launch-mode", "key.check.self");
        try {
            Log.debug(logTag,"startAKCoreServiceForVoip:"+judgeThePermission(android.Manifest.permission.RECORD_AUDIO));
            // On Android 14 and later, when the record-audio permission is missing or IS_L is set,
            // the service is started as a plain service. The foreground flags are also switched
            // off, so later calls to startAKCoreService skip the foreground path.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && (!judgeThePermission(android.Manifest.permission.RECORD_AUDIO) || AKApplication.IS_L)){
                AppConfigManager.getInstance().setOpenForeground(false);
                AppConfigManager.getInstance().setHadStartForeground(false);
                AKApplication.foregroundServiceMode = false;
                con.startService(i);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // From Android 8 on, startForegroundService is required for a foreground start.
                // The service must then call startForeground within the system's time limit.
                con.startForegroundService(i);
            }else {
                con.startService(i);
            }
        } catch (Exception e) {
            Log.e(logTag, "start service failed,reason is " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 用于聊天界面或者其他界面的跳转
     */
    public static void startActivityWithoutAnimation(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            Log.w(logTag, "illegal params:" + activity + "," + intent);
            return;
        }
        activity.startActivity(intent);
        // Passing 0,0 disables the transition animation for this launch.
        activity.overridePendingTransition(0, 0);
    }

    public static void startApprovalNotificatinActivity(final Activity activity) {
        Intent intent = new Intent(appContext, ApprovalNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startArticleListActivity(Activity activity, String label) {
        Intent intent = new Intent(activity, ArticleListActivity.class);
        // This extra key is also used for the channel jid in startChannelInfoActivity, so the
        // receiving screens read the same key.
        intent.putExtra("12CFF710F2357181",label);
        startActivityForResultDefault(activity,intent);
    }

    public static void startArticleViewActivity(final IMMessage.ArticleMsgInfo articleMsgInfo, Activity activity){
        if (activity==null||articleMsgInfo==null){
            Log.w(logTag,"illegal params for start article activity");
            return ;
        }
        Intent intent = new Intent(activity,WebViewActivity.class);
        intent.putExtra("purpose","5ededa3c69349f30");
        intent.putExtra("a-m-k",articleMsgInfo);
        activity.startActivity(intent);
    }

    public static void startBotChatActivity(Activity activity,String botJid, ChatMessage draftMessage,String purpose){
        Intent intent = new Intent(appContext,ChatActivity.class);
        intent.putExtra("message.prop.chattype","bot");
        intent.putExtra("aim_user",botJid);
        // A draft is registered in the temporary message store and also passed in the intent under
        // message.im.key.
        if (draftMessage!=null){
            MessageManager.addOneMsgIntoTmp(draftMessage);
            intent.putExtra("message.im.key", draftMessage);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        intent.putExtra("purpose",purpose);
        startActivityForResultDefault(activity,intent);
        // activity must not be null, because it is dereferenced after the launch.
        activity.overridePendingTransition(0, 0);
    }

    public static void startBotInfoActivity(Activity activity,String botJid){
        Intent intent = new Intent(activity,BotInfoActivity.class);
        intent.putExtra("40AD75F28615AD86",botJid);
        startActivityForResultDefault(activity,intent);
    }

    public static void startBotListActivity(Activity activity){
        Intent intent = new Intent(activity, BotListActivity.class);
        startActivityForResultDefault(activity,intent);
    }

    public static void startCallPhone(IBaseActivity base,String telephone){
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + telephone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResultDefault(base.getActivity(),intent);
    }


    public static void startChannelChatActivity(Activity activity,String channelJid, ChatMessage draftMessage,String purpose){
        Intent intent = new Intent(appContext,ChatActivity.class);
        intent.putExtra("message.prop.chattype","channel");
        intent.putExtra("aim_user",channelJid);
        if (draftMessage!=null){
            MessageManager.addOneMsgIntoTmp(draftMessage);
            intent.putExtra("message.im.key", draftMessage);
            // Channels refuse file and card drafts. A toast is posted and no chat opens, even
            // though the draft was already added to the temporary store above.
            if ("file".equals(draftMessage.getType()) || "card".equals(draftMessage.getType())){
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(
                        StringUtils.getStrByResId(StringResourceIds.channel_not_support_the_msg)));
                return ;
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        intent.putExtra("purpose",purpose);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startChannelInfoActivity(Activity activity,String channelJid){
        Intent intent = new Intent(activity,ChannelInfoActivity.class);
        intent.putExtra("12CFF710F2357181",channelJid);
        startActivityForResultDefault(activity,intent);
    }

    public static void startChannelListActivity(Activity activity) {
        Intent intent = new Intent(activity, ChannelListActivity.class);
        startActivityForResultDefault(activity,intent);
    }

    public static void startChatActivity(Activity fromActivity, String name, final ChatMessage tempMsg, String nick,String purpose) {
        startChatActivity(fromActivity,name,tempMsg,nick,null,purpose);
    }

    public static void startChooseDepartmentActivity(IBaseActivity base) {

        Intent intent = new Intent();
        intent.setClass(appContext, OrganizationSelectActivity.class);
        intent.putExtra("purpose","choose_department");
        startActivityForResultDefault(base.getActivity(),intent);
    }

    public static void startChooseEnterpriseActivity(Activity activity,String purpose) {
        if(activity == null){
            Log.w(logTag,"last activity is null");
            return;
        }
        Intent intent = new Intent(activity, NewChooseEnterpriseActivity.class);
        // The purpose extra is omitted when it is null, so the target screen sees it as absent.
        if(purpose != null) {
            intent.putExtra("purpose",purpose);
        }
        activity.startActivity(intent);
    }

    public static void startCloudDriverActivity(IBaseActivity base, String purpose, String with, long requestFlag,
                                                boolean openCloudTab) {
        Context context = base.getContext();
        Intent intent = new Intent(context, AttachManageActivity.class);
        intent.putExtra("purpose", purpose);
        intent.putExtra("with", with);
        // directory_id is only sent for the cloud-check purpose, and requestFlag is ignored for
        // other purposes.
        if ("ak_cloud_check".equals(purpose)) {
            intent.putExtra("directory_id",requestFlag);
        }
        if (openCloudTab){
            intent.putExtra("flag",2);
        }
        startActivityForResultDefault(base.getActivity(),intent);
    }

    public static void startFeedBackActivity(Activity lastActivity, String name, String jid, ChatMessage feedbackMsg) {
        // The event is posted before the launch, so listeners react even if starting the screen
        // fails.
        EventBusHelper.sendEvent(new HasInfoEvent());
        Intent intent = new Intent(appContext, ChatActivity.class);
        intent.putExtra("message.prop.chattype", "feedback");
        intent.putExtra("aim_user", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        intent.putExtra("purpose",jid);
        if(feedbackMsg != null) {
            MessageManager.addOneMsgIntoTmp(feedbackMsg);
            intent.putExtra("message.im.key", feedbackMsg);
        }
        AkeyChatUtils.startActivityForResultDefault(lastActivity,intent);
        lastActivity.overridePendingTransition(0, 0);
    }

    public static void startFileDownloadActivity(IBaseActivity base,int defaultIndex){
        if (base==null){
            Log.w(logTag,"illegal params for start article activity");
            return ;
        }
        Intent intent = new Intent(base.getContext(), FileDownloadActivity.class);
        intent.putExtra("DEFAULT_FRAGMENT", defaultIndex);
        startActivityForResultDefault(base.getActivity(),intent);
    }

    public static void startFilePickActivity(Activity activity, String fileTye) {
        // The flag is set before the try, so it stays set even if no picker can be started.
        AKApplication.flagK = true;
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // A null type accepts any MIME type. CATEGORY_OPENABLE limits the results to content
            // that can be opened as a stream.
            if (null == fileTye) {
                intent.setType("*/*");
            } else {
                intent.setType(fileTye);
            }
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The picked file arrives in onActivityResult under request code 13.
            activity.startActivityForResult(intent, 13);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startFolderPreviewActivity(IBaseActivity base,final String msgKey,final String userJid,final boolean onlyRead){
        Intent intent = new Intent(base.getContext(),FolderPreviewActivity.class);
        intent.putExtra("message.im.key",msgKey);
        intent.putExtra("folder_key",userJid);
        intent.putExtra("only_read",onlyRead);
        startActivityForResultDefault(base.getActivity(),intent);
    }

    public static void startGroupInfoOrGroupPreviewActivity(Activity activity, final String groupJid){
        if(activity == null || TextUtils.isEmpty(groupJid)){
            Log.w(logTag,"illegal params:" + groupJid);
            return;
        }
        Intent intent = new Intent();
        // A group that is not known locally opens the preview screen, and a known group opens its
        // info screen. Both read the jid from aim_group.
        if(!GroupManager.getInstance().isGroupExist(groupJid)){
            intent.setClass(activity,GroupPreviewActivity.class);
            intent.putExtra("aim_group",groupJid);
        }else {
            intent.setClass(activity,GroupInfoActivity.class);
            intent.putExtra("aim_group",groupJid);
        }
        activity.startActivity(intent);
    }

    public static void startGroupReviewActivity(IBaseActivity base,String groupJib){
        Intent intent = new Intent(base.getActivity(), GroupReviewActivity.class);
        intent.putExtra("aim_group", groupJib);
        startActivityForResultDefault(base.getActivity(),intent);
    }

    public static void startImageActivityOpenFile(Activity activity,String filePath){
        openImageActivity(activity,filePath,"file");
    }

    public static void startImageActivityOpenHttp(Activity activity,String filePath){
        openImageActivity(activity,filePath,"http");
    }

    public static void startImageChooseActivity(final File article, final IBaseActivity base, final Callback resultCallback) {
        // The rotation check runs on the io scheduler, and the result is handled on the main
        // thread because it touches the UI.
        checkImageRotation(base.getContext(), article).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new observer.ObservableCallback<File>() {

                    @Override
                    public void onNext(File file) {
                        if (article == null || base == null) {
                            Log.w(logTag, "article or base is null:" + base);
                            if (resultCallback != null) {
                                // On missing input, the callback receives an empty string instead
                                // of a path.
                                resultCallback.invoke("");
                            }
                            return;
                        }
                        Intent intent = new Intent(base.getContext(), ImageSelectPreviewActivity.class);
                        ArrayList<String> pickPhotos = new ArrayList<>(1);
                        pickPhotos.add(article.getAbsolutePath());
                        intent.putStringArrayListExtra("photodata", pickPhotos);
                        // The chosen photo is returned under request code 17.
                        base.getActivity().startActivityForResult(intent, 17);
                        base.dismissPGDialog();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The progress dialog is shown when the subscription starts. The next and
                        // error paths dismiss it.
                        base.showPGDialog(ResourceUtils.getString(base.getContext(), StringResourceIds.handling_picture_hint));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed rotation check also reports an empty string to the callback.
                        if (resultCallback != null) {
                            resultCallback.invoke("");
                        }
                        base.dismissPGDialog();
                    }
                });
    }

    public static void startInputPasswordActivity(IBaseActivity base,String purpose){
        Intent intent = new Intent(base.getContext(), InputPasswordActivity.class);
        intent.putExtra("purpose",purpose);
        startActivityForResultDefault(base.getActivity(),intent);
    }

    public static void startInputPhoneActivity(IBaseActivity base,String purpose){
        Intent intent = new Intent(base.getContext(), InputPhoneActivity.class);
        intent.putExtra("purpose",purpose);
        startActivityForResultDefault(base.getActivity(),intent);
    }

    public static void startInputProfilesActivity(IBaseActivity base,String purpose){
        Intent intent = new Intent(base.getContext(), InputProfilesActivity.class);
        intent.putExtra("purpose",purpose);
        startActivityForResultDefault(base.getActivity(),intent);
    }

    public static void startInputSMSCodeActivity(IBaseActivity base,String purpose){
        Intent intent = new Intent(base.getContext(), InputSMSCodeActivity.class);
        intent.putExtra("purpose",purpose);
        startActivityForResultDefault(base.getActivity(),intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void startJobService(IBaseActivity base) {
        // Nothing is done unless the app is exempt from battery optimization.
        if (!isIgnoringBatteryOptimizations()) {
            Log.w(logTag, "not ignore battery optimize cancel job service");
            return;
        }
        // The scheduler is fetched once and kept in the static field for later calls.
        if(jobScheduler == null) {
            jobScheduler = (JobScheduler) base.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
    }

    public static void startLabelActivity(IBaseActivity base) {
        if (base == null) {
            Log.w(logTag, "parent activity is null return");
            return;
        }
        // In off-server mode, a dialog is shown instead of the label screen.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(base.getActivity());
            return;
        }
        Intent intent = new Intent(base.getContext(), LabelActivity.class);
        startActivityForResultDefault(base.getActivity(),intent);
    }
    
    /**
     * Builds the entry intent for AKeyLauncherActivity. A non-null feature_intent rides along as a
     * Parcelable extra under "enter_main_activity_purpose_key". With null, the launcher intent
     * carries no extra.
     */
    public static void startLauncherActivityIntent(Intent feature_intent, Context initialActivity){
        Intent intent =new Intent(initialActivity, AKeyLauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if(feature_intent != null){
            Parcelable p = feature_intent;
            intent.putExtra("enter_main_activity_purpose_key",p);
        }
        initialActivity.startActivity(intent);
    }

    /**
     * Same hand-off as startLauncherActivityIntent, but with NEW_TASK alone and no ACTION_MAIN or
     * CATEGORY_LAUNCHER.
     */
    public static void startLauncherActivityIntentForMeizu(Intent feature_intent, Context initialActivity){
        Intent intent =new Intent(initialActivity, AKeyLauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(feature_intent != null){
            Parcelable p = feature_intent;
            intent.putExtra("enter_main_activity_purpose_key",p);
        }
        initialActivity.startActivity(intent);
    }

    public static void startNewBroadcastActivity(Activity activity, ArrayList<String> aim_user_list){
        Intent intent = new Intent(activity, NewBroadcastActivity.class);
        intent.putExtra("aim_user_list",aim_user_list);
        activity.startActivity(intent);
    }
    /**
     * Passing 0,0 to overridePendingTransition turns off the switch animation. CLEAR_TOP reuses an
     * existing instance already in the stack.
     */
    public static void startNotificatinListActivity(Activity activity){
        Intent it =new Intent(appContext, NotificationListActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(it);
        activity.overridePendingTransition(0,0);
    }
    /**
     * A null parent only logs and returns, because there is no activity to start from.
     */
    public static void startOrgEditActivity(String purpose,Activity parentActivity){
        if (parentActivity == null){
            Log.w(logTag,"parent activity is null return");
            return;
        }
        Intent it =new Intent(parentActivity,OrganizationEditActivity.class);
        it.putExtra("purpose",purpose);
        parentActivity.startActivity(it);
    }
    public static void startOutsideWeb(String url,Activity activity){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        activity.startActivity(intent);
    }
    public static void startQRCodeActivity(Activity activity,String type,String name,String info){
        Intent intent = new Intent();
        intent.setClass(appContext, QRCodeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("info", info);
        intent.putExtra("name", name);
        startActivityForResultDefault(activity,intent);
    }

    /**
     * This is evaluated before the permission check, so its result is known before deciding
     * between starting the scanner and asking for the camera.
     */
    public static void startQRCodeScanActivity(@NonNull IBaseActivity baseActivity, final String purpose){
        String string=ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.boxtalk_request_camera,AKApplication.getAppName());
        final boolean b = handlePermissionDenied(baseActivity, string, Manifest.permission.CAMERA, true);
        if (judgeThePermission(Manifest.permission.CAMERA)){
            Intent intent = new Intent(baseActivity.getContext(), CaptureActivity.class);
            intent.putExtra("purpose",purpose);
            startActivityForResultDefault(baseActivity.getActivity(),intent);
        }else {
            if (b) {
                // The subscription is disposed at ON_DESTROY. The cast requires getActivity() to
                // be a LifecycleOwner, otherwise a ClassCastException is thrown here.
                baseActivity.requestPermission(Manifest.permission.CAMERA).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) baseActivity.getActivity(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(new rx.RxObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean value) {
                                if (value){
                                    Intent intent = new Intent(baseActivity.getContext(), CaptureActivity.class);
                                    intent.putExtra("purpose",purpose);
                                    startActivityForResultDefault(baseActivity.getActivity(),intent);
                                }else {
                                    // A denial is stored in MMKV under the permission name as the
                                    // key, set to false.
                                    AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA,false);
                                }
                            }
                        });
            }
        }
    }
    public static void startSearchActivity(Activity activity,String type,boolean isClassify){
        Intent it = new Intent(activity,SearchActivity.class);
        it.putExtra("search_type",type);
        it.putExtra("EXTRA_IS_CLASSIFY",isClassify);
        activity.startActivity(it);
        activity.overridePendingTransition(0,0);
    }
    /**
     * Request code 25 marks the country-picker result.
     */
    public static void startSelectCountry(Activity activity){
        Intent intent=new Intent(activity, SelectCountryActivity.class);
        startActivityForResult(activity,intent,25);
    }
    /**
     * This shares request code 16 with startSelectUserActivity, so a handler for 16 must accept
     * either source. The list is drawn from the group's members, excludes the current user and the
     * forbidden list, and is capped at EXTRA_INT_MAX_COUNT.
     */
    public static void startSelectGroupMembers4DLP(IBaseActivity baseActivity, String group_jid, ArrayList<String> list, int EXTRA_INT_MAX_COUNT){

        Intent intent_select_contact =new Intent();
        intent_select_contact.setClass(appContext, UserListActivity.class);
        intent_select_contact.putExtra("purpose","select_any_users");
        intent_select_contact.putExtra("aim_group",group_jid);
        intent_select_contact.putExtra("radioMode",false);
        intent_select_contact.putStringArrayListExtra("forbidden_list",list);
        intent_select_contact.putExtra("EXTRA_INT_MAX_COUNT",EXTRA_INT_MAX_COUNT);
        intent_select_contact.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER",true);
        intent_select_contact.putExtra("extra_back_text",ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.group_member));
        intent_select_contact.putExtra("extra_data_source","ds_group_members");
        intent_select_contact.putExtra("extra_remove_me",true);
        startActivityForResult(baseActivity.getActivity(),intent_select_contact, 16);
    }

    @SuppressLint("CheckResult")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void startSelectImageActivity(IBaseActivity baseActivity, String purpose, int maxNum) {
        if (baseActivity == null){
            Log.w(logTag,"i-base is null do not start select image activity");
            return;
        }
        // A result of 0 means storage access must be requested first. Any other value opens the
        // grid directly.
        final int permissionsResult = checkPermissionsResult();
        if (permissionsResult == 0){
            String string = ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.boxtalk_request_store, AKApplication.getAppName());
            if(handlePermissionDenied(baseActivity, string, Manifest.permission.WRITE_EXTERNAL_STORAGE, true)){
                // The grid is opened from the permission result inside openImageGridForPermission,
                // not here.
                getRequestWriteAndReadPermissions(baseActivity.getRxPermissions()).subscribe(integer -> {
                    openImageGridForPermission(baseActivity, purpose, maxNum, integer);
                });
            }
        }else{
            Intent intent = new Intent(baseActivity.getContext(), ImageGridViewActivity.class);
            if (!TextUtils.isEmpty(purpose))
                intent.putExtra("purpose", purpose);
            // A negative maxNum leaves the extra out, so the grid falls back to its own limit. An
            // empty purpose is skipped the same way.
            if (maxNum >= 0)
                intent.putExtra("maxNum", maxNum);
            // Only a result of 2 sets this flag to true.
            intent.putExtra("READ_MEDIA_VISUAL_USER_SELECTED", permissionsResult == 2);
            baseActivity.getActivity().startActivityForResult(intent, 17);
        }
    }
    /**
     * Request code 16 is shared with startSelectGroupMembers4DLP.
     */
    public static void startSelectUserActivity(IBaseActivity baseActivity, ArrayList<String> forbiddenList, boolean radio_mode){
        Intent intent_select_contact =new Intent();
        intent_select_contact.setClass(appContext, AddressBookActivity.class);
        intent_select_contact.putExtra("purpose","select_any_users");
        intent_select_contact.putExtra("radioMode",radio_mode);
        intent_select_contact.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER",true);
        intent_select_contact.putStringArrayListExtra("forbidden_list",forbiddenList);
        startActivityForResult(baseActivity.getActivity(),intent_select_contact,16);
    }
    /**
     * An empty or null msg sends no body. The number is placed after "smsto:" without any change.
     */
    public static void startSendSMS(Activity activity, String number,String msg){
        Intent intent=new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+number));
        if (!TextUtils.isEmpty(msg)){
            intent.putExtra("sms_body",msg);//短信内容
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
    /**
     * Both arguments are required. If either is null, the call is logged and nothing starts.
     */
    public static void startShareWebViewActivity(Akeychat.AKWebShare exter_web_share, Activity activity){
        if (activity == null || exter_web_share == null){
            Log.w(logTag,"illegal params for start article activity");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose","ak-share-web");
        intent.putExtra("ak-s-w-k", exter_web_share);
        activity.startActivity(intent);
    }
    public static void startSonicWebActivity(String url,int pushNumber,Activity activity){
        if (activity == null || url == null ){
            Log.w(logTag,"illegal params for start article activity");
            return;
        }

    }
    /**
     * Opens the file in the exact app the caller resolved. Failures are caught and logged,
     * including a null resolveInfo or a component that cannot be started.
     */
    public static void startTargetActivityForOpenFile(Activity activity,String mimetype, Uri data, ResolveInfo resolveInfo){
        try {
            Intent intent =new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Lets the chosen app read a content Uri it does not own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.name));
            intent.setDataAndType(data,mimetype);
            activity.startActivity(intent);
        }catch (Exception e){
            Log.e(logTag,"startTargetActivityForOpenFile failed,reason is "+e.getMessage());
            e.printStackTrace();
        }

    }
    public static void startUserInfoActivity(Activity activity, String user_jid){
        if (activity == null || TextUtils.isEmpty(user_jid)) {
            Log.w(logTag,"illegal params:"+user_jid);
            return;
        }
        // The user's own JID opens ProfileActivity with no extras. Every other JID opens
        // UserInfoActivity.
        if (UserManager.getInstance().isUserMebyJID(user_jid)){
            activity.startActivity(new Intent(activity,ProfileActivity.class));
        }else {
            Intent it =new Intent(activity,UserInfoActivity.class);
            // True only when the request comes from the QR scanner screen.
            it.putExtra("is_scan_add",activity instanceof CaptureActivity);
            it.putExtra("aim_user",user_jid);
            it.setClass(appContext,UserInfoActivity.class);
            activity.startActivity(it);
        }
    }

    /**
     * The message is parked in MessageManager's temporary store before the activity starts, so the
     * intent carries only its unique id as the key.
     */
    public static void startVideoPreviewActivity(Activity activity, ChatMessage chatMessage){
        Intent intent_video_play = new Intent();
        MessageManager.addOneMsgIntoTmp(chatMessage);
        intent_video_play.putExtra("message.im.key",chatMessage.getUniqueId());
        intent_video_play.setClass(appContext,VideoPreviewActivity.class);
        activity.startActivity(intent_video_play);
    }

    @SuppressLint("CheckResult")
    public static void startVideoRecord(IBaseActivity baseActivity){
        if (baseActivity == null){
            Log.w(logTag,"illegal activity");
            return;
        }
        // Both audio and camera are needed. Audio is asked for first, and the camera is asked for
        // only from requestCameraPermission.
        final boolean judgeThePermission1 = judgeThePermission(Manifest.permission.RECORD_AUDIO);
        final boolean judgeThePermission2 = judgeThePermission(Manifest.permission.CAMERA);
        if (judgeThePermission1 && judgeThePermission2){
            Intent intent = new Intent();
            intent.setClass(appContext, NewMediaRecordActivity.class);
            intent.putExtra("oem", "zenchat");
            baseActivity.getActivity().startActivityForResult(intent, 14);
            baseActivity.getActivity().overridePendingTransition(0,0);
        }else {
            String string1=ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.boxtalk_request_audio,AKApplication.getAppName());
            final boolean b1 = handlePermissionDenied(baseActivity, string1, Manifest.permission.RECORD_AUDIO, true);
            if (!judgeThePermission1) {
                if (b1) {
                    // The 300 ms pause runs on the io scheduler, so the main thread is not
                    // blocked. The result is switched back to the main thread before the camera
                    // step.
                    baseActivity.getRxPermissions().request(Manifest.permission.RECORD_AUDIO).observeOn(Schedulers.io()).map(new Function<Boolean, Boolean>() {
                        @Override
                        public Boolean apply(@NonNull Boolean aBoolean) throws Exception {
                            Thread.sleep(300);
                            return aBoolean;
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(permissionRes -> {
                        onRecordAudioPermissionResult(baseActivity,permissionRes);
                    });
                }
            }else {
                String string=ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.boxtalk_request_camera,AKApplication.getAppName());
                if (handlePermissionDenied(baseActivity, string, Manifest.permission.CAMERA, true)) {
                    baseActivity.getRxPermissions().request(Manifest.permission.CAMERA).subscribe(permissionRes -> {
                        startMediaRecordOnCameraGranted(baseActivity,permissionRes);
                    });
                }
            }
        }
    }
    public static void startVoIPInviteActivity(Activity activity, String aimGroup){
        Intent intent_voip_invite=new Intent(activity, UserListActivity.class);
        intent_voip_invite.putExtra("purpose","voip_invite");
        intent_voip_invite.putExtra("aim_group",aimGroup);
        activity.startActivity(intent_voip_invite);
    }
    public static void startVoterActivity(Activity activity, long vote_uid, GroupUser aim_user, String aim_jid1){
        // A vote_uid of -1 means there is no vote, and nothing is started. aim_user must be
        // non-null because getName() is called on it.
        if (vote_uid == -1)
            return;
        Intent intent=new Intent(activity, VoterActivity.class);
        intent.putExtra("aim_user",aim_user.getName());
        intent.putExtra("aim_group",aim_jid1);
        intent.putExtra("vote_id",vote_uid);
        activity.startActivity(intent);
    }
    public static void startWebActivity(String url, Activity activity){
        if (activity == null || url == null ){
            Log.w(logTag,"illegal params for start article activity");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose","ak-url");
        intent.putExtra("ak-url-k",url);
        activity.startActivity(intent);
    }
    public static void startWebActivityForBotMenu(String url, Activity activity){
        if (activity == null || url == null ){
            Log.w(logTag,"illegal params for start bot menu activity");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose","bot-menu");
        intent.putExtra("ak-url-k",url);
        activity.startActivity(intent);
    }
    /**
     * Appends the parameters with '&', so url is expected to already carry a query. For example,
     * "r?id=7" becomes "r?id=7&headerMobileBar=false&lang=" followed by getLan().
     */
    public static void startWebActivityForReport(String url,Context context){
        if (context == null ){
            Log.w(logTag,"illegal params for start article activity");
            return;
        }
        String now_url = url+ "&headerMobileBar=false&lang=" + getLan();

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("purpose","ak-url");
        intent.putExtra("ak-url-k",now_url);
        intent.putExtra("web_report",true);
        context.startActivity(intent);
    }
    public static void startWebActivityForWorkSpace(String url, Activity activity){
        if (activity == null || url == null ){
            Log.w(logTag,"illegal params for start workspace activity");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose","work-space");
        intent.putExtra("ak-url-k",url);
        activity.startActivity(intent);
    }

    public static void startWorkflowApplyActivity(@NonNull String baseId, @NonNull Activity activity){
        Intent intent = new Intent(appContext, WorkflowApplyActivity.class);
        intent.putExtra("purpose", baseId);
        startActivityForResultDefault(activity,intent);
    }
    /**
     * Request code 15 marks the workflow selection result.
     */
    public static void startWorkflowSelectActivity(@NonNull String flowname, @NonNull String baseId, @NonNull Activity activity) {
        Intent intent = new Intent(appContext, WorkflowSelectActivity.class);
        intent.putExtra(AppConstants.passWorkflowId, flowname);
        intent.putExtra(AppConstants.passBaseId, baseId);
        startActivityForResult(activity,intent,15);
    }
    public static void startZMWebActivity(String url, Activity activity,String title,String chat_type){
        if (activity == null || url == null ){
            Log.w(logTag,"illegal params for start article activity");
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("purpose","ak-url");
        intent.putExtra("ak-url-k",url);
        intent.putExtra("name-key",title);
        intent.putExtra("chat_type",chat_type);
        activity.startActivity(intent);
    }
    /**
     * finishAllActivityExceptMainActivity returns the surviving activity or null. MainActivity is
     * started only when nothing survives or the survivor is finishing. Otherwise the remaining
     * activity is left as it is.
     */
    public static void switchToMainActivity(Activity myContext) {
       Activity activity= AKApplication.finishAllActivityExceptMainActivity();
       if (activity==null){
           Intent it =new Intent(myContext,MainActivity.class);
           it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
           myContext.startActivity(it);
       }else {
           if (activity.isFinishing()) {
               Intent it =new Intent(myContext,MainActivity.class);
               it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
               myContext.startActivity(it);
           }
       }

    }
    /**
     * Fallback order is: group member name, then the cached user's nickname, then the "account was
     * logged out" text.
     */
    private static String getMemberDisplayName(Group group, String alteredTargetNames, Activity parentActivity) {
        GroupUser groupUserByName = group.getMemberByName(alteredTargetNames);
        String display_name ;
        if (null != groupUserByName){
            display_name = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(groupUserByName);
        }else {
            User user=UserManager.getInstance().getUserInfoByName(alteredTargetNames, false, false);
            if (user != null) {
                display_name=user.getNickName();
            }else {
                display_name=ResourceUtils.getString(parentActivity, StringResourceIds.the_account_was_logout);
            }

        }
        return display_name;
    }
    private static ObservableSource flatRecognisedQRCode(String s) {
        return flatRecognisedQRCodeData(s);
    }
    private static void dismissDialog3(AKeyDialog dialog_for_want_chat, View view) {
        dialog_for_want_chat.dismiss();
    }
    /**
     * Any existing file at destUri is deleted first, so the crop writes to a fresh file.
     */
    public static void toCrop(Uri sourceUri, Uri destUri, Activity activity) {
        File mCropFile = new File(destUri.getPath());
        if (mCropFile.exists()) {
            mCropFile.delete();
        }
        UCrop.Options options = new UCrop.Options();
        //设置是否显示圆形裁剪框
        options.setCircleDimmedLayer(true);
        options.setShowCropGrid(false);
        options.setShowCropFrame(false);
        // A 16:16 ratio is square. Output is capped at 500x500, and the result returns to the
        // activity's onActivityResult.
        UCrop.of(sourceUri, destUri)
                .withAspectRatio(16, 16)
                .withMaxResultSize(500, 500)
                .withOptions(options)
                .start(activity);
    }
    /**
     * The purpose value is passed exactly as written and must match what RecentChatListActivity
     * compares against. Request code 19 identifies the result.
     */
    public static void toRecentChatListForTransmit(IBaseActivity baseActivity) {
        Intent i = new Intent();
        i.setClass(appContext, RecentChatListActivity.class);
        i.putExtra("purpose", "dHJhbnNtaXRfbXNncw==");
        startActivityForResult(baseActivity.getActivity(),i,19);
    }
    /**
     * 将反馈内容写入文件并转发
     */
    public static void transmitReviewFeedback(final Group group, final Akeychat.MucReviewInfo mucReviewInfo, final Activity activity){
        if (mucReviewInfo == null){
            Log.w(logTag,"info is empty");
            return;
        }
        if (group == null){
            Log.w(logTag,"your group is null pls check it");
            return;
        }
        Akeychat.MucReviewResult result = mucReviewInfo.getResult();
        if (result == null){
            Log.w(logTag,"empty result");
            showToast(StringResourceIds.nothing_feedback);
            return;
        }
        List<Akeychat.UserMucReviewResult> userReviewResultListList = result.getUserReviewResultListList();
        if (userReviewResultListList == null || userReviewResultListList.size() == 0){
            Log.w(logTag,"empty vote list");
            showToast(StringResourceIds.nothing_feedback);
            return;
        }
        // The builder stays null until the first non-empty feedback, so a null builder after the
        // loop means there is nothing to forward.
        StringBuilder builder = null;
        for (Akeychat.UserMucReviewResult review : userReviewResultListList) {
            if (!review.hasFeedback()){
                continue;
            }
            String feedBack = review.getFeedback();
            if (TextUtils.isEmpty(feedBack)){
                continue;
            }
            if (builder == null){
                builder = new StringBuilder();
            }
            // 投票人名：内容
            String voterNick = getMemberDisplayName(group, review.getReviewer(), activity);
            //不处理了，直接追加吧
            builder.append(voterNick);
            builder.append(" : ");
            builder.append(feedBack);
            // Each entry is "nick : text" followed by a blank line.
            builder.append("\r\n\r\n");
        }
        if (builder == null){
            showToast(StringResourceIds.nothing_feedback);
            return;
        }
        String subject = mucReviewInfo.getSubject();
        subject = handleFileName(subject);
        // The subject is cut to 64 characters before formatting. The "-n" suffix added below comes
        // after the cut, so names with a suffix can run longer.
        subject = subject.length() > 64 ? subject.substring(0,64) : subject;
        String fileName =  String.format(StringUtils.getStrByResId(StringResourceIds.feedback_x_sub),subject);
        String fpath = FileUtil.getFilePathByWith(group.getName());
        File f = new File(fpath + fileName);
        // This picks the first free name: "subj", then "subj-1", "subj-2", and so on. The file
        // that is written never already exists.
        int i = 1;
        while (f.exists()){
            String tmpSub = subject + "-" + i;
            fileName = String.format(StringUtils.getStrByResId(StringResourceIds.feedback_x_sub),tmpSub);
            i ++;
            f = new File(fpath + fileName);
        }
        try {

            // Vault paths are written as raw bytes through the vault manager's mapped path. Other
            // paths go through FileUtil.write with append set to false.
            if (FileUtil.isVaultPath(f.getPath())){
                ImageUtil.write(new File(FileUtil.vaultManager.getPath(f.getPath())),builder.toString().getBytes());
            }else {
                FileUtil.write(f,new String(builder.toString().getBytes(),"utf-8"),false);
            }
        } catch (Exception e) {
            // A failed write is only logged. The file message is still built and forwarded below.
            e.printStackTrace();
        }
        Log.i("xyzfile","f path is " + f.getPath() + ",** ab is " + f.getAbsolutePath()+ ", exist is " + FileUtil.isFileExist(f.getPath()) + FileUtil.isFileExist(f.getAbsolutePath()));
        // The message points at the path chosen above and is marked "never_burn".
        ChatMessage tmpMsg = MessageManager.getInstance().generateOneFileMessage(f.getPath(), null,
                null,
                "never_burn",
                "",
                null,
                false,
                false);
        prepareTransmitMsg(tmpMsg,activity);
    }

    /**
     * Downloads the source of an image attachment if needed, then collects the message. Runs on
     * the io scheduler while a progress dialog is shown.
     */
    public static void transmitToAKCloud(final ChatMessage msg, final IBaseActivity baseActivity) {
        if (baseActivity != null){
            baseActivity.showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.please_wait),true);
        }
        Observable.just(msg).map(new Function<ChatMessage, ChatMessage>() {
            @Override
            public ChatMessage apply(@io.reactivex.annotations.NonNull ChatMessage chatMessage) throws Exception {
                // msg and chatMessage are the same object here, because the chain starts from
                // Observable.just(msg).
                String type = msg.getType();
                if (msg.getAttachment() != null && "image".equals(type)) {
                    boolean success = FileUtil.downloadImageSource(msg);
                    if (!success) {
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.download_failed)));
                        // Throwing here stops the chain before collectMessage runs. onError then
                        // closes the progress dialog.
                        throw new Exception();
                    }
                }
                return chatMessage;
            }
        }).map(message -> collectMessage(msg, message))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChatMessage>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
            }

            @Override
            public void onNext(ChatMessage chatMessage) {
                // Logs whether this callback runs on the main thread, which observeOn(mainThread)
                // should guarantee.
                Log.i(logTag,"collect over,is main:" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                if (baseActivity != null){
                    baseActivity.dismissPGDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (baseActivity != null){
                    baseActivity.dismissPGDialog();
                }
            }

            @Override
            public void onComplete() {
                if (baseActivity != null){
                    baseActivity.dismissPGDialog();
                }
            }
        });
    }
    public static void transmitVoteFeedback(Group group, Akeychat.MucVoteInfo mucVoteInfo, Activity activity) {
        if (mucVoteInfo == null){
            Log.w(logTag,"info is empty");
            return;
        }
        if (group == null){
            Log.w(logTag,"your group is null pls check it");
            return;
        }
        Akeychat.MucVoteResult result = mucVoteInfo.getResult();
        if (result == null){
            Log.w(logTag,"empty result");
            showToast(StringResourceIds.nothing_feedback);
            return;
        }
        List<Akeychat.UserMucVoteResult> userVoteResultList = result.getUserVoteResultListList();
        if (userVoteResultList == null || userVoteResultList.size() == 0){
            Log.w(logTag,"empty vote list");
            showToast(StringResourceIds.nothing_feedback);
            return;
        }
        // Same rules as the review version: the builder stays null until the first non-empty
        // feedback.
        StringBuilder builder = null;
        for (Akeychat.UserMucVoteResult userMucVoteResult : userVoteResultList) {
            if (!userMucVoteResult.hasFeedback()){
                continue;
            }
            String feedBack = userMucVoteResult.getFeedback();
            if (TextUtils.isEmpty(feedBack)){
                continue;
            }
            if (builder == null){
                builder = new StringBuilder();
            }
            // 投票人名：内容
            String voterNick = getMemberDisplayName(group, userMucVoteResult.getVoter(), activity);
            //不处理了，直接追加吧
            builder.append(voterNick);
            builder.append(" : ");
            builder.append(feedBack);
            builder.append("\r\n\r\n");
        }
        if (builder == null){
            showToast(StringResourceIds.nothing_feedback);
            return;
        }
        String subject = mucVoteInfo.getSubject();
        subject = handleFileName(subject);
        // The same 64-character cut and "-n" naming as in transmitReviewFeedback.
        subject = subject.length() > 64 ? subject.substring(0,64) : subject;
        String fileName =  String.format(StringUtils.getStrByResId(StringResourceIds.feedback_x_sub),subject);
        String fpath = FileUtil.getFilePathByWith(group.getName());
        File f = new File(fpath + fileName);
        int i = 1;
        while (f.exists()){
            String tmpSub = subject + "-" + i;
            fileName = String.format(StringUtils.getStrByResId(StringResourceIds.feedback_x_sub),tmpSub);
            i ++;
            f = new File(fpath + fileName);
        }
        try {
            if (FileUtil.isVaultPath(f.getPath())){
                ImageUtil.write(new File(FileUtil.vaultManager.getPath(f.getPath())),builder.toString().getBytes());
            }else {
                FileUtil.write(f,new String(builder.toString().getBytes(),"utf-8"),false);
            }
        } catch (Exception e) {
            // A failed write is only logged, and the message is still forwarded.
            e.printStackTrace();
        }
        ChatMessage tmpMsg = MessageManager.getInstance().generateOneFileMessage(f.getPath(), null,
                null,
                "never_burn",
                "",
                null,
                false,
                false);
        prepareTransmitMsg(tmpMsg,activity);
    }
    /**
     * 使用系统默认证书校验
     */
    public static javax.net.ssl.SSLSocketFactory trustAllHosts() {
        javax.net.ssl.SSLSocketFactory ssf = null;
        try {
            // Use the platform's default trust managers
            SSLContext sc = SSLContext.getInstance("TLS");// 设置安全套接字协议
            // Passing null key managers and null trust managers makes the context use the platform
            // defaults. The method returns null if getInstance or init fails.
            sc.init(null, null, new SecureRandom());
            // Create an ssl socket factory with the default trust managers
            ssf = sc.getSocketFactory();
        } catch (Exception E) {
            E.printStackTrace();
        }
        return ssf;
    }
   private static boolean alwaysTrue(){
        return true;
   }

    private static void throwQrCodeError(ObservableEmitter<Group> e){
       // Throwing inside Observable.create is caught by RxJava and delivered to onError.
       throw new RuntimeException(ResourceUtils.getString(AKApplication.getResourceForString(),StringResourceIds.error_qr_code_type));
    }

   private static void updateGroupManager(final Group group, final User user, final boolean addAdmin, final ObservableEmitter<String> emitter){
       String[] keys = {"group_manager"};
       // Keys and values are matched by index: "group_manager" maps to the user name and the admin
       // flag as a string.
       String[] add_values = {user.getName(), "" + addAdmin};
       // Emits the server's reply once, then completes.
       emitter.onNext(GroupManager.getInstance().updateGroupInfoToServer(group, keys, add_values));
       emitter.onComplete();
   }

   /**
     * 解压文件
     */
    public static int unzipFolderArchive(ChatMessage msg, String fPath, String password) throws IOException {
        Attachment attachment = msg.getAttachment();
        try {
            String outFilePath = getUnzipFolderPath(msg, fPath);
            // Removes an earlier extraction first, so the output holds only this archive's
            // contents.
            if (FileUtil.checkPathValid(outFilePath)) {//如果压缩的文件夹已存在就删除原文件夹
                FileUtil.deleteFile(outFilePath);
            }
            File zip;
            // A non-empty fPath overrides the attachment's own source path.
            String finalSrcUri = attachment.getSrcUri();
            if (!TextUtils.isEmpty(fPath)) {
                finalSrcUri = fPath;
            }
            String zipPath = finalSrcUri;
            // Vault files are extracted from a temp copy. Type detection and logging still use
            // finalSrcUri.
            if (FileUtil.isVaultPath(finalSrcUri)){
                zip = FileUtil.copyVaultFileToTemp(finalSrcUri);
                zipPath = zip.getPath();

            }
            Log.i(logTag, "unzip file " + fPath + ", in msg attach " + attachment.getSrcUri() + ", final file " + zipPath + ", to " + outFilePath);
            // Directory messages are extracted whatever their extension. Other messages must
            // report type "zip".
            if (msg.isDirectory()) {//文件夹之类的直接解压即可
                ZipUtil.unZipFile(zipPath, outFilePath,password);
            } else {
                String type = FileUtil.getFileType(finalSrcUri, false);
                Log.i(logTag, "start uncompress file type " + type);
                if ("zip".equals(type)) {
                    ZipUtil.unZipFile(zipPath, outFilePath,password);
                    Log.i(logTag, "unzip file to folder " + outFilePath + " done");
                } else {
                    return -1;
                }
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            String stPassword = e.getMessage() != null ? e.getMessage() : "";
            // Matches both "password" and "Password" in the message text.
            if (stPassword.contains("password") || stPassword.contains("Password"))
                throw e;
            else
                return -1;
        }
    }

    public static boolean useOldLoadMsg(){
        // The old loading path is used whenever the config does not support viewing from the last
        // sequence number.
        return !AppConfig.INSTANCE.SupportViewFromLastSeqNo();
    }

    /**
     * 是否不属于下列界面
     */
    private static boolean isNotRestrictedActivity(Activity ac){
        // True only when the activity is none of the lock, call or add-box screens and is not one
        // of the mask manager's in-app activities.
        return  (!(ac instanceof PatternLockActivity) && !(ac instanceof ThreeTeeCallActivity)
                && !(ac instanceof CallActivity) && !(ac instanceof AddBoxActivity)
                && !(ac instanceof DealAddBoxActivity) )
                && !MaskManager.Companion.getInstance().inAppActivities(ac);
    }

    private static void throwQrCodeErrorEmitter(ObservableEmitter<String> e){
       throw new RuntimeException(ResourceUtils.getString(AKApplication.getResourceForString(),StringResourceIds.error_qr_code_type));
    }

    private static void updateGroupManagerWithDialog(final AKeyDialog showDialog,final Activity activity, final Group group, final User user, final boolean addAdmin, final GroupUser curUser, View view) {
        showDialog.dismiss();
        AKeyPGDialog dialog = new AKeyPGDialog(activity);
        dialog.setMessage(ResourceUtils.getString(activity,StringResourceIds.please_wait));
        dialog.show();
        // subscribeOn(io) puts the server update off the main thread. GroupRoleObserver receives
        // the result on the main thread.
        Observable.create((ObservableOnSubscribe<String>) emitter
                -> updateGroupManager(group, user, addAdmin,emitter))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new GroupRoleObserver(dialog,addAdmin,group,user,curUser));
    }

    /**
     * The exception thrown comes from preparing the cipher when bytes are given.
     */
    public static void verifyBiometric(FragmentActivity activity, byte[] bytes, BiometricPrompt.AuthenticationCallback callback) throws Exception{
        Executor executor = ContextCompat.getMainExecutor(activity);
        BiometricPrompt biometricPrompt = new BiometricPrompt(activity, executor, callback);
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(ResourceUtils.getString(activity,StringResourceIds.app_name))
                .setSubtitle(ResourceUtils.getString(activity,StringResourceIds.lng_security_passcode_unlock_use_biometry_tip3))
                .setNegativeButtonText(ResourceUtils.getString(activity,StringResourceIds.lng_security_identity_verify_switch))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();
        // Without bytes this is a plain biometric check. With bytes, a decrypt cipher tied to the
        // current user's name is wrapped in a CryptoObject, so the callback receives the
        // authenticated cipher.
        if (bytes == null){
            biometricPrompt.authenticate(promptInfo);
        }else {
            Cipher cipher = AKTools.getInitializedCipherForDecryption(bytes, UserManager.getInstance().getUserMe().getName());
            BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
            biometricPrompt.authenticate(promptInfo, cryptoObject);
        }
    }

    private static void goToMainAfterDismiss(IBaseActivity baseActivity, View view) {
        baseActivity.dismissAlertDialog();
        AkeyChatUtils.switchToMainActivity(baseActivity.getActivity());
        // The activity switch happens before the event is posted.
        EventBusHelper.sendEvent(new SwitchToMainEvent());
    }

/**
 * Lookup order: local contacts by key; then, for "a#b" keys, another box by QR-code search with
 * parts "a" and "b"; otherwise a stranger from the server. key2 is tried on the server last.
 * Throws if nothing is found.
 */
private static Object resolveUser(String key,String key2,String shareKey) {
        User user = null;
        if (key != null) {
            user = UserManager.getInstance().getContacterByUserName(key);
            if (user != null) {
                return user;
            }
            if (key.contains("#") && key.split("#").length > 1) {
                String[] strings = key.split("#");
                ArrayList<User> users = UserManager.getInstance().queryOtherBoxUser(strings[0], strings[1], Akeychat.UserSearchType.QR_CODE);
                if (users != null && users.size() > 0) {
                    user = users.get(0);
                    // Users found by QR code are added to the check map and kept in memory as
                    // strangers.
                    UserManager.getInstance().addStgIntoCheckMap(user);
                    UserManager.getInstance().addOneStrangerIntoRam(user);
                }
            } else {
                user = UserManager.getInstance().getOneStrangerFormServer(key);
            }
            Log.i("xyztest", "s is " + (user == null?true:false) + key);
        }
        if (user == null && key2 != null) {
            user = UserManager.getInstance().queryUserFromServer(key2);
        }
        if (user == null) {
            throw new RuntimeException(StringUtils.getStrByResId(StringResourceIds.not_find_user));
        }
        String username = user.getName();
        // Any resolved user who is not a contact is kept in memory as a stranger before being
        // returned.
        if (!UserManager.getInstance().contactersContainsKey(username)) {
            UserManager.getInstance().addOneStrangerIntoRam(user);
        }
        return user;
}

private static void dismissOnly(AKeyDialog jumpDialog, View view) {
        jumpDialog.dismiss();
}

public static void watchSomeoneMsg(User user, final Activity activity, Group group) {
        // All three arguments are required. If any is null, nothing is started.
        if (user == null || activity == null || group == null) {
                Log.w(logTag, "user is null,watch failed.");
                return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, GroupChatActivity.class);
        intent.putExtra("message.prop.chattype", "group");
        intent.putExtra("aim_group", group.getName());
        // CLEAR_TOP reuses a GroupChatActivity already in the back stack instead of stacking
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The chat screen filters to this user's messages by JID.
        intent.putExtra("watch_sb_msg_key", user.getJID());
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        activity.startActivity(intent);
}

public static void watchSpecialAttentionMsg(final Activity activity, final String groupName) {
        if (groupName == null || activity == null) {
                Log.w(logTag, "user is null,watch failed.");
                return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, GroupChatActivity.class);
        intent.putExtra("message.prop.chattype", "group");
        intent.putExtra("aim_group", groupName);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Opens the group chat with the special-attention filter switched on.
        intent.putExtra("watch_special_attention_key", "spec_attn_on");
        intent.putExtra("start_mode_key", AKeyManager.isSecurity());
        activity.startActivity(intent);
}

private static Object queryGroup(String groupName, String gName) {
        // The local cache is checked first. The server is only asked while the connection is
        // effective. If the group is not local and the connection is not effective, null is
        // returned.
        Group queryGroup = GroupManager.getInstance().getGroupBySimpleName(groupName);
        if (queryGroup != null) {
                return queryGroup;
        }
        if (XmppConnectionManager.Companion.getInstance().isEffective()){
                Object obj = GroupManager.getInstance().queryStrangeGroupFromServer(groupName);
                // The server answers either with groups keyed by name hash or with a status
                // string. Any other answer type returns null.
                if (obj instanceof SparseArray<?>) {
                        SparseArray<Group> array = (SparseArray<Group>)obj;
                        // The key is the hash of the part before '@'; for "abc@host" it is
                        // "abc".hashCode().
                        queryGroup = array.get(groupName.split("@")[0].hashCode());
                        if (queryGroup == null) {
                                throw new RuntimeException(ResourceUtils.getString(AKApplication.
                                        getResourceForString(),StringResourceIds.not_find_group));
                        }
                } else if (obj instanceof String){
                        String ret = (String) obj;
                        // "empty" means not found, "error" means a network failure, and any other
                        // text is thrown as the message itself.
                        if ("empty".equals(ret)){
                                throw new RuntimeException(StringUtils.getStrByResId(StringResourceIds.not_find_group));
                        } else if ("error".equals(ret)){
                                throw new RuntimeException(StringUtils.getStrByResId(StringResourceIds.net_err_op_failed));
                        } else {
                                throw new RuntimeException(ret.toString());
                        }
                }
        }
        return queryGroup;
}

private static void dismissFullWindow(IBaseActivity baseActivity, View view) {
        baseActivity.dismissFullWindowDialog();
}

private static void dismissAndGoToMain(AKeyDialog dialog, Activity activity, View view) {
        dialog.dismiss();
        AkeyChatUtils.switchToMainActivity(activity);
        EventBusHelper.sendEvent(new SwitchToMainEvent());
}


private static Akeychat.MFASendCodeResponse sendMfaCode(Akeychat.MFAInfo mfaInfo) {
        // The request carries the device brand and the numeric MFA type.
        MfaSendCodeIQ mfaSendCodeIQ = new MfaSendCodeIQ(Build.BRAND,mfaInfo.getMfaType().getNumber());
        Stanza iq = XmppConnectionManager.Companion.getInstance().sendIQDirectly(mfaSendCodeIQ);
        // Any reply that is not an MfaSendCodeIQ is treated as a server internal error.
        if (iq instanceof MfaSendCodeIQ) {
                return ((MfaSendCodeIQ) iq).getMResponse();
        }else {
                Log.w(logTag, "illegal pack");
                throw new IQException(IQException.SERVER_INTERNAL_ERR);
        }
}

private static void dismissDialogOnly(AKeyDialog show, View view) {
        show.dismiss();
}


static void sendVerifyCode(IBaseActivity baseActivity, Activity activity, TextView extraChallengeTips, EditableTextView verifyCode, View errorMsg, View mLlNoResult, CountDownTextView countDownTextView, View mLlResend) {
        // The MFA info travels as the resend view's tag. Without it, nothing is sent.
        Object object = mLlResend.getTag();
        if (object instanceof Akeychat.MFAInfo) {
                Akeychat.MFAInfo mfaInfo = (Akeychat.MFAInfo)object;
                baseActivity.showPGDialog(ResourceUtils.getString(activity, StringResourceIds.waiting));
                Observable.just(mfaInfo)
                        .map(AkeyChatUtils::sendMfaCode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(activity instanceof ActivitySupport ? (((ActivitySupport) activity).bindAutoDispose()) : ((OldActivity) activity).bindAutoDispose())
                        .subscribe(new SendMfaCodeObserver(baseActivity, extraChallengeTips, mfaInfo, verifyCode, errorMsg, mLlNoResult, countDownTextView, activity));
        }
}

    /**
     * Caps the width at sizeSmall when limitSize is set, otherwise at sizeLarge, and scales the
     * height by the same factor. If sizeSmall is 160 px, 320x480 becomes 160x240. Images at or
     * under the cap come back unchanged and are never enlarged.
     */
    public static int[] calculateScaledSize(Attachment mAttachment,boolean limitSize){
        if(limitSize){
            if(mAttachment.getWidth()>sizeSmall){
                // The 1f makes the division floating-point. In int arithmetic sizeSmall/width is 0
                // whenever width exceeds sizeSmall, so the height would always be 0.
                int height = (int) (1f*sizeSmall/mAttachment.getWidth()*mAttachment.getHeight());
                return new int[]{sizeSmall,height};
            }
        }else{
            if(mAttachment.getWidth()>sizeLarge){
                int height = (int) (1f*sizeLarge/mAttachment.getWidth()*mAttachment.getHeight());
                return new int[]{sizeLarge,height};
            }
        }
        return new int[]{mAttachment.getWidth(),mAttachment.getHeight()};
    }

    public static void crop(final Uri source, final Uri dest, final IBaseActivity i,boolean waitIfNotEffective){
        final Activity mInstance = i.getActivity();
        if(!waitIfNotEffective||ConnectionManager.Companion.getInstance().isEffective()){
            try{
                toCrop(source,dest,mInstance);
            }catch(Exception e){
                //if some phone throw exception when start crop
                e.printStackTrace();
                // Fallback when toCrop throws: copy the source to a share Uri on the io thread,
                // then try toCrop once more on the main thread. A second failure only shows the
                // can_t_use_crop toast.
                Observable.just(source).map(uri -> copyImageToAttachFolder(mInstance,uri))
                        .subscribeOn(Schedulers.io()).observeOn( AndroidSchedulers.mainThread())
                        .subscribe(new RxObserver<Uri>(){
                            @Override
                            public void onError(Throwable e) {
                                EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.can_t_use_crop));
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(Uri value) {
                                try{
                                    toCrop(value,dest,mInstance);
                                }catch(Exception ee){
                                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.can_t_use_crop));
                                    ee.printStackTrace();
                                }

                            }
                        });
            }
        }else{
            i.showPGDialog(" ");
            // Waiting blocks, so it runs on the io thread. The progress dialog stays up until the
            // result comes back on the main thread.
            Observable.just("").map(s->waitForConnectionEffective(s)).subscribeOn(Schedulers.io())
                    .observeOn( AndroidSchedulers.mainThread()).subscribe(new RxObserver<Boolean>() {
                @Override
                public void onError(Throwable e) {
                    i.dismissPGDialog();
                    // The retry passes false so it cannot wait a second time. Both an error and a
                    // success go on to crop.
                    crop(source,dest,i,false);
                }

                @Override
                public void onNext(Boolean value) {
                    i.dismissPGDialog();
                    crop(source,dest,i,false);
                }
            });
        }
    }

    public static Observable<ImageTokenResult> getCheckApiToken(String type,String content_url,boolean useLocalServer){
        Server server = AppConfigManager.getInstance().getServer();
        boolean globalSupport = server!=null&& server.isSupport_image_check();
        // Type "image" checks the head flag; any other type checks the nickname flag.
        boolean userSupport = globalSupport&&("image".equals(type)?AppConfig.INSTANCE.supportCheckHead():AppConfig.INSTANCE.supportCheckNickName());
        // userSupport already requires globalSupport, so only userSupport decides. When support is
        // off, the caller gets an error Observable and no request is made.
        if(!globalSupport||!userSupport)return Observable.create(e->emitError(e));

        String baseUrl = AppConfigManager.getInstance().getBaseURL();
        // useLocalServer picks the temp token instead of the access token.
        String access_token = useLocalServer?AppConfigManager.getInstance().getTemp_token():AppConfigManager.getInstance().getAccessToken();

        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(baseUrl,access_token,true);
        List<Interceptor> interceptors = builder.interceptors();
        // The interceptor is taken off the builder's list before build(). A change made after
        // build() would not reach okHttpClient. The token still goes to getImageToken as an
        // explicit argument.
        if(!TextUtils.isEmpty(access_token)){
            AccessTokenInterceptor interceptor = AccessTokenInterceptor.getAccessTokenInterceptor(access_token);
            if(interceptors!=null){
                interceptors.remove(interceptor);
            }
        }

        OkHttpClient okHttpClient = builder.build();
        Retrofit retrofit = new Retrofit.Builder().client(okHttpClient).baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(RetrofitUtil.getAKGsonConvertFactory()).build();
        CommonAPI commonAPI = retrofit.create(CommonAPI.class);
        return commonAPI.getImageToken(access_token,type,content_url);
    }

    public static void showSecurityCodeDialog(final Activity mActivity, final int type, final Callback cb){
        // By default args is (false, "").
        showSecurityCodeDialog(mActivity,type,cb,new Pair<>(false,""));
    }

    public static void showToast(final String content){
        ToastUtils.INSTANCE.showToast(appContext,content,0);
    }

    /**
     * An unmatched chat_type does nothing.
     */
    public static void startChatActivity(Activity mActivity, String aim_user, ChatMessage chatMessage, String chat_type, AKTopic topic, String purpose) {
        if("single".equals(chat_type)|| "unstable".equals(chat_type)){

            // Single and unstable chats open only for a known contact or for the user's own JID.
            // Otherwise the method returns silently.
            if(!UserManager.getInstance().contactersContainsKey(aim_user)&&!UserManager.getInstance().isUserMebyJID(aim_user)){return;}
            if("single".equals(chat_type)){
                Intent intent = new Intent(appContext, ChatActivity.class);
                intent.putExtra("message.prop.chattype", "single");
                intent.putExtra("purpose",purpose);
                intent.putExtra("aim_user", aim_user);
                if(chatMessage!=null){
                    MessageManager.addOneMsgIntoTmp(chatMessage);
                    intent.putExtra("message.im.key", chatMessage);
                    // A file message to the assistant is refused with a toast, and no activity
                    // starts.
                    if(isAKeyAssistant(chatMessage.getWith())&&"file".equals(chatMessage.getType())){
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.file_can_not_sendto_customeservice));
                        return;
                    }
                }
                intent.putExtra("start_mode_key",AKeyManager.isSecurity());

                // Without a topic, CLEAR_TOP reuses an existing chat activity and finishes the
                // ones above it. With a topic, the intent carries no clear flag.
                if(topic!=null) intent.putExtra("topic",topic.topic);
                else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(0, 0);
            }else if("unstable".equals(chat_type)){
                Intent intent = new Intent();
                intent.setClass(appContext, NewUnStableChatActivity.class);
                intent.putExtra("message.prop.chattype", "unstable");
                intent.putExtra("unstable.key",UnstableChatManager.getIntance()
                        .getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(),aim_user));
                intent.putExtra("aim_user", aim_user);
                // setFlags replaces every flag set earlier on this intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(0, 0);
            }else {
                Log.w(logTag, "other chat type");
            }
        }else if("group".equals(chat_type)){
            String simpleName = GroupManager.getInstance().getSimpleNameByGroupname(aim_user);
            // The group is checked by the simple name derived from aim_user. An unknown group is
            // logged and nothing starts.
            if(!GroupManager.getInstance().groupExistsInGroupmanagerBySimplename(simpleName)) {
                Log.w(logTag, "group is not exit " + aim_user);
                return;
            }

            Intent intent = new Intent();
            intent.setClass(appContext, GroupChatActivity.class);
            intent.putExtra("message.prop.chattype", "group");
            intent.putExtra("purpose",purpose);
            intent.putExtra("aim_group", aim_user);
            if(chatMessage!=null){
                MessageManager.addOneMsgIntoTmp(chatMessage);
                intent.putExtra("message.im.key", chatMessage);
            }
            intent.putExtra("start_mode_key",AKeyManager.isSecurity());
            if(topic!=null) intent.putExtra("topic",topic.topic);
            else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(0, 0);
        }else if("channel".equals(chat_type)){
            // Channel and bot ids keep only the part before the first '@'.
            startChannelChatActivity(mActivity,aim_user.split("@")[0],null, purpose);
        }else if("bot".equals(chat_type)){
            startBotChatActivity(mActivity,aim_user.split("@")[0],null, purpose);
        }else if("approval_notice".equals(chat_type)){
            startApprovalNotificatinActivity(mActivity);
            ApprovalNotifier.Companion.getInstance().setWith(aim_user);
        }else if("session_type_notification".equals(chat_type)){
            startNotificatinListActivity(mActivity);
        }else if("session_type_my_satellite".equals(chat_type)){
            startSatelliteChat(mActivity);
        }else if("feedback".equals(chat_type)){
            startFeedBackActivity(mActivity,aim_user,purpose,chatMessage);
        }
    }

    /**
     * True unless SupportViewFromLastSeqNo is on and the chat is group or single.
     */
    public static boolean useOldLoadMsg(String chatType){
        Log.debug(logTag,"useOldLoadMsg :"+chatType);
        if(!AppConfig.INSTANCE.SupportViewFromLastSeqNo()) return true;
        if("group".equals(chatType)
                ||"single".equals(chatType))return false;
        return true;
    }

    public static void addFriend(String with,Activity source){
        Intent intent = new Intent();
        intent.setClass(appContext, TipsInputActivity.class);
        intent.putExtra("aim_user", with);
        // The result comes back to source's onActivityResult with request code 50.
        source.startActivityForResult(intent, 50);
    }

    public static void destroyGroup(final String with, final boolean needReLeave){
        MessageManager.getInstance().hideAllMessagesByGroup(with);
        GroupManager.getInstance().destroyOneGroup(with,needReLeave);
    }

    /**
     * Only the scheme decides: true just for https, in any letter case.
     */
    public static boolean isNeedVerifyCertificate(String url,String protocol){
        if(!"https".equalsIgnoreCase(protocol))return false;//不是https不需要验证证书
        return true;
    }

    /**
     * Zero sizes fall back to avatarSize. Ratio above 1 is wide, below 0.5 is tall, and 0.5 to 1
     * inclusive is the middle band. With avatarSize=iconSize=100, sizeMid=150 and sizeXLarge=240:
     * 400x100 gives 150x37, raised to 150x100; 100x400 gives 100x240; 300x400 gives 150x200.
     */
    public static int[] calculateScaledSize(int width, int height) {
        int imageWidth;
        int imageHeight;
        if(width==0)width=AkeyChatUtils.avatarSize;
        if(height==0)height = AkeyChatUtils.avatarSize;
        float imageRatio = 1.0f*width/height;// w/h
        if(imageRatio>1){//宽图
            imageWidth = AkeyChatUtils.avatarSize;
            if(width>AkeyChatUtils.avatarSize){
                imageWidth = AkeyChatUtils.sizeMid;
            }
            // The float-to-int cast truncates, so the height can fall below iconSize. The next
            // line raises it back.
            imageHeight = (int) (imageWidth/imageRatio);

            imageHeight = imageHeight>AkeyChatUtils.iconSize? imageHeight : AkeyChatUtils.iconSize;
        }else if(imageRatio<0.5){//长图
            imageHeight = AkeyChatUtils.iconSize;
            if(height>AkeyChatUtils.iconSize){
                imageHeight = AkeyChatUtils.sizeXLarge;
            }
            // The width always scales from sizeXLarge, then is raised to at least avatarSize.
            imageWidth = (int) (AkeyChatUtils.sizeXLarge *imageRatio);
            imageWidth = imageWidth>AkeyChatUtils.avatarSize? imageWidth : AkeyChatUtils.avatarSize;
        }else{//图片宽高比在2:1 、1：2范围内
            imageWidth = AkeyChatUtils.avatarSize;
            if(width>AkeyChatUtils.avatarSize){
                imageWidth = AkeyChatUtils.sizeMid;
            }
            imageHeight = (int) (imageWidth/imageRatio);
        }

        return new int[]{
                imageWidth,imageHeight
        };
    }

    /**
     * Return codes: 1 for an empty path, 3 for a missing or zero-length file, 0 otherwise. Vault
     * paths are resolved through vaultManager to a real file first.
     */
    public static int judgeFileSize(String fileUrl) {
        if(TextUtils.isEmpty(fileUrl)){
            return 1;
        }
        File mFile;
        if(FileUtil.isVaultPath(fileUrl)){
            mFile = new File(FileUtil.vaultManager.getPath(FileUtil.getVaultPath(fileUrl)));
        }else{
            mFile = new File(fileUrl);
        }
        long fileSize = 0;
        if(mFile.exists())fileSize=mFile.length();
        if(fileSize == 0){
            return 3;
        }else if(fileSize>Long.MAX_VALUE){
            Log.w(logTag,"send media file "+fileUrl+", size "+fileSize+" out of limit.");
            EventBusHelper.sendEvent(StringUtils.getStrByResId(StringResourceIds.file_size_over_limit));
            return 2;
        }
        return 0;
    }

    /**
     * Reads one level only. __MACOSX and hidden entries are skipped. Folders come first, then
     * files, each list sorted by its pinyin comparator. An invalid path gives an empty list.
     */
    public static ArrayList<FolderPreviewItem> listFolderItem(String rootDirPath,ChatMessage chatMessage){
        ArrayList<FolderPreviewItem> result = new ArrayList<>();
        ArrayList<FolderPreviewItem> folders = new ArrayList<>();
        ArrayList<FolderPreviewItem> files = new ArrayList<>();
        if(FileUtil.checkPathValid(rootDirPath)) {
            File mRootDir = new File(rootDirPath);
            FolderPreviewItem tem;
            for (File file : mRootDir.listFiles()) {//只读取文件夹内一层，不递归。
                boolean isDir = file.isDirectory();
                if("__MACOSX".equals(file.getName())||file.isHidden()){//skip hidden folder such as this one '.','__MACOSX'
                    Log.w(logTag,"we skip this file:"+file.getName());
                    continue;
                }
                // chatMessage is dereferenced for every listed entry, so it must be non-null
                // whenever the folder has content.
                tem  = new FolderPreviewItem(
                        isDir,
                        FileUtil.getFileType(file.getName(),isDir)
                        , file.length()
                        , file.lastModified()
                        , chatMessage.getFrom()
                        , file.getAbsolutePath()
                );
                // Pinyin is stored lower-cased.
                tem.setPinyin(PinyinUtils.getPingYin(file.getName()).toLowerCase());
                if(isDir){
                    folders.add(tem);
                }else{
                    files.add(tem);
                }
            }
            Collections.sort(folders, (o1, o2) -> compareFolderItemsByPinyin(o1, o2));
            Collections.sort(files, (o1, o2) -> compareByPinyin(o1, o2));
            result.addAll(folders);
            result.addAll(files);//文件夹+文件
        }

        return result;
    }

    public static void logNormalAppAction(boolean isSuccess, String declaredJID, AppAction action, String source, long actionTimes, HashMap<String,String> existMap){
        try{
            if (!TextUtils.isEmpty(declaredJID) && declaredJID.contains("@")) {
                declaredJID = declaredJID.split("@")[0];
            }
            if (!TextUtils.isEmpty(source)) {
                // These are plain substring replacements, so "isNew=true" becomes "isNew=1" and
                // "untrue" becomes "un1".
                source = source.replaceAll("true", "1").replaceAll("false", "0");
            }
            // existMap is filled in place and then logged, so the caller's map is changed. Any
            // exception is logged and swallowed, so a logging failure never reaches the caller.
            generalAppActionMap(existMap, declaredJID, isSuccess ? "1" : "0", action, source, actionTimes);
            AKCCheckPoint.aliyunLog(existMap, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.getValue());//日志统计
        }catch (Exception e){
            Log.e(logTag,"logRemoteDestroyAction failed,e is "+e.getMessage());
        }
    }

    /**
     * Only ActivitySupport and OldActivity get the dialog; any other activity is silently ignored.
     * The code box takes 6 digits and masks the input.
     */
    public static void showSecurityCodeDialog(final Activity mActivity, final int type, final Callback cb,Pair<Boolean,String> args){
        if(mActivity instanceof ActivitySupport||mActivity instanceof OldActivity){
            IBaseActivity iBaseActivity = ((BaseActivityDelegate)mActivity).getIBaseActivity();
            View securityCodeDialogView = mActivity.getLayoutInflater().inflate(ResourceIds2.user_clock_verification_dialog,null);
            final View layout_choose = securityCodeDialogView.findViewById(ResourceIds.layout_choose);
            final View layout_identify = securityCodeDialogView.findViewById(ResourceIds.layout_identify);
            final View text_title = securityCodeDialogView.findViewById(ResourceIds.text_title);
            final View layout_security_code_pop = securityCodeDialogView.findViewById(ResourceIds.layout_security_code_pop);
            final EditableTextView txt_security_code = securityCodeDialogView.findViewById(ResourceIds.txt_security_code);
            txt_security_code.setInputBoxNum(6);
            final View btn_create = securityCodeDialogView.findViewById(ResourceIds.text_create);
            final View btn_sure = securityCodeDialogView.findViewById(ResourceIds.text_sure);
            final TextView text_hint =  securityCodeDialogView.findViewById(ResourceIds.text_hint);
            final View text_choose = securityCodeDialogView.findViewById(ResourceIds.btn_choose_other);

            SecurityCodeClickListener securityCodeClickListener = new SecurityCodeClickListener(text_hint,mActivity,btn_create,btn_sure,txt_security_code);
            btn_sure.setOnClickListener(securityCodeClickListener);

            Function2 callback2 = (integer, s) -> showSecurityPasscodeState(text_choose,txt_security_code,layout_choose,layout_identify,text_title,
                    layout_security_code_pop,btn_sure,btn_create,text_hint,mActivity,iBaseActivity,(Integer) integer,(String) s);
            txt_security_code.setTransformationMethod(PasswordTransformationMethod.getInstance());
            txt_security_code.addTextChangedListener(new PasscodeTextWatcher(txt_security_code,text_hint,mActivity,btn_create,btn_sure,iBaseActivity,type,cb,callback2,args));
            // Dismissing the dialog goes through cancelDialogWithCallback with cb.
            iBaseActivity.showFullWindowDialog(securityCodeDialogView, Gravity.BOTTOM, dialog -> cancelDialogWithCallback(cb, dialog));
            // Sets the initial state for the given type after the dialog is shown.
            callback2.invoke(type,"");
            txt_security_code.requestFocus();
        }
    }

    public static void startSelectCountry(Activity mActivity,String tempCode,String tempName){
        Intent intent = new Intent(mActivity, SelectCountryActivity.class);
        intent.putExtra("tempCode",tempCode);
        intent.putExtra("tempName",tempName);
        startActivityForResult(mActivity,intent, 25);
    }

    /**
     * The scheme is the text before the first ':'. A url without ':' is compared whole, so it is
     * not https and the result is false.
     */
    public static boolean isNeedVerifyCertificate(@NonNull String url) {
        String[] tmpStr =url.split(":");
        return isNeedVerifyCertificate(url,tmpStr[0]);

    }

    public static void showDialogChooseImage(IBaseActivity i, DialogInterface.OnCancelListener cancelListener){
        // A null i is logged and no dialog is shown.
        if(i==null) {
            Log.w(logTag,"null i base");
            return;
        }
        View dialogView = LayoutInflater.from(appContext).inflate(ResourceIds2.shoot_pic_or_select_dialog_layout, null);
        final AKeyDialog dialog = new AKeyDialog(i.getActivity());
        if(cancelListener!=null)dialog.setOnCancelListener(cancelListener);
        dialog.setView(dialogView).setViewWidth(236).setCanceledOnTouchOutside(true).show();
        ((Button) dialogView.findViewById(ResourceIds.btn_1)).setOnClickListener(v -> postCameraRequest(i,dialog,v));
        ((Button) dialogView.findViewById(ResourceIds.btn_2)).setOnClickListener(v -> postDialogToMainHandler(i,dialog,v));
    }

    /**
     * The path is the chat partner's cache folder plus the MD5 of the message's unique id. The
     * same message always maps to the same folder.
     */
    public static String getUnzipFolderPath(ChatMessage mChatMessage){
        if(mChatMessage.getAttachment()!=null){
            // The return value is not used.
            mChatMessage.getAttachment().isReadOnly();
        }
        String unzipFolderPath = FileUtil.getCacheFileByWith(mChatMessage.getWith())+Md5Util.MD5Encode(mChatMessage.getUniqueId());
        return unzipFolderPath;
    }

    public static void startFolderPreviewActivity(IBaseActivity i,String message_key, String folder_key, String attachment_path, String folder_file_path, boolean only_read) {
        Intent intent = new Intent(i.getContext(), FolderPreviewActivity.class);
        intent.putExtra("message.im.key", message_key);
        intent.putExtra("folder_key",folder_key);
        intent.putExtra("attachment.file.path.key", attachment_path);
        intent.putExtra("folder_file_path", folder_file_path);
        intent.putExtra("only_read",only_read);
        startActivityForResultDefault(i.getActivity(), intent);
    }

    public static void startSearchActivity(Activity mContext,String type,boolean classify,String isAddUser){
        Intent intent = new Intent(mContext, SearchActivity.class);
        intent.putExtra("search_type",type);
        intent.putExtra("EXTRA_IS_CLASSIFY",classify);
        intent.putExtra("EXTRA_SEARCH_HINT",isAddUser);
        intent.putExtra("add_user",true);
        mContext.startActivity(intent);
        mContext.overridePendingTransition(0, 0);
    }

    public static void startVideoPreviewActivity(Activity mActivity,ChatMessage mChatMsg,String attachmentPath){
        Intent intent = new Intent();
        // The message goes into MessageManager's tmp store, and only its unique id is put in the
        // intent.
        MessageManager.addOneMsgIntoTmp(mChatMsg);
        intent.putExtra("message.im.key", mChatMsg.getUniqueId());
        intent.putExtra("attachment.file.path.key",attachmentPath);
        intent.setClass(appContext, VideoPreviewActivity.class);
        mActivity.startActivity(intent);
    }

    public static void startWebActivity(String url,Context i){
        // A null context or url is logged and ignored.
        if(i == null||url==null){
            Log.w(logTag,"illegal params for start article activity");
            return;
        }
        Intent intent = new Intent(i,WebViewActivity.class);
        intent.putExtra("purpose","ak-url");
        intent.putExtra("ak-url-k",url);
        i.startActivity(intent);
    }

    public static void openFile(Activity mActivity,String path){
        openFile(mActivity,path,null);
    }

    public static void recogniseQRCode(Bitmap bitmap,IBaseActivity i,Activity mActivity){
        // The progress dialog is shown first. Decoding and parsing run on the io thread, and the
        // result is handled on the main thread.
        i.showPGDialog(null,StringUtils.getStrByResId(StringResourceIds.recognising_qr__code));
        QRCodeUtil.readQRCodeInfoFromBitmapByRX(bitmap).flatMap(s -> flatScannedData(s)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(generateUGCHandleSubscriber(i,mActivity,false,null));
    }

    public static void startSelectCountry(Activity mActivity,boolean isLimited){
        Intent intent = new Intent(mActivity, SelectCountryActivity.class);
        intent.putExtra("isLimited",isLimited);
        startActivityForResult(mActivity,intent, 25);
    }

    public static void complaintUser(Activity mActivity,String id,String target,boolean needCheck){
        // When web reporting is on, the complaint opens on the web and ComplainActivity is not
        // used.
        if(AppConfig.INSTANCE.useWebReport()){
            reportUserComplaint(mActivity,id,target);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("target",target);
        intent.putExtra("id",id);
        intent.putExtra("need_check",needCheck);
        intent.setClass(mActivity, ComplainActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Builds a Retrofit client with RxJava2 adapters, Gson conversion and 5-second timeouts. The
     * server config is read even when hasToken is false.
     */
    public static Retrofit baseApi(boolean hasToken, String url) {
        final String svrUrl = AppConfigManager.getInstance().getServer().getAppSrvHost();
        final int port = AppConfigManager.getInstance().getServer().getAppSrvPort();
        OkHttpClient.Builder builder;
        if(hasToken){
            url = AppConfigManager.getInstance().getServer().getSvrUrltype() + svrUrl +
                    ":" + port + "/";
            builder = HttpURLTools.getOkHttpClientBuilder(url,AppConfigManager.getInstance().getAccessToken(),false);
        }
        else{
            builder = HttpURLTools.getOkHttpClientBuilder(url,null,false);
        }

        // 5 * 1000 ms = 5 s each for connect, read and write.
        builder.connectTimeout(5 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(5 * 1000 , TimeUnit.MILLISECONDS)
                .writeTimeout(5 * 1000 , TimeUnit.MILLISECONDS);
        OkHttpClient okHttpClient = builder.build();

        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }

    /**
     * Builds the same client as baseApi(false, url) without reading the server config. No token is
     * attached.
     */
    public static Retrofit boxtalkBaseApi(String url) {

        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(url,null,false);

        builder.connectTimeout(5 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(5 * 1000 , TimeUnit.MILLISECONDS)
                .writeTimeout(5 * 1000 , TimeUnit.MILLISECONDS);
        OkHttpClient okHttpClient = builder.build();

        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }


    /**
     * Two-step text check. First getCheckApiToken is called; only on return_code 0 is the text
     * sent again through checkNickName(result, ...). The callback gets true only when the second
     * response carries a non-empty match array. Every error path gives false, except an exception
     * thrown inside the first onNext.
     */
    public static void checkNickName(AutoDisposeConverter owner,
                                     AutoDisposeConverter imgowner,
                                     final JSONArray jsonArray,
                                     String type,
                                     final Object target,
                                     boolean isToRub,
                                     Callback callback) {
        try{
            // Only a single-entry list is screened locally for null or blank text. Lists with two
            // or more entries go to the server unchecked. An exception here is only logged, and
            // the request is still sent.
            if(jsonArray.size() == 1){
                String text = jsonArray.getString(0);
                Log.debug(logTag,"checkNickName:"+ text + "****");
                if(text == null){
                    callback.invoke(false);
                    return;
                }else{
                    if(TextUtils.isEmpty(text.trim())){
                        callback.invoke(false);
                        return;
                    }
                }
            }
        }catch (Exception err){
            Log.e(logTag,"checkNickName failed,e:"+err.getMessage());
            AkeyChatUtils.logException(err);
        }

        // If building the payload throws (for example, no current user), the exception is logged.
        // The keys put before the failure stay in jObj, and that partial payload is still sent.
        final JSONObject jObj = new JSONObject();
        try {
            String enterpriseId = AppConfigManager.getInstance().getServer().getEnterpriseId();
            User user =   UserManager.getInstance().getUserMe();
            jObj.put("api", "sensitiveWordsDetector");
            jObj.put("tenant", "mx_mx");
            jObj.put("textList", jsonArray);
            jObj.put("dict", "mx_check_words");
            jObj.put("triggerUser", AppConfigManager.getInstance().getUsername());
            jObj.put("triggerTenant", "mx_" + enterpriseId);
            jObj.put("scene", type);
            JSONObject argsObject = new JSONObject();
            argsObject.put("triggerUserAKeyId", user.getAkeyId());
            // Phone numbers are AES-encrypted with this key and IV before entering the payload.
            // The same pair is reused for the target user's phone below.
            byte[] secretKey = AKeyManager.getInstance().getSensitiveKey(AppConfig.INSTANCE.getSurveillanceKey4());
            byte[] ivkey = AKeyManager.getInstance().getSensitiveVi(AppConfig.INSTANCE.getSurveillanceIv4());
            argsObject.put("triggerUserPhone", AesCrypto.encrypt(user.getPhone(),secretKey, ivkey));
            // Target fields default to empty strings so the payload always carries the same keys.
            // Only a User or Group target overwrites them. Any other target, including null,
            // leaves them empty.
            argsObject.put("targetUserPhone", "");
            argsObject.put("targetUserAKeyId", "");
            argsObject.put("targetUserName", "");
            argsObject.put("targetGroupAKeyId", "");
            argsObject.put("targetGroupName", "");
            if (target instanceof User) {
                User targetUser = (User) target;
                argsObject.put("targetUserPhone", AesCrypto.encrypt(targetUser.getPhone(), secretKey, ivkey));
                argsObject.put("targetUserAKeyId", targetUser.getAkeyId());
                argsObject.put("targetUserName", targetUser.getName());
            } else if (target instanceof Group) {
                Group group = (Group) target;
                argsObject.put("targetGroupAKeyId", group.getAkeyId());
                argsObject.put("targetGroupName", group.getName());
            }
            argsObject.put("triggerType", "app");
            jObj.put("sceneArgs", argsObject);
        } catch (Exception e) {
            logException(e);
        }

        ((ObservableSubscribeProxy) getCheckApiToken("nickname", jObj.toJSONString(), isToRub)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(owner))
                .subscribe(new ObservableCallback<ImageTokenResult>() {
                    @Override
                    public void onError(Throwable e) {
                        // Log entries with "t" set to "0" come from the token request, and those
                        // with "t" set to "1" come from the check request below.
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>(){
                            {
                                put("t", "0");
                                put("res", "-1");
                                put("tex", e.getMessage());
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_Text_RECOGNITION.getValue());

                        e.printStackTrace();
                        callback.invoke(false);

                    }

                    @Override
                    public void onNext(final ImageTokenResult imageTokenResult) {
                        AKCCheckPoint.aliyunLog(new HashMap<String, String>(){
                            {
                                put("t", "0");
                                put("res", imageTokenResult.getReturn_code() + "");
                                put("tex",imageTokenResult.getDescription());
                            }
                        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_Text_RECOGNITION.getValue());

                        // An exception inside this block is only logged. In that case the callback
                        // is never invoked.
                        try{
                            // Any return_code other than 0 ends the check with false, and no
                            // second request is made.
                            if(imageTokenResult.getReturn_code() == 0){
                                ((ObservableSubscribeProxy) checkNickName(imageTokenResult, jObj.toJSONString(), isToRub)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .as(imgowner))
                                        .subscribe(new ObservableCallback<CheckImgResult>() {
                                            @Override
                                            public void onError(Throwable e) {
                                                e.printStackTrace();
                                                callback.invoke(false);

                                                AKCCheckPoint.aliyunLog(new HashMap<String, String>(){
                                                    {
                                                        put("t", "1");
                                                        put("res", "-2");
                                                        put("tex", e.getMessage());
                                                    }
                                                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_Text_RECOGNITION.getValue());
                                            }

                                            @Override
                                            public void onNext(final CheckImgResult checkImgResult) {
                                                // True only when data and match are both non-null
                                                // and match has at least one element. A null data or
                                                // an empty match gives false.
                                                boolean suc = (checkImgResult.getData() != null && checkImgResult.getData().getMatch() != null
                                                        && checkImgResult.getData().getMatch().length > 0);
                                                if (!suc) {
                                                    String[] checkResultStr = {null};
                                                    checkResultStr[0] = JSON.toJSONString(checkImgResult);
                                                    Log.i(logTag, "checkNickName failed:" + checkResultStr[0]);
                                                }
                                                callback.invoke(suc);
                                                AKCCheckPoint.aliyunLog(new HashMap<String, String>(){
                                                    {
                                                        put("t", "1");
                                                        put("res", suc?"-1":(checkImgResult.getCode()+""));
                                                        put("tex",checkImgResult.getMessage());
                                                        put("msg",type);
                                                    }
                                                }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_Text_RECOGNITION.getValue());

                                            }
                                        });
                            }
                            else{
                                String[] checkResultStr = {null};
                                checkResultStr[0] = JSON.toJSONString(imageTokenResult);
                                Log.i(logTag, "getCheckApiToken failed:" + checkResultStr[0]);

                                callback.invoke(false);
                            }
                        }catch (Exception nextE){
                            AkeyChatUtils.logException(nextE);
                        }
                    }
                });
    }

    public static void openFile(Activity activity, String fileUrl, String type) {
        openFile(activity, fileUrl, null, type);
    }

    /**
     * The result returns to the activity under request code 0x10 (16). Users in forbiddenList are
     * passed to the picker, and the hint prefix is sent only when it is non-null.
     */
    public static void startSelectUserActivity(IBaseActivity activity, ArrayList<String> forbiddenList,boolean ra,int maxCount,String prefix) {
        Intent intent = new Intent();
        intent.setClass(appContext, AddressBookActivity.class);
        intent.putExtra("purpose", "select_any_users");
        intent.putExtra("radioMode", ra);
        intent.putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER",true);
        intent.putExtra("EXTRA_INT_MAX_COUNT",maxCount);

        if(prefix != null) intent.putExtra("hint_prefix", prefix);
        intent.putStringArrayListExtra("forbidden_list",forbiddenList);
        startActivityForResult(activity.getActivity(), intent, 0x10);
    }

    /**
     * Looks up "lng_error_<code>" (for example, 83 gives "lng_error_83") in localErrorMap. Keys
     * missing from the map fall back to getStringByKey. Returns null when no text is found;
     * otherwise the text is passed through getServerDes with from.
     */
    public static String getLocalErrorByReturnCode(int return_code, String from) {
        String ret;
        // The map is filled lazily by the first call that finds it empty.
        if(AkeyChatUtils.localErrorMap.isEmpty()) {
            initMap();
        }
        String resourceName = "lng_error_" + return_code;
        if(AkeyChatUtils.localErrorMap.containsKey(resourceName)) {
            // A key that is present but maps to null yields null. It does not fall back to
            // getStringByKey.
            Integer id = (Integer) AkeyChatUtils.localErrorMap.get(resourceName);
            if(id != null) {
                // These codes take the app name as their format argument.
                if(return_code == 83 || return_code == 85 ||
                        return_code == 72 ||
                        return_code == 301000025 ||
                        return_code == 301000032 ||
                        return_code == 90) {
                    ret = ResourceUtils.getString(AppContextHolder.getResource(), id,
                            ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.app_name));
                }else if(return_code == 6 || return_code == 89) {
                    String mobile_no;
                    int loginType = AppConfigManager.getInstance().getLoginCategory();
                    // Login category 2 uses the asimid label in place of the mobile number label.
                    if(loginType == 2) {
                        mobile_no = ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.asimid);
                    }else {
                        mobile_no = ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.mobile_no);
                    }
                    ret = ResourceUtils.getString(AppContextHolder.getResource(), id, mobile_no);
                }else if(return_code == 20408) {
                    ret = ResourceUtils.getString(AppContextHolder.getResource(), id,
                            ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.asimid));
                } else {
                    ret = ResourceUtils.getString(AppContextHolder.getResource(), id);
                }
            }else {
                ret = null;
            }
        }else {
            ret = ResourceUtils.getStringByKey(resourceName);
        }

        // Null or empty text returns null, never an empty string.
        if(!TextUtils.isEmpty(ret)) return getServerDes(from, ret);
        return null;
    }

    /**
     * The result returns under request code 0x19 (25).
     */
    public static void startSelectCountry(Activity activity,String country,String el,boolean isLimited){
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        intent.putExtra("tempCode",country);
        intent.putExtra("tempName",el);
        intent.putExtra("isLimited",isLimited);
        startActivityForResult(activity,intent,0x19);
    }

    public static String getLan(){
        return getLan(false);
    }

    /**
     * 启动用户信息界面
     */
    public static void startUserInfoActivity(Activity activity, String aim_user,int group_mode,String str) {
        // Opening your own JID shows ProfileActivity without the group extras. Any other JID opens
        // UserInfoActivity.
        if (activity!=null && !TextUtils.isEmpty(aim_user)){
            if (UserManager.getInstance().isUserMebyJID(aim_user)){//如果跳转的用户是自己则启动我的个人中心
                activity.startActivity(new Intent(activity, ProfileActivity.class));
            }else {
                Intent intent = new Intent(activity,UserInfoActivity.class);
                intent.putExtra("aim_user",aim_user);
                intent.putExtra("group_mode",group_mode);
                intent.putExtra("group_name_key", str);
                intent.setClass(appContext, UserInfoActivity.class);
                activity.startActivity(intent);
            }
        }else{
            Log.w(logTag,"illegal params:"+aim_user);
        }
    }

    public static void startWebActivity(String ak_k, Activity baseActivity, boolean need_forbidden_copy){
        // A null activity or key only logs a warning and starts nothing.
        if(baseActivity == null || ak_k == null){
            Log.w(logTag,"illegal params for start article activity");
            return;
        }
        Intent intent = new Intent(baseActivity,WebViewActivity.class);
        intent.putExtra("purpose","ak-url");
        intent.putExtra("ak-url-k",ak_k);
        intent.putExtra("web_forbidden_copy",need_forbidden_copy);
        baseActivity.startActivity(intent);
    }

    @SuppressLint("CheckResult")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void startSelectImageActivity(final IBaseActivity activity,
                                                String purpose) {
        // -1 is passed as the third argument when the caller gives none.
        startSelectImageActivity(activity,purpose, -1);
    }

    /**
     * Returns 0 on success and -1 on IOException. Other exceptions propagate to the caller.
     */
    public static int unzipFolderArchive(ChatMessage message) {
        Attachment attachment = message.getAttachment();
        try {
            String unzipFolderPath = getUnzipFolderPath(message);
            // 先删除已有的解压目录
            if (FileUtil.checkPathValid(unzipFolderPath)) {
                FileUtil.deleteFile(unzipFolderPath);
            }
            ZipUtils.unZipFile(attachment.getSrcUri(), unzipFolderPath);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Opens the chat screen for chattype single, unstable, group, channel, bot, approval_notice,
     * session_type_notification or session_type_my_satellite. Any other chattype starts nothing.
     */
    public static void startChatActivity(Activity context, String chatarget, ChatMessage cm, String chattype,
                                         AKTopic topic, String purpose, ArrayList<ChatMessage> mcs) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("message.im.key.array", mcs);
        // Runs before any checks. The waiting list is cleared even when no activity ends up being
        // started.
        MessageManager.getInstance().clearWaitingTransmitList();
        if("single".equals(chattype) ||"unstable".equals(chattype) ){
            // Single and unstable chats open only for a contact or for the current user. Anything
            // else returns silently.
            if(UserManager.getInstance().contactersContainsKey(chatarget) || UserManager.getInstance().isUserMebyJID(chatarget)){
                if("single".equals(chattype)) {
                    intent.setClass(appContext, ChatActivity.class);
                    intent.putExtra("message.prop.chattype", "single");
                    intent.putExtra("purpose", purpose);
                    intent.putExtra("aim_user", chatarget);
                    if(cm != null){
                        MessageManager.addOneMsgIntoTmp(cm);
                        intent.putExtra("message.im.key",cm);
                        // File messages to the assistant are rejected with a toast, and no
                        // activity starts. The message has already been added to the temp list at
                        // this point.
                        if(isAKeyAssistant(cm.getWith()) && "file".equals(cm.getType())){
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.file_can_not_sendto_customeservice));
                            return;
                        }
                    }
                    intent.putExtra("start_mode_key",AKeyManager.isSecurity());

                    if(topic != null){
                        intent.putExtra("topic",topic.topic);
                    }
                    else{
                        // Without a topic, CLEAR_TOP brings an existing chat screen forward and
                        // drops the screens above it. With a topic, the new screen is stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    context.startActivity(intent);
                    context.overridePendingTransition(0,0);
                }else if("unstable".equals(chattype)){
                    // setFlags replaces any earlier flags. The unstable chat always starts with
                    // NEW_TASK and SINGLE_TOP.
                    intent.setClass(appContext,NewUnStableChatActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("message.prop.chattype","unstable");
                    intent.putExtra("unstable.key", UnstableChatManager.getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(),chatarget));
                    intent.putExtra("aim_user", chatarget);
                    context.startActivity(intent);
                    context.overridePendingTransition(0,0);
                }else{
                    Log.w(logTag,"other chat type");
                }
            }
        }else if("group".equals(chattype)){
            // Group chats open only when the group's simple name is known to GroupManager.
            // Otherwise a warning is logged.
            if(GroupManager.getInstance().groupExistsInGroupmanagerBySimplename(GroupManager.getInstance().getSimpleNameByGroupname(chatarget))){
                intent.setClass(appContext, GroupChatActivity.class);
                intent.putExtra("message.prop.chattype","group");
                intent.putExtra("purpose",purpose);
                intent.putExtra("aim_group",chatarget);
                if(cm != null){
                    MessageManager.addOneMsgIntoTmp(cm);
                    intent.putExtra("message.im.key",cm);
                }
                intent.putExtra("start_mode_key",AKeyManager.isSecurity());
                if(topic != null){
                    intent.putExtra("topic",topic.topic);
                }
                else{
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                context.startActivity(intent);
                context.overridePendingTransition(0,0);
            }else{
                Log.w(logTag,"group is not exit "+chatarget);
            }
        } else if("channel".equals(chattype) || "bot".equals(chattype)) {
            boolean isChannel = "channel".equals(chattype);
            intent.setClass(appContext, ChatActivity.class);
            intent.putExtra("message.prop.chattype", isChannel?"channel":"bot");
            // Only the part before the first '@' is passed, so "a@b" becomes "a". A value without
            // '@' is used whole.
            intent.putExtra("aim_user", chatarget.split("@")[0]);
            if (cm != null) {
                MessageManager.addOneMsgIntoTmp(cm);
                intent.putExtra("message.im.key", cm);
                //频道不能发送文件，频道和机器人都不能发送名片
                if((isChannel && "file".equals(cm.getType()))
                        ||"card".equals(cm.getType())) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.channel_not_support_the_msg)));
                    return;
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("start_mode_key", AKeyManager.isSecurity());
            intent.putExtra("purpose",purpose);
            startActivityForResultDefault(context, intent);
            context.overridePendingTransition(0, 0);
        }else if("approval_notice".equals(chattype)){
            // The approval target is set after the activity is started.
            startApprovalNotificatinActivity(context);
            ApprovalNotifier.Companion.getInstance().setWith(chatarget);
        }// 系统通知
        else if("session_type_notification".equals(chattype)) {
            startNotificatinListActivity(context);
        } else if("session_type_my_satellite".equals(chattype)) {
            startSatelliteChat(context);
        }
    }

    public static boolean checkIsRootIfNecessary() {
        return false;
    }

    public static boolean isNewPackage() {
        return false;
    }

    public static boolean needClearLoginTypeForCustomized(int loginType) {
        return false;
    }

    public static boolean oemNeedServerCertificateVerify() {
        return true;
    }

    public static void wakeScreen(Context context) {}

    /**
     * Generic rethrow: the unchecked cast to T is erased, so a checked Throwable leaves without a
     * throws clause. It never returns normally; the RuntimeException return type only lets callers
     * write "throw rethrow$(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Holds a file's path, URI, MIME type, the activities able to open it, and the intent used.
     * Fields are final, so an instance never changes.
     */
    private static class FileOpenInfo {
        private final String path;
        private final Uri uri;
        private final String type;
        private final List allInfo;
        private final Intent intent;

        public FileOpenInfo(String path, Uri uri, String type, List<ResolveInfo> allInfo, Intent intent) {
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
}
