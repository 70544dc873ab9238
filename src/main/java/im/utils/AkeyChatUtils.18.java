package im.utils;

import ak.application.AKApplication;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.AKTopic;
import ak.im.module.AppAction;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.FolderPreviewItem;
import ak.im.module.ImageTokenResult;
import ak.im.module.Server;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ApprovalNotificationManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UnstableChatManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.BaseActivityDelegate;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.ComplainActivity;
import ak.im.ui.activity.FolderPreviewActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.OldActivity;
import ak.im.ui.activity.SearchActivity;
import ak.im.ui.activity.SelectCountryActivity;
import ak.im.ui.activity.TipsInputActivity;
import ak.im.ui.activity.VideoPreviewActivity;
import ak.im.ui.activity.WebViewActivity;
import app.im.ui.view.EditableTextView;
import ak.im.uitls.AKCCheckPoint;
import ak.retrofit.AccessTokenInterceptor;
import ak.retrofit.CommonAPI;
import ak.retrofit.RetrofitUtil;
import ak.view.AKeyDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kotlin.jvm.functions.Function2;
import callback.Callback2;

import codec.Md5Util;

import app.config.AppConfig;
import app.config.ToastUtils;

import app.event.ToastEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import rx.RxObserver;

public abstract class AkeyChatUtils {
    static String logTag = AkeyChatUtils.class.getSimpleName();
    private static Context appContext = AKApplication.appContext;
    private static final int sizeMid = DensityUtil.dip2px(150.0F);
    private static final int sizeLarge = DensityUtil.dip2px(200.0F);
    private static final int sizeSmall = DensityUtil.dip2px(160.0F);
    private static final int sizeXLarge = DensityUtil.dip2px(240.0F);
    public static final int avatarSize = DensityUtil.dip2px(100.0F);
    private static final int iconSize = DensityUtil.dip2px(100.0F);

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
                Observable.just(source).map(uri -> copyUriToShareUri(mInstance,uri))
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
            Observable.just("").map(s->waitForEffective(s)).subscribeOn(Schedulers.io())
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
        if(!globalSupport||!userSupport)return Observable.create(e->emitEmptyError(e));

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

    public static void showSecurityCodeDialog(final Activity mActivity, final int type, final Callback2 cb){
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
            ApprovalNotificationManager.Companion.getInstance().setWith(aim_user);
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
            Collections.sort(files, (o1, o2) -> comparePreviewItemsByPinyin(o1, o2));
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
    public static void showSecurityCodeDialog(final Activity mActivity, final int type, final Callback2 cb,Pair<Boolean,String> args){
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

            Function2 callback2 = (integer, s) -> updateSecurityCodeDialog(text_choose,txt_security_code,layout_choose,layout_identify,text_title,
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
        startActivityWithRequestCode(mActivity,intent, 25);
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
        QRCodeUtil.readQRCodeInfoFromBitmapByRX(bitmap).flatMap(s -> parseQRCodeResult(s)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(generateUGCHandleSubscriber(i,mActivity,false,null));
    }

    public static void startSelectCountry(Activity mActivity,boolean isLimited){
        Intent intent = new Intent(mActivity, SelectCountryActivity.class);
        intent.putExtra("isLimited",isLimited);
        startActivityWithRequestCode(mActivity,intent, 25);
    }

    public static void complaintUser(Activity mActivity,String id,String target,boolean needCheck){
        // When web reporting is on, the complaint opens on the web and ComplainActivity is not
        // used.
        if(AppConfig.INSTANCE.useWebReport()){
            openWebComplaint(mActivity,id,target);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("target",target);
        intent.putExtra("id",id);
        intent.putExtra("need_check",needCheck);
        intent.setClass(mActivity, ComplainActivity.class);
        mActivity.startActivity(intent);
    }
}
