/*
 * Holds one chat session's local bookkeeping as a plain mutable bean. Every setter stores its
 * value as given, with no range checks and no link between fields, so a caller that moves one
 * sequence number must also update any related one itself. Numbers start at 0, flags at false and
 * references at null until set. The tracker of sequence numbers missing locally is the only field
 * not replaced through a setter: it is built with the bean and changed in place through its
 * getter. toString joins most fields into one line for logging.
 */
package ak.im.module;

import chat.sync.UnSyncSeqTracker;

/**
 * Local state of one chat session: the peer and chat type, the unread count, the sequence
 * numbers known on the server (first, last, read), the range already fetched into the local
 * store, and the sequence numbers still missing locally.
 */
public class AKSessionBean {

    private String sessionId;
    private String with;
    private String chatType;
    /**
     * A plain int stored as given; nothing here keeps it at or above zero or in step with the read
     * sequence numbers.
     */
    private int unread;
    private boolean readStatus;
    private long firstMessageSeqNo;
    private long lastMessageSeqNo;
    /**
     * The fetched range is bounded by fetchedFirstSeqNo and fetchedLastSeqNo; both stay 0 until
     * set, so a bean that has fetched nothing prints fetched=[0,0] in toString.
     */
    private long fetchedFirstSeqNo;
    private long fetchedLastSeqNo;
    private long readServerSeq;
    private long readLocalSeq;
    private long readLocalMsgTime;
    /**
     * This is separate from lastMessageSeqNo: toString prints this one as localLastSeq and the
     * other as lastSeq, and nothing here keeps the two in step.
     */
    private long localLastMessageSeq;
    private String lastMessage;
    private long lastMsgSeqReal;
    private long premierTime;
    private FeedbackSession feedbackSession;
    /**
     * It is final and made once per bean, so every caller of getUnSyncToLocalSeq works on this one
     * tracker, and no setter can swap it.
     */
    private final UnSyncSeqTracker unSyncToLocalSeq = new UnSyncSeqTracker();

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getWith() {
        return with;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public long getFirstMessageSeqNo() {
        return firstMessageSeqNo;
    }

    public void setFirstMessageSeqNo(long firstMessageSeqNo) {
        this.firstMessageSeqNo = firstMessageSeqNo;
    }

    public long getLastMessageSeqNo() {
        return lastMessageSeqNo;
    }

    public void setLastMessageSeqNo(long lastMessageSeqNo) {
        this.lastMessageSeqNo = lastMessageSeqNo;
    }

    public long getFetchedFirstSeqNo() {
        return fetchedFirstSeqNo;
    }

    public void setFetchedFirstSeqNo(long fetchedFirstSeqNo) {
        this.fetchedFirstSeqNo = fetchedFirstSeqNo;
    }

    public long getFetchedLastSeqNo() {
        return fetchedLastSeqNo;
    }

    public void setFetchedLastSeqNo(long fetchedLastSeqNo) {
        this.fetchedLastSeqNo = fetchedLastSeqNo;
    }

    public long getReadServerSeq() {
        return readServerSeq;
    }

    public void setReadServerSeq(long readServerSeq) {
        this.readServerSeq = readServerSeq;
    }

    public long getReadLocalSeq() {
        return readLocalSeq;
    }

    public void setReadLocalSeq(long readLocalSeq) {
        this.readLocalSeq = readLocalSeq;
    }

    public long getReadLocalMsgTime() {
        return readLocalMsgTime;
    }

    public void setReadLocalMsgTime(long readLocalMsgTime) {
        this.readLocalMsgTime = readLocalMsgTime;
    }

    public long getLocalLastMessageSeq() {
        return localLastMessageSeq;
    }

    public void setLocalLastMessageSeq(long localLastMessageSeq) {
        this.localLastMessageSeq = localLastMessageSeq;
    }

    /**
     * The id of the session's last message.
     */
    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastMsgSeqReal() {
        return lastMsgSeqReal;
    }

    public void setLastMsgSeqReal(long lastMsgSeqReal) {
        this.lastMsgSeqReal = lastMsgSeqReal;
    }

    public long getPremierTime() {
        return premierTime;
    }

    public void setPremierTime(long premierTime) {
        this.premierTime = premierTime;
    }

    public FeedbackSession getFeedbackSession() {
        return feedbackSession;
    }

    public void setFeedbackSession(FeedbackSession feedbackSession) {
        this.feedbackSession = feedbackSession;
    }

    /**
     * Returns the bean's own tracker rather than a copy, so changes made through it are seen by
     * every holder of this bean.
     */
    public UnSyncSeqTracker getUnSyncToLocalSeq() {
        return unSyncToLocalSeq;
    }

    @Override
    public String toString() {
        // The string leaves out readLocalSeq, readLocalMsgTime, premierTime and feedbackSession;
        // the tracker is printed through its own toString.
        return "AKSessionBean{sessionId=" + sessionId + ", with=" + with + ", chatType=" + chatType + ", unread=" + unread
                + ", readStatus=" + readStatus + ", firstSeq=" + firstMessageSeqNo + ", lastSeq=" + lastMessageSeqNo
                + ", fetched=[" + fetchedFirstSeqNo + "," + fetchedLastSeqNo + "], readServerSeq=" + readServerSeq
                + ", localLastSeq=" + localLastMessageSeq + ", lastMessage=" + lastMessage + ", lastMsgSeqReal="
                + lastMsgSeqReal + ", unSync=" + unSyncToLocalSeq + "}";
    }
}
