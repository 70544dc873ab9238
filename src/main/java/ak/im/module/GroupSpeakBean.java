package ak.im.module;

/**
 * A message the user sent in a group, for the group's sending rate limit: the group, the message
 * and when it was sent.
 */
public class GroupSpeakBean {

    private final String groupName;
    private final String messageId;
    private final String time;

    public GroupSpeakBean(String groupName, String messageId, String time) {
        this.groupName = groupName;
        this.messageId = messageId;
        this.time = time;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTime() {
        return time;
    }
}
