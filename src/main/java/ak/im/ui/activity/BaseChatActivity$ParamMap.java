/*
 * A string-to-string HashMap that keeps a BaseChatActivity reference and starts with one entry,
 * key "e" set to "4".
 */
package ak.im.ui.activity;

import java.util.HashMap;

class BaseChatActivity$ParamMap extends HashMap<String,String> {
    final BaseChatActivity chatActivity;
    BaseChatActivity$ParamMap(BaseChatActivity chatActivity) {
        this.chatActivity = chatActivity;
        this.put("e","4");
    }
}
