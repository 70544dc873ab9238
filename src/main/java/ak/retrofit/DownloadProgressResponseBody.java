/*
 * Wraps a downloaded response body so that every read through source() reports the running byte
 * count, the total size and the URL to a listener. The total is the wrapped body's content length.
 * When that is -1, the length string parsed at construction is used instead, and no progress is
 * reported while neither value is positive.
 */
package ak.retrofit;

import android.text.TextUtils;

import app.callback.FileTransferListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 重写下载的ResponseBody，在获取到数据流的时候，调用回调监听，返回当前获取的文件大小。
 */
public class DownloadProgressResponseBody extends ResponseBody {
    private FileTransferListener progressListener;
    private ResponseBody body;
    private BufferedSource source;
    private String url;
    private String TAG="DownloadProgressResponseBody";
    private long totalLength;
    /**
     * An empty or non-numeric length leaves totalLength at 0, which turns progress off whenever
     * the body's own length is unknown.
     */
    public DownloadProgressResponseBody(ResponseBody body, FileTransferListener proglisteners ,String url,String length) {
        this.body = body;
        this.progressListener = proglisteners;
        this.url = url;
        if(!TextUtils.isEmpty(length)){
            try {
                totalLength = Long.parseLong(length);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public long contentLength() {
        if(body == null ) return -1;
        return body.contentLength();
    }


    @Override
    public MediaType contentType() {
        if(body == null) return null;
        return body.contentType();
    }


    @Override
    public BufferedSource source() {
        // The wrapping source is built lazily and cached, so repeated calls share one byte count.
        if(source==null){
            source = Okio.buffer(source(body.source()));
        }
        return source;
    }
    private Source source(Source source){
        return new ForwardingSource(source) {
            public long bytesRead=0;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesReadCurrent = super.read(sink,byteCount);
                // The -1 at end of stream adds nothing, so after the last read bytesRead holds the
                // final total.
                bytesRead += (bytesReadCurrent != -1 ? bytesReadCurrent : 0);
                if(progressListener!=null) {
                    long contLength = contentLength();
                    // For example, if the body reports -1, the header gave "4096" and 1024 bytes
                    // have been read, the listener gets (1024, 4096, url).
                    if (contLength == -1) contLength = totalLength;
                    if (contLength > 0) progressListener.onRecvProgress(bytesRead, contLength, url);
                }
                return bytesReadCurrent;
            }
        };
    }
}
