package event;

/**
 * The public sign-in setting of the group changed.
 */
public class SignInPublicEvent {
    public final boolean open;

    public SignInPublicEvent(boolean open) {
        this.open = open;
    }
}
