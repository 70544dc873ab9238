package app.im.ui.view

import android.app.Activity
import android.content.ContextWrapper
import android.text.style.ClickableSpan
import android.view.View
import im.utils.AkeyChatUtils
import im.utils.Log

/**
 * The tappable "unlock" text of the chat bar's hint while the nickname lock holds: a tap starts
 * unlocking the user's lock from the activity the hint is shown in.
 */
class EventClickSpan : ClickableSpan() {

    override fun onClick(widget: View) {
        var ctx = widget.context
        while (ctx !is Activity && ctx is ContextWrapper) {
            ctx = ctx.baseContext
        }
        if (ctx !is Activity) {
            Log.w("EventClickSpan", "no activity to unlock from")
            return
        }
        AkeyChatUtils.brokeUserNightClock(ctx, null, "", false)
    }
}
