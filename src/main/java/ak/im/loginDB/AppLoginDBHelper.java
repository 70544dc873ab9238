package ak.im.loginDB;

/**
 * The key-value store the login screens keep their choices in (for example the server picked per
 * account). A value can be given a lifetime after which it reads back as absent; the lifetime is
 * kept under the key with "#expire" appended.
 */
public interface AppLoginDBHelper {

    String getString(String key, String defaultValue);

    void putString(String key, String value);

    long getLong(String key, long defaultValue);

    void putLong(String key, long value);

    void remove(String key);

    /** @return the value stored under key, or null when there is none or it has expired */
    default String get(String key) {
        long expireAt = getLong(key + "#expire", 0);
        if (expireAt > 0 && System.currentTimeMillis() >= expireAt) {
            remove(key);
            remove(key + "#expire");
            return null;
        }
        return getString(key, null);
    }

    /**
     * @param expireSeconds how long the value lives; 0 or less keeps it until it is overwritten
     */
    default void put(String key, String value, int expireSeconds) {
        putString(key, value);
        if (expireSeconds > 0) {
            putLong(key + "#expire", System.currentTimeMillis() + expireSeconds * 1000L);
        } else {
            remove(key + "#expire");
        }
    }
}
