/*
 * Response of a workflow creation call; the JSON key id fills workflowId.
 */
package ak.im.module

import api.ApiResponse
import com.google.gson.annotations.SerializedName

class WorkflowCreateResult : ApiResponse() {
    @SerializedName("id")
    lateinit var workflowId: String
}
