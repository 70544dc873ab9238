package ak.im.module;

import java.util.ArrayList;

/**
 * A time header placed between broadcasts in the list; it carries only its time.
 */
public class BroadcastTimestampMessage extends BroadcastBaseMessage {

    public BroadcastTimestampMessage(ChatMessageBuilder builder) {
        super(new ArrayList<>(), builder);
    }
}
