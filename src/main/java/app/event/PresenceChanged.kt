/*
 * Data class holding a BareJid, so its equality follows BareJid equality.
 */
package app.event

import org.jxmpp.jid.BareJid

data class PresenceChanged(val bareJid: BareJid)
