/*
 * Pairs two strings, name and value, in public fields set by the constructor.
 */
package app.event;

public class NamedPairZ {
    public String name;
    public String value;

    public NamedPairZ(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
