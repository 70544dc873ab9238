package resource.pool;

/**
 * 资源接口
 */
public interface Resource {
    /**
     * 获取资源
     */
    Object get();

    /**
     * 获取资源类
     */
    Class<Object> getResourceClass();

    /**
     * 获取资源大小
     */
    int getSize();

    /**
     * 回收资源
     */
    void recycle();
}
