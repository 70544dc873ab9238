/*
 * Builds a Retrofit proxy of WealedgerApi against the base URL held by AppConfigManager, passing
 * the current access token and using the builder's default timeouts. The builder and client are
 * created again on every getWealedgerAPI call, so a changed base URL or token applies to the next
 * proxy.
 */
package api;

import im.sdk.manager.AppConfigManager;
import im.utils.HttpURLTools;
import im.utils.Log;
import ak.network.WealedgerApi;
import ak.retrofit.RetrofitUtil;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public abstract class WealedgerApiFactory
{
    private static OkHttpClient.Builder createClientBuilder()
    {
        // the token itself is not written to the log
        Log.d("WealedgerRetrofit", "token: " + (AppConfigManager.getInstance().getAccessToken() == null ? "null" : "***"));
        // The base URL is read from AppConfigManager again for Retrofit below, so the client
        // builder and Retrofit each fetch it separately.
        return HttpURLTools.getOkHttpClientBuilder(AppConfigManager.getInstance().getYLTBaseURL(),
                                                   AppConfigManager.getInstance().getAccessToken(),
                                                   false);
    }

    public static WealedgerApi getWealedgerAPI() {
        OkHttpClient.Builder clientBuilder = createClientBuilder();

        OkHttpClient api_Client = clientBuilder.build();

        Retrofit api_Client_retrofit =
            new Retrofit.Builder()
                .baseUrl(AppConfigManager.getInstance().getYLTBaseURL())
                .addConverterFactory(RetrofitUtil.getAKGsonConvertFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(api_Client)
                .build();

        return api_Client_retrofit.create(WealedgerApi.class);
    }
}
