/*
 * Holds one `with` string; as a data class, two instances with equal strings compare equal.
 */
package app.event

data class AddFriendCompleteEvent(val with: String)
