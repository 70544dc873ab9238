package im.utils;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.NewMediaRecordActivity;
import app.im.StringResourceIds;
import app.display.DisplayNameHelper;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.AddressBookActivity;
import ak.im.ui.activity.ImageGridViewActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.NewBroadcastActivity;
import ak.im.ui.activity.NotificationListActivity;
import ak.im.ui.activity.OrganizationEditActivity;
import ak.im.ui.activity.ProfileActivity;
import ak.im.ui.activity.QRCodeActivity;
import ak.im.ui.activity.RecentChatListActivity;
import ak.im.ui.activity.SearchActivity;
import ak.im.ui.activity.SelectCountryActivity;
import ak.im.ui.activity.UserInfoActivity;
import ak.im.ui.activity.UserListActivity;
import ak.im.ui.activity.VideoPreviewActivity;
import ak.im.ui.activity.VoterActivity;
import ak.im.ui.activity.WebViewActivity;
import ak.im.ui.activity.WorkflowApplyActivity;
import ak.im.ui.activity.WorkflowSelectActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.view.AKeyDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.asim.protobuf.Akeychat;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yalantis.ucrop.UCrop;
import com.zxing.CaptureActivity;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public abstract class AkeyChatUtils {
    static String logTag = "AkeyChatUtils";

    /**
     * Read once when the class is initialized. If AKApplication.appContext is still null at that
     * moment, this field stays null.
     */
    private static Context appContext= AKApplication.appContext;
    
    /**
     * Builds the entry intent for AKeyLauncherActivity. A non-null feature_intent rides along as a
     * Parcelable extra under "enter_main_activity_purpose_key". With null, the launcher intent
     * carries no extra.
     */
    public static void startLauncherActivityIntent(Intent feature_intent, Context initialActivity){
        Intent intent =new Intent(initialActivity, AKeyLauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
        startActivityWithRequestCode(activity,intent,25);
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
        startActivityWithRequestCode(baseActivity.getActivity(),intent_select_contact, 16);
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
        startActivityWithRequestCode(baseActivity.getActivity(),intent_select_contact,16);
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
                        requestCameraPermission(baseActivity,permissionRes);
                    });
                }
            }else {
                String string=ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.boxtalk_request_camera,AKApplication.getAppName());
                if (handlePermissionDenied(baseActivity, string, Manifest.permission.CAMERA, true)) {
                    baseActivity.getRxPermissions().request(Manifest.permission.CAMERA).subscribe(permissionRes -> {
                        startMediaRecordFromDialog(baseActivity,permissionRes);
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
        startActivityWithRequestCode(activity,intent,15);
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
        startActivityWithRequestCode(baseActivity.getActivity(),i,19);
    }
}
