/*
 * Represents a key held on an SD card. scanDevice checks the sysfs entries of up to three MMC
 * block devices, recognises the card by its reported type and name, and returns an attached ATKey
 * whose serial comes from convertSN. Crypto, ID key and binding calls go to the AsKeyWrapper
 * singleton, while device enumeration, the device serial and the root path go to the SDCObj
 * singleton. Message and file encryption open a handle with connectDev and release it with
 * disconnectDev around each operation. convertSN reads the static capacity table, which the
 * constructor fills.
 */
package ak.im.module;

import im.utils.FileUtil;
import im.utils.Log;
import im.utils.StringUtils;

import android.annotation.SuppressLint;

import codec.StringHelper;
import crypto.askey.AsKeyWrapper;

import com.ISI.ISISD.SDCObj;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class ATKey extends AKey {
	final AsKeyWrapper sd = AsKeyWrapper.getInstance();
	/**
	 * Used only by enumDev, getDeviceSN and setRootPath.
	 */
	final SDCObj sdif = SDCObj.getInstance();
	
	public final static int ATKEY_DATA_BLOCK_LEN = 512;
	public final static int ATKEY_DATA_MTU = 512;
	public final static int ATKEY_IV_LEN = 16;
	
	private final static String ATKEY_TYPE = "SD";
	
	private final static String ATKEY_NAME_OLD = "SA02G";
	private final static String ATKEY_NAME_NEW = "AS";
	private final static String SYS_SDCARD_PATH1 = "/sys/block/mmcblk0/device";
	private final static String SYS_SDCARD_PATH2 = "/sys/block/mmcblk1/device";
	private final static String SYS_SDCARD_PATH3 = "/sys/block/mmcblk2/device";
	private final static String SYS_SDCARD_TYPE = "/type";
	private final static String SYS_SDCARD_NAME = "/name";
	private final static String SYS_SDCARD_SERIAL = "/serial";
	/**
	 * Probed in this order, and scanDevice returns the first matching card.
	 */
	private final static String[] SYS_SDCARD_PATHS = {SYS_SDCARD_PATH1, SYS_SDCARD_PATH2, SYS_SDCARD_PATH3};
	
	public final static String TAG = "ATKey";
	
	/**
	 * Static table from the card size in the name to one serial character. Only the constructor
	 * fills it, so convertSN finds it empty until an ATKey has been built.
	 */
	private final static Map<Integer,String> capacity = new HashMap<Integer,String>();
	
	/**
	 * An object built directly starts detached, and scanDevice marks its own result attached. Each
	 * construction puts the same seven entries again, which leaves the table unchanged.
	 */
	public ATKey(String sdcard_path) {
		super();
		
		path = sdcard_path;
		type = "akey.tf";
		status = "detached";
		
		capacity.put(8, "8");
		capacity.put(16, "9");
		capacity.put(32, "A");
		capacity.put(64, "B");
		capacity.put(128, "C");
		capacity.put(256, "D");
		capacity.put(512, "E");
	}
	
	public static ATKey scanDevice() {
		File type = null;
		File name = null;
		String p_type, p_name;
		FileReader type_fr, name_fr;
		BufferedReader type_br = null, name_br = null, serial_br = null;
		for (String path: SYS_SDCARD_PATHS) {
			try {
				type = new File(path+SYS_SDCARD_TYPE);
				type_fr = new FileReader(type);
				type_br = new BufferedReader(type_fr);
				//only SD card
				p_type = type_br.readLine().trim().toUpperCase();
				name = new File(path+SYS_SDCARD_NAME);
				name_fr = new FileReader(name);
				name_br = new BufferedReader(name_fr);				
				p_name = name_br.readLine().trim().toUpperCase();				
				// Accepts type SD with name SA02G, or any name that begins with AS, such as AS16.
				if (p_type.equals(ATKEY_TYPE) && (p_name.equals(ATKEY_NAME_OLD)||p_name.startsWith(ATKEY_NAME_NEW))) {
					// create atkey object
					ATKey atKey = new ATKey("");

					atKey.setStatus("attached");
					
					//to get serial number
					File serial = new File(path+SYS_SDCARD_SERIAL);
					FileReader serial_fr = new FileReader(serial);
					serial_br = new BufferedReader(serial_fr);
					
					atKey.setSerialNumber(convertSN(p_name,serial_br.readLine().trim().toUpperCase()));
					
					try {			
						type_br.close();
						name_br.close();
						serial_br.close();
					} catch (Exception e) {}
					
					return atKey;
				}
			} catch (Exception e) {
				// just skip to next card
			} 
			finally{
				// Closes the readers opened on this path, including after the early return.
				// Exceptions from close are ignored.
				if (serial_br != null) { try { serial_br.close(); } catch (Exception e) {} }
				try {			
					type_br.close();
					name_br.close();
				} catch (Exception e) {}
			}
		}
		
		// Null means no probed path held a matching card.
		return null;
	}
	
	public String enumDev() {
		return sdif.enumDev();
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
		return ATKEY_DATA_BLOCK_LEN;
	}
	
	@Override
	public int getDataMtuSize() {
		return ATKEY_DATA_MTU;
	}

	@Override
	public byte[] getDeviceSN() {
		return sdif.getDeviceSN();
	}
	
	@Override
	public byte[] generateIdKey(String keytype) {
		byte[] rc = null;
		
		// Only akey.tf and akey.bt use the plain ID key. Every other type, including akey.sw,
		// takes the AUKey variant.
		if (keytype.equals("akey.tf") || keytype.equals("akey.bt")) {
			rc = sd.generateIDKey();
		}
		else {
			rc = sd.generateIDKeyForAUKey();
		}
		
		Log.i(TAG, "IDKey: "+"\r\n"+StringUtils.printableBytes(rc));
		
		return rc;
	}

	@Override
	public boolean setPublicKey(byte[] pubkey) {
		sd.savePublicKey(pubkey);
		return true;
	}

	@Override
	public boolean setPrivateKey(byte[] prikey) {
		sd.savePrivateKey(prikey);
		return true;
	}

	@Override
	public boolean setId(byte[] id) {
		return sd.setId(id);
	}

	@Override
	public byte[] messageEncrypt(byte[] plain) {
		int devhdl = 0;
		byte[] tgt = null; 
		
		devhdl = sd.connectDev();
		tgt = sd.EncryptData(devhdl, plain);
		sd.disconnectDev(devhdl);	

		return tgt;
	}

	@Override
	public byte[] messageDecrypt(byte[] encr) {
		int devhdl = 0;
		byte[] tgt = null; 
		
		devhdl = sd.connectDev();
		tgt = sd.DecryptData(devhdl, encr);
		sd.disconnectDev(devhdl);	
		
		return tgt;
	}

	@Override
	public boolean binding(int bindOp,String idk,String serial,String id) {		
		// idk is read only for its length in this log, so a null idk throws here. The id argument
		// is never read.
		Log.i(TAG, "before binding-atkey,name:"+null+",len:"+idk.length());
		boolean rc = false;
		String name = this.getName();
		// Each wrapper call gets null as its first argument. Codes 0 and 4 pass the key name,
		// codes 1, 2 and 3 pass the serial (2 and 3 both unbind), and code 5 passes nothing more.
		// Other codes return false.
		switch(bindOp){
			case 0:
				rc = sd.cloudAKeyBinded(null,name);
				break;
			case 1:
				rc = sd.cloudAKeyActivate(null,serial);
				break;
			case 2:
				rc = sd.cloudAKeyUnbinding(null,serial);
				break;
			case 4:
				rc = sd.cloudAKeySerialMatch(null,name);
				break;
			case 5:
				rc = sd.cloudAKeyForcedUnbind(null);
				break;
			case 3:
				rc = sd.cloudAKeyUnbinding(null,serial);
				break;
			default:
				break;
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
        	fis = new FileInputStream(destFile);
        	fos = new FileOutputStream(cryptFile);
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        	if (fis != null) { try { fis.close(); } catch (IOException ex) {} }
        	return false;
        }
        
		long tgt_file_len;
        // Sends up to 512 plain bytes per EncryptData call, trimmed by Arrays.copyOf, and logs
        // each block's lengths. A 1000-byte file logs plain lengths of 512 and 488.
        byte[] src_data = new byte[ATKEY_DATA_MTU];
        long fileLength = destFile.length();
        tgt_file_len = 0;
        
    	int devhdl = sd.connectDev();
    	byte[] tgt_data = null;
        try {
        	int read;
        	while((read = fis.read(src_data)) != -1){
        		tgt_data = sd.EncryptData(devhdl, Arrays.copyOf(src_data, read));
        		fos.write(tgt_data,0,tgt_data.length);
        		
        		tgt_file_len += tgt_data.length;
        		
        		Log.i(TAG, "plain block len = "+read+", encr block len = "+tgt_data.length);
        	}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
        finally {
        	// Released on success and on I/O failure. A failure while closing the streams turns
        	// the result into false.
        	sd.disconnectDev(devhdl);
        	
            try {
				fis.close();
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
        }
        
        Log.i(TAG, "file Encrypt: src len = "+fileLength+", tgt len = "+tgt_file_len);
        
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
        	if (fis != null) { try { fis.close(); } catch (IOException ex) {} }
        	return false;
        }
        
        long tgt_file_len;
        
        long fileLength = cryptFile.length();
		// Reads up to 528 bytes per DecryptData call, which is 16 more than the plain chunk size
		// in fileEncrypt.
		byte[] src_data = new byte[ATKEY_DATA_BLOCK_LEN + 16];
        byte[] tgt_data = null;
        
        tgt_file_len = 0;
        
        long leftLength = fileLength % (ATKEY_DATA_BLOCK_LEN+16);
        
    	int devhdl = sd.connectDev();
        try {
        	int read;
        	while((read = fis.read(src_data)) != -1){
        		tgt_data = sd.DecryptData(devhdl, Arrays.copyOf(src_data, read));
        		fos.write(tgt_data,0,tgt_data.length);
        		
        		tgt_file_len += tgt_data.length;
        	}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
        finally {
        	sd.disconnectDev(devhdl);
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
		// As in generateIdKey, akey.sw is not in the plain list here.
		if (keytype.equals("akey.tf") ||
			keytype.equals("akey.bt")) {
			sd.storeIDKey(idkdata);
		}
		else {
			// For other types, the first 256 bytes split into two 128-byte halves. Each half
			// passes through revertByteArray, and the halves are rejoined in order. Fewer than 256
			// bytes throws IndexOutOfBoundsException.
			byte[] mod = new byte[128];
			System.arraycopy(idkdata, 0, mod, 0, 128);
			
			byte[] pexp = new byte[128];
			System.arraycopy(idkdata, 128, pexp, 0, 128);
			
			byte[] rvs_mod = StringHelper.revertByteArray(mod);
			byte[] rvs_pexp = StringHelper.revertByteArray(pexp);
			
			byte[] new_idk = new byte[256];
			System.arraycopy(rvs_mod, 0, new_idk, 0, 128);
			System.arraycopy(rvs_pexp, 0, new_idk, 128, 128);
					
			sd.storeIDKeyForAUKey(new_idk);
		}
		return true;
	}
	
	public boolean setRootPath(String path) {
		boolean res = true;
		
		File f = new File(path);
		// The directory result is only logged. The return value comes from sdif.setRootPath, which
		// gets the path bytes twice plus the fixed name /sdif.dat.
		res = FileUtil.createDir(f);
		Log.w(TAG,"create path: "+res);
		
		return sdif.setRootPath(path.getBytes(), path.getBytes(), "/sdif.dat".getBytes());
	}
	
	/**
	 * Converts a raw card serial into a 12-character serial. A leading "0X" is dropped first.
	 * Serials that start with '0' or contain "31201B78", and those of a card named "SA02G", are
	 * returned as-is with "0001" appended.
	 */
	public static String convertSN(String name,String sn){
		String tcSN =  null;
		// The prefix is removed before any test, so "0X5A1B0FA0" is handled as "5A1B0FA0".
		if(sn.startsWith("0X")){
			sn = sn.substring(2,sn.length());
		}
		if(sn.startsWith("0")||sn.contains("31201B78")||name.equals(ATKEY_NAME_OLD)){			
			tcSN = sn+"0001";
			return tcSN;
		}
		
		// Removes every "AS" from the name and parses the rest as decimal, so "AS16" gives 16 and
		// capacity "9". A non-numeric rest throws NumberFormatException, which makes scanDevice
		// skip the card. A size not in the table gives null, which is concatenated as "null".
		Integer valueOfName = Integer.valueOf(name.replace(ATKEY_NAME_NEW, ""));
		int intValue = valueOfName.intValue();
		String cScapacity = null;
		cScapacity = capacity.get(valueOfName);
		
		// Characters 0–7 are read as one sequence character and three hex fields, so sn needs at
		// least 8 characters or substring throws.
		String seq = sn.substring(0,1);
		Integer BeginCS = Integer.valueOf(sn.substring(1,2),16);
		Integer ASNo = Integer.valueOf(sn.substring(2,4),16);
		Integer MFNo = Integer.valueOf(sn.substring(4,8),16);
		
		intValue = BeginCS.intValue();
		// The hex fields are rewritten as zero-padded decimal. The widths are minimums, so ASNo
		// above 99 or MFNo above 9999 makes the result longer than 12 characters.
		String ssBeginCS = String.format("%02d", BeginCS);
		String ssASNo = String.format("%02d", ASNo);		
		String ssMFNo = String.format("%04d", MFNo);
		
		// For example, name AS16 and sn 5A1B0FA0 give seq 5, BeginCS A=10, ASNo 1B=27 and MFNo
		// 0FA0=4000. The result is "0"+"9"+"1"+"5"+"10"+"27"+"4000" = 091510274000.
		tcSN = "0"+cScapacity+"1"+seq+ssBeginCS+ssASNo+ssMFNo;
		Log.i(TAG, "name "+name+", src serial: "+sn+", tgt serial: "+tcSN);
		return tcSN;
	}
}
