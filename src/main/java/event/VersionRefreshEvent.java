package event;

/**
 * The version state changed (for example an update was skipped); the version label is shown again
 * without the update mark.
 */
public class VersionRefreshEvent {
}
