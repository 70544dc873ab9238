package app.event;

/**
 * The user was added to or removed from contacts.
 */
public class ContactChangedEvent {
}
