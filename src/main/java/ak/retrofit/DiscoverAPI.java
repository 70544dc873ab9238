/*
 * Discovery lookups against a relative path chosen by the caller. One emits the response body as a
 * String, the other a parsed BoxBean.
 */
package ak.retrofit;

import ak.im.module.BoxBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DiscoverAPI {
    @GET("{url}")
    Observable<String> discoverServer(@Path("url") String url, @Query("server_domain") String serverDomain);

    @GET("{url}")
    Observable<BoxBean> discoverBox(@Path("url") String url,@Query("serverId") String serverId);
}
