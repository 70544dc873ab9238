/*
 * Looks the package up through PackageManager with signing-certificate info, hashes the first
 * content signer with SHA-256 and hex-encodes the digest through StringHelper.
 */
package im.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import codec.StringHelper;

/**
 * The signing certificate of an installed package.
 */
public class SignatureUtil {

    /** The SHA-256 of the package's first signing certificate as lowercase hex; "" when unknown. */
    public static String getSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            // signingInfo can be null, so a missing signer list and an empty one both end in the
            // empty result.
            Signature[] signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            return StringHelper.getHexString(digest);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // A package that is not installed or a missing SHA-256 provider is logged and reported
            // as "" rather than thrown.
            Log.w("SignatureUtil", "no signature for " + packageName + ":" + e.getMessage());
            return "";
        }
    }
}
