package ak.im.module

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets only password characters (visible ASCII: letters, digits and symbols, no spaces) into a
 * text field; an insertion with any other character is dropped whole.
 */
class PasswordInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
        val text = source.subSequence(start, end).toString()
        return if (text.isEmpty() || PASSWORD.matches(text)) text else ""
    }

    private companion object {
        val PASSWORD = Regex("[\\x21-\\x7E]+")
    }
}
