package app.event;

/**
 * All messages were marked read; the session list reloads.
 */
public class UnburnRefreshEvent {
}
