/*
 * Overrides BaseObserver's success check to also accept the code below; any other code toasts the
 * description and fails the check.
 */
package api

import ak.im.ui.activity.IBaseActivity

//数据检测类，不作错误处理类
abstract class BaseErrorCodeObserver(private val baseActivity2: IBaseActivity? = null, private val needLoading2: Boolean = false) :
        BaseObserver() {
    companion object {
        private const val TAG2 = "BaseErrorCodeObserver"
    }

    // Besides 0, return code 0x200002C1 is also treated as success
    override fun checkData(data: ApiResponse): Boolean {
        if (data.returnCode != 0 && data.returnCode != 0x200002C1) {
            showErrorToast(data.description)
            return false
        }
        return true
    }

    /**
     * BaseObserver is built with its defaults, so its dialog and toast logic read these overrides.
     */
    override val iBaseActivity: IBaseActivity?
        get() = baseActivity2
    override val isNeedLoading: Boolean
        get() = needLoading2
}
