package app.event;

/**
 * The invite QR code bitmap is ready.
 */
public class BitmapReadyEvent {
}
