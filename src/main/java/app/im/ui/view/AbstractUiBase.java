/*
 * Empty abstract base type that declares no fields, methods or behaviour.
 */
package app.im.ui.view;

public abstract class AbstractUiBase {
}
