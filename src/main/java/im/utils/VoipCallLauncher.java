/*
 * Starts a peer-to-peer VoIP call to a user once the needed runtime permissions are in place. Call
 * type 2 needs both camera and microphone; any other type needs only the microphone. makeCall
 * starts the call activity at once when the permissions are already held. Otherwise it asks the
 * activity for them through RxJava observables, and the handlers start the call when permission is
 * granted, or store false under the denied permission's name in MMKV. The boolean from
 * handlePermissionDenied decides whether a request is made at all.
 */
package im.utils;

import ak.application.AKApplication;
import app.im.StringResourceIds;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.IBaseActivity;

import android.Manifest;
import android.annotation.SuppressLint;

import io.reactivex.ObservableSource;

import org.pjsip.pjsua2.app.VoIpManager;

public class VoipCallLauncher {
    private IBaseActivity activity;
    private User user;
    int callType;

    public VoipCallLauncher(IBaseActivity activity, User toUser, int callType) {
        this.activity = activity;
        this.user = toUser;
        this.callType = callType;
    }

    //处理视频权限的结果
    private ObservableSource<Boolean> handleCameraPermissionResult( 	Boolean granted){
        if (granted){
            //申请录音权限
            return activity.requestPermission(Manifest.permission.RECORD_AUDIO);
        }else{
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA,false);
            return activity.requestPermission(Manifest.permission.RECORD_AUDIO);

        }
    }

    //处理视频+语音audio权限的结果
    private void handleAudioPermissionForVideoCall(Boolean granted){
        if(granted){
            String username  = AppConfigManager.getInstance().getUsername();
            VoIpManager.getInstance().startCallActivity(username, user.getName(),"voip_p2p_call",callType);
        }else{
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO,false);
        }
    }

    //处理单语音audio的申请权限的结果
    private void handleAudioPermissionForCall(Boolean granted){
        if(granted){
            String username  = AppConfigManager.getInstance().getUsername();
            VoIpManager.getInstance().startCallActivity(username, user.getName(),"voip_p2p_call",callType);
        }else{
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO,false);
        }
    }

    //处理视频通话中相机已授权后audio权限的结果
    private void handleAudioPermissionAfterCamera(Boolean granted){
        if(granted){
            String username  = AppConfigManager.getInstance().getUsername();
            VoIpManager.getInstance().startCallActivity(username, user.getName(),"voip_p2p_call",callType);
        }else{
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO,false);
        }
    }

    @SuppressLint("CheckResult")
    public void makeCall(){
        if (2 == (callType)) {
            // handlePermissionDenied runs before the check for whether the camera is already
            // granted; its boolean only gates the camera request further down.
            boolean requestPermission =  AkeyChatUtils.handlePermissionDenied(
                    activity,ResourceUtils.getString(activity.getContext(), StringResourceIds.boxtalk_request_camera, AKApplication.getAppName()),
                    Manifest.permission.CAMERA,true);
            // If both permissions are already granted, the call starts at once with no request.
            if (AkeyChatUtils.judgeThePermission(Manifest.permission.CAMERA)) {
                if (AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO)){
                    String username  = AppConfigManager.getInstance().getUsername();
                    VoIpManager.getInstance().startCallActivity(username, user.getName(),"voip_p2p_call",callType);
                }else{
                    boolean requestPermission2 =  AkeyChatUtils.handlePermissionDenied(
                            activity,ResourceUtils.getString(activity.getContext(), StringResourceIds.boxtalk_request_audio, AKApplication.getAppName()),
                            Manifest.permission.RECORD_AUDIO,true);
                    if(requestPermission2){
                        activity.requestPermission(Manifest.permission.RECORD_AUDIO).subscribe(b -> handleAudioPermissionAfterCamera(b));
                    }
                }
            } else {
                if(requestPermission){
                    // flatMap chains the two requests: the camera result first, then a microphone
                    // request whose result decides whether the call starts.
                    activity.requestPermission(Manifest.permission.CAMERA).flatMap(b->handleCameraPermissionResult(b)).subscribe(b->handleAudioPermissionForVideoCall(b));
                }
            }
        } else {
            // This runs even when the microphone is already granted; its result is only used when
            // a request turns out to be needed.
            boolean requestPermission2 =  AkeyChatUtils.handlePermissionDenied(
                    activity,ResourceUtils.getString(activity.getContext(), StringResourceIds.boxtalk_request_audio, AKApplication.getAppName()),
                    Manifest.permission.RECORD_AUDIO,true);

            if (AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO)){
                String username  = AppConfigManager.getInstance().getUsername();
                VoIpManager.getInstance().startCallActivity(username, user.getName(),"voip_p2p_call",callType);
            }else{
               if(requestPermission2){
                   activity.requestPermission(Manifest.permission.RECORD_AUDIO).subscribe(b->handleAudioPermissionForCall(b));
               }
            }
        }
    }
}
