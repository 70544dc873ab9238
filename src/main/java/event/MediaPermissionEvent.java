package event;

/**
 * The media permissions were granted.
 */
public class MediaPermissionEvent {
}
