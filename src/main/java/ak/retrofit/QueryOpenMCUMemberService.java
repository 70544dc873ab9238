/*
 * Fetches the members of a call identified by callId and returns a generic ApiResult.
 */
package ak.retrofit;

import app.smack.ApiResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface QueryOpenMCUMemberService {
    @GET("app/get_openmcu_members")
    public Observable<ApiResult> getMUCMembers(@Query("callId") String callID);
}
