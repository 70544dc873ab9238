package app.smack;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * The check label sent with the login answer ("asim-response"): a CRC-32 over the SASL answer and
 * the SHA-256 digests of the installed app's signing certificates, so the answer is bound to the
 * app that built it and the server can refuse a re-signed client (failed-app-illegal).
 */
class LoginCheck {

    private LoginCheck() {
    }

    static int getCheckLabel_(Context context, String response) {
        CRC32 crc = new CRC32();
        if (response != null) {
            crc.update(response.getBytes(StandardCharsets.UTF_8));
        }
        for (Signature signature : signingCertificates(context)) {
            crc.update(sha256(signature.toByteArray()));
        }
        return (int) crc.getValue();
    }

    @SuppressWarnings("deprecation")
    private static Signature[] signingCertificates(Context context) {
        if (context == null) {
            return new Signature[0];
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return info.signatures != null ? info.signatures : new Signature[0];
        } catch (PackageManager.NameNotFoundException e) {
            return new Signature[0];
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }
}
