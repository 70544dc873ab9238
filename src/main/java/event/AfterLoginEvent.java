package event;

/**
 * Login and the first sync finished (sticky).
 */
public class AfterLoginEvent {
}
