/*
 * Checked exception carrying no data; only its type distinguishes it.
 */
package ak.event;

public final class NeedRetryException extends Exception {
}
