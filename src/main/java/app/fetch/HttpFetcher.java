/*
 * Implements SyncFetcher with a blocking HTTP GET through HttpURLConnection, connecting before it
 * hands the connection to an HttpResponse.
 */
package app.fetch;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher implements SyncFetcher {

    @NonNull
    @Override
    public FetchResponse fetchSync(@NonNull String urlStr) throws IOException {

        // A malformed string throws MalformedURLException, an IOException subclass, so it leaves
        // through the declared throws clause.
        URL url = new URL(urlStr);
        // The cast holds for http and https URLs; other schemes return another connection class
        // and throw ClassCastException.
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.connect();
        return new HttpResponse(urlConnection);
    }
}
