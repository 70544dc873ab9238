/*
 * Shows, on a screen with no title bar, the text passed in the launching intent's "text" extra,
 * with a back view that closes the activity.
 */
package app.im

import ak.im.ui.activity.SwipeBackActivity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView

class DebugActivity : SwipeBackActivity() {
    private fun closeOnClick(view: View) = finish()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before content is set, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutResourceIds.activity_cert_debug)
        (findViewById<TextView>(ViewResourceIds.debug_text)!!).text = intent.getStringExtra("text")

        findViewById<View>(ViewResourceIds.debug_back)!!.setOnClickListener { v: View -> closeOnClick(v) }
    }
}
