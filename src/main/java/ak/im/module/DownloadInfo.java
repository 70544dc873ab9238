package ak.im.module;

/**
 * Progress of a file download for one message, sent to the screens showing it: bytes so far and
 * in total, the row position, the message id, the download step (what), the progress percent
 * and the downloaded file.
 */
public class DownloadInfo {

    private final long currentProgerss;
    private final long total;
    private final int pos;
    private final String uniID;
    public int what;
    public int progress;
    public String srcPath;

    public DownloadInfo(long currentProgerss, long total, int pos, String uniID) {
        this.currentProgerss = currentProgerss;
        this.total = total;
        this.pos = pos;
        this.uniID = uniID;
    }

    public long getCurrentProgerss() {
        return currentProgerss;
    }

    public long getTotal() {
        return total;
    }

    public int getPos() {
        return pos;
    }

    public String getUniID() {
        return uniID;
    }

    @Override
    public String toString() {
        return "DownloadInfo{uniID=" + uniID + ", what=" + what + ", " + currentProgerss + "/" + total + ", progress="
                + progress + "}";
    }
}
