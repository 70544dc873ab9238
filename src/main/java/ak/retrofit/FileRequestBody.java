/*
 * Uploads a whole file as a request body in 2048-byte reads. After each read it flushes the sink
 * and reports bytes sent against the file's length to an optional listener. The declared length
 * and content type are taken from the wrapped delegate body, not from the file.
 */
package ak.retrofit;

import im.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 表示一个文件上传请求的请求体内容，上传时回调进度。
 *
 */
public class FileRequestBody extends RequestBody {
    private ProgressListener listener;
    MediaType mediaType;
    File file;
    long length;
    private RequestBody delegate;

    /**
     * 给文件上传请求添加一个上传监听器。
     * @param mprogressLisener 上传监听器，表示当前所处文件上传状态的变化。
     */
    public FileRequestBody(RequestBody body, ProgressListener mprogressLisener, long length,MediaType mediatype,File file){
        this.length = length;
        this.file = file;
        delegate = body;
        this.mediaType = mediatype;
        this.listener = mprogressLisener;
    }
    @Override
    public long contentLength() throws IOException {
        Log.i("FileRequestBody"," check leng:"+file.length()+","+delegate.contentLength());
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            source = Okio.buffer(Okio.source(inputStream));
            long readDataSize = 0;
            long total = file.length();
            long read;
            try {
                // For example, a 5000-byte file gives reads of 2048, 2048 and 904, each followed
                // by a progress call.
                while ((read = source.read(sink.buffer(), 2048L)) != -1) {
                    readDataSize += read;
                    sink.flush();
                    if (listener != null) listener.onLoading(total, readDataSize);
                }
            }catch (Exception e){
                e.printStackTrace();
                // IOExceptions are rethrown unchanged. Anything else is wrapped so that it fits
                // the writeTo signature.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }finally {
            // The file stream is closed whether or not the upload succeeded.
            Util.closeQuietly(source);
        }
    }
}
