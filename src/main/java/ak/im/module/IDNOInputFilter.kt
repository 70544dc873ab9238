package ak.im.module

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets only ID card number characters (digits and X) into a text field; an insertion with any
 * other character is dropped whole.
 */
class IDNOInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
        val text = source.subSequence(start, end).toString()
        return if (text.isEmpty() || ID_NO.matches(text)) text else ""
    }

    private companion object {
        val ID_NO = Regex("[0-9xX]+")
    }
}
