/*
 * OkHttp interceptor that re-sends a request until a response is successful, making at most
 * maxRetries + 1 attempts. With maxRetries of 0 it proceeds once and skips the retry logic.
 */
package ak.retrofit;

import im.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 重试拦截器
 */
public class RetryInterceptor implements Interceptor {
    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    private String TAG = "RetryInterceptor";

    /** 最大重试次数 **/
    private final int maxRetries;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        int retryCount = 0;
        if(maxRetries != 0) {
            // Both an IOException, which leaves response null, and an unsuccessful response
            // trigger another attempt. With maxRetries 2, attempts run at counts 0, 1 and 2. An
            // IOException on the attempt at count 2 is rethrown. Otherwise the loop breaks at
            // count 3 and returns the last unsuccessful response.
            while (response == null || (!response.isSuccessful())) {
                //满足条件停止重试
                if (retryCount > maxRetries) break;
                if(retryCount > 0) {
                    Log.i(TAG, "lwxtest retry time:" + retryCount);
                }
                if (response != null) {
                    // The previous unsuccessful response is closed before the next attempt so its
                    // resources are released.
                    response.close();
                    response = null;
                }
                try {
                    response = chain.proceed(request);
                } catch (IOException e) {
                    /** 如果到了最后一次, 那么抛出异常给调用者处理 **/
                    if (maxRetries == retryCount) {
                        throw e;
                    }
                }
                retryCount++;
            }
        } else {
            response = chain.proceed(request);
        }
        return response;
    }
}
