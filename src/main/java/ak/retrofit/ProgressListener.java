package ak.retrofit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Follows one upload: the request bodies report the bytes written so far, and the upload's
 * outcome ends it.
 */
public interface ProgressListener {

    /**
     * @param total   the size of the whole body in bytes
     * @param current the bytes written so far
     */
    void onLoading(long total, long current);

    void onSuccess(Call<String> call, Response<String> response);

    void onFailure(Call<String> call, Throwable error);
}
