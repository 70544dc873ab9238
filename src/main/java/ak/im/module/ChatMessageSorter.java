package ak.im.module;

import java.util.Comparator;

/**
 * Orders chat messages for display: by time, and messages of the same time by sequence number.
 */
public class ChatMessageSorter implements Comparator<ChatMessage> {

    static long timeOf(ChatMessage m) {
        String ts = m.getTimestamp();
        if (ts == null) {
            return 0L;
        }
        try {
            return Long.parseLong(ts.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public int compare(ChatMessage o1, ChatMessage o2) {
        int c = Long.compare(timeOf(o1), timeOf(o2));
        if (c != 0) {
            return c;
        }
        return Long.compare(o1.getmSeqNO(), o2.getmSeqNO());
    }
}
