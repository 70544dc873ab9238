package im.utils;

import ak.application.AKApplication;
import app.im.ColorRes2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import ak.im.service.AKCoreService;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.ApprovalNotificationActivity;
import ak.im.ui.activity.ArticleListActivity;
import ak.im.ui.activity.AttachManageActivity;
import ak.im.ui.activity.BotInfoActivity;
import ak.im.ui.activity.BotListActivity;
import ak.im.ui.activity.ChannelInfoActivity;
import ak.im.ui.activity.ChannelListActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.FileDownloadActivity;
import ak.im.ui.activity.FolderPreviewActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.GroupInfoActivity;
import ak.im.ui.activity.GroupPreviewActivity;
import ak.im.ui.activity.GroupReviewActivity;
import ak.im.ui.activity.ImageSelectPreviewActivity;
import ak.im.ui.activity.InputPasswordActivity;
import ak.im.ui.activity.InputPhoneActivity;
import ak.im.ui.activity.InputProfilesActivity;
import ak.im.ui.activity.InputSMSCodeActivity;
import ak.im.ui.activity.LabelActivity;
import ak.im.ui.activity.NewChooseEnterpriseActivity;
import ak.im.ui.activity.OldActivity;
import ak.im.ui.activity.OrganizationSelectActivity;
import ak.im.ui.activity.UserListActivity;
import ak.im.ui.activity.WebViewActivity;
import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.CountDownTextView;
import app.im.ui.view.EditableTextView;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import com.asim.protobuf.Akeychat;
import app.event.HasInfoEvent;
import app.event.ToastEvent;

import callback.Callback2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helpers for opening screens, starting the core service and showing the unlock
 * dialog. appContext is read once when the class is first loaded, so AKApplication.appContext must
 * already be set by then; otherwise the field stays null.
 */
public abstract class AkeyChatUtils {
    static String logTag = "AkeyChatUtils";
    private static Context appContext = AKApplication.appContext;
    private static JobScheduler jobScheduler;

    public static void showUnstableTimesUpLimitDialog(final Activity activity){
        Log.w(logTag,"show unstable time up");
    }

    public static void showUnlockUserWorkLockDialog(List<Akeychat.MFAInfo> mfaInfos, final boolean from61Suo,
                                                     String lockCurrentUserJid, final Activity activity,
                                                    Callback2 callback){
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
        view.findViewById(ResourceIds.cancel).setOnClickListener(v -> onUnlockDialogCancelClick(iBaseActivity,v));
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
                copyTagAndClick(txtRetry, v);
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
        startActivityWithRequestCode(base.getActivity(), intent, 16);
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
                AKApplication.SHOW_FOREGROUND = true;
                startAKCoreServiceForVoip(con);
            }
            Log.i(logTag,"drop startAKCoreService");
            return;
        }

        // Foreground mode takes over completely, and the plain startService below is never
        // reached.
        if (AppConfigManager.getInstance().isOpenForeground()) {
            Log.i(logTag, "startAKCoreService for isOpenForeground");
            AKApplication.SHOW_FOREGROUND = true;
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
                AKApplication.SHOW_FOREGROUND = false;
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
        AKApplication.IS_PICKUP_FILE = true;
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
        startImageActivityInner(activity,filePath,"file");
    }

    public static void startImageActivityOpenHttp(Activity activity,String filePath){
        startImageActivityInner(activity,filePath,"http");
    }

    public static void startImageChooseActivity(final File article, final IBaseActivity base, final Callback2 resultCallback) {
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

}
