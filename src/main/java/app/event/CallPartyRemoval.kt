/*
 * Carries a list of call parties to remove and an optional id.
 */
package app.event

import org.pjsip.pjsua2.app.CallParty

class CallPartyRemoval(val needRemove: List<CallParty>,
                            val id : String = "")
