/*
 * Extends BaseField with an optional hint and minimum and maximum lengths that start at -1.
 */
package ak.im.module

class TextAreaField(id: String, name: String, type: String) : BaseField(id, name, type) {
    var hint: String? = null
    var minLen = -1
    var maxLen = -1
}
