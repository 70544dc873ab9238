package app.event;

/**
 * The login page must be refreshed.
 */
public class LoginPageRefreshEvent {
}
