package app.event

import com.asim.protobuf.Akeychat

/**
 * Wraps one Akeychat TranslateMessagesResponse protobuf message in a distinct type.
 */
class TranslateResponseHolder(val res: Akeychat.TranslateMessagesResponse)
