package app.event;

/**
 * A complaint notification arrived; complaint lists reload.
 */
public class ComplainEvent {
}
