package ak.im.module;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a collapsible tree (organisation, contacts): its id and parent id, name, the arrow
 * icon, whether it is open, its parent and children, and the object it shows (mObj).
 */
public class BaseNode {

    private String id;
    private String pId;
    private String name;
    private int icon = -1;
    private boolean isExpand;
    private BaseNode parent;
    private final List<BaseNode> children = new ArrayList<>();
    public Object mObj;

    public BaseNode(String id, String pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isParentExpand() {
        return parent != null && parent.isExpand();
    }

    /**
     * Depth in the tree: 0 for a root.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * Number of all nodes below this one, at any depth.
     */
    public int getAllChildCount() {
        int n = 0;
        for (BaseNode child : children) {
            n += 1 + child.getAllChildCount();
        }
        return n;
    }

    public void setExpand(boolean expand) {
        this.isExpand = expand;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setParent(BaseNode parent) {
        this.parent = parent;
    }

    public List<BaseNode> getChildren() {
        return children;
    }
}
