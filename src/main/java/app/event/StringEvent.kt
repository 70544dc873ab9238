/*
 * Holds a string that defaults to empty when the constructor gets no argument.
 */
package app.event

class StringEvent(val str: String = "")
