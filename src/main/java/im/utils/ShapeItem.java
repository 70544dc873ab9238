/*
 * Holds a shape's id together with one payload. Each constructor fills a Smack stanza, a list of
 * int-array points, or an arbitrary path value, and leaves the other two null.
 */
package im.utils;

import java.util.List;

import org.jivesoftware.smack.packet.Stanza;

public class ShapeItem<T> {

    public String id;
    public Object pathValue;
    /**
     * Declared as a raw List; getPoints returns it as List<int[]> without any check.
     */
    public List points;
    public Stanza  stanza;

    public String getId() {
        return id;
    }

    public Object getPathValue() {
        return pathValue;
    }

    public List<int[]> getPoints() {
        return points;
    }

    public Stanza getStanza() {
        return stanza;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPathValue(Object pathValue) {
        this.pathValue = pathValue;
    }

    public void setPoints(List<int[]> points) {
        this.points = points;
    }

    public void setStanza(Stanza stanza) {
        this.stanza = stanza;
    }

    public ShapeItem(String id, Stanza stanza) {
        this.id = id;
        this.stanza = stanza;
    }

    public ShapeItem(String id, List<int[]> points) {
        this.id = id;
        this.points = points;
    }

    public ShapeItem(String id,Object pathValue) {
        this.id = id;
        this.pathValue = pathValue;
    }

    /**
     * Leaves every field null; they are then filled through the setters.
     */
    public ShapeItem() {
    }
}
