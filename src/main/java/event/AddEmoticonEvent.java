package event;

/**
 * The add tile of the emoticon panel was tapped.
 */
public class AddEmoticonEvent {
}
