/*
 * Declares an empty abstract base class for list items, without members.
 */
package app.im.ui.view;

public abstract class BaseListItem
{
}
