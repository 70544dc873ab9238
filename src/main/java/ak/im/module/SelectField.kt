package ak.im.module

/**
 * Workflow form field chosen from a list of values.
 */
class SelectField(id: String, name: String, type: String) : BaseField(id, name, type) {
    var values: MutableList<String> = mutableListOf()
}
