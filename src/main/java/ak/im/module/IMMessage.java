/*
 * Holds one chat message as string fields that callers fill through setters, and turns special
 * bodies into parsed objects: a card from JSON with fastjson, web share, vote and review bodies
 * from Base64-encoded protobuf, and notification and approval bodies from JSON with the shared
 * Gson. Each parse method replaces its cached object and sets it to null when the input is empty
 * or anything throws, so the getters return null rather than raising. Only the scalar fields cross
 * a Parcel, written and read in one fixed order. The parsed objects are not parcelled and must be
 * loaded again on the receiving side. The nested classes are the parsed forms: card info, a
 * parcelable channel article and a generic approval notice.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.smack.Base64Codec;

import app.config.GsonHolder;

/**
 * The stored and shown form of a chat message: ids, peer, direction, type, state, body and
 * security, plus the parsed forms of special bodies (card, web share, vote, review, approval and
 * friend/group notifications).
 */
public class IMMessage implements Parcelable {

    private String id;
    private String uniqueId;
    private String type;
    private String chatType;
    private String with;
    private String from;
    private String dir;
    private String readStatus;
    private String status;
    private String timestamp;
    private String time;
    /**
     * Protected, unlike the other fields, so subclasses can reach the body directly. The load
     * methods below take their input as a parameter and never read this field.
     */
    protected String content;
    private String security;
    private String destroy;
    /**
     * Zero when never set; parcelled with writeLong, so the reader must use readLong at the same
     * position.
     */
    private long encryptVer;
    private String unStableChatOwner;
    private String fromHD;
    /**
     * Plain int, zero until set; parcelled with writeInt between fromHD and the translated
     * content.
     */
    private int translateStatus;
    private String content_translate;
    private String sourceLan;
    private String original_content;
    private String bot_type;
    private String bot_original_msg;
    /**
     * These parsed caches are filled only by the load and set methods below. None of them is
     * written to the Parcel, so a message rebuilt from one has all of these null.
     */
    private CardInfo cardInfo;
    private Akeychat.AKWebShare shareInfo;
    private Akeychat.MucVoteMessageInfo mVoteInfo;
    private Akeychat.MucReviewMessageInfo mReviewInfo;
    private NotificationBean notificationBean;
    private ApprovalNoticeInfo approvalNoticeInfo;

    public IMMessage() {
    }

    /**
     * A message counts as normal unless sending it failed.
     */
    public static boolean isNormalStatus(String status) {
        // Compares with the constant first, so a null status counts as normal. "error" gives
        // false; null or any other value gives true.
        return !"error".equals(status);
    }

    /**
     * Whether the message is encrypted, going by its security value.
     */
    public static boolean isRawEncryption(IMMessage message) {
        // This is a substring test, not equality, so any security value containing the word
        // matches. A null message or a null security value gives false instead of throwing.
        return message != null && message.getSecurity() != null && message.getSecurity().contains("encryption");
    }

    /**
     * Parses a card body (JSON with name, nickname, akeyid, photo_thumb_url and card_type).
     */
    public void loadsCardInfo(String json) {
        // Null and empty input both clear the card, so a stale card from an earlier body never
        // survives.
        if (TextUtils.isEmpty(json)) {
            cardInfo = null;
            return;
        }
        try {
            // fastjson's getString yields null for a missing key. A body lacking, say, nickname
            // still gives a card, with that field null.
            JSONObject o = JSON.parseObject(json);
            CardInfo info = new CardInfo();
            info.name = o.getString("name");
            info.nickname = o.getString("nickname");
            info.akeyId = o.getString("akeyid");
            info.avatarUrl = o.getString("photo_thumb_url");
            info.cardType = o.getString("card_type");
            cardInfo = info;
        } catch (Exception e) {
            // Any parse failure, including malformed JSON, clears the card rather than keeping the
            // previous one.
            cardInfo = null;
        }
    }

    /**
     * Web share bodies are the Base64 of the protobuf share message.
     */
    public void loadShareInfoFromContent(String body) {
        try {
            // Decoded with Base64Codec, then parsed by the generated protobuf parser. Any
            // exception from either step leaves shareInfo null.
            shareInfo = Akeychat.AKWebShare.parseFrom(Base64Codec.decode(body));
        } catch (Exception e) {
            shareInfo = null;
        }
    }

    public void loadVoteInfoFromContent(String body) {
        try {
            // Same decode-and-parse pattern as the share body, using the vote message type.
            mVoteInfo = Akeychat.MucVoteMessageInfo.parseFrom(Base64Codec.decode(body));
        } catch (Exception e) {
            mVoteInfo = null;
        }
    }

    public void loadReviewInfoFromContent(String body) {
        try {
            // Same decode-and-parse pattern, using the review message type; a failure leaves
            // mReviewInfo null.
            mReviewInfo = Akeychat.MucReviewMessageInfo.parseFrom(Base64Codec.decode(body));
        } catch (Exception e) {
            mReviewInfo = null;
        }
    }

    /**
     * Parses a friend/group notification body; the notification type is the message's type.
     */
    public void setNotificationBean(String json, String notificationType) {
        NotificationBean bean = null;
        try {
            // Uses the shared Gson from GsonHolder. A parse exception is swallowed and the bean
            // stays null.
            bean = GsonHolder.akGson().fromJson(json, NotificationBean.class);
        } catch (Exception e) {
            bean = null;
        }
        // The passed type overwrites whatever the JSON set. A null type leaves the bean's parsed
        // value in place, and nothing is set on a null bean.
        if (bean != null && notificationType != null) {
            bean.setNotificationType(notificationType);
        }
        // Assigned on every call, so a failed parse clears an earlier notification.
        notificationBean = bean;
    }

    public NotificationBean getNotificationBean() {
        return notificationBean;
    }

    /**
     * Parses an approval workflow notification body.
     */
    public void setApprovalNoticeInfo(String json) {
        ApprovalNoticeInfo info = null;
        try {
            // The class literal carries no type argument, so Gson has no concrete T for data.
            // Callers reading getData must not assume a specific type.
            info = GsonHolder.akGson().fromJson(json, ApprovalNoticeInfo.class);
        } catch (Exception e) {
            info = null;
        }
        approvalNoticeInfo = info;
    }

    public ApprovalNoticeInfo getApprovalNoticeInfo() {
        return approvalNoticeInfo;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public Akeychat.AKWebShare getShareInfo() {
        return shareInfo;
    }

    public Akeychat.MucVoteMessageInfo getmVoteInfo() {
        return mVoteInfo;
    }

    public Akeychat.MucReviewMessageInfo getmReviewInfo() {
        return mReviewInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getWith() {
        return with;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getDestroy() {
        return destroy;
    }

    public void setDestroy(String destroy) {
        this.destroy = destroy;
    }

    public long getEncryptVer() {
        return encryptVer;
    }

    public void setEncryptVer(long encryptVer) {
        this.encryptVer = encryptVer;
    }

    public String getUnStableChatOwner() {
        return unStableChatOwner;
    }

    public void setUnStableChatOwner(String unStableChatOwner) {
        this.unStableChatOwner = unStableChatOwner;
    }

    public String getFromHD() {
        return fromHD;
    }

    public void setFromHD(String fromHD) {
        this.fromHD = fromHD;
    }

    public int getTranslateStatus() {
        return translateStatus;
    }

    public void setTranslateStatus(int translateStatus) {
        this.translateStatus = translateStatus;
    }

    public String getContent_translate() {
        return content_translate;
    }

    public void setContent_translate(String content_translate) {
        this.content_translate = content_translate;
    }

    public String getSourceLan() {
        return sourceLan;
    }

    public void setSourceLan(String sourceLan) {
        this.sourceLan = sourceLan;
    }

    public String getOriginal_content() {
        return original_content;
    }

    public void setOriginal_content(String original_content) {
        this.original_content = original_content;
    }

    public String getBot_type() {
        return bot_type;
    }

    public void setBot_type(String bot_type) {
        this.bot_type = bot_type;
    }

    public String getBot_original_msg() {
        return bot_original_msg;
    }

    public void setBot_original_msg(String bot_original_msg) {
        this.bot_original_msg = bot_original_msg;
    }

    @Override
    public String toString() {
        // Leaves out time, content and the translation and bot fields, so the logged text never
        // includes the message body.
        return "id:" + id + ", uniqueId:" + uniqueId + ", type:" + type + ", chatType:" + chatType + ", with:" + with
                + ", from:" + from + ", dir:" + dir + ", status:" + status + ", readStatus:" + readStatus
                + ", timestamp:" + timestamp + ", security:" + security + ", destroy:" + destroy
                + ", encryptVer:" + encryptVer;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are zero.
        return 0;
    }

    /**
     * Subclasses write their own fields after these; the Parcel constructor reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the Parcel layout. The Parcel constructor must read the
        // same types in the same order, and a subclass must append its fields after
        // bot_original_msg.
        dest.writeString(id);
        dest.writeString(uniqueId);
        dest.writeString(type);
        dest.writeString(chatType);
        dest.writeString(with);
        dest.writeString(from);
        dest.writeString(dir);
        dest.writeString(readStatus);
        dest.writeString(status);
        dest.writeString(timestamp);
        dest.writeString(time);
        dest.writeString(content);
        dest.writeString(security);
        dest.writeString(destroy);
        dest.writeLong(encryptVer);
        dest.writeString(unStableChatOwner);
        dest.writeString(fromHD);
        dest.writeInt(translateStatus);
        dest.writeString(content_translate);
        dest.writeString(sourceLan);
        dest.writeString(original_content);
        dest.writeString(bot_type);
        dest.writeString(bot_original_msg);
    }

    /**
     * Mirrors writeToParcel field for field. Adding, removing or reordering a field here without
     * the same change there shifts every later read onto the wrong value.
     */
    protected IMMessage(Parcel src) {
        id = src.readString();
        uniqueId = src.readString();
        type = src.readString();
        chatType = src.readString();
        with = src.readString();
        from = src.readString();
        dir = src.readString();
        readStatus = src.readString();
        status = src.readString();
        timestamp = src.readString();
        time = src.readString();
        content = src.readString();
        security = src.readString();
        destroy = src.readString();
        encryptVer = src.readLong();
        unStableChatOwner = src.readString();
        fromHD = src.readString();
        translateStatus = src.readInt();
        content_translate = src.readString();
        sourceLan = src.readString();
        original_content = src.readString();
        bot_type = src.readString();
        bot_original_msg = src.readString();
    }

    /**
     * A shared contact or group card.
     */
    public static class CardInfo {
        /**
         * Public fields filled by loadsCardInfo; any of them can be null when the JSON lacks the
         * key.
         */
        public String cardType;
        public String name;
        public String nickname;
        public String akeyId;
        public String avatarUrl;

        @Override
        public String toString() {
            return "CardInfo{cardType=" + cardType + ", name=" + name + ", nickname=" + nickname + ", akeyId=" + akeyId
                    + ", avatarUrl=" + avatarUrl + "}";
        }
    }

    /**
     * One article of a channel article message.
     */
    public static class ArticleMsgInfo implements Parcelable {
        public String articleId;
        public String channelName;
        public String channelNick;
        public String articleTitle;
        public String articleAbstract;
        public String articleImgKey;
        /**
         * Defaults to true, so an article built without setting this flag can be forwarded. It is
         * parcelled as one byte: 1 for true, 0 for false.
         */
        public boolean allowForward = true;
        public long timestamp;

        // ---- Parcelable: the article travels in intents as extra "a-m-k"
        public ArticleMsgInfo() {
        }

        /**
         * Reads in the order writeToParcel writes: six strings, one byte for allowForward, then
         * the long timestamp. Any nonzero byte reads back as true.
         */
        protected ArticleMsgInfo(Parcel in) {
            articleId = in.readString();
            channelName = in.readString();
            channelNick = in.readString();
            articleTitle = in.readString();
            articleAbstract = in.readString();
            articleImgKey = in.readString();
            allowForward = in.readByte() != 0;
            timestamp = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(articleId);
            dest.writeString(channelName);
            dest.writeString(channelNick);
            dest.writeString(articleTitle);
            dest.writeString(articleAbstract);
            dest.writeString(articleImgKey);
            dest.writeByte((byte) (allowForward ? 1 : 0));
            dest.writeLong(timestamp);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android unmarshals a Parcelable through this public static field named CREATOR. newArray
         * returns an array of nulls of the requested size.
         */
        public static final Creator<ArticleMsgInfo> CREATOR = new Creator<ArticleMsgInfo>() {
            @Override
            public ArticleMsgInfo createFromParcel(Parcel in) {
                return new ArticleMsgInfo(in);
            }

            @Override
            public ArticleMsgInfo[] newArray(int size) {
                return new ArticleMsgInfo[size];
            }
        };
    }

    /**
     * Body of an approval workflow notification (read with Gson; data is the workflow's own
     * payload).
     */
    public static class ApprovalNoticeInfo<T> {
        /**
         * Gson sets these fields through reflection. The class has only getters, so an instance
         * cannot be changed through its methods once parsed.
         */
        private String workflowid;
        private String workflowdefineid;
        private String author;
        private String operator;
        private String status;
        /**
         * Generic payload; setApprovalNoticeInfo parses it without a concrete type argument.
         */
        private T data;

        public String getWorkflowid() {
            return workflowid;
        }

        public String getWorkflowdefineid() {
            return workflowdefineid;
        }

        public String getAuthor() {
            return author;
        }

        public String getOperator() {
            return operator;
        }

        public String getStatus() {
            return status;
        }

        public T getData() {
            return data;
        }
    }
}
