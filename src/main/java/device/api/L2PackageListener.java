/*
 * Callback that receives a `protocol.L2Package` through `onReceiveL2Package`.
 */
package device.api;

/**
 * 设备L2消息回调
 */
public interface L2PackageListener {
    void onReceiveL2Package(protocol.L2Package l2Package);
}
