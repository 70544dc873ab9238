/*
 * Final class with no members; it holds no data and cannot be subclassed.
 */
package app.event;

public final class PresenceFlag {
}
