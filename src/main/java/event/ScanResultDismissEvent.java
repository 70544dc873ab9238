package event;

/**
 * The scan result screen is closed.
 */
public class ScanResultDismissEvent {
}
