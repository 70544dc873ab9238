package app.db;

import android.content.Context;
import android.util.Log;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

/**
 * The base of the app's SQLCipher database helpers: a new database gets its tables from
 * createTable, and the helper remembers the version the database file had when it was first
 * opened, so callers can tell what an upgrade started from.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {
    static {
        try {
            System.loadLibrary("sqlcipher");
        } catch (UnsatisfiedLinkError e) {
            Log.w("BaseDbHelper", "sqlcipher library not loaded: " + e.getMessage());
        }
    }

    /** The database name of the user before the current one, or null. */
    protected String oldUsername;

    /** The version of the database file before this helper opened it; 0 for a new file. */
    private int olderVersion = -1;

    public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /** Creates every table of the current schema; must be safe to run on an existing database. */
    public abstract void createTable(SQLiteDatabase db);

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Runs before onCreate and onUpgrade, while the file still has its old version.
        if (olderVersion < 0) {
            olderVersion = db.getVersion();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * @return the version the database file had before this helper first opened it (0 when the
     * file was new); 0 as well before the database has been opened
     */
    public int getOlderVersion() {
        if (olderVersion < 0) {
            getWritableDatabase();
        }
        return Math.max(olderVersion, 0);
    }
}
