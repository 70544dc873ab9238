/*
 * Carries a file inside a broadcast, keeping the file's path and the name shown for it. Both
 * values travel through the attach JSON under the keys srcPath and fileName.
 */
package ak.im.module;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.List;

/**
 * A broadcast file; the name shown is the file's name.
 */
public class BroadcastFileMessage extends BroadcastBaseMessage {

    private String srcPath;
    private String fileName;

    public BroadcastFileMessage(List<String> targets, ChatMessageBuilder builder) {
        super(targets, builder);
        this.srcPath = builder.getSrcFilePath();
        // The name is the last path element: "/sdcard/docs/report.pdf" gives "report.pdf", and a
        // null path leaves the name null.
        this.fileName = srcPath == null ? null : new File(srcPath).getName();
    }

    public BroadcastFileMessage(String contentType, long timestamp, String destroy, String attachJson, String targetsJson) {
        super(contentType, timestamp, destroy, attachJson, targetsJson);
        JSONObject o = parseAttach(attachJson);
        loadAttach(o);
        srcPath = o.getString("srcPath");
        // The stored name is read back rather than derived again from the path.
        fileName = o.getString("fileName");
    }

    @Override
    public JSONObject attachToJson() {
        JSONObject o = super.attachToJson();
        o.put("srcPath", srcPath);
        o.put("fileName", fileName);
        return o;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getFileName() {
        return fileName;
    }
}
