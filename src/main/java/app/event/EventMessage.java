package app.event;

/**
 * A notice from another box arrived or was dealt with; box screens reload.
 */
public class EventMessage {
}
