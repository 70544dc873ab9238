package event;

/**
 * The translation language changed.
 */
public class TranslateLanChangedEvent {
}
