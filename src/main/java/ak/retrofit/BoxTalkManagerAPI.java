/*
 * Retrofit endpoints for box member management, box ownership and info checks, and the life cycle
 * of links to other servers: apply, get info, operate, cancel, modify, delete and clear the
 * request count. Every call is a POST wrapped in an RxJava Observable. Three calls send form
 * fields; the rest use query parameters or no arguments. Most pass the access token explicitly as
 * a header rather than through an interceptor.
 */
package ak.retrofit;

import ak.im.module.BoxBean;
import ak.im.module.BoxInfoBean;
import ak.im.module.BoxMemberListBean;
import ak.im.module.ServerInfoReturn;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BoxTalkManagerAPI {

    /**
     * The path segment selects the member-management action. Map entries are sent as form fields,
     * each value turned into a string by Retrofit, and the reply is parsed as a member list.
     */
    @FormUrlEncoded
    @POST("app/box_usermanagement/{url}")
    Observable<BoxMemberListBean> boxMemberManager(@Header("X-Access-Token") String accessToken, @Path("url") String url, @FieldMap Map<String, Object> body);

    /**
     * Sends only the pwd form field and no access-token header.
     */
    @FormUrlEncoded
    @POST("app/check_box_owner")
    Observable<BoxInfoBean> checkBoxMaster(@Field("pwd") String newPassword);

    /**
     * No body is sent, and the timestamp travels as a query parameter even though the method is
     * POST.
     */
    @POST("app/box_info")
    Observable<BoxInfoBean> boxInfo(@Header("X-Access-Token") String accessToken, @Query("last_connect_req_time") long lastConnectReqTime);

    /**
     * Uses the same URL pattern and arguments as boxMemberManager; only the response type differs,
     * so the caller picks the bean that matches the action's reply.
     */
    @FormUrlEncoded
    @POST("app/box_usermanagement/{url}")
    Observable<BoxBean> boxMemberManagerBase(@Header("X-Access-Token") String accessToken, @Path("url") String url, @FieldMap Map<String, Object> body);


    /**
     * The two permission flags are passed as strings, and Retrofit leaves out any query parameter
     * whose value is null.
     */
    @POST("server/inter_connection/apply")
    Observable<ServerInfoReturn> applyOtherBox(@Header("X-Access-Token") String accessToken,
                                               @Query("server_id") String serverID,
                                               @Query("description") String description,
                                               @Query("allow_self_add_friend") String allowSelfAddFriend,
                                               @Query("allow_other_add_friend") String allowOtherFriend);

    /**
     * Sends only the token header, with no query parameters or body.
     */
    @POST("server/inter_connection/get_info")
    Observable<ServerInfoReturn> requestOtherBoxInfo(@Header("X-Access-Token") String accessToken);

    /**
     * Unlike most calls here, this one sends no access-token header.
     */
    @POST("server/inter_connection/get_record_info")
    Observable<ServerInfoReturn> getRecordInfo();

    /**
     * type names the operation to apply to the server given by server_id. The two flags are sent
     * alongside it in the same way as in applyOtherBox.
     */
    @POST("server/inter_connection/operate")
    Observable<ServerInfoReturn> operateOtherBox(@Header("X-Access-Token") String accessToken,
                                               @Query("server_id") String serverID,
                                               @Query("type") String operation,
                                               @Query("allow_self_add_friend") String allowSelfAddFriend,
                                               @Query("allow_other_add_friend") String allowOtherFriend);

    /**
     * Identifies the target only by server_id.
     */
    @POST("server/inter_connection/cancel")
    Observable<ServerInfoReturn> cancelOtherBox(@Header("X-Access-Token") String accessToken,
                                                @Query("server_id") String serverID);

    /**
     * Changes only the two permission flags for the server given by server_id.
     */
    @POST("server/inter_connection/mod")
    Observable<ServerInfoReturn> changeOtherBox(@Header("X-Access-Token") String accessToken,
                                                   @Query("server_id") String serverID,
                                                   @Query("allow_self_add_friend") String allowSelfAddFriend,
                                                   @Query("allow_other_add_friend") String allowOtherFriend);

    /**
     * Identifies the target only by server_id, in the same way as cancelOtherBox.
     */
    @POST("server/inter_connection/delete")
    Observable<ServerInfoReturn> deleteOtherBox(@Header("X-Access-Token") String accessToken,
                                                 @Query("server_id") String serverID);

    /**
     * Also sent without an access-token header; only server_id is passed.
     */
    @POST("server/inter_connection/clear/req_count")
    Observable<ServerInfoReturn> clearReq(@Query("server_id") String serverID);
}
