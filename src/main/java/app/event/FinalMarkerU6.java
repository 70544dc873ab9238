/*
 * Empty final class; it holds no state and cannot be subclassed.
 */
package app.event;

public final class FinalMarkerU6 {
}
