/*
 * Wraps one string in a public, mutable text field.
 */
package app.event;

public class TextHolderZ5 {
    public String text ;
    public TextHolderZ5(String text) {
        this.text = text;
    }
}
