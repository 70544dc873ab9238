/*
 * Wraps one ChatMessage in a read-only property and adds no behaviour.
 */
package redpacket

import ak.im.module.ChatMessage

class ChatMessageHolder2 constructor(val msg:ChatMessage)
