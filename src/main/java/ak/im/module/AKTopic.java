package ak.im.module;

/**
 * A topic used in a chat: a text starting with "#name#". Kept per chat with how often it was
 * sent and when last.
 */
public class AKTopic {

    public String topic;
    public String with;
    public int count;
    public long timestamp;

    /**
     * The topic a text starts with, "#" and the name and "#", or null when the text starts with
     * none (no leading "#", no closing "#" on the first line, or an empty name).
     */
    public static String findTopic(String text) {
        if (text == null || !text.startsWith("#")) {
            return null;
        }
        int end = text.indexOf('#', 1);
        if (end <= 1) {
            return null;
        }
        String name = text.substring(1, end);
        if (name.indexOf('\n') >= 0 || name.trim().isEmpty()) {
            return null;
        }
        return text.substring(0, end + 1);
    }
}
