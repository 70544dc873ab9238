package app.event;

/**
 * Sending was refused because the user may not speak in the group.
 */
public class BanSpeakEvent {
}
