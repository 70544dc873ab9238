package app.callback;

/**
 * Handler2 whose execute does nothing at all.
 */
public class NoOpHandler implements Handler2 {
    @Override
    public void execute() {
    }
}
