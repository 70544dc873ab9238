/*
 * Wraps one ChatMessage; as a plain class, two instances are equal only if they are the same
 * object.
 */
package app.event

import ak.im.module.ChatMessage

class ChatMessageEvent2(val msg: ChatMessage)
