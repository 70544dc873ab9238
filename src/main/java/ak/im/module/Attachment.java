/*
 * Keeps a message attachment as plain string and number fields and moves it between three forms:
 * the stored JSON, the JSON body sent out, and a Parcel. Every form uses the same key names, so
 * loads reads back what dumps writes. The Parcel path reuses the stored form through dumps(true)
 * and loads. Sizes and pixel counts are kept as text and parsed only when asked for, and empty or
 * non-numeric text turns into null or 0 rather than an exception.
 */
package ak.im.module;

import ak.im.modules.dlp.DLPInfo;
import im.utils.FileUtil;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

/**
 * The file part of a message: the uploaded file (key, urls, size, image size, audio length), its
 * thumbnail and original, the quoted message of a reply, and article data. {@link #dumps(boolean)}
 * writes it as JSON: the message body that is sent, or with local paths and the download state
 * added for the local database. {@link #loads(String)} reads both forms back.
 */
public class Attachment implements Parcelable {

    /**
     * getFolderName compares this with the lower-cased file name, so it must stay lower-case for
     * endings such as ".ZIP" to match.
     */
    private static final String ZIP_SUFFIX = ".zip";

    // local only
    private String srcUri;
    /**
     * Like srcUri, originUri and fileStatus, this is written only when dumps gets withLocal true,
     * so an attachment read from the sent form has all four null.
     */
    private String thumbUri;
    private String originUri;
    private String fileStatus;

    private String filename;
    private String akcType;
    private String key;
    private String thumbKey;
    private String originKey;
    /**
     * Byte count kept as text; getFileSize parses it, so a non-numeric value shows as no size
     * instead of failing.
     */
    private String size;
    private String thumbSize;
    private String originSize;
    private String width;
    private String height;
    private String fileKeyBase64;
    private String fileUrl;
    private String thumbFileUrl;
    private String originFileUrl;
    private String cloudfsid;
    private String thumbcloudfsid;
    private String origincloudfsid;
    private int antiShot;
    private String noshotEffect;
    // -1 until the kind of file is known; set before the upload (see handleFileMsgBeforeSend)
    private int attType = -1;
    private int audioLength;
    private int originTextLen;
    private int originTextRow;
    private int verson;
    private boolean readOnly;
    /**
     * Starts true, and loads keeps it true when the key is absent, so only an explicit false in
     * the JSON turns it off.
     */
    private boolean sendReadOnly = true;
    private boolean emoticon;
    private String refUid;
    private String refSrc;
    /**
     * -1 marks that no quoted sequence is set; loads restores -1 for a missing key instead of the
     * 0 that getLongValue would give.
     */
    private long refSeq = -1L;
    private String refMsgType;
    private String refBody;
    private byte[] refMsgHead;
    private String articleTitle;
    private String articleContentUrl;
    private String articleDescription;
    private String articleTitleImg;
    private DLPInfo dlpInfo;
    // false once the quoted message is found deleted: the quote is no longer shown
    private boolean refCanShow = true;

    /**
     * Leaves every field at its declared default; loads and createFromParcel build on this.
     */
    public Attachment() {
    }

    /**
     * Reads an attachment written by {@link #dumps(boolean)}; null for empty text or text that is
     * not such a JSON object.
     */
    public static Attachment loads(String json) {
        // Null or empty text gives null, not a blank attachment; createFromParcel checks for that
        // null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject o;
        // A parse error and a JSON value that is not an object, such as an array or a bare number,
        // both end in null, so callers need only one null check.
        try {
            Object parsed = JSON.parse(json);
            if (!(parsed instanceof JSONObject)) {
                return null;
            }
            o = (JSONObject) parsed;
        } catch (Exception e) {
            return null;
        }
        // Absent keys leave strings null and primitives 0 or false through fastjson's getXxxValue
        // methods, except for the fields below that restore their own default.
        Attachment a = new Attachment();
        a.srcUri = o.getString("srcUri");
        a.thumbUri = o.getString("thumbUri");
        a.originUri = o.getString("originUri");
        a.fileStatus = o.getString("fileStatus");
        a.filename = o.getString("filename");
        a.akcType = o.getString("akcType");
        a.key = o.getString("key");
        a.thumbKey = o.getString("thumbKey");
        a.originKey = o.getString("originKey");
        a.size = o.getString("size");
        a.thumbSize = o.getString("thumbSize");
        a.originSize = o.getString("originSize");
        a.width = o.getString("width");
        a.height = o.getString("height");
        a.fileKeyBase64 = o.getString("fileKeyBase64");
        a.fileUrl = o.getString("fileUrl");
        a.thumbFileUrl = o.getString("thumbFileUrl");
        a.originFileUrl = o.getString("originFileUrl");
        a.cloudfsid = o.getString("cloudfsid");
        a.thumbcloudfsid = o.getString("thumbcloudfsid");
        a.origincloudfsid = o.getString("origincloudfsid");
        a.antiShot = o.getIntValue("antiShot");
        a.noshotEffect = o.getString("noshotEffect");
        // Without the key the type stays at the unknown marker -1; getIntValue alone would give 0,
        // a different value.
        a.attType = o.containsKey("attType") ? o.getIntValue("attType") : -1;
        a.audioLength = o.getIntValue("audioLength");
        a.originTextLen = o.getIntValue("originTextLen");
        a.originTextRow = o.getIntValue("originTextRow");
        a.verson = o.getIntValue("verson");
        a.readOnly = o.getBooleanValue("readOnly");
        // An absent key means true, matching the field's initial value: {} gives true and
        // {"sendReadOnly":false} gives false.
        a.sendReadOnly = !o.containsKey("sendReadOnly") || o.getBooleanValue("sendReadOnly");
        a.emoticon = o.getBooleanValue("emoticon");
        a.refUid = o.getString("refUid");
        a.refSrc = o.getString("refSrc");
        a.refSeq = o.containsKey("refSeq") ? o.getLongValue("refSeq") : -1L;
        a.refMsgType = o.getString("refMsgType");
        a.refBody = o.getString("refBody");
        // dumps puts the raw bytes, which fastjson writes as Base64 text, and getBytes decodes
        // that text back into bytes.
        a.refMsgHead = o.getBytes("refMsgHead");
        a.articleTitle = o.getString("articleTitle");
        a.articleContentUrl = o.getString("articleContentUrl");
        a.articleDescription = o.getString("articleDescription");
        a.articleTitleImg = o.getString("articleTitleImg");
        // Defaults to true when missing, which is the case for every sent body because dumps
        // writes this key only with withLocal.
        a.refCanShow = !o.containsKey("refCanShow") || o.getBooleanValue("refCanShow");
        // A missing key leaves dlpInfo null, mirroring dumps, which omits the key when dlpInfo is
        // null.
        JSONObject dlp = o.getJSONObject("dlpInfo");
        a.dlpInfo = dlp == null ? null : dlp.toJavaObject(DLPInfo.class);
        return a;
    }

    /** Reads an attachment from an upload answer (an org.json object with the same fields). */
    public static Attachment loads(org.json.JSONObject json) {
        // Goes through the text form so both JSON libraries share one reader; a null object gives
        // null.
        return json == null ? null : loads(json.toString());
    }

    /**
     * @param withLocal true for the local database: adds the local file paths and the download
     *                  state, which the message sent to others leaves out
     */
    public String dumps(boolean withLocal) {
        // The true argument makes fastjson keep insertion order, so keys come out in the order
        // they are put here.
        JSONObject o = new JSONObject(true);
        if (withLocal) {
            o.put("srcUri", srcUri);
            o.put("thumbUri", thumbUri);
            o.put("originUri", originUri);
            o.put("fileStatus", fileStatus);
        }
        // Uses getFilename rather than the field, so an attachment made from a local file carries
        // the name taken from its path even when filename was never set.
        o.put("filename", getFilename());
        // By default fastjson leaves out keys whose value is null when it writes text, so unset
        // string fields are absent from the output while primitives such as antiShot are always
        // present.
        o.put("akcType", akcType);
        o.put("key", key);
        o.put("thumbKey", thumbKey);
        o.put("originKey", originKey);
        o.put("size", size);
        o.put("thumbSize", thumbSize);
        o.put("originSize", originSize);
        o.put("width", width);
        o.put("height", height);
        o.put("fileKeyBase64", fileKeyBase64);
        o.put("fileUrl", fileUrl);
        o.put("thumbFileUrl", thumbFileUrl);
        o.put("originFileUrl", originFileUrl);
        o.put("cloudfsid", cloudfsid);
        o.put("thumbcloudfsid", thumbcloudfsid);
        o.put("origincloudfsid", origincloudfsid);
        o.put("antiShot", antiShot);
        o.put("noshotEffect", noshotEffect);
        o.put("attType", attType);
        o.put("audioLength", audioLength);
        o.put("originTextLen", originTextLen);
        o.put("originTextRow", originTextRow);
        o.put("verson", verson);
        o.put("readOnly", readOnly);
        o.put("sendReadOnly", sendReadOnly);
        o.put("emoticon", emoticon);
        o.put("refUid", refUid);
        o.put("refSrc", refSrc);
        // -1 is written as is, so loads gets it back both from the key and from its own default.
        o.put("refSeq", refSeq);
        o.put("refMsgType", refMsgType);
        o.put("refBody", refBody);
        o.put("refMsgHead", refMsgHead);
        o.put("articleTitle", articleTitle);
        o.put("articleContentUrl", articleContentUrl);
        o.put("articleDescription", articleDescription);
        o.put("articleTitleImg", articleTitleImg);
        // Only the stored form keeps this flag; the sent body leaves it out and the receiver's
        // loads sets it to true.
        if (withLocal) {
            o.put("refCanShow", refCanShow);
        }
        // Converted to a JSON tree so it nests as an object, which loads reads back with
        // getJSONObject.
        if (dlpInfo != null) {
            o.put("dlpInfo", JSON.toJSON(dlpInfo));
        }
        return o.toJSONString();
    }

    /**
     * The file's name: as received, else the last part of the local source path.
     */
    public String getFilename() {
        // The stored name comes first; otherwise the last path segment of srcUri is used, e.g.
        // "/sdcard/a/report.pdf" gives "report.pdf". With neither, the result is null.
        if (!TextUtils.isEmpty(filename)) {
            return filename;
        }
        if (!TextUtils.isEmpty(srcUri)) {
            return new File(srcUri).getName();
        }
        return null;
    }

    /**
     * A folder is sent zipped; its name is the file name without the ".zip" ending.
     */
    public String getFolderName() {
        // For example "Photos.ZIP" gives "Photos" with the case of the rest kept, while
        // "notes.txt" and null come back unchanged.
        String name = getFilename();
        if (name != null && name.toLowerCase().endsWith(ZIP_SUFFIX)) {
            return name.substring(0, name.length() - ZIP_SUFFIX.length());
        }
        return name;
    }

    /**
     * The size for display (e.g. "1.2MB"); null when the size is not known.
     */
    public String getFileSize() {
        // An empty or null size gives null before any parsing.
        if (TextUtils.isEmpty(size)) {
            return null;
        }
        try {
            // Trims before parsing, so " 2048 " is read as 2048; text that is not a whole number,
            // such as "12.5", falls to the catch and gives null, like an empty size.
            return FileUtil.longSizeToStr(Long.parseLong(size.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getFileType() {
        // The second argument is true only when akcType equals "directory" exactly, including its
        // case.
        return FileUtil.getFileType(getFilename(), "directory".equals(akcType));
    }

    public String getSrcUri() {
        return srcUri;
    }

    public void setSrcUri(String srcUri) {
        this.srcUri = srcUri;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }

    public String getOriginUri() {
        return originUri;
    }

    public void setOriginUri(String originUri) {
        this.originUri = originUri;
    }

    public String getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(String fileStatus) {
        this.fileStatus = fileStatus;
    }

    public String getAkcType() {
        return akcType;
    }

    public void setAkcType(String akcType) {
        this.akcType = akcType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getThumbKey() {
        return thumbKey;
    }

    public void setThumbKey(String thumbKey) {
        this.thumbKey = thumbKey;
    }

    public String getOriginKey() {
        return originKey;
    }

    public void setOriginKey(String originKey) {
        this.originKey = originKey;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getThumbSize() {
        return thumbSize;
    }

    public void setThumbSize(String thumbSize) {
        this.thumbSize = thumbSize;
    }

    public void setOriginSize(String originSize) {
        this.originSize = originSize;
    }

    /** The image width in pixels; 0 when not known. */
    public int getWidth() {
        return toPixels(width);
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /** The image height in pixels; 0 when not known. */
    public int getHeight() {
        return toPixels(height);
    }

    /**
     * Shared by getWidth and getHeight: the text is trimmed, then parsed. " 640" gives 640, while
     * "640.0", "" or null give 0.
     */
    private static int toPixels(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getFileKeyBase64() {
        return fileKeyBase64;
    }

    public void setFileKeyBase64(String fileKeyBase64) {
        this.fileKeyBase64 = fileKeyBase64;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setThumbFileUrl(String thumbFileUrl) {
        this.thumbFileUrl = thumbFileUrl;
    }

    public void setOriginFileUrl(String originFileUrl) {
        this.originFileUrl = originFileUrl;
    }

    public String getCloudfsid() {
        return cloudfsid;
    }

    public void setCloudfsid(String cloudfsid) {
        this.cloudfsid = cloudfsid;
    }

    public void setThumbcloudfsid(String thumbcloudfsid) {
        this.thumbcloudfsid = thumbcloudfsid;
    }

    public String getOrigincloudfsid() {
        return origincloudfsid;
    }

    public void setOrigincloudfsid(String origincloudfsid) {
        this.origincloudfsid = origincloudfsid;
    }

    public int getAntiShot() {
        return antiShot;
    }

    public void setAntiShot(int antiShot) {
        this.antiShot = antiShot;
    }

    public String getNoshotEffect() {
        return noshotEffect;
    }

    public void setNoshotEffect(String noshotEffect) {
        this.noshotEffect = noshotEffect;
    }

    public int getAttType() {
        return attType;
    }

    public void setAttType(int attType) {
        this.attType = attType;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public int getOriginTextLen() {
        return originTextLen;
    }

    public void setOriginTextLen(int originTextLen) {
        this.originTextLen = originTextLen;
    }

    public int getOriginTextRow() {
        return originTextRow;
    }

    public void setOriginTextRow(int originTextRow) {
        this.originTextRow = originTextRow;
    }

    public int getVerson() {
        return verson;
    }

    public void setVerson(int verson) {
        this.verson = verson;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isSendReadOnly() {
        return sendReadOnly;
    }

    public void setSendReadOnly(boolean sendReadOnly) {
        this.sendReadOnly = sendReadOnly;
    }

    public boolean isEmoticon() {
        return emoticon;
    }

    public void setEmoticon(boolean emoticon) {
        this.emoticon = emoticon;
    }

    public String getRefUid() {
        return refUid;
    }

    public void setRefUid(String refUid) {
        this.refUid = refUid;
    }

    public String getRefSrc() {
        return refSrc;
    }

    public void setRefSrc(String refSrc) {
        this.refSrc = refSrc;
    }

    public long getRefSeq() {
        return refSeq;
    }

    public void setRefSeq(long refSeq) {
        this.refSeq = refSeq;
    }

    public boolean isRefCanShow() {
        return refCanShow;
    }

    public void setRefCanShow(boolean refCanShow) {
        this.refCanShow = refCanShow;
    }

    public String getRefMsgType() {
        return refMsgType;
    }

    public void setRefMsgType(String refMsgType) {
        this.refMsgType = refMsgType;
    }

    public String getRefBody() {
        return refBody;
    }

    public void setRefBody(String refBody) {
        this.refBody = refBody;
    }

    public byte[] getRefMsgHead() {
        return refMsgHead;
    }

    public void setRefMsgHead(byte[] refMsgHead) {
        this.refMsgHead = refMsgHead;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleContentUrl() {
        return articleContentUrl;
    }

    public void setArticleContentUrl(String articleContentUrl) {
        this.articleContentUrl = articleContentUrl;
    }

    public String getArticleDescription() {
        return articleDescription;
    }

    public void setArticleDescription(String articleDescription) {
        this.articleDescription = articleDescription;
    }

    public String getArticleTitleImg() {
        return articleTitleImg;
    }

    public void setArticleTitleImg(String articleTitleImg) {
        this.articleTitleImg = articleTitleImg;
    }

    public DLPInfo getDLPInfo() {
        return dlpInfo;
    }

    public void setDLPInfo(DLPInfo dlpInfo) {
        this.dlpInfo = dlpInfo;
    }

    @Override
    public String toString() {
        // Uses the stored form, so printing an attachment includes its local paths and download
        // state.
        return dumps(true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The whole attachment travels as its local JSON form.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dumps(true));
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            // When the text is null or unreadable, a blank attachment is returned, so
            // createFromParcel never returns null.
            Attachment a = loads(source.readString());
            return a == null ? new Attachment() : a;
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
