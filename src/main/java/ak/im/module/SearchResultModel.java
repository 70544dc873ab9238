package ak.im.module;

/**
 * One row of the search results: its kind (the type number decides the bucket and the row
 * layout), the name of what was found (a JID, a chat or a server), how many results it stands for
 * and the name shown.
 */
public class SearchResultModel {

    private int type;
    private String name;
    private int count;
    private String displayName;

    public SearchResultModel() {
    }

    public SearchResultModel(int type, String name, int count, String displayName) {
        this.type = type;
        this.name = name;
        this.count = count;
        this.displayName = displayName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + ", name=" + name + ", count=" + count + ", displayName="
                + displayName + "}";
    }
}
