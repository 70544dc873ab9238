/*
 * Builds a one-entry string map: key "ex" holds the captured StringBuilder's text, read once at
 * construction, followed by the receiver ID.
 */
package ak.im.service;

import java.util.HashMap;

class AKCoreService$10 extends HashMap<String, String> {
    final AKCoreService this$0;
    final StringBuilder val$sb;
    final String val$receiverId;

    AKCoreService$10(AKCoreService akCoreService, StringBuilder sb, String receiverId) {
        this.this$0 = akCoreService;
        this.val$sb = sb;
        this.val$receiverId = receiverId;
        put("ex", this.val$sb.toString() + this.val$receiverId);
    }
}
