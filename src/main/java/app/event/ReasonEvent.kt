/*
 * Holds one read-only reason string, with reference equality.
 */
package app.event

class ReasonEvent(val reason: String)
