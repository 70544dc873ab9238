/*
 * Holds an id string that defaults to "all" when the constructor gets no argument.
 */
package app.event

class IdEvent(val id: String = "all")
