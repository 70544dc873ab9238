/*
 * Decides whether the current user's binding ID marks a bound safety card, and whether the card
 * answers with a matching suffix. checkSafetyCard first runs getSafetyCardDelay, which waits,
 * builds an RxPermissions on the main thread and requests permission on the io scheduler. It then
 * passes the emitted string to createSafetyCheck, which compares it with the second "_"-separated
 * part of the binding ID. Both the binding test and the suffix read the same binding ID from
 * UserManager.
 */
package ak.im.modules.akey

import ak.application.AKApplication
import app.im.AppContextHolder
import app.im.StringResourceIds
import ak.im.module.AKey
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.ResourceUtils
import flavor.AppFlavor
import com.tbruyelle.rxpermissions2.RxPermissions

import androidx.annotation.UiThread

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Instances come only from newInstance, because the constructor is private.
 */
class ASCKey private constructor() : AKey() {

    companion object {

        val TAG: String = "ASCKey"

        /***
         * 判断是否是绑定ASCKEY
         */
        fun isBindingASCKey(): Boolean {
            //获取当前用户的绑定Id
            val bindingID = UserManager.getInstance().getUserMe().bindingID
            // Only the part before the first "_" is compared: for "akey.sc_X" that is "akey.sc",
            // so the result is true, while a null ID or an ID without "_" gives "" and false.
            val cutBindingID = if (bindingID?.contains("_") == true) {
                bindingID.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            } else {
                ""
            }
            return "akey.sc" == cutBindingID
        }

        fun newInstance(): ASCKey {
            return ASCKey()
        }
    }

    /***
     * @return true表示在线安全卡， false表示不在线安全卡
     */
    fun checkSafetyCard(): Observable<Boolean> {
        // Emits true only when the string from getSafetyCardDelay equals the binding suffix. An
        // error from the permission step skips the comparison and reaches the subscriber as an
        // error.
        return getSafetyCardDelay()
                .flatMap { s -> createSafetyCheck(s) }
    }

    @UiThread
    fun getSafetyCardDelay(): Observable<String> {
        AppFlavor.isFlavor("wxt")
        // The 500 ms timer delays the work. The RxPermissions is then built on the main thread
        // with the top activity, and the permission request moves to the io scheduler.
        return Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { aLong ->
                    Observable.create<RxPermissions> { sub ->
                        sub.onNext(RxPermissions(AKApplication.getTopActivity()))
                        sub.onComplete()
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap { rxPermissions ->
                    val requestAscKeyPermission = requestAscKeyPermission(rxPermissions)
                    requestAscKeyPermission
                }
    }

    private fun createSafetyCheck(suffix: String): ObservableSource<out Boolean> {
        // Wraps the comparison so that it runs on subscription; checkBindingASCKey emits exactly
        // one value and then completes.
        return Observable.create<Boolean> { sub -> checkBindingASCKey(suffix, sub) }
    }

    private fun checkBindingASCKey(suffix: String, sub: ObservableEmitter<Boolean>) {
        // 绑定ID中"_"后面的部分与给定值相同时为true
        if (getBindingSuffix() == suffix) {
            sub.onNext(true)
            sub.onComplete()
        } else {
            sub.onNext(false)
            sub.onComplete()
        }
    }

    /***
     * 获取绑定后缀
     */
    private fun getBindingSuffix(): String {
        // The binding ID must be non-null here; if !! throws inside Observable.create, RxJava
        // delivers it to the subscriber as onError.
        val bindingID = UserManager.getInstance().getUserMe().bindingID!!
        return if (bindingID.contains("_")) {
            // Takes the second "_"-separated part, so "akey.sc_X" yields "X" and "a_b_c" yields
            // "b".
            bindingID.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        } else {
            ""
        }
    }


    /***
     * 请求权限，并按权限结果发出对应的错误
     * @param rxPermissions
     */
    private fun requestAscKeyPermission(rxPermissions: RxPermissions): Observable<String> {

        val context = AppContextHolder.get()
        // Outside the "wxt" flavor no permission is requested, and the stream fails at once with
        // the no-permission message.
        if (!AppFlavor.isFlavor("wxt")) {
            //没有授权
            return Observable.create<String> { subscriber ->
                subscriber.onError(Throwable(ResourceUtils.getString(context, StringResourceIds.asck_no_permission)))
            }
        }

        // Each result from requestEach maps to one failing stream: a denial gives the
        // no-permission message and a grant gives the not-found message. Every path in this method
        // therefore ends in onError.
        return rxPermissions.requestEach("")
                .flatMap { granted ->
                    if (!granted.granted) {
                        //没有读取安全卡的权限
                        Observable.create<String> { sub ->
                            sub.onError(Throwable(ResourceUtils.getString(context, StringResourceIds.asck_no_permission)))
                        }
                    } else {
                        Observable.create<String> { sub ->
                            try {
                                //没找到授权码
                                sub.onError(Throwable(ResourceUtils.getString(context, StringResourceIds.asck_not_found)))
                            } catch (e: Exception) {
                                AkeyChatUtils.logException(e)
                                sub.onError(Throwable(ResourceUtils.getString(context, StringResourceIds.asck_not_found)))
                            }
                        }
                    }
                }

    }
}
