/*
 * Streams part of a file as an OkHttp request body, starting at a given byte offset and sending at
 * most contentLength bytes. It reads 2048 bytes at a time, flushes each piece to the sink and
 * reports progress to an optional listener. The declared length and media type come straight from
 * the constructor, so the caller must pass a contentLength equal to the bytes that will actually
 * be written.
 */
package ak.retrofit;

import im.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 表示一个文件上传请求的请求体内容。可以基于通道读取文件的一部分进行上传。
 */

public class ChunkFileRequestBody extends RequestBody {
    private final File file;
    private final long contentLength;
    private final boolean chunked;
    private final long offset;
    private final String mediaType;
    private final ProgressListener listener;
    /**
     * offset is the first byte of the file to send, and contentLength is the size of the window
     * that starts there.
     */
    public ChunkFileRequestBody(File file, long offset, long contentLength, boolean is_chunked, String mediatype, ProgressListener listener) {
        this.contentLength = contentLength;
        this.offset = offset;
        this.file = file;
        this.chunked = is_chunked;
        this.mediaType = mediatype;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public MediaType contentType() {
        // For a string that is not a well-formed media type, OkHttp 3 returns null here, and the
        // body is then sent without a Content-Type.
        return MediaType.parse(mediaType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            RandomAccessFile randomAccessFile = null;
            try {
                  randomAccessFile = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            }
            FileInputStream inputStream = new FileInputStream(randomAccessFile.getFD());
            source = Okio.buffer(Okio.source(inputStream));
            // the stream shares the file position, so seeking moves the read start to offset
            randomAccessFile.seek(offset);
            long total = file.length();
            Log.i("ChunkFileRequestBody", "check current offset:"+offset);
            try {
                // The window is read in pieces of at most 2048 bytes, and the last piece shrinks
                // to what remains. For example, contentLength 5000 reads 2048, 2048 and then 904.
                // With contentLength 0 the loop never runs.
                long byteCountToRead = Math.min(2048L, contentLength);
                long readDataSize = 0;
                while (readDataSize < contentLength) {
                    long read = source.read(sink.buffer(), byteCountToRead);
                    // A -1 means the file ended before the window was filled, so fewer than
                    // contentLength bytes are written.
                    if (read == -1) break;
                    readDataSize += read;
                    sink.flush();
                    byteCountToRead = Math.min(2048L, contentLength - readDataSize);
                    if (listener != null) {
                        // Progress is the absolute position in the whole file. With offset 10000,
                        // 3000 bytes sent and a 50000-byte file, this reports onLoading(50000,
                        // 13000).
                        listener.onLoading(total, offset + readDataSize);
                    }
                }
                randomAccessFile.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } finally {
            // Closing the buffered source also closes the stream on the shared descriptor.
            Util.closeQuietly(source);
        }
    }
}
