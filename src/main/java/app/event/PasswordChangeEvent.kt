/*
 * Holds a `pwd` string in a read-only property of a plain class.
 */
package app.event

class PasswordChangeEvent(val pwd: String)
