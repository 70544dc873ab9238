/*
 * Holds a name and a value string in public, mutable fields.
 */
package app.event;

public class NamedPair {
    public String name;
    public String value;

    public NamedPair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
