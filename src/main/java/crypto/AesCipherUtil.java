package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption of the data the servers send encrypted: complaint contents (ECB mode) and the
 * fields of report links (GCM mode).
 */
public class AesCipherUtil {

    private static final int GCM_TAG_BITS = 128;

    /**
     * AES/ECB with PKCS#5 padding.
     */
    public static byte[] ecbModeDecryption(byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /**
     * AES/GCM with a 128-bit tag. The cipher text, key and nonce are Base64 text; aad is the
     * additional authenticated data. Returns the plain text as UTF-8.
     */
    public static String decryptGcm(String cipherText, String key, String nonce, String aad)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"),
                new GCMParameterSpec(GCM_TAG_BITS, Base64.decode(nonce, Base64.DEFAULT)));
        cipher.updateAAD(aad.getBytes(StandardCharsets.UTF_8));
        byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
