/*
 * Part of the HTTPS stand-ins (PushSettingsServer, mail.MailServer), whose servers' certificates can't be
 * had here: once for the tests' JVM, it makes one certificate for the server names that
 * src/test/resources/hosts points at this machine, with the JDK's keytool, and has that JVM trust it
 * (HttpsURLConnection's default, and the trust store that a TLS context with the default trust reads).
 * The app's own checks of the connection stay as they are.
 */
package web;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Certificates {

    private static final char[] PASSWORD = "stand-in".toCharArray();

    private Certificates() {
    }

    /** The TLS context of a server for the names in the hosts file, whose certificate the JVM trusts. */
    public static SSLContext server() throws IOException, GeneralSecurityException, InterruptedException {
        // kept on disk for the whole JVM: each Robolectric sandbox loads this class anew, and a TLS context
        // keeps the default trust that it first finds
        File dir = new File(System.getProperty("java.io.tmpdir"), "stand-in-tls-" + ProcessHandle.current().pid());
        File store = new File(dir, "server.p12");
        File trust = new File(dir, "trusted.p12");
        synchronized (Certificates.class.getName().intern()) {
            if (!trust.exists()) {
                dir.mkdirs();
                dir.deleteOnExit();
                store.deleteOnExit();
                trust.deleteOnExit();
                List<String> names = new ArrayList<String>();
                for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file")))) {
                    String[] fields = line.trim().split("\\s+");
                    if (fields.length > 1) {
                        names.add("dns:" + fields[1]);
                    }
                }
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                        "-dname", "CN=stand-in", "-ext", "SAN=" + String.join(",", names), "-storetype", "PKCS12",
                        "-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                        .redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not make the certificate");
                }
                KeyStore trusted = KeyStore.getInstance("PKCS12");
                trusted.load(null, null);
                trusted.setCertificateEntry("stand-in", load(store).getCertificate("stand-in"));
                try (OutputStream out = new FileOutputStream(trust)) {
                    trusted.store(out, PASSWORD);
                }
            }
        }
        // a TLS context made with the default trust (as httpclient's are) reads this store
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(load(trust));
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(load(store), PASSWORD);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return server;
    }

    private static KeyStore load(File file) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }
}
