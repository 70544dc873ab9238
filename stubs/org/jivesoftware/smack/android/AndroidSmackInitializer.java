package org.jivesoftware.smack.android;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.jivesoftware.smack.initializer.SmackInitializer;
import org.jivesoftware.smack.util.stringencoder.Base64UrlSafeEncoder;
import org.jivesoftware.smack.util.stringencoder.StringEncoder;

/**
 * Stand-in for smack-android's initializer (no registry serves smack-android 4.2.4): Smack starts
 * it by name (an optional startup class of smack-core) and it gives Smack Android's Base64, which
 * Smack needs as soon as a connection object is made.
 */
public class AndroidSmackInitializer implements SmackInitializer {
    @Override
    public List<Exception> initialize() {
        // smack-android's initializer also sets Smack's default hostname verifier; this stub sets
        // only the two Base64 encoders.
        org.jivesoftware.smack.util.stringencoder.Base64.setEncoder(new org.jivesoftware.smack.util.stringencoder.Base64.Encoder() {
            @Override
            public byte[] decode(String s) {
                return Base64.decode(s, Base64.DEFAULT);
            }

            @Override
            public byte[] decode(byte[] in, int offset, int len) {
                return Base64.decode(in, offset, len, Base64.DEFAULT);
            }

            @Override
            public String encodeToString(byte[] in, int offset, int len) {
                return Base64.encodeToString(in, offset, len, Base64.NO_WRAP);
            }

            @Override
            public byte[] encode(byte[] in, int offset, int len) {
                return Base64.encode(in, offset, len, Base64.NO_WRAP);
            }
        });
        Base64UrlSafeEncoder.setEncoder(new StringEncoder() {
            @Override
            public String encode(String s) {
                return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
            }

            @Override
            public String decode(String s) {
                return new String(Base64.decode(s, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
            }
        });
        return null;
    }
}
