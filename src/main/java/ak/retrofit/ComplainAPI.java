/*
 * Two multipart complaint submissions that differ only in target path. Files go as prebuilt parts,
 * text fields go as a map of named parts, and each returns a RestfulResult.
 */
package ak.retrofit;

import ak.im.module.RestfulResult;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import okhttp3.RequestBody;

public interface ComplainAPI {
    /**
     * Map keys become part names, and each value's RequestBody sets that part's content type.
     */
    @Multipart
    @POST("app/usercomplain")
    Observable<RestfulResult> apply(@Part List<MultipartBody.Part> files, @PartMap HashMap<String, RequestBody> params);

    @Multipart
    @POST("server/usercomplainbyapp")
    Observable<RestfulResult> applyOther(@Part List<MultipartBody.Part> files, @PartMap HashMap<String, RequestBody> params);
}
