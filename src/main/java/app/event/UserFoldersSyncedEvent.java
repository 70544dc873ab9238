package app.event;

/**
 * The user's folders were synced.
 */
public class UserFoldersSyncedEvent {
}
