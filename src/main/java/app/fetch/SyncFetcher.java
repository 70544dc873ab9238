/*
 * Contract for a blocking fetch by URL string; @WorkerThread marks it for use off the main thread,
 * and failures surface as IOException.
 */
package app.fetch;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.IOException;

public interface SyncFetcher {
    @WorkerThread
    @NonNull
    FetchResponse fetchSync(@NonNull String urlStr)throws IOException;
}
