/*
 * Wraps one description string in an object whose field cannot be reassigned.
 */
package app.event

class DescriptionHolder(val des: String)
