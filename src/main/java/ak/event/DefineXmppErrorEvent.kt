/*
 * Exception carrying a description in des; the base message is null.
 */
package ak.event

class DefineXmppErrorEvent(val des: String) : Exception()
