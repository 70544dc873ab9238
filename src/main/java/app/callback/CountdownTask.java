/*
 * Counts down on the calling thread, sleeping one second before each tick and passing the seconds
 * still left, so 3 gives ticks 2, 1 and 0 and then onEnd.
 */
package app.callback;

public class CountdownTask implements Handler {
    private final CountdownListener listener;
    private final int seconds;

    public CountdownTask(int seconds, CountdownListener listener) {
        this.seconds = seconds;
        this.listener = listener;
    }

    @Override
    public void execute() {
        try {
            for (int countdown = seconds; countdown > 0; countdown--) {
                Thread.sleep(1000);
                listener.onTick(countdown-1) ;
            }
            listener.onEnd() ;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
