/*
 * Finds or fetches the local image for a chat message attachment and announces the path with an
 * ImageMessageInfo event. Before execution, the caller sets the message, the reference flag and
 * optionally a size through the setters. loadThumbnail resolves the attachment (from the
 * referenced body when isRefMsg is set) and derives a local thumbnail path. It downloads the
 * thumbnail when it is missing and, for GIF images, switches to or fetches the source file.
 * onThumbLoaded, and cacheGifPath for GIFs, store the path in GlideImageManager under the
 * message's unique ID and the reference flag, then post the event for the UI.
 */
package app.task;

import app.event.ImageMessageInfo;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import im.sdk.manager.GlideImageManager;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.ImageUtil;
import im.utils.Log;

import android.text.TextUtils;

import rx.RxObserver;

import io.reactivex.schedulers.Schedulers;

public class BitmapWorkerTask extends BaseTask {
    private ChatMessage message;
    private boolean isRefMsg;
    private int[] wh;
    /**
     * File name derived from the attachment's thumb key. It is set during loadThumbnail and
     * appended to per-chat directories to build the thumbnail path.
     */
    public String thumbKey;
    private boolean isThumb;

    /**
     * load image from local or download it
     */
    public BitmapWorkerTask(boolean thumb) {
        isThumb = thumb;
    }

    /**
     * Marks the message, or its referenced message when isRefMsg is set, as a GIF. It then caches
     * the path and posts an event. It is called during background loading and from the RX download
     * callback, so this event can arrive before or after the one from onThumbLoaded.
     */
    private void cacheGifPath(String srcLocalPath) {
        if (isRefMsg) {
            message.setRefGif(true);
        } else {
            message.setGif(true);
        }
        Log
                .i("BitmapWorkerTask", "check path:" + srcLocalPath + ",is ref:"
                        + isRefMsg);
        GlideImageManager.getInstance().addCachedPath(message.getUniqueId(),
                isRefMsg, srcLocalPath);
        //通知更新UI
        EventBusHelper.sendEvent(new ImageMessageInfo(message, isRefMsg, isThumb, wh, false));
    }

    /**
     * Returns null when the attachment cannot be resolved or an exception escapes, including a
     * null message. Otherwise it returns the local path chosen below, which onThumbLoaded caches.
     */
    protected String loadThumbnail(Void... voids) {
        try {
            Log.i("BitmapWorkerTask", "msg is " + message.getUniqueId());
            Attachment attach = null;
            String type = message.getType();
            // For a reference message, the attachment is parsed from the reference body and given
            // the reference head, and the type comes from the reference message type. Otherwise
            // the message's own attachment and type are used.
            if (isRefMsg) {
                attach = Attachment.loads(message.getAttachment().getRefBody());
                if (attach != null) {
                    attach.setRefMsgHead(message.getAttachment().getRefMsgHead());
                }
                type = message.getAttachment().getRefMsgType();
            } else {
                attach = message.getAttachment();
            }
            if (attach == null) {
                Log.w("BitmapWorkerTask", "attachment is null cancel load thumbnail");
                return null;
            }
            thumbKey = attach.getThumbKey();
            if(!TextUtils.isEmpty(thumbKey))
              thumbKey = ImageUtil.getLocalSrcImageNameByKey(thumbKey);
            String local = attach.getThumbUri();

            boolean readOnly = attach.isReadOnly();
            // When the attachment's thumb URI does not point to a valid file, a path is rebuilt by
            // type. Video and image thumbnails use the per-chat directory plus thumbKey; file
            // thumbnails use the user file directory, and only when the message is an image file
            // or a thumb key exists.
            if (!FileUtil.checkPathValid(local)) {
                if ("video".equals(type)) {
                    local = FileUtil.getVideoPathByWith(message.getWith(), readOnly) + thumbKey;
                } else if ("image".equals(type)) {
                    local = FileUtil.getImagePathByWith(message.getWith(), readOnly) + thumbKey;
                } else if ("file".equals(type)) {
                    if (message.isImageFile() || !TextUtils.isEmpty(thumbKey)) {
                        local = FileUtil.getUserFilePath() + thumbKey;
                    }
                }
                // Two cases override the rebuilt path. A sent plain message in an unstable chat
                // keeps the attachment's thumb URI. Channel or bot messages without a thumb key
                // use the source URI with ".thumb" appended.
                if ("unstable".equals(message.getChatType())
                        && "plain".equals(message.getSecurity())
                        && "send_message".equals(message.getDir())) {
                    local = attach.getThumbUri();
                } else if (("channel".equals(message.getChatType())
                        || "bot".equals(message.getChatType()))
                        && TextUtils.isEmpty(thumbKey)) {//busniese message with no thumbkey
                    local = attach.getSrcUri() + ".thumb";
                }
            }
            String aim = local;
            if (FileUtil.checkPathValid(aim)) {//file exist in local
                Log.i("BitmapWorkerTask", "thumbnail  exist in local,load it:" + aim);

            } else {//not exist in local
                Log.i("BitmapWorkerTask", "thumbnail does not exist in local download from:" + thumbKey);
                // Reference attachments are downloaded with downloadReferenceMsgAttach and leave
                // aim null, while a message's own attachment yields the downloaded path. Only
                // "file" messages then take aim as local, so for reference files local becomes
                // null and onThumbLoaded skips them.
                if (isRefMsg) {
                    Log.i("BitmapWorkerTask", "load refer msg att:" + attach);
                    FileUtil.downloadReferenceMsgAttach(message, true);
                    aim = null;
                } else {
                    Log.i("BitmapWorkerTask", "we download img thumbnail");
                    aim = FileUtil.downloadMessageAttachment(message);
                }
                if ("file".equals(message.getType()))
                    local = aim;
            }

            // When the caller did not supply a size with setWH, it is computed from the message.
            // onThumbLoaded skips its work if wh is still null.
            if (wh == null) wh = AkeyChatUtils.calculateScaledSize(message);
            try {
                if ("image".equals(type)) {
                    boolean isGif = "image/gif".equals(attach.getAkcType());
                    // Three GIF cases for image types. First, an image message whose source file
                    // exists and is a GIF uses that file directly, without cacheGifPath. Second,
                    // an attachment typed image/gif whose source URI exists is cached through
                    // cacheGifPath. Third, a path is built from the key, shortened for encrypted
                    // messages, and cached if that file exists, or else downloaded.
                    if ("image".equals(message.getType())
                            && FileUtil.checkPathValid(attach.getSrcUri())
                            && ImageUtil.isGifImage(attach.getSrcUri())) {
                        local = attach.getSrcUri();
                    } else if (isGif) {

                        String srcLocalPath = attach.getSrcUri();
                        if (FileUtil.checkPathValid(srcLocalPath)) {
                            Log.i("BitmapWorkerTask", "load img by local path:"
                                    + srcLocalPath + ",k:" + attach.getKey() + ",tk:" + attach.getThumbKey());
                            cacheGifPath(srcLocalPath);

                            local = srcLocalPath;
                        } else {
                            srcLocalPath = FileUtil.getImagePathByWith(message.getWith(), readOnly);
                            if ("encryption".equals(message.getSecurity())) {
                                srcLocalPath += ImageUtil.decreaseFileNameLength(attach.getKey());
                            } else {
                                srcLocalPath += ImageUtil.getLocalSrcImageNameByKey(attach.getKey());
                            }
                            if (FileUtil.checkPathValid(srcLocalPath)) {
                                Log.i("BitmapWorkerTask", "load img by generated path:" + srcLocalPath);
                                cacheGifPath(srcLocalPath);
                                local = srcLocalPath;
                            } else {
                                Log
                                        .w("BitmapWorkerTask",
                                                "gif image is not download to local so download it now");
                                // The GIF download runs on the io scheduler, and loadThumbnail
                                // returns without waiting. The method still returns the thumbnail
                                // path, and cacheGifPath sends a second event when the GIF path
                                // arrives.
                                GlideImageManager.getInstance().downloadGifBitmapWithRX(message, isRefMsg)
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new RxObserver() {
                                            // raw observer: forward to the typed overload
                                            @Override
                                            public void onNext(Object value) {
                                                onNext((String) value);
                                            }

                                            public void onNext(String value) {
                                                cacheGifPath(value);
                                            }
                                        });

                            }

                        }
                    }
                }
            } catch (Exception e) {
                // Errors in the GIF handling are only logged. The thumbnail path found earlier is
                // still returned.
                AkeyChatUtils.logException(e);
            }
            return local;
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
            return null;
        }
    }

    protected void onThumbLoaded(String local) {
        // Nothing is cached or posted when the task is cancelled or when wh, message or local is
        // null.
        if (this.isCancelled() || wh == null || message == null || local == null) {
            Log.w("BitmapWorkerTask", "is cancel or params is null:" + wh + "," + local);
            return;
        }
        Log
                .i("BitmapWorkerTask", "load success ,id:" + message.getUniqueId()
                        + ",localPah:" + local + ",isExist:" + FileUtil.isFileExist(local));
        GlideImageManager.getInstance().addCachedPath(message.getUniqueId(), isRefMsg, local);

        EventBusHelper.sendEvent(new ImageMessageInfo(message, isRefMsg, isThumb, wh, false));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadThumbnail((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onThumbLoaded((String) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Must be set before execution. If it is not, loadThumbnail hits the null message inside its
     * try, logs the exception and returns null.
     */
    public void setCurrentMsg(ChatMessage message) {
        this.message = message;
    }

    public void setIsRefMsg(boolean isRefMsg) {
        this.isRefMsg = isRefMsg;
    }

    public void setWH(int[] wh) {
        this.wh = wh;
    }

}
