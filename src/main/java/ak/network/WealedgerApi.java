/*
 * Declares a Retrofit service for pocket and wallet calls: login, checking and sending pockets,
 * receiving them, and reading details, lists, themes and finance data. The form-encoded POST
 * methods put their @Field or @FieldMap values in the request body, and the GET methods send
 * theirs as URL query parameters. Each call returns an RxJava Observable that sends its request
 * only when subscribed.
 */
package ak.network;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import api.ApiResponse;

import redpacket.CheckPocket;
import redpacket.CheckRedPocket;
import redpacket.FortuneResult;
import redpacket.PocketDetail;
import redpacket.PocketListResult;
import redpacket.RedPackageTheme;
import redpacket.SendPocketResult;

public interface WealedgerApi {
    //用户登录
    @NotNull
    @POST("api/user/login")
    Observable<Object> login();

    //校验红包金额和个数
    @FormUrlEncoded
    @POST("api/pocket/checkredpocket")
    @NotNull
    Observable<CheckRedPocket> checkRedPocket(@Field(value = "total") @NotNull String total, @Field(value = "num") @NotNull String num);

    //获取红包详情
    @GET("api/pocket/detail")
    @NotNull
    Observable<PocketDetail> getPocketDetail(@Query(value = "walletid") @NotNull String walletID);

    //设置交易密码
    @FormUrlEncoded
    @POST("api/user/settranspwd")
    @NotNull
    Observable<ApiResponse> setTransPWD(@Field(value = "name") @NotNull String name,
                                        @Field(value = "pwd") @NotNull String pwd,
                                        @Field(value = "pwd_confirmation") @NotNull String pwdConfirmation);

    //检查红包
    @GET("api/pocket/checkpocket")
    @NotNull
    Observable<CheckPocket> checkPocket(@Query(value = "walletid") @NotNull String id);

    //发送红包
    @FormUrlEncoded
    @POST("api/pocket/send")
    @NotNull
    Observable<SendPocketResult> sendPocket(@FieldMap @NotNull Map<String, String> params);

    //领取红包
    @FormUrlEncoded
    @POST("api/pocket/receive")
    @NotNull
    Observable<ApiResponse> pocketReceive(@Field(value = "walletid") @NotNull String walletID);

    //获取红包封面
    @GET("api/pocket/pockettheme")
    @NotNull
    Observable<RedPackageTheme> getPocketTheme();

    //分页获取红包列表
    @GET("api/pocket/list")
    @NotNull
    Observable<PocketListResult> obtainPocketList(@Query(value = "page") int page);

    //获取封面图片
    @GET("api/pocket/themeimg")
    @NotNull
    Observable<ResponseBody> getThemeImgByID(@Query(value = "themeid") @NotNull String themeID, @Query(value = "position") @NotNull String position);

    //获取理财数据
    @POST("api/finance/myfinance")
    @NotNull
    Observable<FortuneResult> obtainFortuneData();
}
