/*
 * Retrofit interface that posts a multipart form to a relative path chosen by the caller and emits
 * the parsed RestfulResult through an RxJava Observable.
 */
package ak.retrofit;

import ak.im.module.RestfulResult;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

import okhttp3.RequestBody;

public interface AccountApplyService {
    /**
     * Each map entry becomes one multipart part named by its key.
     */
    @Multipart
    @POST("{url}")
    public Observable<RestfulResult> apply(@Path("url") String url, @PartMap Map<String, RequestBody> params);
}
