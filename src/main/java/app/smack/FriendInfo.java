package app.smack;

/**
 * Mutable holder for four string fields describing a friend: name, id, nick and a friend value,
 * all null after the no-argument constructor.
 */
public class FriendInfo {
    private String name;
    private String asimId;
    private String nick;
    private String friend;

    public FriendInfo() {
        this.name = null;
        this.asimId = null;
        this.nick = null;
        this.friend = null;
    }

    /**
     * The second argument fills the asimId field.
     */
    public FriendInfo(String name, String id, String nick, String friend) {
        this.name = name;
        this.asimId = id;
        this.nick = nick;
        this.friend = friend;
    }

    public String getmAsimId() {
        return asimId;
    }

    public String getmFriend() {
        return friend;
    }

    public String getmName() {
        return name;
    }

    public String getmNick() {
        return nick;
    }

    public void setmAsimId(String id) {
        this.asimId = id;
    }

    public void setmFriend(String friend) {
        this.friend = friend;
    }

    public void setmName(String name) {
        this.name = name;
    }

    public void setmNick(String nick) {
        this.nick = nick;
    }

    /**
     * Builds a readable line such as "Name :a , Nick :b , AsimId :c , Friend :d"; null fields
     * print as "null".
     */
    @Override
    public String toString() {
        return "Name :" + name + " , Nick :" + nick + " , AsimId :" + asimId +
                " , Friend :" + friend;
    }
}
