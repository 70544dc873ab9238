/*
 * Contract with one no-argument method, finishActivity, for closing the current activity.
 */
package app.attach;

public interface ActivityFinishable {

    void finishActivity();

}
