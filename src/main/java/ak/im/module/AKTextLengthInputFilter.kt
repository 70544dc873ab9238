/*
 * Caps a text field at mMax characters by cutting an insertion to the room left, showing mToast
 * when a chunk overflows and the message is non-empty.
 */
package ak.im.module

import app.im.AppContextHolder
import android.text.InputFilter
import android.text.Spanned
import app.config.ToastUtils

/**
 * 长度限制类
 */
class AKTextLengthInputFilter(val mMax: Int, val mToast: String = "") : InputFilter {


    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        dest as Spanned
        // Room left once the replaced span is removed: with mMax 10, dest length 8 and two
        // characters selected, ret is 10 - 6 = 4. A ret of zero or less rejects the insertion, and
        // a fitting one returns null to keep it unchanged.
        val ret = mMax - (dest.length - (dend - dstart))
        val txt = end - start
        if (ret < txt && !mToast.isNullOrEmpty()) {
            ToastUtils.showToast(AppContextHolder.get(),mToast)
        }
        if (ret <= 0) {
            return ""
        }
        if (ret >= txt) {
            return null
        }
        //有代理对的情况下
        val offset = 1
        val sourceLen: Int
        // A high surrogate as the last kept char is dropped so an emoji pair is not split; with
        // ret 3 ending mid-pair, only 2 chars are kept.
        if(Character.isHighSurrogate(source!![ret + start-1]))
            sourceLen = start + ret - offset
        else
            sourceLen = start + ret
        if (sourceLen == start) {
            return ""
        }
        return source.subSequence(start, sourceLen)
    }
}
