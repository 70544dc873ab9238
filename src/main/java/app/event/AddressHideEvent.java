package app.event;

/**
 * The setting that hides addresses changed.
 */
public class AddressHideEvent {
}
