/*
 * Form-posts a string map to look up a user and returns the body as an untyped Object, leaving its
 * shape for the caller to interpret.
 */
package ak.retrofit;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface QueryUserNameAPI {
    @FormUrlEncoded
    @POST("app/get_user")
    Observable<Object> getUserName(@FieldMap Map<String,String> body);
}
