/*
 * Asks the server to parse a content link, sent as the content_url query parameter, into a
 * PureLinkInfo.
 */
package ak.retrofit;

import ak.im.module.PureLinkInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RequestParseContentUrl {
    /**解析内容链接的信息*/
    @GET("app/parse_content_url")
    Observable<PureLinkInfo> getParseResult(@Query("content_url")String contentUrl);
}
