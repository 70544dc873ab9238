package ak.im.module;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The messages of the open chat, by unique id, with the lookups the chat screen needs: the
 * newest and oldest by time and the highest and lowest server sequence number.
 */
public class MessagePool extends ConcurrentHashMap<String, ChatMessage> {

    public void addOneMessage(ChatMessage message) {
        if (message == null || message.getUniqueId() == null) {
            return;
        }
        put(message.getUniqueId(), message);
    }

    public ChatMessage getOneMessage(String uniqueId) {
        return uniqueId == null ? null : get(uniqueId);
    }

    public ChatMessage removeOneMessage(String uniqueId) {
        return uniqueId == null ? null : remove(uniqueId);
    }

    public boolean chechWhetherMessageInPool(ChatMessage message) {
        return message != null && message.getUniqueId() != null && containsKey(message.getUniqueId());
    }

    public int getMessageCount() {
        return size();
    }

    public ChatMessage getNewestMessage() {
        ChatMessage newest = null;
        for (ChatMessage m : values()) {
            if (newest == null || ChatMessageSorter.timeOf(m) > ChatMessageSorter.timeOf(newest)) {
                newest = m;
            }
        }
        return newest;
    }

    public ChatMessage getOldestMessage() {
        ChatMessage oldest = null;
        for (ChatMessage m : values()) {
            if (oldest == null || ChatMessageSorter.timeOf(m) < ChatMessageSorter.timeOf(oldest)) {
                oldest = m;
            }
        }
        return oldest;
    }

    /**
     * The oldest message that is not a tip line.
     */
    public ChatMessage getOldestMessageExceptTips() {
        ChatMessage oldest = null;
        for (ChatMessage m : values()) {
            if (ChatMessage.TIPS.equals(m.getType())) {
                continue;
            }
            if (oldest == null || ChatMessageSorter.timeOf(m) < ChatMessageSorter.timeOf(oldest)) {
                oldest = m;
            }
        }
        return oldest;
    }

    /**
     * Among messages with a server sequence number, the one with the highest; null when none has
     * one.
     */
    public ChatMessage getBiggestSeqNOMessage() {
        ChatMessage biggest = null;
        for (ChatMessage m : values()) {
            if (m.isSeqNOValid() && (biggest == null || m.getmSeqNO() > biggest.getmSeqNO())) {
                biggest = m;
            }
        }
        return biggest;
    }

    /**
     * Among the messages this account sent that have a server sequence number, the one with the
     * highest.
     */
    public ChatMessage getBiggestSendSeqNOMessage() {
        ChatMessage biggest = null;
        for (ChatMessage m : values()) {
            if ("send_message".equals(m.getDir()) && m.isSeqNOValid()
                    && (biggest == null || m.getmSeqNO() > biggest.getmSeqNO())) {
                biggest = m;
            }
        }
        return biggest;
    }

    public ChatMessage getSmallestSeqNOMessage() {
        ChatMessage smallest = null;
        for (ChatMessage m : values()) {
            if (m.isSeqNOValid() && (smallest == null || m.getmSeqNO() < smallest.getmSeqNO())) {
                smallest = m;
            }
        }
        return smallest;
    }
}
