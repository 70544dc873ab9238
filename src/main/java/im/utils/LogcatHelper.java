/*
 * Starts a daemon thread that runs logcat filtered to this process's pid and appends each line to
 * a file named with the start time. The synchronized start() and the dumper field keep at most one
 * live copying thread. When logcat's output ends or writing fails, the thread ends, and a later
 * start() opens a new file.
 */
package im.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Copies the process's logcat into a file of the log folder while the app runs.
 */
public class LogcatHelper {

    private static final LogcatHelper INSTANCE = new LogcatHelper();

    private Thread dumper;

    public static LogcatHelper getInstance() {
        return INSTANCE;
    }

    /** Starts copying to "logcat_<start time>.log"; a second call while it runs does nothing. */
    public synchronized void start() {
        if (dumper != null && dumper.isAlive()) {
            return;
        }
        String dir = FileUtil.getGlobalLogPath();
        FileUtil.createDir(new File(dir));
        File file = new File(dir + "logcat_" + TimeUtils.getCurDateStr("yyyy-MM-dd-HH-mm-ss") + ".log");
        dumper = new Thread(() -> dump(file), "logcat-dump");
        // As a daemon, the copying thread does not keep the process alive on exit.
        dumper.setDaemon(true);
        dumper.start();
    }

    private static void dump(File file) {
        Process process = null;
        // The file is opened in append mode, so a second start within the same second extends that
        // file.
        try (OutputStream out = new FileOutputStream(file, true)) {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid", String.valueOf(android.os.Process.myPid())});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                // readLine blocks until logcat prints, so the loop ends only when logcat's output
                // closes.
                while ((line = reader.readLine()) != null) {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            android.util.Log.w("LogcatHelper", "logcat dump stopped: " + e.getMessage());
        } finally {
            if (process != null) {
                // Runs on every exit path, so logcat does not outlive the copy.
                process.destroy();
            }
        }
    }
}
