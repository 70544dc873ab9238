package im.utils;

import ak.application.AKApplication;
import im.sdk.manager.ConnectionManager;
import im.sdk.manager.LogManager;

import app.config.AppConfig;

import com.orhanobut.logger.Logger;

/**
 * Each method writes only when logLevel is at least its level: E=1, W=2, I=3, D=4, V=5. 0 silences
 * everything, and any value from 5 up lets everything through.
 */
public class Log {

    /**
     * 6 is above VERBOSE, so every level is written by default.
     */
    private static int logLevel = 6;

    private static String threadTag() {
        // Thread id plus name, e.g. "1-main", prefixed to the level letter as in "D-1-main".
        return Thread.currentThread().getId() + "-" + Thread.currentThread().getName();
    }

    public static void d(String tag, String value) {
        if (logLevel >= 4)
            LogManager.getInstance().writeToBuffer(tag, value, "D-" + threadTag());
    }

    /**
     * Send an error log message.
     *
     * @param tag   Used to identify the source of a log message.
     * @param value The message you would like logged.
     */
    public static void e(String tag, String value) {
        if (logLevel >= 1)
            LogManager.getInstance().writeToBuffer(tag, value, "E-" + threadTag());
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void i(String tag, String value) {
        if (logLevel >= 3)
            LogManager.getInstance().writeToBuffer(tag, value, "I-" + threadTag());
    }

    /**
     * json and xml bypass logLevel entirely. The tag is applied only when it is non-null.
     */
    public static void json(String tag, String value) {
        if (null != tag) Logger.t(tag);
        Logger.json(value);
    }

    /**
     * Set logging level
     *
     * @param level 日志显示 1=ERROR,2=WARN,3=INFO,4=DEBUG,5=VERBOSE
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Send a verbose log message.
     *
     * @param tag  Used to identify the source of a log message.
     * @param text The message you would like logged.
     */
    public static void v(String tag, String text) {
        if (logLevel >= 5) {
            // BNL1/BNL2 verbose lines are dropped while logged in with an effective connection and
            // not offline. Otherwise they are written only when CanLogBn() allows.
            if ("BNL1".equals(tag) || "BNL2".equals(tag)) {
                if (AKApplication.isAppHadLogin() && ConnectionManager.XmppConnectionManager.getInstance().isEffective()
                        && !AKApplication.isBnOffLine()) {
                    return;
                }
                if (!AppConfig.INSTANCE.CanLogBn()) {
                    return;
                }
            }
            LogManager.getInstance().writeToBuffer(tag, text, "V-" + threadTag());
        }
    }

    public static void w(String tag, String value) {
        if (logLevel >= 2)
            LogManager.getInstance().writeToBuffer(tag, value, "W-" + threadTag());
    }

    public static void xml(String tag, String xml) {
        if (null != tag) Logger.t(tag);
        Logger.xml(xml);
    }

    /**
     * Send a debug log message.
     *
     * @param tag  Used to identify the source of a log message.
     * @param text The message you would like logged.
     * @param tr   An exception to log
     */
    public static void d(String tag, String text, Throwable tr) {
        // text + tr appends only the throwable's toString(), not its stack trace. The
        // single-throwable overloads pass "", so only that string is written.
        if (logLevel >= 4)
            LogManager.getInstance().writeToBuffer(tag, text + tr, "D-" + threadTag());
    }

    /**
     * Send an error log message.
     *
     * @param tag  Used to identify the source of a log message.
     * @param text The message you would like logged.
     * @param tr   An exception to log
     */
    public static void e(String tag, String text, Throwable tr) {
        if (logLevel >= 1)
            LogManager.getInstance().writeToBuffer(tag, text + tr, "E-" + threadTag());
    }

    /**
     * Send an info log message.
     *
     * @param tag  Used to identify the source of a log message.
     * @param text The message you would like logged.
     * @param tr   An exception to log
     */
    public static void i(String tag, String text, Throwable tr) {
        if (logLevel >= 3)
            LogManager.getInstance().writeToBuffer(tag, text + tr, "I-" + threadTag());
    }

    /**
     * Send a warning log message.
     *
     * @param tag  Used to identify the source of a log message.
     * @param text The message you would like logged.
     * @param tr   An exception to log
     */
    public static void w(String tag, String text, Throwable tr) {
        if (logLevel >= 2)
            LogManager.getInstance().writeToBuffer(tag, text + tr, "W-" + threadTag());
    }


    public static void d(String tag, Throwable tr) {
        d(tag, "", tr);
    }

    public static void e(String tag, Throwable tr) {
        e(tag, "", tr);
    }

    public static void i(String tag, Throwable tr) {
        i(tag, "", tr);
    }

    public static void w(String tag, Throwable tr) {
        w(tag, "", tr);
    }


    /**
     * This overload applies no BNL1/BNL2 filtering, unlike v(tag, text).
     */
    public static void v(String tag, String text, Throwable tr) {
        if (logLevel >= 5)
            LogManager.getInstance().writeToBuffer(tag, text + tr, "V-" + threadTag());
    }

    /**
     * Send a verbose log message.
     *
     * @param tag Used to identify the source of a log message.
     * @param tr  An exception to log
     */
    public static void v(String tag, Throwable tr) {
        v(tag, "", tr);
    }

    public static void debug(String flagStr, String msg) {
    }

}
