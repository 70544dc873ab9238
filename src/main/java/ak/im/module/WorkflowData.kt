/*
 * Holds the result of a workflow definition list request: an MD5 value, an is-same flag, the raw
 * JSON text and the parsed workflows.
 */
package ak.im.module

import api.ApiResponse

open class WorkflowData : ApiResponse() {
    companion object {
        const val RETURN_CODE_KEY = "return_code"
        const val MD5_KEY = "result_md5"
        const val IS_SMAE_KEY = "is_same"
        const val DESCRIPTION_KEY = "description"
        const val WORKFLOW_LIST_KEY = "workflowdefinelist"
    }

    var resultMd5: String? = null
    var isSame: Boolean = false
    /**
     * Declared lateinit, so reading it before it has been assigned throws.
     */
    lateinit var jsonData: String

    var workflowList: List<BaseWorkflow>? = null

    override fun toString(): String {
        return "WorkflowData(resultMd5=$resultMd5, isSame=$isSame, workflowList=$workflowList)"
    }

}
