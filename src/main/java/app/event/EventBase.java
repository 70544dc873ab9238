/*
 * Stores an event type string given at construction; subclasses can read the protected field
 * directly.
 */
package app.event;

public class EventBase {
    protected String eventType;

    public EventBase(String eventType) {
        super();
        this.eventType = eventType;
    }

    public String getmEventType() {
        return eventType;
    }
}
