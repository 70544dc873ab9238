/*
 * Stand-in for AKCEncryptWrapper, the JNI wrapper of the app's native crypto library, which no
 * registry serves. This replacement does the same jobs with the JDK's own algorithms, on the keys
 * exactly as callers pass them:
 * - data: AES-256-CBC with PKCS#5 padding (32-byte key, 16-byte IV), so a full file block grows
 *   by one AES block (16 bytes);
 * - key pairs: NIST P-256, public keys as 64 bytes (X then Y, big-endian, no 0x04 prefix) and
 *   private keys as the 32-byte scalar; agreements are ECDH, signatures SHA256withECDSA in the
 *   fixed 64-byte r||s form;
 * - derivations: HKDF-SHA256 and HMAC-SHA256 chains; message fingerprints SHA-256;
 * - password hashing: PBKDF2-HMAC-SHA256 (the JDK has no Argon2, so memlimit and parallelism,
 *   which size Argon2's memory and lanes, are not used: the hashes differ from the native
 *   library's);
 * - secret shares: two-of-two XOR shares given as Base64 text.
 * Failures (wrong key sizes, bad input) give null, as the native calls do.
 */
package com.view.akcencrypt.api;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AKCEncryptWrapper {

    private static final int KEY_LEN = 32;
    private static final int IV_LEN = 16;
    private static final int MAC_LEN = 32;
    /** Plain bytes encrypted per call when files are processed block by block. */
    private static final int FILE_BLOCK_LEN = 64 * 1024;
    private static final int POINT_COORD_LEN = 32;
    /** PBKDF2 rounds per unit of the caller's opslimit. */
    private static final int PBKDF2_ROUNDS_PER_OP = 10000;

    private static final byte[] INFO_ROOT = "akc-root-key".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] INFO_HEAD = "akc-head-key".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] INFO_MESSAGE = "akc-message-keys".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] INFO_HKDF = "akc-hkdf".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] INFO_ECIES = "akc-ecies".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] CHAIN_SEED = {0x01};
    private static final byte[] CHAIN_STEP = {0x02};

    private static final AKCEncryptWrapper INSTANCE = new AKCEncryptWrapper();

    private final ECParameterSpec p256;

    private AKCEncryptWrapper() {
        ECParameterSpec spec;
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
            params.init(new ECGenParameterSpec("secp256r1"));
            spec = params.getParameterSpec(ECParameterSpec.class);
        } catch (Exception e) {
            throw new IllegalStateException("P-256 not available", e);
        }
        p256 = spec;
    }

    public static AKCEncryptWrapper getInstance() {
        return INSTANCE;
    }

    public int NativeEncryptKeyLen() {
        return KEY_LEN;
    }

    public int NativeEncryptIvLen() {
        return IV_LEN;
    }

    /** Length of a derived key plus IV, as HKDF callers ask for it. */
    public int totalLen() {
        return KEY_LEN + IV_LEN;
    }

    public int NativeFileBlockLen() {
        return FILE_BLOCK_LEN;
    }

    /** Encrypts the first len bytes of data. */
    public byte[] NativeEncryptData(byte[] data, int len, byte[] key, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, data, len, key, iv);
    }

    /** Decrypts the first len bytes of data; null when key, IV or padding do not fit. */
    public byte[] NativeDecryptData(byte[] data, int len, byte[] key, byte[] iv) {
        return aes(Cipher.DECRYPT_MODE, data, len, key, iv);
    }

    private static byte[] aes(int mode, byte[] data, int len, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data, 0, len);
        } catch (Exception e) {
            return null;
        }
    }

    /** HKDF-SHA256 of input (no salt) to len bytes. */
    public byte[] NativeHKDF(byte[] input, int len) {
        try {
            return hkdf(input, null, INFO_HKDF, len);
        } catch (Exception e) {
            return null;
        }
    }

    /** Message fingerprint: SHA-256 of the seed. */
    public byte[] NativeMessageMF(byte[] seed) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(seed);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] NativeMessageHMAC(byte[] data, byte[] macKey) {
        try {
            return hmac(macKey, data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Chain key number ratchetCount of a root key: the first is HMAC(root, 0x01), each next one
     * HMAC(previous, 0x02), so NativeChainKey(root, n + 1) equals NativeChainKeyNext of
     * NativeChainKey(root, n).
     */
    public byte[] NativeChainKey(byte[] rootKey, int ratchetCount) {
        try {
            byte[] ck = hmac(rootKey, CHAIN_SEED);
            for (int i = 1; i < ratchetCount; i++) {
                ck = hmac(ck, CHAIN_STEP);
            }
            return ck;
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] NativeChainKeyNext(byte[] chainKey) {
        try {
            return hmac(chainKey, CHAIN_STEP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Message key, IV and MAC key, in that order, derived from a chain key and the fingerprint. */
    public byte[] NativeMessageKeyAndIVAndMac(byte[] chainKey, byte[] messageMf) {
        try {
            return hkdf(chainKey, messageMf, INFO_MESSAGE, KEY_LEN + IV_LEN + MAC_LEN);
        } catch (Exception e) {
            return null;
        }
    }

    /** Key and IV for message heads, from the agreement of one's identity key with the other's. */
    public byte[] NativeMessageHeadKey(byte[] myIdentityPrivate, byte[] otherIdentityPublic) {
        try {
            return hkdf(ecdh(myIdentityPrivate, otherIdentityPublic), null, INFO_HEAD, KEY_LEN + IV_LEN);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Root key on the sending side: agreements of (my identity, their signed key), (my one-time
     * key, their identity), (my one-time key, their signed key) and (my one-time key, their
     * one-time key), run through HKDF. NativeReceiverRootKey gives the same key on the other side.
     */
    public byte[] NativeSenderRootKey(byte[] myIdentityPrivate, byte[] myOneTimePrivate, byte[] otherSignedPublic,
                                      byte[] otherIdentityPublic, byte[] otherOneTimePublic) {
        try {
            return rootKey(ecdh(myIdentityPrivate, otherSignedPublic),
                    ecdh(myOneTimePrivate, otherIdentityPublic),
                    ecdh(myOneTimePrivate, otherSignedPublic),
                    ecdh(myOneTimePrivate, otherOneTimePublic));
        } catch (Exception e) {
            return null;
        }
    }

    /** Root key on the receiving side; see NativeSenderRootKey. */
    public byte[] NativeReceiverRootKey(byte[] otherIdentityPublic, byte[] otherOneTimePublic, byte[] mySignedPrivate,
                                        byte[] myIdentityPrivate, byte[] myOneTimePrivate) {
        try {
            return rootKey(ecdh(mySignedPrivate, otherIdentityPublic),
                    ecdh(myIdentityPrivate, otherOneTimePublic),
                    ecdh(mySignedPrivate, otherOneTimePublic),
                    ecdh(myOneTimePrivate, otherOneTimePublic));
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] rootKey(byte[]... secrets) throws Exception {
        byte[] all = new byte[0];
        for (byte[] s : secrets) {
            all = concat(all, s);
        }
        return hkdf(all, null, INFO_ROOT, KEY_LEN);
    }

    /** Signs data with the private key; the public key of the pair is not needed by ECDSA. */
    public byte[] NativeSignature(byte[] data, byte[] privateKey, byte[] publicKey) {
        try {
            Signature signer = Signature.getInstance("SHA256withECDSAinP1363Format");
            signer.initSign(privateKey(privateKey));
            signer.update(data);
            return signer.sign();
        } catch (Exception e) {
            return null;
        }
    }

    /** 1 when the signature of data is valid for the public key, 0 when not, -1 on bad input. */
    public int NativeVerifySignature(byte[] data, byte[] signature, byte[] publicKey) {
        try {
            Signature verifier = Signature.getInstance("SHA256withECDSAinP1363Format");
            verifier.initVerify(publicKey(publicKey));
            verifier.update(data);
            return verifier.verify(signature) ? 1 : 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Encrypts the first len bytes for the holder of publicKey. A 64-byte P-256 key gets ECIES:
     * a fresh key pair, ECDH and HKDF give the AES key and IV; the output is the fresh public key
     * (64 bytes) followed by the cipher text. An X.509-encoded RSA key gets RSA with OAEP.
     */
    public byte[] NativeEncryptWithPublicKey(byte[] data, int len, byte[] publicKey) {
        try {
            if (publicKey.length == 2 * POINT_COORD_LEN) {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
                kpg.initialize(p256);
                KeyPair eph = kpg.generateKeyPair();
                KeyAgreement ka = KeyAgreement.getInstance("ECDH");
                ka.init(eph.getPrivate());
                ka.doPhase(publicKey(publicKey), true);
                byte[] keyIv = hkdf(ka.generateSecret(), null, INFO_ECIES, KEY_LEN + IV_LEN);
                byte[] enc = aes(Cipher.ENCRYPT_MODE, data, len, Arrays.copyOf(keyIv, KEY_LEN),
                        Arrays.copyOfRange(keyIv, KEY_LEN, KEY_LEN + IV_LEN));
                return enc == null ? null : concat(encodePoint(((ECPublicKey) eph.getPublic()).getW()), enc);
            }
            PublicKey rsa = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsa);
            return cipher.doFinal(data, 0, len);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hashes a password with a salt to outLen bytes: PBKDF2-HMAC-SHA256 with opslimit times
     * 10000 rounds. version must be 1 or more.
     */
    public byte[] NativePWDHASH(byte[] password, byte[] salt, long opslimit, long memlimit, long parallelism,
                                long version, long outLen) {
        try {
            if (version < 1 || opslimit < 1 || outLen < 1) {
                return null;
            }
            char[] chars = new String(password, StandardCharsets.UTF_8).toCharArray();
            PBEKeySpec spec = new PBEKeySpec(chars, salt, (int) Math.min(Integer.MAX_VALUE, opslimit * PBKDF2_ROUNDS_PER_OP),
                    (int) outLen * 8);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Joins two shares of a secret. Each share is the Base64 text of equally long bytes (a
     * trailing NUL is allowed); the secret is their XOR, returned as Base64 text.
     */
    public byte[] NativeSecretShares(byte[] share1, byte[] share2) {
        try {
            byte[] a = Base64.getDecoder().decode(trimText(share1));
            byte[] b = Base64.getDecoder().decode(trimText(share2));
            if (a.length == 0 || a.length != b.length) {
                return null;
            }
            byte[] secret = new byte[a.length];
            for (int i = 0; i < a.length; i++) {
                secret[i] = (byte) (a[i] ^ b[i]);
            }
            return Base64.getEncoder().encode(secret);
        } catch (Exception e) {
            return null;
        }
    }

    private static String trimText(byte[] text) {
        int end = text.length;
        while (end > 0 && text[end - 1] == 0) {
            end--;
        }
        return new String(text, 0, end, StandardCharsets.US_ASCII).trim();
    }

    // ------------------------------------------------------------------ helpers

    private byte[] ecdh(byte[] privateKey, byte[] publicKey) throws Exception {
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(privateKey(privateKey));
        ka.doPhase(publicKey(publicKey), true);
        return ka.generateSecret();
    }

    private PrivateKey privateKey(byte[] scalar) throws Exception {
        return KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(new BigInteger(1, scalar), p256));
    }

    private PublicKey publicKey(byte[] xy) throws Exception {
        if (xy.length != 2 * POINT_COORD_LEN) {
            throw new IllegalArgumentException("public key must be 64 bytes");
        }
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(xy, 0, POINT_COORD_LEN));
        BigInteger y = new BigInteger(1, Arrays.copyOfRange(xy, POINT_COORD_LEN, 2 * POINT_COORD_LEN));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(x, y), p256));
    }

    private static byte[] encodePoint(ECPoint w) {
        return concat(fixed(w.getAffineX()), fixed(w.getAffineY()));
    }

    private static byte[] fixed(BigInteger v) {
        byte[] raw = v.toByteArray();
        byte[] out = new byte[POINT_COORD_LEN];
        int copy = Math.min(raw.length, POINT_COORD_LEN);
        System.arraycopy(raw, raw.length - copy, out, POINT_COORD_LEN - copy, copy);
        return out;
    }

    private static byte[] hmac(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /** RFC 5869 HKDF with SHA-256. */
    private static byte[] hkdf(byte[] ikm, byte[] salt, byte[] info, int len) throws Exception {
        byte[] prk = hmac(salt == null || salt.length == 0 ? new byte[MAC_LEN] : salt, ikm);
        byte[] out = new byte[len];
        byte[] t = new byte[0];
        int pos = 0;
        for (int i = 1; pos < len; i++) {
            t = hmac(prk, concat(concat(t, info), new byte[]{(byte) i}));
            int n = Math.min(t.length, len - pos);
            System.arraycopy(t, 0, out, pos, n);
            pos += n;
        }
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
