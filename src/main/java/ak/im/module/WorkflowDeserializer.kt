/*
 * Turns a workflow definition list response into WorkflowData by reading the JSON tree by hand
 * rather than by reflection. The top-level keys are read with fallbacks. Each entry of
 * workflowdefinelist then becomes a BaseWorkflow whose fields are built one by one, and the type
 * string picks both the BaseField subclass and which rule keys are read. The parsed list, the
 * scalar values and the raw JSON text are finally copied into a fresh WorkflowData.
 */
package ak.im.module

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

open class WorkflowDeserializer : JsonDeserializer<WorkflowData> {

    override fun deserialize(json: JsonElement?, typeFrom: Type?, context: JsonDeserializationContext?): WorkflowData {
        val workflowData = json?.asJsonObject
        // Absent keys fall back: return_code to 1, result_md5 to an empty string and is_same to
        // false, while description stays null.
        val returnCode = workflowData?.get("return_code")?.run { asInt } ?: 1
        val resultMd5 = workflowData?.get("result_md5")?.run { asString } ?: ""
        val isSame = workflowData?.get("is_same")?.run { asBoolean } ?: false
        val description = workflowData?.get("description")?.asString
        val workflowListJson = workflowData?.get("workflowdefinelist")?.asJsonArray

        // Stays empty, not null, when workflowdefinelist is absent, so workflowList is always a
        // list.
        val workflowList = mutableListOf<BaseWorkflow>()
        workflowListJson?.forEach {
            with(it.asJsonObject) {
                val workflowId = get("id")?.asString
                val workflowName = get("name")?.asString
                val workflowIconUrl = get("iconurl")?.asString
                val fieldList = get("fields")?.asJsonArray

                val approveType = get("approvetype")?.asString
                val templateType = get("templatetype")?.asString

                // Insertion-ordered, so fields keep their JSON order; a repeated id replaces the
                // earlier field but keeps its first position.
                val fields = linkedMapOf<String, BaseField>()

                fieldList?.forEach { el ->
                    val fieldData = el.asJsonObject

                    // id, name and type have no fallback, so a field object missing any of them
                    // stops the whole parse with an exception.
                    val fieldId = fieldData.get("id").asString
                    val fieldName = fieldData.get("name").asString
                    val fieldType = fieldData.get("type").asString
                    val required = fieldData.get("required")?.run { asBoolean } ?: false
                    val showInList = fieldData.get("inlist")?.run { asBoolean } ?: false

                    // The type string selects the subclass; an unrecognised type still yields a
                    // plain BaseField carrying id, name, type and the two flags.
                    val field = when (fieldType) {
                        "input" -> {
                            val inputField = InputField(fieldId, fieldName, fieldType)
                            fieldData.get("rules")?.asJsonObject?.let {
                                // Each rule limit is optional here; a missing key leaves the
                                // InputField default untouched.
                                it.get("minlength")?.run { inputField.minLen = asInt }
                                it.get("maxlength")?.run { inputField.maxLen = asInt }
                            }
                            inputField.hint = fieldData.get("hint")?.asString
                            inputField
                        }
                        "textarea" -> {
                            val textAreaField = TextAreaField(fieldId, fieldName, fieldType)
                            fieldData.get("rules")?.asJsonObject?.let {
                                // Unlike input, once rules exist both minlength and maxlength must
                                // be present, or the parse throws.
                                textAreaField.minLen = it.get("minlength").asInt
                                textAreaField.maxLen = it.get("maxlength").asInt
                            }
                            textAreaField.hint = fieldData.get("hint")?.asString
                            textAreaField
                        }
                        "attachment" -> {
                            val attachementField = AttachField(fieldId, fieldName, fieldType)
                            fieldData.get("multiple")?.run { attachementField.isMultiple = asBoolean }
                            fieldData.get("rules")?.asJsonObject?.let {
                                // Inside rules, maxcount is mandatory while maxsize is optional.
                                attachementField.maxCount = it.get("maxcount").asInt
                                it.get("maxsize")?.run { attachementField.maxSize = asLong }
                            }
                            attachementField
                        }
                        "select" -> {
                            val selectField = SelectField(fieldId, fieldName, fieldType)
                            // Starts empty, so a missing selectvalue gives no options rather than
                            // a null list.
                            selectField.values = mutableListOf()
                            fieldData.get("selectvalue")?.let {
                                it.asJsonArray?.forEach { el ->
                                    selectField.values.add(el.asString)
                                }
                            }
                            selectField
                        }
                        "datetime" -> {
                            DateTimeField(fieldId, fieldName, fieldType)
                        }
                        "department" -> {
                            DepartmentField(fieldId, fieldName, fieldType)
                        }
                        "user" -> {
                            val usersField = UserField(fieldId, fieldName, fieldType)
                            // Example: a user field with rules {} and no multiple key keeps
                            // isMultiple false and maxCount -1.
                            fieldData.get("multiple")?.run { usersField.isMultiple = asBoolean }
                            fieldData.get("rules")?.asJsonObject?.let {
                                it.get("maxcount")?.run { usersField.maxCount = asInt }
                            }
                            usersField
                        }
                        else -> {
                            BaseField(fieldId, fieldName, fieldType)
                        }
                    }
                    // Applied after the when, so every subclass, including the fallback, gets the
                    // required and inlist flags, both false when absent.
                    field.apply {
                        this.isRequired = required
                        this.isInList = showInList
                    }

                    fields[fieldId] = field
                }

                val workflow = BaseWorkflow().apply {
                    id = workflowId
                    name = workflowName
                    iconUrl = workflowIconUrl
                    this.fields = fields
                    // Workflows without approvetype or templatetype default to serial and normal.
                    this.approveType = approveType ?: "serial"
                    this.templateType = templateType ?: "normal"
                }

                workflowList.add(workflow)
            }
        }

        val data = WorkflowData().apply {
            this.returnCode = returnCode
            this.description = description
            this.resultMd5 = resultMd5
            this.isSame = isSame
            // Stores the whole response object re-serialised, not only the list; a null json
            // reaches this !! and throws.
            this.jsonData = workflowData!!.toString()
            this.workflowList = workflowList
        }
        return data
    }
}
