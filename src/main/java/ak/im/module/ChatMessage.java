/*
 * Chat message model that adds to IMMessage the data one chat message needs: its attachment,
 * quoting, article and red packet bodies, encryption key material, sequence number and file
 * details. Some data is decoded from raw strings only when first asked for and then cached in
 * fields: article lists come from Base64 protobuf content, red packet bodies from JSON content,
 * and file names from the msgStorage JSON. Quoted messages are resolved through MessageManager, or
 * built from this message's attachment and stored in a shared map. Security and key type are
 * joined into one "security@keyType" options string and split back by the matching setters. Parcel
 * writing and the private Parcel constructor must handle the extra fields in the same order.
 */
package ak.im.module;

import im.sdk.manager.MessageManager;
import im.sdk.manager.UnstableChatManager;
import im.utils.Log;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.smack.Base64Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.pjsip.pjsua2.app.AKCallInfo;
import org.pjsip.pjsua2.app.CallLog;

import app.config.GsonHolder;

import redpacket.RedPacketMessageBody;
import redpacket.RedPacketTipsBody;

/**
 * Cloneable lets getRefMessage start a placeholder for a quoted message from a copy of the current
 * one.
 */
public class ChatMessage extends IMMessage implements Cloneable {

    /**
     * Creates instances through the private Parcel constructor, which has to read fields in
     * exactly the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {

        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    /**
     * Message type strings are compared with getType() in isSupportedMessage and isCallType, so
     * changing a value changes which messages those checks accept.
     */
    public static final String CHAT_REVIEW = "muc_review";
    public static final String CHAT_VOTE = "muc_vote";
    public static final String CHAT_ARTICLE = "articles";
    public static final String CHAT_SHARE_WEB = "webpage";
    public static final String CHAT_TEXT = "text";
    public static final String CHAT_FILE = "file";
    public static final String CHAT_AUDIO = "audio";
    public static final String CHAT_IMAGE = "image";
    public static final String CHAT_VIDEO = "video";
    public static final String CHAT_RED_PACKET =  "redpocket";

    /**
     * The deprecated call types are still accepted by isCallType and isSupportedMessage, so
     * messages that carry them keep being recognised.
     */
    @Deprecated
    public static final String CHAT_VOIP_CALL = "voip_call";
    public static final String CHAT_AK_CALL = "ak_call";
    @Deprecated
    public static final String CHAT_SIP_CALL = "sip_call";
    public static final String CHAT_MIMO_TEXT = "mimo_text";

    public static final String CHAT_CARD = "card";
    public static final String MESSAGE_UNKNOWN = "unknown";
    @Deprecated
    public static final String CHAT_CALL = "call";
    public static final String CHAT_TYPE_APPROVAL_NOTICE = "notification";
    /**
     * TIMES_TAMP ("timestamp") and TIMESTAMP ("time") are different keys, so choose by value and
     * not by name.
     */
    public static final String TIMES_TAMP = "timestamp";
    public static final String TIPS = "tips";
    public static final String TIMESTAMP = "time";
    public static final String UNREAD_TIPS = "unread_tips";
    public static final String FOLDER_KEY = "folder_key";
    public static final String VOIP_KICK = "voip_kick";
    public static final String VOIP_AUDIO_CONTROL = "voip_audio_control";
    public static final String VOIP_VIDEO_CONTROL = "voip_video_control";
    public static final String VOIP_OUTPUT_SWITCH = "outputswitch";
    public static final String VOIP_AUDIO_STATUS = "voip_audio_status";
    public static final String SCREENSHOT = "screenshot";
    public static final String GROUP_CHAT_AK_CALL = "ak_mcu_call";

    public static final String MSG_KEY = "msg_key";

    public static final String IMMESSAGE_KEY_COUNT = "message.im.key.count";
    public static final String IMMESSAGE_KEY_ARRAY = "message.im.key.array";
    public static final String IMMESSAGE_KEY = "message.im.key";
    public static final String SIGN_IN = "sign_in";
    public static final String HISTORY_MSG_HINT = "history_msg_hint";
    public static final String REPLY_ME_KEY = "replyMe";
    public static final String FILE_PATH_KEY = "attachment.file.path.key";
    public static final String PROP_IM_MSGTYPE = "message.prop.im.msgtype";
    public static final String NO_SHOT_TYPE_KEY = "no_shot_type_key";
    public static final String ANIMATION_NO_SHOT_TYPE = "animation_no_shot_type";
    public static final String ERASE_NO_SHOT_TYPE = "erase_no_shot_type";
    public static final String AK_CLOUD_HINT_MSG_UID = "00000000000000000000000";

    public static String getImmessageKey() {
        return IMMESSAGE_KEY;
    }

    public static boolean isArticle(Attachment attachment) {
        if (attachment == null) {
            return false;
        }
        return !TextUtils.isEmpty(attachment.getArticleTitle()) && !TextUtils.isEmpty(attachment.getArticleContentUrl());
    }

    public static final boolean isCallType(String type) {
        // Five call types match; for example "ak_mcu_call" gives true and "text" gives false.
        return CHAT_CALL.equals(type) || CHAT_VOIP_CALL.equals(type)||CHAT_AK_CALL.equals(type)||GROUP_CHAT_AK_CALL.equals(type)||CHAT_SIP_CALL.equals(type);
    }

    public static boolean isEncryptedMessage(ChatMessage msg) {
        // A message counts as encrypted when its security string contains "encryption" anywhere,
        // so longer values that include it also count; a null message gives false.
        return msg == null ? false : msg.getSecurity().contains("encryption");
    }

    /**
     * 是否按单聊处理的会话类型
     *
     * @param chatType 会话类型
     */
    public static final boolean isGeneralizedSingleMessage(String chatType) {
        // A null or empty type gives false; otherwise only the seven exact, case-sensitive values
        // listed match.
        return TextUtils.isEmpty(chatType) ? false
                : "single".equals(chatType) || "channel".equals(chatType) || "bot".equals(chatType)
                || "unstable".equals(chatType) || "approval_notice".equals(chatType) || "session_type_notification".equals(chatType) || "feedback".equals(chatType);
    }

    public static boolean isRefMessage(String res, String type, String body) {
        // A message is a quote only when the reference id, type and body are all non-empty; a null
        // or empty value in any of them gives false.
        return !TextUtils.isEmpty(res) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(body);
    }

    /**
     * 获取文章的标题和摘要
     */
    public String articleTitleAndAbstract() {
        // Each article adds its title, a tab and its abstract, with nothing between articles, so
        // [("A","a"),("B","b")] gives "A\taB\tb"; the result is null when no article list exists.
        ArrayList<ArticleMsgInfo> artcleInfos =  getArticlesInfo();
        if (artcleInfos == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for(ArticleMsgInfo info : artcleInfos) {
            sb.append(info.articleTitle);
            sb.append("\t");
            sb.append(info.articleAbstract);
        }
        return sb.toString();

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ChatMessage msg = null;
        try {
            // getRefMessage depends on this copy to carry the current message's fields into a
            // quoted-message placeholder.
            msg = (ChatMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }


        return msg;
    }

    public String getAKeyType() {
        return akeyType;
    }

    public String getArticleImg() {
        ArrayList<ArticleMsgInfo> artcleInfos = getArticlesInfo();
        if(null == artcleInfos || artcleInfos.size() == 0){
            return "";
        }
        // Only the first article supplies the image key; the result is "" when there are no
        // articles or the first entry is null.
        ArticleMsgInfo info = artcleInfos.get(0);
        if(null == info){
            return "";
        }else{
            return info.articleImgKey;
        }
    }

    public String getArticleTitle() {

        ArrayList<ArticleMsgInfo> artcleInfos = getArticlesInfo();
        if(null == artcleInfos || artcleInfos.size() == 0){
            return "";
        }
        ArticleMsgInfo info = artcleInfos.get(0);
        if(null == info){
            return "";
        }else{
            return info.articleTitle;
        }
    }

    /**
     * 获取文章类型的信息
     */
    public ArrayList<ArticleMsgInfo> getArticlesInfo() {
        // When isParsedArticle is set, mArticles is returned as it is and content is never parsed.
        if(isParsedArticle) {
            return mArticles;
        }
        // Parsing runs only while mArticles is null; empty or undecodable content leaves it null,
        // so the next call tries to parse again.
        if(mArticles == null) {
            String content = getContent();
            parseArticleContent(content);
        }
        return mArticles;
    }

    @Nullable
    public Attachment getAttachment() {
        return attachment;
    }

    public String getBatchSign() {
        return batchSign;
    }

    public AKCallInfo getCallInfo() {
        return callInfo;
    }

    public CallLog getCallLog() {
        return callLog;
    }


    public String getDisplayedMimoContent() {
        return displayedMimoContent;
    }

    public Akeychat.E2EMessageHead getE2EHead() {
        return e2EHead;
    }

    public Akeychat.E2EMessage getE2EMessage() {
        return e2EMessage;
    }

    public String getFileName() {
        if (TextUtils.isEmpty(msgStorage)) {
            return "";
        }
        try {
            // msgStorage is expected to be a JSON object whose "files" array holds file names; the
            // first usable name is returned.
            JSONObject jsonObject = JSON.parseObject(msgStorage);
            if (jsonObject == null) {
                return "";
            }
            JSONArray files = jsonObject.getJSONArray("files");
            if (files == null || files.isEmpty()) {
                return "";
            }
            for (int i = 0; i < files.size(); i++) {
                String file = files.getString(i);
                if (TextUtils.isEmpty(file)) {
                    continue;
                }
                // Thumbnail entries are skipped without regard to case, so ".THUMB" is skipped
                // too.
                if (file.toLowerCase(Locale.ROOT).endsWith(".thumb")) {
                    continue;
                }
                int index = file.lastIndexOf('.');
                // A dot is required that is neither the first nor the last character: "report.pdf"
                // is kept, while ".hidden", "notes." and "README" are skipped. For example,
                // ["a.jpg.thumb","report.pdf"] gives "report.pdf".
                if (index <= 0 || index >= file.length() - 1) {
                    continue;
                }
                return file;
            }
        } catch (Exception e) {
            // JSON that is malformed or not an object is logged here, and the method falls through
            // to return "".
            Log.w("ChatMessage", "getFileName parse msgStorage failed: " + msgStorage, e);
        }
        return "";
    }

    public String getFileSuffix() {
        String fileName = getFileName();
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int index = fileName.lastIndexOf('.');
        // Uses the same dot rule as getFileName, and the suffix keeps its dot: "report.pdf" gives
        // ".pdf".
        if (index <= 0 || index >= fileName.length() - 1) {
            return "";
        }
        return fileName.substring(index);
    }

    public Akeychat.MucSignInInfo getInInfo() {
        return inInfo;
    }

    public String getLocalRefThumbnailPath() {
        return localRefThumbnailPath;
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    public byte[] getMacKey() {
        return macKey;
    }

    public byte[] getMessageIV() {
        return messageIV;
    }

    public byte[] getMessageKey() {
        return messageKey;
    }

    public String getMimoInstruction() {
        return mimoInstruction;
    }

    public String getMimoMessageBody() {
        return mimoMessageBody;
    }

    public String getMimoTalkAddress() {
        return mimoTalkAddress;
    }

    public String getMimoTalkChatType() {
        return mimoTalkChatType;
    }

    public String getMsgStorage() {
        return msgStorage;
    }

    public RedPacketMessageBody getRedPacketMessageBody() {
        // The body is parsed from the content JSON with Gson on first use and then cached;
        // setRedPacketMessageBody replaces the cached value.
        if (mRedPacketMessageBody == null) {
            String json = getContent();
            mRedPacketMessageBody = GsonHolder.akGson().fromJson(json, RedPacketMessageBody.class);
        }
        return mRedPacketMessageBody;
    }

    public RedPacketTipsBody getRedPacketTipsBody() {
        return mRedPacketTipsBody;
    }

    public ChatMessage getRefMessage() {
        // Without an attachment there is no quote reference, so the method logs and returns null.
        if (getAttachment() == null) {
            Log.i("getRefMessage", "attachment is null,id:" + getUniqueId()+",with:" + getWith());
            return null;
        }
        String refid = getAttachment().getRefUid();
        // Lookup order is the message store by unique id, then the reference map held by
        // MessageManager, and only then a newly built placeholder.
        ChatMessage refMess = MessageManager.getInstance().getOneMessageByUniqueId(refid);
        if (refMess != null) {
            return refMess;
        } else {
            HashMap<String, ChatMessage> objMap = MessageManager.getInstance().getRefMsgMap();
            if (objMap.containsKey(refid)) {
                return objMap.get(refid);
            }
            ChatMessage ref = null;
            try {
                // The placeholder starts as a copy of this message, so it keeps this message's
                // chat fields; its id, sequence number, type and attachment are then replaced with
                // the quoted values taken from the attachment.
                ref = (ChatMessage) this.clone();
            } catch (CloneNotSupportedException e) {
                ref = new ChatMessage();
            }
            ref.setUniqueId(refid);
            ref.setmSeqNO(getAttachment().getRefSeq());
            ref.setType(getAttachment().getRefMsgType());
            Log.i("refbody", getAttachment().getRefBody());
            ref.setAttachment(Attachment.loads(getAttachment().getRefBody()));
            // Storing the placeholder in the shared map and saving it means later calls for the
            // same refid return this object instead of building another one.
            objMap.put(refid, ref);
            MessageManager.getInstance().batchSaveRefMessages(ref);

            return ref;
        }
    }

    public String getReplyInfo() {
        return replyInfo;
    }

    public String getSecurityOptions() {
        // Security and key type are joined only for encrypted messages: "encryption" with "k1"
        // gives "encryption@k1", while "plain" with "k1" stays "plain".
        // setSecurityBySecurityOptions and setAKeyTypeBySecurityOptions split this string back
        // into its two parts.
        String so = getSecurity();
        if (so == null) {
            return null;
        }
        if (akeyType == null) {
            return so;
        } else {
            if (so.contains("encryption")) {
                return so + "@" + akeyType;
            }
            return so;
        }
    }

    public String getmAttention() {
        return mAttention;
    }

    public JSONArray getmBeAtJidsList() {
        return mBeAtJidsList;
    }

    public long getmSeqNO() {
        return mSeqNO;
    }

    public boolean hasNormalSeqNO() {
        // mSeqNO is -1 until a sequence number is set; for a long value, both this check and
        // isSeqNOValid hold only for positive numbers.
        return mSeqNO > 0;
    }

    public boolean isDirectory() {
        if (attachment == null) {
            return false;
        }
        // Whether the message is a directory depends on the attachment's akc type, not on the
        // message type.
        return "directory".equals(attachment.getAkcType());
    }

    public boolean isGif() {
        return isGif;
    }

    public boolean isImageFile() {
        return isImageFile;
    }

    /**
     * 是否为多图文消息
     */
    public boolean isMultipleArticleMsg() {
        ArrayList<ArticleMsgInfo> artcleInfos = getArticlesInfo();
        if(artcleInfos == null) {
            return false;
        }
        int size = artcleInfos.size();
        return (size > 1);
    }

    public boolean isNeedCheckWhetherMsgExist() {
        return needCheckWhetherMsgExist;
    }

    public boolean isNewTransform() {
        return isNewTransform;
    }

    public boolean isRefGif() {
        return isRefGif;
    }

    public boolean isSeqNOValid() {
        return mSeqNO >= 1;
    }

    public boolean isSupportedMessage() {
        String type = getType();
        // The | operator evaluates every comparison, but the boolean result is the same as with
        // ||.
        boolean flag = CHAT_TEXT.equals(type) |

                CHAT_IMAGE.equals(type) |

                CHAT_AUDIO.equals(type) |

                CHAT_VIDEO.equals(type) |

                CHAT_FILE.equals(type) |

                CHAT_CARD.equals(type) |

                CHAT_CALL.equals(type) |
	            CHAT_AK_CALL.equals(type) |
                GROUP_CHAT_AK_CALL.equals(type) |
	            CHAT_SIP_CALL.equals(type) |

                CHAT_VOIP_CALL.equals(type) |

                CHAT_VOTE.equals(type) |

                CHAT_REVIEW.equals(type) |

                CHAT_ARTICLE.equals(type) |

                CHAT_SHARE_WEB.equals(type) |
                CHAT_MIMO_TEXT.equals(type) |
                HISTORY_MSG_HINT.equals(type) |

                CHAT_RED_PACKET.equals(type) |

                TIPS.equals(type) |
                SIGN_IN.equals(type) |

                "tips_redpocket".equals(type) |

                SCREENSHOT.equals(type);

        // The type "unknown" also counts as supported; any other type not in the list, including
        // null, gives false.
        return MESSAGE_UNKNOWN.equals(type) | flag;
    }

    public boolean ispPrivacy() {
        return pPrivacy;
    }

    public String msgRecvFileStatus() {
        // Unstable chats keep file status in UnstableChatManager and all other chat types keep it
        // in MessageManager; both are looked up by unique id.
        if (getChatType().equals("unstable")) {
            return UnstableChatManager.getIntance().getFileMsgStatus(getUniqueId());
        } else {
            return MessageManager.getInstance().getFileMsgStatus(getUniqueId());
        }
    }

    public boolean msgRecvFileisDownloaded() {
        // Only the exact status "download" counts as downloaded.
        return "download".equals(msgRecvFileStatus());
    }

    public void parseArticleContent(String content) {
        try {
            // content is replaced before the empty check, so even empty input overwrites the
            // stored content.
            this.content = content;

            if (TextUtils.isEmpty(content)) {
                return;
            }

            // The content is Base64-encoded protobuf Articles data. Each article becomes an
            // ArticleMsgInfo appended to mArticles, and the list is created on the first article.
            // A decode or parse failure is printed and leaves mArticles unchanged.
            Akeychat.Articles articles = Akeychat.Articles.parseFrom(Base64Codec.decode(content));
            if (articles != null) {
                for (Akeychat.Article article : articles.getArticlesList()) {
                    ArticleMsgInfo articleMsgInfo = new ArticleMsgInfo();
                    articleMsgInfo.articleId = article.getArticleId();
                    articleMsgInfo.channelName = article.getChannelInnerId();
                    articleMsgInfo.articleTitle = article.getTitle();
                    // allowForward is set only when the field is present; otherwise it keeps the
                    // ArticleMsgInfo default.
                    if(article.hasAllowForwarding()){
                        articleMsgInfo.allowForward  = article.getAllowForwarding();
                    }
                    articleMsgInfo.articleAbstract = article.getDigest();
                    articleMsgInfo.articleImgKey = article.getTitleImgKey();
                    if(mArticles == null) {
                        mArticles = new ArrayList<>();
                    }
                    mArticles.add(articleMsgInfo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAKeyType(String akeyType) {
        this.akeyType = akeyType;
    }

    public void setAKeyTypeBySecurityOptions(String options) {
        // Takes the text after the "@": "encryption@k1" gives "k1", and options with no "@" clear
        // the key type.
        if (options == null || !options.contains("@"))
            akeyType = null;
        else
            akeyType = options.split("@")[1];
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setBatchSign(String batchSign) {
        this.batchSign = batchSign;
    }

    public void setCallInfo(AKCallInfo callInfo) {
        this.callInfo = callInfo;
    }

    public void setCallLog(CallLog callLog) {
        this.callLog = callLog;
    }

    public void setE2EHead(Akeychat.E2EMessageHead e2EHead) {
        this.e2EHead = e2EHead;
    }

    public void setE2EMessage(Akeychat.E2EMessage e2EMessage) {
        this.e2EMessage = e2EMessage;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    public void setImageFile(boolean imageFile) {
        isImageFile = imageFile;
    }

    public void setInInfo(Akeychat.MucSignInInfo inInfo) {
        this.inInfo = inInfo;
    }

    public void setLocalRefThumbnailPath(String localRefThumbnailPath) {
        this.localRefThumbnailPath = localRefThumbnailPath;
    }

    public void setLocalThumbnailPath(String localThumbnailPath) {
        this.localThumbnailPath = localThumbnailPath;
    }

    public void setMacKey(byte[] macKey) {
        this.macKey = macKey;
    }

    public void setMessageIV(byte[] messageIV) {
        this.messageIV = messageIV;
    }

    public void setMessageKey(byte[] messageKey) {
        this.messageKey = messageKey;
    }

    public void setMimoContent(String content) {
        this.displayedMimoContent = content;
    }

    public void setMimoTalkAddress(String mimoTalkAddress) {
        this.mimoTalkAddress = mimoTalkAddress;
    }

    public void setMimoTalkChatType(String mimoTalkChatType) {
        this.mimoTalkChatType = mimoTalkChatType;
    }

    public void setMsgStorage(String msgStorage) {
        this.msgStorage = msgStorage;
    }

    public void setNeedCheckWhetherMsgExist(boolean needCheckWhetherMsgExist) {
        this.needCheckWhetherMsgExist = needCheckWhetherMsgExist;
    }

    public void setNewTransform(boolean newTransform) {
        isNewTransform = newTransform;
    }

    public void setRedPacketMessageBody(RedPacketMessageBody redPacketMessageBody) {
        mRedPacketMessageBody = redPacketMessageBody;
    }

    public void setRedPacketTipsBody(RedPacketTipsBody redPacketTipsBody) {
        mRedPacketTipsBody = redPacketTipsBody;
    }

    public void setRefGif(boolean refGif) {
        isRefGif = refGif;
    }

    public void setReplyInfo(String replyInfo) {
        this.replyInfo = replyInfo;
    }

    public void setSecurityBySecurityOptions(String options) {
        // Null options, or any options containing "plain", set plain security; otherwise the part
        // before the first "@" is used, so "encryption@k1" gives "encryption".
        if (options == null || options.contains("plain"))
            setSecurity("plain");
        else
            setSecurity(options.split("@")[0]);
    }

    public void setmAttention(String mAttention) {
        this.mAttention = mAttention;
    }

    public void setmBeAtJidsList(JSONArray mBeAtJidsList) {
        this.mBeAtJidsList = mBeAtJidsList;
    }

    public void setmSeqNO(long mSeqNO) {
        this.mSeqNO = mSeqNO;
    }

    public void setpPrivacy(boolean pPrivacy) {
        this.pPrivacy = pPrivacy;
    }

    @Override
    public String toString() {
        // Null lists are replaced with empty arrays here, so calling toString also fills these
        // fields on the object.
        if (mShouldReadJidList == null) {
            mShouldReadJidList = new JSONArray();
        }
        if (mShouldBurnJidList == null) {
            mShouldBurnJidList = new JSONArray();
        }
        if (mBeAtJidsList == null) {
            mBeAtJidsList = new JSONArray();
        }
        return super.toString() + ", akeyType: " + akeyType + ", attachment: "
                + attachment
                + ",mUnReadCount:" + mUnReadCount
                + ",mShouldReadJidList" + mShouldReadJidList.toString()
                + ",mUnBurnCount:" + mUnBurnCount
                + ",mShouldBurnJidList" + mShouldBurnJidList.toString()
                + ",mBeAtJidsList" + mBeAtJidsList.toString()
                + ",mAttention:" + mAttention
                + ",replyInfo:" + replyInfo
                + ",owner:" + getUnStableChatOwner()
                + ",fromHD:" + getFromHD()
                + ",mSeqNO:" + mSeqNO
                + ",isImageFile:" + isImageFile
                + ",msgStorage:" + msgStorage
                ;
    }

    public void updateStatus(ChatMessage msg) {
        // Copies only the status, read status and sequence number from msg; content, attachment
        // and all other fields stay as they are.
        setStatus(msg.getStatus());
        setReadStatus(msg.getReadStatus());
        setmSeqNO(msg.getmSeqNO());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the superclass data, the field order must match the private Parcel constructor
        // exactly; a new field has to be added at the same position in both.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(attachment, flags);
        dest.writeString(akeyType);
        dest.writeParcelable(callLog, flags);
        dest.writeInt(this.mUnReadCount);
        dest.writeInt(this.mUnBurnCount);
        // Null lists are written as an empty JSON array, so the reader always receives text it can
        // parse.
        if (mShouldReadJidList == null) {
            dest.writeString(new JSONArray().toString());
        } else {
            dest.writeString(this.mShouldReadJidList.toString());
        }
        if (mShouldBurnJidList == null) {
            dest.writeString(new JSONArray().toString());
        } else {
            dest.writeString(this.mShouldBurnJidList.toString());
        }
        if (mBeAtJidsList == null) {
            dest.writeString(new JSONArray().toString());
        } else {
            dest.writeString(this.mBeAtJidsList.toString());
        }
        // A null attention value also becomes "" on this object, not only in the parcel.
        if (mAttention == null) {
            mAttention = "";
        }
        dest.writeString(this.mAttention);
        dest.writeLong(mSeqNO);
        // The boolean is written as the string "true" or "false" and read back with
        // Boolean.parseBoolean.
        dest.writeString(this.isImageFile + "");
        dest.writeString(msgStorage);

    }

    @Deprecated
    private CallLog callLog;

    private String akeyType;
    private Attachment attachment;
    private JSONArray mShouldReadJidList;
    private JSONArray mShouldBurnJidList;
    private JSONArray mBeAtJidsList;

    private String mAttention = "";
    private String replyInfo;// 引用信息
    private boolean isGif = false;
    private boolean isRefGif = false;
    /**
     * Defaults to true until setNeedCheckWhetherMsgExist changes it.
     */
    private boolean needCheckWhetherMsgExist = true;
    private boolean isImageFile;
    private boolean isNewTransform = false;
    private String batchSign;
    private String localThumbnailPath;
    private String localRefThumbnailPath;
    private String displayedMimoContent;
    private String mimoTalkAddress;

    private String mimoTalkChatType;
    private String mimoInstruction;
    private String mimoMessageBody;
    private byte[] messageKey;
    private byte[] messageIV;
    private byte[] macKey;
    private boolean pPrivacy = false;// 隐私模式
    private Akeychat.MucSignInInfo inInfo;
    private AKCallInfo callInfo;
    /**
     * -1 means no sequence number has been assigned yet; see hasNormalSeqNO and isSeqNOValid.
     */
    private long mSeqNO = -1;
    private Akeychat.E2EMessageHead e2EHead;

    private RedPacketMessageBody mRedPacketMessageBody;
    private RedPacketTipsBody mRedPacketTipsBody;

    private Akeychat.E2EMessage e2EMessage;
    /**
     * Unread and unburn counts default to -1; in this class they are only carried through parcels
     * and toString.
     */
    private int mUnReadCount = -1;
    private int mUnBurnCount = -1;
    private String msgStorage;
    /**
     * When true, getArticlesInfo returns mArticles without parsing; no code in this class sets it.
     */
    protected boolean isParsedArticle;

    /**
     * Holds the parsed article entries and stays null until parseArticleContent adds the first
     * one.
     */
    public ArrayList<ArticleMsgInfo> mArticles;



    public ChatMessage() {
    }

    private ChatMessage(Parcel src) {
        super(src);
        // Reads fields in the same order writeToParcel writes them.
        attachment = src.readParcelable(Attachment.class.getClassLoader());
        akeyType = src.readString();
        callLog = src.readParcelable(CallLog.class.getClassLoader());
        mUnReadCount = src.readInt();
        mUnBurnCount = src.readInt();
        try {
            // A JSON string that fails to parse becomes an empty array, so later code sees an
            // array.
            mShouldReadJidList = JSON.parseArray(src.readString());
        } catch (JSONException e) {
            mShouldReadJidList = new JSONArray();
            e.printStackTrace();
        }
        try {
            mShouldBurnJidList = JSON.parseArray(src.readString());
        } catch (JSONException e) {
            mShouldBurnJidList = new JSONArray();
            e.printStackTrace();
        }

        try {
            mBeAtJidsList = JSON.parseArray(src.readString());
        } catch (JSONException e) {
            mBeAtJidsList = new JSONArray();
            e.printStackTrace();
        }
        mAttention = src.readString();
        mSeqNO = src.readLong();
        // Boolean.parseBoolean returns true only for "true", ignoring case; any other string gives
        // false.
        isImageFile = Boolean.parseBoolean(src.readString());
        msgStorage = src.readString();

    }

    @Override
    public int describeContents() {

        // The parcel carries no file descriptors, so no content flags are reported.
        return 0;
    }


}
