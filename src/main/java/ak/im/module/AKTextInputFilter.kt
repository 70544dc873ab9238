/*
 * Input filters that accept a typed or pasted chunk only when every character matches one fixed
 * character class. The private constructor means instances come only from the four companion
 * factories, each binding one pattern.
 */
package ak.im.module

import android.text.InputFilter
import android.text.Spanned

/**
 * 输入文本过滤器，包括英文，汉字，数字
 */
class AKTextInputFilter private constructor(private var mRegex: String) : InputFilter {


    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
        val text = source.toString()
        // The whole inserted chunk must match, so pasting "ab-1" into the letters-and-digits
        // filter drops all of it. An empty source, as in a deletion, fails the "+" pattern and
        // returns "", which is the same empty replacement, so deletions still go through.
        return if (!Regex(mRegex).matches(text)) "" else text
    }

    companion object {
        /**
         * 只输入中文的正则表达式
         */
        private const val CHINESE_WORD = "[\\u4e00-\\u9fa5]+"
        /**
         * 只输入数字 英文字母的正则表达式
         */
        private const val NUMBER_ALPHABET = "[0-9A-Za-z]+"
        /**
         * 只输入身份证号码
         */
        private const val ID_NO = "[0-9xX]+"
        /**
         * 只输入数字
         */
        private const val NUMBER = "[0-9]+"

        fun chineseWordFilter(): AKTextInputFilter {
            return AKTextInputFilter(CHINESE_WORD)
        }

        fun numberAlphaBetFilter(): AKTextInputFilter {
            return AKTextInputFilter(NUMBER_ALPHABET)
        }

        fun idNumberFilter(): AKTextInputFilter {
            return AKTextInputFilter(ID_NO)
        }

        fun numberFilter(): AKTextInputFilter {
            return AKTextInputFilter(NUMBER)
        }
    }
}
