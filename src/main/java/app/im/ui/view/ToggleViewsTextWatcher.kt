package app.im.ui.view

import android.text.Editable
import android.text.TextWatcher
import app.ui.util.gone
import app.ui.util.visible

/**
 * Swaps the chat bar's add-more button for the send button while the input holds text, and back
 * when it is emptied.
 */
class ToggleViewsTextWatcher(private val layout: FaceRelativeLayout) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        if (s.isNullOrEmpty()) {
            layout.normalSendBtn.gone()
            layout.addMoreBtn.visible()
        } else {
            layout.addMoreBtn.gone()
            layout.normalSendBtn.visible()
        }
    }
}
