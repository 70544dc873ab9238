package ak.im.module

/**
 * Single-line workflow form field with a hint and optional length bounds (-1 when not set).
 */
class InputField(id: String, name: String, type: String) : BaseField(id, name, type) {
    var hint: String? = null
    var minLen = -1
    var maxLen = -1
}
