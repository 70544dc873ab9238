/*
 * Declares the Retrofit service for the app's main server. It covers upgrade rules, node lists,
 * password reset and sign-up with SMS codes, and workflow creation and approval. It also covers
 * discovery, speed tests, fraud tips and statistics reporting. Retrofit builds the implementation
 * from these annotations, and each method returns an RxJava Observable or Flowable that sends its
 * request when subscribed. Paths are relative, so they resolve against the base URL the Retrofit
 * instance was built with. Several POST methods take a @QueryMap, which puts their values in the
 * URL query string rather than in the request body.
 */
package ak.network;

import ak.im.module.ApprovalDetailsBean;
import ak.im.module.ApprovalListBean;
import ak.im.module.BaseReturn;
import ak.im.module.CaptchaPrecheckData;
import ak.im.module.ParallelApprovalPermission;
import ak.im.module.RequestSignUpResult;
import ak.im.module.ResetPwdData;
import ak.im.module.SystemFraudTipData;
import ak.im.module.UpdateResult;
import ak.im.module.WorkflowCreateResult;
import ak.im.module.WorkflowData;
import ak.retrofit.NodeInfoListResult;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.annotations.Nullable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import okhttp3.ResponseBody;
import okhttp3.RequestBody;

import api.ApiResponse;

public interface AKApi {
    /**
     * The configured converter serializes the Map, and the fixed header marks the body as JSON.
     */
    @POST("app/client_upgrade/get_rule")
    @Headers("Content-Type: application/json")
    Observable<UpdateResult> getUpdateRole(@Body Map<String, Object> body);

    /**
     * The caller builds the RequestBody, so the caller also picks its encoding and media type.
     */
    @POST("omCenterJava/nodeInfo/list")
    Observable<NodeInfoListResult> updateNodes(@Body RequestBody requestBodies);

    @POST("app/new_reset_pwd")
    Flowable<ResetPwdData> resetPwd(@QueryMap Map<String, String> body);

    @POST("app/reset_pwd_req")
    Flowable<ResetPwdData> getSMSCodeForResetPassword(@QueryMap Map<String, String> body);

    /**
     * Uses the same path as getSMSCodeForResetPassword but with GET and no parameters, so only the
     * HTTP method tells the two calls apart.
     */
    @GET("app/reset_pwd_req")
    Flowable<ResetPwdData> getReqIdForResetPassword();

    @POST("app/reset_pwd_check_smscode")
    Flowable<ResetPwdData> verifySMSCodeForResetPwd(@QueryMap Map<String, String> body);

    /**
     * Shares its path with doSignUp, which uses POST, and the two parse their replies into
     * different types.
     */
    @GET("app/register_user")
    Flowable<RequestSignUpResult> signUp(@QueryMap Map<String, String> params);

    @POST("app/register_user")
    Flowable<ApiResponse> doSignUp(@QueryMap Map<String, String> params);

    /**
     * The caller's md5 value is sent as the result_md5 query parameter.
     */
    @GET("app/new_query_workflowdefine")
    Observable<WorkflowData> getNewWorkflowData(@Query("result_md5") String md5);

    /**
     * Wrapping in Response<ResponseBody> gives the caller the status code, the headers and the raw
     * body with no conversion step.
     */
    @GET("detect")
    Observable<Response<ResponseBody>> speedTest();

    /**
     * Returns the raw response, as speedTest does, so the caller handles the status code and
     * parses the body itself.
     */
    @GET("discovery")
    Observable<Response<ResponseBody>> queryDiscoverInstance(@QueryMap Map<String, String> body);

    /**
     * Sends a caller-built body and gets the raw response back.
     */
    @POST("app/discovery_error")
    Observable<Response<ResponseBody>> upLoadDiscoverError(@Body RequestBody requestBodies);

    @POST("app/abnormal")
    Observable<Response<ResponseBody>> upLoadException(@Body RequestBody requestBodies);

    @POST("app/register_verify_smscode")
    Flowable<ApiResponse> verifySMSCodeForSignUp(@QueryMap Map<String, String> body);

    /**
     * The map is serialized by the converter as the request body.
     */
    @POST("app/report")
    Observable<BaseReturn> postStatistics(@Body Map<String, Object> map);

    @GET("app/get_fraud_warm")
    Observable<SystemFraudTipData> getSystemFraudTip(@QueryMap Map<String, Object> body);

    /**
     * The workflow id is sent as the workflowid query parameter.
     */
    @GET("app/getworkflowpermission")
    Observable<ParallelApprovalPermission> checkSignPermission(@Query("workflowid") String workflowId);


    /**
     * 查询审批列表
     */
    @GET("app/workflowlist")
    Observable<ApprovalListBean> getApprovalList(@Query("type") String type,
                                                 @Query("firstworkflowid") @Nullable String justLoadedMaxId,
                                                 @Query("count") int count,
                                                 @Query("support_parallel") boolean isSupportParallel);

    /**
     * 查询审批详细
     */
    @GET("app/workflowquery")
    Observable<ApprovalDetailsBean> getApprovalDetails(@Query("workflowid") String approvalId,
                                                       @Query("support_parallel") boolean isSupportParallel);

    /**
     * 审批处理
     */
    @FormUrlEncoded
    @POST("app/workflowcreatorprocess")
    Observable<ApprovalDetailsBean> creatorProgress(@Field("workflowid") String workflowId,
                                                    @Field("operate") String action,
                                                    @QueryMap Map<String, String> map);

    /**
     * 审批操作
     */
    @POST("app/workflowoperatorprocessnormalsequence")
    Observable<ApiResponse> operateForStepByStep(@QueryMap Map<String, String> body);

    @FormUrlEncoded
    @POST("app/workflowoperatorprocess")
    Observable<ApiResponse> opeatorProgress(@FieldMap Map<String, String> body);

    /**
     * A multipart POST where the map travels in the URL query and the approvaldata part carries
     * the caller's RequestBody.
     */
    @Multipart
    @POST("app/workflowoperatorprocesssequence")
    Observable<ApiResponse> submitStepByStepSignatureData(@QueryMap Map<String, String> body,
                                                          @Part("approvaldata") RequestBody requestBodies);

    /**
     * The same shape as submitStepByStepSignatureData, but it posts to the parallel processing
     * path.
     */
    @Multipart
    @POST("app/workflowoperatorprocessparallel")
    Observable<ApiResponse> submitSignatureData(@QueryMap Map<String, String> body,
                                                @Part("approvaldata") RequestBody requestBodies);

    @POST("app/workflowcreate")
    Observable<WorkflowCreateResult> createWorkflowData(@QueryMap Map<String, String> body);

    /**
     * The v2 sign-up sends a JSON body, whereas signUp and doSignUp send query parameters.
     */
    @POST("app/register_user_v2")
    @Headers("Content-Type: application/json")
    Flowable<RequestSignUpResult> signUpV2(@Body Map<String, Object> body);

    /**
     * The map goes to the server as a JSON body.
     */
    @POST("app/captcha_precheck")
    @Headers("Content-Type: application/json")
    Flowable<CaptchaPrecheckData> captchaPrecheck(@Body Map<String, Object> body);

    /**
     * The JSON-body variant of getSMSCodeForResetPassword, which sends the same kind of request
     * data as a body instead of query parameters.
     */
    @POST("app/reset_pwd_req_v2")
    @Headers("Content-Type: application/json")
    Flowable<ResetPwdData> getSMSCodeForResetPasswordV2(@Body Map<String, Object> body);
}
