/*
 * Holds a parsed token response: its mapped status, optional token and raw JSON text.
 */
package im.utils

data class OneKeyLoginTokenResult(
    val status: OneKeyLoginTokenStatus,
    val token: String? = null,
    val raw: String = ""
)
