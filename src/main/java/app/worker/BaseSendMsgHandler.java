/*
 * Uploads a chat message's attachment, plus a thumbnail when one can be built, to cloud storage
 * and records the resulting keys, URLs and sizes on the attachment. handleAttachmentUpload drives
 * the flow. It resolves a session id and has createUploadInfo and prepareUploadFile encrypt or
 * copy the source file. It then builds thumbnail upload info with getThumbUploadInfoByType and
 * calls uploadFile for the original and, once that has succeeded, for the thumbnail. uploadFile
 * falls back to backup clouds on failure and fills the attachment according to the upload type.
 * Per-instance fields such as totalUploadSize, sentUploadSize, originalUploadDone and the
 * thumbnail fields carry state between these steps, and the defer methods park the message with
 * PendingFileXmppSendManager when file recovery is enabled.
 */
package app.worker;

import ak.application.AKApplication;
import ak.event.UpLoadRetryTokenEx;
import app.im.StringResourceIds;
import ak.im.module.AKSessionBean;
import ak.im.module.AllUploadInfo;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.CloudData;
import ak.im.module.Server;
import ak.im.module.TokenException;
import ak.im.module.UploadFileResult;
import ak.im.module.UploadStepEvent;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.ConnectionManager;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.UploadLogDispatcher;
import im.utils.EventBusHelper;
import im.utils.ImageUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import im.utils.ImageUtil;
import ak.retrofit.ProgressListener;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.view.akcencrypt.api.AKCEncryptWrapper;

import app.callback.Handler;
import app.callback.PendingFileXmppSendManager;
import app.config.AppConfig;
import app.event.AttachSendProgressEvent;
import app.event.SessionIdEvent;
import app.event.ToastEvent;
import app.event.OpResultHolder;
import app.progress.EncryptProgressListener;

import app.smack.Base64Codec;
import codec.Md5Util;
import codec.StringHelper;

import java.io.File;
import java.util.HashMap;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import rx.RxObserver;

public abstract class BaseSendMsgHandler implements Handler {
    private static final String TAG = "BaseSendMsgHandler";
    /**
     * Upload-info type codes that uploadFile switches on. The original's uploadInfo.type holds
     * getUploadFileTypeCode's value, so an ordinary image (1) shares TYPE_ORIGINAL, an anti-shot
     * image (2) shares TYPE_ORIGINAL_FILE and a video (4) shares TYPE_FILE. Thumbnails use
     * TYPE_THUMB, TYPE_THUMB_FILE, or 7 for file thumbnails.
     */
    final int TYPE_ORIGINAL = 1;
    final int TYPE_ORIGINAL_FILE = 2;
    final int TYPE_THUMB = 3;
    final int TYPE_FILE = 4;
    final int TYPE_THUMB_FILE = 5;

    protected final ChatMessage message;
    /**
     * Size reported by the upload result for the main file; fillMsgStorage writes it as the
     * storage record's size entry.
     */
    long uploadedFileSize = 0;
    /**
     * Plaintext size of the source, parsed from the attachment's size string in prepareUploadFile
     * and falling back to the file length. uploadFile writes it back as the attachment size for
     * files, videos and audio.
     */
    private long fileSize;
    Attachment attachment;
    /**
     * Names of the source file and the thumbnail file, which fillMsgStorage lists beside the
     * matching keys. fileName also seeds the generated thumbnail path for file messages.
     */
    String fileName;
    String thumbFileName;
    /**
     * Progress totals across both uploads. totalUploadSize is the original plus the thumbnail
     * length, and sentUploadSize becomes the original's upload length once an image or video
     * original finishes, so thumbnail progress is offset by it.
     */
    private long totalUploadSize = 0;
    private long sentUploadSize = 0;
    protected final ProgressReporter sendCallback;
    protected String uniqueId;
    /**
     * Thumbnail dimensions worked out by getThumbUploadInfoByType and copied onto the thumbnail
     * upload info, from which uploadFile stores them on the attachment.
     */
    private int thumbWidth = 0, thumbHeight = 0;
    String thumbCacheName = null;
    AKeyManager.AttachEncryptInfo encryptKeyInfo;
    /**
     * When true, waitForConnection polls for an XMPP connection; otherwise it returns at once.
     */
    private boolean waitForXmpp;
    int uploadRetryCount;
    protected String sessionId = null;
    /**
     * Set by the upload observer's onNext; handleAttachmentUpload checks it after the original
     * upload to decide whether to go on with the thumbnail.
     */
    private boolean originalUploadDone = false;
    /**
     * Falls back to the current time, as a decimal string, when the message carries no time.
     */
    protected String getMessageTime() {
        return StringUtils.isEmptyString(message.getTime()) ? TimeUtils.getRightTime() + "" : message.getTime();
    }

    org.jivesoftware.smack.packet.Message xmppMessage;
    Akeychat.GetSeaweedfsUploadTokenResponse uploadTokenResponse = null;

    /**
     * Builds a handler without a message or callback, so no progress listener is created and only
     * the unique id is set.
     */
    BaseSendMsgHandler(boolean waitForXmpp, String uniqueId) {
        this(waitForXmpp, null, null, uniqueId);
    }

    /**
     * Takes the unique id from the message, or an empty string when the message is null.
     */
    BaseSendMsgHandler(boolean waitForXmpp, ChatMessage message, ProgressReporter sendCallback) {
        this(waitForXmpp, message, sendCallback, message != null ? message.getUniqueId() : "");
    }

    /**
     * Only messages of type file get an encryption progress listener, which relays each encryption
     * state as an AttachSendProgressEvent; every other type gets null.
     */
    BaseSendMsgHandler(boolean waitForXMPP, ChatMessage message, ProgressReporter sendCallback, String uniqueId) {
        this.message = message;
        if (message != null) {
            this.attachment = message.getAttachment();//此处可能为null,在下边处理
        }
        this.sendCallback = sendCallback;
        this.waitForXmpp = waitForXMPP;
        if (message != null && "file".equals(message.getType()))
            progressListener = (curr, total, state) -> sendCallback2Event(curr, total, state);
        else {
            progressListener = null;
        }
        this.uniqueId = uniqueId;
    }

    /**
     * Only the state is forwarded and the byte counts are dropped, so listeners learn the
     * encryption stage rather than a percentage.
     */
    private void sendCallback2Event(long currentSize, long totalSize, int state) {
        EventBusHelper.sendEvent(new AttachSendProgressEvent(AttachSendProgressEvent.ENCRYPT_STATE, state, message));
    }

    /**
     * Upload status per upload-info id, shared with FileUtil.uploadFile. The callbacks store 1
     * when a key came back and 2 on failure or an empty key.
     */
    HashMap uploadStatusMap = new HashMap();

    /**
     * Images sent to the user whose name resolves to customerservice get a .png suffix on their
     * upload keys, both in createUploadInfo and in setUploadKey.
     */
    private boolean isCustomerServiceImage(ChatMessage msg) {
        String name = UserManager.getInstance().getUserNameByJid(msg.getWith());
        if ("customerservice".equals(name) && "image".equals(msg.getType())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the upload description for one file. The key is the cloud type, an underscore, the
     * MD5 of the current nanosecond time joined to the file name, and .png when asked, e.g.
     * qiniu_<md5>.png. prepareUploadFile may swap in an encrypted or copied file, so lengths and
     * URI come from the returned path while absolutePath keeps the source path. Any security other
     * than plain marks the upload as encrypted.
     */
    private AllUploadInfo createUploadInfo(String cloudType, EncryptProgressListener progressListener, String path, Akeychat.ChatType type, boolean isThumb, boolean processPngSuffix) {
        AllUploadInfo uploadInfo = new AllUploadInfo();
        File file = new File(path);
        String fileName = file.getName();
        String uploadKey = cloudType + "_" + (Md5Util.MD5Encode(System.nanoTime() + "_" + fileName)) + (processPngSuffix ? ".png" : "");
        String newPath = prepareUploadFile(path, progressListener, uploadInfo, uploadKey);
        File uploadFile = new File(newPath);
        uploadInfo.originFileLen = uploadFile.length();
        uploadInfo.uploadFile = uploadFile;
        uploadInfo.uploadFileLen = uploadFile.length();
        uploadInfo.chatType = type;
        uploadInfo.absolutePath = path;
        uploadInfo.isThumb = isThumb;
        uploadInfo.isEncrypted = !message.getSecurity().equals("plain");
        uploadInfo.uri = Uri.parse(newPath);
        uploadInfo.qiNiuKey = uploadKey;
        uploadInfo.sessionId = this.sessionId;
        uploadInfo.with = this.message.getWith();
        uploadInfo.recordType = Akeychat.RecordType.Chat;
        Log.i(TAG, "getAllUploadInfo path is " + uploadInfo);

        // The metric file type separates image thumbnails from image originals; every type other
        // than image, video and audio counts as a file.
        switch (message.getType()) {
            case "image":
                if (isThumb) {
                    uploadInfo.metricFileType = AllUploadInfo.MetricFileType.IMAGE_THUMB;
                } else {
                    uploadInfo.metricFileType = AllUploadInfo.MetricFileType.IMAGE_ORIGINAL;
                }
                break;
            case "video":
                uploadInfo.metricFileType = AllUploadInfo.MetricFileType.VIDEO;
                break;
            case "audio":
                uploadInfo.metricFileType = AllUploadInfo.MetricFileType.AUDIO;
                break;
            default:
                uploadInfo.metricFileType = AllUploadInfo.MetricFileType.FILE;
                break;
        }

        return uploadInfo;
    }

    private int getMetricFileTypeCode() {
        // 0 image, 2 video, 3 audio, 4 file, -1 other types
        int fileType = -1;
        // uploadFile reports 1 instead of this code for thumbnail uploads.
        switch (message.getType()) {
            case "image":
                fileType = 0;
                break;
            case "video":
                fileType = 2;
                break;
            case "audio":
                fileType = 3;
                break;
            case "file":
                fileType = 4;
                break;
        }
        return fileType;
    }

    private int getUploadFileTypeCode() {
        // 1 image
        // 2 anti shot image
        // 4 video
        // 6 file
        // 8 audio
        int fileType = -1;
        // The returned code becomes uploadInfo.type and selects the branch in uploadFile's result
        // switch; -1 makes handleAttachmentUpload fail the send.
        switch (message.getType()) {
            case "image":
                int antiShot = message.getAttachment().getAntiShot();
                fileType = 1;
                if (1 == antiShot) {
                    fileType = 2;
                }
                break;
            case "video":
                fileType = 4;
                break;
            case "audio":
                fileType = 8;
                break;
            case "file":
                fileType = 6;
                break;
        }
        return fileType;
    }

    private String getUploadSourcePath() {
        // Anti-shot images (flag 1) upload from the origin URI; all other attachments upload from
        // the source URI.
        if (message.getAttachment().getAntiShot() == 1) {
            return message.getAttachment().getOriginUri();
        } else {
            return message.getAttachment().getSrcUri();
        }
    }

    /**
     * 是否以只读状态发送
     *
     * @return true表示按只读状态发送
     */
    protected boolean isSendBlocked(Attachment attachment, ChatMessage message) {
        // 只读会话开关打开时强制按只读状态发送
        if (AppConfigManager.getInstance().isOnlyReadSession()) {
            Log.i(TAG, "force read send");
            return true;
        }
        //1.是否不是发送给助手或自己
        boolean isSendWithAssiant = (!AkeyChatUtils.isAKeyAssistant(message.getWith()) && !UserManager.getInstance().isUserMebyJID(message.getWith()));
        //2.文档是否不是表情
        boolean isSendWithEmoticon = !attachment.isEmoticon();
        //3.是否是阅读会话
        boolean isSendWithReadStatus = SessionManager.getInstance().getReadStatusByWith(message.getWith());
        //4.是否是发送多媒体（视频，图片）或者审核图片
        boolean isSendWithImageVideo = ("video".equals(message.getType()) || "image".equals(message.getType()));
        // Files that can be reviewed by name also count as media for the read-only rule, with
        // directories flagged through their akc type.
        isSendWithImageVideo = isSendWithImageVideo || FileUtil.judgeCanReviewByFileName(attachment.getFilename(), "directory".equals(attachment.getAkcType()));
        //5.是否是只读文件
        boolean isOnlyRead = AppConfigManager.getInstance().judgeOnlyReadByFileName(attachment.getFilename(), "directory".equals(attachment.getAkcType()), message);
        //6.是否不是机器人和频道
        boolean isSendWithBottomAndChannel = !UserManager.getInstance().isBotOrChannel(message.getWith());
        Log.i(TAG, "judgeIsSendWithOnlyReadStatus " + isSendWithAssiant + "*" + isSendWithEmoticon + "*" + isSendWithReadStatus
                + "*" + isSendWithImageVideo + "*" + isOnlyRead + "*" + isSendWithBottomAndChannel);
        // Unless the global read-only switch forces it, read-only sending needs all six checks to
        // hold. An example is an image that is not an emoticon, sent to an ordinary contact in a
        // read-status session, whose name passes the read-only rule. A send to the assistant, to
        // oneself, or to a bot or channel never qualifies.
        return isSendWithAssiant && isSendWithEmoticon && isSendWithReadStatus && isSendWithImageVideo && isOnlyRead && isSendWithBottomAndChannel;
    }


    protected void removeTransformRecord() {
        // Keyed by uniqueId, which may differ from the message's own id when the handler was built
        // with an explicit one.
        MessageManager.getInstance().removeFromTransformTable(uniqueId);
    }

    void markSendError() {
        // Reports the error with a null result holder. Callers that need listeners told the send
        // event ended call MessageManager.remindSendEventFinish first, as prepareUploadFile and
        // the upload observer do.
        message.setStatus("error");
        sendCallback.onSentResult(message, null);
    }

    /**
     * Builds the JSON storage property and sets it on both the chat message and the outgoing XMPP
     * packet. A repeated send only reuses the stored record, with orig_msg_id pointing at the
     * first message. A new send lists the uploaded keys with their file names and adds size, chat
     * type, peer, sender, ids and the server's file encryption version.
     */
    void fillMsgStorage(org.jivesoftware.smack.packet.Message xmppMessage, String type, boolean isRepeat) {
        final String ORIG_MSG_ID = "orig_msg_id";
        final String PRE_MSG_ID = "pre_msg_id";
        com.alibaba.fastjson.JSONObject msgStorage = new com.alibaba.fastjson.JSONObject();
        if (isRepeat) {
            //直接添加原文的msgID即可
            com.alibaba.fastjson.JSONObject msgStorageOld = JSON.parseObject(message.getMsgStorage());
            // Keeps an existing orig_msg_id so a resend of a resend still points at the first
            // message; a record without one gets this message's uniqueId.
            String originMsgId = msgStorageOld.getString(ORIG_MSG_ID);
            msgStorageOld.put(ORIG_MSG_ID, TextUtils.isEmpty(originMsgId) ? message.getUniqueId() : originMsgId);
            String msgStorageStr = msgStorageOld.toJSONString();
            message.setMsgStorage(msgStorageStr);
            MessageManager.addProperty(xmppMessage, "message.prop.storage", msgStorageStr);
        } else {
            JSONArray filekeys = new JSONArray();
            JSONArray files = new JSONArray();
            // Files and audio list the main key first and, for files with a thumbnail key, the
            // thumbnail second. Images and videos always list both, and other types leave both
            // arrays empty.
            if ("file".equals(type) || "audio".equals(type)) {
                filekeys.add(attachment.getKey());
                files.add(fileName);
                if ("file".equals(type) && !TextUtils.isEmpty(attachment.getThumbKey())) {
                    filekeys.add(attachment.getThumbKey());
                    files.add(thumbFileName);
                }
                if ("encryption".equals(message.getSecurity())) {
                    FileUtil.deleteFile(attachment.getSrcUri() + ".encr");//delete encrypted文件
                }
            } else if ("image".equals(type) || "video".equals(type)) {
                filekeys.add(attachment.getKey());
                filekeys.add(attachment.getThumbKey());
                files.add(fileName);
                files.add(thumbFileName);
            }
            msgStorage.put("keys", filekeys);
            msgStorage.put("files", files);
            // uploadedFileSize comes from the upload result and stays 0 if no main upload
            // finished.
            msgStorage.put("size", this.uploadedFileSize);
            msgStorage.put("chattype", message.getChatType());
            msgStorage.put("with", message.getWith());
            msgStorage.put("src", UserManager.getInstance().getUserMe().getJID());
            msgStorage.put(ORIG_MSG_ID, message.getUniqueId());
            msgStorage.put(PRE_MSG_ID, "");
            msgStorage.put("file_encrypt_ver",AppConfigManager.getInstance().getServer().getFile_encrypt_ver());
            String msgStorageStr = msgStorage.toJSONString();
            message.setMsgStorage(msgStorageStr);
            MessageManager.addProperty(xmppMessage, "message.prop.storage", msgStorageStr);
        }
    }

    /**
     * Token failures count as retryable when the XMPP connection is not effective at all, or when
     * the error message carries the token_xmpp_ marker. A null error or an empty message is
     * retryable only in the first case.
     */
    private boolean isTokenRetryable(Throwable error) {
        if (!ConnectionManager.XmppConnectionManager.getInstance().isEffective()) {
            return true;
        }
        String message = error == null ? null : error.getMessage();
        return !TextUtils.isEmpty(message) && message.contains(XMPP_ERROR_P);
    }

    /**
     * uploadFile calls this right after sendFileMessage: after a thumbnail upload, and after a
     * file or audio upload only when no thumbnail follows.
     */
    protected void onFileUploadDone() {
        // Hook called after the attachment upload has finished; empty by default.
    }

    protected boolean isFileXmppRecoverEnabled() {
        return AppConfigManager.getInstance().isEnableFileXmppRecover();
    }

    /**
     * Does nothing without a message; otherwise it drops any pending entry for the message's
     * uniqueId.
     */
    protected void removeWaitingRecord() {
        if (message == null) return;
        PendingFileXmppSendManager.getInstance().remove(message.getUniqueId());
    }

    /**
     * Parks the message until XMPP reconnects instead of failing it. The send is marked
     * inprogress, listeners are told the event ended, the transform record is removed and the
     * callback gets the message. Returns true only when recovery is enabled, the env flag is off
     * and both message and callback exist; false tells the caller to handle the failure itself.
     * stage is used only in the log.
     */
    protected boolean deferSendUntilReconnect(String stage) {
        if (!isFileXmppRecoverEnabled()) return false;
        if (AKApplication.envFlag || message == null || sendCallback == null) return false;
        PendingFileXmppSendManager.getInstance().markWaitingXmppSend(message);
        message.setStatus("inprogress");
        MessageManager.remindSendEventFinish(message);
        removeTransformRecord();
        sendCallback.onSentResult(message, null);
        Log.w(TAG, "defer xmpp send until reconnect, uniqueId=" + message.getUniqueId() + ", reason=" + stage);
        return true;
    }

    /**
     * Does the same parking as deferSendUntilReconnect, but at the token stage and only for
     * UpLoadRetryTokenEx errors that isTokenRetryable accepts; it leaves the transform record in
     * place. When this returns true, uploadFile's onError returns without marking an error, so
     * handleAttachmentUpload finds the status inprogress and reports nothing more.
     */
    protected boolean deferOnTokenFailure(Throwable error) {
        if (!isFileXmppRecoverEnabled()) return false;
        if (!(error instanceof UpLoadRetryTokenEx) || AKApplication.envFlag) return false;
        if (!isTokenRetryable(error)) return false;
        if (message == null || sendCallback == null) return false;

        PendingFileXmppSendManager.getInstance().markWaitingUploadToken(message);
        message.setStatus("inprogress");
        MessageManager.remindSendEventFinish(message);
        sendCallback.onSentResult(message, null);
        Log.i(TAG, "defer file message at token stage, uniqueId=" + message.getUniqueId());
        return true;
    }

    /**
     * Runs after the last upload of an attachment, and only when file recovery is enabled. It
     * completes the file key, builds the storage property on a scratch XMPP packet, persists
     * storage and attachment for the uniqueId, and queues the message as waiting for its XMPP
     * send.
     */
    private void sendFileMessage() {
        if (!isFileXmppRecoverEnabled()) return;
        if (AKApplication.envFlag || message == null || attachment == null) return;
        // The key must be filled before the attachment is dumped below, so that the stored
        // attachment carries it.
        fillFileKey();
        Message xmppMsg = new Message();
        fillMsgStorage(xmppMsg, message.getType(), false);
        MessageManager.getInstance().updateMsgStorageAndAttachment(message.getUniqueId(), message.getMsgStorage(), message.getAttachment().dumps(true));
        PendingFileXmppSendManager.getInstance().markWaitingXmppSend(message);
    }


    /**
     * Prepares the thumbnail upload for one message type and returns null whenever no thumbnail
     * file can be had. Videos reuse the stored thumbnail. Files that are images or already have a
     * thumbnail key reuse or build a scaled one. Images reuse or build one, blurred for anti-shot.
     * Any other type keeps the attachment's thumb URI with type -1. As side effects it sets
     * thumbFileName, thumbWidth and thumbHeight, and may rewrite the attachment's thumb URI or
     * image-file flag.
     */
    AllUploadInfo getThumbUploadInfoByType(String type, String cloudType, Akeychat.ChatType chatType) {
        String thumbPath = null;
        int infoType = -1;
        Bitmap thumbBmp = null;
        final Attachment attachment = message.getAttachment();
        if (attachment == null) {
            Log.i(TAG, "getAllUploadInfoForThumb attachment is null");
            return null;
        }
        thumbPath = attachment.getThumbUri();
        String tempPath = "";//don't check value before assign
        if ("video".equals(type)) {
            // Drops a trailing .decr (five characters), e.g. clip.jpg.decr becomes clip.jpg.
            thumbPath = thumbPath.endsWith(".decr") ? thumbPath.substring(0, thumbPath.length() - 5) : thumbPath;
            thumbFileName = FileUtil.getFileNameByPath(thumbPath);
            infoType = TYPE_THUMB_FILE;
            thumbWidth = message.getAttachment().getWidth();
            thumbHeight = message.getAttachment().getHeight();
            // Dimensions are decoded from the bitmap only when the attachment has no positive
            // width and height.
            if (thumbWidth <= 0 || thumbHeight <= 0) {
                thumbBmp = FileUtil.readBitmapFromLocalFile(thumbPath);
                if (thumbBmp != null) {
                    thumbWidth = thumbBmp.getWidth();
                    thumbHeight = thumbBmp.getHeight();
                    thumbBmp.recycle();
                }
            }
        } else if ("file".equals(type) && (message.isImageFile()
                || !TextUtils.isEmpty(attachment.getThumbKey()))) {
            // 7 marks a file thumbnail; uploadFile's result switch handles it with the other
            // thumbnail types.
            infoType = 7;
            thumbFileName = FileUtil.getFileNameByPath(thumbPath);
            if (!FileUtil.checkPathValid(thumbPath)) {//see whether the thumb file is valid or not
                tempPath = message.getAttachment().getSrcUri();
                // The generated path is built from fileName, which handleAttachmentUpload sets
                // before calling this method.
                thumbPath = AkeyChatUtils.generateThumbnailPath(FileUtil.getGlobalCachePath() + fileName);
                thumbBmp = FileUtil.readBitmapFromLocalFile(tempPath);
                if (thumbBmp == null) {
                    // A source that cannot be decoded is no longer treated as an image file and
                    // its thumb URI is cleared, so the file goes out without a thumbnail.
                    message.setImageFile(false);
                    message.getAttachment().setThumbUri(StringHelper.getEmptyString());
                    Log.i(TAG, "readBitmapFromLocalFile failed");
                    return null;
                }
                int[] newWH = AkeyChatUtils.calculateScaledSize(thumbBmp.getWidth(),
                        thumbBmp.getHeight());
                Bitmap newBitmap = ImageUtil.zoomBitmap(thumbBmp, newWH[0], newWH[1]);
                thumbFileName = FileUtil.getFileNameByPath(thumbPath);
                thumbWidth = newBitmap.getWidth();
                thumbHeight = newBitmap.getHeight();
                try {
                    ImageUtil.saveImage(newBitmap, thumbPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A toast is posted only when FileUtil.checkSdcardCapability returns true. A
                    // missing source gives the missing-file message; otherwise the storage-full
                    // message is shown.
                    if (FileUtil.checkSdcardCapability()) {
                        int resId = !(new File(message.getAttachment().getSrcUri())).exists() ? StringResourceIds.media_file_does_not
                                : StringResourceIds.sdcard_full_your_msg_can_not_display;
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(resId));
                    }
                    Log.i(TAG, "saveImage failed");
                    return null;
                }
                message.getAttachment().setThumbUri(thumbPath);
            } else {//use existed thumb info
                thumbWidth = message.getAttachment().getWidth();
                thumbHeight = message.getAttachment().getHeight();
            }
        } else if ("image".equals(type)) {
            int antiType = message.getAttachment().getAntiShot();
            if (1 == antiType) {
                // Anti-shot images get a blurred thumbnail beside the origin file, while
                // thumbWidth and thumbHeight keep the original size rather than the scaled one.
                thumbPath = message.getAttachment().getOriginUri() + ".thumb";
                Bitmap origin = FileUtil.readBitmapFromLocalFile(message.getAttachment().getOriginUri());
                if (origin == null) {
                    Log.w(TAG, "original bitmap is null");
                    return null;
                }
                thumbWidth = origin.getWidth();
                thumbHeight = origin.getHeight();
                int[] newWH = AkeyChatUtils.calculateScaledSize(origin.getWidth(), origin.getHeight());
                Bitmap newBitmap = ImageUtil.zoomBitmap(origin, newWH[0], newWH[1]);
                thumbBmp = ImageUtils.doBlur(newBitmap, 40, false);
            } else {
                thumbPath = AkeyChatUtils.generateThumbnailPath(message.getAttachment().getSrcUri());
                // An existing thumbnail is reused. It is decoded only when the attachment lacks
                // dimensions, and that decoded bitmap is then written back below.
                if (FileUtil.checkPathValid(thumbPath)) {//thumbpath avialible
                    thumbWidth = message.getAttachment().getWidth();
                    thumbHeight = message.getAttachment().getHeight();
                    if (thumbWidth <= 0 || thumbHeight <= 0) {
                        thumbBmp = FileUtil.readBitmapFromLocalFile(thumbPath);
                    } else {
                        thumbBmp = null;//do nothing
                    }
                } else {//create thumbpath
                    Bitmap origin = FileUtil.readBitmapFromLocalFile(message.getAttachment().getSrcUri());
                    if (origin != null) {
                        int[] newWH = AkeyChatUtils.calculateScaledSize(origin.getWidth(), origin.getHeight());
                        thumbBmp = ImageUtil.zoomBitmap(origin, newWH[0], newWH[1]);
                        thumbWidth = thumbBmp.getWidth();
                        thumbHeight = thumbBmp.getHeight();
                    } else {
                        Log.w(TAG, "thumb nail is null");
                        return null;
                    }
                }
            }
            infoType = TYPE_THUMB;
            thumbFileName = FileUtil.getFileNameByPath(thumbPath);
            // A null bitmap means the existing thumbnail file is used as is. A save failure only
            // posts a toast, and the existence check below then decides.
            if (thumbBmp != null) {
                try {
                    ImageUtil.saveImage(thumbBmp, thumbPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (FileUtil.checkSdcardCapability()) {
                        int resId = !(new File(message.getAttachment().getSrcUri())).exists() ? StringResourceIds.media_file_does_not
                                : StringResourceIds.sdcard_full_your_msg_can_not_display;
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(resId));
                    }
                }
            }
            Log.i(TAG, "thumbUri is " + thumbPath);
            message.getAttachment().setThumbUri(thumbPath);
        }
        // Every branch ends here: without a file at thumbPath there is no thumbnail upload.
        if (!FileUtil.isFileExist(thumbPath)) {
            Log.i(TAG, "thumbUri is not exist");
            return null;
        }
        // The thumbnail follows the message's encryption setting and the .png rule for
        // customer-service images.
        AllUploadInfo tempInfo = createUploadInfo(cloudType, progressListener, thumbPath, chatType, true, isCustomerServiceImage(message));
        tempInfo.type = infoType;
        tempInfo.width = thumbWidth;
        tempInfo.height = thumbHeight;
        Log.i(TAG, "getAllUploadInfoForThumb finish");
        return tempInfo;
    }

    /**
     * Returns true only when the attachment has a base64 file key and at least one of key or
     * origin key. Otherwise the base64 key is cleared and false is returned, as it is for a
     * missing attachment.
     */
    protected boolean hasValidFileKey() {
        final Attachment target = message.getAttachment();
        if (target != null) {
            String key = target.getKey();
            String originKey = target.getOriginKey();
            String keyBase64 = target.getFileKeyBase64();
            boolean haveKey = (TextUtils.isEmpty(key) && TextUtils.isEmpty(originKey)) || TextUtils.isEmpty(keyBase64);
            if (haveKey) {
                target.setFileKeyBase64("");
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /*补全附件的文件密钥信息*/
    private void fillFileKey() {
        // Fills the base64 file key only when it is empty, the message is not plain, the new file
        // encryption is on, and key info with messageMf exists. The key is HKDF output of totalLen
        // bytes from messageMf, base64 encoded, and version 1 is recorded with it. Any error is
        // logged and leaves the key empty.
        if (attachment != null && message != null) {
            String key = attachment.getFileKeyBase64();
            if (!TextUtils.isEmpty(key)) return;
            String security = message.getSecurity();
            if ("plain".equals(security)) return;
            if(!AppConfigManager.getInstance().isUseNewEncryptFile()) return;
            try {
                AKeyManager.AttachEncryptInfo encryptKeyInfo = getEncryptKeyInfo();
                if (encryptKeyInfo == null || encryptKeyInfo.messageMf == null)
                    return;
                key = Base64Codec.encodeBytes(AKCEncryptWrapper.getInstance().NativeHKDF(encryptKeyInfo.messageMf
                        , AKCEncryptWrapper.getInstance().totalLen()));
                attachment.setFileKeyBase64(key);
                attachment.setVerson(1);
            } catch (Throwable e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * Polls once a second while XMPP is disconnected and gives up after ten completed sleeps,
     * about ten seconds. It returns whether or not a connection came up, and an interrupted sleep
     * is logged without being counted.
     */
    void waitForConnection() {
        int connectWaitTime = 0;
        if (this.waitForXmpp) {
            while (!ConnectionManager.XmppConnectionManager.getInstance().getConnection().isConnected()) {
                Log.d(TAG, "xmpp disConnected ");
                try {
                    Thread.sleep(1000);
                    connectWaitTime++;
                    if (connectWaitTime == 10) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Subclasses run the whole send here.
     */
    @Override
    public abstract void execute();

    /**
     * Supplies the attachment key material. prepareUploadFile throws when it is null for a
     * non-plain message, while fillFileKey just skips.
     */
    protected abstract AKeyManager.AttachEncryptInfo getEncryptKeyInfo();

    /**
     * Returns the path to upload and also fills fileSize. Non-plain messages are encrypted into
     * the global cache as <name>.encr, and the caller's qiNiuKey gains .encr. A failed encryption
     * reports the send as an error and throws IllegalStateException, which escapes to the caller.
     * Plain vault files are copied to a temp file when possible; other plain paths are returned as
     * they are.
     */
    private String prepareUploadFile(String path, EncryptProgressListener progressListener, Object uploadInfo, String uploadKey) {
        String ret;
        File originalFile;
        if (FileUtil.checkPathValid(path)) {
            originalFile = new File(path);
        } else {
            Uri originUri = Uri.parse(path);
            originalFile = new File(originUri.getPath());
        }
        String uploadFile = originalFile.getAbsolutePath();
        // Vault paths are passed on as given rather than resolved to an absolute file path.
        if (FileUtil.isVaultPath(path)) {
            uploadFile = path;
        }
        boolean isEncrypted = false;
        if (message != null) {
            isEncrypted = !message.getSecurity().equals("plain");
            if (message.getAttachment() != null) {
                String strSize = message.getAttachment().getSize();

                if (!TextUtils.isEmpty(strSize)) {
                    try {
                        fileSize = Long.parseLong(strSize);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A missing, unparseable or non-positive size falls back to the file length.
        if (fileSize <= 0)
            fileSize = originalFile.length();
        if (isEncrypted) {
            AKeyManager.AttachEncryptInfo encryptKeyInfo = getEncryptKeyInfo();
            if (encryptKeyInfo == null)
                throw new IllegalStateException("null info do not upload");
            Log.i(TAG, "encryption the file " + uploadFile + " start on " + TimeUtils.getCurDateStr() + ",file is exist:" + FileUtil.isFileExist(uploadFile));
            String newPath = FileUtil.getGlobalCachePath() + originalFile.getName() + ".encr";
            boolean success;
            // With the new scheme, key and IV are cut from one HKDF output of keyLen+ivLen bytes;
            // otherwise the precomputed messageKey and messageIv are used.
            if (AppConfigManager.getInstance().isUseNewEncryptFile()) {
                int keyLen  = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
                int ivLen  = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
                byte[] key1 = AKCEncryptWrapper.getInstance().NativeHKDF(encryptKeyInfo.messageMf, keyLen+ivLen);
                Log.d("enc","new key1 is "+key1);
                byte[] messageKey = new byte[keyLen];
                byte[] messageIv = new byte[ivLen];
                // split the derived bytes into key and iv
                for (int i = 0; i < key1.length; i++) {
                    // The first keyLen bytes form the key and the rest the IV; e.g. with keyLen 32
                    // and ivLen 16, bytes 0-31 are the key and 32-47 the IV.
                    if (i < keyLen) {
                        messageKey[i] = key1[i];
                    } else {
                        messageIv[i-keyLen] = key1[i];
                    }
                }
                success = AKeyManager.getInstance().newEncryptFile(uploadFile, newPath, messageKey, messageIv, progressListener);
            } else {
                success = AKeyManager.getInstance().newEncryptFile(uploadFile, newPath, encryptKeyInfo.messageKey, encryptKeyInfo.messageIv, progressListener);
            }

            if (!TextUtils.isEmpty(uploadKey) && uploadInfo instanceof AllUploadInfo) {
                ((AllUploadInfo) uploadInfo).qiNiuKey = uploadKey + ".encr";
            }
            Log.i(TAG, "encryption the file " + uploadFile + " end on " + TimeUtils.getCurDateStr() + ",newEncryptFile is success:" + success);
            // Encryption counts as failed if it returned false or left no output file.
            if (!success || !FileUtil.isFileExist(newPath)) {
                Log.i(TAG, "encryption the file failed ,path is " + newPath);
                MessageManager.remindSendEventFinish(message, null);
                markSendError();
                throw new IllegalStateException("encryption failed do not upload");
            }

            ret = newPath;
        } else {
            File file = null;
            if (FileUtil.isVaultPath(path)) {
                ret = path;
                if (FileUtil.isFileExist(path)) {
                    // The copy is used only if it exists; otherwise the vault path itself is
                    // returned.
                    file = FileUtil.copyVaultFileToTemp(path);
                    if (file != null && file.exists())
                        ret = file.getAbsolutePath();
                }
            } else ret = path;
        }
        return ret;
    }

    /**
     * Combines progress across the original and the thumbnail into one percentage and posts it
     * only when it changes. Success or failure resets the last percentage so the next upload
     * starts fresh.
     */
    private ProgressListener uploadProgressCallback = new ProgressListener() {
        int lastPercent = 0;

        @Override
        public void onFailure(Call<String> call, Throwable error) {
            lastPercent = 0;
        }

        @Override
        public void onLoading(long currentSize, long totalSize) {
            if (totalUploadSize <= 0) return;
            // Adds the bytes already sent and caps the sum at the total; e.g. totalUploadSize
            // 1000, sentUploadSize 800 and totalSize 150 give 950, which is 95 percent.
            long total = Math.min(sentUploadSize + totalSize, totalUploadSize);
            int percent = (int) (total * 100 / totalUploadSize);
            percent = Math.min(100, percent);
            if (lastPercent == percent)return;
            lastPercent = percent;
            EventBusHelper.sendEvent(new AttachSendProgressEvent(AttachSendProgressEvent.UPLOAD_STATE,
                    percent, message));
        }

        @Override
        public void onSuccess(Call<String> call, Response<String> response) {
            lastPercent = 0;
        }
    };

    /**
     * Substring in an error message that makes a token failure retryable.
     */
    private static final String XMPP_ERROR_P = "token_xmpp_";

    /**
     * Uploads one file to a cloud, where -1 means the main cloud and 0 upward is an index into the
     * server's backup clouds. Results land in uploadStatusMap, the step logger and, on success,
     * the attachment fields chosen by info.type. On failure it moves to the next backup or reports
     * the send as failed. handleAttachmentUpload reads originalUploadDone right after this
     * returns, so it relies on the result arriving before the call returns.
     */
    void uploadFile(final String type, final AllUploadInfo info, final int cloud_index, boolean isThumb) {
        final long startTime = System.currentTimeMillis();
        final int id = info.id;
        final String seq = UploadLogDispatcher.initKey(String.valueOf(id), cloud_index);
        // Fields for the upload step log: 1 for group chat and 0 otherwise, the env flag, the file
        // type (1 for thumbnails) and the network value.
        int scense = "group".equals(message.getChatType()) ? 1 : 0;
        int env = AKApplication.envFlag ? 1 : 0;
        int fileType = isThumb ? 1 : getMetricFileTypeCode();
        int net = AkeyChatUtils.isWifiNetwork();
        UploadLogDispatcher.getInstance().onStepFinished(new UploadStepEvent(seq).put("scense", scense).put("env", env)
                .put("fileType", fileType).put("net", net));
        FileUtil.uploadFile(type, info, cloud_index, false,
                false, uploadStatusMap, uploadProgressCallback, new com.qiniu.auth.JSONObjectRet() {
                    @Override
                    public void onProcess(long current, long total) {
                        // 检查连接状态
                        Log.i(TAG, "check current:" + current + ",total:" + total
                                + ",all total:" + totalUploadSize + ",all cur:" + sentUploadSize + "**" + message.getUniqueId());
                        // Progress is reported only while XMPP is connected and authenticated;
                        // otherwise the upload is marked failed through onFailure.
                        AbstractXMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
                        if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
                            long resultCurrent = current;
                            //for avioding the last values is larger then totalUploadSize
                            if (isThumb) {
                                // Thumbnail bytes are shifted by the original's size; e.g. 50
                                // bytes of a 200-byte thumbnail after an 800-byte original report
                                // 850 of 1000.
                                resultCurrent = current + sentUploadSize;
                            }
                            resultCurrent = Math.min(resultCurrent, totalUploadSize);
                            sendCallback.reportProgress(resultCurrent, totalUploadSize, message);
                        } else {
                            onFailure(null);
                        }
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        // A null exception, as passed from onProcess, logs a single space as the
                        // message.
                        String msg = ex != null ? ex.getMessage() : " ";
                        AkeyChatUtils.logException(ex);
                        uploadStatusMap.put(info.id, 2);
                        UploadLogDispatcher.getInstance().onStepFinished(new UploadStepEvent(seq, true).put("res", 1)
                                .put("msg", msg).put("upload_res", 1));
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        Attachment attach = Attachment.loads(json);
                        // An empty key counts as a failure even though the request itself
                        // succeeded.
                        if (null == attach || TextUtils.isEmpty(attach.getKey())) {
                            uploadStatusMap.put(id, 2);
                        } else {
                            uploadStatusMap.put(id, 1);
                        }
                        UploadLogDispatcher.getInstance().onStepFinished(new UploadStepEvent(seq).put("upload_res", 0));
                    }
                }).subscribe(new RxObserver<UploadFileResult>() {
            @Override
            public void onNext(UploadFileResult uploadResult) {
                Log.i(TAG, "upload file success");
                String key = uploadResult.getmName();
                long size = uploadResult.getmSize();
                // A result is ignored only when it has no name and a negative size.
                if (TextUtils.isEmpty(key) && size < 0) {
                    Log.w(TAG, "upload file failed:" + uploadResult);
                    return;
                }
                // Set for thumbnail uploads too, though only the original's upload is checked.
                originalUploadDone = true;
                // The stored key is the one computed by setUploadKey, not the name in the result.
                key = info.uploadKey;
                if (AppConfig.INSTANCE.canShowTest()) {
                    SessionIdEvent text = new SessionIdEvent(key);
                    EventBusHelper.sendEvent(text);
                }

                Server server = AppConfigManager.getInstance().getServer();
                String cloudString = "";
                // A backup index records type_bucket as the cloud id. An upload on the main cloud
                // records none and calls enableMainCloud(-1).
                if (null != server && cloud_index != -1) {
                    CloudData cloud = server.getCloudDataByIndex(cloud_index);
                    cloudString = cloud.getCloud_type() + "_" + cloud.getBucket_name();
                } else if (server != null) {
                    server.enableMainCloud(-1);
                }

                final String downloadUrl = uploadResult.getCompleteLink();
                UploadLogDispatcher.getInstance().onStepFinished(new UploadStepEvent(seq, true).put("res", 0)
                        .put("final_url", downloadUrl).clear());
                Log.i(TAG, "final uploadFile success:" + downloadUrl + ",key" + key);
                try {
                    // uploadInfo.type picks the fields. An image original (1) or a video (4) sets
                    // key, size and URLs and records sentUploadSize for thumbnail progress, and an
                    // anti-shot original (2) also sets origin key and size. Thumbnails (3, 5, 7)
                    // set the thumb fields and finish the send. Files (6) and audio (8) finish
                    // only when no thumbnail will follow.
                    switch (info.type) {
                        case TYPE_ORIGINAL:
                            uploadedFileSize = size;
                            attachment.setKey(key);
                            attachment.setSize(Long.toString(info.uploadFileLen));
                            sentUploadSize = info.uploadFileLen;
                            attachment.setOriginFileUrl(downloadUrl);
                            attachment.setFileUrl(downloadUrl);
                            if (!cloudString.isEmpty()) {
                                attachment.setCloudfsid(cloudString);
                            }
                            break;
                        case TYPE_ORIGINAL_FILE:
                            uploadedFileSize = size;
                            attachment.setOriginSize(Long.toString(fileSize));
                            attachment.setOriginKey(key);
                            attachment.setKey(key);
                            attachment.setSize(Long.toString(info.uploadFileLen));
                            attachment.setOriginFileUrl(downloadUrl);
                            attachment.setFileUrl(downloadUrl);
                            if (!cloudString.isEmpty()) {
                                attachment.setOrigincloudfsid(cloudString);
                            }
                            break;
                        case TYPE_THUMB:
                        case TYPE_THUMB_FILE:
                        case 7:
                            attachment.setThumbKey(key);
                            attachment.setWidth(Integer.toString(info.width));
                            attachment.setHeight(Integer.toString(info.height));
                            attachment.setThumbSize(Long.toString(info.uploadFileLen));
                            attachment.setThumbFileUrl(downloadUrl);
                            if (!cloudString.isEmpty()) {
                                attachment.setThumbcloudfsid(cloudString);
                            }
                            sendFileMessage();
                            onFileUploadDone();
                            break;
                        case TYPE_FILE:
                            sentUploadSize = info.uploadFileLen;
                            uploadedFileSize = size;
                            attachment.setKey(key);
                            attachment.setOriginFileUrl(downloadUrl);
                            attachment.setFileUrl(downloadUrl);//use encrypted or original file
                            attachment.setSize(Long.toString(fileSize));
                            if (!cloudString.isEmpty()) {
                                attachment.setCloudfsid(cloudString);
                            }
                            break;
                        case 6:
                            uploadedFileSize = size;
                            attachment.setKey(key);
                            attachment.setSize(Long.toString(fileSize));
                            attachment.setOriginFileUrl(downloadUrl);
                            attachment.setFileUrl(downloadUrl);
                            if (!cloudString.isEmpty()) {
                                attachment.setCloudfsid(cloudString);
                            }
                            // A file that is not an image and has no thumbnail key has nothing
                            // left to upload.
                            if ((!message.isImageFile() && TextUtils.isEmpty(attachment.getThumbKey()))) {
                                sendFileMessage();
                                onFileUploadDone();
                            }
                            break;
                        case 8:
                            uploadedFileSize = size;
                            attachment.setKey(key);
                            attachment.setOriginFileUrl(downloadUrl);
                            attachment.setFileUrl(downloadUrl);
                            attachment.setSize(Long.toString(fileSize));
                            if (!cloudString.isEmpty()) {
                                attachment.setCloudfsid(cloudString);
                            }
                            // Audio finishes here only when no thumbnail name was set.
                            if (TextUtils.isEmpty(thumbFileName)) {
                                sendFileMessage();
                                onFileUploadDone();
                            }
                            break;
                        default:
                            break;

                    }
                    // Checkpoint record with the cloud type value, 0 for the main cloud or 1 for a
                    // backup, upload length, elapsed milliseconds and key, with res 0 for success.
                    HashMap<String, String> data = new HashMap<>();
                    data.put("t", Server.cloudTypeValue(type) + "");
                    data.put("c", cloud_index == -1 ? "0" : "1");
                    data.put("s", info.uploadFileLen + "");
                    data.put("e", "0");
                    data.put("res", "0");
                    data.put("tt", (System.currentTimeMillis() - startTime) + "");
                    data.put("k", info.uploadKey);
                    AKCCheckPoint.logErrorForUpload(data, String.valueOf(info.id));
                } catch (Exception e) {
                    // 数据异常
                    e.printStackTrace();
                    Log.i(TAG, "handleUploadResult error is " + e.getMessage());
                    // A failure while filling the attachment turns the send into an error.
                    MessageManager.remindSendEventFinish(message, null);
                    markSendError();
                }

                // The temporary encrypted copy is deleted after every delivered result, whether or
                // not the fields were filled.
                String uploadFilePath = info.uploadFile.getAbsolutePath();
                if (!TextUtils.isEmpty(uploadFilePath) && uploadFilePath.endsWith(".encr")) {
                    Log.i(TAG, "delet uploadInfo is " + uploadFilePath);
                    FileUtil.deleteFile(uploadFilePath);
                }

            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                String typeCode = type + "_" + cloud_index;
                Server server = AppConfigManager.getInstance().getServer();
                if (FileUtil.dealUploadFailed(error, id, typeCode) && server != null
                        && !server.getBackupClouds().isEmpty()) {
                    // Failover: when dealUploadFailed allows it and a later backup exists, the
                    // current cloud is disabled and the next one is tried. With two backups the
                    // order is main (-1), 0, then 1; at index 1 the check 1 < 1 fails and the
                    // error is reported.
                    boolean neednext = cloud_index < (server.getBackupClouds().size() - 1);
                    if (neednext) {
                        int next = cloud_index == -1 ? 0 : cloud_index + 1;
                        server.disableMainCloud(cloud_index, error);
                        CloudData backupupYunCloud = server.getBackupClouds().get(next);
                        uploadFile(backupupYunCloud.getCloud_type(), info, next, isThumb);
                        return;
                    }
                }
                UploadLogDispatcher.getInstance().onStepFinished(new UploadStepEvent(seq, true).put("res", 1)
                        .put("msg_end", error.getMessage()).clear());
                AkeyChatUtils.logException(error);
                // A TokenException supplies the result holder passed to the callback.
                TokenException tokenEx = null;
                OpResultHolder ex = null;
                if (error instanceof TokenException) {
                    tokenEx = (TokenException) error;
                    ex = new OpResultHolder(tokenEx.mResult);
                    Log.w(TAG, "upload file failed:" + tokenEx.mResult.toString());
                }
                // A deferred token failure returns before the error status and the checkpoint are
                // written.
                if (deferOnTokenFailure(error)) {
                    return;
                }
                MessageManager.remindSendEventFinish(message, tokenEx);
                message.setStatus("error");
                sendCallback.onSentResult(message, ex);
                Log.w(TAG, "upload file failed");
                HashMap<String, String> data = new HashMap<>();
                data.put("t", Server.cloudTypeValue(type) + "");
                data.put("c", cloud_index == -1 ? "0" : "1");
                data.put("s", info.uploadFileLen + "");
                data.put("e", "0");
                data.put("res", "1");
                data.put("tt", (System.currentTimeMillis() - startTime) + "");
                data.put("k", info.uploadKey);
                AKCCheckPoint.logErrorForUpload(data, String.valueOf(info.id));
            }
        });
    }

    /**
     * Encryption progress listener set in the constructor; it is non-null only for file messages.
     */
    private final EncryptProgressListener progressListener;

    /**
     * Runs the upload sequence for the message's attachment: session id, main upload info, type
     * check, thumbnail info, then the original and thumbnail uploads. The thumbnail info is
     * prepared before uploading so that totalUploadSize can include both lengths.
     */
    void handleAttachmentUpload(String cloudType, Akeychat.ChatType chatType, String qnType) {
        Log.i(TAG, "handleAllAttachUpload type is " + qnType);
        if (attachment == null) {
            attachment = message.getAttachment();
        }
        EncryptProgressListener progressListener = this.progressListener;
        // Without a stored session, the id is derived from the peer's local part before the @ and
        // the user's own name.
        AKSessionBean session = SessionManager.getInstance().getAKSession(message.getWith());
        if (session != null) {
            sessionId = session.getSessionId();
        } else {
            String selfName = AppConfigManager.getInstance().getUsername();
            String remoteName = message.getWith().split("@")[0];
            sessionId = StringUtils.getSessionIdByName(remoteName, selfName);
        }
        // 获取文件路径
        String path = getUploadSourcePath();
        // Encryption or vault copying happens here, before the type check below, and may throw.
        AllUploadInfo uploadInfo = createUploadInfo(cloudType, progressListener, path, chatType, false, isCustomerServiceImage(message));

        setUploadKey(qnType, uploadInfo);
        int fileType = getUploadFileTypeCode();
        // Types outside image, video, audio and file fail the send immediately.
        if (fileType == -1) {
            Log.i(TAG, "other message type");
            message.setStatus("error");
            sendCallback.onSentResult(message, null);
            return;
        }
        uploadInfo.type = fileType;
        // Must be set before getThumbUploadInfoByType, which builds file thumbnail paths from it.
        fileName = FileUtil.getFileNameByPath(path);
        AllUploadInfo allUploadInfoForThumb;
        {
            allUploadInfoForThumb = getThumbUploadInfoByType(message.getType(), cloudType, chatType);
            setUploadKey(qnType, allUploadInfoForThumb);
            Log.i(TAG, "infoForThumb is " + allUploadInfoForThumb);
        }
        long startTime = SystemClock.uptimeMillis();
        // e.g. an 800-byte original and a 200-byte thumbnail give 1000; without a thumbnail only
        // the original counts.
        totalUploadSize = uploadInfo.uploadFileLen + (allUploadInfoForThumb == null ? 0 : allUploadInfoForThumb.uploadFileLen);
        sentUploadSize = 0;
        uploadFile(qnType, uploadInfo, -1, false);
        Log.i(TAG, "cost time1:" + (SystemClock.uptimeMillis() - startTime));
        if (!originalUploadDone) {
            Log.w(TAG, "upload original failed");
            // A status of inprogress or error means a defer or failure path has already reported,
            // so only an unreported failure is reported here.
            if (!"inprogress".equals(message.getStatus()) && !"error".equals(message.getStatus())) {
                message.setStatus("error");
                sendCallback.onSentResult(message, null);
            }
            return;
        }
        if (allUploadInfoForThumb != null) {
            // The thumbnail goes up only after the original has succeeded, again starting on the
            // main cloud.
            uploadFile(qnType, allUploadInfoForThumb, -1, true);
            Log.i(TAG, "cost all time:" + (SystemClock.uptimeMillis() - startTime));
        }
    }

    /**
     * Marks image attachments whose source is a GIF with the image/gif type.
     */
    void fixGifType() {
        if (attachment == null) {
            Log.w(TAG, "attachment is null");
            return;
        }
        String type = message.getType();
        if ("image".equals(type) && ImageUtil.isGifImage(attachment.getSrcUri()))
            attachment.setAkcType("image/gif");
    }

    /**
     * Sets the remote key and attachment type on an upload info, and ignores null, since there may
     * be no thumbnail. Aliyun and aws take a random name from FileUtil plus .png for
     * customer-service images. Qiniu reuses the key createUploadInfo built, which may already end
     * in .png or .encr. Any other type keeps its key and only gets attType, which is -1 when it
     * cannot be read.
     */
    void setUploadKey(String type, AllUploadInfo uploadInfo) {
        if (uploadInfo == null) return;
        File uploadFile = uploadInfo.uploadFile;
        String fileName = uploadFile.getName();
        String ext = isCustomerServiceImage(message) ? ".png" : "";
        if ("aliyun".equals(type)) {
            uploadInfo.uploadKey = FileUtil.getRandomFileNameForAliyun(fileName) + ext;
            int att_type = -1;
            if (message.getAttachment() != null) {
                att_type = message.getAttachment().getAttType();
            }
            uploadInfo.attType = att_type;
        } else if ("aws".equals(type)) {
            uploadInfo.uploadKey = FileUtil.getRandomFileNameForAliyun(fileName) + ext;
            int att_type = -1;
            if (message.getAttachment() != null) {
                att_type = message.getAttachment().getAttType();
            }
            uploadInfo.attType = att_type;
        } else if ("qiniu".equals(type)) {
            Attachment attachment = message.getAttachment();
            int att_type = -1;
            if(null != attachment){
                att_type = attachment.getAttType();
            }
            uploadInfo.attType = att_type;
            uploadInfo.uploadKey =  uploadInfo.qiNiuKey;
        } else {
            int att_type = -1;
            try {
                att_type = message.getAttachment().getAttType();
            } catch (Exception e) {

            }
            uploadInfo.attType = att_type;
        }
    }

}
