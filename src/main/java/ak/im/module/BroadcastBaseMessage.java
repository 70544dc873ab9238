package ak.im.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A message sent to many receivers at once, as kept in the broadcast list: its content type,
 * time, burn mode and receivers, plus what is shown for it. Subclasses add their content and
 * store it in {@link #attachToJson()}; the stored JSON is read back with the same keys.
 */
public abstract class BroadcastBaseMessage {

    private long id;
    private final String contentType;
    private long timestamp;
    private final String destroy;
    private String noShotType;
    private String sign;
    private ArrayList<String> sendTargets;

    /**
     * A new broadcast from what was sent to the receivers.
     */
    protected BroadcastBaseMessage(List<String> targets, ChatMessageBuilder builder) {
        this.contentType = builder.getMessageContentType();
        this.timestamp = builder.getTimestamp();
        this.destroy = builder.getDestroy();
        this.noShotType = builder.getDestroyType();
        this.sign = builder.getBatchSign();
        this.sendTargets = targets == null ? new ArrayList<>() : new ArrayList<>(targets);
    }

    /**
     * A stored broadcast: the content JSON and the receivers' JSON array as saved.
     */
    protected BroadcastBaseMessage(String contentType, long timestamp, String destroy, String attachJson,
                                   String targetsJson) {
        this.contentType = contentType;
        this.timestamp = timestamp;
        this.destroy = destroy;
        this.sendTargets = new ArrayList<>();
        if (!TextUtils.isEmpty(targetsJson)) {
            try {
                JSONArray array = JSON.parseArray(targetsJson);
                for (int i = 0; i < array.size(); i++) {
                    sendTargets.add(array.getString(i));
                }
            } catch (Exception e) {
                sendTargets.clear();
            }
        }
    }

    /**
     * Parses the stored content JSON; an empty object when there is none or it is broken.
     */
    protected static JSONObject parseAttach(String attachJson) {
        if (!TextUtils.isEmpty(attachJson)) {
            try {
                JSONObject o = JSON.parseObject(attachJson);
                if (o != null) {
                    return o;
                }
            } catch (Exception e) {
                // fall through to an empty object
            }
        }
        return new JSONObject();
    }

    /**
     * The content to store; subclasses add their own fields to the common ones.
     */
    public JSONObject attachToJson() {
        JSONObject o = new JSONObject();
        if (!TextUtils.isEmpty(noShotType)) {
            o.put("noShotType", noShotType);
        }
        return o;
    }

    /**
     * Restores the common content fields from the stored JSON.
     */
    protected void loadAttach(JSONObject o) {
        noShotType = o.getString("noShotType");
    }

    public JSONArray targetsToJsonArray() {
        JSONArray array = new JSONArray();
        if (sendTargets != null) {
            array.addAll(sendTargets);
        }
        return array;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContentType() {
        return contentType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDestroy() {
        return destroy;
    }

    public String getNoShotType() {
        return noShotType;
    }

    /**
     * The batch sign shared by the messages of one broadcast.
     */
    public String getSign() {
        return sign;
    }

    public ArrayList<String> getSendTargets() {
        return sendTargets;
    }

    public void setSendTargets(ArrayList<String> sendTargets) {
        this.sendTargets = sendTargets;
    }
}
