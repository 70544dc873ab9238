package events;

/**
 * The show-phone-number setting changed.
 */
public class ShowPhoneNumberEvent {
}
