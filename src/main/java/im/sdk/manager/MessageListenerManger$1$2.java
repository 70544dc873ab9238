/*
 * Builds a string map describing a peer message: res and ms fixed at 1, pn, msgid and mt taken
 * from the arguments. t is 0 when the chat type is "single" and 1 for any other value, including
 * null.
 */
package im.sdk.manager;

import java.util.HashMap;

class MessageListenerManger$1$2 extends HashMap<String, String> {
    MessageListenerManger$1$2(MessageListenerManger$1 outer, String peerName, String messageId, String messageType, String chatType) {
        put("res", "1");
        put("pn", peerName);
        put("msgid", messageId);
        put("mt", messageType);
        put("ms", "1");
        put("t", "single".equals(chatType) ? "0" : "1");
    }
}
