/*
 * Posts one multipart file part to a relative path chosen by the caller and parses the reply as
 * UploadFileResult.
 */
package ak.retrofit;

import ak.im.module.UploadFileResult;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface UploadFileService {
    @Multipart
    @POST("{url}")
    Observable<UploadFileResult> uploadFiles(@Path("url") String url, @Part MultipartBody.Part image);
}
