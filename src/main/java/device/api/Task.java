package device.api;

/**
 * 任务接口
 */
public interface Task {
    /**
     * 运行任务
     */
    public void run();
}
