/*
 * Extends ApiResponse with a captcha action, a session id and a list of providers.
 */
package ak.im.module

import com.google.gson.annotations.SerializedName

import api.ApiResponse

class CaptchaPrecheckData : ApiResponse() {

    /**
     * Each field is read by Gson from its snake_case JSON name and starts empty.
     */
    @SerializedName("captcha_action")
    var captchaAction: String = ""

    @SerializedName("captcha_sessionid")
    var captchaSessionId: String = ""

    @SerializedName("captcha_providers")
    var captchaProviders: List<CaptchaProviderItem> = emptyList()

}
