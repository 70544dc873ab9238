package im.utils;

import ak.application.AKApplication;
import app.im.StringResourceIds;
import app.im.ColorRes2;
import app.im.AppContextHolder;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AKStrException;
import ak.im.module.AKeyMenuOperation;
import ak.im.module.AppAction;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.UnstableChatManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.ImageActivity;
import ak.im.ui.activity.UnStableInCallScreen;
import ak.view.AKeyDialog;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;

import app.smack.Base64Codec;
import codec.StringHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import app.event.ChatMessageEvent3;
import app.event.ToastEvent;
import app.event.UserEvent2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Presence;

import rx.RxObserver;

public abstract class AkeyChatUtils {
    static String logTag = "AkeyChatUtils";
    private static JobScheduler jobScheduler;
    /**
     * Read once when the class loads. A later change to AKApplication.appContext is not seen here.
     */
    private static Context appContext = AKApplication.appContext;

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
            // An interrupt during the sleep also goes through rethrow.
            throw rethrow(thrown);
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
            throw rethrow(thrown);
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
        observable.map((Function<ChatMessage, ChatMessage>) message -> checkSendMessagePermissionOrThrow(with,
                chatType, message)).subscribeOn(Schedulers.io())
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
            throw rethrow(thrown);
        }
    }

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
        EventBus.getDefault().post(new ChatMessageEvent3(null, false, false));
        UserManager.getInstance().delUserLocal(copy.getName());
        EventBusHelper.sendEvent(new UserEvent2(copy));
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
                    view -> onFriendLimitConfirm(baseActivity, view), view -> onFriendLimitCancel(baseActivity, view));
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
}
