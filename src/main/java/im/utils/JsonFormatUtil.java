package im.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Indents JSON text for logs.
 */
public class JsonFormatUtil {

    /** The JSON indented one entry a line; text that is not JSON is returned as it is. */
    public static String formatJson(String json) {
        try {
            return JSON.toJSONString(JSON.parse(json), SerializerFeature.PrettyFormat);
        } catch (Exception e) {
            return json;
        }
    }
}
