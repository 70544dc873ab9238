package im.utils;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BotManager;
import im.sdk.manager.ChannelManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.PrivateInfoManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.ChatImagePreviewActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.RecentChatListActivity;
import app.im.ui.view.AppChooserAdapter;
import app.im.ui.view.EditableTextView;
import app.im.ui.view.OpenFileDialog;
import ak.im.uitls.AKCCheckPoint;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.smack.Base64Codec;
import codec.StringHelper;
import app.config.AppConfig;
import app.event.ToastEvent;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pjsip.pjsua2.app.VoIpManager;

/**
 * 聊天逻辑类
 *
 */
@SuppressWarnings({"WeakerAccess", "unused", "SimplifiableIfStatement"})
public abstract class AkeyChatUtils {
    private static Context appContext = AKApplication.appContext;

    static String logTag = "AkeyChatUtils";


    // 阻塞操作使用
    @SuppressLint("CheckResult")
    public static void openFile(Activity activity, String filePath, ChatMessage cm, String fileMimeType) {
        if (FileUtil.isFileExist(filePath)) {
            // 阻塞
            Single.fromCallable(() -> buildOpenFileInfo(filePath, fileMimeType, cm, activity)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<OpenFileInfo>() {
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

    // This immutable holder carries the result built on the io thread over to the main thread.
    private static class OpenFileInfo {
        private final String filePath;
        private final Uri uri;
        private final String type;
        private final List allInfo;
        private final Intent intent;

        public OpenFileInfo(String filePath, Uri uri, String type, List<ResolveInfo> allInfo, Intent intent) {
            this.filePath = filePath;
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
        AKApplication.externalActivityLaunched = true;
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
            Observable.timer(0, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mLong -> startSingleChatAndLock(u, isSingle, mLong));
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
            Observable.timer(0, TimeUnit.SECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mLong -> startGroupChatAndLock(jid, isSingle, mLong));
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
        return Observable.create(emitter -> throwCardReadError(emitter));
    }

    public static void recogniseQRCode(String picturePath, IBaseActivity base, Activity thisObject) {
        base.showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.recognising_qr__code));
        // QR decoding runs on the io thread, and the result is handled on the main thread.
        QRCodeUtil.recognizeQRCode(picturePath)
                .flatMap(path -> flatMapQRCodeData(path))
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
}
