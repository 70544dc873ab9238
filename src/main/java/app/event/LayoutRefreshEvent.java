package app.event;

/**
 * Security settings layout must be refreshed.
 */
public class LayoutRefreshEvent {
}
