/*
 * Declares an empty abstract class with no fields or methods.
 */
package im.sdk.manager;

public abstract class AbstractSocketConnector {
}
