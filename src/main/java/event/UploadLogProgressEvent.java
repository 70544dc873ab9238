package event;

/**
 * Progress of uploading the log, in percent.
 */
public class UploadLogProgressEvent {
    private final int precent;

    public UploadLogProgressEvent(int precent) {
        this.precent = precent;
    }

    public int getPrecent() {
        return precent;
    }
}
