/*
 * Carries a broadcast voice note's recording path and length. They come from the builder when the
 * note is sent, or from the stored content JSON when it is loaded, and are written back under the
 * same keys "srcPath" and "timeLen".
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * A broadcast voice message: the recording, its length in seconds, and whether it is playing in
 * the list right now.
 */
public class BroadcastAudioMessage extends BroadcastBaseMessage {

    private String srcPath;
    private int timeLen;
    /**
     * Screen state only: attachToJson does not store it, so a reloaded message starts as not
     * playing.
     */
    private boolean playing;

    public BroadcastAudioMessage(List<String> targets, ChatMessageBuilder builder) {
        super(targets, builder);
        this.srcPath = builder.getSrcFilePath();
        this.timeLen = builder.getAudioLen();
    }

    public BroadcastAudioMessage(String contentType, long timestamp, String destroy, String attachJson, String targetsJson) {
        super(contentType, timestamp, destroy, attachJson, targetsJson);
        // Missing or broken JSON yields an empty object, so the path then falls to null and the
        // length to 0.
        JSONObject o = parseAttach(attachJson);
        loadAttach(o);
        srcPath = o.getString("srcPath");
        timeLen = o.getIntValue("timeLen");
    }

    @Override
    public JSONObject attachToJson() {
        JSONObject o = super.attachToJson();
        o.put("srcPath", srcPath);
        o.put("timeLen", timeLen);
        return o;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public int getTimeLen() {
        return timeLen;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
