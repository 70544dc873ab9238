/*
 * Carries one chat session's identity and display data, plus a mutable checked flag and title
 * mode.
 */
package ak.im.module

class SessionModelForTag(val sessionId: String, val chatType: String, val with: String, var name: String, val defaultId: Int, var url: String, var isCheck: Boolean = false, var showTitle : Int = 0)
