package event;

/**
 * An interconnection request from another box was applied or rejected.
 */
public class InterconnectionNoticeEvent {
}
