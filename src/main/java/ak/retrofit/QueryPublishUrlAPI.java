/*
 * GET for a publish URL with caller-built query parameters. The nested Gson models read
 * return_code, description and publishinfo.publishurl from the JSON reply.
 */
package ak.retrofit;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface QueryPublishUrlAPI {

    @GET("app/get_publish_url")
    Observable<PublishUrlResult> getPublishUrl(@QueryMap Map<String,String> map);


    /**
     * Gson leaves publishinfo null when the key is missing from the reply, so callers should check
     * it before reading publishurl.
     */
    public class PublishUrlResult {

        @SerializedName("return_code")
        public int returnCode;

        @SerializedName("description")
        public String description;

        @SerializedName("publishinfo")
        public PublishInfo publishinfo;

    }

    public class PublishInfo {
        @SerializedName("publishurl")
        public String publishurl;
    }
}
