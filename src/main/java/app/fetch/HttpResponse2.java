package app.fetch;

import java.net.HttpURLConnection;

/**
 * The answer of an HTTP fetch, holding its open connection until it is closed.
 */
public class HttpResponse2 implements FetchResponse {
    private final HttpURLConnection connection;

    public HttpResponse2(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
