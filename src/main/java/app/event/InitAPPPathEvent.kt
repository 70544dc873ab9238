/*
 * Data class with one `come` string, so instances compare by that string's value.
 */
package app.event

data class InitAPPPathEvent(val come: String)
