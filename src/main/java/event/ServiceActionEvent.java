package event;

/**
 * Asks the core service to run an action (for example "start_online").
 */
public class ServiceActionEvent {
    public final String action;

    public ServiceActionEvent(String action) {
        this.action = action;
    }
}
