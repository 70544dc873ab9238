package im.utils;

import ak.application.AKApplication;
import ak.event.FindBoxFailedEvent;
import ak.event.NeedShowHintFromServerException;
import app.im.AppContextHolder;
import app.im.ColorRes2;
import app.im.DrawableResources;
import app.im.StringResourceIds;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AKImageInfo;
import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.module.Server;
import ak.im.module.ThirdAppInfo;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.BoxTalkActivitedActivity;
import ak.im.ui.activity.ChooseEnterpriseActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.uitls.AKCCheckPoint;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.zxing.CaptureActivity;
import app.event.FinalMarkerV7;
import event.ScanResultDismissEvent;
import event.ServerDataEvent;
import app.event.ToastEvent;
import app.smack.Base64Codec;
import codec.StringHelper;
import observer.ObservableCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/** AKeyChat项目的辅助类 */
public abstract class AkeyChatUtils
{
    static String logTag = "AkeyChatUtils";
    public static ObservableCallback autoAddFriendObserver;
    private static JobScheduler jobScheduler;
    private static Context appContext = AKApplication.context;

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
                        AkeyChatUtils.launchActivity(activity, intent);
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
            } catch (IOException e)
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

}
