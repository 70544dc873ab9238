package app.event;

/**
 * The group vote with this id was destroyed remotely.
 */
public class VoteDestroyEvent {
    private final long voteID;

    public VoteDestroyEvent(long voteID) {
        this.voteID = voteID;
    }

    public long getVoteID() {
        return voteID;
    }
}
