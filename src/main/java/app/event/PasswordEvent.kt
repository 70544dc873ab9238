/*
 * Holds a `pwd` string; as a plain class, it gets no generated toString that would print it.
 */
package app.event

class PasswordEvent(val pwd: String)
