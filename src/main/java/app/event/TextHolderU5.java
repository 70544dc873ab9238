/*
 * Holds one public text string; the no-argument constructor leaves it null.
 */
package app.event;

public class TextHolderU5 {
    public String text;
    public TextHolderU5(){

    }
    public TextHolderU5(String text){
        this.text = text;
    }
}
