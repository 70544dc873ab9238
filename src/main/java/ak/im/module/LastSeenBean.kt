/*
 * Mutable pair of a last-seen flag and an integer option.
 */
package ak.im.module

data class LastSeenBean(var lastSeen:Boolean ,var lastSeenOption:Int)
