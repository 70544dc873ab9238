/*
 * Handles an image-check result. Codes 501 and 502 show the check-failed toast, and any other code
 * hands the fallback string to the callback. An error also hands over the fallback.
 */
package ak.im.ui.activity

import app.im.StringResourceIds
import ak.im.module.CheckImgResult
import ak.im.uitls.AKCCheckPoint
import callback.Callback
import rx.RxObserver

class ImageCheckObserver(private val activity: NewGroupInfoActivity,
                         private val callback: Callback<Any?, Any?>,
                         private val fallback: String): RxObserver<Any>() {
    override fun onNext(o: Any) {
        onNext(o as CheckImgResult)
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        callback(fallback)
    }

    fun onNext(checkImgResult: CheckImgResult) {
        // On 501 or 502 the callback is not invoked, so the caller receives no value for this
        // image.
        if (checkImgResult.code == 501 || checkImgResult.code == 502) {//图片检测未通过
            activity.iBaseActivity.showToast(StringResourceIds.check_failed_hint)
        } else {
            callback(fallback)
        }
        // Logging runs after either branch, so rejected images are logged as well as accepted
        // ones.
        AKCCheckPoint.aliyunLog(CheckImgLogMap(checkImgResult),AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.value)
    }
}
