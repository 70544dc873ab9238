package device.api;

/**
 * 按键监听器
 */
public interface KeyListener {
    /**
     * 按键
     */
    void onKey(byte keyValue);

}
