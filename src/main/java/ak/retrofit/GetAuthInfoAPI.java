/*
 * Fetches auth info by posting login-related identifiers as query parameters. Separately, posts a
 * JSON map to a white-server check with a Host header set on each call.
 */
package ak.retrofit;

import ak.im.module.NewAuthInfoResult;
import ak.im.module.RestfulResult;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GetAuthInfoAPI {
    /**
     * No body is sent: all five values are query parameters, and a null value leaves that
     * parameter out.
     */
    @POST("app/get_auth_info")
    Observable<RestfulResult> getAuthInfo(@Query("id") String userName,
                                          @Query("xmpp_host") String xmpp_host,
                                          @Query("discovery_server_address") String serverDomain,
                                          @Query("device_resource") String device_resource,
                                          @Query("app_version") String app_version);

    /**
     * The converter serializes the map as a JSON object, and the Host argument sets that header
     * for this call only.
     */
    @Headers("Content-Type: application/json")
    @POST("openapi/mixin/risk/checkWhiteServer")
    Observable<NewAuthInfoResult> checkWhiteServer(@Body HashMap<String, String> body,@Header("Host") String host);
}
