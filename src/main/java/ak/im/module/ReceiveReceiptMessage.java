package ak.im.module;

import org.jivesoftware.smack.packet.Message;

/**
 * The server's echo of a message this account sent, used to confirm that the message arrived:
 * which message (id), what kind, its time and the sequence number the server gave it.
 */
public class ReceiveReceiptMessage {

    private String messageID;
    private String messageType;
    private String timestamp;
    private long mSeqNO = -1;

    /**
     * The id starts as the packet's stanza id.
     */
    public ReceiveReceiptMessage(Message message) {
        this.messageID = message == null ? null : message.getStanzaId();
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public long getmSeqNO() {
        return mSeqNO;
    }

    public void setmSeqNO(long mSeqNO) {
        this.mSeqNO = mSeqNO;
    }

    @Override
    public String toString() {
        return "ReceiveReceiptMessage{id=" + messageID + ", type=" + messageType + ", timestamp=" + timestamp
                + ", seqNO=" + mSeqNO + "}";
    }
}
