/*
 * Static wrappers that set a support menu item's content description or tooltip text and return
 * the result of that setter.
 */
package menu;

import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;

/**
 * 菜单项辅助方法
 */
public abstract class MenuItemHelper {
    public static MenuItem setItemContentDescription(SupportMenuItem menuItem, CharSequence contentDescription) {
        return menuItem.setContentDescription(contentDescription);
    }

    public static MenuItem setItemTooltipText(SupportMenuItem menuItem, CharSequence tooltipText) {
        return menuItem.setTooltipText(tooltipText);
    }
}
