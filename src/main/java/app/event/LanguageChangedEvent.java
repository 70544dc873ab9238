package app.event;

/**
 * The app language changed.
 */
public class LanguageChangedEvent {
}
