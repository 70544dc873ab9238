package app.fetch;

import java.net.HttpURLConnection;

/**
 * The answer of an HTTP fetch, holding its open connection until it is closed.
 */
public class HttpResponse implements FetchResponse {
    private final HttpURLConnection connection;

    public HttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
