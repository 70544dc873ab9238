package event;

/**
 * Asks the call to switch its local mute.
 */
public class LocalMuteSwitchEvent {
}
