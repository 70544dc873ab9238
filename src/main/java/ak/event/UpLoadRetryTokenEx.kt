/*
 * Exception holding mutable errorMsg and code, defaulting to empty and zero.
 */
package ak.event

class UpLoadRetryTokenEx(var errorMsg: String = "", var code: Int = 0) : Exception()
