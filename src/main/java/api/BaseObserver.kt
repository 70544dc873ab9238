/*
 * Observes a stream of ApiResponse values. When loading is enabled and an activity is present, it
 * shows a progress dialog on subscribe and dismisses it on a response or an error. onNext passes
 * each response to checkData, which picks onHandleSuccess or onHandleError. Transport failures go
 * to onError instead, which shows a connection-check toast. Subclasses must supply onHandleSuccess
 * and may override the check, the activity and the loading flag.
 */
package api

import app.im.StringResources
import ak.im.ui.activity.IBaseActivity
import im.utils.Log
import im.utils.ResourceUtils
import io.reactivex.disposables.Disposable
import java.net.SocketTimeoutException
import rx.RxObserver
import retrofit2.HttpException

abstract class BaseObserver(private val baseActivity: IBaseActivity? = null, private val needLoading: Boolean = false) :
        RxObserver<ApiResponse>() {
    companion object {
        private const val TAG = "BaseObserver"
    }

    /**
     * Nothing shows without an activity or with a null message, so a response with no description
     * fails silently.
     */
    protected open fun showErrorToast(s: String?) {
        if (iBaseActivity != null && s != null) {
            iBaseActivity?.showToast(s)
        }
    }

    open fun checkData(data: ApiResponse): Boolean {
        if (data.returnCode != 0) {
            showErrorToast(data.description)
            return false
        }
        return true
    }

    open val iBaseActivity: IBaseActivity?
        get() = baseActivity

    protected abstract fun onHandleSuccess(data: ApiResponse)
    open val isNeedLoading: Boolean
        get() = needLoading

    override fun onComplete() {
        Log.i(TAG, "onComplete")
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        Log.i(TAG, "error:" + e)
        // With no activity, only the log line runs.
        if (iBaseActivity == null) return
        if (isNeedLoading) iBaseActivity?.dismissPGDialog()
        // Every branch shows the same check_connection text, whatever the exception type.
        when (e) {
            is HttpException -> {
                showErrorToast(ResourceUtils.getString(iBaseActivity!!.context, StringResources.check_connection))
            }
            is SocketTimeoutException -> showErrorToast(ResourceUtils.getString(iBaseActivity!!.context, StringResources.check_connection))
            else -> showErrorToast(ResourceUtils.getString(iBaseActivity!!.context, StringResources.check_connection))
        }
    }

    protected open fun onHandleError(t: ApiResponse) {

    }

    override fun onSubscribe(d: Disposable) {
        super.onSubscribe(d)
        if (isNeedLoading && null != iBaseActivity) {
            iBaseActivity?.showPGDialog(StringResources.please_wait)
        }
    }

    /**
     * The dialog closes before the check, so it closes for both outcomes; for example, returnCode
     * 3 toasts the description and calls onHandleError.
     */
    override fun onNext(value: ApiResponse) {
        if (isNeedLoading && null != iBaseActivity) {
            iBaseActivity?.dismissPGDialog()
        }
        if (checkData(value)) {
            onHandleSuccess(value)
        } else {
            onHandleError(value)
        }
    }
}
