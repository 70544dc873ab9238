package org.pjsip.pjsua2.app;

/**
 * One member of a call or conference: user name, nickname, whether it started the call, whether
 * it is in the room and whether its audio and video are sent. Two parties are equal when their
 * names are, and a party also equals its own user name, so lists can be searched and pruned by
 * name.
 */
public class CallParty {
    public String name;
    public String nick;
    public boolean isCaller;
    /**
     * When this party was invited (or first seen), in wall-clock milliseconds; the screens show
     * "calling" for about a minute after it.
     */
    public long receivedTime = System.currentTimeMillis();
    private boolean inRoom;
    private boolean outAudio = true;
    private boolean outVideo = true;

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public boolean isCaller() {
        return isCaller;
    }

    public void setCaller(boolean caller) {
        isCaller = caller;
    }

    public boolean isInRoom() {
        return inRoom;
    }

    public void setInRoom(boolean inRoom) {
        this.inRoom = inRoom;
    }

    public boolean isOutAudio() {
        return outAudio;
    }

    public void setOutAudio(boolean outAudio) {
        this.outAudio = outAudio;
    }

    public boolean isOutVideo() {
        return outVideo;
    }

    public void setOutVideo(boolean outVideo) {
        this.outVideo = outVideo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof String) {
            return o.equals(name);
        }
        if (!(o instanceof CallParty)) {
            return false;
        }
        String other = ((CallParty) o).name;
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "CallParty{" + name + ", nick=" + nick + ", caller=" + isCaller + ", inRoom=" + inRoom
                + ", audio=" + outAudio + ", video=" + outVideo + '}';
    }
}
