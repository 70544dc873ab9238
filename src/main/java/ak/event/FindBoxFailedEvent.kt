/*
 * Exception pairing an integer type with error text; base message unset.
 */
package ak.event

class FindBoxFailedEvent(val type: Int, val error: String) : Exception()
