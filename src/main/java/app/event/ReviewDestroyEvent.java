package app.event;

/**
 * The group review with this id was destroyed remotely.
 */
public class ReviewDestroyEvent {
    private final long reviewID;

    public ReviewDestroyEvent(long reviewID) {
        this.reviewID = reviewID;
    }

    public long getReviewID() {
        return reviewID;
    }
}
