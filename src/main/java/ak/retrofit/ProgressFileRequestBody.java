/*
 * Streams a file as an OkHttp request body, copying it into the sink in pieces of at most 2048
 * bytes and reporting the running byte count to the optional listener after each piece. The length
 * is captured once at construction for contentLength, while writeTo reads it again from the file,
 * so the two agree only if the file does not change in between.
 */
package ak.retrofit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class ProgressFileRequestBody extends RequestBody
{
    private final File file;
    private final long fileLength;
    private final ProgressListener listener;

    public ProgressFileRequestBody(File file, ProgressListener listener)
    {
        this.file = file;
        this.fileLength = file.length();
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return fileLength;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Declared outside the try so the finally block can close the source even when reading
        // fails.
        BufferedSource source = null;
        try {
            //以只读方式打开文件
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                throw e;
            }
            //开始向服务器上传文件
            source = Okio.buffer(Okio.source(new FileInputStream(randomAccessFile.getFD())));
            Buffer buf = sink.buffer();
            //上传总进度
            long totalRead = 0;
            //文件指针移动到文件的第 0 个字节处，即文件开头
            randomAccessFile.seek(0);
            //获取当前上传的文件的总字节数
            long fileLength = file.length();
            try {
                //最多写入2048个字节
                long readCount = Math.min(2048, fileLength);
                while (totalRead < fileLength) {
                    //从文件读入 sink 的缓冲区
                    long read = source.read(buf, readCount);
                    // A -1 means the stream ended before the expected length, so the loop stops
                    // early instead of spinning.
                    if (read == -1) {
                        break;
                    }
                    //增加总读取量
                    totalRead += read;
                    // Flushing after each piece pushes the bytes out before the listener is
                    // called, so the reported progress follows what has reached the sink.
                    sink.flush();
                    //最多写入2048个字节
                    readCount = Math.min(2048, fileLength - totalRead);
                    //回调接口
                    if (listener != null) {
                        listener.onLoading(fileLength, totalRead);
                    }
                }
                randomAccessFile.close();
            } catch (Exception e) {
                throw e;
            }
        } finally {
            Util.closeQuietly(source);
        }
    }
}
