/*
 * Builds a string map with fixed entries e=1 and res=0, plus pn set to the given peer name.
 */
package im.sdk.manager;

import java.util.HashMap;

class MessageListenerManger$1$1 extends HashMap<String, String> {
    MessageListenerManger$1$1(MessageListenerManger$1 outer, String peerName) {
        put("e", "1");
        put("pn", peerName);
        put("res", "0");
    }
}
