package im.utils;

import java.io.File;

/**
 * Native crash records: the log file of a native crash is kept at one path. At start the record
 * left by the previous run, if any, is logged and moved to "<path>.last" so the new run starts
 * with an empty record.
 */
public class CrashNativeCheck {

    private static final String TAG = "CrashNativeCheck";

    private static volatile String logPath;

    public static void nativeInit_(String path) {
        logPath = path;
        File record = new File(path);
        if (record.isFile() && record.length() > 0) {
            String text = FileUtil.readFile(record);
            Log.e(TAG, "native crash in the previous run:\n" + text);
            File last = new File(path + ".last");
            if (last.exists()) {
                last.delete();
            }
            record.renameTo(last);
        }
    }
}
