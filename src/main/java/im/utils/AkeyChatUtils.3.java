package im.utils;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.Attachment;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.module.UserFolderItem;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ChatEventDispatcher;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.OldActivity;
import ak.im.uitls.AKCCheckPoint;
import ak.view.AKeyDialog;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import rx.RxObserver;
import com.asim.protobuf.Akeychat;
import callback.ActivityCallback;
import app.event.ToastEvent;
import callback.Callback2;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.AutoDisposeConverter;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds only static helpers and is abstract, so it is never instantiated.
 */
public abstract class AkeyChatUtils {
    static String logTag = "AkeyChatUtils";

    private static Context appContext = AKApplication.appContext;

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
                        view -> onFriendLimitDeleteClick(dialog, topActivity, view));
                dialog.setNegativeButton(ResourceUtils.getString(topActivity, StringResourceIds.cancel),
                        view -> onFriendLimitCancelClick(dialog, view));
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
                ChatEventDispatcher.getInstance().updateAddFriendNoticeTips(user.getJID(),sayHiString);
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
                ChatEventDispatcher.getInstance().delNoticeByWith(user.getJID());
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
                .subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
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

    public static void brokeUserNightClock(Activity activity, Callback2 callback, java.lang.String unlock_name, boolean use_for_check) {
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
                .map(user -> queryMfaInfoList(user)).subscribeOn(Schedulers.io())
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

}
