/*
 * An item list whose items can also be looked up by a non-null name.
 */
package data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NamedItemList
        extends ItemList {
    
    @Override
    @Nullable
    Item get(int index);
    
    @Nullable
    Item get(@NotNull String name);
}
