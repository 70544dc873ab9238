package app.ui.util

import android.content.Context
import android.view.View

/**
 * The view helpers of ViewUtils.kt under one name, for callers that write ViewUtils.gone(view).
 */
object ViewUtils {

    @JvmStatic
    fun <T : View> visible(view: T?) = view.visible()

    @JvmStatic
    fun <T : View> invisible(view: T?) = view.invisible()

    @JvmStatic
    fun <T : View> gone(view: T?) = view.gone()

    @JvmStatic
    fun dp2px(dp: Float, context: Context): Int = dp.dp2px(context)
}
