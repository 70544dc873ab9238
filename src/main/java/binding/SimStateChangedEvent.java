package binding;

/**
 * The SIM card state changed.
 */
public class SimStateChangedEvent {
}
