/*
 * First stage of the group image check: on return code 0 it submits imageFile, named with ".jpg"
 * appended, to AkeyChatUtils.checkImage on an I/O thread and hands the result to
 * ImageCheckObserver on the main thread. Any other code, an error, or an exception while starting
 * the check invokes callback with callbackArg directly. Each delivered token result is then logged
 * with "t" set to "0".
 */
package ak.im.ui.activity;

import ak.im.module.ImageTokenResult;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;

import rx.RxObserver;

import callback.Callback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

class ImageTokenObserver extends RxObserver<ImageTokenResult> {
    final GroupInfoActivity activity;
    final File imageFile;
    final Callback callback;
    final String callbackArg;

    ImageTokenObserver(GroupInfoActivity activity, File imageFile, Callback callback, String callbackArg) {
        this.activity = activity;
        this.imageFile = imageFile;
        this.callback = callback;
        this.callbackArg = callbackArg;
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        callback.invoke(callbackArg);
    }

    @Override
    public void onNext(ImageTokenResult imageTokenResult) {
        if (imageTokenResult.getReturn_code() == 0) {
            try {
                AkeyChatUtils.checkImage(imageTokenResult, imageFile, imageFile.getName() + ".jpg")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ImageCheckObserver(this));
            } catch (Exception e) {
                // Reached only when starting the check throws; errors during the check arrive in
                // ImageCheckObserver.onError instead.
                callback.invoke(callbackArg);
            }
        } else {
            callback.invoke(callbackArg);
        }
        AKCCheckPoint.aliyunLog(new ImageTokenLogParams(this, imageTokenResult), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.getValue());

    }
}
