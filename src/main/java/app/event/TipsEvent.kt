/*
 * Holds tips text, defaulting to empty, and a `twoBtn` flag, defaulting to false.
 */
package app.event

class TipsEvent(val tips: String = "", val twoBtn: Boolean = false)
