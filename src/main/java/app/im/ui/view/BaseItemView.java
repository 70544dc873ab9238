package app.im.ui.view;

/**
 * 基础item
 */

public abstract class BaseItemView {
}
