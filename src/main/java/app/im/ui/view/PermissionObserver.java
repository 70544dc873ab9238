/*
 * Receives the answer to the grid's group-call microphone request, then either starts an
 * audio-only call or records the denial.
 */
package app.im.ui.view;

import im.sdk.manager.AppConfigManager;
import im.utils.AkeyChatUtils;

import android.Manifest;
import android.app.Activity;

import rx.RxObserver;

class PermissionObserver extends RxObserver<Boolean> {
    final ChatUtilGridView gridView;
    final Activity activity;

    PermissionObserver(ChatUtilGridView v, Activity a){
        gridView = v;
        activity = a;
    }
    @Override
    public void onNext(Boolean b) {
        // Reads targetId from the grid when the answer arrives.
        if (b)
            AkeyChatUtils.prepareAVCall(activity,gridView.targetId,false,false);
        else
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO , false);
    }
}
