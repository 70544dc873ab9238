/*
 * OkHttp interceptor that adds an Accept-Language header, whose value comes from
 * AkeyChatUtils.getLan(true), to every request it sees. It can be used through a lazily created
 * shared instance or through the public constructor.
 */
package ak.retrofit;

import im.utils.AkeyChatUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AcceptLanguageInterceptor implements Interceptor {

    private static volatile AcceptLanguageInterceptor instance;
    private String tag = "AcceptLanguageInterceptor";
    private int counter;

    public AcceptLanguageInterceptor() {
        counter = 0;
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock mean
     * this accessor creates at most one instance, even when threads race on first use.
     */
    public static AcceptLanguageInterceptor getLanguageInterceptor() {
        if (instance == null) {
            synchronized (AcceptLanguageInterceptor.class) {
                if (instance == null) {
                    instance = new AcceptLanguageInterceptor();
                }
            }
        }
        return instance;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // addHeader appends rather than replaces, so a request that already carries
        // Accept-Language will leave with two values.
        builder.addHeader("Accept-Language", AkeyChatUtils.getLan(true));
        return chain.proceed(builder.build());
    }
}
