package ak.im.module;

/**
 * A folder of the private cloud ("mi yun") file store: its id, parent, name and how many files
 * it holds. Setters return the item so they can be chained. Items sort by directory id, which
 * puts the default folder (0) and the collection (1) first and the others in creation order.
 */
public class AsimMiYunClassifyItem implements Comparable<AsimMiYunClassifyItem> {

    private long directoryId;
    private long parentId;
    private String name;
    private long count;

    public long getDirectoryId() {
        return directoryId;
    }

    public AsimMiYunClassifyItem setDirectoryId(long directoryId) {
        this.directoryId = directoryId;
        return this;
    }

    public AsimMiYunClassifyItem setParentId(long parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getName() {
        return name;
    }

    public AsimMiYunClassifyItem setName(String name) {
        this.name = name;
        return this;
    }

    public long getCount() {
        return count;
    }

    public AsimMiYunClassifyItem setCount(long count) {
        this.count = count;
        return this;
    }

    @Override
    public int compareTo(AsimMiYunClassifyItem other) {
        return Long.compare(directoryId, other.directoryId);
    }
}
