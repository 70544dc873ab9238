package im.utils;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.DrawableResources2;
import app.im.StringResourceIds;
import ak.im.module.AppAction;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.ThirdAppInfo;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.AChatActivity;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.NewBroadcastActivity;
import ak.im.ui.activity.RecentChatListActivity;
import ak.view.AKeyDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.tbruyelle.rxpermissions2.RxPermissions;
import app.event.ChatMessageEvent;
import app.event.DismissDialogEvent;
import app.event.ToastEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import observer.ObservableCallback;
import org.pjsip.pjsua2.app.SipCall;
import org.pjsip.pjsua2.app.VoIpManager;
import app.smack.Base64Codec;
import codec.Md5Util;
import codec.StringHelper;

public abstract class AkeyChatUtils
{
    static String logTag = "AkeyChatUtils";
    private static JobScheduler jobScheduler;

	private static Context appContext = AKApplication.appContext;
    private static final float density = Resources.getSystem().getDisplayMetrics().density;

	public static String getUnzipFolderPath(ChatMessage msg, String attachName) {
        String msgFolder = Md5Util.MD5Encode(msg.getUniqueId());
        String rootFolder = AppContextHolder.get().getCacheDir() + File.separator + msgFolder;
        if(!TextUtils.isEmpty(attachName)){
            rootFolder+= File.separator+Md5Util.MD5Encode(attachName);
        }

        return rootFolder;
    }


    public static Uri getUriByFileProvider(Context context, File file) {
        if(file==null)return null;
        Uri msgUri=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // 大于7.0使用此方法
            try {
                msgUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".FileProvider", file);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "error is " + e.getMessage());
                try {
                    msgUri =Uri.fromFile(file);
                }catch (Exception e1){
                    e1.printStackTrace();
                    Log.e(logTag, "error1 is " + e1.getMessage());
                }
            }
        } else {
            msgUri = Uri.fromFile(file);
        }
        return msgUri;
    }

	/**
	 * 获取当前用户权限对应的图片
	 */
	public static int getUserAKeyImage(User user) {
		if (user == null) {
			Log.w(logTag, "user is null");
			return 0;
		}

		int ret = 0;
		boolean isAkeyInserted = AKeyManager.isSecurity();
		if (user.getBindingID() != null && user.getBindingID().contains("akey.bt")) {
			if (isAkeyInserted) {
                ret = DrawableResources2.bkey_normal;
			} else {
                ret = DrawableResources2.bkey_gray;
			}
		} else if (user.getBindingID() != null && user.getBindingID().contains("akey.tf")) {
			if (isAkeyInserted) {
                ret = DrawableResources2.tkey_normal;
			} else {
                ret = DrawableResources2.tkey_gray;
			}
		} else if (user.getBindingID() != null && user.getBindingID().contains("akey.sw")) {
			if (isAkeyInserted) {
                ret = DrawableResources2.ic_solid_s_shield;
			} else {
                ret = DrawableResources2.skey_gray;
			}
		} else if (user.getBindingID() != null && (user.getBindingID().contains("akey.usb") || user
				.getBindingID().contains("@"))) {
			if (isAkeyInserted) {
                ret = DrawableResources2.ukey_normal;
			} else {
                ret = DrawableResources2.ukey_gray;
			}
		}

		return ret;
    }

    public static int getVivoBgStartPermissionStatus(Context context, String key){
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/" + key);
        String selection = "pkgname = ?";
        String[] selectionArgs = new String[]{context.getPackageName()};
        int status = 1;
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("currentstate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public static String getWholePhone(String countryCode, String phone){
        if(isChina(countryCode)) return phone;
	    if(TextUtils.isEmpty(phone))return "";
        if(phone.startsWith("00"+countryCode)){
            return phone;
        }
        return "00"+countryCode + phone;
    }
    
    public static void goToGooglePlay(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
            AKeyDialog dialog = new AKeyDialog(context);
            dialog.setTip(ResourceUtils.getString(context,StringResourceIds.go_to_play_failed_hint));
            dialog.setPositiveButton(ResourceUtils.getString(context,StringResourceIds.ok), view -> dismissDialog2(dialog, view));
            dialog.show();
        } catch (Throwable e) {
            Log.i(logTag,"goToGooglePlay failed ,error is " + e.getMessage());
            e.printStackTrace();
        }
    }

	public static void goToMarket(Context context) {
		try {
			Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
            Log.i(logTag,"goToMarket failed ,error is " + e.getMessage());
            e.printStackTrace();
		}
	}

	public static void goToOutSideWeb(Context context, String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable e) {
            Log.i(logTag,"goToOutSideWeb failed ,error is " + e.getMessage());
            e.printStackTrace();
		}
	}


	public static void gotoApplicationSetting() {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", AppContextHolder.get().getPackageName(), null);
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContextHolder.get().startActivity(intent);
	}

	public static void gotoPhoneDateSetting() {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_DATE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContextHolder.get().startActivity(intent);
	}

	public static void gotoPhoneSetting() {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContextHolder.get().startActivity(intent);
	}
	
	private static void dismissDialog2(AKeyDialog dialog, View v) {
		dialog.dismiss();
	}

	private static void pickImageWithPermission(IBaseActivity activity, AKeyDialog dialog) {
		boolean showRational = handlePermissionDenied(activity, ResourceUtils.getString(activity.getContext(),StringResourceIds.boxtalk_request_store, AKApplication
				.getAppName()), Manifest.permission.READ_EXTERNAL_STORAGE,true);
		if (judgeThePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			dialog.dismiss();
			pickImage(activity.getActivity());
		} else if(showRational){
			RxPermissions rxPermissions = activity.getRxPermissions();
			Observable<Boolean> request;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
				request =	rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO,Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}else {
				request =	rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			request.subscribe(granted -> onImagePermissionResult(dialog, activity, granted));
		}
	}


    public static void handleAKShareIntent(Intent data, Activity context) {
        if (data == null) {
            Log.w(logTag, "out intent is null do not continue");
            return;
        }
        Log.i(logTag, "handle outside send file intent,and start recent chat list activity");
        Intent chatIntent = new Intent(context, RecentChatListActivity.class);
        chatIntent.putExtra("purpose", "com.zc.rxl.ak_share_action");
        chatIntent.putExtra("ak-data", data.getStringExtra("ak-data"));
        context.startActivity(chatIntent);
    }

    public static void handleBrowserOpenEvent(Intent intent, boolean auth, Activity context) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }

            String name = uri.getQueryParameter("tophonenumber");
            Log.i(logTag, "we get user name from browser:" + name);
            if (!TextUtils.isEmpty(name)) {
                Log.i(logTag, "after date handling name is:" + name);
                addFriendByPhone(name, auth);
            }

            String scheme = uri.getScheme();
            String data = uri.getQueryParameter("ak-data");

            if (TextUtils.isEmpty(data)) {
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    String url = uri.toString();
                    Log.w(logTag, "ak-data is empty we think this is open with browser:" + url);
                    startWebActivity(url, context);
                    if (auth) {
                        AKeyManager.getInstance().maybeStartLock();
                    }
                }
                Log.w(logTag, "ak-data is empty is do not continue");
                return;
            }

            String decodeString = StringHelper.hexToString(data);
            String buff = null;
            try {
                buff = new String(Base64Codec.decode(decodeString.getBytes("utf-8")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            JSONObject jo = null;
            try {
                jo = JSON.parseObject(buff);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jo == null) {
                Log.w(logTag, "empty json pls check data:" + data + ",base64-str:" + decodeString);
                return;
            }
            String action = jo.getString("action");
            if (TextUtils.isEmpty(action)) {
                Log.w(logTag, "action is null return");
                return;
            }
            String text = jo.getString("data");
            Log.i(logTag, "check ak-action:" + action + ",data:" + text);
            if ("auto_join_mucroom".equals(action)) {
                joinGroupByJid(text, auth);
            } else if ("auto_add_friend".equals(action)) {
                Log.i(logTag, "after auto-add-f handling name is:" + text);
                addFriendByPhone(text, auth);
            } else if ("ak-share".equals(action)) {
                String appId = jo.getString("ak_share_app_id");
                if (TextUtils.isEmpty(appId)) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.illegal_app_id)));
                    return;
                }
                JSONObject finalJo = jo;
                MessageManager.getInstance().queryThirdAppInfo(appId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ObservableCallback<ThirdAppInfo>() {
                    // set once the share has been dispatched, so later emissions are ignored
                    boolean handled;

                    private void sendShareTargets(JSONObject shareJson, Long aLong) {
                        JSONArray targets = shareJson.getJSONArray("ak_share_targets");
                        for (int index = 0; index < targets.size(); index++) {
                            String target = targets.getString(index);
                            boolean isGroup = target.contains("_");
                            ChatMessage ret;
                            if (isGroup) {
                                ret = generateAKShareMsgByJson(StringUtils.getGroupNameBySimpleName(target), "group", shareJson);
                            } else {
                                ret = generateAKShareMsgByJson(StringUtils.getJidByName(target), "single", shareJson);
                            }
                            if (ret != null) {
                                MessageManager.getInstance().saveIMMessage(ret);
                                EventBusHelper.sendEvent(new ChatMessageEvent(ret));
                            } else {
                                Log.w(logTag, "get null msg:" + target);
                            }
                        }
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.send_complete)));
                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull ThirdAppInfo info) {
                        Log.i(logTag, "check app info:" + info);
                        if (handled) {
                            Log.w(logTag, "ignore this");
                            return;
                        }
                        if (info.getReturnCode() != 0) {
                            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringResourceIds.illegal_app_id)));
                            return;
                        } else {
                            if (finalJo.containsKey("ak_share_targets")) {
                                Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(aLong -> sendShareTargets(finalJo, aLong));
                            } else {
                                intent.setAction("com.zc.rxl.ak_share_action");
                                intent.putExtra("ak-data", data);
                                handleAKShareIntent(intent, context);
                            }
                        }
                        handled = true;
                    }
                });
            }
        }
    }


    public static void handleCameraDenied(IBaseActivity activity) {
		activity.showNotificationLimitHint(ResourceUtils.getString(activity.getContext(),StringResourceIds.boxtalk_request_camera, AKApplication
				.getAppName()));
	}

    public static void handleCopyGroupClick(Group group, IBaseActivity iBaseActivity) {
        ObservableCallback<Akeychat.OpBaseResult> observer = new ObservableCallback<Akeychat.OpBaseResult>() {
            @Override
            public void onNext(Akeychat.OpBaseResult result) {
                if (result == null || result.getReturnCode() != 0) {
                    EventBusHelper.sendEvent(new DismissDialogEvent());
                    if (result != null) {
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(result.getDescription()));
                    } else {
                        Log.w(logTag,"ret is null");
                        EventBusHelper.sendEvent(StringUtils.getStrByResId(StringResourceIds.net_err_op_failed));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                EventBusHelper.sendEvent(new DismissDialogEvent());
            }

            @Override
            public void onComplete() {
            }
        };
        //show the dialog
        if (!iBaseActivity.isDestroyed()) {
            iBaseActivity.showPGDialog(null, ResourceUtils.getString(iBaseActivity.getContext(), StringResourceIds.copying_mixin), false,true);
        }
        GroupManager.getInstance().copyOneGroupWithRx(group.getName(), "create").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        AkeyChatUtils.logNormalAppAction(true, group.getName(), AppAction.APP_ACTION_5, "", 0L);
	}
	public static void handleExitProgress(ActivitySupport activitySupport, IBaseActivity activity, String tip, boolean uploadOption) {
    	AppConfigManager.getInstance().clearAccountDataWhenExit();
    	AKeyDialog akeyDialog = new AKeyDialog(activitySupport);
        View.OnClickListener click = view -> exitAppAfterLogout(akeyDialog, activitySupport, activity, uploadOption, view);
        try {
            SipCall call = VoIpManager.getInstance().getmCurrentCall();
            // Offer automatic log upload only when it is available and requested
            if (isLogUploadAvailable() && uploadOption) {
                akeyDialog.setTip(tip).setJournal(ResourceUtils.getString(activitySupport,StringResourceIds.upload_log_auto))
                        .setPositiveButton(ResourceUtils.getString(activitySupport,StringResourceIds.know), click)
                        .setNegativeButton(ResourceUtils.getString(activitySupport,StringResourceIds.cancel),view -> onNoLogoutDialogClick(akeyDialog,call,view))
                        .setCanceledOnTouchOutside(true).show();
            } else {
                akeyDialog.setTip(tip).setPositiveButton(ResourceUtils.getString(activitySupport,StringResourceIds.confirm), click)
                        .setNegativeButton(ResourceUtils.getString(activitySupport,StringResourceIds.cancel),view -> onKeepCallDialogClick(akeyDialog,call,view))
                        .setCanceledOnTouchOutside(true).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * handle the name, when we got some inviable file name
     */
    public static String handleFileName(String fileName){
        if(TextUtils.isEmpty(fileName))return fileName;
        fileName = fileName.replace("/","_");
        fileName = fileName.replace("\\","-");
        return fileName;
    }
	@SuppressLint("CheckResult")
    public static void handleFileSendAction(IBaseActivity iActivity, String userName) {
        Activity activity = iActivity.getActivity();
        boolean showRational = handlePermissionDenied(iActivity, ResourceUtils.getString(iActivity.getContext(), StringResourceIds.boxtalk_request_store, AKApplication
                .getAppName()), Manifest.permission.WRITE_EXTERNAL_STORAGE,true);
        boolean permission = judgeThePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (activity instanceof ChatActivity
                || activity instanceof GroupChatActivity) {
            if (activity instanceof ChatActivity) {
                if (AkeyChatUtils.isAKeyAssistant(userName)) {
                    User u = UserManager.getInstance().getUserInfoByName(userName);
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(String.format(ResourceUtils.getString(iActivity.getContext(),
                            StringResourceIds.un_customer_service_sendfile), u.getDisplayName())));
                    return;
                }
            }
            BaseChatActivity chatActivity = (BaseChatActivity) activity;
            String mode = chatActivity.getDestroy();
            if ("burn_after_read".equals(mode) ||
                    "antiShot".equals(mode)) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(iActivity.getContext(),
                        StringResourceIds.files_not_suport_burn)));
            } else {
                if (permission) {
                    startFilePickActivity(iActivity.getActivity(), null);
                } else if(showRational){
                    RxPermissions rxPermissions = iActivity.getRxPermissions();
                    Observable<Boolean> request = Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU
                            ? rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            : rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    request.subscribe(granted -> onAttachPermissionGranted(iActivity, granted));
                }
            }
        } else if (activity instanceof AChatActivity) {
            if (permission) {
                startFilePickActivity(iActivity.getActivity(), null);
            } else if(showRational){
                RxPermissions rxPermissions = iActivity.getRxPermissions();
                Observable<Boolean> request = Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU
                        ? rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        : rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                request.subscribe(granted -> onFilePermissionGranted(iActivity, granted));
            }
        } else if (activity instanceof NewBroadcastActivity) {
            NewBroadcastActivity broadcastActivity = (NewBroadcastActivity) activity;
            String mode = broadcastActivity.getDestroy();
            if ("burn_after_read".equals(mode) ||
                    "antiShot".equals(mode)) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(iActivity.getContext(),
                        StringResourceIds.files_not_suport_burn)));
            } else {
                if (permission) {
                    startFilePickActivity(iActivity.getActivity(), null);
                } else if(showRational){
                    RxPermissions rxPermissions = iActivity.getRxPermissions();
                    Observable<Boolean> request = Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU
                            ? rxPermissions.request(Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            : rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    request.subscribe(granted -> onGalleryPermissionGranted(iActivity, granted));
                }
            }
        }
	}

}
