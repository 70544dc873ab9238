/*
 * Packs the app's "normal" log files whose name timestamps fall inside a requested window into one
 * zip in the cache directory, uploads it to a configured cloud, and reports the result through a
 * SendResultListener. execute drives the flow: packLogsBetween builds the zip, buildUploadInfo
 * picks the upload key from the cloud type, and uploadWithFallback uploads starting at cloud index
 * -1. After a failure that FileUtil.dealUploadFailed accepts, uploadWithFallback moves on to the
 * next cloud index. The uploadStatus map is shared with FileUtil.uploadFile and holds 0 before the
 * first attempt, 1 when the callback sees a stored key, and 2 otherwise. On success downloadUrl is
 * set before reportCollectLog sends it.
 */
package app.worker;

import ak.im.module.AllUploadInfo;
import ak.im.module.Attachment;
import ak.im.module.CloudData;
import ak.im.module.Server;
import ak.im.module.UploadFileResult;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import ak.im.uitls.AKCCheckPoint;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.TimeUtils;
import im.utils.ZipUtil;
import codec.Md5Util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.callback.SendResultListener;
import rx.RxObserver;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class SendLogFileHandler extends BaseSendMsgHandler {
    /**
     * Per-upload state keyed by upload id. The same map is handed to FileUtil.uploadFile, and the
     * upload callback writes 1 or 2 into it.
     */
    HashMap uploadStatus = new HashMap();
    /**
     * Link of the uploaded zip. It stays empty until onNext sets it, and reportCollectLog reads
     * it.
     */
    String downloadUrl = "";
    private final SendResultListener callback;
    private final Context context;
    private final String startTime;
    private final String endTime;
    private final String collectId;
    /**
     * Zip built by execute, or null when no log matched or zipping threw. Every listener result
     * carries it back.
     */
    private String zipPath;


    /**
     * startTime and endTime are strings in the form "yyyy-MM-dd HH:mm:ss". packLogsBetween reads
     * them in the GMT+7 zone.
     */
    public SendLogFileHandler(String collectId, Context context, String startTime, String endTime, SendResultListener sendResultListener) {
        super(true, null, null);
        this.callback = sendResultListener;
        this.context = context;
        this.startTime = startTime;
        this.endTime = endTime;
        this.collectId = collectId;
    }

    /**
     * Returns the zip path, or null when the log directory is empty or unreadable, when no file
     * falls in the window, or when writing the zip throws.
     */
    private String packLogsBetween(String start, String end) {
        // The window bounds use this fixed zone, while the file-name stamps below go through the
        // two-argument overload of str2Long.
        TimeZone akime = TimeZone.getTimeZone("GMT+7");
        long startTime = TimeUtils.str2Long(start, "yyyy-MM-dd HH:mm:ss", akime);
        long endTime = TimeUtils.str2Long(end, "yyyy-MM-dd HH:mm:ss", akime);
        Log.i("SendLogFileHandler", "getSrcUri start:" + start + ",end:" + end + ",time start:" + startTime + ",end:" + endTime);

        String globalLogPath = FileUtil.getGlobalLogPath();
        File file = new File(globalLogPath);
        File[] files = file.listFiles();
        // File.listFiles returns null when the path is not a directory or cannot be read, so both
        // cases end here as "nothing to pack".
        if (null == files || files.length == 0) {
            return null;
        }

        List<String> filePaths = new ArrayList<>();
        for (File f : files) {
            String name = f.getName();
            if (name.startsWith("normal")) {
                // The name that getNameFromFilename returns loses its first seven characters, and
                // the rest is parsed as yyyy-MM-dd-HH-mm-ss.
                String timestampStr = FileUtil.getNameFromFilename(name).substring(7);
                long timestamp = TimeUtils.str2Long(timestampStr, "yyyy-MM-dd-HH-mm-ss");
                // Both bounds are inclusive, so a file stamped exactly at the start or the end is
                // packed.
                if (timestamp >= startTime && timestamp <= endTime) {
                    String absolutePath = f.getAbsolutePath();
                    filePaths.add(absolutePath);
                }
            }
        }
        if (filePaths.size() == 0) {
            return null;
        }
        // The name joins username, collect id, current millis and big version, e.g.
        // "<user>_<collectId>_<millis>_<version>.zip". Zips built in different milliseconds
        // therefore get different names.
        String ziFilePath = FileUtil.getGlobalCachePath()
                + AppConfigManager.getInstance().getUsername() + "_"
                + collectId + "_" + System.currentTimeMillis() + "_" + AppConfigManager.getInstance().getBigVersion() + ".zip";

        // Deleting first means any file already at this path is replaced, not appended to, before
        // the zip is written.
        FileUtil.deleteFile(ziFilePath);
        FileUtil.createNewFile(ziFilePath);
        try {
            ZipUtil.writeByApacheZipOutputStream(filePaths, ziFilePath, context.getPackageName());
            return ziFilePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a zip exception. execute treats null as a failed collection.
        return null;
    }

    /**
     * Builds the upload descriptor for the zip. Only the key depends on the cloud type; the chat
     * fields are fixed.
     */
    private AllUploadInfo buildUploadInfo(String cloudType, File uploadFile, String singleTargetJid) {
        AllUploadInfo info = new AllUploadInfo();
        info.uploadFileLen = uploadFile.length();
        info.uploadFile = uploadFile;

        switch (cloudType) {
            case "aliyun":
            case "aws":
                // For these two cloud types the key is the zip's file name unchanged.
                info.uploadKey = uploadFile.getName();
                break;
            case "qiniu":
                String uploadF = uploadFile.getName();
                // The key becomes "Android_log_" + nickname cut to 15 characters + "_" + MD5 of
                // the username-prefixed name + extension. Example: nickname "alice" and name
                // "bob_x.zip" give "Android_log_alice_<md5>.zip". Without a current user the
                // nickname part is empty, giving "Android_log__<md5>.zip".
                uploadF = AppConfigManager.getInstance().getUsername() + "_" + uploadF;
                int index = uploadF.lastIndexOf(".");
                int max_size = 15;
                if (index > 0) {
                    String displayName = "";
                    User me = UserManager.getInstance().getUserMe();
                    if (me != null) {
                        displayName = me.getNickName();
                        if (displayName.length() > max_size) {
                            displayName = displayName.substring(0, max_size);
                        }
                    }
                    uploadF = "Android_log_" + displayName + "_" + Md5Util.MD5Encode(uploadF) + uploadF.substring(index);
                }
                info.uploadKey = uploadF;
                break;
            default:
                // Any other cloud type gets the fixed key "seaweed".
                info.uploadKey = "seaweed";
                break;
        }
        // The upload is tagged as a single-chat log record aimed at the jid passed in by execute.
        info.chatType = Akeychat.ChatType.SingleChat;
        info.recordType = Akeychat.RecordType.LogRecord;
        info.attType = -1;
        info.with = singleTargetJid;
        info.isHead = false;
        return info;
    }

    /**
     * Sends url, type and collect_id as a JSON string under "msg" to the APPERROR topic. It is
     * called only from onNext, after a successful upload.
     */
    private void reportCollectLog() {
        JSONObject json = new JSONObject();
        json.put("url", downloadUrl);
        json.put("type", "collect_log");
        json.put("collect_id", collectId);
        AKCCheckPoint.aliyunLog(new HashMap<String, String>() {
            {
                put("t", "7001");
                put("msg", json.toJSONString());
            }
        }, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
    }

    /**
     * index -1 is the main cloud, and each fallback step moves to the next index. startTimestamp
     * is kept across attempts, so the reported duration covers the whole chain.
     */
    private void uploadWithFallback(AllUploadInfo uploadInfo, int index, String cloudType, long startTimestamp) {
        // This callback only records state in uploadStatus. The listener is notified from the Rx
        // observer below.
        JSONObjectRet uploadCallback = new JSONObjectRet() {
            @Override
            public void onFailure(Exception e) {
                uploadStatus.put(uploadInfo.id, 2);
            }

            @Override
            public void onSuccess(org.json.JSONObject jsonObject) {
                Attachment loads = Attachment.loads(jsonObject);
                // An attempt counts as stored only when the response parses into an Attachment
                // with a non-empty key.
                if (loads != null && !TextUtils.isEmpty(loads.getKey())) {
                    uploadStatus.put(uploadInfo.id, 1);
                } else {
                    uploadStatus.put(uploadInfo.id, 2);
                }
            }

            @Override
            public void onProcess(long l, long l1) {

            }
        };
        FileUtil.uploadFile(cloudType, uploadInfo, index, true, true, uploadStatus, null, uploadCallback)
                .subscribe(new RxObserver<UploadFileResult>() {
                    @Override
                    public void onNext(UploadFileResult uploadFileResult) {
                        // For "seaweedfs" the link is rebuilt from the returned name; other clouds
                        // return a complete link.
                        if ("seaweedfs".equals(cloudType)) {
                            downloadUrl = FileUtil.getDownloadUrlByKey(uploadFileResult.getmName());
                        } else {
                            downloadUrl = uploadFileResult.getCompleteLink();
                        }
                        Server server = AppConfigManager.getInstance().getServer();
                        // Only a success on the main cloud (index -1) calls enableMainCloud(-1) on
                        // the server config.
                        if (index == -1 && server != null) {
                            server.enableMainCloud(-1);
                        }
                        // The listener hears of success before the collection report is logged.
                        callback.onSentResult(true, zipPath, downloadUrl);
                        reportCollectLog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The failure key is cloud type plus index, e.g. "aws_-1". Only when
                        // dealUploadFailed returns true is another cloud tried.
                        if (FileUtil.dealUploadFailed(e, uploadInfo.id, cloudType + "_" + index)) {
                            Server server = AppConfigManager.getInstance().getServer();
                            if (null != server) {
                                int tempCurrentCloud = index;
                                // Next index: -1 becomes 0, and 2 becomes 3. The current cloud is
                                // disabled before the next one is looked up.
                                int currentCloudtype = tempCurrentCloud == -1 ? 0 : tempCurrentCloud + 1;
                                //禁用当前线路
                                server.disableMainCloud(tempCurrentCloud, e);
                                //获取下一个云的信息
                                CloudData currentCloud = server.getCloudDataByIndex(currentCloudtype);
                                if (currentCloud != null) {
                                    // The retry reuses the same upload info and start time. The
                                    // return skips the failure report, so only the last attempt in
                                    // the chain reports.
                                    uploadWithFallback(uploadInfo, currentCloudtype, currentCloud.getCloud_type(), startTimestamp);
                                    return;
                                }
                            }
                        }

                        //上报上传失败
                        HashMap map = new HashMap();
                        // Failure report fields: t is the cloud type value, c is "0" for the main
                        // cloud and "1" for a fallback, s is the zip size, and tt is the
                        // milliseconds since the first attempt.
                        map.put("t", Server.cloudTypeValue(cloudType) + "");
                        map.put("c", index == -1 ? "0" : "1");
                        map.put("s", uploadInfo.uploadFileLen + "");
                        map.put("e", "0");
                        map.put("res", 1 + "");
                        long endtime = System.currentTimeMillis();
                        map.put("tt", endtime - startTimestamp + "");
                        map.put("k", uploadInfo.uploadKey);
                        AKCCheckPoint.logErrorForUpload(map, String.valueOf(uploadInfo.id));

                        // A failure carries the zip path but no link.
                        callback.onSentResult(false, zipPath, null);
                    }
                });

    }

    @Override
    public void execute() {
        // The zip is built before any cloud or user check.
        zipPath = packLogsBetween(startTime, endTime);

        Server server = AppConfigManager.getInstance().getServer();
        if (null != server) {
            // Index -1 selects the main cloud's data.
            CloudData currentCloud = server.getCloudDataByIndex(-1);
            User singleWith = UserManager.getInstance().getUserMe();
            // Without a server, a main cloud or a current user, execute returns and the listener
            // is not called.
            if (null != currentCloud && singleWith != null) {
                // A missing zip is reported as a failure with a null path.
                if (zipPath == null) {
                    callback.onSentResult(false, zipPath, null);
                    return;
                }
                File uploadFile = new File(zipPath);
                // The current user's own name is used as the single-chat target.
                AllUploadInfo uploadInfo = buildUploadInfo(currentCloud.getCloud_type(), uploadFile, singleWith.getName());
                // The entry is seeded with 0 so the upload callbacks have a state to update.
                uploadStatus.put(uploadInfo.id, 0);
                // Taken once here, so the tt field covers every fallback attempt.
                long startTimestamp = System.currentTimeMillis();

                uploadWithFallback(uploadInfo, -1, currentCloud.getCloud_type(), startTimestamp);
            }
        }
    }

    @Override
    protected AKeyManager.AttachEncryptInfo getEncryptKeyInfo() {
        return null;
    }


}
