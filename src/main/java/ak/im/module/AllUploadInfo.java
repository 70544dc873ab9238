package ak.im.module;

import android.net.Uri;

import com.asim.protobuf.Akeychat;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One file to upload to the file cloud: the (possibly encrypted) file and its key there, what it
 * belongs to (chat, peer, session, record type, attachment type), image size for thumbnails and
 * the kind of file for upload statistics. Each info gets its own id, used to track its upload.
 */
public class AllUploadInfo {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public final int id = NEXT_ID.getAndIncrement();
    public File uploadFile;
    public long uploadFileLen;
    public long originFileLen;
    public String uploadKey;
    public String qiNiuKey;
    public String absolutePath;
    public Uri uri;
    public Akeychat.ChatType chatType;
    public Akeychat.RecordType recordType;
    public String with;
    public String sessionId;
    public int attType;
    public int type;
    public int width;
    public int height;
    public boolean isHead;
    public boolean isThumb;
    public boolean isEncrypted;
    public MetricFileType metricFileType;

    /**
     * Kind of file, for the upload statistics.
     */
    public enum MetricFileType {
        IMAGE_ORIGINAL,
        IMAGE_THUMB,
        VIDEO,
        AUDIO,
        FILE
    }

    @Override
    public String toString() {
        return "AllUploadInfo{id=" + id + ", key=" + uploadKey + ", len=" + uploadFileLen + ", type=" + type + ", with="
                + with + "}";
    }
}
