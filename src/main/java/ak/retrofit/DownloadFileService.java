/*
 * Streaming GET downloads from a URL given on each call, which replaces the base URL resolution.
 */
package ak.retrofit;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

public interface DownloadFileService {
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * Returns the whole Response so the caller can inspect the status and headers of a RANGE
     * request, such as a partial-content reply.
     */
    @Streaming
    @GET
    Observable<Response<ResponseBody>> downloadFile(@Header("RANGE") String range, @Url String fileUrl);
}
