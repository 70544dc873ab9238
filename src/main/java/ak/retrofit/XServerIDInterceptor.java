/*
 * Adds an X-AK-Server-ID header to every request. The header value comes from a shared instance
 * whose server ID the accessor overwrites whenever a different one is passed.
 */
package ak.retrofit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class XServerIDInterceptor implements Interceptor {
    private static volatile XServerIDInterceptor instance;
    public String serverId;
    private String tag = "AKXServerIDInterceptor";

    public XServerIDInterceptor(String serverId) {
        this.serverId = serverId;
    }

    /**
     * The first call builds the instance. After that, a different serverId replaces the stored
     * one, so every client sharing the instance switches IDs. A null argument on a later call
     * throws NullPointerException from equals.
     */
    public static XServerIDInterceptor getXServerIDInterceptor(String serverId) {
        if (instance == null) {
            synchronized (XServerIDInterceptor.class) {
                if (instance == null) {
                    instance = new XServerIDInterceptor(serverId);
                }
            }
        } else if (!serverId.equals(instance.serverId)) {
            instance.serverId = serverId;
        }
        return instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // serverId is read on each request, so a change made by the accessor applies to requests
        // sent after it.
        builder.addHeader("X-AK-Server-ID", serverId);
        return chain.proceed(builder.build());
    }
}
