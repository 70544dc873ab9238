package im.utils;

import ak.application.AKApplication;
import app.im.R;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.OtherBoxNotice;
import ak.im.module.ServerInfo;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.EnterpriseManager;
import im.sdk.manager.GlobalValueProvider;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.AddBoxActivity;
import ak.im.ui.activity.UserListActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.view.AKeyDialog;
import ak.view.AKeyPGDialog;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.adapter.OtherBoxAdapter;
import callback.ActivityCallback;
import app.display.DisplayNameHelper;
import app.event.EventMessage;
import event.InterconnectionNoticeEvent;
import app.event.ToastEvent;
import app.callback.SecurityExitThread;

import callback.Callback2;

import observer.ObservableCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.pjsip.pjsua2.app.VoIpManager;

@SuppressWarnings("deprecation")
public abstract class AkeyChatUtils {

    private static Context appContext = AKApplication.titleAvatar;
	static String logTag = "AkeyChatUtils";
	private static JobScheduler jobScheduler;
    public static ObservableCallback<String> autoJoinMucListener;

    /**
     * Builds the listener that runs once an automatic group join finishes. It opens the chat only
     * if the group is now in the local group list. The pending auto-join request is cleared before
     * the chat starts. The lock is considered only when the group exists.
     */
    private static void setAutoJoinMucListener(String groupName, boolean startLock) {
        autoJoinMucListener = new ObservableCallback<String>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.w(logTag, "check time-on error:" + System.currentTimeMillis());
            }

            @Override
            public void onNext(String s) {
                Log.i(logTag, "auto join muc complete");
                if (GroupManager.getInstance().isGroupExist(groupName)) {
                    Activity resumedActivity = AKApplication.getTopActivity();
                    if (resumedActivity != null) {
                        /*如果群聊存在的话，那么就开启该群聊*/
                        GroupManager.getInstance().clearAutoJoinMUCRequest();
                        // The simple name is turned back into the full group name before the chat
                        // screen opens.
                        AkeyChatUtils.startChatActivity(resumedActivity, StringUtils.getGroupNameBySimpleName(groupName), null, "group", null);
                    } else {
                        Log.w(logTag, "activity size error");
                    }
                    if (startLock) {
                        AKeyManager.getInstance().maybeStartLock();
                    }
                } else {
                    Log.w(logTag, "do not exist in my group list:" + groupName);
                }
            }
        };
    }

    /**
     * 禁言或者解禁操作，包括逻辑判断和弹窗提示
     *
     * @param activity    BaseActivity
     * @param mucGroup    group
     * @param logo        group user
     * @param isBan       是否禁言
     */
    private static void banOrCancelGroupUser2(IBaseActivity activity, Group mucGroup, GroupUser logo, boolean isBan) {
        // Off-server mode shows the server-off dialog and returns before any connection check.
        // When checkIsConnected returns false, nothing more happens here.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity.getActivity());
            return;
        }
        if (checkIsConnected()) {
            activity.showPGDialog(R.string.please_wait);
            // The update runs on an IO thread and the result is delivered on the main thread, so
            // BanSpeakObserver can touch the UI and dismiss the progress dialog.
            Observable.just("ban or cancel")
                    .map(aVoid ->
                            updateBanSpeak(mucGroup, logo, isBan, aVoid)
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BanSpeakObserver(activity, isBan, mucGroup, logo));
        }
    }

    /**
     * The dialog is cancelled first, then a non-null callback always gets false.
     */
    private static void cancelDialogWithCallback(Callback2 callback, DialogInterface dialog) {
        dialog.cancel();
        if (callback != null) {
            callback.invoke(false);
        }
    }



    public static void saveAsMsgAttachment(ChatMessage chatMessage) {
        Observable.create((ObservableOnSubscribe<String>) emitter ->
                saveAttachToFolder(chatMessage, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObservableCallback<String>() {
                    @Override
                    public void onNext(String s) {
                        Log.i(logTag, "onNext");
                        // An empty or invalid path is only logged; the media store insert and the
                        // toast still go ahead.
                        if (TextUtils.isEmpty(s) || !FileUtil.checkPathValid(s)) {
                            Log.w(logTag, "illegal state:" + s);
                        }
                        String finalMsgForShow = null;
                        // Images and videos are registered with the media store so they show up in
                        // the gallery. The GIF flag comes from the attachment's akc type.
                        if ("image".equals(chatMessage.getType())) {
                            boolean isGif = "image/gif".equals(chatMessage.getAttachment().getAkcType());
                            FileUtil.insertIntoMediaStore(appContext, false, isGif, s, System.currentTimeMillis());

                            finalMsgForShow = StringUtils.getStrByResId(R.string.image_has_saved_as) + FileUtil.getSaveAttachImagePath() + StringUtils.getStrByResId(R.string.folder);
                        } else if ("video".equals(chatMessage.getType())) {
                            FileUtil.insertIntoMediaStore(appContext, true, false, s, System.currentTimeMillis());
                            finalMsgForShow = StringUtils.getStrByResId(R.string.video_has_saved_as) + FileUtil.getSaveAttachVideoPath() + StringUtils.getStrByResId(R.string.folder);
                        } else if ("audio".equals(chatMessage.getType())) {
                            finalMsgForShow = StringUtils.getStrByResId(R.string.audio_has_saved_as) + FileUtil.getSaveAttachAudioPath() + StringUtils.getStrByResId(R.string.folder);
                        } else if ("file".equals(chatMessage.getType())) {
                            // A "file" message whose path is an image is registered as an image.
                            // Any other file goes through insertMediaStore.
                            if (ImageUtil.isImage(s)) {
                                FileUtil.insertIntoMediaStore(appContext, false, false, s, System.currentTimeMillis());
                            } else{
                                FileUtil.insertMediaStore(appContext,s);
                            }
                            finalMsgForShow = StringUtils.getStrByResId(R.string.file_has_saved_as) + FileUtil.getSaveAttachFilePath() + StringUtils.getStrByResId(R.string.folder);
                        }

                        // For any message type not handled above, finalMsgForShow is still null
                        // when the toast event is sent.
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(finalMsgForShow));
                        Log.i(logTag, "save attach success");
                    }
                });
    }

    public static Observable<String> saveWebViewBitmap(Bitmap bitmap, String title) {
        // No scheduler is set, so the save runs on whichever thread subscribes.
        return Observable.just(bitmap).map(bitmap1 ->saveBitmapToGallery(title, bitmap1));
    }

    public static void securityExit(Activity context, IBaseActivity baseActivity, boolean destroyOldVersion) {
		/* 设置标记位退出 */
		VoIpManager.setIsWantLogout(true);
		// Only the first listed activity that is not context gets hidden. The loop stops after
		// that one.
		List<WeakReference<Activity>> activityList = AKApplication.getActivityList();
		if (activityList != null) {
			for (WeakReference<Activity> ref : activityList) {
                Activity originActivity = ref.get();
				if (originActivity != context) {
                    originActivity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                    originActivity.getWindow().getDecorView().setBackgroundResource(R.color.transparent_absolute);
                    break;
				}
			}
		}
        // The exiting progress dialog is skipped when the activity reports destroy-old-version.
        if (!baseActivity.isDestroyOldVersion()) {
            baseActivity.showPGDialog(ResourceUtils.getString(context, R.string.exiting_mixin));
        }
		// The exit thread starts whether or not any activity was hidden.
		new SecurityExitThread(context, 1, destroyOldVersion, true).start();
	}

    public static void selectUserForAVCall(Activity context, String aimGroup, boolean isVideo) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("purpose", "voip_call");
        intent.putExtra("aim_group", aimGroup);
        intent.putExtra("is_video", isVideo);
        context.startActivity(intent);
    }

    public static void selfDestruct(String message) {
        /* 设置标记位退出 */
        VoIpManager.setIsWantLogout(true);
        // The top activity is made invisible and covered by a progress dialog that cannot be
        // cancelled. The exit thread still starts when there is no top activity, and then gets
        // null.
        Activity ac = AKApplication.getTopActivity();
        if (ac != null) {
            ac.getWindow().getDecorView().setVisibility(View.INVISIBLE);
            ac.getWindow().getDecorView().setBackgroundResource(R.color.transparent_absolute);
            AKeyPGDialog pgDialog = new AKeyPGDialog(ac);
            pgDialog.setHintText(message);
            pgDialog.setCancelable(false);
            pgDialog.show();
        }
        new SecurityExitThread(ac, 1, true, true, true).start();
    }

    public static void sendAKShareContent(ActivitySupport activitySupport, String to, String type, Intent intent) {
        sendMediaMessages(Observable.create((ObservableOnSubscribe<ChatMessage>) emitter ->
                        emitShareMessage(to, type, intent, emitter)),
                activitySupport, to, type);
    }

    public static void sendAkeyIMMessage(ActivitySupport activitySupport, String to, Uri intent, String type, String jidForTakePic, Intent intentCopy, boolean secure) {
        Observable<ChatMessage> observable;
        // Text shares with no Uri, or a Uri with an empty path, are built straight from the copied
        // intent. Everything else first resolves the Uri to a file path.
        if (type != null && type.contains("text") && (intent == null || TextUtils.isEmpty(intent.getPath()))) {
            observable = Observable.create(emitter -> emitShareChatMessage(type, to, jidForTakePic, intentCopy, emitter));
        } else {
            observable = getFilePathByUri(activitySupport, intent)
                    .map(s -> generateShareMessageIfAllowed(secure, type, to, jidForTakePic, intentCopy, s));

        }
        sendMediaMessages(observable, activitySupport, to, jidForTakePic);
    }

    public static void sendCard(IBaseActivity activity, User user) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity.getActivity());
            return;
        }
        String recipient = user.getJID();
        // Cards cannot be sent to the assistant account; a toast explains why and nothing is sent.
        if (isAKeyAssistant(recipient)) {
            activity.showToast(ResourceUtils.getString(activity.getActivity(), R.string.card_customerservice_hint, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user)));
            return; /*mixin助手不能被发送*/
        }
        try {
            ChatMessage chatMessage = new ChatMessage();/*构造消息体*/
            JSONObject json = new JSONObject();
            // The key is the part of the JID before "@", e.g. "u1@host" gives "u1".
            chatMessage.setWith(recipient.split("@")[0]);/*设置key*/
            chatMessage.setReadStatus("read");/*设置已读未读状态*/
            chatMessage.setDir("send_message");/*设置是否为发送的消息*/
            chatMessage.setFrom(UserManager.getInstance().getUserMe().getJID());/*设置消息来源*/
            chatMessage.setType("card");/*设置消息类型，即为卡片信息*/
            chatMessage.setDestroy("never_burn");
            chatMessage.setmAttention(null);
            chatMessage.setTime(TimeUtils.getDate(TimeUtils.getRightTime()));
            chatMessage.setTimestamp("" + TimeUtils.getRightTime());
            chatMessage.setSecurity("encryption");
            MessageManager.setSecurity(chatMessage, true);
            // The unique id must be set before setForwardTip, which is keyed by it.
            chatMessage.setUniqueId(StringUtils.genMessageUniqueId());
            String serverId = null;
            String name = user.getName();
            // A name of the form "name#server" is split, e.g. "x#s1" gives name "x" and serverId
            // "s1". For "x#", split returns one element, so the name stays as is and serverId
            // stays null. A name without "#" takes the current enterprise id.
            if (!TextUtils.isEmpty(user.getName()) && user.getName().contains("#")) {
                String[] split = user.getName().split("#");
                if (split.length > 1) {
                    name = split[0];
                    serverId = split[1];
                }
            } else {
                serverId = EnterpriseManager.getInstance().getCurrentEnterpriseInfo().enterpriseID;
            }
            json.put("name", name);
            json.put("nickname", user.getDisplayName());
            json.put("akeyid", user.getAkeyId());
            json.put("photo_thumb_url", user.getHeadImgThumb());
            json.put("card_type", "single");
            // serverId is left out of the card JSON when it is null or empty.
            if (!TextUtils.isEmpty(serverId))
                json.put("serverId", serverId);
            chatMessage.setContent(json.toJSONString());
            chatMessage.loadsCardInfo(json.toString());
            GlobalValueProvider.setForwardTip(chatMessage.getUniqueId(), R.string.dialog_share_card);
            prepareTransmitMsg(chatMessage, activity.getActivity());
        } catch (Exception e) {
            Log.e(logTag, e.getMessage() + "");
        }
    }

	/**
	 * 设置textView的颜色渐变效果
	 */
	public static void setGradientText(TextView view, String gradientText, int[] gradientColorList) {
		SpannableString sp = new SpannableString(gradientText);
		// The gradient is vertical, from y=0 to the text size. Null positions spread the colours
		// evenly, and CLAMP repeats the edge colours beyond that range.
		Shader shader = new LinearGradient(0f, 0f, 0f, view.getTextSize(), gradientColorList, null, Shader.TileMode.CLAMP);
		// The span's white is only a base colour. updateDrawState replaces it with the shader, so
		// the gradient is what gets drawn.
		ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE) {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setShader(shader);
			}
		};
		// INCLUSIVE_INCLUSIVE lets text inserted at either end pick up the gradient.
		sp.setSpan(span, 0, sp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		view.setText(sp);
	}

    /**
     * 设置搜索框带图标的提示文字
     */
    public static void setSearchBoxHint(EditText view) {
        Context context = view.getContext();
        String hint = ResourceUtils.getString(context, R.string.search);
        Drawable drawable = context.getResources().getDrawable(R.drawable.search_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ImageSpan imageSpan = new ImageSpan(drawable);
        // The leading space is the placeholder character that the ImageSpan over range 0..1 draws
        // the search icon onto.
        String text = " " + hint;
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        view.setHint(spannableString);
    }

    public static void setTextColor(TextView textView, int colorResId) {
        if (textView == null) {
            return;
        }
        // getColor(int, Theme) exists only from API 23; older versions use the deprecated
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextColor(textView.getResources().getColor(colorResId, null));
        } else {
            textView.setTextColor(textView.getResources().getColor(colorResId));
        }
    }

    public static void shareToPhone(String path,Context context){
        //分享至其他应用
        Intent intent = new Intent();
        // NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_SEND);
        //存在文件的uri
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * country is expected as {code, name}. Without it, the name comes from the region lookup, then
     * the stored country name, then the lookup by code.
     */
    public static void showCountryName(TextView phone_code_text, String[] country) {
        ForegroundColorSpan fColorSpan = new ForegroundColorSpan(Color.parseColor("#33383D"));
        ForegroundColorSpan fColorSpan2 = new ForegroundColorSpan(Color.parseColor(AKApplication.isDarkModel() ? "#ffffff" : "#8E9194"));
        String number = "";
        String name = "";
        if (country != null) {
            number = country[0];
            name = country[1];
        } else {
            List<String> local = AKApplication.getCountryDateByRegion(AppConfigManager.getInstance().getCountryRegion());
            number = AppConfigManager.getInstance().getCountryCode();
            if (null != local) {
                name = local.get(0);
            } else if (!TextUtils.isEmpty(AppConfigManager.getInstance().getCountryName())) {
                name = AppConfigManager.getInstance().getCountryName();
            } else {
                name = (String) AKApplication.getCountryDate(number).get(0);
            }
        }
        // The result reads "name +code", e.g. name "X" and code "1" give "X +1".
        String countryDetial = String.format("%s +%s", name, number);
        SpannableString style = new SpannableString(countryDetial);
        phone_code_text.setText(style);
    }


    public static void showDeleteUserFolderDialog(String folderId,IBaseActivity activity,ActivityCallback callback) {
        Context context = activity.getContext();
        activity.showAlertDialog(ResourceUtils.getString(context, R.string.lng_session_folder_longpress_action_del),
            ResourceUtils.getString(context, R.string.lng_session_folder_del_alert),
            ResourceUtils.getString(context, R.string.delete),
            ResourceUtils.getString(context, R.string.cancel),
            R.color.cancel_read,R.color.bonchat_text_black,
            v -> deleteUserFolderWithDialog(activity, context, folderId,callback, v),
            v -> dismissAlert(activity,v));
    }

    public static void showDialog(OtherBoxNotice otherBoxNotice, Activity topActivity) {
        Log.i(logTag, "show dialog is " + otherBoxNotice);
        if (topActivity == null) topActivity = AKApplication.getTopActivity();
        // Notices with an empty server id are dropped before any event is sent.
        if (TextUtils.isEmpty(otherBoxNotice.getNotice().getServerId())) {
            Log.i(logTag, "OtherBoxNotice server id is empty," + otherBoxNotice);
            return;
        }
        EventBusHelper.sendEvent(new EventMessage());
        Akeychat.NoticeType noticeType = otherBoxNotice.getNotice().getNoticeType();
        // Apply and rejected notices notify listeners. Only apply adds a pending entry, keyed by
        // server id. A later cancel notice removes that same key.
        if (noticeType == Akeychat.NoticeType.interconnection_rejected || noticeType == Akeychat.NoticeType.interconnection_apply) {
            if (noticeType == Akeychat.NoticeType.interconnection_apply) {
                ServerInfo serverInfo = new ServerInfo(otherBoxNotice.getNotice().getServerId(), otherBoxNotice.getNotice().getContent(), true, true, OtherBoxAdapter.Companion.getPENDING(), 1, 0);
                AppConfigManager.getInstance().getCurrentWaitDealServerInfo().put(serverInfo.getServer_id(), serverInfo);
            }
            EventBusHelper.sendEvent(new InterconnectionNoticeEvent());
        }
        //假如是对方取消申请的话，那么就直接取消掉Pending状态
        if (noticeType == Akeychat.NoticeType.interconnection_cancel) {
            AppConfigManager.getInstance().getCurrentWaitDealServerInfo().remove(otherBoxNotice.getNotice().getServerId());
        } else {
            // When no dialog can be shown, the notice is kept in AppConfigManager.otherBoxNotice,
            // except while AddBoxActivity is on top. Every other non-cancel notice takes the
            // banner path.
            if (!canShowDialog(topActivity)) {
                if (!(topActivity instanceof AddBoxActivity))
                    AppConfigManager.otherBoxNotice = otherBoxNotice;
                Log.i(logTag, "judgeCanShowFloatDialogInActivity is false");
            } else {
                List<View> showingDialogs = new ArrayList<>();
                if (topActivity != null && !topActivity.isFinishing()) {
                    ViewGroup topRoot = (ViewGroup) topActivity.getWindow().getDecorView();
                    // Walks the decor view's children from the end. A child that is null or has no
                    // tag throws NullPointerException, which is caught and skipped.
                    for (int i = topRoot.getChildCount(); i >= 0; i--) {
                        try {
                            View childAt = topRoot.getChildAt(i);
                            if ("dialog_tag".equals(childAt.getTag().toString())) {
                                showingDialogs.add(topRoot.getChildAt(i));
                            }
                        } catch (NullPointerException ne) {
                            continue;
                        }
                    }
                    // The banner task gets the views tagged "dialog_tag" that were found above and
                    // is posted to the UI thread.
                    topActivity.runOnUiThread(new NoticeBannerTask(topRoot, topActivity, otherBoxNotice, showingDialogs));
                }
            }
        }
    }

    public static void showDialogChooseImage(IBaseActivity activity) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity.getActivity());
        }else {
            // Passing null uses the overload's default handling.
            showDialogChooseImage(activity,null);
        }
    }

    public static void showKickMemberDialog(GroupUser groupUser, Group group, IBaseActivity activity) {
        // Null arguments are logged and ignored, so no dialog appears.
        if (groupUser == null || group == null || activity == null) {
            Log.w(logTag, "some var is null,pls check them");
            return;
        }
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity.getActivity());
            return;
        }
        AKeyDialog dialog = new AKeyDialog(activity.getActivity());
        dialog.setTitle(DisplayNameHelper.getUserDisplayNameWithGroupProhibit(groupUser, group));
        dialog.setMessage(ResourceUtils.getString(activity.getContext(), R.string.kick_member_confirm));
        dialog.setCanceledOnTouchOutside(true)
            .setPositiveButton(ResourceUtils.getString(activity.getContext(), R.string.yes), v ->
                onKickMemberConfirm(dialog, groupUser, group, activity, v))
            .setNegativeButton(ResourceUtils.getString(activity.getContext(), R.string.no), v -> onDialogDismissClick(dialog, v));
        dialog.show();
    }
    public static void showKickOwnerDialog(GroupUser groupUser, IBaseActivity activity,String owner) {
        if (groupUser == null || owner == null || activity == null) {
            Log.w(logTag, "some var is null,pls check them");
            return;
        }
        if (AppConfigManager.getInstance().isOffServerModel()) {
            showServerOffDialog(activity.getActivity());
            return;
        }
        AKeyDialog dialog = new AKeyDialog(activity.getActivity());
        dialog.setTip(ResourceUtils.getString(activity.getContext(), R.string.group_owner_kickout));
        dialog.setCanceledOnTouchOutside(true)
                .setPositiveButton(ResourceUtils.getString(activity.getContext(), R.string.yes),v->onDestroyGroupClick(dialog,owner,activity,v))
                .setNegativeButton(ResourceUtils.getString(activity.getContext(), R.string.no), v -> onCloseDialogClick(dialog, v));
        dialog.show();
    }



    public static void showRemoteDestroyTimesUpLimitDialog(Activity activity) {
        Log.w(logTag,"show remote destroy");
    }

    public static void showSecurityCodeDialog(Activity activity,int stringId) {
		showSecurityCodeDialog(activity, stringId,null);
	}

	/**
	 * 服务器关闭时的提示弹窗
	 */
	public static void showServerOffDialog(Context activity) {
		AKeyDialog dialog = new AKeyDialog(activity);
		dialog.setTitle(ResourceUtils.getString(activity, R.string.lng_setting_nicklock_access_title));
		// The dialog message is the second value of the current server status.
		dialog.setMessage((CharSequence) AppConfigManager.getInstance().getCurrentServerStatus().getSecond());
		dialog.setPositiveButton(ResourceUtils.getString(activity, R.string.system_hint_3), v->dismissDialog3(dialog,v));
		dialog.show();
	}

	public static void showSipTimesUpLimitDialog(Activity activity) {
        Log.w(logTag,"show sip time up");
	}


	public static void showToast(int resId) {
		showToast(ResourceUtils.getString(AKApplication.getResourceForString(), resId));
	}
}
