/*
 * Builds one step record for logging: a step key, a map of string details filled through chained
 * put calls, and flags that mark the record as final or as a request to clear. The KEY_ constants
 * name the detail entries describing the original, output and thumbnail files by size, width,
 * height and format, plus message and result entries.
 */
package ak.im.module;

import java.util.HashMap;
import java.util.Map;

public class LogStepEvent {
    public static final String KEY_FILE_TYPE = "file_type";
    public static final String KEY_FALLBACK = "fallback";
    public static final String KEY_FALLBACK_RES = "fallback_res";
    /**
     * 原始文件大小
     */
    public static final String KEY_ORIGIN_SIZE = "origin_size";
    public static final String KEY_ORIGIN_WIDTH = "origin_width";
    public static final String KEY_ORIGIN_HEIGHT = "origin_height";
    public static final String KEY_ORIGIN_FORMAT = "origin_format";
    /**
     * 是否是原图
     */
    public static final String KEY_IS_ORIGINAL = "is_original";
    /**
     * 输出的文件大小
     */
    public static final String KEY_OUTPUT_SIZE = "output_size";
    public static final String KEY_OUTPUT_WIDTH = "output_width";
    public static final String KEY_OUTPUT_HEIGHT = "output_height";
    public static final String KEY_OUTPUT_FORMAT = "output_format";
    public static final String KEY_THUMB_SIZE = "thumb_size";
    public static final String KEY_THUMB_WIDTH = "thumb_width";
    public static final String KEY_THUMB_HEIGHT = "thumb_height";
    public static final String KEY_THUMB_FORMAT = "thumb_format";
    public static final String KEY_MSG = "msg";
    public static final String KEY_RES = "res";
    /**
     * Becomes true only through clear(); both constructors leave it false.
     */
    public boolean isClear;
    public String key;
    public Map<String, String> data = new HashMap<String, String>();
    /**
     * Set by the two-argument constructor, or by direct assignment since the field is public.
     */
    public boolean isFinal = false;

    public LogStepEvent(String key) {
        this.key = key;
    }

    public LogStepEvent(String key, boolean isFinal) {
        this.isClear = false;
        this.key = key;
        this.isFinal = isFinal;
    }

    public LogStepEvent clear() {
        this.isClear = true;
        return this;
    }

    /**
     * The value is stored as text through string concatenation, so null becomes "null" and
     * put(KEY_ORIGIN_SIZE, 2048) stores "2048". Putting the same key again replaces the earlier
     * value.
     */
    public LogStepEvent put(String key, Object val) {
        this.data.put(key, val + "");
        return this;
    }

    /**
     * Copied entries overwrite existing keys. Passing a null map makes HashMap.putAll throw
     * NullPointerException.
     */
    public LogStepEvent putAll(HashMap<String, String> data) {
        this.data.putAll(data);
        return this;
    }
}
