/*
 * Ends the current call when the hang-up trigger emits: it stops the foreground call service and
 * the ringtone, then hangs up and deletes the SIP call. A conference call first sends a "leave"
 * status on an IO thread and leaves the hang-up and state cleanup to HangUpConferenceObserver on
 * the main thread. Otherwise the call is hung up directly, and this method then clears the current
 * call and the waiting push task itself.
 */
package org.pjsip.pjsua2.app;

import ak.im.service.VoipFgService;
import im.utils.Log;
import im.utils.ProtobufSeqUtils;

import callback.Callback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import rx.RxObserver;

import org.pjsip.pjsua2.CallOpParam;

class HangUpObserver extends RxObserver<String>{

    final VoIpManager manager;
    final boolean isDecline;

    HangUpObserver(VoIpManager manager,boolean isDecline){
        this.manager = manager;
        this.isDecline = isDecline;
    }

    @Override
    public void onNext(String s) {
        ProtobufSeqUtils.stopService(manager.mContext, VoipFgService.class);
        manager.stopRingtone();
        SipCall currenrCall = manager.getmCurrentCall();
        if(currenrCall != null){
            //hang current call
            //1.check if is conference,if is ,then call leave/close

            Callback<String, String> afterClose = (str)->{
                String s1 = str;
                try {
                    //must be register in pjsip thread
                    manager.makeSureCurrentThreadIsRegisteredInPjSip();
                    Log.i(VoIpManager.TAG,"check current call");
                    currenrCall.stopMedia();
                    if (currenrCall.isCallValid()) {
                        CallOpParam param = new CallOpParam();
                        // SIP status 603 (Decline) rejects the call; otherwise 487 (Request
                        // Terminated) cancels it.
                        if(isDecline)
                            param.setStatusCode(603);
                        else
                            param.setStatusCode(487);
                        currenrCall.hangup(param);
                    }
                    // Delete runs whether or not the call was still valid.
                    currenrCall.delete();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return s1;
            };

            if(currenrCall.isConference){
                manager.updateAudioConferenceStatus("leave").subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new HangUpConferenceObserver(this,afterClose));
                Log.w(VoIpManager.TAG,"is conference hangup return from here");
                // Returning here skips the cleanup below, which the conference observer performs
                // after the leave request finishes.
                return;
            }else{
                afterClose.invoke("");
                Log.w(VoIpManager.TAG,"voip p2p call can not enter this branch");
            }
        }
        else{
            Log.w(VoIpManager.TAG,"voip p2p call can not enter this branch");
        }
        manager.setCurrentCall(null);
        manager.clearVoIPPushWaitingTask();
    }
}
