/*
 * Holds a mutable from string; the no-argument constructor leaves it null until setFrom is called.
 */
package app.event;

public class FromHolder {
    private String from;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public FromHolder(String from) {
        this.from = from;
    }
    public FromHolder(){}
}
