/*
 * Finishes a conference hang-up once the "leave" status request ends. On completion or on error it
 * runs the hang-up callback, then clears the manager's current call, ringtone and waiting push
 * task; each emitted value is only logged.
 */
package org.pjsip.pjsua2.app;

import im.utils.Log;

import callback.Callback;

import rx.RxObserver;

class HangUpConferenceObserver extends RxObserver<String> {

    final HangUpObserver hangUpObserver;
    final Callback<String,String> callback;
    HangUpConferenceObserver(HangUpObserver hangUpObserver,Callback<String,String> callback){
        this.hangUpObserver = hangUpObserver;
        this.callback = callback;
    }
    @Override
    public void onComplete() {
        callback.invoke("");
        hangUpObserver.manager.setCurrentCall(null);
        hangUpObserver.manager.stopRingtone();
        hangUpObserver.manager.clearVoIPPushWaitingTask();
    }

    @Override
    public void onError(Throwable e) {

        e.printStackTrace();
        callback.invoke("");
        hangUpObserver.manager.setCurrentCall(null);
        hangUpObserver.manager.stopRingtone();
        hangUpObserver.manager.clearVoIPPushWaitingTask();
    }

    @Override
    public void onNext(String s) {
        Log.i(VoIpManager.TAG,"check hang up result is:"+s);
    }
}
