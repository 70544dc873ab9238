package app.event;

/**
 * Hands-free was switched off; call screens reset their button.
 */
public class HandsfreeEvent {
}
