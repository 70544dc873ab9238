package im.utils;

import java.util.HashMap;

/**
 * The map is stored as given, so later changes by the caller show through here.
 */
final class ProxyRequest {
    final String content;
    final HashMap params;

    ProxyRequest(String str, HashMap hashMap) {
        this.content = str;
        this.params = hashMap;
    }
}
