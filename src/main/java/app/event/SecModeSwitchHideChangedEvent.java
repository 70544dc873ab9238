package app.event;

/**
 * Whether the security mode switch is hidden changed.
 */
public class SecModeSwitchHideChangedEvent {
}
