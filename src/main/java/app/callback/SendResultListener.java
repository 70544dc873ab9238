/*
 * Callback reporting whether a send succeeded, along with its payload and id.
 */
package app.callback;

public interface SendResultListener
{
    void onSentResult(boolean success, String payload, String id);
}
