package ak.im.module

import api.ApiResponse
import com.google.gson.annotations.SerializedName

/**
 * Server answer in the password reset flow (SMS request, code check, new password). Read with
 * Gson; code and description come from ApiResponse, the request id ties the steps together. The phone is kept locally for the next step.
 */
data class ResetPwdData(
    @SerializedName(value = "reqid")
    @JvmField var reqId: String = "",
    @Transient
    @JvmField var phone: String = ""
) : ApiResponse()
