/*
 * Adds an X-Access-Token header to each request passing through the OkHttp chain. The token is
 * kept in a public mutable field and read at intercept time.
 */
package ak.retrofit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AccessTokenInterceptor implements Interceptor {
    private static volatile AccessTokenInterceptor instance;
    public String accessToken;
    private String tag = "AccessTokenInterceptor";

    public AccessTokenInterceptor(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The argument is used only when the shared instance is first created. Later calls return that
     * same instance with its existing token, so a new token must be assigned to accessToken
     * directly.
     */
    public static AccessTokenInterceptor getAccessTokenInterceptor(String accessToken) {
        if (instance == null) {
            synchronized (AcceptLanguageInterceptor.class) {
                if (instance == null) {
                    instance = new AccessTokenInterceptor(accessToken);
                }
            }
        }
        return instance;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // OkHttp rejects a null header value, so accessToken must be set before any request runs.
        builder.addHeader("X-Access-Token", accessToken);
        return chain.proceed(builder.build());
    }
}
