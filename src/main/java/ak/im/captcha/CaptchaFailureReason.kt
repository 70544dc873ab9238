package ak.im.captcha

/**
 * Why getting past the captcha failed, so a screen can react: fall back to the old SMS request,
 * show the server's block message, or report the verification provider's failure.
 */
enum class CaptchaFailureReason {
    /** Any other failure. */
    GENERIC,

    /** The captcha flow could not run; the screen asks for the code the old way. */
    FALLBACK_TO_V1,

    /** The server's precheck refused the request. */
    PRECHECK_BLOCKED,

    /** The verification provider did not answer in time. */
    PROVIDER_TIMEOUT,

    /** The verification provider rejected the check. */
    PROVIDER_VERIFY_FAILED,
}
