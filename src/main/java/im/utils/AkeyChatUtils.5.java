package im.utils;

import ak.application.AKApplication;
import app.im.StringResourceIds;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.BoxBean;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BotManager;
import im.sdk.manager.ChannelManager;
import im.sdk.manager.ChatEventDispatcher;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.PrivateInfoManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UnstableChatManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.ComplainActivity;
import ak.im.ui.activity.WebViewActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.uitls.AKTools;
import ak.retrofit.DiscoverAPI;
import ak.retrofit.RetryInterceptor;
import ak.view.AKeyDialog;
import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;

import callback.Callback2;
import app.config.AppConfig;
import app.event.BiometricAuthEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import kotlin.Pair;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import api.HttpLogSink;

public abstract class AkeyChatUtils {
    static String logTag = "AkeyChatUtils";
    private static JobScheduler jobScheduler;
    private static final Canvas canvas = new Canvas();//用于创建view图片时使用
    public static final HostnameVerifier allowAllHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };
    public static HashMap localErrorMap = new HashMap<>();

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
        String url = AppConfig.Companion.ReportStart() + "processType=2&jump_type=inner&orgId="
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
        if (AppConfig.Companion.useWebReport()) {
            complaintUserByWeb(activity, id, target);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("target", target);
        intent.putExtra("id", id);
        intent.setClass(activity, ComplainActivity.class);
        activity.startActivity(intent);
    }

    //通过生物识别认证加密并保存数据
    public static void createBiometricData(FragmentActivity activity, String plainData, Callback2 callback) throws Exception {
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
                    Callback2 cb = callback;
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
                    Callback2 cb = callback;
                    if (cb != null) {
                        cb.invoke(Boolean.TRUE);
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                    Callback2 cb = callback;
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
                    if (ChatEventDispatcher.getInstance().getmCurrentCallUser() != null &&
                            ChatEventDispatcher.getInstance().getmCurrentCallUser().getJID().equals(user.getJID())) {
                        showToast(ChatEventDispatcher.getInstance().getmCurrentCallUser().getDisplayName() +
                                ResourceUtils.getString(activity.getContext(), StringResourceIds.in_a_voice_call_with_you) +
                                ResourceUtils.getString(activity.getContext(), StringResourceIds.apoint) +
                                ResourceUtils.getString(activity.getContext(), StringResourceIds.eidt_wait)
                        );
                    } else {
                        showDeleteUserDialog(activity, user);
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
            return Observable.just("").map(s -> wrapAsException(e, s));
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
            ChatEventDispatcher.getInstance().dispatchBotMessageNotify(bs, bSound);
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
            ChatEventDispatcher.getInstance().dispatchChannelMessageNotify(bs, bSound);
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
            ChatEventDispatcher.getInstance().dispatchFdMessageNotify(from, false, bSound);
        }
    }

    public static void dispatchNotificationMsg(ChatMessage msg, boolean vibrator) {
        if (msg == null) {
            Log.w(logTag, "from is null");
            return;
        }
        ChatEventDispatcher.getInstance().dispatchNotificationNotify(msg, vibrator);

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
            ChatEventDispatcher.getInstance().dispatchIMMessageNotify(userInConcers, false, tip_internal, bSound);
        }
    }
}
