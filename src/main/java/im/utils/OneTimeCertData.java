package im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import app.im.AppContextHolder;

/**
 * The client certificate for mutual TLS that the configuration hands out, with the data that
 * unlocks its key. save() keeps it and puts the certificate into the Android key store under the
 * alias the TLS setup reads (see AkeyChatX509PrivateCA).
 */
public class OneTimeCertData {

    private static final String PREFS = "one_time_cert";
    private static final String ALIAS = "AKeyChatAndroidBootstrapCertificate";

    public static String kid;
    public static String share;
    public static String iv;
    public static String pass;
    public static String cert;
    public static String key;

    public static void save() {
        SharedPreferences prefs = AppContextHolder.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("kid", kid).putString("share", share).putString("iv", iv)
                .putString("pass", pass).putString("cert", cert).putString("key", key).apply();
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null, null);
            keyStore.setCertificateEntry(ALIAS, parseCertificate(cert));
        } catch (Exception e) {
            Log.w("OneTimeCertData", "certificate not stored in the key store:" + e.getMessage());
        }
    }

    /** PEM text, or Base64 of the DER bytes. */
    private static Certificate parseCertificate(String text) throws Exception {
        byte[] bytes = text.contains("-----BEGIN")
                ? text.getBytes(StandardCharsets.US_ASCII)
                : Base64.decode(text, Base64.DEFAULT);
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(bytes));
    }
}
