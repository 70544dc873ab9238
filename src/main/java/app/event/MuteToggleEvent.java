/*
 * Empty class with no members; an instance carries only its type.
 */
package app.event;

public class MuteToggleEvent {
}
