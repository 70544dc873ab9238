/*
 * Caches, for one conversation, the unconfirmed top messages and keeps them in step with the
 * server. last() fills the list from a server query when it is empty and a query is still pending,
 * or when forced, then hands back the final entry. add() appends a message locally, and remove()
 * drops entries by sequence number and re-arms the query once the list empties. confirm() only
 * reports to the server and leaves the list alone. The list and the needQuery flag are shared
 * state, guarded by the instance lock in every method except confirm.
 */
package im.sdk.manager

import ak.im.module.AKSessionBean
import ak.im.module.ChatMessage
import im.utils.Log
import app.smack.GroupTopMessageConfirmIQ
import app.smack.GroupUnconfirmedTopMessageIQ
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.Stanza

/**
 * with is the key passed to SessionManager.getAKSession. needQuery starts true, so the first
 * last() call on an empty list goes to the server.
 */
data class AKCUnConfirmedTopMessageProvider(
        val with: String,
        val pageSize: Long = 10,
        val unConfirmedMessages: MutableList<ChatMessage> = mutableListOf(),
        var needQuery: Boolean = true
) {

    /**
     * 从服务器查询
     */
    @Synchronized
    private fun queryFromServer(): Boolean {
        val session: AKSessionBean? = SessionManager.getInstance().getAKSession(with)
        if (session == null) {
            Log.w("TOP MESSAGE", "query,session is null")
            return false
        }

        // Asks from the session's last sequence number with the page size negated, e.g. pageSize
        // 10 is sent as -10.
        val iq = GroupUnconfirmedTopMessageIQ(session.sessionId, session.lastMessageSeqNo, -pageSize)
        val resPacket: Stanza
        try {
            resPacket = ConnectionManager.getInstance().sendIQDirectly(iq)
        } catch (e: Exception) {
            Log.e("TOP MESSAGE", e.message)
            return false
        }
        // A reply of any other type counts as failure. On every failure path the list is left
        // untouched, so the old cache survives a failed query.
        if (resPacket !is GroupUnconfirmedTopMessageIQ) {
            Log.e("TOP MESSAGE", "query:$with,error!!!")
            return false
        }

        // A missing response body or a nonzero return code both report false.
        val response: Akeychat.GroupUnconfirmedTopMessageGetResponse = resPacket.getmResponse() ?: return false
        if (response.getResult().getReturnCode() != 0) {
            Log.e("TOP MESSAGE", "query:$with,error!!!")
            return false
        }

        // The list is cleared only after a successful reply, so it is replaced by the server's
        // result rather than merged with it.
        unConfirmedMessages.clear()

        for (imMessage: Akeychat.IMMessage in response.getMsgsList()) {
            val smackStr: String = imMessage.getContent().trim()
            // Messages that fail to parse are skipped, so the list can hold fewer entries than the
            // server returned.
            val chatMessage = MessageManager.parseGroupChatMessage(MessageManager.parsePacket(smackStr), false)
            chatMessage?.let { unConfirmedMessages.add(it) }
        }

        Log.d("TOP MESSAGE", "query:$with,success!!!")
        return true
    }

    @Synchronized
    fun add(message: ChatMessage) {
        unConfirmedMessages.add(message)
    }

    /**
     * Not synchronized and does not change the list. It returns false for a missing session, empty
     * seqNos, a send exception, a reply of the wrong type or a nonzero return code.
     */
    fun confirm(seqNos: List<Long>): Boolean {
        val session: AKSessionBean? = SessionManager.getInstance().getAKSession(with)
        if (session == null) {
            Log.w("TOP MESSAGE", "confirm,session is null")
            return false
        }

        if (seqNos.isEmpty()) {
            Log.w("TOP MESSAGE", "confirm,seqNos is Empty")
            return false
        }

        val iq = GroupTopMessageConfirmIQ(session.sessionId, seqNos)
        val resPacket: Stanza
        try {
            resPacket = ConnectionManager.getInstance().sendIQDirectly(iq)
        } catch (e: Exception) {
            Log.e("TOP MESSAGE", e.message)
            return false
        }
        if (resPacket !is GroupTopMessageConfirmIQ) {
            Log.e("TOP MESSAGE", "confirm:$with|$seqNos,error!!!")
            return false
        }

        val response: Akeychat.GroupTopMessageConfirmResponse = resPacket.getmResponse() ?: return false
        if (response.getResult().getReturnCode() != 0) {
            Log.e("TOP MESSAGE", "confirm:$with|$seqNos,error!!!")
            return false
        }

        Log.d("TOP MESSAGE", "confirm:$with|$seqNos,success!!!")
        return true
    }

    @Synchronized
    fun last(forceQuery: Boolean): ChatMessage? {

        Log.i("TOP MESSAGE", "last force query?:$forceQuery")
        // Queries only when the list is empty and still needs a query, or when forced. A failed
        // query leaves needQuery true, so the next call retries. A cached, non-empty list is
        // returned without a server call.
        if ((unConfirmedMessages.isEmpty() && needQuery) || forceQuery) {
            val queryFromServer = queryFromServer()
            if (queryFromServer) needQuery = false
        }

        // Returns the most recently appended entry, or the last one in server order right after a
        // query.
        return if (unConfirmedMessages.isEmpty()) null else unConfirmedMessages.last()
    }

    @Synchronized
    fun remove(seqNos: List<Long>) {
        if(seqNos.isNotEmpty()){
            // Every entry whose sequence number is in seqNos is dropped. An empty seqNos changes
            // nothing, including needQuery.
            unConfirmedMessages.removeAll { it.getmSeqNO() in seqNos }

            // Once nothing is left, the next last() call reloads from the server.
            if (unConfirmedMessages.isEmpty()) {
                needQuery = true
            }
        }
    }
}
