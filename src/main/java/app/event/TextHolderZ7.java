/*
 * Carries a single text string in a public field.
 */
package app.event;

public class TextHolderZ7 {
    public String text;
    public TextHolderZ7(String text){
        this.text = text;
    }
}
