package im.sdk.manager;

import app.im.AppContextHolder;
import im.utils.FileUtil;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the app's log lines: each line goes to an in-memory buffer that is appended to the day's
 * log file (normal-yyyy-MM-dd-00-00-00.log in FileUtil.getGlobalLogPath(), where SendLogFileHandler
 * packs the logs from) when it grows past a few kilobytes. Nothing here logs, so
 * the log cannot call itself.
 */
public final class LogManager {
    private static final int FLUSH_SIZE = 8 * 1024;
    private static final long MAX_FILE_SIZE = 8L * 1024 * 1024;

    private static final class Holder {
        private static final LogManager INSTANCE = new LogManager();
    }

    public static LogManager getInstance() {
        return Holder.INSTANCE;
    }

    private final StringBuilder buffer = new StringBuilder();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("'normal-'yyyy-MM-dd-'00-00-00'", Locale.US);

    private LogManager() {
    }

    /** Adds one line ("time level tag: text") and writes the buffer out when it is full. */
    public synchronized void writeToBuffer(String tag, String text, String level) {
        Date now = new Date();
        buffer.append(timeFormat.format(now)).append(' ').append(level).append(' ')
                .append(tag).append(": ").append(text).append('\n');
        if (buffer.length() >= FLUSH_SIZE) {
            flush(now);
        }
    }

    /** Writes what is buffered to the day's file. */
    public synchronized void flush() {
        flush(new Date());
    }

    private void flush(Date now) {
        if (buffer.length() == 0) {
            return;
        }
        Context context = AppContextHolder.get();
        if (context == null) {
            return;
        }
        File dir = new File(FileUtil.getGlobalLogPath());
        if (!dir.exists() && !dir.mkdirs()) {
            buffer.setLength(0);
            return;
        }
        File file = new File(dir, dayFormat.format(now) + ".log");
        boolean append = file.length() < MAX_FILE_SIZE;
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The lines are dropped; there is nowhere else to report it.
        }
        buffer.setLength(0);
    }
}
