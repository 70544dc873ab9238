/*
 * Process-wide key-value store over a SQLite table kv, whose _key column is unique and whose value
 * column is text, in a database named .ExternalKV opened through DataBaseContext. Every row is
 * copied into an in-memory map when the singleton is created. The getters read only that map and
 * parse the stored text into the requested type. Each put first updates the map and then writes
 * the row, running a count query to choose between update and insert. The getters and clearTable
 * assume the map already exists, so the instance must come from KV() or initDBHelper.
 */
package app.db;

import app.im.AppContextHolder;
import ak.im.loginDB.AppLoginDBHelper;

import im.utils.Log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.HashMap;

public class KVDBHelper extends SQLiteOpenHelper implements AppLoginDBHelper {

  private static KVDBHelper instance;
  // In-memory copy of the kv table, filled once by getAll()
  private HashMap cache = null;

  public KVDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  /**
   * The null check here is synchronized, as is initDBHelper, so only one instance is created and it
   * is returned only after its cache is loaded.
   */
  public static synchronized KVDBHelper KV() {
    if (instance == null) {
      initDBHelper(AppContextHolder.get());
    }
    return instance;
  }

  public static synchronized void initDBHelper(Context context) {
    if (instance == null) {
      // getAll runs before the synchronized method returns, so KV() never hands out an instance
      // whose cache is null.
      instance = new KVDBHelper(new DataBaseContext(context), ".ExternalKV", null, 1);
      Log.i("GlobalKVDBHelper", "init");
      instance.getAll();
    }

  }

  /**
   * Clears the cache before the table; if the delete then fails, the exception is only printed and
   * the cache stays empty while the rows remain.
   */
  public synchronized void clearTable() {
    try {
      this.cache.clear();
      this.getWritableDatabase().execSQL("DELETE FROM kv");
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public int deleteByField(String field, String value) {
    try {
      // The column name is concatenated into the where clause and only the value is bound; the
      // result is the number of rows deleted, or 0 on error.
      return this.getWritableDatabase().delete("kv", field + "=?", new String[]{value});
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * Loads only while cache is null; if the query fails partway, the partly filled map stays and
   * later calls will not reload it.
   */
  public void getAll() {
    if (this.cache == null) {
      this.cache = new HashMap();
      Cursor cursor = null;

      try {
        // The first getReadableDatabase call runs onCreate on a new database, so the kv table
        // exists before it is queried.
        cursor = this.getReadableDatabase().rawQuery("SELECT * FROM kv", (String[]) null);

        while (true) {
          if (!cursor.moveToNext()) {
            // This return leaves the loop once the rows are exhausted; the finally block still
            // closes the cursor.
            return;
          }

          String key = cursor.getString(cursor.getColumnIndex("_key"));
          String value = cursor.getString(cursor.getColumnIndex("value"));
          this.cache.put(key, value);
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null && !cursor.isClosed()) {
          cursor.close();
        }

      }
    }

  }

  public synchronized boolean getBoolean(String key, boolean defaultValue) {
    String value = (String) this.cache.get(key);
    if (TextUtils.isEmpty(value)) {
      return defaultValue;
    } else {
      try {
        // Boolean.valueOf never throws; any text other than "true" in any letter case gives false,
        // so a stored "1" reads as false.
        return Boolean.valueOf(value);
      } catch (Exception e) {
        return defaultValue;
      }
    }
  }

  public synchronized float getFloat(String key, float defaultValue) {
    String value = (String) this.cache.get(key);
    if (TextUtils.isEmpty(value)) {
      return defaultValue;
    } else {
      try {
        // Unparsable text falls back to the default; for example "abc" returns defaultValue and
        // "1.5" returns 1.5.
        return Float.valueOf(value);
      } catch (Exception e) {
        return defaultValue;
      }
    }
  }

  public synchronized int getInt(String key, int defaultValue) {
    String value = (String) this.cache.get(key);
    if (TextUtils.isEmpty(value)) {
      return defaultValue;
    } else {
      try {
        // A value written by putFloat, such as "2.0", fails Integer parsing and returns
        // defaultValue.
        return Integer.valueOf(value);
      } catch (Exception e) {
        return defaultValue;
      }
    }
  }

  public synchronized long getLong(String key, long defaultValue) {
    String value = (String) this.cache.get(key);
    if (TextUtils.isEmpty(value)) {
      return defaultValue;
    } else {
      try {
        // Text beyond the long range, for example twenty nines, throws NumberFormatException and
        // returns defaultValue.
        return Long.valueOf(value);
      } catch (Exception e) {
        return defaultValue;
      }
    }
  }

  public synchronized String getString(String key, String defaultValue) {
    String value = (String) this.cache.get(key);
    // A stored empty string counts as absent, so the default is returned.
    if (!TextUtils.isEmpty(value)) {
      defaultValue = value;
    }

    return defaultValue;
  }

  public long insert(ContentValues values) {
    if (values == null) {
      Log.w("GlobalKVDBHelper", "content is null");
      return -1L;
    } else {
      try {
        // With CONFLICT_IGNORE and the unique _key column, a row whose key already exists is left
        // unchanged instead of replaced.
        long rowId = this.getWritableDatabase()
            .insertWithOnConflict("kv", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return rowId;
      } catch (Exception e) {
        e.printStackTrace();
        return -1L;
      }
    }
  }

  // Runs a count query and reports whether the first column of the first row is positive
  public boolean isExistsBySQL(String sql, String[] selectionArgs) {
    Cursor cursor = null;

    try {
      cursor = this.getReadableDatabase().rawQuery(sql, selectionArgs);
      // No row, or a count of 0, gives false; query errors also give false, which makes the caller
      // insert.
      if (cursor.moveToFirst()) {
        return cursor.getInt(0) > 0;
      }
      return false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }

    }
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    String sql =
        "CREATE TABLE IF NOT EXISTS kv (_id INTEGER PRIMARY KEY AUTOINCREMENT,_key TEXT UNIQUE DEFAULT '' ,value TEXT DEFAULT '' );";

    database.execSQL(sql);

  }

  /**
   * No migration steps exist; the helper is opened at version 1.
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
  }

  public synchronized void putBoolean(String key, boolean value) {
    // The cache is written before the database, so if the write fails the cache keeps the new
    // value for as long as the process runs.
    if (this.cache != null) {
      this.cache.put(key, String.valueOf(value));
    }

    String sql = "SELECT COUNT(*) FROM " + "kv" + " WHERE " + "_key" + " =?";
    ContentValues values = new ContentValues();
    values.put("_key", key);
    values.put("value", String.valueOf(value));
    // The check and the write both run under this instance's lock, so two puts through this helper
    // cannot both insert the same key.
    if (this.isExistsBySQL(sql, new String[]{key})) {
      this.update(values, "_key=?", new String[]{key});
    } else {
      this.insert(values);
    }

  }

  public synchronized void putFloat(String key, float value) {
    if (this.cache != null) {
      this.cache.put(key, String.valueOf(value));
    }

    String sql = "SELECT COUNT(*) FROM " + "kv" + " WHERE " + "_key" + " =?";
    ContentValues values = new ContentValues();
    values.put("_key", key);
    values.put("value", Float.valueOf(value));
    if (this.isExistsBySQL(sql, new String[]{key})) {
      this.update(values, "_key=?", new String[]{key});
    } else {
      this.insert(values);
    }

  }

  public synchronized void putInt(String key, int value) {
    if (this.cache != null) {
      this.cache.put(key, String.valueOf(value));
    }

    String sql = "SELECT COUNT(*) FROM " + "kv" + " WHERE " + "_key" + " =?";
    ContentValues values = new ContentValues();
    values.put("_key", key);
    values.put("value", Integer.valueOf(value));
    if (this.isExistsBySQL(sql, new String[]{key})) {
      this.update(values, "_key=?", new String[]{key});
    } else {
      this.insert(values);
    }

  }

  public synchronized void putLong(String key, long value) {
    if (this.cache != null) {
      this.cache.put(key, String.valueOf(value));
    }

    String sql = "SELECT COUNT(*) FROM " + "kv" + " WHERE " + "_key" + " =?";
    ContentValues values = new ContentValues();
    values.put("_key", key);
    values.put("value", Long.valueOf(value));
    if (this.isExistsBySQL(sql, new String[]{key})) {
      this.update(values, "_key=?", new String[]{key});
    } else {
      this.insert(values);
    }

  }

  public synchronized void putString(String key, String value) {
    if (this.cache != null) {
      this.cache.put(key, value);
    }

    String sql = "SELECT COUNT(*) FROM " + "kv" + " WHERE " + "_key" + " =?";
    ContentValues values = new ContentValues();
    values.put("_key", key);
    values.put("value", value);
    if (this.isExistsBySQL(sql, new String[]{key})) {
      // The number of updated rows is logged; -1 means update caught an exception.
      long updated = (long) this.update(values, "_key=?", new String[]{key});
      Log.i("GlobalKVDBHelper", "UPDATE:" + updated);
    } else {
      long rowId = this.insert(values);
      Log.i("GlobalKVDBHelper", "INSERT:" + rowId);
    }

  }

  public synchronized void remove(String key) {
    // A null key is ignored and nothing is removed.
    if (key == null) {
    } else {
      if (this.cache != null) {
        this.cache.remove(key);
      }

      this.deleteByField("_key", key);
    }
  }

  public int update(ContentValues values, String whereClause, String[] whereArgs) {
    try {
      // Returns the number of rows changed, or -1 if the write threw.
      return this.getWritableDatabase().update("kv", values, whereClause, whereArgs);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
  }
}
