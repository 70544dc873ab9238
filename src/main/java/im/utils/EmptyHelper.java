/*
 * Holds a static method that does nothing, usable where an empty action is needed.
 */
package im.utils;

public abstract class EmptyHelper {
    public static void noop() {
    }
}
