/*
 * Uploads a manifest as one multipart part to a path chosen by the caller. The client message ID
 * goes in the cm query parameter.
 */
package ak.retrofit;

import ak.im.module.UploadFileResult;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UploadManifestAPI {
    @Multipart
    @POST("{url}")
    Observable<UploadFileResult> uploadManifest(@Path("url") String url, @Part MultipartBody.Part image,
                                                @Query("cm") String clientMsgID);
}
