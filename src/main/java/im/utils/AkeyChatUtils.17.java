package im.utils;

import ak.application.AKApplication;
import app.im.StringResourceIds;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.User;
import ak.im.modules.mask.MaskManager;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.AddBoxActivity;
import ak.im.ui.activity.DealAddBoxActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.OldActivity;
import ak.im.ui.activity.lock.PatternLockActivity;
import app.im.ui.view.CountDownTextView;
import app.im.ui.view.EditableTextView;
import ak.im.uitls.AKTools;
import app.smack.MfaSendCodeIQ;
import ak.view.AKeyDialog;
import ak.view.AKeyPGDialog;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.asim.protobuf.Akeychat;

import app.event.SwitchToMainEvent;
import app.event.ToastEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jivesoftware.smack.packet.Stanza;
import org.pjsip.pjsua2.app.CallActivity;
import org.pjsip.pjsua2.app.ThreeTeeCallActivity;
import app.config.AppConfig;

/**
 * Static helpers shared by chat screens: forwarding vote and review feedback as files, archive
 * extraction, biometric prompts, lookups and navigation.
 */
public abstract class AkeyChatUtils {
    static String logTag = "AkeyChatUtils";
    private static JobScheduler jobScheduler;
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

private static void dismissAlert(IBaseActivity baseActivity, View view) {
        baseActivity.dismissAlertDialog();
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

/**
 * Returns the first channel whose name matches exactly, or null. A null name throws.
 */
private static Object findChannelByName(String name, ArrayList<AKChannel> aKChannels) {
        for (AKChannel channel : aKChannels) {
                if (name.equals(channel.name)) {
                        return channel;
                }
        }
        return null;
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

/**
 * Returns the first bot whose name matches exactly, or null. A null name throws.
 */
private static Object findBotByName(String name, ArrayList<AKBot> aBots) {
        for (AKBot bot : aBots) {
                if (name.equals(bot.name)) {
                        return bot;
                }
        }
        return null;
}

private static void sendVerifyCode(IBaseActivity baseActivity, Activity activity, TextView extraChallengeTips, EditableTextView verifyCode, View errorMsg, View mLlNoResult, CountDownTextView countDownTextView, View mLlResend) {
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
}
