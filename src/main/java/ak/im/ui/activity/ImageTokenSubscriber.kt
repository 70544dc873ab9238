/*
 * Performs the first step of an image check. When return_code is 0, AkeyChatUtils.checkImage runs
 * for the file on an IO thread, and ImageCheckObserver handles its result on the main thread. Any
 * other code, an exception thrown while setting up the check, or an error from the token stream
 * sends the fallback string to the callback instead. Every token result is logged through
 * ImageTokenLogMap.
 */
package ak.im.ui.activity

import ak.im.module.ImageTokenResult
import ak.im.uitls.AKCCheckPoint
import im.utils.AkeyChatUtils
import callback.Callback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rx.RxObserver
import java.io.File

class ImageTokenSubscriber(private val file: File,
                           private val callback: Callback<Any?, Any?>,
                           private val fallback: String,
                           private val activity: NewGroupInfoActivity): RxObserver<Any>() {
    override fun onNext(o: Any) {
        onNext(o as ImageTokenResult)
    }

    override fun onError(e: Throwable) {
        super.onError(e)

        callback(fallback)

    }

    fun onNext(imageTokenResult: ImageTokenResult) {
        if (imageTokenResult.return_code == 0) {
            try {
                // The upload name is the file's own name with .jpg appended, so avatar.png becomes
                // avatar.png.jpg.
                AkeyChatUtils.checkImage(imageTokenResult, file, file.name + ".jpg")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ImageCheckObserver(activity, callback, fallback))
            } catch (e: Exception) {
                // This catch covers only exceptions thrown while building and subscribing; later
                // failures of the check reach ImageCheckObserver.onError.
                callback(fallback)
            }
        } else {
            callback(fallback)
        }
        AKCCheckPoint.aliyunLog(ImageTokenLogMap(imageTokenResult),AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.value)

    }
}
