/*
 * Wraps Askey device and crypto operations behind a lazily created singleton whose native stubs
 * all log a warning, report each stub name once through AKCCheckPoint, and return -1 or an empty
 * array. The boolean wrappers treat a zero status as success, so they return false. The byte-array
 * wrappers hand back the stubs' empty arrays. The cloud methods ask AKeyManager for the current
 * Askey data and compare a passcode MD5 or serial number against it, calling removeBinding to
 * unbind. The only shared state is the singleton and the set of names already reported.
 */
package crypto.askey;

import im.sdk.manager.AKeyManager;
import ak.im.uitls.AKCCheckPoint;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import codec.Md5Util;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Askey wrapper. The native library is gone: every native stub reports the call
 * and returns a failure value, while the cloud checks go through AKeyManager.
 */
public class AsKeyWrapper
{

    /**
     * Stays null until the first getInstance call creates it.
     */
    private static AsKeyWrapper instance = null;

    /**
     * Logs every call to a removed native and reports each native name once.
     */
    private static void warnRemoved(String natName)
    {
        Log.w("ASKeyWrapper", "askey native removed, no-op: " + natName);
        // Set.add returns true only when the name was not yet present, so the warning is logged on
        // every call but the exception report is sent once per name while the class stays loaded.
        if (removedNames.add(natName))
        {
            AKCCheckPoint.reportException(
                    AKCCheckPoint.AKCReportException.AKCReportException_AskeyDeprecated.getValue(),
                    "askey native removed: " + natName);
        }
    }

    /**
     * Backed by a ConcurrentHashMap, so add is atomic and two threads calling the same stub cannot
     * both report it. Class initialization finishes before any instance exists, so warnRemoved
     * always sees this set initialized.
     */
    private static final Set removedNames = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());


    private AsKeyWrapper()
    {
    }


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AsKeyWrapper getInstance()
    {
        if (instance == null)
        {
            instance = new AsKeyWrapper();
        }
        return instance;
    }


    /**
     * Passes the stub's result straight through, so callers get an empty array, not null; the huge
     * and encrypt variants below behave the same way.
     */
    public byte[] DecryptData(int type, byte[] data)
    {
        return NativeDecryptData(type, data);
    }


    public byte[] DecryptHugeData(int type, byte[] data)
    {
        return NativeDecryptHugeData(type, data);
    }


    public byte[] EncryptData(int type, byte[] data)
    {
        return NativeEncryptData(type, data);
    }


    public byte[] EncryptHugeData(int type, byte[] data)
    {
        return NativeEncryptHugeData(type, data);
    }


    // --- Native stubs: each reports the call and returns -1 or an empty array. ---


    public int NativeActivate(byte[] data, byte[] extra)
    {
        warnRemoved("NativeActivate");
        return -1;
    }


    public int NativeBinding(byte[] data, byte[] extra, String name)
    {
        warnRemoved("NativeBinding");
        return -1;
    }


    public int NativeConnectDev()
    {
        warnRemoved("NativeConnectDev");
        return -1;
    }


    public byte[] NativeDecryptData(int type, byte[] data)
    {
        warnRemoved("NativeDecryptData");
        return new byte[0];
    }


    public byte[] NativeDecryptHugeData(int type, byte[] data)
    {
        warnRemoved("NativeDecryptHugeData");
        return new byte[0];
    }


    public int NativeDisconnectDev(int handle)
    {
        warnRemoved("NativeDisconnectDev");
        return -1;
    }


    public byte[] NativeEncryptData(int type, byte[] data)
    {
        warnRemoved("NativeEncryptData");
        return new byte[0];
    }


    public byte[] NativeEncryptHugeData(int type, byte[] data)
    {
        warnRemoved("NativeEncryptHugeData");
        return new byte[0];
    }


    public int NativeForcedUpdate(byte[] data, String name, byte[] extra)
    {
        warnRemoved("NativeForcedUpdate");
        return -1;
    }


    public byte[] NativeGenerateIDKey()
    {
        warnRemoved("NativeGenerateIDKey");
        return new byte[0];
    }


    public byte[] NativeGenerateIDKeyForAUKey()
    {
        warnRemoved("NativeGenerateIDKeyForAUKey");
        return new byte[0];
    }


    public byte[] NativeGetDevSN()
    {
        warnRemoved("NativeGetDevSN");
        return new byte[0];
    }


    public int NativeListDev()
    {
        warnRemoved("NativeListDev");
        return -1;
    }


    public int NativeMatch(byte[] data)
    {
        warnRemoved("NativeMatch");
        return -1;
    }


    public int NativeSetId(byte[] id)
    {
        warnRemoved("NativeSetId");
        return -1;
    }


    public int NativeSetPublicKey(byte[] key)
    {
        warnRemoved("NativeSetPublicKey");
        return -1;
    }


    public int NativeStoreIDKey(byte[] idKey)
    {
        warnRemoved("NativeStoreIDKey");
        return -1;
    }


    public int NativeStoreIDKeyForAUKey(byte[] idKey)
    {
        warnRemoved("NativeStoreIDKeyForAUKey");
        return -1;
    }


    public int NativeUnbinding(byte[] data, byte[] extra)
    {
        warnRemoved("NativeUnbinding");
        return -1;
    }


    public int NativeUpdateBindingInfo(byte[] data, String name, byte[] key, byte[] extra)
    {
        warnRemoved("NativeUpdateBindingInfo");
        return -1;
    }


    /**
     * NativeActivate always returns -1 here, so this comparison with 0 yields false.
     */
    public boolean activate(byte[] data, byte[] extra)
    {
        return NativeActivate(data, extra) == 0;
    }


    public boolean binding(byte[] data, byte[] extra, String name)
    {
        return NativeBinding(data, extra, name) == 0;
    }


    public boolean cloudAKeyActivate(String akeyId, String passcode)
    {
        // akeyId is only logged, and its length() call throws NullPointerException when it is
        // null. The result is true only when a response exists, carries Askey data, and its stored
        // passcode equals the Md5Util hash of the given passcode as an exact string match.
        Log.i("ASKeyWrapper", "akey activate " + akeyId + " on cloud,len:" + akeyId.length());
        String passcodeMD5 = Md5Util.MD5Encode(passcode);
        Akeychat.OfAskeyDataResponse resp = AKeyManager.getInstance().queryAskey();
        //1.no bundle as not activated
        //2.passcode matching
        return resp != null && resp.hasAskeyData() && resp.getAskeyData().getPasscode().equals(passcodeMD5);
    }


    public boolean cloudAKeyBinded(String akeyId, String serialNumber)
    {
        // Returns false as soon as the cloud response holds Askey data, and true when the response
        // is null or has none. serialNumber and akeyId are only logged, and akeyId.trim() requires
        // a non-null id.
        Log.i("ASKeyWrapper", "akey judge " + akeyId.trim() + ", sn " + serialNumber + " binding on cloud");
        Akeychat.OfAskeyDataResponse resp = AKeyManager.getInstance().queryAskey();
        if (resp != null && resp.hasAskeyData())
        {
            return false;
        }
        Log.i("ASKeyWrapper", "akey " + serialNumber + " has not binded on cloud");
        return true;
    }


    public boolean cloudAKeyForcedUnbind(String akeyId)
    {
        Log.i("ASKeyWrapper", "akey force unbinding " + akeyId + " on cloud");
        // A response that exists but has no Askey data counts as already unbound and returns true
        // without a server call. In every other case, including a null response, the result is
        // whatever removeBinding reports.
        Akeychat.OfAskeyDataResponse resp = AKeyManager.getInstance().queryAskey();
        if (resp != null && !resp.hasAskeyData())
        {
            return true;
        }
        if (AKeyManager.getInstance().removeBinding())
        {
            return true;
        }
        return false;
    }


    public boolean cloudAKeySerialMatch(String akeyId, String serialNumber)
    {
        Log.i("ASKeyWrapper", "akey match " + akeyId.trim() + ", sn " + serialNumber + " on cloud");
        Akeychat.OfAskeyDataResponse resp = AKeyManager.getInstance().queryAskey();
        // True only when the response is non-null, hasResult is set, and the stored serial number
        // equals serialNumber exactly. Any other outcome logs and returns false.
        if (resp != null && resp.hasResult() && resp.getAskeyData().getSn().equals(serialNumber))
        {
            return true;
        }
        Log.i("ASKeyWrapper", "akey " + serialNumber + " has not binded on cloud");
        return false;
    }


    public boolean cloudAKeyUnbinding(String akeyId, String passcode)
    {
        // The passcode is hashed first so it can be compared with the stored passcode hash, and
        // only the hash appears in the log.
        String verHash = Md5Util.MD5Encode(passcode);
        Log.i("ASKeyWrapper", "akey unbinding " + akeyId + " on cloud,ver-target hash:" + verHash);
        Akeychat.OfAskeyDataResponse resp = AKeyManager.getInstance().queryAskey();
        if (resp != null)
        {
            Log.i("ASKeyWrapper", "unbinding akey:" + resp.toString());
        } else
        {
            Log.w("ASKeyWrapper", "akey info is null");
        }
        String pcode = resp.getAskeyData().getPasscode();
        //1.bundle valid when present
        //2.passcode matching
        if (resp.hasAskeyData() && pcode.equals(verHash))
        {
            if (!AKeyManager.getInstance().removeBinding())
            {
                Log.w("ASKeyWrapper", "in removing br");
                return false;
            }
        } else if (!resp.hasAskeyData())
        {
            Log.e("ASKeyWrapper", "akey not bind when unbind");
            return true;
        } else
        {
            Log.w("ASKeyWrapper", "other unbinding br");
            return false;
        }
        return true;
    }


    /**
     * Returns the stub's -1 rather than a usable device handle.
     */
    public int connectDev()
    {
        return NativeConnectDev();
    }


    public void disconnectDev(int handle)
    {
        // The status from the stub is discarded, so a failed disconnect is silent apart from the
        // stub's own log.
        NativeDisconnectDev(handle);
    }


    public boolean forcedUpdate(byte[] data, String name, byte[] extra)
    {
        return NativeForcedUpdate(data, name, extra) == 0;
    }


    /**
     * Like generateIDKeyForAUKey and getDeviceSN below, this yields an empty array from the stub.
     */
    public byte[] generateIDKey()
    {
        return NativeGenerateIDKey();
    }


    public byte[] generateIDKeyForAUKey()
    {
        return NativeGenerateIDKeyForAUKey();
    }


    public byte[] getDeviceSN()
    {
        return NativeGetDevSN();
    }


    public boolean match(byte[] data)
    {
        return NativeMatch(data) == 0;
    }


    public boolean savePrivateKey(byte[] key)
    {
        return NativeSetPublicKey(key) == 0;
    }


    public boolean savePublicKey(byte[] key)
    {
        return NativeSetPublicKey(key) == 0;
    }


    public boolean setId(byte[] id)
    {
        return NativeSetId(id) == 0;
    }


    public boolean storeIDKey(byte[] idKey)
    {
        // Logs a fixed placeholder so the key bytes never reach the log.
        Log.i("ASKeyWrapper", "ID key: <hidden>");
        return NativeStoreIDKey(idKey) == 0;
    }


    public boolean storeIDKeyForAUKey(byte[] idKey)
    {
        Log.i("ASKeyWrapper", "AUKey ID key: <hidden>");
        return NativeStoreIDKeyForAUKey(idKey) == 0;
    }


    public boolean unbinding(byte[] data, byte[] extra)
    {
        // As with the other boolean wrappers, only a zero status counts as success.
        return NativeUnbinding(data, extra) == 0;
    }


    public boolean updateBindingInfo(byte[] data, String name, byte[] key, byte[] extra)
    {
        return NativeUpdateBindingInfo(data, name, key, extra) == 0;
    }
}
