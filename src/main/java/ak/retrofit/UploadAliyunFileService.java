/*
 * Uploads files either as a multipart POST to a relative path or as a raw PUT body. Both return
 * the whole Response so callers can check status codes and headers.
 */
package ak.retrofit;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import okhttp3.RequestBody;

public interface UploadAliyunFileService {

    /**
     * Despite its name, the headers map is sent as URL query parameters, not as HTTP headers.
     */
    @Multipart
    @POST("{url}")
    Observable<Response<String>> uploadFiles(@Path("url") String url, @QueryMap Map<String, String> headers, @Part List<MultipartBody.Part> image);

    /**
     * The leading slash resolves the path against the host root, dropping any path in the base
     * URL.
     */
    @PUT("/{path}")
    Observable<Response<String>> putBodyFile(@Path("path") String path, @QueryMap Map<String, String> headers, @Body RequestBody body);
}
