/*
 * Runs chat-attachment downloads on a shared thread pool and serves Rx observables over the
 * "download_record" table. Each add method checks the download limit, stores a
 * DownloadFileHandler, builds a DownloadFileRunnable and submits it, keeping both in sparse arrays
 * under the hash code of the key. The runnable looks its handler up by the message's unique id
 * while it is being built, so the handler must be stored first, under that same id. The runnable
 * reports progress (what 2), decryption (what 4) and the end (3 on success, 5 on failure) through
 * that handler, then removes both entries. Every access to the two arrays is synchronized on the
 * manager instance.
 */
package im.sdk.manager;

import ak.application.AKApplication;
import app.db.DataBaseHelper;
import app.im.StringResourceIds;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.DownloadFileHandler;
import ak.im.module.DownloadInfo;
import ak.im.module.User;
import ak.im.module.WebFileDownloadModel;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.DownloadHelper;
import im.utils.TimeUtil;
import im.utils.ImageUtil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import codec.Md5Util;

import app.event.UidEvent;
import app.event.ToastEvent;

import app.callback.FileTransferListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.attach.AdapterListView;
import app.attach.DownloadCallback;

import app.config.AppConfig;

public class DownloadFileManager {
    /**
     * A cached pool gives each concurrent download its own thread and reuses idle ones; the Future
     * that submit returns is discarded, so stopping works only through the runnable's cancelled
     * flag.
     */
    private static final    ExecutorService       executor =
            Executors.newCachedThreadPool();
    /**
     * Static, so it is shared by every manager instance, and keyed by String.hashCode of the
     * download key; isDownloading is true exactly while an entry is present here.
     */
    private static final SparseArray<DownloadFileRunnable> downloadingRunnables =
            new SparseArray<DownloadFileRunnable>();
    /**
     * Per-instance handlers keyed the same way as downloadingRunnables; an entry is added before
     * its runnable and removed with it, on stop or at the end of the download.
     */
    private SparseArray<DownloadFileHandler> downloadHandlers =
            new SparseArray<DownloadFileHandler>();
    /**
     * Fetched lazily by getDbHelper; the record methods treat a null helper as an empty result.
     */
    private DataBaseHelper dbHelper;
    ArrayMap<String, WebFileDownloadModel> downloadingModels;
    private ArrayList<DownloadCallback> downloadViews;

    /**
     * The runnable map is static, so building a manager cancels and forgets any downloads already
     * registered in it.
     */
    public DownloadFileManager() {
        //先停止所有的下载文件线程
        stopallDownloadingFile();
    }

    private synchronized void clearHandlers() {
        downloadHandlers.clear();
    }

    public static DownloadFileManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Maps one row of download_record onto a model; the fields not read here are filled by
     * WebFileDownloadModel.loadModel from the "other" column.
     */
    private WebFileDownloadModel buildModelFromCursor(Cursor cursor) {
        if (cursor == null) {
            Log.w("DownloadFileManager", "null cursor");
            return null;
        }
        String key = cursor.getString(cursor.getColumnIndex("key"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
        int dlStatus = cursor.getInt(cursor.getColumnIndex("dlStatus"));
        String mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
        long totalBytes = cursor.getLong(cursor.getColumnIndex("totalBytes"));
        String fileUrl = cursor.getString(cursor.getColumnIndex("url"));
        long startTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
        String details = cursor.getString(cursor.getColumnIndex("other"));

        WebFileDownloadModel model = new WebFileDownloadModel();
        model.key = key;
        model.name = name;
        model.readStatus = readStatus;
        model.downloadStatus = dlStatus;
        model.mimeType = mimeType;
        model.totalBytes = totalBytes;
        model.url = fileUrl;
        model.startTime = startTime;
        WebFileDownloadModel.loadModel(model, details);
        return model;
    }

    private synchronized void clearRunnables() {
        downloadingRunnables.clear();
    }

    /**
     * Removes by the key's hash code, matching how every put in this class stores entries.
     */
    private synchronized void removeRunnable(String key) {
        downloadingRunnables.remove(key.hashCode());
    }

    /**
     * Fetched once on first use and cached; later calls return the same helper.
     */
    private DataBaseHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    private synchronized DownloadFileRunnable getRunnable(String key) {
        return downloadingRunnables.get(key.hashCode());
    }

    private synchronized DownloadFileRunnable getRunnableByKey(int key) {
        return downloadingRunnables.get(key);
    }

    private synchronized DownloadFileHandler getHandler(String string) {
        return downloadHandlers.get(string.hashCode());
    }

    /**
     * Sets readStatus to 1 on every row that is still 0 and emits the number of rows changed,
     * which is 0 when no database helper exists; the work runs when the observable is subscribed,
     * on the subscribing thread.
     */
    private void markAllReadInDb(ObservableEmitter<Integer> e) {
        DataBaseHelper dbHelper = getDbHelper();
        int affected = 0;
        if (dbHelper != null) {
            ContentValues values = new ContentValues();
            values.put("readStatus", 1);
            affected = dbHelper
                    .update("download_record", values,
                            "readStatus=?", new String[] { "0" });
        }
        e.onNext(affected);
        e.onComplete();
    }

    /**
     * Deletes the row whose key matches and then the local file at model.localPath. It emits true
     * even when the database helper is null and nothing was deleted.
     */
    private void deleteRecordInDb(WebFileDownloadModel model, ObservableEmitter<Boolean> e) {
        DataBaseHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            //根据key删除
            dbHelper.deleteByField("download_record", "key",
                    model.key);
            //删除文件
            FileUtil.deleteFile(model.localPath);
        }
        e.onNext(true);
        e.onComplete();
    }

    //删除下载记录
    private Boolean deleteRecordsTask(Context context) {
        deleteDownloadRecordDirectly(context);
        return true;
    }

    //计算没读的下载
    private void countUnreadInDb(ObservableEmitter<Integer> e) {
        DataBaseHelper dbHelper = getDbHelper();
        int count = 0;
        if (dbHelper != null) {
            String sqlCount = "SELECT _id FROM download_record WHERE readStatus=? ";
            count = dbHelper.getCount(sqlCount, new String[] { "0" });
        }
        e.onNext(count);
        e.onComplete();
    }

    /**
     * Adapts buildModelFromCursor to the row-mapper shape queryForList expects; the row index is
     * not used.
     */
    private WebFileDownloadModel mapCursorRow(Cursor cursor, int index) {
        return buildModelFromCursor(cursor);
    }

    //列出所有下载记录
    private void queryDownloadRecords(ObservableEmitter<List<WebFileDownloadModel>> e) {
        String sql = "SELECT * FROM " + "download_record" + " ORDER BY " +
                "timestamp" + " DESC ";
        List<WebFileDownloadModel> models = getDbHelper().queryForList(this::mapCursorRow, sql, null);
        e.onNext(models);
        e.onComplete();
    }

    //列出所有正在下载记录
    private void queryDownloadingModels(ObservableEmitter<List<WebFileDownloadModel>> e) {
        ArrayList<WebFileDownloadModel> modelList = new ArrayList<>();
        if (downloadingModels != null) {
            for (Map.Entry<String, WebFileDownloadModel> entry : downloadingModels.entrySet()) {
                modelList.add(entry.getValue());
            }
        }
        e.onNext(modelList);
        e.onComplete();
    }

    /**
     * Stored under key.hashCode(); a second put with the same key replaces the earlier handler.
     */
    private synchronized void putHandler(DownloadFileHandler handler, String key) {
        downloadHandlers.put(key.hashCode(), handler);
    }

    private synchronized void removeHandler(String key) {
        downloadHandlers.remove(key.hashCode());
    }

    /**
     * Returns true only when downloads are limited, after posting the limit toast. It returns
     * false both when a new download is queued and when one for this key is already running. The
     * handler is stored before the runnable is built because the runnable's constructor reads it,
     * and position becomes the index carried in every DownloadInfo.
     */
    public synchronized boolean addDownloadFileRunnable(ChatMessage message, String key, Activity activity,
            String handlerFlag, int position) {
        if (AppConfigManager.getInstance().needLimitDownload()) {
            EventBusHelper.sendEvent(
                    ToastEvent.newToastEvent(StringResourceIds.limit_download_hint));
            return true;
        }
        DownloadFileRunnable runnable = getRunnable(key);
        if (runnable == null) {
            Log.i("DownloadFileManager", "addDownloadFileRunnable1");
            putHandler(new DownloadFileHandler(key, activity), key);
            runnable = new DownloadFileRunnable(message, position);
            executor.submit(runnable, key);
            downloadingRunnables.put(key.hashCode(), runnable);
        } else {
            Log.i("DownloadFileManager", "tag:" + key + " isRunning");
        }
        return false;
    }

    /**
     * 批量文件下载
     */
    public synchronized void addDownloadFilesRunnable(List<ChatMessage> messages, Activity activity,
            final FileTransferListener listener) {
        if (AppConfigManager.getInstance().needLimitDownload()) {
            EventBusHelper.sendEvent(
                    ToastEvent.newToastEvent(StringResourceIds.limit_download_hint));
            listener.onRecvResult(false, "all",
                    ResourceUtils.getString(activity, StringResourceIds.limit_download_hint));
            return;
        }
        String key;
        Map<String, DownloadFileRunnable> tempRunnablMap = new HashMap<>();
        for (ChatMessage message : messages) {
            key = message.getUniqueId();
            DownloadFileRunnable tempRunnable = getRunnable(key);
            if (tempRunnable != null) {
                // Cancels the old task and drops its entries; the old task keeps its own handler
                // reference, and finishDownload only removes entries that still point to it, so it
                // cannot drop the replacement.
                stopDownloadingFile(key);
            }
            Log.i("DownloadFileManager", "addDownloadFileRunnable");
            putHandler(new DownloadFileHandler(key, activity, listener), key);
            tempRunnablMap.put(key, new DownloadFileRunnable(message, 1));
        }
        for (String keyValue : tempRunnablMap.keySet()) {
            executor.submit(tempRunnablMap.get(keyValue), keyValue);
            downloadingRunnables.put(keyValue.hashCode(), tempRunnablMap.get(keyValue));
        }
    }

    /**
     * @desp 清空未读下载记录
     */
    public Observable<Integer> clearUnreadStatusInWebDownloadRecord() {
        return Observable.create(this::markAllReadInDb);
    }

    /**
     * @desp 删除下载记录
     */

    public Observable<Boolean> deleteADownloadRecord(WebFileDownloadModel webFileDownloadModel) {
        return Observable.create(e -> deleteRecordInDb(webFileDownloadModel, e));
    }

    /**
     * @desp 清空下载记录
     */
    public void deleteDownloadRecordDirectly(Context context) {
        DataBaseHelper dbHelper = getDbHelper();
        if (dbHelper != null) {
            dbHelper.deleteAllDataInTable("download_record");
            FileUtil.deleteFile(FileUtil.getDownloadPath(context));
        }
    }

    /**
     * @desp 清空下载记录
     */
    public Observable<Boolean> deleteDownloadRecordWithRX(Context context) {
        return Observable.just(context).map(this::deleteRecordsTask);
    }

    /**
     * @desp 计算未读下载记录
     */
    public Observable<Integer> getUnreadCountInWebDownloadRecord() {
        return Observable.create(this::countUnreadInDb);
    }

    /**
     * True from the moment a download is queued until finishDownload or a stop removes its
     * runnable.
     */
    public boolean isDownloading(String key) {
        return getRunnable(key) != null;
    }


    /**
     * @desp 列出所有下载记录
     */
    public Observable<List<WebFileDownloadModel>> loadDownload() {
        return Observable.create(this::queryDownloadRecords);
    }


    /**
     * @desp 列出所有正在下载记录
     */
    public Observable<List<WebFileDownloadModel>> loadDownloading() {
        return Observable.create(this::queryDownloadingModels);
    }

    /**
     * Has no download-limit check and no result; when a download for the key is already
     * registered, the call does nothing and the new listener is not attached.
     */
    public synchronized void newAddDownloadFileRunnable(ChatMessage message, String key, Activity activity,
            final FileTransferListener listener) {
        DownloadFileRunnable runnable = getRunnable(key);
        if (runnable == null) {
            Log.i("DownloadFileManager", "addDownloadFileRunnable");
            putHandler(new DownloadFileHandler(key, activity, listener), key);
            runnable = new DownloadFileRunnable(message, 1);
            executor.submit(runnable, key);
            downloadingRunnables.put(key.hashCode(), runnable);
        }
    }

    /**
     * Adds a view only once; repeated registration of the same view has no effect.
     */
    public void registerDownloadView(DownloadCallback view) {
        if (downloadViews == null) {
            downloadViews = new ArrayList<>();
        }
        if (!downloadViews.contains(view)) {
            downloadViews.add(view);
        }
    }

    /**
     * Attaches the view to the handlers registered right now; handlers created by later add calls
     * do not get it.
     */
    public synchronized void registerUI(AdapterListView dialog) {
        if (downloadHandlers == null) {
            return;
        }
        int size = downloadHandlers.size();
        for (int i = 0; i < size; i++) {
            DownloadFileHandler handler = downloadHandlers.get(downloadHandlers.keyAt(i));
            if (handler != null) {
                handler.registerView(dialog);
            }
        }
    }

    /**
     * 停止指定文件下载
     */
    public synchronized void stopDownloadingFile(String tageId) {
        if (getRunnable(tageId) != null) {
            Log.i("DownloadFileManager", "stopDownloadingFile");
            getRunnable(tageId).cancel(true);
            removeRunnable(tageId);
            removeHandler(tageId);
        }
    }

    /**
     * Cancels every registered task first and then clears both arrays, so no entry outlives the
     * call even if its thread is still finishing.
     */
    public synchronized void stopallDownloadingFile() {
        for (int i = 0; i < downloadingRunnables.size(); i++) {
            int key = downloadingRunnables.keyAt(i);
            if (getRunnableByKey(key) != null) {
                getRunnableByKey(key).cancel(true);
            }
        }
        clearHandlers();
        clearRunnables();
    }

    /**
     * Does nothing when no view has ever been registered.
     */
    public void unregisterDownloadView(DownloadCallback view) {
        if (downloadViews == null) {
            return;
        }
        downloadViews.remove(view);
    }

    /**
     * Mirror of registerUI: only handlers present now drop the view.
     */
    public synchronized void unregisterUI(AdapterListView dialog) {
        if (downloadHandlers == null) {
            return;
        }
        int size = downloadHandlers.size();
        for (int i = 0; i < size; i++) {
            DownloadFileHandler handler = downloadHandlers.get(downloadHandlers.keyAt(i));
            if (handler != null) {
                handler.unregisterView(dialog);
            }
        }
    }

    /**
     * Same flow and return value as the Activity variant, but the handler is bound to a list view
     * and the runnable keeps the default index 0.
     */
    public synchronized boolean addDownloadFileRunnable(ChatMessage message, String key, AdapterListView view) {
        if (AppConfigManager.getInstance().needLimitDownload()) {
            EventBusHelper.sendEvent(
                    ToastEvent.newToastEvent(StringResourceIds.limit_download_hint));
            return true;
        }
        DownloadFileRunnable runnable = getRunnable(key);
        if (runnable == null) {
            Log.i("DownloadFileManager", "addDownloadFileRunnable");
            putHandler(new DownloadFileHandler(key, view), key);
            runnable = new DownloadFileRunnable(message);
            executor.submit(runnable, key);
            downloadingRunnables.put(key.hashCode(), runnable);
        } else {
            Log.i("DownloadFileManager", "tag:" + key + " isRunning");
        }
        return false;
    }

    //==============================================
    //文件下载线程
    class DownloadFileRunnable implements Runnable {
        ChatMessage message;
        DownloadFileHandler handler;
        /**
         * Position echoed back in every DownloadInfo so the receiver can tell which item the
         * progress belongs to.
         */
        int index;
        /**
         * Set by cancel from another thread and read in onProgress.
         */
        private boolean cancelled;

        public DownloadFileRunnable(ChatMessage message) {
            cancelled = false;
            this.message = message;
            this.handler = getHandler(message.getUniqueId());
        }

        public DownloadFileRunnable(ChatMessage message, int index) {
            cancelled = false;
            this.message = message;
            this.handler = getHandler(message.getUniqueId());
            this.index = index;
        }

        /**
         * Picks a readable error from the JSON in result.route, in this order: bodyPreview unless
         * it is "EMPTY_BODY", then message, then detail. For example
         * {"bodyPreview":"EMPTY_BODY","message":"timeout"} gives "timeout". When none of them is
         * set, or route is not JSON and parsing throws, the raw route string is returned; a null
         * result or empty route gives "".
         */
        private String parseErrorMessage(DownloadHelper.DownloadResult result) {
            if (result == null || TextUtils.isEmpty(result.route)) {
                return "";
            }
            try {
                JSONObject jsonObject = JSON.parseObject(result.route);
                String bodyPreview = jsonObject.getString("bodyPreview");
                if (!TextUtils.isEmpty(bodyPreview) && !"EMPTY_BODY".equals(bodyPreview)) {
                    return bodyPreview;
                }
                String message = jsonObject.getString("message");
                if (!TextUtils.isEmpty(message)) {
                    return message;
                }
                String detail = jsonObject.getString("detail");
                if (!TextUtils.isEmpty(detail)) {
                    return detail;
                }
            } catch (Throwable ignored) {
            }
            return result.route;
        }

        /**
         * Runs once at the end of each started download, after the message and attachment statuses
         * were set in handleResult. A success persists the attachment; a failure sets the
         * stop-download flag and shows a dialog only when there is a description. Cached quoted
         * copies of the message are refreshed before the final message goes out.
         */
        private void finishDownload(boolean success, String desc, String filePath) {
            if ("unstable".equals(message.getChatType())) {
                UnstableChatManager.getIntance()
                        .updateFileMsgStatus(message.getUniqueId(), message.getStatus());
            }
            if (success) {
                MessageManager.getInstance()
                        .updateFileSrcUriOrDownloadStatus(message.getUniqueId(),
                                message.getAttachment());
            } else {
                //下载失败
                AppConfigManager.getInstance().setIsstopdownloadover(true);//停止当前下载
                if (!TextUtils.isEmpty(desc)) {
                    handler.showFailedDialog(desc);
                }
            }
            //如果消息属于被引用对象，需要更新该message的状态
            if (MessageManager.getInstance().getRefMsgMap().containsKey(message.getUniqueId())) {
                //1.更新缓存中的被引用消息map对象
                MessageManager.getInstance().getRefMsgMap().put(message.getUniqueId(), message);
                //2.来批量消息列表中模拟消息更新状态
                MessageManager.getInstance()
                        .batchUpdateRefMessages(message);
            }
            Message hmesg = Message.obtain();
            // 3 signals success and 5 failure; the 1/1 byte counts mark the transfer as finished
            // whatever the real size was.
            hmesg.what = success ? 3 : 5;
            DownloadInfo downloadInfo = new DownloadInfo(1L, 1L, index, message.getUniqueId());
            downloadInfo.what = hmesg.what;
            downloadInfo.srcPath = filePath;
            hmesg.obj = downloadInfo;
            handler.sendMessage(hmesg);
            // The handler and runnable are removed only after the final message has been sent.
            // From this point isDownloading returns false for this message, unless a newer
            // download for it has replaced this runnable.
            synchronized (DownloadFileManager.this) {
                if (getRunnable(message.getUniqueId()) == this) {
                    removeHandler(message.getUniqueId());
                    removeRunnable(message.getUniqueId());
                }
            }
        }

        /**
         * Called for each transfer callback. A true return means the task was cancelled, and the
         * partial file has just been deleted. downLoadState starts at 10 and becomes 20 after the
         * first call, so the progress line is logged on the first callback and on each callback
         * where cur equals total (state 100).
         */
        private boolean onProgress(long cur, long total, String url, String downloadPath,
                int[] lastProgress, int[] downLoadState) {
            if (cur == total) {
                downLoadState[0] = 100;
            }
            switch (downLoadState[0]) {
                case 10:
                case 100:
                    int state = downLoadState[0];
                    if (state == 10) {
                        downLoadState[0] = 20;
                    }
                    Log.w("DownloadFileManager", "url " + url + " progress cur " + cur + ", total " + total);
                    break;
            }
            if (!cancelled) {
                //更新百分比
                Message Objectmessage = Message.obtain();
                Objectmessage.what = 2;
                DownloadInfo downloadInfo = new DownloadInfo(cur, total, index, message.getUniqueId());
                downloadInfo.what = Objectmessage.what;
                Objectmessage.obj = downloadInfo;
                // Only logged; the percentage below is still computed from these values.
                if (cur < 0 || total < 0 || cur > total) {
                    Log.w("DownloadFileManager", "illegal cur or total," + cur + "," + total);
                }
                int progress = 0;
                if (total <= 0) {
                    progress = 0;
                } else {
                    // Truncating percentage: cur 512 of total 2048 gives 25, and 2047 of 2048
                    // gives 99.
                    progress = (int) ((((float) cur) / total) * 100);
                }
                // Sends a progress message only when the whole percent changes; lastProgress
                // starts at 0, so a 0% update is never sent.
                if (lastProgress[0] == progress) {
                    return false;
                }
                lastProgress[0] = progress;

                downloadInfo.progress = progress;
                handler.sendMessage(Objectmessage);
            } else {
                FileUtil.deleteFile(downloadPath);
                return true;
            }
            return false;
        }

        /**
         * success is the transfer result on entry and is overwritten by the decryption result for
         * encrypted files. An encrypted temp file is deleted only after a successful decryption;
         * plain files are moved straight to filePath. The status strings are written to both
         * attachment and message before finishDownload reports the outcome.
         */
        private void handleResult(boolean success, String desc, String downloadPath,
                String filePath, long size) {
            if (success) {
                Log.i("DownloadFileManager", "download sucess");
                Log.i("DownloadFileManager", "before dec file path:" + downloadPath + ",origin size:" + size);
                //只有在解密之后，才能显示下载成功
                if (message.getSecurity().equals("encryption")) {
                    //加密后文件
                    Message hmesg = Message.obtain();
                    // what 4 tells the handler that decryption has started; the "file_decryping"
                    // status is persisted so the state survives outside this task.
                    hmesg.what = 4;
                    DownloadInfo decryptInfo = new DownloadInfo(1L, 1L, index, message.getUniqueId());
                    decryptInfo.what = hmesg.what;
                    hmesg.obj = decryptInfo;
                    handler.sendMessage(hmesg);
                    message.getAttachment().setFileStatus("file_decryping");
                    MessageManager.getInstance()
                            .updateFileSrcUriOrDownloadStatus(message.getUniqueId(),
                                    message.getAttachment());
                    Log.i("DownloadFileManager", "decrypt audio file start on " + TimeUtil.getCurDateStr());

                    // Any exception during decryption turns into a failed download instead of
                    // ending the thread.
                    try {
                        success = AKeyManager.getInstance()
                                .decryptNewAndOldEncryptedFile(getSenderUser(), size, downloadPath,
                                        filePath, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                    }
                    if (success) {
                        FileUtil.deleteFile(downloadPath);
                    }
                    Log.i("DownloadFileManager", "decrypt  file end on " + TimeUtil.getCurDateStr());
                } else {
                    FileUtil.moveFile(downloadPath, filePath);
                }
                Log.i("DownloadFileManager", "final file save path:" + filePath);
                message.getAttachment().setSrcUri(filePath);
            }
            message.getAttachment()
                    .setFileStatus(success ? "download" : "undownload");
            message.setStatus(success ? "download" : "undownload");
            finishDownload(success, desc, filePath);
        }

        //way to get sender user
        private User getSenderUser() {
            // Takes the part of the from address before "@", for example "u1@server" gives "u1".
            // If that equals the current account name the local user is returned, otherwise the
            // user looked up by that name.
            String username = message.getFrom().split("@")[0];
            String meName = AppConfigManager.getInstance().getUsername();
            if (meName.equals(username)) {
                return UserManager.getInstance().getUserMe();
            } else {
                return UserManager.getInstance().getUserInfoByName(username);
            }
        }

        /**
         * The argument is ignored; the thread is not interrupted, only the flag is set.
         */
        public void cancel(boolean cancel) {
            cancelled = true;
        }

        @Override
        public void run() {
            // Without an attachment the task returns before handleResult, so no final message is
            // sent and its entries stay registered until a stop call clears them.
            Attachment attachment = message.getAttachment();
            if (attachment == null) {
                Log.i("DownloadFileManager", "msg attachment is null");
                return;
            }
            Pair<String, Boolean> pair = FileUtil.getDownloadUrlByAtt(attachment, 1);
            String downLoadUrl = pair.first;
            Log.i("DownloadFileManager", attachment.isReadOnly() + "downloading file from url:" + downLoadUrl + "\n" +
                    attachment.toString());

            // Only the last path segment of the attachment name is used, so a name containing
            // directories cannot place the file elsewhere; String.valueOf turns a null name into
            // "null".
            String fileName = new File(String.valueOf(attachment.getFilename())).getName();
            String needDecryptFile = fileName;
            if ("encryption".equals(message.getSecurity())) {
                needDecryptFile += ".encr";
            }
            // The temp name gets ".encr" for encrypted messages and always ".dltmp": "a.pdf"
            // becomes "a.pdf.encr.dltmp", while the final file stays "a.pdf" in the same
            // directory.
            needDecryptFile += ".dltmp";
            String fileDir;
            // Images go to the per-chat image directory; other files get a directory named by the
            // MD5 of the message's unique id, so equal file names from different messages do not
            // overwrite each other.
            if (message.getType().equals("image")) {
                fileDir = FileUtil.getImagePathByWith(message.getWith(), attachment.isReadOnly());
            } else {
                //以消息UniqueId的MD5为目录
                fileDir = FileUtil.getUserFilePath() + Md5Util.MD5Encode(message.getUniqueId()) +
                        File.separator;
            }
            String filePath = fileDir + fileName;//加密文件的未加密路径

            String downloadPath = fileDir + needDecryptFile;//下载路径

            String token = AppConfigManager.getInstance().getAccessToken();
            String serverDomain = AppConfigManager.getInstance().getServerIdFromChatMessage(message);

            long size = Long.parseLong(message.getAttachment().getSize());
            // getName returns "." or ".." unchanged; such names would point at the directory
            // itself or its parent, so the download fails at once, with an empty description and
            // therefore no dialog.
            if (".".equals(fileName) || "..".equals(fileName)) {
                Log.w("DownloadFileManager", "illegal attachment file name:" + fileName);
                handleResult(false, "", downloadPath, filePath, size);
                return;
            }
            long timestamp = System.currentTimeMillis();
            // Single-element arrays let the anonymous listeners below update these values across
            // callbacks.
            int[] lastProgress = new int[] { 0 };
            int[] downLoadState = new int[] { 10 };

            // Legacy path: the transfer reports its end through onRecvResult, which also sends a
            // timing and result record to the cloud log before handling the result.
            if (AppConfig.INSTANCE.back_to_v1_download()) {
                JSONObject errorLog =
                        AKCCheckPoint.logErrorForDownloadAction(downLoadUrl, true);
                // older version to get file
                ImageUtil.getFileSrcFromUrl(serverDomain, downLoadUrl,
                        size, 15000,
                        new FileTransferListener() {
                            @Override
                            public void receiveFileName(String filename) {
                            }

                            @Override
                            public boolean onRecvProgress(long cur, long total, String message) {
                                // The callback's third argument is passed on as the url, which
                                // onProgress uses only in its log line.
                                return onProgress(cur, total, message, downloadPath, lastProgress, downLoadState);
                            }

                            @Override
                            public void onRecvResult(boolean resultCode, String state, String message) {
                                EventBusHelper.sendEvent(new UidEvent(DownloadFileRunnable.this.message.getUniqueId()));
                                String res = resultCode ? "0" : "1";
                                AKCCheckPoint.aliyunLogCloud(new HashMap<String, String>() {{
                                    put("s", "" + size);
                                    put("k", attachment.getKey()); // 业务相关信息
                                    put("m", "GET"); // 方法
                                    put("e", "1");
                                    // Elapsed time from just before the transfer started to its
                                    // result callback, in milliseconds.
                                    put("tt", String.valueOf(System.currentTimeMillis() - timestamp));
                                    put("res", res); // 0 代表成功，1 代表失败
                                    if (errorLog != null && !errorLog.isEmpty()) {
                                        put("msg", errorLog.toJSONString());
                                    }
                                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_CLOUD_E.getValue());
                                AKCCheckPoint.logErrorForDownloadAction(downLoadUrl, false);
                                // The callback's message doubles as the failure description shown
                                // in the dialog.
                                handleResult(resultCode, message, downloadPath, filePath, size);
                            }
                        }, downloadPath, token, pair.second);
            } else {
                // Current path: downloadFileDetail returns only when the transfer has ended, and
                // this listener just logs and passes progress on; the outcome comes from the
                // returned result.
                String downloadUrl = downLoadUrl;
                FileTransferListener listener = new FileTransferListener() {
                    @Override
                    public void receiveFileName(String filename) {
                        Log.i("DownloadFileManager", "download receive file name " + filename);
                    }

                    @Override
                    public boolean onRecvProgress(long cur, long total, String message) {
                        Log.debug("DownloadFileManager", "download progress cur " + cur + ",total " + total);
                        return onProgress(cur, total, message, downloadPath, lastProgress, downLoadState);
                    }

                    @Override
                    public void onRecvResult(boolean resultCode, String state, String message) {
                        Log.i("DownloadFileManager", "download result " + resultCode + ",des " + message);
                    }
                };

                // An attachment without a cloud key falls back to the message's unique id, so the
                // taskId below is never built from an empty key.
                String cloudKey = message.getAttachment().getKey();
                if (TextUtils.isEmpty(cloudKey)) {
                    cloudKey = message.getUniqueId();
                }
                String taskId = cloudKey + "_" + message.getUniqueId();
                DownloadHelper.DownloadResult result = DownloadHelper.downloadFileDetail(taskId, cloudKey,
                        downloadUrl, downloadPath,
                        DownloadHelper.buildDownloadHeadMap(downloadUrl,
                                attachment.getCloudfsid(),
                                serverDomain,
                                "group".equals(message.getChatType()) ? 1 : 0,
                                AKApplication.envFlag ? 1 : 0,
                                AkeyChatUtils.isWifiNetwork()),
                        token, serverDomain, 15, listener);
                EventBusHelper.sendEvent(new UidEvent(DownloadFileRunnable.this.message.getUniqueId()));
                // Success needs HTTP 200 and a non-empty detail; any other result goes through
                // parseErrorMessage for the dialog text.
                boolean resultCode = result.code == 200 && !TextUtils.isEmpty(result.detail);
                String errorMessage = resultCode ? "" : parseErrorMessage(result);
                handleResult(resultCode, errorMessage, downloadPath, filePath, size);
            }
        }
    }

    //单例
    private static abstract class InstanceHolder {
        private static DownloadFileManager instance = new DownloadFileManager();
    }
}
