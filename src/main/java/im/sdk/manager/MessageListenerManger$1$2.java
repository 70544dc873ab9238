package im.sdk.manager;

import java.util.HashMap;

class MessageListenerManger$1$2 extends HashMap<String, String> {
    MessageListenerManger$1$2(MessageListenerManger$1 outer, String str, String str2, String str3, String str4) {
        put("res", "1");
        put("pn", str);
        put("msgid", str2);
        put("mt", str3);
        put("ms", "1");
        // t is 0 only for exactly "single"; null or any other value gives 1.
        put("t", "single".equals(str4) ? "0" : "1");
    }
}
