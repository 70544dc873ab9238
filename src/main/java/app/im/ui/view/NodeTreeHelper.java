/*
 * Turns arbitrary data objects into a BaseNode tree, reading each object's id, parent id, name and
 * attached object from fields annotated Identifier, DefaultValue, DisplayName and UserRef.
 * getSortedNodes builds and links the nodes, then lists them depth-first from each root and
 * expands those within the default level. filterVisibleNode keeps the roots and nodes whose parent
 * is expanded, refreshing their arrow icons. Nodes live in a static cache keyed by id and are
 * reset and reused across builds, so an id keeps the same BaseNode instance.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import ak.im.module.BaseNode;

import annotation.UserRef;
import annotation.DefaultValue;
import annotation.DisplayName;
import annotation.Identifier;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class NodeTreeHelper {
    /**
     * Created on the first node built, with initial capacity taken from that input's size, and
     * shared by all later builds.
     */
    public static ConcurrentHashMap nodeCache;

    /**
     * Reads one object per pass of the outer loop, creating or reusing its node. When the input
     * runs out it links parents and children, sets icons and returns the list in input order.
     */
    private static List buildTree(List pNodes) {
        try {
            List result = new ArrayList();
            java.util.Iterator items = pNodes.iterator();

            while (true) {
                BaseNode temp;
                String name;

                Object obj;

                String id;

                String pid;

                // An object whose Identifier field reads "0" is skipped and the next one is read.
                // An object with no Identifier field keeps id "-1" and is still included.
                do {
                    if (!items.hasNext()) {
                        // link every pair of nodes once, in whichever direction matches
                        for (int i = 0; i < result.size(); ++i) {
                            // Each pair i<j is tested once in both directions. With A(id 1, pid
                            // -1) and B(id 2, pid 1), B.pid equals A.id, so B becomes A's child;
                            // if B came first, the second branch links it the same way.
                            temp = (BaseNode) result.get(i);

                            for (int j = i + 1; j < result.size(); ++j) {
                                BaseNode n = (BaseNode) result.get(j);
                                if (n.getpId().equals(temp.getId())) {
                                    temp.getChildren().add(n);
                                    n.setParent(temp);
                                } else if (n.getId().equals(temp.getpId())) {
                                    n.getChildren().add(temp);
                                    temp.setParent(n);
                                }
                            }
                        }

                        // Icons are set only after linking because they depend on child counts.
                        // Every node is still collapsed here, so each parent gets arrow_right.
                        Iterator node = result.iterator();

                        while (node.hasNext()) {
                            temp = (BaseNode) node.next();
                            updateIcon(temp);
                        }

                        return result;
                    }

                    Object item = items.next();
                    // getDeclaredFields sees only fields of the object's own class, not inherited
                    // ones.
                    Field[] fields = item.getClass().getDeclaredFields();
                    name = null;
                    obj = null;
                    id = "-1";
                    pid = "-1";
                    int fieldCount = fields.length;

                    for (int k = 0; k < fieldCount; ++k) {
                        Field f = fields[k];
                        if (f.getAnnotation(Identifier.class) != null) {
                            f.setAccessible(true);
                            // Annotated id, parent-id and name fields must hold Strings, or the
                            // cast throws ClassCastException.
                            id = (String) f.get(item);
                        }

                        if (f.getAnnotation(DefaultValue.class) != null) {
                            f.setAccessible(true);
                            pid = (String) f.get(item);
                        }

                        if (f.getAnnotation(DisplayName.class) != null) {
                            f.setAccessible(true);
                            name = (String) f.get(item);
                        }

                        if (f.getAnnotation(UserRef.class) != null) {
                            f.setAccessible(true);
                            obj = f.get(item);
                        }

                        // The scan of an object's fields stops early once id, pid, DisplayName and
                        // UserRef values have all been read.
                        if (!"-1".equals(id) && !"-1".equals(pid) && name != null && obj != null) {
                            break;
                        }
                    }
                } while ("0".equals(id));

                if (nodeCache == null) {
                    nodeCache = new ConcurrentHashMap(pNodes.size());
                }

                BaseNode cachedNode = (BaseNode) nodeCache.get(id);
                if (cachedNode == null) {
                    cachedNode = new BaseNode(id, pid, name);
                    nodeCache.put(id, cachedNode);
                } else {
                    cachedNode.setId(id);
                    cachedNode.setpId(pid);
                    cachedNode.setName(name);
                    cachedNode.getChildren().clear();
                    cachedNode.setParent(null);
                }

                // Every node starts collapsed; appendExpanded decides expansion later.
                cachedNode.setExpand(false);
                cachedNode.mObj = obj;
                result.add(cachedNode);
            }
        } catch (Throwable ex) {
            // The reflection exceptions are rethrown unchanged instead of wrapped, which is why
            // getSortedNodes declares IllegalAccessException.
            throw sneakyRethrow(ex);
        }
    }

    /**
     * Keeps the nodes whose isRoot is true, in list order.
     */
    private static List getRootNodes(List result) {
        ArrayList roots = new ArrayList();
        java.util.Iterator iterator = result.iterator();

        while (iterator.hasNext()) {
            BaseNode node = (BaseNode) iterator.next();
            if (node.isRoot()) {
                roots.add(node);
            }
        }

        return roots;
    }

    /**
     * Leaves get -1 as their icon; parents get a down or right arrow by expansion state.
     */
    private static void updateIcon(BaseNode node) {
        if (node.getChildren().size() > 0 && node.isExpand()) {
            node.setIcon(DrawableResources2.arrow_down);
        } else if (node.getChildren().size() > 0 && !node.isExpand()) {
            node.setIcon(DrawableResources2.arrow_right);
        } else {
            node.setIcon(-1);
        }

    }

    /**
     * Adds nodes in pre-order depth-first. A node at level L is expanded when expandLevel >= L;
     * with expandLevel 1, roots at level 1 expand and their children at level 2 do not, and 0
     * expands nothing.
     */
    private static void appendExpanded(List result, BaseNode rootNode, int expandLevel, int currentLevel) {
        result.add(rootNode);
        if (expandLevel >= currentLevel) {
            rootNode.setExpand(true);
        }

        if (!rootNode.isLeaf()) {
            for (int i = 0; i < rootNode.getChildren().size(); ++i) {
                appendExpanded(result, (BaseNode) rootNode.getChildren().get(i), expandLevel, currentLevel + 1);
            }
        }

    }

    /**
     * The result is every node in display order, including collapsed ones; pass it to
     * filterVisibleNode for the rows to show.
     */
    public static <T> List<BaseNode> getSortedNodes(List<T> datas, int defaultExpandLevel, boolean defaultColor) throws IllegalArgumentException, IllegalAccessException {
        List list = buildTree(datas);
        ArrayList result = new ArrayList();
        java.util.Iterator rootIterator = getRootNodes(list).iterator();

        while (rootIterator.hasNext()) {
            BaseNode baseNode = (BaseNode) rootIterator.next();
            appendExpanded(result, baseNode, defaultExpandLevel, 1);
        }

        return result;
    }

    /**
     * Keeps input order. Icons are refreshed because expansion may have changed since the build.
     */
    public static List<BaseNode> filterVisibleNode(List<BaseNode> result) {
        ArrayList list = new ArrayList();
        java.util.Iterator iterator = result.iterator();

        while (iterator.hasNext()) {
            BaseNode item = (BaseNode) iterator.next();
            if (item.isRoot() || item.isParentExpand()) {
                updateIcon(item);
                list.add(item);
            }
        }

        return list;
    }

    /**
     * A generic cast lets any Throwable, checked or not, be thrown without a throws clause. The
     * call never returns, so the caller's throw statement is never reached.
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable ex) throws T {
        throw (T) ex;
    }
}
