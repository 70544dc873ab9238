package app.event;

import ak.im.module.ChatMessage;
import ak.im.module.Group;
import android.app.Activity;

/**
 * Asks for an action (such as a report) on a message, from the given screen; group is null outside
 * group chats.
 */
public class MessageActionEvent {
    public final Activity activity;
    public final ChatMessage message;
    public final Group group;

    public MessageActionEvent(Activity activity, ChatMessage message, Group group) {
        this.activity = activity;
        this.message = message;
        this.group = group;
    }
}
