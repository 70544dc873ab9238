package app.callback;

/**
 * Handler whose execute does nothing at all.
 */
public class NoOpHandler implements Handler {
    @Override
    public void execute() {
    }
}
