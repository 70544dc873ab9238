/*
 * Keeps the device's security keys of several kinds in a map keyed by path, picks one as the
 * working key, and uses them with a native crypto wrapper to encrypt and decrypt chat messages and
 * files end to end. Bluetooth keys arrive through a handler thread that binds and matches them,
 * makes them the working key, and later blacklists and removes them when their disconnect or
 * exception callbacks fire. Sending derives a per-recipient chain state that is cached and
 * ratcheted per message, while receiving rebuilds root keys and head keys from the message head
 * and caches them per conversation. Binding records live on the server and are read and written
 * through XMPP IQ round trips, and a security-mode string guarded by its own lock drives
 * broadcasts and lock screens. init must run before the blacklist methods and before delAKey,
 * getAllABKey and getAllAvailableAKeyDevices, which read the key map without a null check.
 */
package im.sdk.manager;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.ABKey;
import ak.im.module.AKey;
import ak.im.module.ASKey;
import ak.im.module.ATKey;
import ak.im.module.AUKey;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ConnectionDisconnectedException;
import ak.im.module.Group;
import ak.im.module.RSAKey;
import ak.im.module.Server;
import ak.im.module.User;
import ak.im.modules.akey.ASCKey;
import ak.im.modules.mask.MaskManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.UserConflictActivity;
import ak.im.ui.activity.lock.ABKeyLockActiviy;
import ak.im.ui.activity.lock.ModifyABKeyToOtherLockActiviy;
import ak.im.ui.activity.lock.ModifyPatternToOtherLockActivity;
import ak.im.ui.activity.lock.PatternLockActivity;
import ak.im.ui.activity.lock.SetPatternActivity;
import ak.im.ui.activity.settings.ABKeySettingActivity;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.AutoSizeHelper;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.ThreadSignaler;
import im.utils.TimeUtils;
import app.presenter.impl.AKeyPasscodePresenter;
import app.smack.DeleteAskeyDataIQ;
import app.smack.QueryAskeyDataIQ;
import app.smack.ConnectivityProbe;
import app.smack.SetSecurityPasscodeQuery;
import app.smack.SoftShieldSetIQ;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CheckResult;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.view.akcencrypt.api.AKCEncryptWrapper;

import app.callback.OnResultCallback;
import app.smack.Base64Codec;
import codec.Md5Util;
import codec.StringHelper;
import app.crypto.CryptoFileManager;
import event.ABKeyDisconnectedEvent;
import app.event.AKeyCloseEvent;
import app.event.ObjectCheck;
import event.SecModeChangedEvent;
import event.SecModeStoppedEvent;
import app.event.ToastEvent;
import app.ui.callback.ProgressListener;
import app.ui.callback.ResultCallback;
import rx.RxObserver;
import app.config.RxSchedulersUtil;
import app.task.BindAKeyTask;
import app.task.DeactivateAKeyPasscodeTask;
import task.UnbindAKeyTask;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.cryptomator.cryptolib.common.DecryptingReadableByteChannel;
import org.cryptomator.cryptolib.common.EncryptingWritableByteChannel;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Process-wide singleton reached through getInstance; each piece of mutable state has its own
 * monitor, and delAKey shows the nesting order those monitors need: workingKeyLock outside
 * akeyLock.
 */
public class AKeyManager {
	private static final String TAG = "AKeyManager";
	/**
	 * Holds either "stop" or "running_switch_on" in the shown code; isSecurity compares against
	 * the latter, and all reads and writes go through secModeLock.
	 */
	private String secMode = "stop";
	/**
	 * Guards workingAKey; taken before akeyLock whenever both are held, because getWorkingAKey
	 * calls getAKey while holding it.
	 */
	private Object workingKeyLock = new Object();
	/**
	 * Serialises creation and teardown of the scan thread and, through the calls made under it,
	 * the bind-init thread.
	 */
	private Object scanLock = new Object();
	/**
	 * Guards every read and write of akeyMap, including the lazy creation in addAKey and
	 * checkDefaultASKey.
	 */
	private Object akeyLock = new Object();
	/**
	 * Guards scanThreads, which initABKeyThreadAndHandler replaces and interruptScanThreads
	 * clears.
	 */
	private Object scanThreadsLock = new Object();
	private Object unusedLock = new Object();
	private Object secModeLock = new Object();
	/**
	 * Its looper runs a BindInitHandler, so scan messages (what 177) posted by
	 * sendScanABKeyMessage are only logged there and any queued duplicates dropped.
	 */
	private HandlerThread scanThread;
	private Handler scanHandler;
	// binding init
	private HandlerThread bindInitThread;
	/**
	 * Null until startBindInitThread runs and again after destroyBindInitThread; while null,
	 * autoABKeyBindedInit drops its request without queuing anything.
	 */
	private Handler bindInitHandler;
	/**
	 * This user's private end-to-end bundle, fetched once by queryMyKeyBundle; single-chat
	 * encryption and decryption and every message signature depend on it being non-null.
	 */
	private Akeychat.E2EKeysPrivateBundle myKeyBundle;
	/**
	 * Filled on first use by getEncryptWrapper; most crypto paths go through that getter, while a
	 * few call AKCEncryptWrapper.getInstance directly for lengths.
	 */
	private AKCEncryptWrapper encryptWrapper;
	private boolean daemonRunning = false;
	/**
	 * removeAccessTestABKey calls notifyThread on this signaler when the access-test list becomes
	 * empty.
	 */
	private ThreadSignaler daemonThread = new ThreadSignaler();
	/**
	 * Passed to convertKeyFormat in saveMyIdAndPrivateKey to obtain the block copied into the
	 * private-key buffer at offset 320.
	 */
	public static final byte[] EMPTY_BYTES = new byte[] {};
	/**
	 * Raw map from device path to AKey; the default software key sits under "askey_dafault_path".
	 * init replaces it, destroy sets it to null, and addAKey, checkDefaultASKey and getAKey
	 * tolerate null.
	 */
	private HashMap akeyMap;
	/**
	 * Device paths added on disconnect or close; the list object is also its own monitor, so it
	 * must be non-null (set by init) before any blacklist call.
	 */
	private List blackList;
	private List accessTestABKeys = new ArrayList();
	/**
	 * Threads interrupted and cleared by interruptScanThreads; initABKeyThreadAndHandler installs
	 * a fresh empty list on every call.
	 */
	private List scanThreads;
	private List pendingList;
	/**
	 * May be null; getWorkingAKey then substitutes the default software key from the map and
	 * stores it here.
	 */
	private AKey workingAKey;

	/**
	 * Receive-side root keys keyed by an MD5 of conversation, one-time key index and, for single
	 * chats, direction; created lazily in deriveMessageKeys and never pruned.
	 */
	private Map<String, RootKeyCache> rootKeyCache;
	/**
	 * Head key and IV per conversation (getWith) for decryption only; encryptMessage recomputes
	 * its head key on every call instead of using this map.
	 */
	private Map<String, HeadKeyCache> headKeyCache;
	/**
	 * Send-side chain state per remote id; getEncryptKeyInfo creates it as a ConcurrentHashMap
	 * with initial capacity 256.
	 */
	private Map<String, EncryptKeyInfo> encryptKeyInfoCache;
	/**
	 * One cached root key; name repeats the map key it is stored under.
	 */
	private static final class RootKeyCache {
		String name;
		byte[] rootKey;
	}
	/**
	 * One cached head key and IV; with repeats the conversation map key.
	 */
	private static final class HeadKeyCache {
		String with;
		byte[] key;
		byte[] iv;
	}
	/**
	 * Sending chain state for one remote id: the chosen one-time key index, the identity keys used
	 * for the head key, and the current chain key with its ratchet step. Fields are volatile
	 * because createEncryptKeyInfo rewrites an existing cached instance in place.
	 */
	private static final class EncryptKeyInfo {
		private volatile String name;
		private volatile byte[] identityPub;
		private volatile int otkIndex;
		private volatile byte[] identityPriv;
		private volatile byte[] chainKey;
		private volatile int ratchetCount = 0;
	}
	/**
	 * Keys computed once for an attachment by getAttachEncryptInfo so that the file body and the
	 * message that announces it share key, IV, MAC key and MF;
	 * encryptAttachment(AttachEncryptInfo, ...) reuses them instead of deriving fresh ones.
	 */
	public static final class AttachEncryptInfo {
		public String name;
		public ByteString oppositeIdKeyPub;
		public byte[] chainKey;
		public int ratchetCount;
		public int otkIndex;
		public byte[] messageKey;
		public byte[] messageIv;
		public byte[] macKey;
		public byte[] messageMf;

		@Override public String toString() {
			return "AttachEncryptInfo{" +
					"name='" + name + '\'' +
					", oppositeIDKeyPub=" + oppositeIdKeyPub +
					", chainKey=" + Arrays.toString(chainKey) +
					", ratcherCount=" + ratchetCount +
					", otkIndex=" + otkIndex +
					", messageKey=" + Arrays.toString(messageKey) +
					", messageIV=" + Arrays.toString(messageIv) +
					", macKey=" + Arrays.toString(macKey) +
					", messageMF=" + Arrays.toString(messageMf) +
					'}';
		}
	}

	/**
	 * Payload of a what-178 message; autoABKeyBindedInit always leaves tag null and the handler
	 * reads only abKey.
	 */
	private class BindInitMessage{
        public String tag;
        public ABKey abKey;
    }


	/**
	 * Shared by the scan thread and the bind-init thread; what 178 runs initABKeyBinding, what 177
	 * only logs.
	 */
	private class BindInitHandler extends Handler {
		public BindInitHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After one bind init finishes, removeMessages drops any other 178 requests already
			// queued, so a burst of requests binds only the first key delivered.
			case 178:
				Log.i("AKeyManager" , "check-blue-tooth-shield-recv bind init msg");
				BindInitMessage bindInitMessage = (BindInitMessage)msg.obj;
				initABKeyBinding(bindInitMessage.abKey);
				removeMessages(178);
				break;
			// No scan work happens here; queued duplicates of 177 are discarded so repeated
			// requests collapse into one log line.
			case 177:
				Log.i("AKeyManager" , "check-blue-tooth-shield-receive scan message");
				removeMessages(177);
				break;
			default:
				Log.i("AKeyManager" , "other what" + msg.what);
				break;
			}
		}
	}

	/**
	 * Returns true when there is nothing to do (null key, already initialised) and whenever the
	 * pre-init binding succeeds, whatever the later match gives; only a failed bindingBeforeInit
	 * returns false. The handler ignores the result.
	 */
	private boolean initABKeyBinding(ABKey abKey) {
        Log.i("AKeyManager", "abKeyBindedInit start");
        Log.i("AKeyManager" , "check-blue-tooth-shield-abkey bing init start");
        if (null == abKey) {
            Log.i("AKeyManager", "abKeyBindedInit abkey is null!");
            return true;
        }
        // A key already marked as initialised is left alone, so a second request for the same
        // object does not bind it twice.
        if (abKey.isBindingBeforeInit()) {
            Log.i("AKeyManager", "bindingBeforeInit !");
            return true;
        }
        boolean bindSuccess = false;
        bindSuccess = abKey.bindingBeforeInit();
        if (bindSuccess) {
			Log.i("AKeyManager" , "check-blue-tooth-shield-bind init finish");
			// Listeners go on before matching so a drop during the match still reaches
			// onABKeyDisconnected; the failure branch removes them again before disconnecting.
			abKey.setOnABKeyDisconnectedListener(() -> onABKeyDisconnected(abKey));
			abKey.setOnReconnectionExceptionListener(() -> onABKeyException(abKey));
			// Waits 100 ms before the match call; an interrupt is only printed and matching
			// proceeds.
			try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
			boolean abKeyMatchSuccess = false;
			try {
                Log.i("AKeyManager", "check-blue-tooth-shield-start abkey binding-match");
				// A ConnectionDisconnectedException leaves abKeyMatchSuccess false, which sends
				// control to the failure branch that clears the working key and disconnects.
				abKeyMatchSuccess = abKey.binding(4, getAkeyShieldName(),null, null);
            } catch (ConnectionDisconnectedException e) {
                e.printStackTrace();
            }
            if (abKeyMatchSuccess) {
                abKey.setBindingBeforeInit(true);
                // If the map already holds a different object for this path, the new one replaces
                // it but first inherits the old entry's rssi; a missing entry is simply added.
                ABKey e = (ABKey) getAKey(abKey.getPath());
                if (null == e) {
                    Log.i("AKeyManager", "null==getAKey(abKey.getPath()");
                    addAKey(abKey.getPath(), abKey);
                } else if (abKey != e) {
					abKey.setRssi(e.getRssi());
					addAKey(abKey.getPath(), abKey);
				}
                abKey.setOnKeyListener(abKey.getDefaultABKeyListener());
				// setWorkingAKey may also switch security mode on when plain mode is not
				// supported, so the two broadcasts below are sent after that switch.
				setWorkingAKey(abKey);
				abKey.startCommand();
				Intent intent = new Intent(AppConstants.abkeyStatusUpdateAction);
				AppContextHolder.get().sendBroadcast(intent);
                //send abkey setting activity notify ui
				Intent notifyBindedInitIntent = new Intent(ABKeySettingActivity.ACTION_UPDATE_BINDED_INIT);
				AppContextHolder.get().sendBroadcast(notifyBindedInitIntent);
				Log.i("AKeyManager", "abKeyBindedInit ok");
			} else {
				Log.w("AKeyManager", "macth no ok!");
				// Passing null here also records an exception stack through setWorkingAKey, and
				// getWorkingAKey will fall back to the default software key afterwards.
				setWorkingAKey((AKey) null);
				abKey.setOnABKeyDisconnectedListener(null);
				abKey.setOnReconnectionExceptionListener(null);
				abKey.disconnectABKey(false);
			}
			return true;
		}
		// Reached only when bindingBeforeInit failed; no listeners were attached in that case, so
		// only the disconnect is needed.
		Log.i("BluetoothBleService", "abKeyBindedInit error disconnectABKey");
		abKey.disconnectABKey(false);
		Log.i("AKeyManager", "abKeyBindedInit error");
		return false;
	}

	public synchronized boolean active(String passcode) {
		if (passcode == null)
			passcode = StringUtils.getDefaultPasscode();
		return true;
	}
	/**
	 * The native call returns key, IV and MAC concatenated in that order and this splits it by the
	 * lengths of the caller's arrays. With a 16-byte key and 16-byte IV the IV is read from offset
	 * 16 and the 32-byte MAC from offset 32; a shorter native result makes arraycopy throw.
	 */
	static public void generateMessageKeyIVMac(byte[] key, byte[] iv, byte[] mac, byte[] messageMf, byte[] chainKey){
		byte[] keyAndIvMac = getInstance().getEncryptWrapper().NativeMessageKeyAndIVAndMac(chainKey, messageMf);
		System.arraycopy(keyAndIvMac, 0, key, 0, key.length);
		System.arraycopy(keyAndIvMac, key.length, iv, 0, iv.length);
		System.arraycopy(keyAndIvMac, key.length + iv.length, mac, 0, mac.length);
	}

	/**
	 * Caches the wrapper on first use; not synchronized, so two racing first calls both fetch it
	 * from getInstance.
	 */
	private AKCEncryptWrapper getEncryptWrapper() {
		if (encryptWrapper == null) {
			encryptWrapper = AKCEncryptWrapper.getInstance();
		}
		return encryptWrapper;
	}

	/**
	 * Older file decryption through the working hardware or software key: decrypts the vault copy
	 * of encUrl into a cache file, converts formats, lets the device decrypt, converts back, trims
	 * to size and re-encrypts the plain result into the vault at plainUrl. Empty paths or a null
	 * user throw NoUser; a missing working key throws NoWorkingAKey only after the first vault
	 * decryption has run.
	 */
	public synchronized boolean decryptFile(User u, long size, String encUrl, String plainUrl, String akeyType) throws NoWorkingAKey, NoUser{
		if (u == null || plainUrl == null || plainUrl.length() == 0
				|| encUrl == null || encUrl.length() == 0){
			Log.w("AKeyManager", "plain url:" + plainUrl + ",encrypt url:" + encUrl + ",user:" + u);
			throw new NoUser();
		}
		Log.i("AKeyManager", "decryptFile p is " + plainUrl + "\ne is " + encUrl);
		// Both cache file names are built from the current date value, with the ".converted" and
		// ".tmp" suffixes below keeping the intermediate files apart.
		String encrypt = FileUtil.getGlobalCachePath() + TimeUtils.getCurDateLong();
		FileUtil.vaultManager.decryptFile(encUrl,encrypt,null);
		String plain = FileUtil.getGlobalCachePath() + TimeUtils.getCurDateLong();
		AKey workingAKey = getWorkingAKey();
		if (workingAKey == null)
			throw new NoWorkingAKey();
		String userName = u.getName();
		// The key device is told whose data it handles before decrypting, using the user id
		// derived from the user name.
		byte[] id = StringHelper.hexString2Bytes(StringUtils.getAKeyUserIdByName(userName));
		File plainFile = new File(plain);
		// The plain cache file is recreated empty; failure to create it aborts with false before
		// any device call.
		try {
			if (plainFile.exists())
				plainFile.delete();
			plainFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		String tgtType = workingAKey.getType();
		// tmpSrc receives the device's decrypted output, canonicalTmpSrc a format-converted copy
		// of the ciphertext, and tmpTgt a format-converted copy of the plaintext.
		String tmpSrc = plain + ".converted";
		String canonicalTmpSrc = encrypt + ".converted";
		String tmpTgt = canonicalTmpSrc + ".tmp";
		String src = encrypt;
		String tgt = tmpSrc;
		boolean success;
		// 1. set user id
		// 2. convert from canonical format into device-recognizable format
		// 3. decrypt file
		Log.i("AKeyManager", "AKey API: set userId " + workingAKey.setId(id));
		// When the pre-decryption conversion produced a file, the device decrypts that copy;
		// otherwise it decrypts the vault-decrypted ciphertext as is.
		if (workingAKey.convertFileFormatBeforeDecryption(akeyType, tgtType, encrypt, canonicalTmpSrc)) {
			src = canonicalTmpSrc;
		}
		success = workingAKey.fileDecrypt(src, tmpSrc);
		// 4. convert decrypted file format from device-recognizable format to canonical format
		// 5. truncate redundant bytes from tail of the original file (if any)
		if (!workingAKey.convertFileFormatAfterDecryption(akeyType, tgtType, tgt, tmpTgt, size)) {
			Log.i("AKeyManager", "convert decrypted file " + tgt +  " to " + plain);
			long tgtLen = new File(tgt).length();
			if (tgtLen > size) {
				FileUtil.copyFileWithLen(new File(tgt), plain, size);
				Log.i("AKeyManager", "trim tgt plain file size from " + tgtLen + " to " + size);
			} else {
				new File(tgt).renameTo(new File(plain));
			}
			FileUtil.deleteFile(tgt);
		} else {
			long tgtLen = new File(tmpTgt).length();
			if (tgtLen > size) {
				FileUtil.copyFileWithLen(new File(tmpTgt), plain, size);
				Log.i("AKeyManager", "trim tgt plain file size from " + tgtLen + " to " + size);
			} else {
				new File(tmpTgt).renameTo(new File(plain));
			}
		}
		CryptoFileManager vaultManager = FileUtil.vaultManager;
		// The final plain file goes into the vault at the vault path of plainUrl; the returned
		// flag reflects only the device decryption step.
		vaultManager.encryptFile(plain,vaultManager.getPath(plainUrl),null);
		Log.i("AKeyManager", "AKey API: file Decrypt " + success);
		return success;
	}

	/**
	 * Hex ciphertext is converted block by block into the device's format, decrypted as a whole,
	 * then converted back block by block. Only full blocks are converted: with 70 bytes and a
	 * 16-byte block, 4 blocks (64 bytes) are copied and the last 6 bytes of converted stay zero.
	 */
	public synchronized String decryptData(User user, String encrypted, String srcType) throws NoWorkingAKey, NoUser {
		// On x86 devices a fixed notice string is returned instead of plaintext, before any user
		// or key check.
		if (AKApplication.isX86()) {
			return "The message decrypted by old algorithm ,x86-device does not decrypt it. \n\n --  come from OF.";
		}
		if (user == null) {
			Log.d("AKeyManager", "user is null ,so return decryptData,and return result is null.");
			throw new NoUser();
		}
		AKey workingAKey = getWorkingAKey();
		if (workingAKey == null) {
			throw new NoWorkingAKey();
		}
		byte[] id = StringHelper.hexString2Bytes(StringUtils.getAKeyUserIdByName(user.getName()));
		// An empty source type falls back to the key's own type, so both conversions run between
		// identical types.
		if (TextUtils.isEmpty(srcType)) {
			Log.w("AKeyManager", "src type is empty");
			srcType = workingAKey.getType();
		}
		String tgtType = workingAKey.getType();
		Log.i("AKeyManager", "AKey API: set userId " + workingAKey.setId(id));
		byte[] encryptedBytes = StringHelper.hexString2Bytes(encrypted);
		byte[] converted = new byte[encryptedBytes.length];
		// Integer division drops a trailing partial block, which is why the tail of converted can
		// stay zero.
		int blockCount = encryptedBytes.length / workingAKey.getCipherBlkSize();
		for (int i = 0; i < blockCount; i++) {
			byte[] block = new byte[workingAKey.getCipherBlkSize()];
			System.arraycopy(encryptedBytes, workingAKey.getCipherBlkSize() * i, block, 0, workingAKey.getCipherBlkSize());
			System.arraycopy(workingAKey.convertDataFormatBeforeDecryption(srcType, tgtType, block), 0, converted,
					workingAKey.getCipherBlkSize() * i, workingAKey.getCipherBlkSize());
		}
		// plain has the same length as decrypted, and its tail beyond the last full block likewise
		// stays zero.
		byte[] decrypted = workingAKey.messageDecrypt(converted);
		int length = decrypted.length;
		byte[] plain = new byte[length];
		int plainBlockCount = decrypted.length / workingAKey.getCipherBlkSize();
		for (int i = 0; i < plainBlockCount; i++) {
			byte[] block = new byte[workingAKey.getCipherBlkSize()];
			System.arraycopy(decrypted, workingAKey.getCipherBlkSize() * i, block, 0, workingAKey.getCipherBlkSize());
			System.arraycopy(workingAKey.convertDataFormatAfterDecryption(srcType, tgtType, block), 0, plain,
					workingAKey.getCipherBlkSize() * i, workingAKey.getCipherBlkSize());
		}
		Log.i("AKeyManager", "AKey API: dataDecrypt " + length);
		// Bytes are turned into text with the platform default charset.
		return new String(plain);
	}

	/**
	 * Creates the default software key through ASKey; matching runs only when needMathc is true,
	 * and the status broadcast from refresh only when that match succeeds.
	 */
	public AKey addDefaultASKey(boolean needMathc) {
		AKey askey =  ASKey.addDefaultASKey(this );
		boolean bmatch = false;
		if (needMathc){
			bmatch = matchASKey();
		}
		if (bmatch){
			refresh();
		}
		return askey;

	}

	/**
	 * Creates the default software key if the map lacks it; if it already exists, its serial
	 * number is reset to an empty string instead.
	 */
	public void checkDefaultASKey(boolean needMathc){
		boolean bEsixt = false;
		synchronized (akeyLock) {
			if (akeyMap == null) {
				akeyMap = new HashMap();
			}
			bEsixt = akeyMap.containsKey("askey_dafault_path");
		}
		if (!bEsixt){
			Log.w("AKeyManager","ASKey not exies!");
			addDefaultASKey(needMathc);
		}else{
			Log.w("AKeyManager","ASKey is exies!");
			AKey ask = getAKey("askey_dafault_path");
			if (ask != null){
				ask.setSerialNumber("");
			}
		}
	}

	/**
	 * Always stores akey under key, replacing any previous entry; returns true for a new path and
	 * false for a replacement.
	 */
	public boolean addAKey(String key, AKey akey) {
		boolean ret;
		synchronized (akeyLock) {
			if (akeyMap == null)
				akeyMap = new HashMap();
			if (akeyMap.containsKey(key)) {
				Log.i("AKeyManager", "update akey: " + akey);
				ret = false;
			} else {
				Log.i("AKeyManager", "add new akey: " + akey);
				ret = true;
			}
			akeyMap.put(key, akey);
		}
		return ret;
	}

	/**
	 * The default software key is never removed. Removing the key that is currently working also
	 * clears the working key and sets security mode to "stop"; the key map must already exist.
	 */
	public boolean delAKey(String key) {
		if ("askey_dafault_path".equals(key)){
			return false;
		}
		synchronized (workingKeyLock) { // before the key map's lock, as getWorkingAKey takes them
			synchronized (akeyLock) {
				if (!akeyMap.containsKey(key))
					return false;
				AKey akey = (AKey) akeyMap.get(key);
				Log.i("AKeyManager", "remove akey: " + akey);
				if (getWorkingAKey() != null && getWorkingAKey().getName().equals(akey.getName())) {
					setWorkingAKey(null);
					setSecMode("stop");
				}
				akeyMap.remove(key);
			}
		}
		return true;
	}

	/**
	 * Null when the map has not been created or holds no entry for key.
	 */
	public AKey getAKey(String key) {
		synchronized (akeyLock) {
			if (akeyMap == null || !akeyMap.containsKey(key))
				return null;
			else
				return (AKey) akeyMap.get(key);
		}
	}

	/**
	 * Returns "attached" as soon as any stored key reports that status, and "detached" otherwise,
	 * including when the map is null.
	 */
	public String getAKeyStatus() {
		synchronized (akeyLock) {
			if (akeyMap != null) {
				for (Object o : akeyMap.keySet()) {
					String id = (String) o;
					AKey akey = (AKey) akeyMap.get(id);
					if (akey.getStatus().equals("attached")) {
						return "attached";
					}
				}
			}
		}
		Log.e("AKeyManager", "getAKeyStatus xx");
		return "detached";
	}

	/**
	 * Collects keys whose type is "akey.bt"; the cast relies on every such entry being an ABKey.
	 */
	public List<ABKey> getAllABKey() {
		List<ABKey> abKeys = new ArrayList<>();
		synchronized (akeyLock) {
			for (Object o : akeyMap.keySet()) {
				AKey akey = (AKey) akeyMap.get(o);
				if ("akey.bt".equals(akey.getType())) {
					abKeys.add((ABKey) akey);
				}
			}
		}
		return abKeys;
	}

	public List<AKey> getAllAKeyDevices() {
		List<AKey> akeys = new ArrayList<>();
		synchronized (akeyLock) {
			if (akeyMap != null) {
				for (Object o : akeyMap.keySet()) {
					akeys.add((AKey) akeyMap.get(o));
				}
			}
		}
		return akeys;
	}

	/**
	 * Lists keys to show to the user: at most one bluetooth key, the first one judged bound to
	 * this user, plus every "akey.sw" and "akey.tf" key. If the user's binding names a key type
	 * not present, a placeholder of that type marked not working is appended.
	 */
	public List<AKey> getAllAvailableAKeyDevices() {
		List<AKey> akeys = new ArrayList<>();
		List<String> types = new ArrayList<>();
		synchronized (akeyLock) {
			boolean abKeyAdded = false;
			for (Object o : akeyMap.keySet()) {
				AKey akey = (AKey) akeyMap.get(o);
				// Bluetooth keys that are not bound, and any after the first bound one, also end
				// in the continue below, so they never reach the other type checks.
				if (!abKeyAdded && "akey.bt".equals(akey.getType())) {
					if (1 == judgeAKeyBinding(akey)) {
						String bindingID = "";
						try {
							bindingID = UserManager.getInstance().getUserMe().getBindingID();
						} catch (Exception e) {
							Log.w("AKeyManager",
									"UserManager.getInstance().getUserMe().getBindingID() error \n" + e.getMessage());
						}
						akey.setSerialNumber(StringUtils.getAKeySn(bindingID));
						akeys.add(akey);
						types.add(akey.getType());
						abKeyAdded = true;
					}
					continue;
				}
				if ("akey.sw".equals(akey.getType())) {
					akeys.add(akey);
					types.add(akey.getType());
					continue;
				}
				if ("akey.tf".equals(akey.getType())) {
					akeys.add(akey);
					types.add(akey.getType());
				}
			}
		}
		// The binding id has the form type_..._path; for "akey.bt_A_B" the type is "akey.bt" and
		// the placeholder path is B. A null binding id throws at contains and ends in the warning
		// in the catch.
		try {
			String bindingID = UserManager.getInstance().getUserMe().getBindingID();
			String type = "";
			if (bindingID.contains("_")) {
				type = bindingID.split("_")[0];
			}
			// the bound key is not present, list it as not working
			if (type.contains("akey.") && !types.contains(type)) {
				AKey akey;
				if ("akey.bt".equals(type)) {
					akey = new ABKey();
					String[] parts = bindingID.split("_");
					if (parts.length >= 3) {
						akey.setPath(parts[2]);
					}
				} else if ("akey.tf".equals(type)) {
					akey = new ATKey("");
				} else if ("akey.usb".equals(type)) {
					akey = new AUKey();
				} else {
					akey = null;
				}
				if (akey != null) {
					String sn = StringUtils.getAKeySn(bindingID);
					akey.setType(type);
					akey.setSerialNumber(sn);
					akey.setWorking(false);
					akeys.add(akey);
				}
			}
		} catch (Exception e) {
			Log.w("AKeyManager", "UserManager.getInstance().getUserMe().getBindingID() error \n" + e.getMessage());
		}
		return akeys;
	}

	/**
	 * Returns the first stored key that judgeAKeyBinding rates as bound (1), in the HashMap's
	 * iteration order, or null.
	 */
	public AKey getAttachedBindingAKey() {
		for (AKey akey : getAllAKeyDevices()) {
			if (getInstance().judgeAKeyBinding(akey) == 1) {
				return akey;
			}
		}
		return null;
	}

	/**
	 * Checks the binding id in order bt, sw, then tf/usb. For "akey.usb_1" the result is
	 * "akey.usb"; for an id containing "@" and no other type marker it is "akey.tf"; for "foo" it
	 * is null.
	 */
	public String getBindedAkeyType() {
		User userMe = UserManager.getInstance().getUserMe();
		if (userMe != null) {
			String bindingID = userMe.getBindingID();
			if (bindingID == null) {
				return null;
			}
			if (bindingID.contains("akey.bt")) {
				return "akey.bt";
			}
			if (bindingID.contains("akey.sw")) {
				return "akey.sw";
			}
			String type = "akey.tf";
			if (!bindingID.contains("akey.tf") && !bindingID.contains("@")) {
				type = "akey.usb";
				if (!bindingID.contains("akey.usb") && !bindingID.contains("@")) {
					return null;
				}
			}
			return type;
		}
		return null;
	}

	/**
	 * Returns 1 when akey is the key the user is bound to, 2 when the binding names another type
	 * or another key of the same type, and 3 when no usable binding exists (no user, lookup
	 * failure, empty id, an id containing "@", or an unknown type).
	 */
	public int judgeAKeyBinding(AKey akey) {
		String bindID;
		try {
			if (UserManager.getInstance().getUserMe() == null) {
				Log.w("AKeyManager", "userme is null,judge what????");
				return 3;
			}
			bindID = UserManager.getInstance().getUserMe().getBindingID();
		} catch (Exception en) {
			en.printStackTrace();
			Log.e("AKeyManager", "encounter excp when judging akey binding");
			return 3;
		}

		if ((bindID == null)||(bindID.length() == 0)) {
			return 3;
		} else if (bindID.contains("@")) {
			return 3; // jid
		} else {
			String type = AKey.getTypeByName(bindID);
			if (type == null) {
				return 3;
			} else {
				if (type.trim().equals("")){
					return 3;
				}
				// for those under the same type
				if (!type.equals(akey.getType())) {
					return 2;
				} else {
					// Any software key counts as bound when the binding is of software type, and
					// it takes over the serial number encoded in the binding id.
					if (akey.getType().equals("akey.sw")) {
						String sn = AKey.getSNByName(bindID);
						if (sn != null) {
							akey.setSerialNumber(sn);
						}
						return 1;
					} else if (akey.getType().equals("akey.bt")) {
						// Bluetooth keys are compared by device path, taken from everything after
						// the second underscore of the binding id.
						String paths = parseAKeyPath(bindID);
						String path = akey.getPath();
						if (path == null || !path.equals(paths)) {
							return 2;
						} else {
							return 1;
						}
					} else {
						// Other key types must carry exactly the binding id as their name.
						if (bindID.equals(akey.getName())) {
							return 1;
						} else {
							return 2;
						}
					}
				}
			}
		}
	}
	public static boolean isSecurity(){
		return "running_switch_on".equals(getInstance().getSecMode());
	}
	/**
	 * Does nothing unless a stored key is judged bound. A bound bluetooth key is first
	 * blacklisted, then disconnected and removed from the map; the close event is posted for any
	 * bound type.
	 */
	public void closeABKey() {
		AKey akey = getAttachedBindingAKey();
		if (akey == null) {
			return;
		}
		bindTypeIsABKeyCloseSecMode();
		if ("akey.bt".equals(akey.getType())) {
			getInstance().addBlackList(akey.getPath());
			ABKey abKey = (ABKey) akey;
			abKey.disconnectABKey(false);
			delAKey(akey.getPath());
		}
		EventBusHelper.sendEvent(new AKeyCloseEvent());
	}

	/**
	 * Runs only when the binding id names a bluetooth key and security mode is on; the task
	 * reports its outcome to notifySecModeStopped.
	 */
	public void bindTypeIsABKeyCloseSecMode(){
		Log.i("AKeyManager","bindTypeIsABKeyCloseSecMode");
		if (getInstance().isBindABKey() && isSecurity()){
			new DeactivateAKeyPasscodeTask(AppContextHolder.get(), AKeyManager::notifySecModeStopped,false).exec();
		}
	}
	/**
	 * A failed deactivation posts nothing; success posts the stopped event and a toast.
	 */
	private static void notifySecModeStopped(boolean result){
		if (result){
			EventBusHelper.sendEvent(new SecModeStoppedEvent());
			EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.sec_mode_stop));
		}

	}
	/**
	 * Lock modes 0 to 3 select different lists of public-info field ids to push to the server; any
	 * other mode sends an empty list. Returns true when the update call returns non-null.
	 */
	public static boolean updateUserAkeyRelatedInfo(int lockMode){
		List<Integer> fields = new ArrayList<>();
		switch (lockMode){
			case 0:
				fields.add(6);
				fields.add(7);
				fields.add(18);
				break;
			case 1:
				fields.add(6);
				fields.add(18);
				break;
			case 2:
				fields.add(18);
				break;
			case 3:
				fields.add(6);
				break;
		}

		boolean updateRet = UserManager.getInstance().updateUserPublicInfo(UserManager.getInstance().getUserMe() , fields, null,true)!= null;

		return updateRet;
	}
	/**
	 * The order matters: blacklisting first, then stopping security mode (which reads the binding
	 * id, not the map), then delAKey, which also clears the working key if it was this device.
	 */
	private void onABKeyDisconnected(ABKey abKey) {
		Log.i("AKeyManager", "onDisconnected");
		addBlackList(abKey.getPath());
		bindTypeIsABKeyCloseSecMode();
		delAKey(abKey.getPath());
		Intent intent = new Intent(AppConstants.auKeyStatusUpdateAction);
        AppContextHolder.get().sendBroadcast(intent);
		EventBusHelper.sendEvent(new ABKeyDisconnectedEvent());
	}

	/**
	 * Same sequence as onABKeyDisconnected, invoked from the reconnection-exception listener.
	 */
	private void onABKeyException(ABKey abKey) {
		Log.i("AKeyManager", "onException");
		addBlackList(abKey.getPath());
		bindTypeIsABKeyCloseSecMode();
		delAKey(abKey.getPath());
		Intent intent = new Intent(AppConstants.auKeyStatusUpdateAction);
        AppContextHolder.get().sendBroadcast(intent);
		EventBusHelper.sendEvent(new ABKeyDisconnectedEvent());
	}

	/**
	 * A null working key is replaced by the default software key from the map, so after
	 * setWorkingAKey(null) this still returns non-null while the default key exists, and isWorking
	 * stays true.
	 */
	public AKey getWorkingAKey() {
		synchronized (workingKeyLock) {
			if (workingAKey == null) {
				workingAKey = getAKey("askey_dafault_path");
			}
			return workingAKey;
		}
	}

	/**
	 * A non-null key switches security mode on only when plain mode is unsupported; a null key
	 * records an exception stack for tracing.
	 */
	public void setWorkingAKey(AKey key) {
		Log.i("AKeyManager", "set working key:" + key);

		synchronized (workingKeyLock) {
			this.workingAKey = key;
		}
		if (!AppConfigManager.getInstance().isSupportPlainMode() && key != null) {
			setSecMode(AppContextHolder.get(), "running_switch_on");
		}
		if (key == null){
			AkeyChatUtils.logException(new Exception("check-empty-working-key-stack"));
		}

	}

	/**
	 * Hands the key to the bind-init thread; binding itself runs in initABKeyBinding on that
	 * thread.
	 */
	public void autoABKeyBindedInit(ABKey abKey) {
		if (null != bindInitHandler) {
            Log.i("AKeyManager", "check-blue-tooth-shield-auto abkey binding-send bing init msg");
			BindInitMessage bindInitMessage = new BindInitMessage();
			bindInitMessage.abKey = abKey;
			bindInitMessage.tag = null;
			Message msg = bindInitHandler.obtainMessage(178,
					bindInitMessage);
			bindInitHandler.sendMessage(msg);
		}
	}

	/**
	 * The scan message is delayed 15000 ms while a bluetooth key is working and sent at once
	 * otherwise; without a scan handler only a warning is logged.
	 */
	public void sendScanABKeyMessage() {
		if (null != scanHandler) {
            Log.i("AKeyManager", "check-blue-tooth-shield-scan send scan message");
			Message msg = scanHandler.obtainMessage(177);
			int delayTime = 0;
			if (getWorkingAKey() != null
					&& "akey.bt".equals(getWorkingAKey().getType())) {
				delayTime = 15000;
			}
			scanHandler.sendMessageDelayed(msg, delayTime);
		} else {
			Log.w("BluetoothBleService", "mABKeyScanHandler is null!");
		}
	}

	/**
	 * Discards any previous key map, blacklist and pending list, then adds the default software
	 * key without matching it.
	 */
	public void init() {
		Log.i("AKeyManager", "init");
		akeyMap = new HashMap();
		blackList = new ArrayList();
		pendingList = new ArrayList();
		addDefaultASKey(false);
	}

	/**
	 * Stops security mode and drops the map, blacklist and working key; handler threads are torn
	 * down separately by destroyABKeyThreadAndHandler.
	 */
	public void destroy() {
		Log.i("AKeyManager", "akey manager destroy");
		setSecMode("stop");
		akeyMap = null;
		blackList = null;
		workingAKey = null;
	}

	public boolean isWorking() {
		return getWorkingAKey() != null;
	}

	/**
	 * True for any binding id containing "akey.", i.e. bound to a key of any type.
	 */
	public boolean isBindAKey() {
		return isBindAKeyTypeSame(null);
	}

	public boolean isBindABKey() {
		return isBindAKeyTypeSame("akey.bt");
	}
    /**
     * Requires a current user, since getSecurityPhone is called before any null check; a blank
     * phone gives false.
     */
    public boolean isBindAKeyAndSecurityPhone(){
		User user = UserManager.getInstance().getUserMe();
		String phone = user.getSecurityPhone();
		return  this.isBindAKeyTypeSame(null,user) && (null != phone && !phone.trim().isEmpty());
}
	public boolean isBindAKeyTypeSame(String akeyType) {
		return isBindAKeyTypeSame(akeyType, null);
	}

	/**
	 * A plain substring test on the binding id: "akey.bt_A_B" satisfies both akeyType "akey.bt"
	 * and the default "akey.". An empty or null binding id, or no user, gives false.
	 */
	public boolean isBindAKeyTypeSame(String akeyType, User user) {
		if (akeyType == null)
			akeyType = "akey.";
		boolean ret = false;
		if (user == null) {
			user = UserManager.getInstance().getUserMe();
		}
		if (user != null) {
			String bindingID = user.getBindingID();
			if (bindingID != null && bindingID.length() != 0
					&& bindingID.contains(akeyType)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * The view is visible only when the switch is not configured hidden and plain mode is
	 * supported.
	 */
	public static void showSecModeSwitch(View view){
		if (AppConfigManager.getInstance().isSecModeSwitchHide()){
			view.setVisibility(View.GONE);
		}else {
			if (AppConfigManager.getInstance().isSupportPlainMode()){
				view.setVisibility(View.VISIBLE);
			}else {
				view.setVisibility(View.GONE);
				Log.w("AKeyManager","gov ver do not display it");
			}
		}
	}
	/**
	 * Splitting into at most three parts keeps underscores inside the path: "akey.bt_A_B_C" yields
	 * "B_C". An id with fewer than two underscores makes vs[2] throw.
	 */
	private static String parseAKeyPath(String bindID) {
		if (bindID == null)
			return null;
		if (!bindID.contains("akey.bt")) {
			return null;
		}
		String[] vs = bindID.split("_", 3);
		return vs[2];
	}

	/**
	 * Duplicates are kept; entries leave only through clearBlackList.
	 */
	public void addBlackList(String deviceName) {
		synchronized (blackList) {
			blackList.add(deviceName);
		}
		Log.i("AKeyManager", "addBlackList" + deviceName);
	}

	public boolean isBlackList(String deviceName) {
		synchronized (blackList) {
			return blackList.contains(deviceName);
		}
	}

	public void clearBlackList() {
		Log.i("AKeyManager", "clearBlackList");
		synchronized (blackList) {
			blackList.clear();
		}
	}

	/**
	 * Compares device paths with the working key; key's path must be non-null.
	 */
	public boolean judgeABKeyBinding(AKey key) {
		AKey workKey = getWorkingAKey();
		if (workKey == null || key == null) {
			return false;
		}
		if (key.getPath().equals(workKey.getPath())) {
			return true;
		} else {
			return false;
		}
	}

	public void addAccessTestABKey(String deviceName) {
		synchronized (accessTestABKeys) {
			accessTestABKeys.add(deviceName);
		}
	}

	/**
	 * When the last device is removed, daemonThread is signalled.
	 */
	public void removeAccessTestABKey(String deviceName) {
		synchronized (accessTestABKeys) {
			accessTestABKeys.remove(deviceName);
			if (accessTestABKeys.size() == 0) {
				daemonThread.notifyThread();
			}
		}
	}

	public int getAccessTestABKeysSzie() {
        Log.i("AKeyManager", "getAccessTestABKeysSzie");
		synchronized (accessTestABKeys) {
			return accessTestABKeys.size();
		}
	}

	/**
	 * Holder idiom: the JVM creates the instance on the first getInstance call, with class
	 * initialisation ensuring a single instance.
	 */
	private static abstract class SingletonHolder {
		static AKeyManager instance = new AKeyManager();
	}

	public static AKeyManager getInstance() {
		return SingletonHolder.instance;
	}

	private AKeyManager() {
		Log.w("AKeyManager", "we get akey manager ");
		workingAKey = null;
	}
	/**
	 * Interrupts the thread and quits its looper, then clears both fields so startBindInitThread
	 * can create a new pair.
	 */
	private void destroyBindInitThread(){
		Log.e("AKeyManager", "destroyABKeyInitThreadAndHandler");
        if (null != bindInitThread) {
            if (null != bindInitThread.getLooper()) {
                try {
                    bindInitThread.interrupt();
                } catch (Exception e) {
                    Log.e("AKeyManager", e.getMessage());
                }
                bindInitThread.getLooper().quit();
            }
            bindInitHandler = null;
            bindInitThread = null;
        }
    }
    /**
     * Everything, including the bind-init thread teardown, happens under scanLock so it cannot
     * interleave with initABKeyThreadAndHandler.
     */
    public void destroyABKeyThreadAndHandler(){
		Log.e("AKeyManager", "destroyThreadAndHandler");
		synchronized (scanLock) {
			if (scanThread != null) {
				if (scanThread.getLooper() != null) {
					try {
						scanThread.interrupt();
					} catch (Exception e) {
						Log.e("AKeyManager", e.getMessage());
					}
					scanThread.getLooper().quit();
				}
				scanThread = null;
				scanHandler = null;
			}
			interruptScanThreads();
			destroyBindInitThread();
		}
	}
    /**
     * Exceptions from interrupt are ignored so one failure does not stop the rest; the list is
     * emptied afterwards.
     */
    private void interruptScanThreads() {
        synchronized (scanThreadsLock) {
            if (scanThreads != null) {
                for (Thread thread : (List<Thread>) scanThreads) {
                    try {
                        thread.interrupt();
                    } catch (Exception e) {
                    }
                }
                scanThreads.clear();
            }
        }
    }

	/**
	 * Each call replaces scanThreads with an empty list, creates the scan thread only if it does
	 * not exist, then makes sure the bind-init thread exists. HandlerThread.getLooper waits until
	 * the new thread's looper is ready.
	 */
	public void initABKeyThreadAndHandler() {
		Log.i("AKeyManager","initABKeyThreadAndHandler");
		synchronized (scanLock) {
			synchronized (scanThreadsLock) {
				scanThreads = new ArrayList();
			}
			if (scanThread == null) {
				scanThread = new HandlerThread("ScanABKeyThreadl");
				scanThread.start();
				scanHandler = new BindInitHandler(scanThread.getLooper());
			}
			startBindInitThread();
		}
	}

	private void startBindInitThread(){
		if (null == bindInitThread) {
            bindInitThread = new HandlerThread("BindedInitThread");
            bindInitThread.start();
            bindInitHandler = new BindInitHandler(bindInitThread.getLooper());
        }
	}
	public void startAKeyDaemonThread() {
		daemonRunning = true;
	}

	/**
	 * Binds abKey for this user: sets the binding id and turns the passcode switch off, writes a
	 * new RSA private key into the working key, then runs the key binding. Returns 110 if the
	 * connection dropped, 112 if binding returned false, 113 on success; failure clears the
	 * working key and binding id.
	 */
	public int otherKeyBind(AKey abKey, Context context) throws NoWorkingAKey {
		if ("akey.sw".equals(abKey.getType())) {
			((ASKey) abKey).generateSN(UserManager.getInstance().getUserMe()
			.getName());
			Log.i("AKeyManager","generateSN");
		}

		// saveMyIdAndPrivateKey below writes into the current working key, not into abKey, so
		// callers make abKey working first, as forceUnbindABKey does.
		UserManager.getInstance().getUserMe().setBindingID(abKey.getName());
		Log.w("AKeyManager", "binding id:" + abKey.getName());
		UserManager.getInstance().getUserMe().setPasscodeSwitch(false);
		int bindResultCode;
		boolean ret = false;
		RSAKey rsaKey = getInstance().initKey();
		if (rsaKey != null) {
			UserManager.getInstance().getUserMe().setPublicKey(rsaKey.getPublicKey());
			getInstance().saveMyIdAndPrivateKey(rsaKey.getN(), rsaKey.getD());
		}
		try {
			ret = getInstance().binding(abKey.getName(), StringUtils.getDefaultPasscode());
			bindResultCode = 112;
		} catch (ConnectionDisconnectedException e) {
			e.printStackTrace();
			bindResultCode = 110;
		}
		// On failure a software key also loses the serial number generated above.
		if (!ret) {
			getInstance().setWorkingAKey(null);
			UserManager.getInstance().getUserMe().setBindingID("");
			if ("akey.sw".equals(abKey.getType())) {
				abKey.setSerialNumber("");
			}
		} else {
			getInstance().openSecMode(context);
			bindResultCode = 113;
		}
		return bindResultCode;
	}

	/**
	 * Type is the part before the first underscore, or empty. Existing server data is updated,
	 * otherwise a new record is created; a failed query counts as no data. The passcode is sent as
	 * its MD5 hash, and an RSA pair is generated only when the user has no public key yet.
	 */
	public boolean bindAKey(String bindingID, String passcode, String sn) {
		String type = bindingID.contains("_") ? bindingID.split("_")[0] : "";
		Akeychat.OfAskeyDataResponse response = getInstance().queryAskey();
		String passcodeMd5 = Md5Util.MD5Encode(passcode);
		User userMe = UserManager.getInstance().getUserMe();
		if (response != null && response.hasAskeyData()) {
			if (!getInstance().updateAskey(bindingID, passcodeMd5, type, sn)) {
				return false;
			}
		} else {
			if (StringUtils.isEmptyString(userMe.getPublicKey())) {
				RSAKey rsaKey = getInstance().initKey();
				if (rsaKey != null) {
					userMe.setPublicKey(rsaKey.getPublicKey());
					try {
						getInstance().saveMyIdAndPrivateKey(rsaKey.getN(), rsaKey.getD());
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
			}
			if (!getInstance().newBinding(bindingID, passcodeMd5, type, sn, userMe.getPublicKey())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes this user's private key into the working key: the id, n and d layout from
	 * getWritablePrivateKey, plus one converted cipher block at offset 320. The user id is set
	 * both before and after; only a missing working key returns false.
	 */
	public synchronized boolean saveMyIdAndPrivateKey(String n, String d) {
		boolean ret = false;
		String myname = AppConfigManager.getInstance().getUsername();
		byte[] id = StringHelper.hexString2Bytes(StringUtils.getAKeyUserIdByName(myname));
		AKey workingKey = getWorkingAKey();
		if (workingKey == null)
			return false;
		Log.i("AKeyManager", "AKey API: set my userId "
                + workingKey.setId(id));
		byte[] key = getWritablePrivateKey(n, d);
		byte[] dummy = workingKey.convertKeyFormat(
				EMPTY_BYTES);
		System.arraycopy(dummy, 0, key, 320,
				getWorkingAKey().getCipherBlkSize());

		Log.i("AKeyManager", "AKey API: set my private key "
				+ workingKey.setPrivateKey(key));
		Log.i("AKeyManager",
                "AKey API: set my userId " + workingKey.setId(id));
		ret = true;
		return ret;
	}

	/**
	 * Needs a working key for convertKeyFormat; the converted n and d must each be at least 128
	 * bytes and the id at least 64, or arraycopy throws. Bytes from 320 on are left zero here.
	 */
	public byte[] getWritablePrivateKey(String n, String d) {
		byte[] binPrivateKey = new byte[512];
		byte[] binN = StringHelper.hexString2Bytes(n);
		byte[] binD = StringHelper.hexString2Bytes(d);
		binN = getWorkingAKey().convertKeyFormat(binN);
		binD = getWorkingAKey().convertKeyFormat(binD);
		User userMe = UserManager.getInstance().getUserMe();
		Log.i("AKeyManager" , "user me hash code is :" + userMe.hashCode() + ",data:" + userMe);
		String myName = userMe.getName();
		byte[] idB = StringHelper.hexString2Bytes(StringUtils
				.getAKeyUserIdByName(myName));
		// layout: user id (64) + n (128) + d (128)
		System.arraycopy(idB, 0, binPrivateKey, 0,
				64);
		System.arraycopy(binN, 0, binPrivateKey, 64,
				128);
		System.arraycopy(binD, 0, binPrivateKey, 192, 128);

		return binPrivateKey;
	}

	/**
	 * Creates a new 1024-bit RSA pair on every call and never returns null, so callers' null
	 * checks always pass.
	 */
	public RSAKey initKey() {
		RSAKey rsakey = new RSAKey(1024);
		Log.d("AKeyManager", "n = " + rsakey.getN() + ", e = "
                + rsakey.getE());
		Log.d("AKeyManager", "len(n) = " + rsakey.getN().length()
				+ ", len(e) = " + rsakey.getE().length() + ", len(d) = "
				+ rsakey.getD().length());
		return rsakey;
	}

	public static class NoWorkingAKey extends Exception {
		public NoWorkingAKey() {
			super("AKeyManagerno WorkingAKey!");
		}
	}

	/**
	 * Also thrown by the file methods when a path is empty, not only when a user is missing.
	 */
	public static class NoUser extends Exception {
		public NoUser() {
			super("AKeyManagerno User!");
		}
	}

	public boolean isPasscodeSwitchOn() {
		User user = UserManager.getInstance().getUserMe();

		if (user == null)
			return false;

		return user.getPasscodeSwitch();
	}

	/**
	 * Matches the default software key and makes it working only when getWorkingAKey reports none
	 * and the binding judges the default key bound (1). Exceptions from the match count as
	 * failure.
	 */
	public boolean matchASKey() {
		AKey def = getAKey("askey_dafault_path");
		boolean ret = false;
		if (def == null) {
			return false;
		}
		if (getWorkingAKey() == null && judgeAKeyBinding(def) == 1) {
			Log.i("AKeyManager", "addDefaultASKey match");
			boolean status = false;
			try {
				status = def.binding(4, getAkeyShieldName(),null ,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (status) {
				Log.i("AKeyManager", "add the working akey "+ def.getName());
				setWorkingAKey(def);
				def.startCommand();
				ret = true;
			} else {
				Log.e("AKeyManager", "mathASKey setWorkingAKey(null);");
			}
		}
		return ret;
	}

	/**
	 * The shield name is the JID built from the configured username.
	 */
	public String getAkeyShieldName(){
		String myName = AppConfigManager.getInstance().getUsername();
		return StringUtils.getJidByName(myName);
	}

	/**
	 * Sends the passcode update and waits up to the default reply timeout on a collector filtered
	 * by the stanza id. A send failure or timeout yields null and false; only return code 0 is
	 * success. A null passcode is replaced by the plain default passcode.
	 */
	public synchronized boolean updateAskey(String bindingID, String passcode,String type,String sn) {
		String myname = getAkeyShieldName();
		if (myname == null || bindingID == null || type == null) {
			Log.w("AKeyManager","userName or sn or keyType is null");
			return false;
		}
		String passcodeTmp = passcode == null ? StringUtils.getDefaultPasscode() : passcode;
		XMPPConnection conn = ConnectionManager.XmppConnectionManager
				.getInstance().getConnection();
		if (conn == null) {
			Log.w("AKeyManager","connection is null sync all failed");
			return false;
		}
		Stanza packet = new SetSecurityPasscodeQuery(myname, sn, bindingID,
				passcodeTmp, type);
		StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(packet.getStanzaId()));
		SetSecurityPasscodeQuery response;
		try {
			conn.sendStanza(packet);
			response = (SetSecurityPasscodeQuery) collector.nextResult(
					SmackConfiguration.getDefaultReplyTimeout());
		} catch (Exception ee) {
			ee.printStackTrace();
			response = null;
		}

		if (response == null) {
			Log.w("AKeyManager","response is null when  sync all result");
			return false;
		}
		if (response.getError() != null) {
			Log.w("AKeyManager", "encounter excp (err code) when sync all:" + response.getError().toString());
			return false;
		}
		Akeychat.UserPublicSetResponse protoResponse = response.getResponse();
		if (protoResponse != null && protoResponse.getResult().getReturnCode() == 0) {
			return true;
		}
		Log.w("AKeyManager","return code not success");
		return false;
	}

	/**
	 * Creates the server record including publicKey, with the same send-and-wait pattern as
	 * updateAskey. A null passcode is replaced by the MD5 of the default passcode.
	 */
	public synchronized boolean newBinding(String bindingID, String passcode,String type,String sn, String publicKey) {
		if (bindingID == null || type == null) {
			Log.w("NEW BINDING:","userName or sn or keyType is null");
			return false;
		}
		String passcodeTmp = passcode;
		if (passcode == null) {
			passcodeTmp = Md5Util.MD5Encode(StringUtils.getDefaultPasscode());
		}
		String myname = getAkeyShieldName();
		XMPPConnection conn = ConnectionManager.XmppConnectionManager
				.getInstance().getConnection();
		if (conn == null) {
			Log.w("AKeyManager","connection is null sync all failed");
			return false;
		}
		Stanza packet = new SoftShieldSetIQ(publicKey,myname, sn, bindingID,
				passcodeTmp, type);
		StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(packet.getStanzaId()));
		SoftShieldSetIQ response;
		try {
			conn.sendStanza(packet);
			response = ((SoftShieldSetIQ) collector.nextResult(
					SmackConfiguration.getDefaultReplyTimeout()));
		} catch (Exception ee) {
			ee.printStackTrace();
			response = null;
		}

        if (null == response) {
			Log.w("AKeyManager", "response is null when  sync all result");
			return false;
        }
        if (null != response.getError()) {
			Log.w("AKeyManager", "encounter excp (err code) when sync all:" + response.getError().toString());
			return false;
        }
		Akeychat.UserPublicSetResponse protoResponse = response.getResponse();
		if (protoResponse != null && protoResponse.getResult().getReturnCode() == 0) {
			return true;
		}
		Log.w("AKeyManager", "return code not success");
		return false;
	}


	/**
	 * Deletes the server record; success requires a reply without error whose base result has
	 * return code 0.
	 */
	public synchronized boolean removeBinding() {
		String myname = getAkeyShieldName();
		if (myname == null) {
			Log.w("AKeyManager","userName is null");
			return false;
		}
		XMPPConnection conn = ConnectionManager.XmppConnectionManager
				.getInstance().getConnection();
		if (conn == null) {
			Log.w("AKeyManager","connection is null sync all failed");
			return false;
		}
		Stanza packet = new DeleteAskeyDataIQ(myname);
		StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(packet.getStanzaId()));
		DeleteAskeyDataIQ response;
		try {
			conn.sendStanza(packet);
			response = (DeleteAskeyDataIQ) collector.nextResult(
					SmackConfiguration.getDefaultReplyTimeout());
		} catch (Exception ee) {
			ee.printStackTrace();
			response = null;
		}

		if (response == null) {
			Log.w("AKeyManager","response is null when  delete askey  result");
			return false;
		}
		if (response.getError() != null) {
			Log.w("AKeyManager", "encounter excp (err code) when delete askey:" + response.getError().toString());
			return false;
		}
		Akeychat.OpBaseResult result = response.getResponse();
		if (result != null && result.getReturnCode() == 0) {
			return true;
		}
		Log.w("AKeyManager","return code not success");
		return false;
	}

	/**
	 * Returns the server record only on return code 0; every failure, including timeout and a
	 * missing connection, yields null, so callers cannot tell failure from absence.
	 */
	public synchronized Akeychat.OfAskeyDataResponse queryAskey() {
		String myname = getAkeyShieldName();
		if (myname == null) {
			Log.w("AKeyManager", "userName is null");
			return null;
		}
		XMPPConnection conn = ConnectionManager.XmppConnectionManager
				.getInstance().getConnection();
		if (conn == null) {
			Log.w("AKeyManager", "connection is null sync all failed");
			return null;
		}
		Stanza packet = new QueryAskeyDataIQ(myname);
		StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(packet.getStanzaId()));
		QueryAskeyDataIQ stanza;
		try {
			conn.sendStanza(packet);
			stanza = (QueryAskeyDataIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
		} catch (Exception ee) {
			ee.printStackTrace();
			stanza = null;
		}

		if (stanza == null) {
			Log.w("AKeyManager", "response is null when  sync all result");
			return null;
		}
		if (stanza.getError() != null) {
			Log.w("AKeyManager", "encounter excp (err code) when sync all:" + stanza.getError().toString());
			return null;
		}
		Akeychat.OfAskeyDataResponse response = stanza.getResponse();
		if (response != null && response.getResult().getReturnCode() == 0) {
			return response;
		}
		Log.w("AKeyManager", "return code not success");
		return null;
	}

	/**
	 * Used at sign-up: makes the default software key working, gives it a serial number from the
	 * username and generates an RSA pair. result[0] is the public key and result[1] the key name;
	 * the private half is not stored here.
	 */
	public String[] bindingAkeyWhenSignUp() {
		getInstance().checkDefaultASKey(true);
		AKey key = getInstance().getAKey("askey_dafault_path");
		getInstance().setWorkingAKey(key);
		((ASKey) key).generateSN(AppConfigManager.getInstance().getUsername());
		Log.w("AKeyManager", "binding id:" + key.getName());
		RSAKey rsakey = getInstance().initKey();
		String[] result = new String[2];
		if (rsakey != null) {
			result[0] = rsakey.getPublicKey();
			result[1] = key.getName();
			key.setStatus("attached");
		}
		return result;
	}

	/**
	 * Returns -2 for a null passcode, -1 when the server record cannot be read, 0 on equality and
	 * 1 otherwise. The comparison is on the stored string as is, so callers pass the same hashed
	 * form bindAKey sent.
	 */
	public int checkPasscode(String passcode) {
		if (passcode == null) {
			return -2;
		}
		Akeychat.OfAskeyDataResponse response = queryAskey();

		if (response == null) {
			return -1;
		}
		Akeychat.OfAskeyDataRequestForCU askeyData = response.getAskeyData();
		if (askeyData == null) {
			return -1;
		}
		String passcodeS = askeyData.getPasscode();
		if (passcode.equals(passcodeS)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Without a working key nothing is sent and the result is false.
	 */
	public synchronized boolean forcedModifyPasscode(String newPasscode) {
		boolean result = false;
		String name = getAkeyShieldName();
		if (getWorkingAKey() != null) {
			try {
				result = getWorkingAKey().binding(5, name ,null, newPasscode);
			} catch (ConnectionDisconnectedException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("AKeyManager", "AKey API: forcedUpdate " + result);
		} else {
			Log.i("AKeyManager", "working akey null");
		}

		return result;
	}

	/**
	 * Unlike unbinding, a missing working key counts as success here.
	 */
	public synchronized boolean forcedUnbind() {
		boolean result = false;
		String passcode = StringUtils.getDefaultPasscode();
		String name = getAkeyShieldName();
		if (getWorkingAKey() != null) {
			try {
				result = getWorkingAKey().binding(3, name, passcode, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("AKeyManager", "AKey API: forcedUnbind " + result);
		} else {
			result = true;
			Log.i("AKeyManager", "working akey null");
		}

		return result;
	}

	/**
	 * A missing working key raises NullPointerException inside the try, which is caught, so the
	 * result is false.
	 */
	public synchronized boolean match(String passcode) {
		boolean result = false;
		String name = getAkeyShieldName();
		try {
			result = getWorkingAKey().binding(4, name ,null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("AKeyManager", "AKey API: match verification " + result);
		return result;
	}

	/**
	 * The declared exception never escapes, because every exception from the key call is caught; a
	 * missing working key returns false.
	 */
	public synchronized boolean unbinding(String passcode) throws ConnectionDisconnectedException {
		boolean result = false;
		if (passcode == null) {
			passcode = StringUtils.getDefaultPasscode();
		}
		String name = getAkeyShieldName();
		if (getWorkingAKey() != null) {
			try {
				result = getWorkingAKey().binding(3, name, passcode, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("AKeyManager", "AKey API: unbinding " + result);
		} else {
			Log.i("AKeyManager", "working akey null");
		}

		return result;
	}

	/**
	 * NoWorkingAKey is thrown only when neither a working key nor the default software key exists,
	 * because getWorkingAKey falls back to the latter.
	 */
	public synchronized boolean binding(String bindingID, String passcode)
			throws NoWorkingAKey, ConnectionDisconnectedException {
		boolean result = false;
		if (passcode == null) {
			passcode = StringUtils.getDefaultPasscode();
		}
		String name = getAkeyShieldName();
		AKey key = getWorkingAKey();
		if (key == null) {
			throw new NoWorkingAKey();
		} else {
			try {
				result = key.binding(0, name, passcode, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("AKeyManager", "AKey API: init binding " + result);
			return result;
		}
	}

	/**
	 * Encrypts plainUrl into encrUrl in chunks of the native block length, each chunk encrypted
	 * separately with the same key and IV; newDecryptFile reads back in chunks of that length plus
	 * 16. Vault paths go to newEncryptFileInVault.
	 */
	public synchronized boolean newEncryptFile(String plainUrl, String encrUrl,
			byte[] aesKey, byte[] aesIV, ProgressListener progressListener) {
		if (plainUrl == null || plainUrl.length() == 0 || encrUrl == null
				|| encrUrl.length() == 0)
			return false;

		if (FileUtil.isVaultPath(plainUrl) || FileUtil.isVaultPath(encrUrl)){
			return newEncryptFileInVault(plainUrl,encrUrl,aesKey,aesIV,progressListener);
		}

		File encrFile = new File(encrUrl);
		try {
			if (encrFile.exists())
				encrFile.delete();
			encrFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		Log.i("AKeyManager", "new-fileEncrypt plain file = " + plainUrl
				+ ", encr file = " + encrFile + " by thread "
				+ Thread.currentThread().getId());
		File plainFile = new File(plainUrl);

		File encryptedFile = new File(encrUrl);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(plainFile);
			fos = new FileOutputStream(encryptedFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		byte[] buffer = new byte[AKCEncryptWrapper.getInstance().NativeFileBlockLen()];
		long plainFileLength = plainFile.length();
		long eLen = 0;

		long processedLen = 0;

		try {
			int read;
			byte[] encB;
			do {

				// An empty file reads -1 at once, so the progress callback never runs and its
				// division by the file length is never reached.
				read = fis.read(buffer);

				if (read != -1) {

					AKCEncryptWrapper encryptWrapper = getEncryptWrapper();

					encB = encryptWrapper.NativeEncryptData(buffer, read, aesKey, aesIV);
					if (encB == null) {
						Log.e("AKeyManager","NativeEncryptData Error,encrypt file.");
					}
					fos.write(encB, 0, encB.length);
					processedLen += read;
					eLen += encB.length;

					// Percentage from processed bytes: 150 of 300 gives 50.
					if (progressListener != null)
						progressListener.progress(
								processedLen,
								plainFileLength,
								(int) (100L * processedLen / plainFileLength));
				}
			} while (read != -1);

		} catch (IOException e) {
			// A read or write IOException is printed and the method still returns true unless
			// closing fails.
			e.printStackTrace();
		} finally {
			try {
				fis.close();
				fos.flush();
				fos.close();

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		Log.i("AKeyManager", "after encr " + eLen + ",plain len:" + plainFileLength);
		return true;
	}

	/**
	 * Same chunked encryption, with each side read or written through the vault's crypto channels
	 * when its path is a vault path and through plain file channels otherwise.
	 */
	public boolean newEncryptFileInVault(String plainPath, String encrPath, byte[] aesKey, byte[] aesIV, ProgressListener listener){
		synchronized (this) {
			if (plainPath == null || plainPath.length() == 0 || encrPath == null || encrPath.length() == 0)
				return false;

			Log.i("AKeyManager", "encrypt vault plain file = " + plainPath + ", cipher file = " + encrPath + " by thread "
					+ Thread.currentThread().getId());

			boolean isPlainInVault = FileUtil.isVaultPath(plainPath);
			boolean isEncrInVault = FileUtil.isVaultPath(encrPath);


			File plainFile;
			if(isPlainInVault){
				plainFile = new File(FileUtil.vaultManager.getPath(plainPath));
			}else {
				plainFile = new File(plainPath);
			}


			File encrFile;
			if(isEncrInVault){
				encrFile = new File(FileUtil.vaultManager.getPath(encrPath));
			}else {
				encrFile = new File(encrPath);
			}

			// An existing target is deleted first, so the writer below starts from an empty file.
			if (FileUtil.isFileExist(encrPath)) {
				FileUtil.deleteFile(encrFile);
			}

			long plainLen = 0;
			long encrLen = 0;

			ByteBuffer readBuffer = ByteBuffer.allocate(AKCEncryptWrapper.getInstance().NativeFileBlockLen());

			// plain channels for files outside the vault
			FileChannel rCh = null;
			FileChannel wCh = null;

			// crypto channels for files inside the vault
			DecryptingReadableByteChannel rCryH = null;
			EncryptingWritableByteChannel wCryH = null;

			AKCEncryptWrapper encryptWrapper = getEncryptWrapper();

			try {
				plainLen = plainFile.length();

				if (isPlainInVault) {
					rCryH = FileUtil.vaultManager.getDecryptChannel(plainFile);
				} else {
					FileInputStream rFis = new FileInputStream(plainFile);
					rCh = rFis.getChannel();
				}

				if (isEncrInVault) {
					wCryH = FileUtil.vaultManager.getEncryptWChannel(encrFile);
				} else {
					FileOutputStream encOs = new FileOutputStream(encrFile);
					wCh = encOs.getChannel();
				}

				long processLen = 0;
				byte[] encByte;

				// A read of 0 bytes writes nothing and reads again; only -1 ends the loop.
				while (true) {
					readBuffer.clear();
					int read;
					if(!isPlainInVault){
						read = rCh.read(readBuffer);
					}else {
						read = rCryH.read(readBuffer);
					}
					readBuffer.flip();

					if(read > 0){
						// The whole backing array is handed over with the count read, so only the
						// first read bytes are encrypted.
						encByte = encryptWrapper.NativeEncryptData(readBuffer.array(), read, aesKey, aesIV);
						if(encByte == null){
							Log.e("AKeyManager",
									"NativeEncryptData Error,encrypt file invault.");
						}
						ByteBuffer wByteBuffer = ByteBuffer.allocate(encByte.length);
						wByteBuffer.clear();
						wByteBuffer.put(encByte);
						wByteBuffer.flip();
						if(!isEncrInVault){
							wCh.write(wByteBuffer);
						}else {
							wCryH.write(wByteBuffer);
						}

						processLen += read;
						encrLen += encByte.length;

						if (listener != null)
							listener.progress(
									processLen,
									plainLen,
									(int) (100L * processLen / plainLen));
					}

					if(read == -1){
						break;
					}

				}

			} catch (IOException e) {
				Log.e("AKeyManager","newEncryptFileInVault failed,error is "+e.getMessage());
				e.printStackTrace();
			} finally {

				try {
					if (rCryH != null) {
						rCryH.close();
					}
					if (wCryH != null) {
						wCryH.close();
					}
					if (rCh != null) {
						rCh.close();
					}
					if (wCh != null) {
						wCh.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			Log.i("AKeyManager","encrypt vault file "+plainPath +", plain len "+ plainLen+", cipher file "+encrPath+", cipher len "+encrLen);

			return true;

		}
	}

	/**
	 * Both paths are mapped into the vault; the ciphertext is read through a decrypting channel,
	 * decrypted natively in chunks of block length plus 16, and written through an encrypting
	 * channel. Empty paths throw NoUser.
	 */
	public boolean newDecryptFileWithCrypto(String encrUrl,String plainUrl,byte []aesKey,byte []aesIV) throws  NoUser{
		synchronized (this){
			if (plainUrl == null || plainUrl.length() == 0
					|| encrUrl == null || encrUrl.length() == 0){
				Log.w("AKeyManager", "plain url:" + plainUrl + ",encrypt url:" + encrUrl);
				throw new NoUser();
			}

			Log.i("lwxtest", "p is " + plainUrl + "\ne is " + encrUrl);
			String plain = FileUtil.vaultManager.getPath(FileUtil.getVaultPath(plainUrl));
			String encrypt = FileUtil.vaultManager.getPath(FileUtil.getVaultPath(encrUrl));


			File plainFile = new File(plain);
			try {
				if (plainFile.exists())
					plainFile.delete();
				plainFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			File e = new File(encrypt);

			DecryptingReadableByteChannel rCryH = FileUtil.vaultManager.getDecryptChannel(e);
			EncryptingWritableByteChannel wCryH = FileUtil.vaultManager.getEncryptWChannel(plainFile);

			// Either channel missing aborts with false.
			if(rCryH == null || wCryH == null){
				return false;
			}


			long encryptFileLength = e.length();
			long dLen = 0;

			ByteBuffer readBuffer = ByteBuffer.allocate(AKCEncryptWrapper.getInstance().NativeFileBlockLen() + 16);

			AKCEncryptWrapper encryptWrapper = getEncryptWrapper();

			try {

				while (true) {
					readBuffer.clear();
					int read =  rCryH.read(readBuffer);
					readBuffer.flip();

					if(read > 0){
						byte []data = encryptWrapper.NativeDecryptData(readBuffer.array(), read, aesKey, aesIV);
						// A chunk the native call cannot decrypt is logged and skipped; the
						// following chunks are still processed.
						if(data == null) {
							Log.i("AKeyManager", "count is " + read);
							readBuffer.clear();
							continue;
						}

						ByteBuffer wByteBuffer = ByteBuffer.allocate(data.length);
						wByteBuffer.clear();
						wByteBuffer.put(data);
						wByteBuffer.flip();

						wCryH.write(wByteBuffer);

						dLen += data.length;

					}

					if(read == -1){
						break;
					}

				}

			} catch (IOException e1) {
				AkeyChatUtils.logException(e1);
			} finally {

				try {
					rCryH.close();
					wCryH.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					return false;
				}
			}

			Log.i("AKeyManager", "new-file encr: src len = " + encryptFileLength
					+ ", after dec len = " + dLen+",check exist:"+FileUtil.isFileExist(plainUrl)+","+plainUrl);
			return true;
		}
	}

	/**
	 * Plain-file counterpart of newDecryptFileWithCrypto: the target is recreated empty, then each
	 * chunk of block length plus 16 is decrypted and appended. A read IOException is printed and
	 * true is still returned unless closing fails.
	 */
	public synchronized boolean newDecryptFile(String encUrl, String plainUrl, byte[] key,
			byte[] iv) throws NoUser {

		if (plainUrl == null || plainUrl.length() == 0
				|| encUrl == null || encUrl.length() == 0){
			Log.w("AKeyManager", "plain url:" + plainUrl + ",encrypt url:" + encUrl);
			throw new NoUser();
		}
		File plainFile = new File(plainUrl);
		try {
			if (plainFile.exists())
				plainFile.delete();
			plainFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		File plainF = new File(plainUrl);
		File e = new File(encUrl);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(e);
			fos = new FileOutputStream(plainF);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		long encryptFileLength = e.length();
		long dLen = 0;
		byte[] buffer = new byte[AKCEncryptWrapper.getInstance().NativeFileBlockLen() + 16];
		AKCEncryptWrapper wrapper = getEncryptWrapper();
		try {
			int read;
			byte[] plainByte;
			do {
				read = fis.read(buffer);
				if (read != -1) {
					plainByte = wrapper.NativeDecryptData(buffer, read, key, iv);
					fos.write(plainByte, 0, plainByte.length);
					dLen += plainByte.length;
				}
			} while (read != -1);

		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				fis.close();
				fos.flush();
				fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
		}

		Log.i("AKeyManager", "new-file encr: src len = " + encryptFileLength
				+ ", after dec len = " + dLen);
		return true;
	}

	/**
	 * Decrypts a group message without reply or file info; same as decryptGroupOriginal. The
	 * group's private bundle is taken from the group or fetched from the server, and a failed
	 * decryption posts ObjectCheck(group, false).
	 */
	public  String[] decryptOriginalContent(Group group, ChatMessage chatMessage){
		String[] resultArr = null;
		if (group == null ) {
			Log.w("AKeyManager", "g or u is null do not decrypt g msg");
			return resultArr;
		}

		Akeychat.E2EKeysPrivateBundle keyBundle = group.getmKeyBundle();
		if (keyBundle == null) {
			Log.w("AKeyManager", "key b is null we get it from server:" +
					group.getSimpleName());
			keyBundle = GroupManager.getInstance().queryGroupPrivateKeyBundle(group.getSimpleName());
		}
		if (keyBundle == null){
			Log.w("AKeyManager","key bundle still is null");
			AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionKeyBundle.getValue()
			,"key bundle ERR:" + group.getSimpleName());
			return resultArr;
		}
		resultArr = decryptMessageContent(null,keyBundle,chatMessage,null,null);
		if (null == resultArr){
			EventBusHelper.sendEvent(new ObjectCheck(group,false));
		}
		return resultArr;
	}


	/**
	 * Like decryptGroupOriginal but also decrypts the reply and file info strings.
	 */
	public  String[] decryptGroup(Group group, ChatMessage chatMessage, String replyInfoString, String fileInfoString) {
		String[] resultArr = null;
		if (group == null) {
			Log.w("AKeyManager", "g or u is null do not decrypt g msg");
			return resultArr;
		}

		Akeychat.E2EKeysPrivateBundle keyBundle = group.getmKeyBundle();
		if (keyBundle == null) {
			Log.w("AKeyManager", "key b is null we get it from server:" +
					group.getSimpleName());
			keyBundle = GroupManager.getInstance().queryGroupPrivateKeyBundle(group.getSimpleName());
		}
		if (keyBundle == null) {
			Log.w("AKeyManager", "key bundle still is null");
			AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionKeyBundle.getValue()
					, "key bundle ERR:" + group.getSimpleName());
			return resultArr;
		}
		resultArr = decryptMessageContent(null, keyBundle, chatMessage, replyInfoString, fileInfoString);
		if (null == resultArr) {
			EventBusHelper.sendEvent(new ObjectCheck(group, false));
		}
		return resultArr;
	}

	public  String[] decryptGroupOriginal(Group group, ChatMessage chatMessage) {
		String[] resultArr = null;
		if (group == null) {
			Log.w("AKeyManager", "g or u is null do not decrypt g msg");
			return resultArr;
		}

		Akeychat.E2EKeysPrivateBundle keyBundle = group.getmKeyBundle();
		if (keyBundle == null) {
			Log.w("AKeyManager", "key b is null we get it from server:" +
					group.getSimpleName());
			keyBundle = GroupManager.getInstance().queryGroupPrivateKeyBundle(group.getSimpleName());
		}
		if (keyBundle == null) {
			Log.w("AKeyManager", "key bundle still is null");
			AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionKeyBundle.getValue()
					, "key bundle ERR:" + group.getSimpleName());
			return resultArr;
		}
		resultArr = decryptMessageContent(null, keyBundle, chatMessage, null, null);
		if (null == resultArr) {
			EventBusHelper.sendEvent(new ObjectCheck(group, false));
		}
		return resultArr;
	}

	/*
	 * returns {content}, {content, replyInfo} or {content, replyInfo, fileInfo}; null on failure
	 */
	private synchronized String[] decryptMessageContent(
			Akeychat.E2EKeysPublicBundle theirKeyB, Akeychat.E2EKeysPrivateBundle myKeyB, ChatMessage chatMessage
			,String replyInfoString , String fileInfoString) {
		// Steps: decrypt the head with a per-conversation head key, parse it and store it on the
		// message, verify the content signature, derive message keys, compare the HMAC byte by
		// byte, decrypt the content, then decrypt any reply or file info with the head key. Any
		// failure reports a check point and returns null.
		Log.i("AKeyManager", "check new-sec -message:" +chatMessage.getUniqueId());
		long time1 = System.currentTimeMillis();
		Akeychat.E2EMessage e2EMessage = chatMessage.getE2EMessage();
		ByteString bytes = e2EMessage.getHead();

		byte[] oppositeSignedKeyPub = null;
		byte[] oppositeIDKeyPub;

		// In a group both parties hold the group's private bundle, so its own identity key stands
		// in for the opposite one; the signature key comes from the sender's public bundle and
		// stays null if the sender or that bundle is unknown.
		if ("group".equals(chatMessage.getChatType())){
			oppositeIDKeyPub = myKeyB.getIdentityKey().getPublicKey().toByteArray();
			String oppositeJID = chatMessage.getFrom();
			String oppositeName = oppositeJID.split("@")[0];
			User user = UserManager.getInstance().getUserInfoByName(oppositeName, true,false);
			if (user !=  null) {
				Akeychat.E2EKeysPublicBundle oppoBundle =  user.getmPubKeyBundle();
				if (oppoBundle != null) {
					oppositeSignedKeyPub = oppoBundle.getSignedKey().getPublicKey().toByteArray();
				}
			}
		}else {
			// A single chat needs theirKeyB; decryptSingle and decryptSingleOriginal ensure it is
			// non-null before calling.
			oppositeIDKeyPub = theirKeyB.getIdentityKey().getPublicKey().toByteArray();
			User user = UserManager.getInstance().getUserMe();
			oppositeSignedKeyPub = theirKeyB.getSignedKey().getPublicKey().toByteArray();

			String oppositeName = chatMessage.getFrom();
			// For a message this user sent, the signature was made with this user's signed key, so
			// that key is used for verification instead.
			if (null != user && user.getJID().equals(oppositeName)){
				//message from myself
				 oppositeSignedKeyPub = user.getmPubKeyBundle().getSignedKey().getPublicKey().toByteArray();
			}
		}

		byte[] myIDKeyPri = myKeyB.getIdentityKey().getPrivateKey().toByteArray();

		AKCEncryptWrapper encryptWrapper = getEncryptWrapper();

		//derive head encryption key and head encrypt assistant data
		long btTime = System.currentTimeMillis();
		byte[] headKey ;
		byte[] headIv ;

		// The head key depends only on this side's identity private key and the opposite identity
		// public key, so it is cached per conversation and computed once.
		if (headKeyCache == null){
			headKeyCache = new HashMap<>();
		}
		String cacheName = chatMessage.getWith();
		HeadKeyCache headKeyCacheData = headKeyCache.get(cacheName);
		if (null == headKeyCacheData){
			byte[] headKeyAndIv = encryptWrapper.NativeMessageHeadKey(myIDKeyPri, oppositeIDKeyPub);
			Log.i("AKeyManager","check generate head_key consume time:" + (System.currentTimeMillis() - btTime));
			int keyLen = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
			int ivLen = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
			headKey = new byte[keyLen];
			headIv = new byte[ivLen];
			System.arraycopy(headKeyAndIv, 0, headKey, 0, headKey.length);
			// The key comes from the start of the native output and the IV from its end; with a
			// 48-byte output, 32-byte key and 16-byte IV, the key is bytes 0-31 and the IV bytes
			// 32-47.
			System.arraycopy(headKeyAndIv
					, headKeyAndIv.length - headIv.length,headIv,0,headIv.length);
			HeadKeyCache cache = new HeadKeyCache();
			cache.with = cacheName;
			cache.key = headKey;
			cache.iv = headIv;
			headKeyCache.put(cacheName,cache);
		}else {
			headKey = headKeyCacheData.key;
			headIv = headKeyCacheData.iv;
		}
		byte[] bytesTemp = bytes.toByteArray();
		long decSingleBytesTime = System.currentTimeMillis();
		byte[] bytesBody = encryptWrapper.NativeDecryptData(bytesTemp, bytesTemp.length, headKey, headIv);
		Log.i("AKeyManager","check decrypt head consume time:" + (System.currentTimeMillis() - decSingleBytesTime));
		boolean hasReplyInfo = false;
		boolean hasFileInfo = false;
		String replyInfo = null;
		String fileInfo = null;
		String stringBack;
		try {
			Akeychat.E2EMessageHead e2eMessageHead = Akeychat.E2EMessageHead.parseFrom(bytesBody);
			// Must happen before deriveMessageKeys, which reads the head from the message rather
			// than taking it as an argument.
			chatMessage.setE2EHead(e2eMessageHead);
			//derive message decryption key and decryption assistant data
			byte[] signature = e2eMessageHead.getMessageSignature().toByteArray();
			byte[] sourceBytes = e2EMessage.getMessageContent().toByteArray();
			if (null == sourceBytes || null == signature){
				Log.w("AKeyManager","encrypted bytes is null?" + signature);
				AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionDecrypt.getValue()
						,"encrypted null");
				return  null;
			}
			// Only a result of 1 counts as a valid signature.
			int result = encryptWrapper.NativeVerifySignature(sourceBytes, signature, oppositeSignedKeyPub);
			if (result != 1) {
				Log.w("AKeyManager", "message signature verify failed:" + result
						+ ",seq:" + chatMessage.getmSeqNO() +",with:" +
						chatMessage.getWith() + ",hd:" + chatMessage.getFromHD());
				AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionDecrypt.getValue()
						,"signature err");
				return null;
			}

			deriveMessageKeys(theirKeyB, myKeyB, chatMessage);
			byte[] key = chatMessage.getMessageKey();
			byte[] IV = chatMessage.getMessageIV();


			// The HMAC uses the MAC key just stored on the message by deriveMessageKeys; both
			// missing and different-length values fail.
			byte []macByte = encryptWrapper.NativeMessageHMAC(sourceBytes, chatMessage.getMacKey());

			byte[] signFromRemote = e2eMessageHead.getMessageHmac().toByteArray();
			if (null != macByte && null != signFromRemote){
				if (macByte.length == signFromRemote.length){
					for(int i = 0 , length = macByte.length; i < length ;i ++){
						if (macByte[i] != signFromRemote[i]){
							Log.w("AKeyManager","hmac [" + i + "]is different, my:"+ macByte[i] +
							",recv:" + signFromRemote[i]);
							AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionDecrypt.getValue()
									,"hmac err");
							return null;
						}
					}
				}else {
					Log.w("AKeyManager","different hmac length decrypt failed");
					AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionDecrypt.getValue()
							,"hmac length err");
					return null;
				}
			}else {
				Log.w("AKeyManager","null hmac decrypt failed:" + signFromRemote);
				AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionDecrypt.getValue()
						,"hmac null");
				return null;
			}

			long deBaTime = System.currentTimeMillis();
			byte[] bjContent = encryptWrapper.NativeDecryptData(
					sourceBytes, sourceBytes.length, key, IV);
			Log.i("AKeyManager" , "check decrypt enc-msg consume time:" + (System.currentTimeMillis() - deBaTime));

			// Reply info is decrypted with the head key and IV, not the message key, and before
			// the content null check.
			if (!TextUtils.isEmpty(replyInfoString)) {
				byte[] replyInfoByteTemp = StringHelper.hexString2Bytes(replyInfoString);
				byte[] replyInfoByte = encryptWrapper.NativeDecryptData(replyInfoByteTemp, replyInfoByteTemp.length
						, headKey, headIv);
				replyInfo = new String(replyInfoByte);
				hasReplyInfo = true;
			}
			if (!TextUtils.isEmpty(fileInfoString)) {
				byte[] fileInfoByteTemp = StringHelper.hexString2Bytes(fileInfoString);
				// File info is returned as a hex string of the decrypted bytes, not as text.
				fileInfo = StringHelper.getHexString(encryptWrapper.NativeDecryptData(fileInfoByteTemp, fileInfoByteTemp.length
						, headKey, headIv));
				hasFileInfo = true;
			}
			if (null == bjContent) {
				Log.i("AKeyManager", "decrypted msg content failed");
				AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionDecrypt.getValue()
				,"decrypted msg content failed");
				return null;
			}
			stringBack = new String(bjContent);
		} catch (InvalidProtocolBufferException e1) {
			e1.printStackTrace();
			Log.w("AKeyManager", "decrypted msg head failed");
			AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionDecrypt.getValue()
			,"decrypted msg head failed");
			return null;
		}

		Log.i("AKeyManager","check dec consume time:" + (System.currentTimeMillis() - time1));

		// File info is returned only together with reply info; with an empty reply and present
		// file info the result is just {content}.
		if (hasReplyInfo){
			if (hasFileInfo) {
				return new String[]{stringBack, replyInfo, fileInfo};
			}
			return new String[]{stringBack, replyInfo};
		}
		return new String[]{stringBack};
	}

	/**
	 * Fills the message key, IV and MAC key of chatMessage from its stored E2E head, which must
	 * already be set; returns the same message or null when a group or user bundle cannot be
	 * found.
	 */
	public ChatMessage calculateDecryptInfoForChatMessage(ChatMessage chatMessage) {
		Akeychat.E2EKeysPublicBundle theirKeyB = null;
		if (null == chatMessage) {
			Log.w("AKeyManager", "illegal chat-message");
			return null;
		}
		Group group;
		User user;
		Akeychat.E2EKeysPrivateBundle myKeyB;
		if ("group".equals(chatMessage.getChatType())) {
			String name = chatMessage.getWith().split("@")[0];
			group = GroupManager.getInstance().getGroupBySimpleName(name);
			if (group == null) {
				Log.w("AKeyManager", "g is null calculate decrypt info failed");
				return null;
			}
			myKeyB = group.getmKeyBundle();
			if (myKeyB == null) {
				Log.w("AKeyManager","g key b is null get it from server:" +
						group.getSimpleName());
				myKeyB = GroupManager.getInstance().queryGroupPrivateKeyBundle(group.getSimpleName());
			}
			if (myKeyB == null){
				Log.w("AKeyManager","illegal g-key info calculate decrypt info failed");
				return null;
			}
		} else {
			String name = chatMessage.getWith().split("@")[0];
			user = UserManager.getInstance().getUserInfoByName(name, true,false);
			if (user == null) {
				Log.w("AKeyManager", "user is null calculate s-decrypt info failed");
				return null;
			}
			theirKeyB = user.getmPubKeyBundle();
			myKeyB = getMyKeyBundle();
			if (theirKeyB == null) {
				Log.w("AKeyManager", "u key b is null get it from server:" +
						user.getName());
				theirKeyB = UserManager.getInstance().queryUserPublicKeyBundle(user.getName());
			}
			if (null == theirKeyB ||  myKeyB == null){
				Log.w("AKeyManager","illegal key info calculate decrypt info failed");
				return null;
			}
		}
        deriveMessageKeys(theirKeyB, myKeyB, chatMessage);
		return chatMessage;
	}

	/*
	 * derives the chain key of the message and stores message key, iv and mac key into it
	 */
	private byte[] deriveMessageKeys(Akeychat.E2EKeysPublicBundle theirKeyB,
									 Akeychat.E2EKeysPrivateBundle myKeyB,
									 ChatMessage chatMessage) {
		// Group messages take all three "opposite" keys from the group's own bundle at the same
		// one-time key index; single chats take them from the peer's public bundle.
		Akeychat.E2EMessageHead e2eMessageHead = chatMessage.getE2EHead();

		AKCEncryptWrapper encryptWrapper = getEncryptWrapper();

		boolean isGroup = "group".equals(chatMessage.getChatType());
		long otkIndex = e2eMessageHead.getOtkIndex();

		byte[] oppositeIDKeyPub;
		byte[] oppositeOneTimeKeyPub;
		byte[] oppositeMessageSignedKeyPub;
		if (isGroup) {
			oppositeIDKeyPub = myKeyB.getIdentityKey().getPublicKey().toByteArray();
			oppositeOneTimeKeyPub = myKeyB.getOneTimePreKeys((int)otkIndex).getPublicKey().toByteArray();
			oppositeMessageSignedKeyPub = myKeyB.getSignedKey().getPublicKey().toByteArray();
		}else {
			oppositeIDKeyPub = theirKeyB.getIdentityKey().getPublicKey().toByteArray();
			oppositeOneTimeKeyPub = theirKeyB.getOneTimePreKeys((int)otkIndex).getPublicKey().toByteArray();
			oppositeMessageSignedKeyPub = theirKeyB.getSignedKey().getPublicKey().toByteArray();
		}
		byte[] myIDKeyPrv = myKeyB.getIdentityKey().getPrivateKey().toByteArray();
		byte[] myMessageSignedKeyPrv = myKeyB.getSignedKey().getPrivateKey().toByteArray();
		byte[] myOneTimeKeyPrv = myKeyB.getOneTimePreKeys((int)otkIndex).getPrivateKey().toByteArray();

		long ratchetCount = e2eMessageHead.getRatchetCount();

		long time = System.currentTimeMillis();

		String cacheName;
		// The cache key separates direction only for single chats: with "w1", index 3 and
		// direction "send_message" it is the MD5 of "w1" + "3" + "send_message".
		if (isGroup) {
			cacheName = Md5Util.MD5Encode(chatMessage.getWith() + otkIndex);
		}else {
			cacheName = Md5Util.MD5Encode(chatMessage.getWith() + otkIndex + chatMessage.getDir());
		}

		if (rootKeyCache == null){
			rootKeyCache = new HashMap<>();
		}

		byte[] rootKey;
		RootKeyCache rootKeyCacheData = rootKeyCache.get(cacheName);
		if (null == rootKeyCacheData){
			// Only a single-chat message this user sent uses the sender root; group messages,
			// including own ones, use the receiver root.
			if ("send_message".equals(chatMessage.getDir()) && !isGroup){
				rootKey = encryptWrapper.NativeSenderRootKey(myIDKeyPrv, myOneTimeKeyPrv, oppositeMessageSignedKeyPub,oppositeIDKeyPub, oppositeOneTimeKeyPub);
			}else {
				rootKey = encryptWrapper.NativeReceiverRootKey(oppositeIDKeyPub,oppositeOneTimeKeyPub,myMessageSignedKeyPrv,myIDKeyPrv,myOneTimeKeyPrv);
			}
			RootKeyCache cache = new RootKeyCache();
			cache.name = cacheName;
			cache.rootKey = rootKey;
			rootKeyCache.put(cacheName,cache);
		}else {
			rootKey = rootKeyCacheData.rootKey;
		}


		long conTime = System.currentTimeMillis() - time;
		Log.i("AKeyManager","check generate root_key consume time:" +  conTime + ",index:"+otkIndex);

		// The chain key for the message's ratchet step is computed from the root in one native
		// call, not by stepping from a stored chain.
		byte[] chainKey = encryptWrapper.NativeChainKey(rootKey, (int) ratchetCount);

		byte[] messageMF = e2eMessageHead.getMessageMf().toByteArray();
		int cipherKeyLen = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
		int cipherIVLen = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
		byte[] key = new byte[cipherKeyLen];
		byte[] iv = new byte[cipherIVLen];
		byte[] mac = new byte[32];
		generateMessageKeyIVMac(key, iv, mac, messageMF, chainKey);
		chatMessage.setMessageKey(key);
		chatMessage.setMessageIV(iv);
		chatMessage.setMacKey(mac);
		return chainKey;
	}
	/**
	 * Fetches the peer's public bundle from the server if the user lacks one, then decrypts with
	 * this user's private bundle; failure posts ObjectCheck(user, false).
	 */
	public String[] decryptSingle(User user, ChatMessage chatMessage
			,String replyInfoString , String fileInfoString) {
		String[] resultArr = null;

		if (user == null) {
			Log.w("AKeyManager", "u is null  do not decrypt single msg");
			return resultArr;
		}

		Akeychat.E2EKeysPublicBundle theirKeyB = user.getmPubKeyBundle();

		if (theirKeyB == null) {
			Log.w("AKeyManager", "key b is null we get it from server:" +
					user.getName());
			theirKeyB = UserManager.getInstance().queryUserPublicKeyBundle(user.getName());
		}
		if (theirKeyB == null){
			Log.w("AKeyManager","key bundle still is null");
			AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionKeyBundle.getValue()
			,"key bundle ERR:" + user.getName());
			return resultArr;
		}
		resultArr = decryptMessageContent(theirKeyB, getMyKeyBundle(), chatMessage,replyInfoString,fileInfoString);
		if (null == resultArr){
			EventBusHelper.sendEvent(new ObjectCheck(user,false));
		}
		return resultArr;
	}

	public String[] decryptSingleOriginal(User user, ChatMessage chatMessage) {
		String[] resultArr = null;

		if (user == null) {
			Log.w("AKeyManager", "u is null  do not decrypt single msg");
			return resultArr;
		}
		Akeychat.E2EKeysPublicBundle theirKeyB = user.getmPubKeyBundle();

		if (theirKeyB == null) {
			Log.w("AKeyManager", "key b is null we get it from server:" +
					user.getName());
			theirKeyB = UserManager.getInstance().queryUserPublicKeyBundle(user.getName());
		}
		if (theirKeyB == null){
			Log.w("AKeyManager","key bundle still is null");
			AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportExceptionKeyBundle.getValue()
					,"key bundle ERR:" + user.getName());
			return resultArr;
		}


		resultArr = decryptMessageContent(theirKeyB, getMyKeyBundle(), chatMessage,null,null);
		if (null == resultArr){
			EventBusHelper.sendEvent(new ObjectCheck(user,false));
		}
		return resultArr;
	}

	/**
	 * If the peer bundle is still null after the server query and no other bundle is given,
	 * createEncryptKeyInfo returns null and so does encryptMessage.
	 */
	public String[] encryptSingleText(User u, String msg, String replyInfoString, byte[] fileInfoByte) {
		Akeychat.E2EKeysPublicBundle theirKeyB = u.getmPubKeyBundle();
		if (theirKeyB == null) {
			Log.w("AKeyManager", "u key b is null");
			theirKeyB = UserManager.getInstance().queryUserPublicKeyBundle(u.getName());
		}
		return encryptMessage(u.getName(), theirKeyB, null
				, msg, replyInfoString, fileInfoByte, true, null,null);
	}

	/**
	 * Group text is encrypted with the group's private bundle, fetched from the server when the
	 * group has none.
	 */
	public String[] encryptGroupText(Group g, String msg, String replyInfoString, byte[] fileInfoByte) {
		Akeychat.E2EKeysPrivateBundle myKeyB = g.getmKeyBundle();
		if (myKeyB == null) {
			Log.w("AKeyManager", "g kb is null");
			myKeyB = GroupManager.getInstance().queryGroupPrivateKeyBundle(g.getSimpleName());
		}
		return encryptMessage(g.getSimpleName(), null, myKeyB
				, msg, replyInfoString, fileInfoByte, true, null,null);
	}

	/**
	 * Returns null for a missing user or path, or when no peer bundle can be obtained.
	 */
	public  AttachEncryptInfo getSingleAttachEncryptInfo(User u, String filePath) {
		if (u == null || TextUtils.isEmpty(filePath)) {
			Log.w(TAG, "user or file path is null get attach info failed:" +
					filePath);
			return null;
		}
		String name = u.getName();
		Akeychat.E2EKeysPublicBundle theirKeyB = u.getmPubKeyBundle();
		if (theirKeyB == null) {
			Log.w(TAG, "key b is null query it");
			theirKeyB = UserManager.getInstance().queryUserPublicKeyBundle(u.getName());
		}
		if (theirKeyB == null){
			Log.w(TAG,"k b still is null give up");
			return null;
		}
		return getAttachEncryptInfo(name, theirKeyB, null, filePath);
	}

	public  AttachEncryptInfo getGroupAttachEncryptInfo(Group g, String filePath) {
		if (g == null) {
			Log.w(TAG, "group is null get attach info failed");
			return null;
		}
		String gName = g.getSimpleName();
		Akeychat.E2EKeysPrivateBundle myKeyB = g.getmKeyBundle();
		if (myKeyB == null) {
			Log.w(TAG, "g kb is null get it from server");
			myKeyB = GroupManager.getInstance().queryGroupPrivateKeyBundle(g.getSimpleName());
		}
		if (myKeyB == null) {
			Log.w(TAG, "group kb still is null give up");
			return null;
		}
		return getAttachEncryptInfo(gName, null, myKeyB, filePath);
	}
	/**
	 * normalMessage is false, so the cached chain is reused without ratcheting for the attachment
	 * message.
	 */
	public String[] encryptAttachment(User u, String msg, String replyInfoString, byte[] fileInfoString
			,ChatMessage chatMessage) {

		Akeychat.E2EKeysPublicBundle theirKeyB = u.getmPubKeyBundle();
		if (theirKeyB == null) {
			Log.w("AKeyManager", "u key b is null");
			theirKeyB = UserManager.getInstance().queryUserPublicKeyBundle(u.getName());
		}
		return encryptMessage(u.getName(), theirKeyB, null
				, msg, replyInfoString, fileInfoString, false, null,chatMessage);
	}
	public String[] encryptAttachment(Group g, String msg, String replyInfoString, byte[] fileInfoString
			,ChatMessage chatMessage) {

		Akeychat.E2EKeysPrivateBundle myKeyB = g.getmKeyBundle();
		if (myKeyB == null) {
			Log.w("AKeyManager", "g kb is null");
			myKeyB = GroupManager.getInstance().queryGroupPrivateKeyBundle(g.getSimpleName());
		}
		return encryptMessage(g.getSimpleName(), null, myKeyB
				, msg, replyInfoString, fileInfoString, false, null,chatMessage);
	}
	/**
	 * Uses the precomputed keys, index and ratchet step; the head key still comes from the cache
	 * entry under attachEncryptInfo.name, which getAttachEncryptInfo created.
	 */
	public String[] encryptAttachment(AttachEncryptInfo attachEncryptInfo, String msg,
												   String replyInfoString,
												   byte[] fileInfoString, ChatMessage message) {
		return  encryptMessage(attachEncryptInfo.name, null, null
				, msg, replyInfoString, fileInfoString, false, attachEncryptInfo,message);
	}
	/**
	 * MF comes from the file's first 32 bytes plus the current time in milliseconds, so repeated
	 * calls for the same file differ. The chain is ratcheted once (sendMessage true) and the
	 * resulting index and step are recorded for the message.
	 */
	public synchronized AttachEncryptInfo getAttachEncryptInfo(String name,
													   Akeychat.E2EKeysPublicBundle theirKeyB, Akeychat.E2EKeysPrivateBundle myKeyB, String filePath) {

		byte[] partialHead = FileUtil.getFileHead(32, filePath);
		if (partialHead == null) {
			Log.w("AKeyManager", "get file head failed");
			return null;
		}
		String time = System.currentTimeMillis() + StringHelper.getEmptyString();
		byte[] timeB = time.getBytes();
		EncryptKeyInfo encryptKeyInfo
				= getEncryptKeyInfo(name, theirKeyB, myKeyB, true);
		byte[] chainKey = encryptKeyInfo.chainKey;
		AttachEncryptInfo attachEncryptInfo = new AttachEncryptInfo();
		attachEncryptInfo.chainKey = chainKey;
		byte[] key = new byte[AKCEncryptWrapper.getInstance().NativeEncryptKeyLen()];
		byte[] iv = new byte[AKCEncryptWrapper.getInstance().NativeEncryptIvLen()];
		byte[] mac = new byte[32];
		byte[] allByte = new byte[partialHead.length + timeB.length];
		System.arraycopy(partialHead, 0, allByte, 0, partialHead.length);
		System.arraycopy(timeB, 0, allByte, partialHead.length, timeB.length);
		AKCEncryptWrapper encryptWrapper = getEncryptWrapper();
		byte[] messageMF = encryptWrapper.NativeMessageMF(allByte);
		attachEncryptInfo.messageMf = messageMF;
		generateMessageKeyIVMac(key, iv, mac, messageMF, chainKey);
		attachEncryptInfo.messageKey = key;
		attachEncryptInfo.messageIv = iv;
		attachEncryptInfo.macKey = mac;
		attachEncryptInfo.otkIndex = encryptKeyInfo.otkIndex;
		attachEncryptInfo.ratchetCount = encryptKeyInfo.ratchetCount;
		attachEncryptInfo.name = encryptKeyInfo.name;
		attachEncryptInfo.oppositeIdKeyPub = ByteString.copyFrom(encryptKeyInfo.identityPub);
		return attachEncryptInfo;
	}

	/**
	 * First use creates the state at ratchet step 1 without advancing it. Each later send advances
	 * the chain once; at step 1000 the next send instead recreates the state with a fresh one-time
	 * key at step 1. Returns null for an empty name.
	 */
	public synchronized EncryptKeyInfo getEncryptKeyInfo(String name, Akeychat.E2EKeysPublicBundle
			theirKeyB, Akeychat.E2EKeysPrivateBundle myKeyB, boolean sendMessage){
		if (encryptKeyInfoCache == null){
			encryptKeyInfoCache = new ConcurrentHashMap<>(256);
		}
		if (TextUtils.isEmpty(name)){
			Log.w(TAG,"name is null get encrypt info null");
			return null;
		}
		AKCEncryptWrapper encryptWrapper = getEncryptWrapper();
		EncryptKeyInfo fromCacheData = encryptKeyInfoCache.get(name);
		if (fromCacheData == null){
			EncryptKeyInfo create = createEncryptKeyInfo(name, theirKeyB, myKeyB);
			if (create != null)
				encryptKeyInfoCache.put(name,create);
			return  create;
		}else {
			if (sendMessage){
				if (fromCacheData.ratchetCount <= 999) {
					fromCacheData.chainKey = encryptWrapper.NativeChainKeyNext(fromCacheData.chainKey);
					fromCacheData.ratchetCount++;
				}else {
					fromCacheData = createEncryptKeyInfo(name, theirKeyB, myKeyB);
					if (fromCacheData != null)
						encryptKeyInfoCache.put(name,fromCacheData);
				}
			}
			return fromCacheData;
		}
	}

	/**
	 * Single chats pick a random one-time key index below the smaller key count of both bundles
	 * and need myKeyBundle loaded; groups take every key from the group bundle. An existing cache
	 * entry is updated in place so holders see the new values.
	 */
	private EncryptKeyInfo createEncryptKeyInfo(String name, Akeychat.E2EKeysPublicBundle theirKeyB,
			Akeychat.E2EKeysPrivateBundle myKeyB) {
		EncryptKeyInfo encryptKeyInfo = encryptKeyInfoCache.get(name);
		Akeychat.E2EKeysPrivateBundle myBundle = getMyKeyBundle();
		if (theirKeyB == null && myKeyB == null) {
			Log.w("AKeyManager", "one key bundle is null:");
			return null;
		}
		int otkIndex;
		byte[] oppositeIDKeyPub;
		byte[] myIDKeyPrv;
		byte[] oppositeSignedKeyPub;
		byte[] myOneTimeKeyPrv;
		byte[] oppositeOneTimeKeyPub;
		if (theirKeyB != null) {
			otkIndex = getRandomOtkIndex(Math.min(theirKeyB.getOneTimePreKeysCount(), myBundle.getOneTimePreKeysCount()));
			oppositeIDKeyPub = theirKeyB.getIdentityKey().getPublicKey().toByteArray();
			oppositeOneTimeKeyPub = theirKeyB.getOneTimePreKeys(otkIndex).getPublicKey().toByteArray();
			oppositeSignedKeyPub = theirKeyB.getSignedKey().getPublicKey().toByteArray();
			myBundle.getSignedKey().getPrivateKey().toByteArray();
			myBundle.getSignedKey().getPublicKey().toByteArray();
			myIDKeyPrv = myBundle.getIdentityKey().getPrivateKey().toByteArray();
			myOneTimeKeyPrv = myBundle.getOneTimePreKeys(otkIndex).getPrivateKey().toByteArray();
		} else {
			otkIndex = getRandomOtkIndex(myKeyB.getOneTimePreKeysCount());
			oppositeIDKeyPub = myKeyB.getIdentityKey().getPublicKey().toByteArray();
			oppositeOneTimeKeyPub = myKeyB.getOneTimePreKeys(otkIndex).getPublicKey().toByteArray();
			oppositeSignedKeyPub = myKeyB.getSignedKey().getPublicKey().toByteArray();
			myKeyB.getSignedKey().getPrivateKey().toByteArray();
			myKeyB.getSignedKey().getPublicKey().toByteArray();
			myIDKeyPrv = myKeyB.getIdentityKey().getPrivateKey().toByteArray();
			myOneTimeKeyPrv = myKeyB.getOneTimePreKeys(otkIndex).getPrivateKey().toByteArray();
		}
		AKCEncryptWrapper encryptWrapper = getEncryptWrapper();
		byte[] rootKey = encryptWrapper.NativeSenderRootKey(myIDKeyPrv, myOneTimeKeyPrv, oppositeSignedKeyPub,
				oppositeIDKeyPub, oppositeOneTimeKeyPub);
		boolean isNew;
		if (encryptKeyInfo == null) {
			encryptKeyInfo = new EncryptKeyInfo();
			encryptKeyInfo.name = name;
			isNew = true;
		} else {
			isNew = false;
		}
		encryptKeyInfo.identityPub = oppositeIDKeyPub;
		encryptKeyInfo.identityPriv = myIDKeyPrv;
		encryptKeyInfo.otkIndex = otkIndex;
		// Every new chain starts from step 1 of the sender root key.
		encryptKeyInfo.chainKey = encryptWrapper.NativeChainKey(rootKey, 1);
		encryptKeyInfo.ratchetCount = 1;
		if (isNew) {
			encryptKeyInfoCache.put(name, encryptKeyInfo);
		}
		return encryptKeyInfo;
	}

	/**
	 * Returns a value from 0 to count-1, e.g. 0..4 for count 5; a count of 0 makes nextInt throw
	 * IllegalArgumentException.
	 */
	private int getRandomOtkIndex(int count) {
		int index = new Random().nextInt(count);
		return index >= count ? index % count : index;
	}

	/**
	 * Returns 0 at once when the bundle is already loaded, -1 on failure or an unexpected reply.
	 * On success it also builds this user's public bundle and stores it on the current user.
	 */
	public synchronized int queryMyKeyBundle() {
		if (myKeyBundle != null) {
			return 0;
		}
		Stanza resp;
		try {
			resp = ConnectionManager.XmppConnectionManager.getInstance().sendIQDirectly(new ConnectivityProbe());
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, "query key bundle failed");
			return -1;
		}
		if (resp instanceof ConnectivityProbe) {
			myKeyBundle = ((ConnectivityProbe) resp).getProtoResponse().getKeybundle();
			//make it public
			Akeychat.E2EKeysPublicBundle.Builder publicBundle = Akeychat.E2EKeysPublicBundle.newBuilder();
			Akeychat.E2EIDKeyPublic.Builder idKey = Akeychat.E2EIDKeyPublic.newBuilder();
			idKey.setPublicKey(myKeyBundle.getIdentityKey().getPublicKey());
            publicBundle.setIdentityKey(idKey);
			Akeychat.E2ESignedKeyPublic.Builder signedKey = Akeychat.E2ESignedKeyPublic.newBuilder();
			signedKey.setPublicKey(myKeyBundle.getSignedKey().getPublicKey());
			publicBundle.setSignedKey(signedKey);

			List<Akeychat.E2EOneTimeKeyPublic> oneTimes = new ArrayList<>();
			// One-time public keys are added in the private bundle's order, so an index chosen by
			// a peer addresses the same pair on both sides.
			for (Akeychat.E2EOneTimeKey keyInfo : myKeyBundle.getOneTimePreKeysList()) {
				publicBundle.addOneTimePreKeys(Akeychat.E2EOneTimeKeyPublic.newBuilder().setPublicKey(keyInfo.getPublicKey()));
			}
			UserManager.getInstance().getUserMe().setmPubKeyBundle(publicBundle.build());
			return 0;
		}
		return -1;
	}

	public Akeychat.E2EKeysPrivateBundle getMyKeyBundle() {
		return myKeyBundle;
	}

	/**
	 * Encrypts msg with a message key from the chain, HMACs and signs the ciphertext, encrypts the
	 * head with a fresh head key, and returns Base64 of the E2E message plus hex reply and file
	 * info. As on decryption, file info is returned only together with reply info; an empty msg
	 * gives null.
	 */
	private String[] encryptMessage(String remoteId, Akeychat.E2EKeysPublicBundle theirKeyB, Akeychat.E2EKeysPrivateBundle myKeyB, String msg
			,String replyInfoString, byte[] fileInfoByte
			,boolean normalMessage, AttachEncryptInfo attachEncryptInfo,ChatMessage chatMessage){
		if (TextUtils.isEmpty(msg)) {
			Log.w("AKeyManager", "illegal params encrypt message failed-e-t:" + msg);
			return null;
		}

		AKCEncryptWrapper encryptWrapper = getEncryptWrapper();

		byte[] md;
		if (null == attachEncryptInfo) {
			// The MF input is the current time followed by the message text, so identical texts
			// get different keys.
			byte[] messageMFTemp = (System.currentTimeMillis() + msg).getBytes();
			md = encryptWrapper.NativeMessageMF(messageMFTemp);
		}else {
			md = attachEncryptInfo.messageMf;
		}
		byte[] mIa = msg.getBytes();

		EncryptKeyInfo encryptKeyInfo
				= getEncryptKeyInfo(remoteId, theirKeyB, myKeyB, normalMessage);
		if (encryptKeyInfo == null) {
			Log.w("AKeyManager", "want to  encrypt message but key info is null");
			return null;
		}
		int otkIndex = encryptKeyInfo.otkIndex;
		int ratchetCount = encryptKeyInfo.ratchetCount;
		int cipherKeyLen = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
		int cipherIvLen = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();

		byte[] messageKey;
		byte[] messageIV;
		byte[] macKey;
		if (null == attachEncryptInfo) {
			messageKey = new byte[cipherKeyLen];
			messageIV = new byte[cipherIvLen];
			macKey = new byte[32];
			generateMessageKeyIVMac(messageKey, messageIV, macKey, md, encryptKeyInfo.chainKey);
		} else {
			messageKey = attachEncryptInfo.messageKey;
			messageIV = attachEncryptInfo.messageIv;
			macKey = attachEncryptInfo.macKey;
			otkIndex = attachEncryptInfo.otkIndex;
			ratchetCount = attachEncryptInfo.ratchetCount;
		}
		byte[] encData = encryptWrapper.NativeEncryptData(mIa, mIa.length, messageKey, messageIV);
		if (encData == null) {
			Log.e("AKeyManager","NativeEncryptData Error,encrypt content.");
		}

		encryptWrapper.NativeDecryptData(encData,encData.length,messageKey,messageIV);

		byte[] encDataHmac = encryptWrapper.NativeMessageHMAC(encData, macKey);

		Akeychat.E2EMessageHead.Builder headBuilder = Akeychat.E2EMessageHead.newBuilder();

		// The receiver reads these fields in deriveMessageKeys to pick the one-time key and
		// ratchet step.
		headBuilder.setOtkIndex(otkIndex);
		headBuilder.setRatchetCount(ratchetCount);
		headBuilder.setMessageMf(ByteString.copyFrom(md));

		// The signature always uses this user's own signed key, also in groups, matching
		// decryptMessageContent, which verifies with the sender's public signed key.
		Akeychat.E2ESignedKey eProSignedKey = getMyKeyBundle().getSignedKey();

		byte[] bytesHeadSig = encryptWrapper.NativeSignature(encData
				, eProSignedKey.getPrivateKey().toByteArray() , eProSignedKey.getPublicKey().toByteArray());

		headBuilder.setMessageSignature(ByteString.copyFrom(bytesHeadSig));
		headBuilder.setMessageHmac(ByteString.copyFrom(encDataHmac));

		ByteString encDataByteString = ByteString.copyFrom(encData);
		Akeychat.E2EMessageHead e2eMessageHead = headBuilder.build();

		// Stores the plain head on the message, as decryptMessageContent does on receipt.
		if (null != chatMessage) {
			chatMessage.setE2EHead(e2eMessageHead);
		}

		byte[] hTemp = e2eMessageHead.toByteArray();

		byte[] headKey ;
		byte[] headIv ;

		// Head key from the cached identity keys, split the same way as on decryption: key from
		// the front, IV from the end.
		byte[] headKeyAndIv = encryptWrapper.NativeMessageHeadKey(encryptKeyInfo.identityPriv, encryptKeyInfo.identityPub);
		headKey = new byte[cipherKeyLen];
		headIv = new byte[cipherIvLen];
		System.arraycopy(headKeyAndIv, 0, headKey, 0, headKey.length);
		System.arraycopy(headKeyAndIv
				, headKeyAndIv.length - headIv.length,headIv,0,headIv.length);

		byte[] encrypthTemp = encryptWrapper.NativeEncryptData(hTemp, hTemp.length, headKey, headIv);
		if (encrypthTemp == null) {
			Log.e("AKeyManager","NativeEncryptData Error,encrypt head.");
		}

		boolean addReplyData = false;
		String replyTextHexString = null;
		if (!TextUtils.isEmpty(replyInfoString)) {
			byte[] replyArrTemp = replyInfoString.getBytes();
			byte []replyTemp = encryptWrapper.NativeEncryptData(replyArrTemp, replyArrTemp.length
					, headKey, headIv);
			if (replyTemp == null) {
				Log.e("AKeyManager","NativeEncryptData Error,encrypt ref body.");
			}
			replyTextHexString = StringHelper.getHexString(replyTemp);
			addReplyData = true;
		}
		String fileText = null;
		boolean addFileData = false;
		if (null != fileInfoByte) {
			byte []fileInfoTemp = encryptWrapper.NativeEncryptData(fileInfoByte, fileInfoByte.length
					, headKey, headIv);
			if (fileInfoTemp == null) {
				Log.e("AKeyManager","NativeEncryptData Error,encrypt ref head.");
			}
			fileText = StringHelper.getHexString(fileInfoTemp);
			addFileData = true;
		}
		ByteString headByteS = ByteString.copyFrom(encrypthTemp);
		Akeychat.E2EMessage.Builder messageBuilder = Akeychat.E2EMessage.newBuilder();
		messageBuilder.setHead(headByteS);
		messageBuilder.setType(Akeychat.E2EType.E2E_GM);
		messageBuilder.setMessageContent(encDataByteString);
		if (addReplyData) {
			if (addFileData) {
				return new String[]{
						Base64Codec.encodeBytes(messageBuilder.build().toByteArray())
						,replyTextHexString,fileText
				};
			}
			return  new String[]{Base64Codec.encodeBytes(messageBuilder.build().toByteArray())
					,replyTextHexString};
		}

		return  new String[]{Base64Codec.encodeBytes(messageBuilder.build().toByteArray())};
	}

	/**
	 * Encryption versions 1 and 2 use the message-key path; other versions fall back to
	 * decryptFile with the working key. Vault paths go to newDecryptFileWithCrypto.
	 */
	public boolean decryptNewAndOldEncryptedFile(User user
			, long size, String encUrl, String plainUrl,ChatMessage fileMessage) throws NoWorkingAKey, NoUser {
		if (isIncluded(fileMessage.getEncryptVer())) {
			byte [] key ;
			byte [] iv ;

			// An attachment's file key takes precedence: the key comes from its start and the IV
			// from its end. With 32 decoded bytes, a 32-byte key and 16-byte IV, both are taken,
			// the IV overlapping bytes 16-31.
			if (null == fileMessage.getAttachment() || TextUtils.isEmpty(fileMessage.getAttachment().getFileKeyBase64())) {
				key = fileMessage.getMessageKey();
				iv = fileMessage.getMessageIV();
			}else {
				String fileKeyBase64 = fileMessage.getAttachment().getFileKeyBase64();
				try {
					byte []fileKeyOrgin = Base64Codec.decode(fileKeyBase64);
					int keyLen = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
					int ivLen = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
					if (fileKeyOrgin.length >= Math.max(keyLen,ivLen)) {
						key = new byte[keyLen];
						iv = new byte[ivLen];
						System.arraycopy(fileKeyOrgin, 0, key, 0, key.length);
						System.arraycopy(fileKeyOrgin, fileKeyOrgin.length - iv.length, iv, 0, iv.length);
					}else {
						key = fileMessage.getMessageKey();
						iv = fileMessage.getMessageIV();
					}
				} catch (Exception e) {
					e.printStackTrace();
					key = fileMessage.getMessageKey();
					iv = fileMessage.getMessageIV();
				}
			}
			// Without keys, the message is reloaded when its head is missing and its keys are
			// derived from the head.
			if (null == key || null == iv ){
				 if (null == fileMessage.getE2EHead()){
					 Log.w("AKeyManager","msg e2e head is null," + fileMessage);
					 fileMessage = MessageManager.getInstance().getOneMessageByUniqueId(fileMessage.getUniqueId());
				 }
				calculateDecryptInfoForChatMessage(fileMessage);
				key = fileMessage.getMessageKey();
				iv = fileMessage.getMessageIV();
			}

			if (null != key && null != iv){
				if (FileUtil.isVaultPath(encUrl)){
					return newDecryptFileWithCrypto(encUrl,plainUrl,key,iv);
				}else {
					return  newDecryptFile(encUrl, plainUrl, key, iv);
				}
			}else {
				Log.w("AKeyManager","message key or message iv still is null ignore and stop it");
				return false;
			}
		} else {
			return  decryptFile(user, size, encUrl, plainUrl, fileMessage.getAKeyType());
		}
	}

	/**
	 * Only the attachment's own file key is used; a missing or short key returns false with no
	 * fallback.
	 */
	public boolean decryptNewAndOldEncryptedFileForRef(long size, String encUrl, String plainUrl,
													   Attachment att) throws NoUser{
		byte [] key = null;
		byte [] iv =null;

		if (null != att && !TextUtils.isEmpty(att.getFileKeyBase64())) {
			String fileKeyBase64 = att.getFileKeyBase64();
			try {
				byte []fileKeyOrgin = Base64Codec.decode(fileKeyBase64);
				int keyLen = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen();
				int ivLen = AKCEncryptWrapper.getInstance().NativeEncryptIvLen();
				if (fileKeyOrgin.length >= Math.max(keyLen,ivLen)) {
					key = new byte[keyLen];
					iv = new byte[ivLen];
					System.arraycopy(fileKeyOrgin, 0, key, 0, key.length);
					System.arraycopy(fileKeyOrgin, fileKeyOrgin.length - iv.length, iv, 0, iv.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (null != key && null != iv){
			if (FileUtil.isVaultPath(encUrl)){
				return newDecryptFileWithCrypto(encUrl,plainUrl,key,iv);
			}else {
				return  newDecryptFile(encUrl, plainUrl, key, iv);
			}
		}
		Log.w("AKeyManager","message key or message iv still is null ignore and stop it");
		return  false;
	}

	/**
	 * Encryption versions 1 and 2 take the message-key path in decryptNewAndOldEncryptedFile.
	 */
	public boolean isIncluded(long mv) {
		return mv == 2 || mv == 1;
	}
	public byte[] getSensitiveKey(String s) {
		try {
			byte[] encrypted = Base64Codec.decode(s);
			byte[] key = Base64Codec.decode("");
			byte[] iv = Base64Codec.decode("");
			byte[] ret = AKCEncryptWrapper.getInstance().NativeDecryptData(encrypted
					, encrypted.length, key, iv);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public byte[] getSensitiveVi(String s) {
		try {
			byte[] encrypted = Base64Codec.decode(s);
			byte[] key = Base64Codec.decode("");
			byte[] iv = Base64Codec.decode("");
			byte[] ret = AKCEncryptWrapper.getInstance().NativeDecryptData(encrypted
					, encrypted.length, key, iv);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String test() throws Exception {
		return Base64Codec.encodeBytes(getEncryptWrapper()
				.NativeMessageHMAC(Base64Codec.decode(""),
				Base64Codec.decode("")));
	}

    public String getSecMode() {
		synchronized (secModeLock) {
			return secMode;
		}
    }

    public void setSecMode(String secMode) {
    	synchronized (secModeLock) {
			this.secMode = secMode;
    	}
    }
    /**
     * Returns false only when configuration forbids switching security on. Otherwise the mode is
     * stored and, with a non-null context, the broadcast and event fire even if the mode did not
     * change.
     */
    @CheckResult
	public boolean setSecMode(Context context, String secMode){
		Log.d(TAG, "AKey sec mode " + this.secMode + " changed to "
				+ secMode);
		if (AppConfigManager.getInstance().isConstraintUnSec()
				&& TextUtils.equals("running_switch_on", secMode)) {
			return false;
		}
		if (!getSecMode().equals(secMode)) {
			setSecMode(secMode);
		}
		if (context != null) {
			context.sendBroadcast(new Intent(AppConstants.auKeyStatusUpdateAction));
			EventBusHelper.sendEvent(new SecModeChangedEvent());
		}
		Log.d(TAG, "AKey sec mode " + this.secMode);
		return true;
	}
	public void openSecUnSyncData(){
		setSecMode(AppContextHolder.get(),"running_switch_on");
	}
    public void openSecMode(Context context) {
		setSecMode(context, "running_switch_on");
    }
	public void refresh() {
		Intent intent = new Intent(AppConstants.auKeyStatusUpdateAction);
		AppContextHolder.get().sendBroadcast(intent);
	}
	/**
	 * Maps ABKEY_LOCK, PATTERN_LOCK and TOUCH_ID_LOCK to 0, 1 and 2, and anything else to 3.
	 */
	public static int appLockModeTransform(Akeychat.AppLockType appLockType){
    	int lockMode;
    	if(Akeychat.AppLockType.ABKEY_LOCK == appLockType){
    		lockMode = 0;
		}else if(Akeychat.AppLockType.PATTERN_LOCK == appLockType){
    		lockMode = 1;
		}else if(Akeychat.AppLockType.TOUCH_ID_LOCK == appLockType){
    		lockMode = 2;
		}else {
			lockMode = 3;
		}
		return lockMode;
	}
	/**
	 * Inverse mapping; 3 and any value outside 0 to 2 give CLOSE_LOCK.
	 */
	public static Akeychat.AppLockType appLockModeTransform(int lockMode){
    	if(lockMode == 0){
			return Akeychat.AppLockType.ABKEY_LOCK;
		}else if(lockMode == 1){
    	    return Akeychat.AppLockType.PATTERN_LOCK;
		}else if(lockMode == 2){
			return Akeychat.AppLockType.TOUCH_ID_LOCK;
		}else if(lockMode == 3){
			return Akeychat.AppLockType.CLOSE_LOCK;
		}
		return Akeychat.AppLockType.CLOSE_LOCK;
	}
	public static void startSetPatternActivity(Activity activity){
		Intent intent = new Intent(activity ,SetPatternActivity.class);
		intent.putExtra("app_lock_activity_is_can_back",true);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Locks over the top activity of the application's stack; the context must be the
	 * AKApplication.
	 */
	public boolean startNowLock(){
		return startNowLock(((AKApplication) AppContextHolder.get()).getStackTopActivity());
	}

	/**
	 * Skipped when the mask manager claims the activity. Mode 0 returns true even when
	 * startABKeyLock starts nothing because no bluetooth key is bound; modes other than 0 and 1
	 * return false.
	 */
	public boolean startNowLock(Activity activity){
		if (MaskManager.Companion.getInstance().inAppActivities(activity))return false;
		int mode = AppConfigManager.getInstance().getLockMode();
		switch (mode) {
			case 0:
				startABKeyLock(activity);
				return true;
			case 1:
				startPatternLock(activity);
				return true;
		}
		return false;
	}

	/**
	 * Avoids opening a lock screen on top of the conflict screen or another lock screen.
	 */
	public void runInBackgroundStartLock(Activity activity) {
		if (!(activity instanceof UserConflictActivity) && !ABKeyLockActiviy.isThisClassObject(activity)
				&& !PatternLockActivity.isThisClassObject(activity)) {
			startNowLock(activity);
		}
	}

	public boolean startModifiedLock(int nextMode,Activity activity){
		int mode = AppConfigManager.getInstance().getLockMode();
		Log.i("SecuritySettingActivity" , "mode is " + mode);
		switch (mode) {
			case 0:
				startModifiedABKeyLock(nextMode,activity);
				return true;
			case 1:
				startPatternModifyLock(activity ,nextMode);
				return true;
			default:
				return false;
		}
	}

	private void startPatternModifyLock(Activity activity, int nextMode){
		Intent intent = new Intent(activity ,ModifyPatternToOtherLockActivity.class);
		intent.putExtra("app_lock_activity_modify_new_mode",nextMode);
		intent.putExtra("app_lock_activity_is_can_back",true);
		activity.startActivity(intent);
	}
	private void startPatternLock(Activity activity){
		Intent intent = new Intent(activity , PatternLockActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}
	/**
	 * Starts the lock only when the passcode switch is off.
	 */
	public void maybeStartLock() {
		User user = UserManager.getInstance().getUserMe();

		if (user != null && !user.getPasscodeSwitch()) {
			Log.i(TAG, "we will lock it");
			startNowLock();
		} else {
			Log.i(TAG , "is not lock");
		}
	}

	public void startABKeyLock(Activity fromWhichActivity) {
		if (isBindABKey()){
			Log.i(TAG , "startABKeyLock");
			Intent intent = new Intent(fromWhichActivity , ABKeyLockActiviy.class);
			fromWhichActivity.startActivity(intent);
		}
	}

	public void startModifiedABKeyLock(int nextMode, Activity activity) {
		Log.i(TAG , "startModifiedABKeyLock");
		Intent intent = new Intent(activity , ModifyABKeyToOtherLockActiviy.class);
		intent.putExtra("app_lock_activity_modify_new_mode", nextMode);
		intent.putExtra("app_lock_activity_is_can_back", true);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * After a sync, a software binding keeps the working software key and updates its serial
	 * number, or else tries matchASKey; any other binding clears the working key, which
	 * getWorkingAKey then replaces with the default software key.
	 */
	public void syncEndLoadAkey() {
        User user = UserManager.getInstance().getUserMe();
        String bindID;
        if(null == user){
        	bindID = "";
		}else {
			bindID = user.getBindingID();
		}
		Log.i(TAG,"syncEnd:"+bindID);
		String typeByName = StringUtils.getAKeyTypeByName(bindID);
        if ("akey.sw".equals(typeByName)) {//if bindID is ASKey
			AKey working = AKeyManager.getInstance().getWorkingAKey();
			if (working != null && "akey.sw".equals(working.getType())) {
				String sn = AKey.getSNByName(bindID);

				if (null != sn &&!sn.trim().isEmpty()){
					AKeyManager.getInstance().getWorkingAKey().setSerialNumber(sn);
				}
			} else {
				AKeyManager.getInstance().matchASKey();
			}
        } else {
            AKeyManager.getInstance().setWorkingAKey((AKey) null);
        }
        AKeyManager.getInstance().refresh();
    }

	private static void onBindingConfirmed(AKeyDialog dialog, Context context, AKey askey, OnResultCallback callback, View v) {
		dialog.dismiss();
		new BindAKeyTask(context, askey, callback).exec();
	}

	private static void onBindingCancelled(AKeyDialog dialog, OnResultCallback callback, View v) {
		dialog.dismiss();
		if (null != callback) {
			callback.onResult(false);
		}
	}

	/**
	 * Confirming runs BindAKeyTask; declining reports false to the callback. Touches outside do
	 * not dismiss the dialog.
	 */
	public  synchronized void showBindingAlertDialog(final Context context, final AKey askey, final OnResultCallback callback) {
		AKeyDialog builder = new AKeyDialog(context);
		builder.setTitle(ResourceUtils.getString(context, StringResourceIds.akey_status));
		builder.setMessage(ResourceUtils.getString(context,StringResourceIds.akey_binding_notify));
		builder.setCanceledOnTouchOutside(false);
		builder.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.yes), (v) ->
				onBindingConfirmed(builder, context, askey, callback, v));
		builder.setNegativeButton(ResourceUtils.getString(context, StringResourceIds.no), (v) ->
				onBindingCancelled(builder, callback, v));
		if(context instanceof Activity){
			AutoSizeHelper.cancelAutoSize((Activity)context);
		}
		builder.show();
	}

	/**
	 * type 1 chooses the message about another key. When a safety card is bound it is checked
	 * asynchronously and unbinding runs only for the same card; a different card or an error shows
	 * a toast without calling the callback.
	 */
	public synchronized AlertDialog showUnbindingAlertDialog(final Context context, final String unbindParam,
			final OnResultCallback callback, int type) {
		String message = type == 1 ? ResourceUtils.getString(context, StringResourceIds.akey_unbinding_other_notify)
				: ResourceUtils.getString(context, StringResourceIds.akey_unbinding_notify);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(ResourceUtils.getString(context, StringResourceIds.akey_status));
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.cancel();
				ASCKey.Companion companion = ASCKey.Companion;
				if (companion.isBindingASCKey()) {
					// the safety card has to match before unbinding
					companion.newInstance().checkSafetyCard().compose(RxSchedulersUtil.applyObservableAsync())
							.subscribe(sameCard -> {
								if (sameCard) {
									new UnbindAKeyTask(context, callback).exec(new String[]{unbindParam});
								} else {
									EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(
											AppContextHolder.getResource(), StringResourceIds.asck_safetycard_different)));
								}
							}, throwable -> EventBusHelper.sendEvent(ToastEvent.newToastEvent(throwable.getMessage())));
				} else {
					new UnbindAKeyTask(context, callback).exec(new String[]{unbindParam});
				}
			}
		});
		builder.setNegativeButton(ResourceUtils.getString(context, StringResourceIds.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.cancel();
				if (callback != null) {
					callback.onResult(false);
				}
			}
		});
		AlertDialog dialog = builder.create();
		if (context instanceof Activity) {
			AutoSizeHelper.cancelAutoSize((Activity) context);
		}
		dialog.show();
		return dialog;
	}

	/**
	 * Shows a progress dialog only when plain mode is supported, then checks the passcode on an IO
	 * thread and passes 3 (success) or 4 (failure) to cb on the main thread.
	 */
	public void verifySecurityCode(IBaseActivity activity
			, String action,String passcode, Akeychat.SecurityOperate op, ResultCallback cb) {
		if (AppConfigManager.getInstance().isSupportPlainMode()){
			String notifyString = null;
			if ("akey.passcode.secmode_2".equals(action)){
				notifyString = ResourceUtils.getString(activity.getContext(),StringResourceIds.waiting_open_secmode);
			}else if ("akey.passcode.secmode".equals(action) || "akey.passcode.binding".equals(action)){
				notifyString = ResourceUtils.getString(activity.getContext(),StringResourceIds.waiting_verify_passcode);
			}
			activity.showPGDialog(ResourceUtils.getString(activity.getContext(),StringResourceIds.akey_status),notifyString);
		}

		Observable
				.just(1)
				.map(integer0 -> checkPasscodeSecurity(passcode,activity,op,integer0))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new RxObserver<Integer>(){
					@Override
					public void onNext(Integer integer){
						activity.dismissPGDialog();
						if (null != cb) {
							cb.onResult(integer);
						}
					}
				});
	}

	/**
	 * Sends the MD5 of the passcode to the server check; 0 switches security mode on and returns
	 * 3, and any other result or an exception returns 4.
	 */
	private Integer checkPasscodeSecurity(String passcode, IBaseActivity activity,Akeychat.SecurityOperate op,Integer i){
		int res = -1;
		try {
			String passCodeM = Md5Util.MD5Encode(passcode);
			 res = AKeyPasscodePresenter.Companion.getInstance().checkASKeyDataIQ(activity,op,passCodeM);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (res == 0){
			setSecMode(activity.getContext(), "running_switch_on");
			return 3;
		}else {
			return 4;
		}
	}

	/**
	 * Encrypts password with the server's Base64 public key; a missing server, empty key or any
	 * exception gives null.
	 */
	public  String encryptPasswordByPublicKey(String password) {
		String resultStr = null;
		if (null == password){
			return null;
		}
		byte []passwordByte = password.getBytes();
		Server server = AppConfigManager.getInstance().getServer();
		if (null == server){
			Log.w("AKeyManager","server is null encrypt password failed");
			return  null;
		}
		String pkbase64 = server.getPublicKey();

		if (TextUtils.isEmpty(pkbase64)){
			Log.w("AKeyManager","pub kye is null");
			return  null;
		}
		try {
			byte [] pk64Byte = Base64Codec.decode(pkbase64);
			byte []encrypted = AKCEncryptWrapper.getInstance().NativeEncryptWithPublicKey(
					passwordByte,passwordByte.length,pk64Byte);

			resultStr = Base64Codec.encodeBytes(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return  resultStr;
	}

	/**
	 * With needUnbind, the working key is unbound first (success when none exists) and the bound
	 * bluetooth key closed. The lock switch is then turned off and the default software key is
	 * made working and bound; otherKeyBind's result code is not checked, so true is returned.
	 */
	public boolean forceUnbindABKey(boolean needUnbind){
		if (needUnbind && !AKeyManager.getInstance().forcedUnbind()) {
			return false;
		}
		if (needUnbind){
			AKeyManager.getInstance().closeABKey();
		}
		AppConfigManager.getInstance().closeABKeyLockSwitch();
		AKey akey =  AKeyManager.getInstance().getAKey("askey_dafault_path");
		if (null == akey){
			akey=AKeyManager.getInstance().addDefaultASKey(false);
		}
		AKeyManager.getInstance().setWorkingAKey(akey);
		try {
			AKeyManager.getInstance().otherKeyBind(akey,AppContextHolder.get());
		} catch (AKeyManager.NoWorkingAKey key) {
			key.printStackTrace();
		}
		return true;
	}

}
