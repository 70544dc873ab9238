/*
 * Looks up third-party app info by app_id with a single GET, parsed into ThirdAppInfo.
 */
package ak.retrofit;

import ak.im.module.ThirdAppInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface QueryAppInfoAPI {
    @GET("app/query_appinfo")
    Observable<ThirdAppInfo> queryInfo(@Query("app_id") String appID);
}
