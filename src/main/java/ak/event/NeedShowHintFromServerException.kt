/*
 * Open base exception holding error text; needStopFindID defaults to true.
 */
package ak.event

open class NeedShowHintFromServerException(val error: String, val needStopFindID:Boolean = true) : Exception()
