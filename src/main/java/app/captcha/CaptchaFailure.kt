/*
 * Holds the details of a failed captcha attempt; every field except message has a generic or empty
 * default, and providerIndex defaults to -1.
 */
package app.captcha

import ak.im.captcha.CaptchaFailureReason

data class CaptchaFailure(
    val message: String,
    val throwable: Throwable? = null,
    val reason: CaptchaFailureReason = CaptchaFailureReason.GENERIC,
    val provider: String = "",
    val providerIndex: Int = -1,
    val verifyType: String = "",
    val code: String = "",
)
