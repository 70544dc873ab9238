/*
 * Wraps a single string in a public field set by the constructor.
 */
package app.event;

public class TextHolderW0 {
    public String text;
    public TextHolderW0(String text){
        this.text = text;
    }

}
