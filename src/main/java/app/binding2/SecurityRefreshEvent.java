package app.binding2;

/**
 * Posted when the security key's state changed, so the security settings screen shows it again.
 * It carries no data.
 */
public final class SecurityRefreshEvent {
}
