package im.sdk.manager;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Stanza;

import ak.im.module.EnterpriseInfo;
import app.smack.FreeQiniuUploadTokenIQ;
import app.smack.UploadTokenIQ;
import im.utils.Log;

/**
 * Qiniu upload tokens, asked from the server over XMPP: "uploadtoken" for files sent in a chat,
 * "freeqiniuuploadtoken" for files that belong to no chat (approval signatures and the like). The
 * policy scope is the enterprise's Qiniu file bucket. A failed request gives null, so the upload
 * that needs the token fails.
 */
public class TokenManager {

    private static final String TAG = "TokenManager";

    /** Tokens are asked for one hour. */
    private static final long TOKEN_DURATION_MS = 3600L * 1000;

    private static final TokenManager singleton = new TokenManager();

    private TokenManager() {
    }

    public static TokenManager getSingleton() {
        return singleton;
    }

    /** A token to upload a file of {@code size} bytes sent to {@code receiver} (null: no chat). */
    public String getUploadToken(String receiver, Akeychat.ChatType chatType, long size,
                                 boolean usingBackupStorage, String bucketName, int attType) {
        try {
            Stanza reply = XmppConnectionManager.Companion.getInstance().sendIQDirectly(
                    new UploadTokenIQ(TOKEN_DURATION_MS, qiniuBucket(), receiver, chatType, size,
                            UserManager.getIQFromTo(receiver), usingBackupStorage, bucketName, attType));
            if (reply instanceof UploadTokenIQ) {
                return tokenOf(((UploadTokenIQ) reply).getmResponse());
            }
            Log.w(TAG, "no upload token:" + (reply == null ? "null" : reply.toXML()));
        } catch (Exception e) {
            Log.w(TAG, "get upload token failed:" + e.getMessage());
        }
        return null;
    }

    /** A token to upload a file of {@code size} bytes that belongs to no chat, of kind {@code recordType}. */
    public String getFreeQiNiuUploadToken(Akeychat.RecordType recordType, long size) {
        try {
            Stanza reply = XmppConnectionManager.Companion.getInstance().sendIQDirectly(
                    new FreeQiniuUploadTokenIQ(TOKEN_DURATION_MS, qiniuBucket(), recordType, size,
                            UserManager.getIQFromTo(), false, null, false));
            if (reply instanceof FreeQiniuUploadTokenIQ) {
                return tokenOf(((FreeQiniuUploadTokenIQ) reply).getmResponse());
            }
            Log.w(TAG, "no free upload token:" + (reply == null ? "null" : reply.toXML()));
        } catch (Exception e) {
            Log.w(TAG, "get free upload token failed:" + e.getMessage());
        }
        return null;
    }

    private static String tokenOf(Akeychat.GetUploadToketResponse response) {
        if (response == null) {
            return null;
        }
        if (response.getResult().getReturnCode() != 0) {
            Log.w(TAG, "upload token refused:" + response.getResult().getDescription());
            return null;
        }
        return TextUtils.isEmpty(response.getToken()) ? null : response.getToken();
    }

    private static String qiniuBucket() {
        EnterpriseInfo info = EnterpriseManager.getInstance().getCurrentEnterpriseInfo();
        return info == null || info.fileBucketName == null ? "" : info.fileBucketName;
    }
}
