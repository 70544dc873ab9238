/*
 * Empty abstract base type with no members or behavior.
 */
package app.im.ui.view;

public abstract class ViewHolderBase {
}
