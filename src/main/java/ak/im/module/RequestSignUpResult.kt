package ak.im.module

import com.google.gson.annotations.SerializedName

/**
 * Server answer to a sign-up request (read with Gson): the result, the request id for the next
 * step and whether an SMS code was sent. What the user enters on the following screens (phone,
 * email, password, names) is kept on it until the account is created.
 */
data class RequestSignUpResult(
    @SerializedName(value = "return_code", alternate = ["code"])
    val returnCode: Int = -1,
    @SerializedName(value = "description", alternate = ["message"])
    val description: String = "",
    @SerializedName(value = "reqid")
    val reqId: String = "",
    @SerializedName(value = "smscode")
    val sMsCode: Int = 0,
    @SerializedName(value = "email")
    var email: String = "",
    @Transient
    var phone: String = "",
    @Transient
    var password: String = "",
    @Transient
    var nickname: String = "",
    @Transient
    var userName: String = ""
)
