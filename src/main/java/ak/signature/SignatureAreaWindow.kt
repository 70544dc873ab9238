package ak.signature

import ak.im.ui.activity.IBaseActivity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.im.StringResourceIds
import com.almetix.iapppdf.ui.viewer.PDFHandWriteView
import im.utils.ResourceUtils

/**
 * The full-window pad where the user writes a signature for a signature area: the writing view
 * above a bar with clear, close and save. Save hands the written signature to the listener, close
 * tells it the user gave up.
 *
 * @param copyRight   the licence text of the PDF component, kept with the window that writes into
 *                    the document
 * @param isLandscape whether the pad is used in landscape
 */
class SignatureAreaWindow(iBase: IBaseActivity, val copyRight: String, private val isLandscape: Boolean) {

    interface SignatureListener {
        /** @param editText the text field written with the signature, or null when there is none */
        fun onSignatureSave(handWriteView: PDFHandWriteView, isLandscape: Boolean, editText: EditText?)

        fun onSignatureClose()
    }

    private var listener: SignatureListener? = null
    private val root: LinearLayout

    init {
        val context = iBase.context
        val density = context.resources.displayMetrics.density
        root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)

        val handWriteView = PDFHandWriteView(context)
        root.addView(handWriteView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        val bar = LinearLayout(context)
        bar.orientation = LinearLayout.HORIZONTAL
        fun button(textRes: Int, onClick: (View) -> Unit): TextView {
            val tv = TextView(context)
            tv.text = ResourceUtils.getString(context, textRes)
            tv.gravity = Gravity.CENTER
            tv.textSize = 16f
            tv.setOnClickListener(onClick)
            bar.addView(tv, LinearLayout.LayoutParams(0, (48 * density).toInt(), 1f))
            return tv
        }
        button(StringResourceIds.clear) { handWriteView.doClearHandwriteInfo() }
        button(StringResourceIds.close) { listener?.onSignatureClose() }
        button(StringResourceIds.save) {
            // Nothing written yet: there is no signature to save.
            if (handWriteView.canSave()) {
                listener?.onSignatureSave(handWriteView, isLandscape, null)
            }
        }
        root.addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    /** The window's view, to show full window. */
    fun get(): View = root

    fun setSignatureListener(listener: SignatureListener) {
        this.listener = listener
    }
}
