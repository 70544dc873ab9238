package app.event;

/**
 * The desktop (PC) login state changed.
 */
public class DesktopStatusEvent {
}
