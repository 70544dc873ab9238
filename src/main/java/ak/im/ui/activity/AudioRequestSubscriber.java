/*
 * Rx observer that receives a Boolean result for MainActivity, logs the thread it runs on, and
 * asks AppConfigManager to back up data only when the value is true.
 */
package ak.im.ui.activity;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import rx.RxObserver;

class AudioRequestSubscriber extends RxObserver {
    final MainActivity activity;

    AudioRequestSubscriber(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Object o) {
        onNext((Boolean) o);
    }

    public void onNext(Boolean aBoolean) {
        Log.debug("MainActivity", "RequestAudioEvent thread:" + Thread.currentThread().getName());
        if (aBoolean) {
            AppConfigManager.getInstance().backupData();
        }
    }
}
