/*
 * Downloads one file over HTTP into a local path on its own thread, retrying the whole download up
 * to three times. The outcome is then posted once through a Handler to a DownloadCompleteListener.
 * run() reads fileUrl, savePath, handler and the listener, so they must be set before start().
 * getFileSrcFromUrl opens the connection and saveFile copies the response body to disk. Every
 * failure inside getFileSrcFromUrl ends as a false return rather than an exception. The
 * no-argument constructor names the thread but leaves the URL and path unset, while the
 * two-argument one keeps the default thread name.
 */
package app.firmware;

import im.utils.Log;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
* 下载固件的线程
 */
public class FirmwareDownloader extends Thread {
    private DownloadCompleteListener onDownloadCompleteListener;
    private String fileUrl;
    private String savePath;   //下载文件存放路径
    private Handler handler;

    public FirmwareDownloader(String fileUrl, String savePath) {
        this.fileUrl = fileUrl;
        this.savePath = savePath;
    }

    public FirmwareDownloader() {
        super("DownloadFirmwareThread");
    }
    /**
     * Close input stream.
     */
    public static void closeInputStream(InputStream is) {
        // A null stream is ignored, so cleanup code can call this whether or not the stream was
        // ever opened.
        if (is == null) {
            return;
        }
        try {
            is.close();
        } catch (IOException e) {
            // Close failures become unchecked; inside getFileSrcFromUrl the outer catch turns them
            // into a false result.
            throw new RuntimeException("IOException occurred. ", e);
        }
    }

    /**
     * Gets file src from an url.
     * @param fileUrl 文件地址
     * @param timeoutInMillis the timeout in millis
     * @param savePath 保存文件的路径
     * @return the file src from an url
     */
    public static boolean getFileSrcFromUrl(String fileUrl, int timeoutInMillis, String savePath) {
        // Both start as null so the catch blocks below can release whatever was opened before the
        // failure.
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            Log.i("ImageUtil", "getInputStreamFromUrl(...),download image url:" + fileUrl);
            try {
                URL u = new URL(fileUrl);  //建立一个URL对象
                conn = (HttpURLConnection) u.openConnection();  //打开一个URL连接
                // Timeouts are set only for a positive value; the read timeout is 3000 ms longer,
                // so run()'s 3000 gives 3000 ms to connect and 6000 ms per read.
                if (timeoutInMillis > 0) {
                    conn.setConnectTimeout(timeoutInMillis);
                    conn.setReadTimeout(timeoutInMillis + 3000);
                }
                // Asks the server for an uncompressed body, so the bytes written are the file's
                // own bytes.
                conn.setRequestProperty("Accept-Encoding", "identity");

                // Up to three attempts with a 300 ms pause after each; a 200 ends the loop early,
                // but a non-200 on the third attempt still falls through to reading the stream
                // below.
                for(int i =1;i<4;i++){
                    //重复连接
                    conn.connect();
                    Thread.sleep(300);
                    Log.i("DownloadFirmwareThread","connect : "+i);
                    if (conn.getResponseCode() == 200){
                        break;
                    }
                    else {
                        Log.i("DownloadFirmwareThread","reconnect : "+i);
                    }
                }
                // 文件大小不从响应中读取
                long fileSize = 0;
                Log.i("DownloadFirmwareThread","getContentLength :"+fileSize);

                is = conn.getInputStream();  //获取输入流
                FirmwareDownloader.saveFile(is,savePath);
                // True is returned only after saveFile has copied the whole body.
                return true;
            } catch (MalformedURLException e) {
                // Releases the stream and connection before rethrowing; the outer catch then
                // reports false.
                closeInputStream(is);
                conn.disconnect();
                throw new RuntimeException("MalformedURLException occurred. ", e);
            } catch (IOException e) {
                closeInputStream(is);
                conn.disconnect();
                e.printStackTrace();
                throw new RuntimeException("IOException occurred. ", e);
            }
        } catch (Exception e) {
            // 包括上面抛出的RuntimeException，统一返回失败
            e.printStackTrace();
            // Every failure, including the RuntimeExceptions rethrown above, is reported as false
            // to the caller.
            return false;
        }
    }

    /**
     * 通过输入流写入文件
     */
    public static void saveFile(InputStream is, String savePath) throws IOException {
        // With a null stream nothing is written and no file is created.
        if (is!=null){
            // Opening the output truncates any existing file at savePath.
            FileOutputStream fileOutputStream = new FileOutputStream(savePath);
            try {
            //设置读取的缓冲区大小
            byte[] buffer = new byte[1024];
            int length ;    //记录当前读取的字节数

            // read returns -1 at end of stream; writing only length bytes keeps the last short
            // chunk exact, e.g. 2500 bytes arrive as 1024, 1024 and 452.
            while ((length=is.read(buffer))!=-1){ //读取数据
                fileOutputStream.write(buffer,0,length); //向文件写入数据
            }
            } finally {
            // The finally block runs even when a read or write throws, so both streams are closed
            // on failure too.
            closeInputStream(is);  //关闭输入流
            fileOutputStream.close();  //关闭输出流
            }

        }
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public Handler getHandler() {
        return handler;
    }

    public DownloadCompleteListener getOnDownloadCompleteListener() {
        return onDownloadCompleteListener;
    }

    public String getSavePath() {
        return savePath;
    }

    @Override
    public void run() {

        // At most three download attempts, each with a 3000 ms connect timeout.
        for(int i=1;i<=3;i++){
            //下载失败三次都失败，就认为失败
            boolean success = FirmwareDownloader.getFileSrcFromUrl(fileUrl,3000,savePath);
            // 通过handler回调下载结果
            if (!success && i!=3) continue;
            // Reporting needs both a handler and a listener; the post makes the listener run on
            // the handler's thread.
            if (handler!= null && onDownloadCompleteListener !=null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadCompleteListener.onDownloadComplete(success);
                    }
                });
            break;
        }


    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnDownloadCompleteListener(DownloadCompleteListener onDownloadCompleteListener) {
        this.onDownloadCompleteListener = onDownloadCompleteListener;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
