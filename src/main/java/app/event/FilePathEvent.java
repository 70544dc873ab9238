package app.event;

/**
 * The file of the message with this unique id was deleted.
 */
public class FilePathEvent {
    public final String uniqueId;

    public FilePathEvent(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
