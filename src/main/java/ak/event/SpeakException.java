package ak.event;

/**
 * The user has reached the group's speaking limit; time is the wait the limit check returned
 * before the next post is allowed.
 */
public class SpeakException extends Exception {
    private int time;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
