package ak.im.module;

/**
 * The time shown between chat messages: its text and the time it stands for.
 */
public class ChatTimeStamp {

    public String timeStampStr;
    public long timeStampLong;
}
