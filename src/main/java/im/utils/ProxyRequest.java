package im.utils;

import java.util.HashMap;

/**
 * The map is stored as given, so later changes by the caller show through here.
 */
final class ProxyRequest {
    final String url;
    final HashMap headers;

    ProxyRequest(String str, HashMap hashMap) {
        this.url = str;
        this.headers = hashMap;
    }
}
