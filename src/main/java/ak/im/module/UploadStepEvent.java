/*
 * Describes one step of an upload keyed by fileKey, with string data added through chained put
 * calls and flags for a final or clearing step.
 */
package ak.im.module;

import java.util.HashMap;
import java.util.Map;

public class UploadStepEvent {
    public Map<String, String> data = new HashMap<>();
    public boolean isFinal = false;
    public boolean isClear = false;
    public String fileKey;

    public UploadStepEvent(String key) {
        fileKey = key;
    }

    public UploadStepEvent clear() {
        isClear = true;
        return this;
    }

    /**
     * Stores every value as text, so null becomes "null"; a repeated key overwrites the earlier
     * value.
     */
    public UploadStepEvent put(String key, Object val) {
        data.put(key, "" + val);
        return this;
    }

    public UploadStepEvent(String key, boolean isFinal) {
        fileKey = key;
        this.isFinal = isFinal;
    }
}
