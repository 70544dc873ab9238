/*
 * Holds one read-only type string, with reference equality.
 */
package app.event

class TypeEvent(val type: String)
