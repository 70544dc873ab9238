/*
 * Exercises AKeyManager with no key hardware, each test but the last starting from
 * SignedInAccount.logIn(). A password sealed with the server's RSA public key must open with the
 * matching private key. A SIM change with the bound card key absent must turn secure mode off. A
 * missing download must not be reported decrypted, a key removal racing a working-key look-up must
 * not hang, and a peer without a key bundle gets no ciphertext. The last test checks ATKey's
 * serial conversion on its own.
 */
package im.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.module.ATKey;
import ak.im.module.Server;
import ak.im.module.User;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import app.db.ShadowSQLCipherConnection;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import javax.crypto.Cipher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The key manager's parts that need no key device: the password sent sealed, the SIM card key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSQLCipherConnection.class)
public class AKeyManagerTest {

    @Test
    public void passwordIsSealedWithTheServersPublicKey() throws Exception {
        SignedInAccount.logIn();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair server = gen.generateKeyPair();
        // The server's public key travels as Base64 of its standard encoded form, which
        // Server.loads reads from the "publicKey" field of the JSON below.
        String publicKey = Base64.getEncoder().encodeToString(server.getPublic().getEncoded());
        AppConfigManager.getInstance().saveServerIntoRAM(Server.loads("{\"xmppDomain\":\"example.im\",\"appSrvHost\":\"app.example.im\",\"publicKey\":\"" + publicKey + "\"}"));

        String sealed = AKeyManager.getInstance().encryptPasswordByPublicKey("secret1");
        // Opening the result with RSA-OAEP (SHA-256, MGF1) and the private key is how the test
        // pins the padding the manager must use; with any other padding doFinal throws instead of
        // returning "secret1".
        Cipher open = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        open.init(Cipher.DECRYPT_MODE, server.getPrivate());
        assertEquals("secret1", new String(open.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8));
    }

    @Test
    public void simChangeWithTheBoundCardKeyNotFoundLeavesSecureMode() throws Exception {
        SignedInAccount.logIn(); // secure mode on
        UserManager.getInstance().getUserMe().setBindingID("akey.sc_0001"); // bound to a SIM card key
        Robolectric.buildActivity(Activity.class).setup(); // the card check asks from the top screen
        assertTrue(AKeyManager.isSecurity());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        // Polls for at most 50 rounds of 100 ms, about 5 seconds, and idles the main looper each
        // round so work the broadcast posted there gets run; it stops early once secure mode is
        // off.
        for (int i = 0; i < 50 && AKeyManager.isSecurity(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("secure mode stayed on with the card key missing", AKeyManager.isSecurity());
    }

    @Test
    public void fileTheKeyCouldNotDecryptIsNotReportedDecrypted() throws Exception {
        SignedInAccount.logIn();
        AKeyManager keys = AKeyManager.getInstance();
        keys.init(); // the keys at hand, as the core service's start sets them
        File plain = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        String gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt.dltmp").getPath(); // its download is not there

        // The encrypted source path names a file that was never written, so decryptFile has
        // nothing to read and must return false, not true.
        assertFalse(keys.decryptFile(UserManager.getInstance().getUserMe(), 10, gone, plain.getPath(), "akey.sw"));
    }

    @Test
    public void keyRemovedWhileTheWorkingKeyIsLookedUpDoesNotHang() throws Exception {
        SignedInAccount.logIn();
        AKeyManager keys = AKeyManager.getInstance();
        keys.setWorkingAKey(null); // no working key set
        keys.addAKey("/dev/card1", new ATKey("/dev/card1"));
        // Reflection is used because the test must hold the very monitor the manager guards its
        // working key with.
        Field f = AKeyManager.class.getDeclaredField("workingKeyLock");
        f.setAccessible(true);
        Object workingKeyLock = f.get(keys);
        Thread remover = new Thread(() -> keys.delAKey("/dev/card1"));
        // a look-up of the working key that has taken its lock when the card is removed
        Thread lookUp = new Thread(() -> {
            synchronized (workingKeyLock) {
                remover.start();
                // BLOCKED means the remover is waiting to enter a monitor inside delAKey, so the
                // look-up below runs with the removal stopped part-way, the case in which crossed
                // lock orders would hang.
                while (remover.getState() != Thread.State.BLOCKED) {
                    Thread.yield();
                }
                keys.getWorkingAKey();
            }
        });
        // Daemon threads keep a hung pair from holding the JVM open, and the two joins bound the
        // wait to about 10 seconds in all before the liveness check.
        lookUp.setDaemon(true);
        remover.setDaemon(true);
        lookUp.start();
        lookUp.join(5000);
        remover.join(5000);
        assertFalse("the look-up and the removal hang on each other's lock", lookUp.isAlive() || remover.isAlive());
    }

    @Test
    public void textToAPeerWithoutAKeyBundleIsNotEncrypted() throws Exception {
        SignedInAccount.logIn(); // not connected: bob's key bundle can't be fetched
        User bob = UserManager.getInstance().getUserInfoByName("bob");

        assertNull(AKeyManager.getInstance().encryptSingleText(bob, "hello", null, null));
    }

    @Test
    public void cardOfTheOldNameGetsItsSerial() {
        // For this card name the expected serial is the given hex with "0001" appended.
        assertEquals("1A0B00FF0001", ATKey.convertSN("SA02G", "1A0B00FF"));
    }
}
