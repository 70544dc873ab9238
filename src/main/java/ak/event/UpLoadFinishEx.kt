/*
 * Exception with mutable errorMsg and code, defaulting to empty and zero.
 */
package ak.event

class UpLoadFinishEx(var errorMsg: String = "", var code: Int = 0) : Exception()
