/*
 * Holds a resolved captcha result and copies the fields a request needs into a body map.
 */
package app.captcha

import java.util.LinkedHashMap

data class CaptchaResolvedData(
    val action: String,
    val sessionId: String,
    val provider: String = "",
    val lotNumber: String = "",
    val index: Int = -1,
    val verifyType: String = "",
) {
    /**
     * "bypass" adds nothing. "required" adds the session id, the provider and a captcha_ext map
     * whose "ticket" is lotNumber. Any other action adds only the session id.
     */
    fun appendTo(body: MutableMap<String, Any>) {
        if (action.equals("bypass", ignoreCase = true)) {
            return
        }
        body["captcha_sessionid"] = sessionId
        if (action.equals("required", ignoreCase = true)) {
            body["captcha_provider"] = provider
            val ext = LinkedHashMap<String, Any>()
            ext["ticket"] = lotNumber
            body["captcha_ext"] = ext
        }
    }
}
