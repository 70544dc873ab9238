/*
 * Builds a Retrofit proxy of the AKApi interface for a given base URL. Each getAKAPI call asks
 * HttpURLTools for a fresh OkHttp builder and may set one timeout on it. It then wires in the Gson
 * converter and the RxJava2 call adapter. No client is cached, so every call builds a new
 * OkHttpClient.
 */
package api;

import im.sdk.manager.AppConfigManager;
import im.utils.HttpURLTools;
import ak.network.AKApi;
import ak.retrofit.RetrofitUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClientFactory
{
    private String baseUrl;
    private boolean accessTokenEnabled;
    private boolean skipVerify;


    public ApiClientFactory(String baseUrl, boolean accessTokenEnabled, boolean skipVerify) {
        this.baseUrl = baseUrl;
        this.accessTokenEnabled = accessTokenEnabled;
        this.skipVerify = false;
    }

    private OkHttpClient.Builder createClientBuilder()
    {
        if (accessTokenEnabled) {
            // The token is read at call time, so a token that changes later is used by the next
            // getAKAPI call.
            return HttpURLTools.getOkHttpClientBuilder(baseUrl, AppConfigManager.getInstance().getAccessToken(), skipVerify);
        }
        else {
            return HttpURLTools.getOkHttpClientBuilder(baseUrl, null, skipVerify);
        }
    }


    public AKApi getAKAPI()
    {
        return getAKAPI(-1);
    }


    public AKApi getAKAPI(int timeoutInSecond)
    {
        OkHttpClient.Builder clientBuilder = createClientBuilder();
        OkHttpClient api_Client;

        // Zero or negative values, such as the -1 from the no-argument overload, keep the
        // builder's own timeouts; 30 sets both the connect and read timeouts to 30 seconds.
        if (timeoutInSecond > 0)
        {
            api_Client = clientBuilder
                    .connectTimeout(timeoutInSecond, TimeUnit.SECONDS)
                    .readTimeout(timeoutInSecond, TimeUnit.SECONDS)
                    .build();
        }
        else {
            api_Client = clientBuilder.build();
        }

        Retrofit api_Client_retrofit =
                new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(RetrofitUtil.getAKGsonConvertFactory())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(api_Client)
                        .build();

        return api_Client_retrofit.create(AKApi.class);
    }

}
