/*
 * Holds user-picker field options; maxCount stays -1 unless rules set it.
 */
package ak.im.module

class UserField(id: String, name: String, type: String) : BaseField(id, name, type) {
    var isMultiple: Boolean = false
    var maxCount: Int = -1
}
