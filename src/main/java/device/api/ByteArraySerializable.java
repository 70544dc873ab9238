/*
 * Contract for objects that serialize themselves into a byte array.
 */
package device.api;

/**
 * 可转换成字节数组序列化的对象
 */
public interface ByteArraySerializable {
    public byte[] toByteArray();
}
