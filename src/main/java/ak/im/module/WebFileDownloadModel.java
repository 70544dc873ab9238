package ak.im.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * A file downloaded from a web page: its key, name, type, address and size, the download state
 * and progress, and where it was saved. The last three are stored together as JSON ("other").
 */
public class WebFileDownloadModel {

    public String key;
    public String name;
    public String mimeType;
    public String url;
    public long totalBytes;
    public long currentBytes;
    public long startTime;
    public int readStatus;
    public int downloadStatus;
    public int progress;
    public String localPath;

    /**
     * Fills the saved path, bytes so far and progress from the stored JSON.
     */
    public static void loadModel(WebFileDownloadModel model, String details) {
        if (model == null || TextUtils.isEmpty(details)) {
            return;
        }
        try {
            JSONObject o = JSON.parseObject(details);
            if (o == null) {
                return;
            }
            model.localPath = o.getString("localPath");
            model.currentBytes = o.getLongValue("currentBytes");
            model.progress = o.getIntValue("progress");
        } catch (Exception e) {
            // broken details leave those fields as they are
        }
    }
}
