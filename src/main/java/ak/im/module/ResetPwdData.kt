package ak.im.module

import com.google.gson.annotations.SerializedName

/**
 * Server answer in the password reset flow (SMS request, code check, new password). Read with
 * Gson; the request id ties the steps together. The phone is kept locally for the next step.
 */
data class ResetPwdData(
    @SerializedName(value = "return_code", alternate = ["code"])
    @JvmField var returnCode: Int = -1,
    @SerializedName(value = "description", alternate = ["message"])
    @JvmField var description: String = "",
    @SerializedName(value = "reqid")
    @JvmField var reqId: String = "",
    @Transient
    @JvmField var phone: String = ""
)
