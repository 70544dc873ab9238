/*
 * Immutable progress report for one attachment download, keyed by uid and set wholly in the
 * constructor.
 */
package app.event;

/**
 * Download progress of an attachment: type 2 is progress, 3 done, 4 decrypting, 5 failure.
 */
public class TransferProgressEvent {
    private final int type;
    /**
     * A share of the download is cur over total, for example 512 of 2048 gives 25 percent, so a
     * zero total must be checked first.
     */
    private final long cur;
    private final long total;
    private final String uid;

    public TransferProgressEvent(int type, long cur, long total, String uid) {
        this.type = type;
        this.cur = cur;
        this.total = total;
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public long getCur() {
        return cur;
    }

    public long getTotal() {
        return total;
    }

    public String getUid() {
        return uid;
    }
}
