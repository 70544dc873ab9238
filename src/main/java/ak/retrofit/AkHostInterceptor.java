/*
 * Adds a Host header, fixed when the interceptor is built, to every request.
 */
package ak.retrofit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AkHostInterceptor implements Interceptor {

    private String host;
    private String tag = "AkHostInterceptor";


    public AkHostInterceptor(String host) {
        this.host = host;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // OkHttp's bridge stage fills in Host only when the request lacks one, so the value added
        // here is the one sent.
        builder.addHeader("Host", host);
        return chain.proceed(builder.build());
    }
}
