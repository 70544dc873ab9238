package device.api;

/**
 * 连接中断监听器
 */
public interface DisconnectListener {
    /**
     * 连接中断
     */
    void onDisconnected();
}
