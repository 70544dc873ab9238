package app.event;

/**
 * Closes the folder preview after a zip password was entered.
 */
public class FinishActivityEvent {
}
