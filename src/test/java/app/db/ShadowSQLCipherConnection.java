/*
 * Robolectric calls these static methods in place of the SQLCipher connection's natives, and each
 * one forwards through android() to the same-named private static native of
 * android.database.sqlite.SQLiteConnection. Those methods are found by reflection and cached by
 * name. The connection and statement handles returned by nativeOpen and nativePrepareStatement
 * come from Android's natives, so they are only valid when passed back into these forwarding
 * methods. The key and rekey calls, custom function registration and the codec query are answered
 * locally without forwarding. Cursor windows cross over as the window's internal pointer, read by
 * reflection.
 */
package app.db;

import android.database.CursorWindow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SQLCipher's connection natives are in an Android .so that a JVM cannot load; this shadow hands
 * them to the natives of Android's own SQLiteConnection, which Robolectric implements, so the app's DataBaseHelper opens
 * and runs SQL as on a device. There is no cipher here: keys are accepted and not applied.
 * Use with {@code @Config(shadows = ShadowSQLCipherConnection.class)}.
 */
@Implements(className = "net.zetetic.database.sqlcipher.SQLiteConnection", isInAndroidSdk = false)
public class ShadowSQLCipherConnection {
    /**
     * Keyed by method name alone, so a given name must always be looked up with the same parameter
     * types. nativeExecute and nativeExecuteRaw share the "nativeExecute" entry with one
     * signature. Two threads racing on a miss both resolve the same Method, and the later put
     * simply overwrites the earlier one.
     */
    private static final ConcurrentHashMap<String, Method> METHODS = new ConcurrentHashMap<>();
    /**
     * The handle for CursorWindow.mWindowPtr, set on the first cursor query and reused after that.
     */
    private static Field windowPtr;

    /** Calls the native {@code name} of android.database.sqlite.SQLiteConnection. */
    private static Object android(String name, Class<?>[] types, Object... args) {
        try {
            Method m = METHODS.get(name);
            if (m == null) {
                m = android.database.sqlite.SQLiteConnection.class.getDeclaredMethod(name, types);
                m.setAccessible(true);
                METHODS.put(name, m);
            }
            // Primitive results come back boxed, which is why the callers cast to Long, Integer or
            // Boolean.
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Short aliases for the primitive and String parameter types used in the signature arrays
     * below.
     */
    private static final Class<?> L = long.class, I = int.class, S = String.class, Z = boolean.class;

    @Implementation
    protected static long nativeOpen(String path, int flags, String label, boolean trace, boolean profile) {
        // Android's nativeOpen takes two int parameters more than SQLCipher's; both are given 0.
        return (Long) android("nativeOpen", new Class<?>[]{S, I, S, Z, Z, I, I}, path, flags, label, trace, profile, 0, 0);
    }

    @Implementation
    protected static int nativeKey(long c, byte[] key) {
        // Returns 0 for any key, null or empty included, and leaves the connection untouched.
        return 0;
    }

    @Implementation
    protected static int nativeReKey(long c, byte[] key) {
        return 0;
    }

    @Implementation
    protected static boolean nativeHasCodec() {
        // Reports no codec to the caller.
        return false;
    }

    @Implementation
    protected static void nativeClose(long c) {
        android("nativeClose", new Class<?>[]{L}, c);
    }

    /**
     * The registration is dropped, so the function is not made available to SQL run on this
     * connection.
     */
    @Implementation
    protected static void nativeRegisterCustomFunction(long c, Object function) {
    }

    @Implementation
    protected static void nativeRegisterLocalizedCollators(long c, String locale) {
        android("nativeRegisterLocalizedCollators", new Class<?>[]{L, S}, c, locale);
    }

    @Implementation
    protected static long nativePrepareStatement(long c, String sql) {
        return (Long) android("nativePrepareStatement", new Class<?>[]{L, S}, c, sql);
    }

    @Implementation
    protected static void nativeFinalizeStatement(long c, long s) {
        android("nativeFinalizeStatement", new Class<?>[]{L, L}, c, s);
    }

    @Implementation
    protected static int nativeGetParameterCount(long c, long s) {
        return (Integer) android("nativeGetParameterCount", new Class<?>[]{L, L}, c, s);
    }

    @Implementation
    protected static boolean nativeIsReadOnly(long c, long s) {
        return (Boolean) android("nativeIsReadOnly", new Class<?>[]{L, L}, c, s);
    }

    @Implementation
    protected static int nativeGetColumnCount(long c, long s) {
        return (Integer) android("nativeGetColumnCount", new Class<?>[]{L, L}, c, s);
    }

    @Implementation
    protected static String nativeGetColumnName(long c, long s, int i) {
        return (String) android("nativeGetColumnName", new Class<?>[]{L, L, I}, c, s, i);
    }

    @Implementation
    protected static void nativeBindNull(long c, long s, int i) {
        android("nativeBindNull", new Class<?>[]{L, L, I}, c, s, i);
    }

    @Implementation
    protected static void nativeBindLong(long c, long s, int i, long v) {
        android("nativeBindLong", new Class<?>[]{L, L, I, L}, c, s, i, v);
    }

    @Implementation
    protected static void nativeBindDouble(long c, long s, int i, double v) {
        android("nativeBindDouble", new Class<?>[]{L, L, I, double.class}, c, s, i, v);
    }

    @Implementation
    protected static void nativeBindString(long c, long s, int i, String v) {
        android("nativeBindString", new Class<?>[]{L, L, I, S}, c, s, i, v);
    }

    @Implementation
    protected static void nativeBindBlob(long c, long s, int i, byte[] v) {
        android("nativeBindBlob", new Class<?>[]{L, L, I, byte[].class}, c, s, i, v);
    }

    @Implementation
    protected static void nativeResetStatementAndClearBindings(long c, long s) {
        android("nativeResetStatementAndClearBindings", new Class<?>[]{L, L}, c, s);
    }

    @Implementation
    protected static void nativeExecute(long c, long s) {
        // Android's nativeExecute takes a third boolean, which is passed as false.
        android("nativeExecute", new Class<?>[]{L, L, Z}, c, s, false);
    }

    @Implementation
    protected static void nativeExecuteRaw(long c, long s) {
        // Forwards to the same Android native as nativeExecute, so raw and plain execution behave
        // alike here.
        android("nativeExecute", new Class<?>[]{L, L, Z}, c, s, false);
    }

    @Implementation
    protected static long nativeExecuteForLong(long c, long s) {
        return (Long) android("nativeExecuteForLong", new Class<?>[]{L, L}, c, s);
    }

    @Implementation
    protected static String nativeExecuteForString(long c, long s) {
        return (String) android("nativeExecuteForString", new Class<?>[]{L, L}, c, s);
    }

    @Implementation
    protected static int nativeExecuteForBlobFileDescriptor(long c, long s) {
        return (Integer) android("nativeExecuteForBlobFileDescriptor", new Class<?>[]{L, L}, c, s);
    }

    @Implementation
    protected static int nativeExecuteForChangedRowCount(long c, long s) {
        return (Integer) android("nativeExecuteForChangedRowCount", new Class<?>[]{L, L}, c, s);
    }

    @Implementation
    protected static long nativeExecuteForLastInsertedRowId(long c, long s) {
        return (Long) android("nativeExecuteForLastInsertedRowId", new Class<?>[]{L, L}, c, s);
    }

    @Implementation
    protected static long nativeExecuteForCursorWindow(long c, long s, CursorWindow window, int start, int required, boolean countAll) {
        try {
            if (windowPtr == null) {
                // Looked up once; setAccessible is needed because the field is private.
                windowPtr = CursorWindow.class.getDeclaredField("mWindowPtr");
                windowPtr.setAccessible(true);
            }
            // Android's native takes the window's pointer rather than the CursorWindow object. The
            // long it returns is passed back unchanged.
            return (Long) android("nativeExecuteForCursorWindow", new Class<?>[]{L, L, L, I, I, Z},
                    c, s, windowPtr.getLong(window), start, required, countAll);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static int nativeGetDbLookaside(long c) {
        return (Integer) android("nativeGetDbLookaside", new Class<?>[]{L}, c);
    }

    @Implementation
    protected static void nativeCancel(long c) {
        android("nativeCancel", new Class<?>[]{L}, c);
    }

    @Implementation
    protected static void nativeResetCancel(long c, boolean cancelable) {
        android("nativeResetCancel", new Class<?>[]{L, Z}, c, cancelable);
    }
}
