/*
 * Declares an empty marker interface for selectable items, without methods.
 */
package app.im.ui.view;

public interface SelectableItem
{
}
