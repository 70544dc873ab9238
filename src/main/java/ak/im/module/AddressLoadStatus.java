package ak.im.module;

import java.util.HashMap;
import java.util.Map;

/**
 * The "loading / load more / all loaded" row shown at the end of a department's members in the
 * address book. There is one row per department id (id "0" for users without a department), so
 * asking again for the same id gives the same row.
 */
public class AddressLoadStatus {

    private static final Map<String, AddressLoadStatus> ROWS = new HashMap<>();

    private final String id;
    private final int level;
    private int status;

    private AddressLoadStatus(String id, int level) {
        this.id = id;
        this.level = level;
    }

    /**
     * The row of a department, created at the given tree level the first time.
     */
    public static synchronized AddressLoadStatus getLoadStatus(String id, int level) {
        AddressLoadStatus s = ROWS.get(id);
        if (s == null) {
            s = new AddressLoadStatus(id, level);
            ROWS.put(id, s);
        }
        return s;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
