package app.im.ui.view

import android.text.Editable
import android.text.TextWatcher

/**
 * Used where the send button stays shown in place of the add-more button: the button can be
 * tapped only while the input holds text.
 */
class EmptyTextWatcher(private val layout: FaceRelativeLayout) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        layout.normalSendBtn?.isEnabled = !s.isNullOrEmpty()
    }
}
