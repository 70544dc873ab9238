package app.config

import app.im.AppContextHolder
import android.content.Context
import android.widget.Toast
import java.lang.ref.WeakReference

object ToastUtils {
    /**
     * 未传入context时使用全局应用上下文
     */
    fun showToast(
        context: Context = WeakReference(AppContextHolder.get()).get()!!,
        text: String?, duration: Int = Toast.LENGTH_SHORT
    ) {
        // The default context is resolved on each call and throws if AppContextHolder returns
        // null.
        Toast.makeText(context, text, duration).show()
    }

}
