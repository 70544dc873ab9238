/*
 * Carries a text broadcast: the body comes from the builder's content when sending and from the
 * "content" key of the attach JSON when restoring.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * A broadcast text.
 */
public class BroadcastTxtMessage extends BroadcastBaseMessage {

    private String content;

    public BroadcastTxtMessage(List<String> targets, ChatMessageBuilder builder) {
        super(targets, builder);
        this.content = builder.getContent();
    }

    public BroadcastTxtMessage(String contentType, long timestamp, String destroy, String attachJson, String targetsJson) {
        super(contentType, timestamp, destroy, attachJson, targetsJson);
        JSONObject o = parseAttach(attachJson);
        loadAttach(o);
        content = o.getString("content");
    }

    @Override
    public JSONObject attachToJson() {
        JSONObject o = super.attachToJson();
        // This is the same key the restoring constructor reads; renaming it on one side loses the
        // text on reload.
        o.put("content", content);
        return o;
    }

    public String getContent() {
        return content;
    }
}
