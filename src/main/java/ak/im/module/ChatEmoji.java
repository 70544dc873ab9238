package ak.im.module;

/**
 * An emoji of the input panel: its picture (drawable id) and the text it stands for.
 */
public class ChatEmoji {

    private int id;
    private String character;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }
}
