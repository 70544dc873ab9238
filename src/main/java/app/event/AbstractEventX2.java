/*
 * Empty abstract class; it holds no state and cannot be instantiated directly.
 */
package app.event;

public abstract class AbstractEventX2 {
}
