package app.event;

/**
 * Asks the group screens to close their progress dialog.
 */
public class DismissDialogEvent {
}
