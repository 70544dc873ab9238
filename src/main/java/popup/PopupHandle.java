package popup;

/**
 * Handle of a popup window that has been laid out and shown.
 */
public interface PopupHandle {
}
