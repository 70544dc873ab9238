/*
 * Second stage of the group image check: a result code of 501 or 502 shows a failure toast and
 * withholds the callback, while any other code, or an error, passes callbackArg to the callback
 * held by the token stage. Each delivered result is logged under the image recognition topic.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.CheckImgResult;
import ak.im.uitls.AKCCheckPoint;

import rx.RxObserver;

class ImageCheckObserver extends RxObserver<CheckImgResult> {
    final ImageTokenObserver tokenObserver;

    ImageCheckObserver(ImageTokenObserver tokenObserver) {
        this.tokenObserver = tokenObserver;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        tokenObserver.callback.invoke(tokenObserver.callbackArg);
    }

    @Override
    public void onNext(CheckImgResult checkImgResult) {
        if (checkImgResult.getCode() == 501 || checkImgResult.getCode() == 502) {
            tokenObserver.activity.getIBaseActivity().showToast(StringResourceIds.check_failed_hint);
        } else {
            tokenObserver.callback.invoke(tokenObserver.callbackArg);
        }
        AKCCheckPoint.aliyunLog(new ImageCheckLogParams(this, checkImgResult), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.getValue());
    }
}
