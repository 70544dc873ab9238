package app.db;

import android.database.CursorWindow;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native half of SQLCipher's SQLiteConnection (its .so cannot load on the JVM):
 * each native call goes to the platform SQLiteConnection's native of the same name, which
 * Robolectric runs on its own SQLite. The database is not encrypted here: keying is a no-op.
 */
@Implements(className = "net.zetetic.database.sqlcipher.SQLiteConnection", isInAndroidSdk = false)
public class ShadowSqlCipherConnection {

    private static Object platform(String name, Object... args) {
        try {
            for (Method m : android.database.sqlite.SQLiteConnection.class.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
            throw new IllegalStateException("no platform native " + name);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static int nativeKey(long ptr, byte[] key) {
        return 0;
    }

    @Implementation
    protected static int nativeReKey(long ptr, byte[] key) {
        return 0;
    }

    @Implementation
    protected static long nativeOpen(String path, int flags, String label, boolean trace, boolean profile) {
        return (Long) platform("nativeOpen", path, flags, label, trace, profile, 0, 0);
    }

    @Implementation
    protected static void nativeClose(long ptr) {
        platform("nativeClose", ptr);
    }

    @Implementation
    protected static void nativeRegisterCustomFunction(long ptr, Object function) {
    }

    @Implementation
    protected static void nativeRegisterLocalizedCollators(long ptr, String locale) {
        platform("nativeRegisterLocalizedCollators", ptr, locale);
    }

    @Implementation
    protected static long nativePrepareStatement(long ptr, String sql) {
        return (Long) platform("nativePrepareStatement", ptr, sql);
    }

    @Implementation
    protected static void nativeFinalizeStatement(long ptr, long stmt) {
        platform("nativeFinalizeStatement", ptr, stmt);
    }

    @Implementation
    protected static int nativeGetParameterCount(long ptr, long stmt) {
        return (Integer) platform("nativeGetParameterCount", ptr, stmt);
    }

    @Implementation
    protected static boolean nativeIsReadOnly(long ptr, long stmt) {
        return (Boolean) platform("nativeIsReadOnly", ptr, stmt);
    }

    @Implementation
    protected static int nativeGetColumnCount(long ptr, long stmt) {
        return (Integer) platform("nativeGetColumnCount", ptr, stmt);
    }

    @Implementation
    protected static String nativeGetColumnName(long ptr, long stmt, int index) {
        return (String) platform("nativeGetColumnName", ptr, stmt, index);
    }

    @Implementation
    protected static void nativeBindNull(long ptr, long stmt, int index) {
        platform("nativeBindNull", ptr, stmt, index);
    }

    @Implementation
    protected static void nativeBindLong(long ptr, long stmt, int index, long value) {
        platform("nativeBindLong", ptr, stmt, index, value);
    }

    @Implementation
    protected static void nativeBindDouble(long ptr, long stmt, int index, double value) {
        platform("nativeBindDouble", ptr, stmt, index, value);
    }

    @Implementation
    protected static void nativeBindString(long ptr, long stmt, int index, String value) {
        platform("nativeBindString", ptr, stmt, index, value);
    }

    @Implementation
    protected static void nativeBindBlob(long ptr, long stmt, int index, byte[] value) {
        platform("nativeBindBlob", ptr, stmt, index, value);
    }

    @Implementation
    protected static void nativeResetStatementAndClearBindings(long ptr, long stmt) {
        platform("nativeResetStatementAndClearBindings", ptr, stmt);
    }

    @Implementation
    protected static void nativeExecute(long ptr, long stmt) {
        platform("nativeExecute", ptr, stmt, false);
    }

    @Implementation
    protected static void nativeExecuteRaw(long ptr, long stmt) {
        platform("nativeExecute", ptr, stmt, true);
    }

    @Implementation
    protected static long nativeExecuteForLong(long ptr, long stmt) {
        return (Long) platform("nativeExecuteForLong", ptr, stmt);
    }

    @Implementation
    protected static String nativeExecuteForString(long ptr, long stmt) {
        return (String) platform("nativeExecuteForString", ptr, stmt);
    }

    @Implementation
    protected static int nativeExecuteForBlobFileDescriptor(long ptr, long stmt) {
        return (Integer) platform("nativeExecuteForBlobFileDescriptor", ptr, stmt);
    }

    @Implementation
    protected static int nativeExecuteForChangedRowCount(long ptr, long stmt) {
        return (Integer) platform("nativeExecuteForChangedRowCount", ptr, stmt);
    }

    @Implementation
    protected static long nativeExecuteForLastInsertedRowId(long ptr, long stmt) {
        return (Long) platform("nativeExecuteForLastInsertedRowId", ptr, stmt);
    }

    @Implementation
    protected static long nativeExecuteForCursorWindow(long ptr, long stmt, CursorWindow window,
                                                       int startPos, int requiredPos, boolean countAllRows) {
        return (Long) platform("nativeExecuteForCursorWindow", ptr, stmt, window.mWindowPtr, startPos,
                requiredPos, countAllRows);
    }

    @Implementation
    protected static int nativeGetDbLookaside(long ptr) {
        return (Integer) platform("nativeGetDbLookaside", ptr);
    }

    @Implementation
    protected static void nativeCancel(long ptr) {
        platform("nativeCancel", ptr);
    }

    @Implementation
    protected static void nativeResetCancel(long ptr, boolean cancelable) {
        platform("nativeResetCancel", ptr, cancelable);
    }

    @Implementation
    protected static boolean nativeHasCodec() {
        return false;
    }

    @Implementation
    protected static int nativeReleaseMemory() {
        return 0;
    }
}
