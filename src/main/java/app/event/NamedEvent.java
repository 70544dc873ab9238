/*
 * Carries one name string; the two static factories build instances with fixed names through
 * createEvent.
 */
package app.event;

public class NamedEvent {
    public String name;

    public static NamedEvent getDefaultClearEvent() {
        return createEvent("clear_unread_hint");
    }

    public static NamedEvent getDefaultDownloadCompleteEvent() {
        return createEvent("dl_complete");
    }

    /**
     * Sets name after default construction; the implicit public constructor alone would leave name
     * null.
     */
    private static NamedEvent createEvent(String name) {
        NamedEvent namedEvent = new NamedEvent();
        namedEvent.name = name;
        return namedEvent;
    }

}
