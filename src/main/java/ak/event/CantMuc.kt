/*
 * Exception whose text travels in des; its own message stays null.
 */
package ak.event

class CantMuc(val des: String) : Exception()
