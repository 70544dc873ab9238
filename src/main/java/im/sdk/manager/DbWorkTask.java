package im.sdk.manager;

/**
 * A piece of database work the message and user managers queue to run on their worker thread.
 */
public interface DbWorkTask {
    void execute();
}
