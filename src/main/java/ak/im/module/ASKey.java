/*
 * Provides one software key object behind the AKey interface, and forwards each key, ID, binding
 * and data operation to the shared AsKeyWrapper instance. addDefaultASKey creates that instance
 * lazily and registers it with an AKeyManager under a fixed path. Message and file encryption open
 * a handle with connectDev, pass data through EncryptData or DecryptData, and then release the
 * handle with disconnectDev, so no handle outlives a call. Binding and key storage first copy
 * caller strings and arrays into fixed-size buffers, then hand them to the wrapper.
 */
package ak.im.module;

import im.sdk.manager.AKeyManager;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import codec.Md5Util;
import codec.StringHelper;
import crypto.askey.AsKeyWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ASKey extends AKey {
	final AsKeyWrapper asKeyWrapper = AsKeyWrapper.getInstance();
	private static final String TAG = "ASKey";
	
	public final static int ASKEY_DATA_BLOCK_LEN = 512;
	public final static int ASKEY_DATA_MTU = 512;
	public final static int ASKEY_IV_LEN = 16;
	
	public final static String ASKEY_DEFAULT_PATH = "askey_dafault_path";
	
	/**
	 * Created only by addDefaultASKey, because the constructor is private.
	 */
	private static ASKey instance = null;
	
	/**
	 * Unlike a card found by scanning, this key starts attached, and its serial stays empty until
	 * generateSN runs.
	 */
	private ASKey() {
		super();
		
		type = "akey.sw";
		status = "attached";
		setSerialNumber("");
	}
	
	/**
	 * Repeated calls reuse the same instance, but each call runs addAKey again, so the manager
	 * receives the same object under ASKEY_DEFAULT_PATH each time.
	 */
	public static ASKey addDefaultASKey(AKeyManager mgr) {
		if (instance == null) {
			instance =  new ASKey();
		}
		
		mgr.addAKey(ASKEY_DEFAULT_PATH, instance);
		
		return  instance;
	}
	
	public void generateSN(String seed) {
		// Builds "S" plus the first 11 characters of the upper-cased MD5 string of the seed joined
		// with the current date value, giving a 12-character serial. The same seed gives a
		// different serial whenever the date value changes.
		setSerialNumber("S" + Md5Util.MD5Encode(seed + TimeUtils.getCurDateLong()).toUpperCase().substring(0, 11));
	}
		
	@Override
	public boolean startCommand() {
		return true;
	}
	
	@Override
	public boolean stopCommand() {
		return true;
	}

	@Override
	public int getDataBlkSize() {
		return ASKEY_DATA_BLOCK_LEN;
	}
	
	@Override
	public int getDataMtuSize() {
		return ASKEY_DATA_MTU;
	}
	
	@Override
	public byte[] getDeviceSN() {
		return asKeyWrapper.getDeviceSN();
	}
	
	@Override
	public byte[] generateIdKey(String keytype) {
		byte[] rc = null;
		
		// Types akey.tf, akey.bt and akey.sw take the plain ID key path, and any other type takes
		// the AUKey variant. A null keytype throws NullPointerException here.
		if (keytype.equals("akey.tf") ||
			keytype.equals("akey.bt") || 
			keytype.equals("akey.sw")) {
			rc = asKeyWrapper.generateIDKey();
		}
		else {
			rc = asKeyWrapper.generateIDKeyForAUKey();
		}
		
		Log.i(TAG, "IDKey: "+"\r\n"+StringUtils.printableBytes(rc));
		
		return rc;
	}
	
	@Override
	public boolean setPublicKey(byte[] pubkey) {
		// The wrapper gives no status here, so this setter and setPrivateKey report true in every
		// case.
		asKeyWrapper.savePublicKey(pubkey);
		return true;
	}
	
	@Override
	public boolean setPrivateKey(byte[] prikey) {
		asKeyWrapper.savePrivateKey(prikey);
		return true;
	}
	
	@Override
	public boolean setId(byte[] id) {
		return asKeyWrapper.setId(id);
	}
	
	@Override
	public byte[] messageEncrypt(byte[] plain) {
		int devhdl = 0;
		byte[] tgt = null; 
		
		devhdl = asKeyWrapper.connectDev();
		tgt = asKeyWrapper.EncryptData(devhdl, plain);
		asKeyWrapper.disconnectDev(devhdl);	
		
		return tgt;
	}
	
	@Override
	public byte[] messageDecrypt(byte[] encr) {
		int devhdl = 0;
		byte[] tgt = null; 
		
		devhdl = asKeyWrapper.connectDev();
		tgt = asKeyWrapper.DecryptData(devhdl, encr);
		asKeyWrapper.disconnectDev(devhdl);	
		
		return tgt;
	}
	
	@Override
	public boolean binding(int opt, String pubkey, String id, String pin) {
		final int ASKEY_BIND_BIND =		0;
		final int ASKEY_BIND_ACTIVATE =	1;
		final int ASKEY_BIND_UPDATE = 	2;
		final int ASKEY_BIND_UNBIND = 	3;
		final int ASKEY_BIND_MATCH = 	4;
		final int ASKEY_BIND_FORCED_UPDATE =	5;
		
		boolean rc = false; 
		// The pubkey bytes are zero-padded into a 128-byte buffer, and more than 128 bytes makes
		// arraycopy throw IndexOutOfBoundsException. id and pin go the same way into 16-byte
		// buffers, copying id.length() or pin.length() bytes, so each must fit in 16.
		byte[] data = pubkey.getBytes();
		byte[] len_of_data = new byte[128];
		Log.w(TAG,"before bingding,bytes len:"+len_of_data.length);
		System.arraycopy(data, 0, len_of_data, 0, data.length);
		
		byte[] j_id = new byte[16];
		byte[] j_pin = new byte[16];
		
		// The codes are 0 bind with name, 1 activate, 2 update with name, id and pin, 4 match on
		// the public key only, 3 unbind, and 5 forced update with name and pin. Any other code
		// returns false without calling the wrapper.
		switch(opt){
			case ASKEY_BIND_BIND:
					System.arraycopy(id.getBytes(), 0, j_id, 0, id.length());
					rc = asKeyWrapper.binding(len_of_data,j_id,this.getName());
				break;
			case ASKEY_BIND_ACTIVATE:
					System.arraycopy(id.getBytes(), 0, j_id, 0, id.length());
					rc = asKeyWrapper.activate(len_of_data,j_id);
				break;
			case ASKEY_BIND_UPDATE:
					System.arraycopy(id.getBytes(), 0, j_id, 0, id.length());
					System.arraycopy(pin.getBytes(), 0, j_pin, 0, pin.length());
					rc = asKeyWrapper.updateBindingInfo(len_of_data,this.getName(),j_id,j_pin);
				break;
			case ASKEY_BIND_MATCH:
				rc = asKeyWrapper.match(len_of_data);
				break;
			case ASKEY_BIND_UNBIND:
				// The local serial is cleared before the wrapper unbinds, whatever the wrapper
				// then returns.
				this.setSerialNumber("");
				System.arraycopy(id.getBytes(), 0, j_id, 0, id.length());
				rc = asKeyWrapper.unbinding(len_of_data,j_id);
				break;
			case ASKEY_BIND_FORCED_UPDATE:
				System.arraycopy(pin.getBytes(), 0, j_pin, 0, pin.length());
				rc = asKeyWrapper.forcedUpdate(len_of_data,this.getName(),j_pin);
				break;
			default: break;
		}
		return rc;
	}
	
	@Override
	public byte[] challenge(byte[] rand) {
		return null;
	}

	@Override
	public boolean fileEncrypt(String pf, String ctf) {
		Log.i(TAG, "fileEncrypt plain file = "+pf+", encr file = "+ctf+" by thread "+Thread.currentThread().getId());
		
    	File destFile = new File(pf);
    	File cryptFile = new File(ctf);
    	FileInputStream fis = null;
        FileOutputStream fos = null;
        
        try {
        	// The input is opened first. If the output cannot be created, the input is closed
        	// before returning false.
        	fis = new FileInputStream(destFile);
        	fos = new FileOutputStream(cryptFile);
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        	if (fis != null) {
        		try { fis.close(); } catch (IOException ignored) { }
        	}
        	return false;
        }
        
        // Plain data goes to the wrapper in chunks of up to 512 bytes. Arrays.copyOf trims each
        // chunk to the bytes read, so a 1300-byte file makes calls of 512, 512 and 276 bytes. An
        // empty file makes no call and leaves an empty output file.
        byte[] src_data = new byte[ASKEY_DATA_MTU];
        
    	int devhdl = asKeyWrapper.connectDev();
    	byte[] tgt_data = null;
        try {
        	int read;
        	while((read = fis.read(src_data)) != -1){
        		tgt_data = asKeyWrapper.EncryptData(devhdl, Arrays.copyOf(src_data, read));
        		fos.write(tgt_data,0,tgt_data.length);
        	}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
        finally {
        	// Runs on success and on I/O failure, so the handle is released on both paths. A
        	// failure while closing the streams replaces the result with false.
        	asKeyWrapper.disconnectDev(devhdl);
            try {
				fis.close();
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
        }
        
        return true;
	}
	
	@Override
	public boolean fileDecrypt(String cf, String df) {
		Log.i(TAG, "Decrypt encr file = "+cf+", plain file = "+df+" by thread "+Thread.currentThread().getId());
		
    	File cryptFile = new File(cf);
    	File destFile = new File(df);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        
        try {
        	fis = new FileInputStream(cryptFile);
        	fos = new FileOutputStream(destFile);
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        	if (fis != null) {
        		try { fis.close(); } catch (IOException ignored) { }
        	}
        	return false;
        }
        
        long tgt_file_len;
        
        long fileLength = cryptFile.length();
		// Cipher data is read in chunks of up to 528 bytes (512 + 16), with one DecryptData call
		// per chunk. A 1056-byte file therefore gives two calls.
		byte[] src_data = new byte[ASKEY_DATA_BLOCK_LEN + 16];
        byte[] tgt_data = null;
        
        tgt_file_len = 0;
        
        long leftLength = fileLength % (ASKEY_DATA_BLOCK_LEN+16);
        
    	int devhdl = asKeyWrapper.connectDev();
        try {
        	int read;
        	while((read = fis.read(src_data)) != -1){
        		tgt_data = asKeyWrapper.DecryptData(devhdl, Arrays.copyOf(src_data, read));
        		fos.write(tgt_data,0,tgt_data.length);
        		
        		tgt_file_len += tgt_data.length;
        	}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
        finally {
        	asKeyWrapper.disconnectDev(devhdl);
            try {
				fis.close();
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
        }
        
        Log.i(TAG, "file Decrypt: src len = "+fileLength+", tgt len = "+tgt_file_len);
        
		return true;
	}

	@Override
	public boolean storeIdKey(String keytype, byte[] idkdata) {
		if (keytype.equals("akey.tf") ||
			keytype.equals("akey.bt") || 
			keytype.equals("akey.sw")) {
			asKeyWrapper.storeIDKey(idkdata);
		}
		else {
			// For other types, idkdata needs at least 256 bytes. Bytes 0–127 and 128–255 each pass
			// through revertByteArray and are rejoined in the same order into a new 256-byte key.
			// Shorter input throws IndexOutOfBoundsException.
			byte[] mod = new byte[128];
			System.arraycopy(idkdata, 0, mod, 0, 128);
			
			byte[] pexp = new byte[128];
			System.arraycopy(idkdata, 128, pexp, 0, 128);
			
			byte[] rvs_mod = StringHelper.revertByteArray(mod);
			byte[] rvs_pexp = StringHelper.revertByteArray(pexp);
			
			byte[] new_idk = new byte[256];
			System.arraycopy(rvs_mod, 0, new_idk, 0, 128);
			System.arraycopy(rvs_pexp, 0, new_idk, 128, 128);
					
			asKeyWrapper.storeIDKeyForAUKey(new_idk);
		}
		
		return true;
	}
}
