/*
 * Proceeds with each request and reports a file name to the listener, taken from the filename=
 * part of Content-Disposition or else from the default name. It then swaps the body for a
 * DownloadProgressResponseBody, so that later reads report progress under this interceptor's URL.
 * Both happen once for every response that passes through, whatever its status code.
 */
package ak.retrofit;

import app.callback.FileTransferListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 此处的拦截器用于拦截对于文件下载的请求。提取出Content-Disposition字段，并解析出文件名。
 * 用户注册文件下载的监听器。传入服务器收到的原始文件名称。
 */
public class FileNameInterceptor implements Interceptor {
    private FileTransferListener listener;
    private String url;
    private String defaultFileName;
    /**
     * No fallback name, so a response without a filename= part reports null.
     */
    public FileNameInterceptor(FileTransferListener mlistener,String download_url){
        this(mlistener,download_url,null);
    }

    public FileNameInterceptor(FileTransferListener mlistener, String download_url, String downloadFileName){
        listener = mlistener;
        url = download_url;
        defaultFileName = downloadFileName;
    }

    public String getDownloadUrl(){
        return url;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String filename = null;
        Response realResponse = chain.proceed(chain.request());

        String headerField = realResponse.header("Content-Disposition");
        if(headerField != null) {
            // For example, 'attachment; filename="a=b.pdf"' splits on ';', and the second part
            // trimmed starts with filename=. Splitting at the first '=' keeps 'a=b.pdf' whole, and
            // the surrounding quotes are then stripped. A filename*= part does not match this
            // prefix and is skipped.
            String[] headFiledArrays = headerField.split(";");
            for (String headStr : headFiledArrays) {
                if (headStr.trim().startsWith("filename=")) {
                    String[] fileNames = headStr.split("=", 2);
                    String originalFileName = fileNames[1];
                    int startIndex = 0;
                    if (originalFileName.startsWith("\"")) {
                        startIndex = 1;
                    }
                    int endIndex = originalFileName.length();
                    if (originalFileName.endsWith("\"")) {
                        endIndex = originalFileName.length() - 1;
                    }
                    filename = originalFileName.substring(startIndex, endIndex);
                    break;
                }
            }
            // A header with no filename= part also falls back to the default name.
            if (filename == null) filename = defaultFileName;
            listener.receiveFileName(filename);
        }else{
            listener.receiveFileName(defaultFileName);
        }
        // The length is read from the network response, which is null when the response came from
        // the cache. In that case progress depends on the body's own length.
        Response network = realResponse.networkResponse();
        String length=null;
        if(network!=null) length = network.header("Content-Length");
        return realResponse.newBuilder()
                .body(new DownloadProgressResponseBody(realResponse.body(), listener,getDownloadUrl(),length))
                .build();
    }
}
