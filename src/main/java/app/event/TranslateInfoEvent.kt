/*
 * Carries one Akeychat.TranslateInfoResponse protobuf message as a read-only property.
 */
package app.event

import com.asim.protobuf.Akeychat

class TranslateInfoEvent(val res: Akeychat.TranslateInfoResponse)
