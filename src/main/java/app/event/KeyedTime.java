/*
 * Pairs a string key with a long time value in public fields.
 */
package app.event;

public class KeyedTime {
    public String key;
    public long time;

    public KeyedTime(String key, long time) {
        this.key = key;
        this.time = time;
    }
}
