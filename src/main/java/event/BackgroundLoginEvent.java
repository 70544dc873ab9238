package event;

/**
 * A login finished while the app is in the background.
 */
public class BackgroundLoginEvent {
}
