package ak.retrofit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Progress of an upload whose request body reports the bytes written, and the end of the
 * Retrofit call that carries it.
 */
public interface ProgressListener {

    /** The total length of the body being sent, then the bytes of it written so far. */
    void onLoading(long total, long written);

    void onSuccess(Call<String> call, Response<String> response);

    void onFailure(Call<String> call, Throwable error);
}
