/*
 * Holds every part a message may need as plain mutable fields, each defaulting to null, zero or
 * false until its setter is called. Callers fill only what the message type needs, then hand the
 * builder to a message constructor. The broadcast classes, for example, copy the fields they use
 * when they are constructed, so setter calls made afterwards do not change a message already
 * built. Setters store their argument as given, null included, and none of them checks a value
 * against the others.
 */
package ak.im.module;

/**
 * Collects what a message to be sent is made of (peer, type, body or file, burn mode, reply,
 * card, shared web page) before the message manager turns it into a ChatMessage. Setters return
 * the builder so calls can be chained.
 */
public class ChatMessageBuilder {

    /**
     * The kind of chat is kept as a string and is not checked against any set of allowed values.
     */
    private String chatType;
    private String with;
    private String uniqueId;
    /**
     * The content type is a string; nothing here ties it to the fields that are filled, so setting
     * the matching fields is left to the caller.
     */
    private String messageContentType;
    private String content;
    private String destroy;
    private String destroyType;
    private int noshotLength;
    private String attention;
    /**
     * This stays 0 unless setTimestamp is called, so a consumer cannot tell an unset time from the
     * epoch.
     */
    private long timestamp;
    private String batchSign;
    /**
     * The builder holds only the reference, so later changes to that ChatMessage still show
     * through it.
     */
    private ChatMessage replyedMessage;
    private ChatMessage transform;
    /**
     * This is the local path of the attached file. BroadcastImageMessage and BroadcastVideoMessage
     * keep it as it is, while BroadcastFileMessage also derives the file name it shows from it.
     */
    private String srcFilePath;
    /**
     * BroadcastVideoMessage reads this as its thumbnail path.
     */
    private String thumbnailPath;
    /**
     * The audio length is an int and stays 0 until setAudioLen is called.
     */
    private int audioLen;
    private boolean imageFile;
    private boolean emoticon;
    private boolean directory;
    private boolean doNotZip;
    /**
     * The card fields feed BroadcastCardMessage, which copies the type, name, nickname and avatar
     * URL; the name ends up under its "name" attach key.
     */
    private String cardType;
    private String cardName;
    /**
     * The card AKey id is held for consumers that read it through getCardAKeyID;
     * BroadcastCardMessage does not take it.
     */
    private String cardAKeyID;
    private String cardNickname;
    private String cardAvatarUrl;
    /**
     * The four web fields describe a shared page: its title, description, address and thumbnail
     * address.
     */
    private String webTitle;
    private String webDes;
    private String webUrl;
    private String webThumbUrl;
    private String appId;
    private String appName;
    private String appIcon;

    public String getChatType() {
        return chatType;
    }

    public ChatMessageBuilder setChatType(String chatType) {
        this.chatType = chatType;
        return this;
    }

    public String getWith() {
        return with;
    }

    public ChatMessageBuilder setWith(String with) {
        this.with = with;
        return this;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public ChatMessageBuilder setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    public String getMessageContentType() {
        return messageContentType;
    }

    public ChatMessageBuilder setMessageContentType(String messageContentType) {
        this.messageContentType = messageContentType;
        return this;
    }

    public String getContent() {
        return content;
    }

    /**
     * BroadcastTxtMessage copies this as its text, and null stays null.
     */
    public ChatMessageBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public String getDestroy() {
        return destroy;
    }

    public ChatMessageBuilder setDestroy(String destroy) {
        this.destroy = destroy;
        return this;
    }

    public String getDestroyType() {
        return destroyType;
    }

    public ChatMessageBuilder setDestroyType(String destroyType) {
        this.destroyType = destroyType;
        return this;
    }

    public int getNoshotLength() {
        return noshotLength;
    }

    /**
     * The setter is spelled setNoShotLength while the getter is getNoshotLength; both work on the
     * same field.
     */
    public ChatMessageBuilder setNoShotLength(int noshotLength) {
        this.noshotLength = noshotLength;
        return this;
    }

    public String getAttention() {
        return attention;
    }

    public ChatMessageBuilder setAttention(String attention) {
        this.attention = attention;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ChatMessageBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getBatchSign() {
        return batchSign;
    }

    public ChatMessageBuilder setBatchSign(String batchSign) {
        this.batchSign = batchSign;
        return this;
    }

    public ChatMessage getReplyedMessage() {
        return replyedMessage;
    }

    public ChatMessageBuilder setReplyedMessage(ChatMessage replyedMessage) {
        this.replyedMessage = replyedMessage;
        return this;
    }

    public ChatMessage getTransform() {
        return transform;
    }

    public ChatMessageBuilder setTransform(ChatMessage transform) {
        this.transform = transform;
        return this;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    /**
     * The setter is named setSrcPath while the getter is getSrcFilePath; both work on this one
     * field.
     */
    public ChatMessageBuilder setSrcPath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
        return this;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public ChatMessageBuilder setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        return this;
    }

    public int getAudioLen() {
        return audioLen;
    }

    public ChatMessageBuilder setAudioLen(int audioLen) {
        this.audioLen = audioLen;
        return this;
    }

    public ChatMessageBuilder setImageFile(boolean imageFile) {
        this.imageFile = imageFile;
        return this;
    }

    public boolean isEmoticon() {
        return emoticon;
    }

    public ChatMessageBuilder setEmoticon(boolean emoticon) {
        this.emoticon = emoticon;
        return this;
    }

    public boolean isDirectory() {
        return directory;
    }

    public ChatMessageBuilder setDirectory(boolean directory) {
        this.directory = directory;
        return this;
    }

    public boolean isDoNotZip() {
        return doNotZip;
    }

    public ChatMessageBuilder setDoNotZip(boolean doNotZip) {
        this.doNotZip = doNotZip;
        return this;
    }

    public String getCardType() {
        return cardType;
    }

    public ChatMessageBuilder setCardType(String cardType) {
        this.cardType = cardType;
        return this;
    }

    public String getCardName() {
        return cardName;
    }

    public ChatMessageBuilder setCardName(String cardName) {
        this.cardName = cardName;
        return this;
    }

    public String getCardAKeyID() {
        return cardAKeyID;
    }

    public ChatMessageBuilder setCardAKeyID(String cardAKeyID) {
        this.cardAKeyID = cardAKeyID;
        return this;
    }

    public String getCardNickname() {
        return cardNickname;
    }

    public ChatMessageBuilder setCardNickname(String cardNickname) {
        this.cardNickname = cardNickname;
        return this;
    }

    public String getCardAvatarUrl() {
        return cardAvatarUrl;
    }

    public ChatMessageBuilder setCardAvatarUrl(String cardAvatarUrl) {
        this.cardAvatarUrl = cardAvatarUrl;
        return this;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public ChatMessageBuilder setWebTitle(String webTitle) {
        this.webTitle = webTitle;
        return this;
    }

    public String getWebDes() {
        return webDes;
    }

    public ChatMessageBuilder setWebDes(String webDes) {
        this.webDes = webDes;
        return this;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public ChatMessageBuilder setWebUrl(String webUrl) {
        this.webUrl = webUrl;
        return this;
    }

    public String getWebThumbUrl() {
        return webThumbUrl;
    }

    public ChatMessageBuilder setWebThumbUrl(String webThumbUrl) {
        this.webThumbUrl = webThumbUrl;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public ChatMessageBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public ChatMessageBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public ChatMessageBuilder setAppIcon(String appIcon) {
        this.appIcon = appIcon;
        return this;
    }
}
