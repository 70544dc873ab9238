package device.api;

/**
 * 连接管理器
 */
public interface ConnectionManager {
    /**
     * 重连
     */
    boolean reconnection();

    /**
     * 关闭连接
     */
    boolean disconnectConnection();

    /**
     * 打开连接
     */
    boolean openConnection(String udi);

    /**
     * 发送L0帧
     */
    boolean sendL0Frame(byte[] buffer);
}
