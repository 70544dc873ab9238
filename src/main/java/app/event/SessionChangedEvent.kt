/*
 * Data class with a `with` string, so two events with equal strings are equal.
 */
package app.event

data class SessionChangedEvent(val with: String)
