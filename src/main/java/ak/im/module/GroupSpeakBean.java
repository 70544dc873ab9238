package ak.im.module;

/**
 * A message the user sent in a group, for the group's sending rate limit: the group, the message
 * and when it was sent.
 */
public class GroupSpeakBean {

    private final String groupName;
    private final String uniqueId;
    private final String time;

    public GroupSpeakBean(String groupName, String uniqueId, String time) {
        this.groupName = groupName;
        this.uniqueId = uniqueId;
        this.time = time;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getTime() {
        return time;
    }
}
