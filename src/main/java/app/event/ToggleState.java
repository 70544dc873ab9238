/*
 * Holds a label and an enabled flag that starts false; only the default constructor exists, so
 * label starts null.
 */
package app.event;

public class ToggleState {
    public String label;
    public boolean enabled = false;
}
