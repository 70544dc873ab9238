/*
 * Describes one form field by id, name and type, with required and in-list flags that start false,
 * and keeps as constants the key strings and type values used with field data.
 */
package ak.im.module

/**
 * All three constructor values are nullable and mutable, so a field can be built before its id,
 * name or type is known.
 */
open class BaseField(var id:String?,var name:String?,var type:String?){
    var isRequired = false
    var isInList = false
    companion object {
        const val IS_REQUIRED_KEY = "required"
        const val IS_IN_LIST_KEY="inlist"

        const val ID_KEY = "id"
        const val NAME_KEY  = "name"
        const val TYPE_KEY = "type"
        const val ID_START_TIME="starttime"
        const val ID_END_TIME="endtime"

        const val SELECT_VALUE_KEY = "selectvalue"
        const val MAX_LEN_KEY = "maxlength"
        const val MIN_LEN_KEY = "minlength"
        const val HINT_KEY = "hint"

        /**
         * ATTACH_NAME_KEY holds the same text as NAME_KEY, so both keys are the same string.
         */
        const val ATTACH_NAME_KEY = "name"
        const val ATTACH_FILE_KEY_KEY = "filekey"
        const val ATTACH_THUMB_KEY_KEY = "thumbkey"
        const val ATTACH_SIZE_KEY = "size"
        const val RULES_KEY = "rules"
        const val MAX_COUNT_KEY = "maxcount"
        const val MAX_SIZE_KEY  = "maxsize"
        const val MULTIPLE_KEY = "multiple"
        const val APPROVERS_KEY = "approvers"
        const val APPROVER_KEY = "approver"
        const val ATTACHS_KEY = "attachments"
        const val FILED_SPECIAL_CC = "cc"


        /**
         * The TYPE_ constants are the field type strings named here, each distinct from the
         * others.
         */
        const val TYPE_INPUT = "input"
        const val TYPE_TEXT_AREA = "textarea"
        const val TYPE_SELECT = "select"
        const val TYPE_DEP = "department"
        const val TYPE_USER = "user"
        const val TYPE_DATE_TIME = "datetime"
        const val TYPE_ATTACH = "attachment"
    }


}
