package app.ui.callback;

/**
 * Reports selection changes and finishes the screen, clearing selections.
 */
public interface  SelectionCallback {
    /**
     * 选中的回调方法
     * @param selected 选中数据
     * @param checked 是否选中或者删除
     */
    void callback(Object selected ,boolean checked);
    void finishActivityAndClearSelectedData();
}
