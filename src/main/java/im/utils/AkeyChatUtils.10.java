package im.utils;

import ak.application.AKApplication;
import app.im.AnimIds;
import app.im.AppContextHolder;
import app.im.DrawableResources2;
import app.im.R;
import app.im.StringResourceIds;
import ak.im.module.AKeyMenuOperation;
import ak.im.module.AccountInfo;
import ak.im.module.AppAction;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.User;
import ak.im.receiver.KeepLiveReceiver;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BotManager;
import im.sdk.manager.ChannelManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.ChannelInfoActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.RecentChatListActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.view.AKeyDialog;
import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import observer.ObservableCallback;
import app.event.ToastEvent;
import app.task.CreateGroupTask;
import codec.DimensionHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.pjsip.pjsua2.app.SipCall;
import org.pjsip.pjsua2.app.VoIpManager;

/**
 * Static chat helpers used by activities. The class is abstract and has no instance members.
 */
public abstract class AkeyChatUtils {
    static String logTag = "AkeyChatUtils";

    /**
     * This captures AKApplication.appContext when the class is first loaded. If it is null at that
     * moment, it stays null here.
     */
    private static Context appContext = AKApplication.appContext;

    /**
     * Package names of the stock and vendor package installer apps.
     */
    private static final Set packageInstallerPackages = new HashSet<>(
            Arrays.asList(
                    "com.android.packageinstaller",
                    "com.google.android.packageinstaller",
                    "com.miui.packageinstaller",
                    "com.samsung.android.packageinstaller"
            )
    );
    public static boolean handleGroupMemberLongClick(View v, final Group group, final IBaseActivity baseActivity) {
        Object obj = v.getTag(R.id.normal_tag_id);
        String kickHint = ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.kick_member);
        if (obj == null) {
            Log.w(logTag, "obj is null,pls check data");
            return true;
        }
        if (!(obj instanceof GroupUser)) {
            return true;
        }
        final GroupUser groupUser = (GroupUser) obj;
        final User user = groupUser.getUser();
        if (user == null) {
            Log.w(logTag, "group user is null");
            return true;
        }
        ArrayList<AKeyMenuOperation> operations = new ArrayList<>();
        // Only the group owner gets set/cancel manager entries, and never on the owner's own row.
        if (group.isOwner(AppConfigManager.getInstance().getUsername())) {
            if (group.isOwnerOrManager(user.getJID())) {
                if(!group.isOwner(user.getJID()))
                {
                    String cancelManager = StringUtils.getStrByResId(StringResourceIds.cancel_manager);
                    operations.add(new AKeyMenuOperation(cancelManager, new AKeyMenuOperation.OpCallback() {
                        @Override
                        public void execute() {
                            showGroupManagerDialog(group, user, groupUser, baseActivity.getActivity(), false);
                        }
                    }));
                }
            } else {
                String setManager = StringUtils.getStrByResId(StringResourceIds.set_manager);
                operations.add(new AKeyMenuOperation(setManager, new AKeyMenuOperation.OpCallback() {
                    @Override
                    public void execute() {
                        showGroupManagerDialog(group, user, groupUser, baseActivity.getActivity(), true);
                    }
                }));
            }
        }
        String she_he = null;
        // The label uses the viewer's own wording for themselves. For others, a gender other than
        // "Female", including null, uses the "his" form.
        if (user.getName().equals(AppConfigManager.getInstance().getUsername())) {
            she_he = ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.only_check_x_mine);
        } else {
            she_he = "Female".equals(user.getGender()) ?
                    ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.only_check_x_her) :
                    ResourceUtils.getString(baseActivity.getContext(), StringResourceIds.only_check_x_his);
        }
        operations.add(new AKeyMenuOperation(StringUtils.getStrByResId(StringResourceIds.only_check_x_msg, she_he), ()
                -> watchUserMessages(user, baseActivity, group)));
        //群主和管理员可以踢人
        if (group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
            User me = UserManager.getInstance().getUserMe();
            //owner踢自己则不用踢
            if (!group.isOwner(me.getJID()) || !me.getJID().equals(user.getJID())) {
                //不是群主的管理员不能踢群主
                if (!(!group.isOwner(AppConfigManager.getInstance().getUsername())
                        && group.isOwnerOrManager(user.getJID()))) {
                    operations.add(new AKeyMenuOperation(kickHint, () -> kickGroupUser(groupUser, group, baseActivity)));
                }
            }

            // Ban is skipped for an owner or manager target unless the viewer is the owner and the
            // target is not. So owners can ban managers, and managers can ban only plain members.
            if (group.isOwnerOrManager(user.getName()) &&
                    (!group.isOwner(AppConfigManager.getInstance().getUsername()) || group.isOwner(user.getName()))) {
                Log.w(logTag, "click member or manager:" + groupUser.getName());
            } else {
                boolean isBanUser = group.isMemberBanSpeak(user.getName());
                String hintInfo = isBanUser ? ResourceUtils.getString(v.getContext(), StringResourceIds.cancel_ban) :
                        ResourceUtils.getString(v.getContext(), StringResourceIds.ban_speak);
                operations.add(new AKeyMenuOperation(hintInfo, () -> banOrCancelGroupUser2(baseActivity, group, groupUser, isBanUser)));
                // This action is logged while the menu is built, with 0 when the user is already
                // banned and 1 otherwise.
                logNormalAppAction(true, group.getSimpleName(), AppAction.
                        APP_ACTION_26, JSON.toJSONString(new String[]{groupUser.getName()}), isBanUser ? 0 : 1);
            }
        }
        doAddOrCancelSpecialAttentionOperation(operations, user, baseActivity.getActivity(), group);
        // Every path returns true, including missing tags or users, so the long click is always
        // consumed.
        return true;
    }

    public static void handleIQException(IQException ex) {
        String hint = null;
        if (ex.status_code == IQException.OFFLINE) {
            hint = StringUtils.getStrByResId(StringResourceIds.offline_pls_try_later);
        } else if (ex.status_code == IQException.SERVER_INTERNAL_ERR) {
            hint = StringUtils.getStrByResId(StringResourceIds.server_internal_error);
        } else if (ex.status_code == IQException.TIMEOUT) {
            hint = StringUtils.getStrByResId(StringResourceIds.op_timeout);
        } else {
            hint = StringUtils.getStrByResId(StringResourceIds.unknow_error);
        }
        // The hint is posted as an event rather than shown directly, so no activity is needed
        // here. Unlisted status codes get the unknown-error text.
        ToastEvent event = ToastEvent.newToastEvent(hint);
        EventBusHelper.sendEvent(event);
    }

    public static void handleJudgeFileSizeResult(IBaseActivity base, int result) {
        // 3 means empty, 1 means missing and 2 means over the limit. Any other result shows
        // nothing.
        if (result == 3) {
            base.showToast(StringResourceIds.file_is_empty_send_failed);
        } else if (result == 1) {
            base.showToast(StringResourceIds.media_file_does_not);
        } else if (result == 2) {
            base.showToast(StringResourceIds.file_size_over_limit);
        }
    }

    public static void handleOutsideIntent(Intent intent, Activity baseActivity) {
        if (null == intent) {
            Log.w(logTag, "out intent is null do not continue");
            return;
        }
        if (AkeyChatUtils.isOutsideSend(intent.getType())) {
            Log.i(logTag, "handle outside send file intent,and start recent chat list activity");

            Intent i = new Intent(baseActivity, RecentChatListActivity.class);
            i.setType(intent.getType());
            Object obj = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            Bundle b = intent.getExtras();
            // Clip data is copied along with EXTRA_STREAM, so content carried in ClipData reaches
            // the chat list too.
            i.setClipData(intent.getClipData());
            if (null != b) {
                i.putExtra(Intent.EXTRA_TEXT, b.getString(Intent.EXTRA_TEXT));
            }
            // A Bundle is also Parcelable. The cast picks the matching putExtra overload, and a
            // null stream goes through the Parcelable one.
            if (obj instanceof Bundle) {
                i.putExtra(Intent.EXTRA_STREAM, (Bundle) obj);
            } else {
                i.putExtra(Intent.EXTRA_STREAM, (Parcelable) obj);
            }
            baseActivity.startActivity(i);

            Log.i(logTag, "check start activity:" + i);
        } else {
            Log.w(logTag, "other intent do not handle it");
        }
    }

    public static boolean handlePermissionDenied(IBaseActivity baseActivity, String perNamePre, String permission, boolean requestPermission) {
        String perName = perNamePre;
        // From API 33 the legacy storage permissions are not granted for media access, so the
        // request is redirected to READ_MEDIA_IMAGES with its own label.
        if(Build.VERSION.SDK_INT>=33&&
                ( Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)||
                Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))){
            perName = ResourceUtils.getString(baseActivity.getActivity(),StringResourceIds.new_boxtalk_request_store,AKApplication.getAppName());
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        // The return value is true only on the first request for this permission. After that, a
        // still-denied permission shows the limit hint, and only when requestPermission is set.
        boolean firstTime = AppConfigManager.getInstance().isFirstToRequestPermission(permission);
        if (!firstTime) {
            int per = baseActivity.getContext().getPackageManager().checkPermission(permission, AKApplication.getAsimPackageName());
            if (per != PackageManager.PERMISSION_GRANTED) {
                        if (requestPermission)
                            baseActivity.showNotificationLimitHint(perName);
            }
        } else {
            boolean show = false;
            int resID = 0;
            boolean needShow = false;
            // Only camera, audio and storage get an explanation dialog. For anything else, resID
            // stays 0 and needShow stays false.
            switch (permission) {
                case Manifest.permission.CAMERA:
                    resID = StringResourceIds.permission_camera;
                    needShow = true;
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    resID = StringResourceIds.permission_audio;
                    needShow = true;
                    break;
                case Manifest.permission.READ_MEDIA_AUDIO:
                    if(perName.isEmpty()) {
                        resID = StringResourceIds.permission_storage_audio_m;
                    }else{
                        resID = StringResourceIds.permission_storage_audio;
                    }
                    needShow = true;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.READ_MEDIA_IMAGES:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    resID = StringResourceIds.permission_storage;
                    needShow = true;
                    break;
            }
            // The dialog appears only when judgeThePermission reports false for this permission.
            show = !judgeThePermission(permission);
            show = needShow && show;
            if (show) {
                try {
                    // Any earlier explanation dialog is dismissed first, so at most one is held by
                    // AppConfigManager.
                    AppConfigManager.getInstance().dismissPermissionDialog();
                    Dialog dialog = new Dialog(baseActivity.getActivity());
                    dialog.getWindow().setGravity(Gravity.TOP);
                    TextView v = new TextView(baseActivity.getActivity());
                    Drawable bgDrawable = AppContextHolder.get().getDrawable(DrawableResources2.bg_white_12);
                    v.setBackground(bgDrawable);
                    float dimension = 14;
                    // Applying COMPLEX_UNIT_PX returns 14 unchanged, and setTextSize reads it as
                    // sp, so the body text is 14sp.
                    v.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                            dimension, AppContextHolder.get().getResources().getDisplayMetrics()));
                    int padding = DimensionHelper.dipToPx(AppContextHolder.get(), 12);
                    v.setPadding(padding, padding, padding, padding);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    String str = baseActivity.getString(resID);
                    // The string resource must contain a newline. With no newline, index is -1 and
                    // setSpan throws, so the catch below logs it and no dialog is shown.
                    int index = str.indexOf("\n");
                    SpannableString sp = new SpannableString(str);
                    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#141517")), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new ForegroundColorSpan(Color.parseColor("#565B60")), index, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 1.142857 is 16/14, so the heading line renders at 16 against the 14 body
                    // size.
                    sp.setSpan(new RelativeSizeSpan(1.1428571428571428571428571428571f), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.append(sp);
                    v.setText(spannableStringBuilder);
                    dialog.setContentView(v);
                    dialog.show();
                    Log.debug("权限", "show" + dialog.hashCode() + "," + Thread.currentThread().getName());
                    AppConfigManager.getInstance().setPermissionDialog(dialog);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
        return firstTime;
    }

    public static void handleQRCode(String qrCode, IBaseActivity baseActivity) {
        baseActivity.showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.recognising_qr__code));
        // Recognition runs on the io scheduler and the result is delivered on the main thread. The
        // progress dialog is shown before subscribing.
        Observable.just(qrCode).flatMap(value -> AkeyChatUtils.flatRecognisedQRCode(value))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(generateUGCHandleSubscriber(baseActivity, baseActivity.getActivity(), false, null));
    }

    public static Observable<Object> handleQRCodeData(JSONObject jsonObject) {
        String type = null;
        String info = null;
        try {
            Log.i(logTag, "scan qrcode result:" + jsonObject.toString());
            // fastjson returns null for an absent key, so type, info and name can be null here. A
            // null type falls through to the read-error branch.
            type = jsonObject.getString("type");
            info = jsonObject.getString("info");
        } catch (Exception e) {
            e.printStackTrace();
            return Observable.create(e1 -> emitQrCodeParseError(e1));
        }
        String name = null;
        try {
            name = jsonObject.getString("name");
        } catch (Exception e) {
            Log.w(logTag, "no user name");
            return Observable.create(e6 -> emitQrCodeNameMissing(e6));
        }
        if ("userinfo".equals(type)) {
            // name and info are assigned inside try blocks, so they are not effectively final.
            // These copies let the lambdas capture them.
            String finalName = name;
            String finalInfo = info;
            return Observable.just("").map(v -> {
                return AkeyChatUtils.resolveUserInfo(finalName, finalInfo,v);
            });
        } else if ("groupinfo".equals(type)) {
            String finalName1 = name;
            // This resolves inside map on whichever scheduler the caller subscribes on.
            return Observable.just("").map(v -> {
                        return AkeyChatUtils.resolveGroupInfo(finalName1, v);
                    }
            );
        } else if ("channelinfo".equals(type)) {
            String finalName2 = name;
            // Channel and bot codes are looked up by the server's inner id, using name.
            return ChannelManager.getSingleton()
                    .searchChannelFromServer(finalName2, Akeychat.ChannelQueryRequestType.ChannelInnerIdType)
                    .map(v -> {
                        return resolveChannelInfo(finalName2, v);
                    });

        } else if ("botinfo".equals(type)) {
            String finalName2 = name;
            return BotManager.getSingleton()
                    .searchBotFromServer(finalName2, Akeychat.BotQueryRequestType.BotInnerIdType)
                    .map(v -> {
                        return resolveBotInfo(finalName2, v);
                    });
        } else if ("url".equals(type)) {
            return Observable.create(e -> {
                emitJsonResult(jsonObject, e);
            });
        } else if ("server".equals(type)) {
            String finalName3 = name;
            Log.d("lwxx", "name is " + name + "***current thread is " + (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()));
            return Observable.create(e -> {
                requestServerDiscovery(finalName3, e);
            });
        } else {
            return Observable.create(e -> {
                throwQrCodeReadError(e);
            });
        }
    }

    public static void handleRestartProgress(final AppCompatActivity baseActivity, final IBaseActivity baseActivity2, String hint, final boolean needLeave, AccountInfo info) {
        final AKeyDialog dialog = new AKeyDialog(baseActivity);
        View.OnClickListener clickListener = view -> exitAppFromDialog(dialog, baseActivity, baseActivity2, needLeave, view);
        try {
            // The current call is read once, when the dialog is built, and that same call is
            // handed to the logout handler.
            final SipCall call = VoIpManager.getInstance().getmCurrentCall();
            dialog.setTip(hint).
                    setPositiveButton(ResourceUtils.getString(baseActivity, StringResourceIds.confirm),
                            clickListener).
                    setNegativeButton(ResourceUtils.getString(baseActivity, StringResourceIds.cancel),
                            view -> logoutAccountOnDialog(dialog, info, call, view)).
                    setCanceledOnTouchOutside(true).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleSelectAppForOpenFile(ResolveInfo info, String key, boolean always) {
        JSONObject json = new JSONObject();
        // The stored value has the form {"pkg":..., "isAlways":...}, and whatever reads this key
        // must use the same field names.
        json.put("pkg", info.activityInfo.packageName);
        json.put("isAlways", always);
        AppConfigManager.getInstance().updateSimpleData(key, json.toJSONString());
    }

    public static void handleSelectUsers(IBaseActivity baseActivity, Intent selectUserIntent, ChatMessage message) {
        Observable.just(message).map(v -> {
            return getDeletedMessageReason(v);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObservableCallback<String>() {
            @Override
            public void onNext(String reason) {
                // "C-S-M-P" is the value that means forwarding is allowed. Any other string is the
                // reason to show as a toast.
                if (!"C-S-M-P".equals(reason)) {
                    baseActivity.showToast(reason);

                } else {
                    if (selectUserIntent.getBooleanExtra("message_forwarding", false)) {
                        //转发到群里
                        Intent intent1 = new Intent(appContext, GroupChatActivity.class);
                        intent1.putExtra("message.prop.chattype", "group");
                        intent1.putExtra("aim_group", selectUserIntent.getStringExtra("aim_group"));
                        intent1.putExtra("message.im.key", message);
                        intent1.putExtra("start_mode_key", AKeyManager.isSecurity());
                        // CLEAR_TOP brings an existing chat activity instance to the front instead
                        // of stacking a second one.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        baseActivity.getActivity().startActivity(intent1);
                        // When the selection started from ChannelInfoActivity, that activity stays
                        // open after forwarding to a group.
                        if (!(baseActivity.getActivity() instanceof ChannelInfoActivity))
                            baseActivity.getActivity().finish();
                    } else {
                        ArrayList<String> users = selectUserIntent.getStringArrayListExtra("aim_user_list");
                        // An empty recipient list ends here silently. A null list goes on to the
                        // multi-user branch.
                        if (null != users && users.size() == 0) return;
                        if (null != users && users.size() == 1) {
                            // A single recipient is checked again against the message type and
                            // destroy setting before the chat opens.
                            String check_can_forward_message = UserManager.checkSendSingleMessage(StringUtils.getUserNameByJid(users.get(0)),
                                    message.getType(), message.getDestroy());
                            if (!"C-S-M-P".equals(check_can_forward_message)) {
                                baseActivity.showToast(check_can_forward_message);
                            } else {
                                Intent i = new Intent(appContext, ChatActivity.class);
                                i.putExtra("message.prop.chattype", "single");
                                i.putExtra("aim_user", users.get(0));
                                i.putExtra("message.im.key", message);
                                i.putExtra("start_mode_key", AKeyManager.isSecurity());
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                baseActivity.getActivity().startActivity(i);
                                baseActivity.getActivity().finish();
                            }
                        } else {
                            //判断是否是来自ucg的消息
                            String ucg = selectUserIntent.getStringExtra("ucg-n");
                            String chType = selectUserIntent.getStringExtra("select_a_chat");
                            // Selections carrying "ucg-n" go straight to the chosen chat when
                            // select_a_chat is "single" or "group". Any other value creates a
                            // group.
                            if (null != ucg) {
                                if ("single".equals(chType)) {
                                    startChatActivity(baseActivity.getActivity(), ucg, message, "single", null);
                                    baseActivity.getActivity().finish();
                                    return;
                                } else if ("group".equals(chType)) {
                                    startChatActivity(baseActivity.getActivity(), selectUserIntent.getStringExtra("aim_group"), message, "group", null);
                                    baseActivity.getActivity().finish();
                                    return;
                                }
                            }
                            CreateGroupTask task = new CreateGroupTask(baseActivity, users, message, true, null);
                            String CreateGroup = "CreateGroup";
                            task.execute(new String[]{CreateGroup});
                        }
                    }
                }
            }
        });
    }

    public static void handleStorageDenied(IBaseActivity base) {
        base.showToast(StringResourceIds.permission_deny_read_storage);
    }

    public static void hideTitleAfterImageClick(View titlev, View cbview, Activity a) {
        Context context = titlev.getContext();
        ViewAnimator transAnimator = new ViewAnimator(context, AnimIds.translate_up);
        LinearInterpolator interpolator = new LinearInterpolator();
        // fillAfter keeps the views at the end position of the animation after it finishes.
        transAnimator.setInterpolator(interpolator).setFillAfter(true).startAnimation(titlev);
        Context context2 = cbview.getContext();
        ViewAnimator transAnimator2 = new ViewAnimator(context2, AnimIds.translate_down_btn);
        LinearInterpolator interpolator2 = new LinearInterpolator();
        transAnimator2.setInterpolator(interpolator2).setFillAfter(true).startAnimation(cbview);
    }

    private static Object uploadManualLogFile(ActivitySupport ctx, boolean uploadToXinge, String logFileName) {
        try {
            FileUtil.uploadLogFile("manual", ctx, uploadToXinge);
            return logFileName;
        } catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        }
    }

    private static void postDialogToMainHandler(IBaseActivity ba, AKeyDialog alertDlg, View view) {

        Runnable r = () -> {
            pickImageWithPermission(ba, alertDlg);
        };
        // Posting to the main handler runs the image pick on the main thread after the current
        // event is handled.
        ba.getMainHandler().post(r);
    }
    public static void initKeepAliveAlarm(Context context)
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmMgr == null)
        {
            Log.w(logTag, "alar mgr is null");
            return;
        }

        Intent intent = new Intent(context, KeepLiveReceiver.class);
        // Request code 0 and the same intent return the same PendingIntent on each call, so a new
        // schedule replaces the old alarm and the low-RAM cancel matches it. FLAG_IMMUTABLE exists
        // from API 23 and is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)?
                PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);
        // Low-RAM devices get no keep-alive, and any alarm already scheduled is cancelled.
        if(AKApplication.isLowRamDevice(context))
        {
            alarmMgr.cancel(pendingIntent);
            Log.i(logTag, "low ram device,no need keep alive");
            return;
        }

        long repeatTime =SystemClock.elapsedRealtime()+5000;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                alarmMgr.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, repeatTime,
                        pendingIntent);
            // This uses the same PendingIntent as the call above, so AlarmManager cancels that
            // one-shot alarm and keeps this repeating one, first firing 5000 ms from now and then
            // about every 5000 ms.
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, repeatTime, 5000, pendingIntent);
        }catch (Exception ex)
        {
            Log.e(logTag, "initKeepAliveAlarm alarmMgr set error , " + ex.getMessage());
        }

        Log.debug(logTag, "initKeepAliveAlarm success");
    }
}
