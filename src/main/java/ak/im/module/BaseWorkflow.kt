/*
 * Holds one workflow template: id, name, icon URL, approval type, template type, and fields keyed
 * by string in insertion order.
 */
package ak.im.module

import java.util.LinkedHashMap

open class BaseWorkflow {
    var id: String? = null
    var name: String? = null
    var iconUrl: String? = null
    var approveType: String? = null
    var fields: LinkedHashMap<String, BaseField>? = null
    var templateType: String? = null

    companion object {
        const val ID_KEY = "id"
        const val NAME_KEY = "name"
        const val ICON_KEY = "iconurl"
        const val APPROVE_TYPE_KEY = "approvetype"
        const val FIELDS_KEY = "fields"
        const val TEMPLATE_TYPE_KEY = "templatetype"

        const val APPROVE_TYPE_SERIAL = "serial"
        const val APPROVE_TYPE_PARALLEL = "parallel"
        /**
         * The constant text differs from its name; isDocApprovalAndSignature compares against this
         * text.
         */
        const val TEMPLATE_TYPE_LOTUS = "DocApprovalAndSignature"
        const val TEMPLATE_TYPE_61SUO = "61suo"
        const val TEMPLATE_TYPE_NORMAL = "normal"
    }

    /**
     * Each check puts the constant first, so a null templateType or approveType gives false
     * instead of throwing; matching is exact and case-sensitive.
     */
    fun is61Suo(): Boolean = TEMPLATE_TYPE_61SUO == templateType
    fun isDocApprovalAndSignature(): Boolean = TEMPLATE_TYPE_LOTUS == templateType
    fun isParallel(): Boolean = APPROVE_TYPE_PARALLEL == approveType

    /**
     * Only id, name and iconUrl are printed; fields and both type strings are left out.
     */
    override fun toString(): String {
        return "BaseWorkflow(id=$id, name=$name, iconUrl=$iconUrl)"
    }


}
