/*
 * Models one entry of a chat history list: the two peers, the latest message content, direction
 * and type, the unread count, and flags for mentions, attention, replies and burn-after-read
 * display. Most members are plain getters and setters. setTimestamp also derives the display time
 * from the timestamp, so it and setTime write the same field and whichever runs last wins. The
 * session id and the mention source string start as empty strings rather than null.
 */
package ak.im.module;

import im.utils.TimeUtils;

import android.text.TextUtils;

public class ChatHisBean {

    public static String FEEDBACK_OPERATOR = "feedback_operator";
    public static String CUSTOMER_SERVICE = "customerservice";
    public static String FEEDBACK_NORMAL = "feedback_normal";
    /**
     * Starts empty rather than null, so a caller that reads it before setSession_id gets a
     * non-null value.
     */
    private String session_id = "";
    // 发送者
    private String from;
    // 被发送者
    private String with;
    // 日期
    private String time;
    // 会话标识
    private String id;
    // 消息类型
    private String type;
    // 消息的方向（发送||接收）
    private String dir;
    // 最新一条消息
    private String content;
    private String destroy;
    // 消息时间戳
    private String timestamp;
    private String chatType;
    /**
     * Public and left out of toString; it stays 0 until a caller assigns it.
     */
    public long lastSeqNO;
    // 未读消息数
    private int unreadCount;
    /**
     * Stays non-null: it starts empty and setmAtOrAttenMsgSrc turns null into an empty string.
     */
    private String mAtOrAttenMsgSrc = "";
    /**
     * 是否被at
     */
    private String mAtmsg;
    /**
     * 是否被关注
     */
    private String mAttention;
    /**
     * 记录回复消息
     */
    private String mReplyInfo;
    /**
     * 判断新老数据置顶值
     */
    public boolean newStickValue = false;

    /**
     * 标记最后的消息是否为阅后即焚，用来更新该组件的呈现
     */
    private boolean lastMsgWasEncrypted = false;

    /**
     * These public fields have no accessors and are not part of toString.
     */
    public int defaultId;

    public String name;

    public String url;

    public String getChatType() {
        return chatType;
    }

    public String getContent() {
        return content;
    }

    public String getDestroy() {
        return destroy;
    }

    public String getDir() {
        return dir;
    }

    public String getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getTime() {
        return time;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getWith() {
        return with;
    }

    public String getmAtOrAttenMsgSrc() {
        return mAtOrAttenMsgSrc;
    }

    public String getmAtmsg() {
        return mAtmsg;
    }

    public String getmAttention() {
        return mAttention;
    }

    public String getmReplyInfo() {
        return mReplyInfo;
    }

    /**
     * 是否需要设置当前的呈现为阅后即焚
     */
    public boolean isLastMsgWasEncrypted() {
        return lastMsgWasEncrypted;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDestroy(String destroy) {
        this.destroy = destroy;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 是否需要将当前的会话呈现为阅后即焚
     */
    public void setLastMsgWasEncrypted(boolean lastMsgWasEncrypted) {
        this.lastMsgWasEncrypted = lastMsgWasEncrypted;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    /**
     * Overwrites any time derived by setTimestamp, and a later setTimestamp call replaces this
     * value again.
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Parses the timestamp as a long and stores its TimeUtils.getMDHM form in time; a null or
     * empty value clears time instead. A non-numeric string such as "abc" throws
     * NumberFormatException before either field changes, so time and timestamp keep their old
     * values.
     */
    public void setTimestamp(String timestamp) {
        if (!TextUtils.isEmpty(timestamp)) {
            long curTime = Long.parseLong(timestamp);
            time = TimeUtils.getMDHM(Long.parseLong(timestamp));
        } else {
            time = null;
        }
        // Assigned only after time has been derived, so a failed parse leaves both fields
        // untouched.
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setWith(String with) {
        this.with = with;
    }

    /**
     * Null becomes "", so getmAtOrAttenMsgSrc never returns null.
     */
    public void setmAtOrAttenMsgSrc(String mAtOrAttenMsg) {
        if (mAtOrAttenMsg == null) {
            mAtOrAttenMsg = "";
        }
        this.mAtOrAttenMsgSrc = mAtOrAttenMsg;
    }

    public void setmAtmsg(String mAtmsg) {
        this.mAtmsg = mAtmsg;
    }

    public void setmAttention(String mAttention) {
        this.mAttention = mAttention;
    }

    public void setmReplyInfo(String mReplyInfo) {
        this.mReplyInfo = mReplyInfo;
    }

    @Override
    public String toString() {
        // Leaves out content, timestamp, lastSeqNO, newStickValue, mAtOrAttenMsgSrc and the public
        // defaultId, name and url fields.
        return "ChatHisBean [id=" + id + ", session_id=" + session_id + ", chatType=" + chatType + ", lastWasEncrypted="
                + lastMsgWasEncrypted + ", from=" + from + ", with=" + with + ", time=" + time + ", destroy=" + destroy
                + ", type=" + type + ", dir=" + dir + ", unreadCount=" + unreadCount + ", mAtmsg=" + mAtmsg +
                ", mAttention=" + mAttention + ", mReplyInfo=" + mReplyInfo + "]";
    }

}
