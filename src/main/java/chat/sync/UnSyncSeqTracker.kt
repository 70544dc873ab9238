/*
 * Tracks message sequence numbers that are known to be missing locally. Received batches add the
 * gaps between their lowest and highest positive sequence number, and saved batches, explicit
 * ranges or a server status response remove entries. Queries report the lowest gap, the highest
 * gap, the highest gap under a bound, and whether a range overlaps any gap. The set is a
 * CopyOnWriteArraySet, so threads can read while another adds or removes, at the cost of a copy on
 * each change.
 */
package chat.sync

import ak.im.module.ChatMessage
import im.utils.Log
import com.asim.protobuf.Akeychat
import java.util.concurrent.CopyOnWriteArraySet

class UnSyncSeqTracker {
    private val lostSeqs: MutableSet<Long> = CopyOnWriteArraySet()

    fun addUnSyncMsgSeq(list: List<ChatMessage>) {
        if (list.isEmpty()) {
            return
        }
        if (lostSeqs.isNotEmpty()) {
            Log.i(tag, "addUnSyncMsgSeq before: $this")
        }
        val seqs = list.map {
            it.getmSeqNO()
        }
        // Zero and negative sequence numbers are ignored; if none remain, maxOrNull is null and
        // the method returns without change.
        val positiveSeqs = seqs.filter { it > 0 }
        val maxSeq = positiveSeqs.maxOrNull() ?: return
        val minSeq = positiveSeqs.minOrNull() as Long
        val sets = minSeq..maxSeq
        // Example: sequence numbers 3, 7, 5, 0 give the range 3..7 and gaps {4, 6}; a contiguous
        // batch yields an empty set and adds nothing.
        val needSyncSets = sets.filter {
            positiveSeqs.contains(it).not()
        }.toSet()
        lostSeqs.addAll(needSyncSets)
        if (needSyncSets.isNotEmpty()) {
            Log.i(tag, "addUnSyncMsgSeq add: $needSyncSets")
            Log.i(tag, "addUnSyncMsgSeq after: $this")
        }
    }

    fun getMaxLostSeq(): Long? {
        return lostSeqs.maxOrNull()
    }

    /**
     * Largest gap at or below upperBound; null when every gap is higher or there are none.
     */
    fun getMaxLostSeqClosedParams(upperBound: Long): Long? {
        return lostSeqs.filter {
            it <= upperBound
        }.maxOrNull()
    }

    fun getMinLostSeq(): Long? {
        return lostSeqs.minOrNull()
    }

    fun hadLostSeq(): Boolean {
        return lostSeqs.isNotEmpty()
    }

    /**
     * Inclusive range check; if startSeqNo is greater than endSeqNo the range is empty and the
     * result is false. Every number in the range is looked up, so a wide range costs one lookup
     * per number.
     */
    fun isLostSeq(startSeqNo: Long, endSeqNo: Long): Boolean {
        val sets = startSeqNo..endSeqNo
        val result = sets.any {
            lostSeqs.contains(it)
        }
        Log.i(tag, "Range [$startSeqNo..$endSeqNo] has match: $result")
        return result
    }

    fun removeUnSyncMsgSeq(list: List<ChatMessage>) {
        if (lostSeqs.isEmpty()) {
            return
        }
        if (list.isEmpty()) {
            return
        }
        if (lostSeqs.isNotEmpty()) {
            Log.i(tag, "removeUnSyncMsgSeq by SaveMsg before: $this")
        }
        val seqs = list.map {
            it.getmSeqNO()
        }
        val positiveSeqs = seqs.filter { it > 0 }
        val maxSeq = positiveSeqs.maxOrNull() ?: return
        val minSeq = positiveSeqs.minOrNull() as Long
        // The whole span is removed, not just the listed numbers: saving 3 and 7 also clears gaps
        // 4, 5 and 6.
        val sets = minSeq..maxSeq
        val localSeqs = sets.toSet()
        lostSeqs.removeAll(localSeqs)
        if (localSeqs.isNotEmpty()) {
            Log.i(tag, "removeUnSyncMsgSeq by SaveMsg remove: $localSeqs")
            Log.i(tag, "removeUnSyncMsgSeq by SaveMsg after: $this")
        }
    }

    override fun toString(): String {
        return lostSeqs.toString()
    }

    fun removeUnSyncMsgSeq(startSeqNo: Long, endSeqNo: Long) {
        if (lostSeqs.isEmpty()) {
            return
        }
        if (lostSeqs.isNotEmpty()) {
            Log.i(tag, "removeUnSyncMsgSeq by SaveMsg before: $this")
        }
        val sets = endSeqNo..startSeqNo
        val localSeqs = sets.toSet()
        lostSeqs.removeAll(localSeqs)
        if (localSeqs.isNotEmpty()) {
            Log.i(tag, "removeUnSyncMsgSeq by SaveMsg remove: $localSeqs")
            Log.i(tag, "removeUnSyncMsgSeq by SaveMsg after: $this")
        }
    }


    fun removeUnSyncMsgSeq(response: Akeychat.ChatSessionMessageStatusGetResponse?) {
        if (response == null) {
            Log.w(tag, "response is null parse session message failed")
            return
        }
        if (lostSeqs.isNotEmpty()) {
            Log.i(tag, "removeUnSyncMsgSeq by status before: $this")
        }
        val msgsList = response.msgsList
        if (msgsList == null) {
            Log.w(tag, "we query nothing message")
            return
        }
        val lostLocalSeqs = linkedSetOf<Long>()
        // Only messages the server reports as Deleted, Destroyed or AllDestroyed are cleared from
        // the gaps; any other status leaves its sequence number tracked.
        val remoteSeqs = msgsList.filter {
            it.status == Akeychat.MessageStatus.Deleted || it.status == Akeychat.MessageStatus.Destroyed || it.status == Akeychat.MessageStatus.AllDestroyed
        }
        remoteSeqs.forEach {
            lostLocalSeqs.add(it.seqNo)
        }
        lostSeqs.removeAll(lostLocalSeqs)
        if (lostLocalSeqs.isNotEmpty()) {
            Log.i(tag, "removeUnSyncMsgSeq by status remove: $lostLocalSeqs")
            Log.i(tag, "removeUnSyncMsgSeq by status after: $this")
        }
    }

    companion object {
        private const val tag = "UnSyncToLocalSeq1"
    }
}
