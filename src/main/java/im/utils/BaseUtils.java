/*
 * Declares an empty abstract class with no fields or methods.
 */
package im.utils;

public abstract class BaseUtils {
}
