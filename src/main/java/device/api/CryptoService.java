/*
 * Declares the cryptographic operations of a device: binding, key and id setup, challenge
 * handling, encryption and decryption of messages and files, size queries, and data, file and key
 * format conversion.
 */
package device.api;

import ak.im.module.ConnectionDisconnectedException;

/**
 * 加解密并设置密钥相关接口
 */
public interface CryptoService {
    /**
     * The only operation here declared to throw `ConnectionDisconnectedException`; the other
     * methods report failure through their return values.
     */
    boolean binding(int clientId, String deviceId, String base64EncodePublickKey, String pw) throws ConnectionDisconnectedException;

    boolean setPublicKey(byte[] der);

    boolean startCommand();

    boolean stopCommand();

    byte[] generateIdKey(String deviceId);

    int getDataBlkSize();

    byte[] challenge(byte[] auth_data_base64);

    byte[] messageEncrypt(byte[] message_base64);

    byte[] messageDecrypt(byte[] message_base64);

    /**
     * The file operations take input and output paths and return a boolean instead of returning
     * data.
     */
    boolean fileDecrypt(String inputPath, String outputPath);

    boolean fileEncrypt(String inputPath, String outputPath);

    byte[] getDeviceSN();

    int getDataMtuSize();

    int getCipherBlkSize();

    /**
     * 存储deviceId对应的密匙
     */
    boolean storeIdKey(String deviceId, byte[] object);

    /**
     * The before-decryption and after-decryption conversions come in two forms: one takes and
     * returns byte arrays, the other works on files and returns a boolean.
     */
    byte[] convertDataFormatBeforeDecryption(String inputPath, String encodePath, byte[] data);


    boolean convertFileFormatBeforeDecryption(String inputPath, String encodePath, String base64_key, String base64_udi);

    byte[] convertDataFormatAfterDecryption(String inputPath, String encodePath, byte[] data);

    boolean convertFileFormatAfterDecryption(String inputPath, String encodePath, String base64_key, String base64_udi, long mtime);

    byte[] convertKeyFormat(byte[] key);

    boolean setPrivateKey(byte[] key);

    boolean setId(byte[] id);

}
