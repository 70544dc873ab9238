/*
 * Holds one feedback session's identity, the user behind it, its auto-reply flag, a time value and
 * the range of sequence numbers already fetched locally, all as plain get/set pairs with no checks
 * between them. Both bounds of the fetched range start at 0 until set, and nothing here keeps
 * first at or below last, so a caller updating the range has to set both ends itself. toString
 * prints the range as [first,last] and leaves out the avatar key.
 */
package ak.im.module;

/**
 * A feedback conversation as the feedback operator sees it: the session, the user who opened it
 * (akey id, nickname, phone, avatar), whether automatic replies are on, and the locally fetched
 * sequence range.
 */
public class FeedbackSession {

    private String sessionId;
    private String akeyId;
    private String nickName;
    private String phone;
    private String photo_original_key;
    private boolean is_auto_reply;
    /**
     * The time is kept as a long; its unit is whatever the caller of setTimestamp uses.
     */
    private long timestamp;
    /**
     * This stays 0 until setFetchedFirstSeqNo is called, which looks the same as a real sequence
     * number 0.
     */
    private long fetchedFirstSeqNo;
    private long fetchedLastSeqNo;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAkeyId() {
        return akeyId;
    }

    public void setAkeyId(String akeyId) {
        this.akeyId = akeyId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto_original_key() {
        return photo_original_key;
    }

    public void setPhoto_original_key(String photo_original_key) {
        this.photo_original_key = photo_original_key;
    }

    public boolean isIs_auto_reply() {
        return is_auto_reply;
    }

    public void setIs_auto_reply(boolean is_auto_reply) {
        this.is_auto_reply = is_auto_reply;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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

    @Override
    public String toString() {
        return "FeedbackSession{sessionId=" + sessionId + ", akeyId=" + akeyId + ", nickName=" + nickName + ", phone="
                + phone + ", autoReply=" + is_auto_reply + ", timestamp=" + timestamp + ", fetched=["
                + fetchedFirstSeqNo + "," + fetchedLastSeqNo + "]}";
    }
}
