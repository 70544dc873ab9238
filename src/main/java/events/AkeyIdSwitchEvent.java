package events;

/**
 * The searchable-id switch changed.
 */
public class AkeyIdSwitchEvent {
}
