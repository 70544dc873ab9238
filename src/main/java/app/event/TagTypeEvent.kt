/*
 * Pairs a tag string with an integer type that defaults to 1 when omitted.
 */
package app.event

class TagTypeEvent(
    val tag: String,
    val type: Int = 1)
