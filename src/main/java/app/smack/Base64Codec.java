package app.smack;

import android.util.Base64;

/**
 * Base64 for the payloads of the IQ stanzas (protobuf bytes travel as Base64 text). Encoded text
 * has no line breaks; decoding accepts line breaks and surrounding white space.
 */
public class Base64Codec {

    public static String encodeBytes(byte[] source) {
        return Base64.encodeToString(source, Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        return decode(s, Base64.DEFAULT);
    }

    public static byte[] decode(byte[] source) {
        return Base64.decode(source, Base64.DEFAULT);
    }

    /**
     * flags are those of android.util.Base64.
     */
    public static byte[] decode(String s, int flags) {
        return Base64.decode(s, flags);
    }
}
