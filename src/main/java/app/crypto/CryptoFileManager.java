/*
 * Manages one process-wide cryptolib masterkey and uses it to encrypt and decrypt files on disk.
 * initMasterKey must run first: it loads the masterkey file, deriving a key-encryption key with
 * scrypt from a passphrase plus secret bytes and then AES-unwrapping the subkeys, or it generates
 * and wraps a new key. It then builds the shared cryptor that every encrypt, decrypt and channel
 * method reads. getPath maps logical paths into a sandbox directory by Base64-encoding them. File
 * copies stream 8192-byte buffers through cryptolib's encrypting or decrypting channels and report
 * to a ProgressListener, using a no-op listener when given null.
 */
package app.crypto;

import im.utils.FileUtil;
import im.utils.Log;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Arrays;

import org.cryptomator.cryptolib.api.Cryptor;
import org.cryptomator.cryptolib.api.CryptorProvider;
import org.cryptomator.cryptolib.api.InvalidPassphraseException;
import org.cryptomator.cryptolib.api.Masterkey;
import org.cryptomator.cryptolib.common.AesKeyWrap;
import org.cryptomator.cryptolib.common.DecryptingReadableByteChannel;
import org.cryptomator.cryptolib.common.DestroyableSecretKey;
import org.cryptomator.cryptolib.common.EncryptingReadableByteChannel;
import org.cryptomator.cryptolib.common.EncryptingWritableByteChannel;
import org.cryptomator.cryptolib.common.MacSupplier;
import org.cryptomator.cryptolib.common.MasterkeyFile;
import org.cryptomator.cryptolib.common.Scrypt;

/**
 * Encrypts and decrypts files with a cryptolib masterkey.
 */

public class CryptoFileManager {
    /**
     * Eagerly created shared instance returned by getInstance, so the key and cryptor state below
     * is process-wide for its users.
     */
    static final CryptoFileManager instance = new CryptoFileManager();
    /**
     * Stays null until initMasterKey completes; every encrypt, decrypt and channel method passes
     * it to cryptolib, so they all depend on that call having succeeded.
     */
    Cryptor cryptor =null;
    /**
     * Shared source for the masterkey file's scrypt salts and for the cryptor built in
     * initMasterKey.
     */
    SecureRandom random = new SecureRandom();
    /**
     * Bytes per read in the file copies; the progress arithmetic also counts in steps of this
     * size.
     */
    private int bufferSize = 8192;
    /**
     * Used whenever a caller passes a null listener, so the copy methods can call the listener
     * without null checks; it ignores every event.
     */
    private ProgressListener defaultListener = new ProgressListener() {
        @Override
        public int onProgress(int percent) {
            return 0;
        }

        @Override
        public void finish() {

        }

        @Override
        public void failed(String reason) {

        }
    };
    /**
     * Set by initMasterKey or setMasterkey; a non-null value makes initMasterKey skip generating a
     * new key.
     */
    Masterkey masterKey = null;
    private String password = null;
    private boolean ready=true;
    public static CryptoFileManager getInstance(){
        return instance;
    }
    /**
     * Builds the key-encryption key: the salt is followed by vaultSecretItems in one array, so an
     * 8-byte salt and 3 secret bytes give an 11-byte salt, and scrypt stretches the passphrase
     * over it to 32 bytes, an AES-256 key. Changing the byte order or length here makes existing
     * masterkey files derive a different key and fail to unwrap.
     */
    private static DestroyableSecretKey deriveKey(CharSequence passphrase, byte[] salt, byte[] vaultSecretItems, int costParam, int blockSize) {
        byte[] mergedSalt = new byte[salt.length + vaultSecretItems.length];
        System.arraycopy(salt, 0, mergedSalt, 0, salt.length);
        System.arraycopy(vaultSecretItems, 0, mergedSalt, salt.length, vaultSecretItems.length);
        byte[] scryptHash = Scrypt.scrypt(passphrase, mergedSalt, costParam, blockSize, 32);
        try {
            return new DestroyableSecretKey(scryptHash, "AES");
        } finally {
            Arrays.fill(scryptHash, (byte) 0x00);
        }
    }
    /**
     * Packs a masterkey into the file format: a fresh random 8-byte salt and block size 8 derive
     * the key-encryption key, and both subkeys are stored AES-key-wrapped under it together with
     * the scrypt parameters needed to derive it again.
     */
    MasterkeyFile createMasterkeyFile(Masterkey masterkey, CharSequence passphrase, byte[] vaultSecretItems, int vaultVersion, int scryptCostParam) {
        int blockSize=8;
        byte[] scryptSalt = new byte[8];
        random.nextBytes(scryptSalt);
        // try-with-resources destroys the key-encryption key after wrapping, on success or
        // failure.
        try (DestroyableSecretKey kek = deriveKey(passphrase, scryptSalt, vaultSecretItems, scryptCostParam, blockSize)) {
            // The version is encoded as 4 big-endian bytes, ByteBuffer's default order, and
            // authenticated with the MAC subkey; 999, for example, is hashed as 00 00 03 E7.
            byte[] versionMac = MacSupplier.HMAC_SHA256.withKey(masterkey.getMacKey()).doFinal(ByteBuffer.allocate(Integer.BYTES).putInt(vaultVersion).array());
            MasterkeyFile masterkeyFile = new MasterkeyFile();
            masterkeyFile.version = vaultVersion;
            masterkeyFile.versionMac = versionMac;
            masterkeyFile.scryptSalt = scryptSalt;
            masterkeyFile.scryptCostParam = scryptCostParam;
            masterkeyFile.scryptBlockSize = blockSize;
            masterkeyFile.encMasterKey = AesKeyWrap.wrap(kek, masterkey.getEncKey());
            masterkeyFile.macMasterKey = AesKeyWrap.wrap(kek, masterkey.getMacKey());
            return masterkeyFile;
        }
    }
    /**
     * Serializes the wrapped masterkey as UTF-8 text to out; closing the writer also closes out,
     * so callers cannot reuse the stream afterwards.
     */
    void writeMasterkeyFile(Masterkey masterkey, OutputStream out, CharSequence passphrase, byte[] vaultSecretItems, int vaultVersion, int scryptCostParam) {
        try {
            MasterkeyFile masterkeyFile = createMasterkeyFile(masterkey, passphrase, vaultSecretItems, vaultVersion, scryptCostParam);
            try (Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
                masterkeyFile.write(writer);
            }
        } catch (IOException e) {
            // The IOException escapes unchecked through sneakyThrow, so this method declares no
            // checked exception.
            throw sneakyThrow(e);
        }
    }
    /**
     * Reverses createMasterkeyFile using the salt and cost parameters stored in the file, so only
     * the passphrase and secret bytes must match those used when writing.
     */
    Masterkey unlockMasterkey(MasterkeyFile masterkeyFile, CharSequence passphrase, byte[] vaultSecretItems) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            DestroyableSecretKey kek = deriveKey(passphrase, masterkeyFile.scryptSalt, vaultSecretItems, masterkeyFile.scryptCostParam, masterkeyFile.scryptBlockSize);

            Log.i("CryptoFile", "scrypt succ, elapsed " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
            currentTimeMillis = System.currentTimeMillis();
            // A wrong passphrase or wrong secret bytes yields a different key-encryption key,
            // which makes the unwrap fail with InvalidKeyException.
            DestroyableSecretKey encryptionKey = AesKeyWrap.unwrap(kek, masterkeyFile.encMasterKey, "AES");
            DestroyableSecretKey macKey = AesKeyWrap.unwrap(kek, masterkeyFile.macMasterKey, "HmacSHA256");
            Log.i("CryptoFile", "enc and mac key unwrap succ, elapsed " + (System.currentTimeMillis() - currentTimeMillis) + "ms");
            return Masterkey.from(encryptionKey, macKey);
        } catch (InvalidKeyException e) {
            // Callers see every unwrap failure as InvalidPassphraseException; initMasterKey
            // handles it like any other load failure.
            throw new InvalidPassphraseException();
        }
    }
    /**
     * Turns a logical path into its on-disk name; see encryptFilenameByBase64 for the encoding.
     */
    public String enName(String filepath){
        return encryptFilenameByBase64(filepath);
    }
    public String deName(String filepath){
        return decryptFilenameByBase64(filepath);
    }
    /**
     * Maps a logical path to its sandbox location: FileUtil first reduces a vault path, then the
     * whole remaining path is Base64-encoded into a name under the sandbox root, and the parent
     * directory is created if missing. Because the encoding can contain '/' and ends in a newline,
     * the result may sit in further subdirectories.
     */
    public String getPath(String filepath){
        if(FileUtil.isVaultPath(filepath)) {
            filepath = FileUtil.getVaultPath(filepath);
        }
        String realPath = FileUtil.getSandBoxPath() +"/"+ enName(filepath);
        File desFile = new File(realPath);
        File parent =desFile.getParentFile();
        // The path always has a parent, since it starts with the sandbox root followed by '/'.
        if(!parent.exists()){
            parent.mkdirs();
        }
        return realPath;
    }
    /**
     * Decrypts the stored copy of logical path src into the plain file destFile, which is created
     * or truncated. Errors are not thrown: they are logged and passed to listener.failed, and
     * listener.finish runs only after the whole stream has been read.
     */
    public void decryptFile(String src, String destFile, ProgressListener listener) {

        if(listener==null) listener =defaultListener;
        long start = System.currentTimeMillis();
        int bufferSize = this.bufferSize;
        File file = new File(getPath(src));

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        FileChannel inputChannel = null;
        FileChannel desChannel = null;
        try {
            // Progress uses the encrypted file's size as its total.
            long length = file.length();
            fileInputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(destFile);
            inputChannel = fileInputStream.getChannel();
            desChannel = fileOutputStream.getChannel();
            DecryptingReadableByteChannel decReadCh = new DecryptingReadableByteChannel(inputChannel, cryptor, true);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            int count = 1;
            // read returns the number of plaintext bytes placed in buffer; the loop stops once it
            // returns 0 or -1 at the end of the stream.
            while (decReadCh.read(buffer) > 0) {
                buffer.flip();
                desChannel.write(buffer);
                buffer.clear();
                // Percent after count full buffers: with a 20000-byte file and 8192-byte buffers,
                // counts 1, 2 and 3 give 40, 81 and 122, the last capped at 100 by reportProgress.
                // Casting count to long first keeps the product from overflowing int.
                reportProgress(listener, (long) count * 100 * bufferSize / length);
                count++;
            }
            listener.finish();
        } catch (Exception e) {
            Log.e("CryptoFile","decryptFile failed,file is "+src+",reason is "+ e.getMessage());
            e.printStackTrace();
            listener.failed(e.getMessage());
        } finally {
            Log.i("CryptoFile", "decryptFile cost time is  " + (System.currentTimeMillis() - start));
            try {
                if (fileInputStream != null) fileInputStream.close();
                if (inputChannel != null) inputChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fileOutputStream != null) fileOutputStream.close();
                if (desChannel != null) desChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Inverse of encryptFilenameByBase64; the bytes are turned back into text with the platform
     * default charset, matching getBytes() in the encoder.
     */
    public java.lang.String decryptFilenameByBase64(java.lang.String filename) {
        return new String(Base64.decode(filename, Base64.DEFAULT));
    }
    /**
     * The returned channel decrypts as it is read, using the cryptor built by initMasterKey.
     */
    public DecryptingReadableByteChannel getDecryptChannel(FileInputStream  sourceDecFile) {
        return new DecryptingReadableByteChannel(sourceDecFile.getChannel(), cryptor, true);
    }
    /**
     * Base64.DEFAULT uses the standard alphabet with line breaks and a trailing newline, so "a/b"
     * becomes "YS9i" followed by "\n".
     */
    public java.lang.String encryptFilenameByBase64(java.lang.String filename) {
        return Base64.encodeToString(filename.getBytes(), Base64.DEFAULT);
    }
    /**
     * Opens the file itself; when it cannot be opened the stack trace is printed and null is
     * returned, so callers must check for null.
     */
    public DecryptingReadableByteChannel getDecryptChannel(File sourceDecFile) {
        try {
            return new DecryptingReadableByteChannel(new FileInputStream(sourceDecFile).getChannel(), cryptor, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Yields ciphertext as the file's plaintext is read through it; returns null when the file
     * cannot be opened.
     */
    public EncryptingReadableByteChannel getEncryptChannel(File sourceDecFile) {
        try {
            return new EncryptingReadableByteChannel(new FileInputStream(sourceDecFile).getChannel(), cryptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Opens sourceDecFile for writing, creating or truncating it, and encrypts whatever is written
     * to the returned channel; returns null when the file cannot be opened.
     */
    public EncryptingWritableByteChannel getEncryptWChannel(File sourceDecFile) {
        try {
            return new EncryptingWritableByteChannel(new FileOutputStream(sourceDecFile).getChannel(), cryptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    public EncryptingReadableByteChannel getEncryptChannel(FileInputStream  sourceDecFile) {
        return new EncryptingReadableByteChannel(sourceDecFile.getChannel(), cryptor);
    }
    public EncryptingWritableByteChannel getEncryptWChannel(FileOutputStream  sourceDecFile) {
        return new EncryptingWritableByteChannel(sourceDecFile.getChannel(), cryptor);
    }
    /**
     * Encrypts the plain file srcFilePath into destFilePath, which goes through getPath only when
     * FileUtil treats it as a vault path and is otherwise used as given. Any existing destination
     * is deleted and its directories created first. The resolved destination is returned whether
     * or not encryption succeeded, so success shows only through listener.finish or
     * listener.failed.
     */
    public String encryptFile(String srcFilePath, String destFilePath, ProgressListener listener) {
        if(listener==null) listener =defaultListener;
        long start = System.currentTimeMillis();
        if(FileUtil.isVaultPath(destFilePath)){
            destFilePath = getPath(destFilePath);
        }
        String realDestPath = destFilePath;
        int bufferSize = this.bufferSize;
        File destEnFile = new File(destFilePath);
        if(destEnFile.exists()){
            destEnFile.delete();
        }
        File dir = destEnFile.getParentFile();
        dir.mkdirs();
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        FileChannel inputChannel = null;
        FileChannel enfileChannel = null;
        try {
            File file = new File(srcFilePath);
            long length = file.length();
            long detal = bufferSize;
            Log.i("CryptoFile", "all is " + length + ",readl is " + detal);

            fileInputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(destEnFile);
            inputChannel = fileInputStream.getChannel();
            enfileChannel = fileOutputStream.getChannel();
            EncryptingReadableByteChannel encryptingReadableByteChannel = new EncryptingReadableByteChannel(inputChannel, cryptor);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            int count = 1;
            // Here read fills buffer with ciphertext produced from the source file.
            while (encryptingReadableByteChannel.read(buffer) > 0) {
                buffer.flip();
                enfileChannel.write(buffer);
                buffer.clear();

                // detal is a long, so the product is computed in long: for a 30000-byte source,
                // counts 1 to 4 give 27, 54, 81 and 109, the last clamped to 100; an empty source
                // reports 100 instead of dividing by zero.
                reportProgress(listener, length > 0 ? count * 100 * detal / length : 100);
                count++;
            }
            listener.finish();
        } catch (Exception e) {
            listener.failed(e.getMessage());
            e.printStackTrace();
            Log.e("CryptoFile", "encryptFile failed,file is " + srcFilePath + ",reason is " + e.getMessage());
        } finally {
            Log.i("CryptoFile", "encryptFile cost time is  " + (System.currentTimeMillis() - start));
            try {
                if (fileInputStream != null) fileInputStream.close();
                if (inputChannel != null) inputChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fileOutputStream != null) fileOutputStream.close();
                if (enfileChannel != null) enfileChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return realDestPath;
    }
    /**
     * Encrypts everything readable from srcFilePath into destFilePath through a writable
     * encrypting channel; no progress is reported, only finish or failed. The source stream is
     * closed here on every path, so the caller hands over its ownership.
     */
    public void encryptFile(InputStream srcFilePath, String destFilePath, ProgressListener listener) {
        if(listener==null) listener =defaultListener;
        long start = System.currentTimeMillis();

        int bufferSize = this.bufferSize;
        FileOutputStream fileOutputStream = null;
        EncryptingWritableByteChannel encryptingReadableByteChannel = null;
        try {
            Log.i("CryptoFile", "lwxtei length is " + srcFilePath.available());
            if (srcFilePath.available() < bufferSize) {
                // only queried, the buffer keeps its full size
                srcFilePath.available();
            }
            fileOutputStream = new FileOutputStream(destFilePath);

            encryptingReadableByteChannel = new EncryptingWritableByteChannel(fileOutputStream.getChannel(), cryptor);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);;
            byte[] src = new byte[bufferSize];
            int len = 0;
            int total = 0;
            // Each pass copies up to bufferSize bytes into the cleared buffer, so put never
            // overflows it; total counts reads and is only logged.
            while ((len = srcFilePath.read(src)) != -1) {
                buffer.put(src, 0, len);
                buffer.flip();
                encryptingReadableByteChannel.write(buffer);
                buffer.clear();
                total++;
            }
            Log.i("CryptoFile", "lwxtei " + total);
            listener.finish();
        } catch (Exception e) {
            Log.e("CryptoFile", "decryptFile failed,reason is " + e.getMessage());
            e.printStackTrace();

            listener.failed(e.getMessage());
        } finally {
            Log.i("CryptoFile", "decryptFile cost time is  " + (System.currentTimeMillis() - start));
            try {
                if (srcFilePath != null) {
                    srcFilePath.close();
                }
                // the encrypting channel writes its last chunk on close, so it goes before the stream
                if (encryptingReadableByteChannel != null) {
                    encryptingReadableByteChannel.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clamps values above 100 to 100 before narrowing to int; smaller values pass unchanged, and
     * the listener's return value is ignored.
     */
    private void reportProgress(ProgressListener listener, long l) {
        long result = (l>100)?100:l;
        listener.onProgress((int)result);
    }

    /**
     * Prepares the cryptor: keyPath holds the masterkey file, mk is the passphrase and the bytes
     * of mf are the secret items appended to the scrypt salt. An existing file is loaded; if
     * loading fails for any reason the file is deleted and, when no key is already held, a new
     * random key is generated and written there. Returns false only if generating, writing or
     * building the cryptor throws, so a failed load alone still returns true.
     */
    public boolean initMasterKey(String keyPath, String mf, String mk) {
        Log.i("CryptoFile", "initMasterKey path is " + keyPath);
        long s = 0;

        File masterkey = new File(keyPath);

        if (masterkey.exists()) {
            try {
                s = System.currentTimeMillis();
                InputStream masterkeyInputStream = new FileInputStream(masterkey);
                masterKey = masterKeyLoad(masterkeyInputStream, mk, mf.getBytes());
                Log.i("CryptoFile", "load MasterKey succ, elapsed " + (System.currentTimeMillis() - s) + "ms");
            } catch (Exception e) {
                // Deleting the unreadable file lets a new key be written in its place; files
                // encrypted under the old key cannot be decrypted with the new cryptor.
                FileUtil.deleteFile(masterkey);
                Log.i("CryptoFile", "load MasterKey failed, error is " + e.getMessage() + ", delete mk file ,create a new masterkey");
                e.printStackTrace();
            }
        }
        Log.i("CryptoFile", "initMasterKey here");
        try {
            // Also reached when keyPath does not exist; if masterKey was set earlier, by a
            // previous call or setMasterkey, that key is kept and no file is written.
            if (masterKey == null) {
                s = System.currentTimeMillis();
                // 64 random bytes form the raw masterkey.
                byte[] key = new SecureRandom().generateSeed(64);
                masterKey = new Masterkey(key);

                OutputStream oss = new FileOutputStream(masterkey);
                // Version 999 and scrypt cost 1024, a power of two as scrypt requires, are stored
                // in the file, so a later load reads them from the file rather than from here.
                writeMasterkeyFile(masterKey, oss, mk, mf.getBytes(), 999, 1024);
                Log.i("CryptoFile", "create new MasterKey succ, elapsed " + (System.currentTimeMillis() - s) + "ms");
            }
            // Rebuilt on each successful call, so a key set by setMasterkey takes effect only
            // through this line.
            cryptor = CryptorProvider.forScheme(CryptorProvider.Scheme.SIV_CTRMAC).provide(masterKey, random);
            password =mk;
        }catch (Exception e){
            Log.i("CryptoFile", "initMasterKey failed,reason is " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        Log.i("CryptoFile", "initMasterKey finish cost:" + (System.currentTimeMillis() - s));
        return true;
    }
    /**
     * Parses the UTF-8 masterkey file and unlocks it; closing the reader also closes
     * keyInputStream. Read and parse errors propagate as IOException, and a passphrase or secret
     * mismatch surfaces as InvalidPassphraseException.
     */
    public Masterkey masterKeyLoad(InputStream keyInputStream, CharSequence password, byte[]vaultSecretItems) throws IOException {
        try (Reader reader = new InputStreamReader(keyInputStream, StandardCharsets.UTF_8)) {
            MasterkeyFile masterkeyFile = MasterkeyFile.read(reader);
            return unlockMasterkey(masterkeyFile, password, vaultSecretItems);
        }
    }

    /**
     * Does not rebuild the cryptor; the key is used only when initMasterKey next runs.
     */
    public void setMasterkey(Masterkey masterKey) {
        this.masterKey = masterKey;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so the checked exception is thrown
        // unchanged without being declared; the return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
