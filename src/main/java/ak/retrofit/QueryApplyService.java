/*
 * Queries apply-user requests by phone number and ID card number, both sent as GET query
 * parameters, and returns an ApplyResult.
 */
package ak.retrofit;

import ak.im.module.ApplyResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface QueryApplyService {
    @GET("app/queryapplyuserrequest")
    Observable<ApplyResult> getApplyInfoList(@Query("phonenumber") String phone_number, @Query("id_card") String id_card);
}
