/*
 * Uploads files to the cloud in two steps: ask the server for an upload grant over XMPP, then send
 * the file over HTTP. uploadFile wraps everything in a deferred Observable. Its worker, upload,
 * picks the branch by cloud type, gets the grant through request, and sends the file with put or
 * postToSeaweed. The other package methods expose those same steps on their own. Each returned
 * Observable does nothing until subscribed, and every failure reaches the subscriber as an error.
 * The only shared inputs are the server config and the connection read from their managers on each
 * call.
 */
package im.utils;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import ak.im.module.AllUploadInfo;
import ak.im.module.CloudData;
import ak.im.module.Server;
import ak.im.module.UploadFileResult;
import ak.retrofit.ProgressListener;
import ak.retrofit.RetrofitUtil;
import app.smack.AliyunfsUploadTokenIQ;
import app.smack.FreeSeaweedfsUploadTokenIQ;
import app.smack.GetAwsUploadIQ;
import app.smack.SeaweedfsUploadTokenIq;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The cloud uploads of FileUtil: an upload grant is asked from the server over XMPP, then the
 * file goes to the cloud over HTTP.
 *
 * aliyun and aws: the grant is a signed URL the file is PUT to. seaweedfs: the grant is a file id
 * with one id per chunk; each chunk is posted to its id at the cloud's upload URL and a chunk
 * manifest ("cm=true") to the file id, as the SeaweedFS volume servers take them.
 */
final class CloudUploads {

    private static final String TAG = "CloudUploads";

    /** Signed upload URLs are asked for one hour. */
    private static final long SIGNED_URL_DURATION_MS = 3600L * 1000;

    private CloudUploads() {
    }

    /**
     * Nothing runs until subscription. The upload then runs on the subscriber's thread, sending
     * the grant IQ and the HTTP requests there.
     */
    static Observable<UploadFileResult> uploadFile(String cloudType, AllUploadInfo info, int cloudIndex,
                                                   boolean freeToken, boolean isBinary, Map uploadStatus,
                                                   ProgressListener listener, com.qiniu.auth.JSONObjectRet callback) {
        return Observable.fromCallable(() -> {
            if (uploadStatus != null) {
                // Records 0 under the upload's id before any network work starts.
                uploadStatus.put(info.id, 0);
            }
            try {
                UploadFileResult result = upload(cloudType, info, cloudIndex, freeToken, isBinary, listener);
                if (callback != null) {
                    org.json.JSONObject json = new org.json.JSONObject();
                    // info.uploadKey is read after upload returns, so for seaweedfs it already
                    // holds the fid that upload stored.
                    json.put("key", info.uploadKey);
                    json.put("name", result.getmName());
                    json.put("size", result.getmSize());
                    callback.onSuccess(json);
                }
                return result;
            } catch (Exception e) {
                if (callback != null) {
                    // The callback hears of the failure first; the exception is then rethrown, so
                    // the Observable errors as well.
                    callback.onFailure(e);
                }
                throw e;
            }
        });
    }

    private static UploadFileResult upload(String cloudType, AllUploadInfo info, int cloudIndex, boolean freeToken,
                                           boolean isBinary, ProgressListener listener) throws Exception {
        Server server = AppConfigManager.getInstance().getServer();
        CloudData cloud = server == null ? null : server.getCloudDataByIndex(cloudIndex);
        String bucket = cloud == null ? null : cloud.getBucket_name();
        // A cloud index of -1 gives backup false; 0 or more gives true. A missing server or cloud
        // leaves bucket null.
        boolean backup = cloudIndex >= 0;
        File file = info.uploadFile;
        // Cloud types are matched as exact strings; any other value falls through to the exception
        // below.
        if ("seaweedfs".equals(cloudType)) {
            Akeychat.GetSeaweedfsUploadTokenResponse token;
            if (freeToken) {
                token = freeSeaweedToken(info.recordType, info.uploadFileLen);
            } else {
                SeaweedfsUploadTokenIq reply = request(new SeaweedfsUploadTokenIq(info.sessionId, info.uploadFileLen, info.chatType, info.attType));
                token = reply.getmResponse();
            }
            // The fid overwrites uploadKey before the file is sent, so the callback and caller see
            // the fid as the key.
            info.uploadKey = token.getFid();
            // A null cloud here makes uploadBase fall back to the app server's upload path.
            return postToSeaweed(uploadBase(cloud), token, file, listener, AppConfigManager.getInstance().getAccessToken(), isBinary);
        }
        if ("aliyun".equals(cloudType)) {
            AliyunfsUploadTokenIQ reply = request(new AliyunfsUploadTokenIQ(info.uploadKey, SIGNED_URL_DURATION_MS, "PUT",
                    info.recordType, info.with, info.chatType, info.uploadFileLen, UserManager.getIQFromTo(info.with),
                    info.attType, backup, bucket, info.isHead));
            Akeychat.GetAliyunfsUploadTokenResponse response = reply.getmResponse();
            return put(response.getUploadUrl(), info.uploadKey, file, listener);
        }
        if ("aws".equals(cloudType)) {
            GetAwsUploadIQ reply = request(new GetAwsUploadIQ(info.uploadKey, SIGNED_URL_DURATION_MS, "PUT",
                    info.recordType, info.with, info.chatType, info.uploadFileLen, UserManager.getIQFromTo(),
                    info.attType, backup, bucket, info.isHead));
            Akeychat.GetAWSUploadUrlResponse response = reply.getmResponse();
            return put(response.getUploadUrl(), info.uploadKey, file, listener);
        }
        // The error surfaces through the Observable, like any other failure.
        throw new IOException("no upload grant for cloud type " + cloudType);
    }

    /** Sends the IQ and waits for its reply; the reply must have the request's type. */
    @SuppressWarnings("unchecked")
    private static <T extends IQ> T request(T iq) throws Exception {
        XMPPConnection connection = XmppConnectionManager.Companion.getInstance().getConnection();
        if (connection == null) {
            throw new IOException("no connection");
        }
        // The collector is created before the stanza is sent, so a reply that comes back at once
        // is still caught.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            connection.sendStanza(iq);
            // nextResult returns null when the default reply timeout passes with no reply.
            Stanza reply = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // Checking against the request's own runtime class makes a reply of any other class
            // fail with an IOException.
            if (reply == null || !iq.getClass().isInstance(reply)) {
                throw new IOException("no upload grant: " + (reply == null ? "timeout" : reply.toXML()));
            }
            return (T) reply;
        } finally {
            // Cancelling in finally removes the collector from the connection on success, timeout
            // or error alike.
            collector.cancel();
        }
    }

    /**
     * The IQ's addressing comes from the current username. A reply with no response body is an
     * IOException, so callers never get null.
     */
    private static Akeychat.GetSeaweedfsUploadTokenResponse freeSeaweedToken(Akeychat.RecordType recordType, long size) throws Exception {
        FreeSeaweedfsUploadTokenIQ reply = request(new FreeSeaweedfsUploadTokenIQ(recordType, size,
                UserManager.getIQFromTo(AppConfigManager.getInstance().getUsername()), false));
        Akeychat.GetSeaweedfsUploadTokenResponse response = reply.getmResponse();
        if (response == null) {
            throw new IOException("empty seaweedfs grant");
        }
        return response;
    }

    static Observable<Akeychat.GetSeaweedfsUploadTokenResponse> getFreeSeaWeedUploadResource(Akeychat.RecordType recordType, long size) {
        return Observable.fromCallable(() -> freeSeaweedToken(recordType, size));
    }

    /**
     * These standalone grant requests always pass attType -1, backup false, no bucket and isHead
     * false. Only the caller's own arguments vary.
     */
    static Observable<Akeychat.GetAliyunfsUploadTokenResponse> getAliyunFsUploadResource(String key, long expiration, String httpMethod,
                                                                                       Akeychat.RecordType recordType, String receiver,
                                                                                       Akeychat.ChatType chatType, long size) {
        return Observable.fromCallable(() -> {
            AliyunfsUploadTokenIQ reply = request(new AliyunfsUploadTokenIQ(key, expiration, httpMethod, recordType, receiver,
                    chatType, size, UserManager.getIQFromTo(receiver), -1, false, null, false));
            Akeychat.GetAliyunfsUploadTokenResponse response = reply.getmResponse();
            if (response == null) {
                throw new IOException("empty aliyun grant");
            }
            return response;
        });
    }

    static Observable<Akeychat.GetAWSUploadUrlResponse> getS3UploadResource(String key, long expiration, String httpMethod,
                                                                           Akeychat.RecordType recordType, String receiver,
                                                                           Akeychat.ChatType chatType, long size) {
        return Observable.fromCallable(() -> {
            GetAwsUploadIQ reply = request(new GetAwsUploadIQ(key, expiration, httpMethod, recordType, receiver,
                    chatType, size, UserManager.getIQFromTo(), -1, false, null, false));
            Akeychat.GetAWSUploadUrlResponse response = reply.getmResponse();
            if (response == null) {
                throw new IOException("empty s3 grant");
            }
            return response;
        });
    }

    /**
     * The grant must already be known. Nothing is requested over XMPP here; the file is only PUT
     * to the given URL.
     */
    static Observable<UploadFileResult> putToSignedUrl(String uploadUrl, String key, File file, ProgressListener listener) {
        return Observable.fromCallable(() -> put(uploadUrl, key, file, listener));
    }

    static Observable<UploadFileResult> uploadToSeaweed(Akeychat.GetSeaweedfsUploadTokenResponse token, File file,
                                                        ProgressListener listener, String accessToken, boolean isBinary) {
        return Observable.fromCallable(() -> {
            Server server = AppConfigManager.getInstance().getServer();
            // The lookup is fixed at index -1. If that gives no cloud or no upload URL, the app
            // server path is used.
            CloudData cloud = server == null ? null : server.getCloudDataByIndex(-1);
            return postToSeaweed(uploadBase(cloud), token, file, listener, accessToken, isBinary);
        });
    }

    /**
     * A new client is built on every call, from the URL and access token given.
     */
    private static OkHttpClient client(String url, String accessToken) {
        return HttpURLTools.getOkHttpClientBuilder(url, accessToken, false).build();
    }

    /** PUTs the file; the result names the key, the size and the URL without its signature. */
    private static UploadFileResult put(String uploadUrl, String key, File file, ProgressListener listener) throws IOException {
        // Fails before any request is built when the grant carries no URL.
        if (TextUtils.isEmpty(uploadUrl)) {
            throw new IOException("empty upload url");
        }
        RequestBody body = RetrofitUtil.generateFileRequestBody(file, listener, MediaType.parse("application/octet-stream"));
        Request request = new Request.Builder().url(uploadUrl).put(body).build();
        // try-with-resources closes the response. Only the status code is checked and the body is
        // never read.
        try (Response response = client(uploadUrl, null).newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("upload failed, code " + response.code());
            }
        }
        UploadFileResult result = new UploadFileResult();
        result.setmName(key);
        result.setmSize(file.length());
        int query = uploadUrl.indexOf('?');
        result.setCompleteLink(query < 0 ? uploadUrl : uploadUrl.substring(0, query));
        return result;
    }

    /** The upload URL of a seaweedfs cloud, or the app server's upload path. */
    private static String uploadBase(CloudData cloud) {
        if (cloud != null && !TextUtils.isEmpty(cloud.getUpload_url())) {
            return cloud.getUpload_url();
        }
        Server server = AppConfigManager.getInstance().getServer();
        return "https://" + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/app/seaweedfsupload?fid=";
    }

    private static String fidUrl(String base, String fid) {
        if (base.endsWith("=")) {
            return base + fid;
        }
        return base.endsWith("/") ? base + fid : base + "/" + fid;
    }

    private static UploadFileResult postToSeaweed(String base, Akeychat.GetSeaweedfsUploadTokenResponse token, File file,
                                                  ProgressListener listener, String accessToken, boolean isBinary) throws IOException {
        // The last part is always posted as the manifest. Each earlier part i goes to chunk fid i
        // of the grant.
        List<MultipartBody.Part> parts = RetrofitUtil.splitFileToMultipartBodies(token, file, listener, isBinary);
        if (parts == null) {
            throw new IOException("nothing to upload");
        }
        OkHttpClient client = client(base, accessToken);
        // Chunks are posted one at a time, in order. The first failure throws, so the later chunks
        // and the manifest are never sent.
        for (int i = 0; i < parts.size() - 1; i++) {
            post(client, fidUrl(base, token.getChunkfidList(i)), parts.get(i));
        }
        String manifestUrl = fidUrl(base, token.getFid());
        manifestUrl += (manifestUrl.contains("?") ? "&" : "?") + "cm=true";
        // With a single part the loop above posts nothing, and that one part goes to the file id
        // as the manifest.
        post(client, manifestUrl, parts.get(parts.size() - 1));
        UploadFileResult result = new UploadFileResult();
        // The fid names the file. No complete link is set, unlike put.
        result.setmName(token.getFid());
        result.setmSize(file.length());
        return result;
    }

    private static void post(OkHttpClient client, String url, MultipartBody.Part part) throws IOException {
        // Each part goes out in its own form body. Any non-2xx status throws, with the URL in the
        // message.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addPart(part).build();
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("seaweedfs upload failed, code " + response.code() + ", " + url);
            }
        }
        Log.i(TAG, "uploaded part to " + url);
    }
}
