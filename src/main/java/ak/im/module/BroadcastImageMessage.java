/*
 * Carries an image inside a broadcast by its local file path only; that path is written to and
 * read back from the attach JSON under the key srcPath.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * A broadcast image; the image file stays on the device.
 */
public class BroadcastImageMessage extends BroadcastBaseMessage {

    private String srcPath;

    public BroadcastImageMessage(List<String> targets, ChatMessageBuilder builder) {
        super(targets, builder);
        this.srcPath = builder.getSrcFilePath();
    }

    public BroadcastImageMessage(String contentType, long timestamp, String destroy, String attachJson, String targetsJson) {
        super(contentType, timestamp, destroy, attachJson, targetsJson);
        JSONObject o = parseAttach(attachJson);
        loadAttach(o);
        // This is read after loadAttach, from the same parsed object, so the key must match the
        // one attachToJson writes.
        srcPath = o.getString("srcPath");
    }

    @Override
    public JSONObject attachToJson() {
        JSONObject o = super.attachToJson();
        o.put("srcPath", srcPath);
        return o;
    }

    public String getSrcPath() {
        return srcPath;
    }
}
