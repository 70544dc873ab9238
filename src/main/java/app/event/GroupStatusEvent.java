/*
 * Pairs a group's simple name with an int event type; both stay replaceable through setters after
 * construction.
 */
package app.event;

public class GroupStatusEvent {
    private String groupSimpleName;
    /**
     * Plain int with no range check; the constructor and setmEventType store any value as given.
     */
    private int eventType;

    public GroupStatusEvent(String gSimpleName, int eventType) {
        this.groupSimpleName = gSimpleName;
        this.eventType = eventType;
    }

    public int getmEventType() {
        return eventType;
    }

    public String getmGroupSimpleName() {
        return groupSimpleName;
    }

    public void setmEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setmGroupSimpleName(String groupSimpleName) {
        this.groupSimpleName = groupSimpleName;
    }
}
