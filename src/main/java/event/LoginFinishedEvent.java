package event;

/**
 * A login finished; firstLogin is true when the app had not logged in before.
 */
public class LoginFinishedEvent {
    public final boolean firstLogin;

    public LoginFinishedEvent(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }
}
