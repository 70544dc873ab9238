/*
 * Holds a single `with` string; as a plain class, instances compare by reference, not by value.
 */
package app.event

class ContactEvent(val with: String)
