/*
 * Single-method unit of work run through execute().
 */
package app.callback;

public interface Handler {
    void execute();
}
