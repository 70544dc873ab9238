package standin.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in servers' TLS (not the app's code): a key and certificate for 127.0.0.1 made once
 * with the JDK's keytool in the servers' directory (server.p12), and the certificate alone in
 * cacerts.p12: the trust store a device (here the host JVM, javax.net.ssl.trustStore) installs so
 * that the app's own trust path accepts these servers.
 */
public final class Tls {
    public static final String PASSWORD = "changeit";

    public final File keyStore;
    public final File trustStore;
    public final SSLContext context;

    public Tls(File dir) throws IOException, GeneralSecurityException, InterruptedException {
        dir.mkdirs();
        keyStore = new File(dir, "server.p12");
        trustStore = new File(dir, "cacerts.p12");
        if (!keyStore.exists()) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", PASSWORD).inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            trustStore.delete();
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        if (!trustStore.exists()) {
            KeyStore ts = KeyStore.getInstance("PKCS12");
            ts.load(null, null);
            ts.setCertificateEntry("standin", ks.getCertificate("standin"));
            try (FileOutputStream out = new FileOutputStream(trustStore)) {
                ts.store(out, PASSWORD.toCharArray());
            }
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // the JDK's TLS tables are set up now, before the app in the same JVM (tests, the start
        // runner) installs Conscrypt as the first security provider, which cannot build them
        context.createSSLEngine();
    }

    /** Makes this JVM trust the servers, as a device with cacerts.p12 installed does. */
    public void trustInThisJvm() {
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
