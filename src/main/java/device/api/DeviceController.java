/*
 * Declares the controls and queries a device exposes: control and log operations, firmware update,
 * key sound, battery warning threshold, name, light and voice settings, passthrough traffic, MCU
 * read and write commands, and access authentication. Most setters return a boolean result, and
 * several methods declare `BaseABKey.NotAccessException`.
 */
package device.api;

import ak.im.module.BaseABKey;
import ak.im.module.ConnectionDisconnectedException;
import ak.im.module.FirmwareInfo;
import ak.im.module.ResetLog;
import ak.im.module.ResponseFrame;

import java.util.List;

/**
 * 设置和查询设备与设备相关的接口定义
 */
public interface DeviceController {
    /**
     * 中断业务处理
     */
    boolean StopControl()throws BaseABKey.NotAccessException;

    /**
     * 获取配置参数
     */
    boolean getConfigParameter()throws BaseABKey.NotAccessException,BaseABKey.NotAccessException;


    /**
     * 获取重置日志
     */
    List<ResetLog> queryResetLog()throws BaseABKey.NotAccessException;

    /**
     * 启动日志收集
     */
    boolean startLogCollect(int file_type,int device_type,int log_level,int run_time)throws BaseABKey.NotAccessException;



    /**
     * 停止日志收集
     */
    boolean stopLogCollect()throws BaseABKey.NotAccessException;

    /**
     * 发送透传AT指令
     */
    boolean sendPassthroughATInstruction(String data);

    /**
     * 固件升级
     */
    boolean firmwareUpdate(FirmwareInfo firmwareInfo)throws BaseABKey.NotAccessException;

    /**
     * 设置按键音开关
     */
    boolean setKeySoundSwitch(boolean enable)throws BaseABKey.NotAccessException;

    /**
     * 发送 MCU 读写命令
     */
    ResponseFrame sendMcuReadWriteCommand(byte operation_dir, byte vector_id, byte[] start_addr, byte[] read_write_len)throws BaseABKey.NotAccessException, ConnectionDisconnectedException;

    /**
     *  获取当前低电量提醒阈值
     */
    int getLowBatteryWarningLimit();

    /**
     * 给设备设置低电量提醒阈值
     */
    boolean setLowBatteryWarningLimit(int  limit) throws Exception;

    /**
     * Read-side counterpart of `setDivceName`; unlike the setter, it declares no exception.
     */
    String getDeviceName();

    /**
     * 按键音是否开启
     */
    boolean isKeySoundEnable();

    /**
     * 给设备设置名称
     */
    boolean setDivceName(String name) throws Exception;

    /**
     * Sends raw bytes on the given passthrough channel and returns the device's `ResponseFrame`,
     * so a broken connection surfaces as a checked exception.
     */
    ResponseFrame sendPassthroughCommand(byte[] data, byte passthru_chl) throws BaseABKey.NotAccessException, ConnectionDisconnectedException;

    /**
     * Declared to throw the general `Exception`, so callers must catch broadly.
     */
    boolean setLightDisplayModeAndWayAndFrequency(String current, int currentPower, int reset, int resetPower, int displayTime) throws Exception;

    boolean setVoiceModeAndShortSoundWayAndFrequency(int currentType, int power, int pressMax, int pressInterval) throws BaseABKey.NotAccessException;

    /**
     * Declares no checked exception, unlike most of the operations above.
     */
    boolean accessAuthentication();

    byte[] getAccessPassword();
}
