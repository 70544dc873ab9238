/*
 * Memberless final class; it carries no data and permits no subclasses.
 */
package app.event;

public final class FinalMarkerY9 {
}
