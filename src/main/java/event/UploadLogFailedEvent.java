package event;

/**
 * Uploading the log failed.
 */
public class UploadLogFailedEvent {
}
