package event;

/**
 * The automatic sign-in setting of the group changed.
 */
public class SignInAutoEvent {
    public final boolean auto;

    public SignInAutoEvent(boolean auto) {
        this.auto = auto;
    }
}
