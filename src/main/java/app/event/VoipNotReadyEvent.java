package app.event;

/**
 * The call service is not ready; the call screen hangs up.
 */
public class VoipNotReadyEvent {
}
