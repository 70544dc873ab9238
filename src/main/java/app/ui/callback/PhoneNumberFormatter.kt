/*
 * Reformats a phone number as the user types, grouping the digits as three, four and then the rest
 * with single spaces, so "13812345678" becomes "138 1234 5678". onTextChanged sends each edit to
 * applyFormat only while mLoginType is 1, and it logs anything thrown instead of rethrowing.
 * applyFormat treats insertions and pure deletions separately. Each path rebuilds the whole text
 * from its digits, writes it back with this watcher detached, and then places the caret.
 */
package app.ui.callback

import im.utils.Log

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class PhoneNumberFormatter : TextWatcher {
    /**
     * Set only by the one-argument constructor, and the formatting path reads it, so the watcher
     * must be built with the field it is attached to.
     */
    private lateinit var mEdit: EditText

    /**
     * Formatting runs only while this equals 1; any other value leaves the text as typed.
     */
    var mLoginType = 1

    constructor()
    constructor(edit: EditText) : this() {
        this.mEdit = edit

    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // 仅当登录方式为 1 时才格式化输入
        if (mLoginType == 1) {
            try {
                applyFormat(s, start, before, count, mEdit, this)
            } catch (e: Throwable) {
                Log.i("formatPhoneNumber", "error is ${e.message},source is $s")
            }
        }
    }


    /**
     * 格式化输入电话
     * s：变化后的文本
     * start：变化起始下标
     * before：被替换的旧字符数
     * count：新输入的字符数
     */
    private fun applyFormat(s: CharSequence?, start: Int, before: Int, count: Int, editText: EditText, textWatcher: TextWatcher) {

        // Any inserted character takes this branch, including a paste or a replacement, and the
        // caret is worked out from the position just after the insertion.
        if (count >= 1) {
            val sb = StringBuffer()
            var text = ""
            var head = ""
            var tail = ""
            if (s == null || s.isEmpty()) {
                editText.removeTextChangedListener(textWatcher)
                editText.setText("")
                editText.addTextChangedListener(textWatcher)
                return
            }
            // Spaces left from the earlier format are dropped first, so the groups are always cut
            // from bare digits: head is up to 3, text is the next up to 4, and tail is everything
            // from index 7 on.
            var newString = s.replace("\\s".toRegex(), "")
            if (newString.length >= 3) {
                head = newString.substring(0, 3)
            } else if (newString.length < 3) {
                head = newString.substring(0, newString.length)
            }
            if (newString.length >= 7) {
                text = newString.substring(3, 7)
                tail = newString.substring(7, newString.length)
            } else if (newString.length in 4..6) {
                text = newString.substring(3, newString.length)
            }
            sb.append(head)
            if (text.isNotEmpty()) {
                sb.append(" ")
                sb.append(text)
            }
            if (tail.isNotEmpty()) {
                sb.append(" ")
                sb.append(tail)
            }
            // setText fires the attached watchers, so detaching first keeps the new text from
            // re-entering onTextChanged and formatting again.
            editText.removeTextChangedListener(textWatcher)
            newString = sb.toString()
            editText.setText(newString)
            // Caret goes just after the inserted text, one step further for each separator space
            // now before it: typing into "138" at 3 gives "138 1", caret 5.
            val typed = s.subSequence(0, start + count).count { !it.isWhitespace() }
            var diff = typed
            if (typed > 3) {
                diff++
            }
            if (typed > 7) {
                diff++
            }
            if (diff <= newString.length)
                editText.setSelection(diff)
            else editText.setSelection(newString.length)
            editText.addTextChangedListener(textWatcher)
        } else if (before >= 1 && count == 0) {
            //这里是删除操作
            var newString = s.toString()
            if (newString.isEmpty()) {
                editText.removeTextChangedListener(textWatcher)
                editText.setText("")
                editText.addTextChangedListener(textWatcher)
                return
            }
            // A deletion starting at 3 or 8 falls on a separator slot of the formatted text "138
            // 1234 5678". Removing only the space would be undone by reformatting, so the digit
            // before it goes as well. Backspacing the space in "138 1234" leaves "1381234" with
            // start 3; index 2 is dropped, giving "131 234" with the caret at 2.
            var variablePos = start
            newString = newString.replace(" ", "")
            if (variablePos == 3) {
                //删除这个位置的字符
                newString = deleteCharAt(newString, variablePos - 1, newString.length - 1)
                variablePos -= 1
            } else if (variablePos == 8) {
                // For the separator at 8, the digit before it sits at index 6 of the stripped
                // string, two places back, because one space precedes it in the formatted text.
                newString = deleteCharAt(newString, variablePos - 2, newString.length - 1)
                variablePos -= 1
            }

            var head = ""
            var text = ""
            var tail = ""
            if (newString.length >= 3) {
                head = newString.substring(0, 3)
            } else if (newString.length < 3) {
                head = newString.substring(0, newString.length)
            }
            if (newString.length >= 7) {
                text = newString.substring(3, 7)
                tail = newString.substring(7, newString.length)
            } else if (newString.length in 4..6) {
                text = newString.substring(3, newString.length)
            }
            val sb = StringBuffer()
            if (head.isNotEmpty()) {
                sb.append(head)
            }
            if (text.isNotEmpty()) {
                sb.append(" ")
                sb.append(text)
            }
            if (tail.isNotEmpty()) {
                sb.append(" ")
                sb.append(tail)
            }
            editText.removeTextChangedListener(textWatcher)
            newString = sb.toString()
            editText.setText(newString)
            if (variablePos <= newString.length)
                editText.setSelection(variablePos)
            else editText.setSelection(newString.length)
            editText.addTextChangedListener(textWatcher)
        }
    }

    /**
     * Returns str without the character at keyIndex, and keeps nothing after it when keyIndex is
     * not below strLength. An index past the end makes substring throw, which onTextChanged
     * catches and logs.
     */
    private fun deleteCharAt(str: String, keyIndex: Int, strLength: Int): String {
        val substring = if (strLength > keyIndex) {
            str.substring(keyIndex + 1)
        } else {
            ""
        }
        val before = str.substring(0, keyIndex)

        return before + substring
    }

}
