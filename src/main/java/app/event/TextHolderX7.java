/*
 * Holds one text string that callers may read or overwrite directly.
 */
package app.event;

public class TextHolderX7 {
    public String text;
    public TextHolderX7(String text){
        this.text = text;
    }
}
