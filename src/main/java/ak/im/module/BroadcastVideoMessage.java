/*
 * Carries a video inside a broadcast as two local paths, the video and its thumbnail. They are
 * taken from the builder when sending and from the attach JSON when restoring.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * A broadcast video with its thumbnail.
 */
public class BroadcastVideoMessage extends BroadcastBaseMessage {

    private String srcPath;
    private String thumbPath;

    public BroadcastVideoMessage(List<String> targets, ChatMessageBuilder builder) {
        super(targets, builder);
        this.srcPath = builder.getSrcFilePath();
        // The thumbnail comes from the builder's thumbnailPath and stays null if setThumbnailPath
        // was never called.
        this.thumbPath = builder.getThumbnailPath();
    }

    public BroadcastVideoMessage(String contentType, long timestamp, String destroy, String attachJson, String targetsJson) {
        super(contentType, timestamp, destroy, attachJson, targetsJson);
        JSONObject o = parseAttach(attachJson);
        loadAttach(o);
        srcPath = o.getString("srcPath");
        thumbPath = o.getString("thumbPath");
    }

    @Override
    public JSONObject attachToJson() {
        JSONObject o = super.attachToJson();
        o.put("srcPath", srcPath);
        // These key names must match the ones the restoring constructor reads.
        o.put("thumbPath", thumbPath);
        return o;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }
}
