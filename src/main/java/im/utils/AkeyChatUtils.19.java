package im.utils;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AKTopic;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.CheckImgResult;
import ak.im.module.Group;
import ak.im.module.ImageTokenResult;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ApprovalNotificationManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UnstableChatManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.GroupManager;
import ak.im.ui.activity.AddressBookActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.ProfileActivity;
import ak.im.ui.activity.SelectCountryActivity;
import ak.im.ui.activity.UserInfoActivity;
import ak.im.ui.activity.WebViewActivity;
import ak.im.uitls.AKCCheckPoint;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.config.AppConfig;
import crypto.AesCrypto;
import app.event.ToastEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import callback.Callback2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ObservableSubscribeProxy;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import observer.ObservableCallback;

public abstract class AkeyChatUtils  {

    static String logTag = "AkeyChatUtils";
    private static JobScheduler jobScheduler;
    /**
     * Captured once when the class is initialised. It stays null if AKApplication.context was not
     * yet set at that point.
     */
    private static Context appContext = AKApplication.context;
    private static final Canvas canvas = new Canvas();
    /**
     * Raw map from "lng_error_<code>" keys to Integer string resource ids, filled on first use by
     * getLocalErrorByReturnCode.
     */
    public static HashMap localErrorMap = new HashMap<>();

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
                                     Callback2 callback) {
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
        startActivityWithRequestCode(activity.getActivity(), intent, 0x10);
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
        startActivityWithRequestCode(activity,intent,0x19);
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
            ApprovalNotificationManager.Companion.getInstance().setWith(chatarget);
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
