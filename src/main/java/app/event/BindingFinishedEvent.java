package app.event;

/**
 * Binding a phone finished.
 */
public class BindingFinishedEvent {
}
