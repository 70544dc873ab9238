package im.utils;

import java.util.HashMap;

/**
 * Pairs a URL with a header map; both fields are final.
 */
final class ProxyRequest {
    final String url;
    final HashMap headers;

    ProxyRequest(String url, HashMap headers) {
        this.url = url;
        this.headers = headers;
    }
}
