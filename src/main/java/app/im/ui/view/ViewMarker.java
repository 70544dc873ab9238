package app.im.ui.view;

/**
 * 标记接口
 */
public interface ViewMarker {
}
