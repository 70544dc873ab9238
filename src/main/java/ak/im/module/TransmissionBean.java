/*
 * Holds the mutable state of one file upload or download as public fields: status, progress, size,
 * server ids, URLs, keys and a local path or Uri.
 */
package ak.im.module;

import android.net.Uri;

public class TransmissionBean {
    /**
     * Codes 1 to 4 describe uploads and 5 to 9 downloads; status starts at 0, which matches none
     * of them until assigned.
     */
    public static final int WAITING_UPLOAD = 1;
    public static final int UPLOADING = 2;
    public static final int UPLOAD_COMPLETE = 3;
    public static final int UPLOAD_FAILED = 4;
    public static final int UNDOWNLOAD = 5;
    public static final int DOWNLOADING = 6;
    public static final int DOWNLOAD_COMPLETE = 7;
    public static final int DOWNLOAD_FAILED = 8;
    public static final int WAITING_DOWNLOAD = 9;

    public String one_key;
    public String id;
    public String name;
    public int status;
    public int progress;
    public long startTime;
    public long fileSize;

    public String fid;
    public String thumbFid;
    public String thumbnailPath;

    public String url;
    public String fileKey;
    public String thumbKey;
    public String urlMd5;
    public String localPath;
    public Uri localUri;

    public String serverId;

    /**
     * Builds one_key from the current time in milliseconds and the hash code, for example time
     * 1000 and hash 42 give "1000_42"; hashCode is not overridden here, so two beans made in the
     * same millisecond share a key only if their identity hashes also match.
     */
    public TransmissionBean(){
        one_key = System.currentTimeMillis()+"_"+hashCode();
    }

    @Override
    public String toString() {
        return "TransmissionBean{" +
                "one_key='" + one_key + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", progress=" + progress +
                ", startTime=" + startTime +
                ", fileSize=" + fileSize +
                ", fid='" + fid + '\'' +
                ", thumbFid='" + thumbFid + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", url='" + url + '\'' +
                ", fileKey='" + fileKey + '\'' +
                ", thumbKey='" + thumbKey + '\'' +
                ", urlMd5='" + urlMd5 + '\'' +
                ", localPath='" + localPath + '\'' +
                ", localUri=" + localUri +
                ", serverId='" + serverId + '\'' +
                '}';
    }
}
