package app.event;

/**
 * The AI auto-reply setting changed.
 */
public class AiAutoReplyConfigEvent {
}
