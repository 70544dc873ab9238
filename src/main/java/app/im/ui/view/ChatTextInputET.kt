package app.im.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * The text input of the chat bar. The face and tool panels open in the keyboard's place below it.
 */
class ChatTextInputET @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                defStyle: Int = android.R.attr.editTextStyle) :
    EditText(context, attrs, defStyle) {

    /**
     * Switches the soft keyboard of this input off, as a panel closes; nothing happens when the
     * keyboard is not open for this input.
     */
    fun switchOff() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(windowToken, 0)
    }
}
