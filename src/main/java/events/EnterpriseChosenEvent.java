package events;

/**
 * An enterprise (server) was chosen.
 */
public class EnterpriseChosenEvent {
}
