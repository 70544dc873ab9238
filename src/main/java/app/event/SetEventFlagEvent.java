package app.event;

/**
 * An enterprise (server) was chosen.
 */
public class SetEventFlagEvent {
}
