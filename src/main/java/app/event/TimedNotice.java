/*
 * Stores text, a timestamp and a boolean; the constructor maps content, timeStamp and success onto
 * those fields.
 */
package app.event;

public class TimedNotice {
    public String text;
    public long timestamp;
    public boolean flag;

    public TimedNotice(String content, long timeStamp, boolean success) {
        this.text = content;
        this.timestamp = timeStamp;
        this.flag = success;
    }
}
