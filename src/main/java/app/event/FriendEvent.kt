/*
 * Holds a single `with` string; as a plain class, instances compare by reference.
 */
package app.event

class FriendEvent(val with: String)
