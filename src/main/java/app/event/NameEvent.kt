/*
 * Holds one read-only name string, with reference equality.
 */
package app.event

class NameEvent(val name: String)
