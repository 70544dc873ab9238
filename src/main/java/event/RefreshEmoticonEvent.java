package event;

/**
 * The emoticons changed; emoticon lists and panels reload.
 */
public class RefreshEmoticonEvent {
}
