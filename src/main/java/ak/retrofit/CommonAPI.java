/*
 * Endpoints that list acceleration server IDs for an enterprise, fetch an image-check signature,
 * and submit images or a nickname body to the api/open check endpoint. Both check calls need the
 * caller to supply the X-sign and X-sign-ts header values.
 */
package ak.retrofit;

import ak.im.module.CheckImgResult;
import ak.im.module.ImageTokenResult;
import ak.im.module.ServerListBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import okhttp3.RequestBody;

public interface CommonAPI {
    @GET("app/acceleration_server_management/get_acceleration_server_id")
    Observable<ServerListBean> getServerList(@Query("enterprise_id") String enterprise_id);

    @GET("app/image_check/get_sign")
    Observable<ImageTokenResult> getImageToken(@Header("X-Access-Token") String accessToken, @Query("detection_type") String detection_type, @Query("sign_for_body") String sign_for_body);

    /**
     * Each list element is added as its own multipart part, so each part carries its own name and
     * content type.
     */
    @Multipart
    @POST("api/open")
    Observable<CheckImgResult> checkImage(@Header("X-sign") String sign, @Header("X-sign-ts") String sign_ts, @Part List<MultipartBody.Part> imageData);

    /**
     * The RequestBody is sent as it is, with its own content type, and bypasses the request
     * converters.
     */
    @POST("api/open")
    Observable<CheckImgResult> checkNickName(@Header("X-Access-Token") String accessToken,@Header("X-sign") String sign, @Header("X-sign-ts") String sign_ts, @Body RequestBody body);
}
