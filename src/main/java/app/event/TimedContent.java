/*
 * Pairs a long timestamp with a content string in public, mutable fields.
 */
package app.event;

public class TimedContent {
    public long timestamp ;
    public String content;
    public TimedContent(long timestamp, String content) {
        this.timestamp = timestamp;
        this.content = content;
    }
}
