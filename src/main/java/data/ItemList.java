package data;

import id.Indexed;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Generic data item list
 * 泛型物品列表
 */
public interface ItemList extends Collection, Indexed {
    
    /**
     * Returns the item at index, or null, so callers must check the result.
     */
    @Nullable
    Item get(int index);
}
