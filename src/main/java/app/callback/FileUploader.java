/*
 * Uploads one or two local files from the given URIs to the configured cloud storage, moving on to
 * backup clouds when an upload fails. exec builds an AllUploadInfo for each file with
 * buildUploadInfo and passes it to uploadToCloud, starting at cloud index -1. If there is a second
 * file, its upload starts right after the first, without waiting for it. uploadToCloud drives
 * FileUtil.uploadFile and handles the outcome. On success it reports the upload key to the
 * UploadCallback and logs a checkpoint event. On error it either retries on the next backup cloud
 * or reports failure. The shared uploadStatus map records the per-upload result.
 */
package app.callback;

import ak.im.module.AllUploadInfo;
import ak.im.module.Attachment;
import ak.im.module.CloudData;
import ak.im.module.Server;
import ak.im.module.UploadFileResult;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import codec.Md5Util;
import rx.RxObserver;
import com.qiniu.auth.JSONObjectRet;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class FileUploader {

        /**
         * exec reads only the first two entries, so any further URIs are not uploaded.
         */
        private Uri[] uris;
        private UploadCallback callback;
        private int count;
        boolean uploadEnabled = true;
        Akeychat.ChatType chatType;
        private boolean isHead;
        /**
         * Keyed by upload info id. The upload callbacks put 2 on failure or on an attachment with
         * an empty key, and put 1 on success. The same map is also handed to FileUtil.uploadFile.
         */
        HashMap uploadStatus = new HashMap<>();
        private Context context;

        public FileUploader(Context context, Uri[] uris, UploadCallback callback, Akeychat.ChatType chatType, boolean isHead) {
            this.context = context;
            this.uris = uris;
            this.callback = callback;
            count = uris.length;
            this.chatType = chatType;
            this.isHead = isHead;
        }

        /**
         * The key depends on the cloud type. aliyun and aws get a random name from FileUtil. qiniu
         * gets "photo_" plus the MD5 of the path and the current nanoTime, so two uploads of the
         * same path get different keys. Any other type uses the fixed key "seaweed". The with
         * field holds the current user's name.
         */
        private AllUploadInfo buildUploadInfo(String cloudType, File uploadFile) {
            AllUploadInfo info = new AllUploadInfo();
            info.uploadFileLen = uploadFile.length();
            info.uploadFile = uploadFile;
            switch (cloudType) {
                case "aliyun":
                    info.uploadKey = FileUtil.getRandomFileNameForAliyun(uploadFile.getName());
                    break;
                case "qiniu":
                    info.uploadKey = "photo_" + Md5Util.MD5Encode(uploadFile.getPath() + System.nanoTime());
                    break;
                case "aws":
                    info.uploadKey = FileUtil.getRandomFileNameForAliyun(uploadFile.getName());
                    break;
                default:
                    info.uploadKey = "seaweed";
                    break;
            }
            info.chatType = chatType;
            info.recordType = Akeychat.RecordType.LogRecord;
            info.attType = -1;
            info.with = UserManager.getInstance().getUserNameByJid(AppConfigManager.getInstance().getUsername());
            info.isHead = isHead;
            return info;
        }

        /**
         * cloudIndex selects the cloud through Server.getCloudDataByIndex. The same info, fileTag
         * and startTime are carried through every retry, so the logged duration covers all
         * attempts.
         */
        private void uploadToCloud(AllUploadInfo info, int cloudIndex, String fileTag, long startTime) {
            Server server = AppConfigManager.getInstance().getServer();
            String cloudtype = server.getCloudDataByIndex(cloudIndex).getCloud_type();
            FileUtil.uploadFile(cloudtype, info, cloudIndex, true, true, uploadStatus, null, new JSONObjectRet() {
                @Override
                public void onFailure(Exception e1) {
                    AkeyChatUtils.logException(e1);
                    uploadStatus.put(info.id, 2);
                }

                @Override
                public void onProcess(long currentSize, long totalSize) {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    Attachment att = Attachment.loads(response);
                    if (att == null || TextUtils.isEmpty(att.getKey())) {
                        uploadStatus.put(info.id, 2);
                    } else {
                        uploadStatus.put(info.id, 1);
                    }
                }
            }).subscribe(new RxObserver() {
                @Override
                public void onNext(Object o) {
                    // Routes the untyped Rx value to the typed overload below.
                    onNext((UploadFileResult) o);
                }

                public void onNext(UploadFileResult result) {
                    Log.i("Dopload", "upload file success");
                    String name = result.getmName();
                    long len = result.getmSize();
                    // The result counts as failed only when the name is empty and the size is
                    // negative. Either condition alone still goes down the success path.
                    if (TextUtils.isEmpty(name) && (len < 0)) {
                        Log.w("Dopload", "upload file failed:" + result);
                        return;
                    }
                    server.enableMainCloud(cloudIndex); //如果这个cloud可以用，就enable
                    uploadEnabled = true;
                    String key = info.uploadKey;
                    if (callback != null) {
                        callback.onSuccess(fileTag, key);
                        // Only the second file's success clears FileUtil.shotTempImagePath.
                        if (fileTag.equals("numorder_2")) {
                            FileUtil.shotTempImagePath = null;
                        }
                    }
                    HashMap<String, String> events = new HashMap<>();
                    events.put("t", "" + Server.cloudTypeValue(cloudtype));
                    // c is "0" for the starting index -1 and "1" for any backup index.
                    events.put("c", cloudIndex == -1 ? "0" : "1");
                    events.put("s", "" + info.uploadFileLen);
                    events.put("e", "0");
                    events.put("res", "0");
                    events.put("tt", "" + (System.currentTimeMillis() - startTime));
                    events.put("k", info.uploadKey);
                    AKCCheckPoint.logErrorForUpload(events, String.valueOf(info.id));
                    Log.i("Dopload", "final uploadFile success:," + "key" + key);
                }

                @Override
                public void onError(Throwable e1) {
                    //需要检验一下是不是需要禁用主云,有些云异常是不需要禁用主云的
                    Server server = AppConfigManager.getInstance().getServer();
                    //需要检验出现异常时候的状态:
                    boolean dealed = FileUtil.dealUploadFailed(e1, info.id, cloudtype + "_" + cloudIndex);
                    // A retry happens only when FileUtil.dealUploadFailed handled the error, a
                    // server with backup clouds exists, and cloudIndex is below the last backup
                    // index. Example with two backups: index -1 fails and moves to 0, 0 fails and
                    // moves to 1, and a failure at 1 goes to the callback.
                    if (!dealed || server == null || server.getBackupClouds().isEmpty() || cloudIndex >= server.getBackupClouds().size() - 1) {
                        if (callback != null)
                            callback.onFailure(new Exception(e1));
                        //记录上传失败结果
                        if (e1 != null) {
                            AkeyChatUtils.logException(e1);
                            if (server != null) {
                                CloudData cloudData = server.getCloudDataByIndex(cloudIndex);
                                if (cloudData != null) {
                                    HashMap<String, String> events = new HashMap<>();
                                    events.put("t", "" + Server.cloudTypeValue(cloudData.getCloud_type()));
                                    events.put("c", cloudData.isMain() ? "0" : "1");
                                    events.put("s", "" + info.uploadFileLen);
                                    events.put("e", "0");
                                    events.put("res", "1");
                                    events.put("tt", "" + (System.currentTimeMillis() - startTime));
                                    events.put("k", info.uploadKey);
                                    AKCCheckPoint.logErrorForUpload(events, String.valueOf(info.id));
                                }
                            }
                        }
                    } else {
                        //禁用当前云，切换到下一个备用云重试
                        server.disableMainCloud(cloudIndex, e1);
                        int nextIndex = cloudIndex == -1 ? 0 : cloudIndex + 1;
                        uploadToCloud(info, nextIndex, fileTag, startTime);
                    }
                }
            });
        }


        public void exec() {
            Log.i("Dopload", "current thread is " + Thread.currentThread().getName());
            int cloudIndex = -1;
            Server server = AppConfigManager.getInstance().getServer();
            if (server != null) {
                CloudData maindata = server.getCloudDataByIndex(cloudIndex);
                File uploadFile = new File(uris[0].getPath());
                // The key scheme follows the type of the cloud at index -1, and the same key is
                // reused if a retry later moves to a backup cloud.
                AllUploadInfo info = buildUploadInfo(maindata.getCloud_type(), uploadFile);
                uploadToCloud(info, cloudIndex, "numorder_1", System.currentTimeMillis());
                // The second upload starts immediately, not after the first finishes, and is
                // tagged numorder_2.
                if (count > 1) {
                    File secondFile = new File(uris[1].getPath());
                    if (uploadEnabled) {
                        AllUploadInfo secondInfo = buildUploadInfo(maindata.getCloud_type(), secondFile);
                        uploadToCloud(secondInfo, cloudIndex, "numorder_2", System.currentTimeMillis());
                    }
                }
            }
        }
    }
