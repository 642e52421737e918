/*
 * Stand-in for the push-settings server (https://push-settings.example/settings/), which can't be had
 * here: it takes the settings that the app's SettingsSyncTask posts (an action and its JSON parameters:
 * the account, its Mpop cookie, the C2DM registration id and the push settings) and keeps them. It
 * serves HTTPS with a certificate for push-settings.example that it makes with the JDK's keytool when
 * it starts, and has the tests' JVM trust that certificate while it runs; the app's own checks of the
 * connection stay as they are.
 */
package web;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class PushSettingsServer implements Closeable {

    static final String HOST = "push-settings.example";

    private final HttpsServer server;
    private final SSLSocketFactory trusted;
    /** The posts: "action" and "params" (the JSON text) of each. */
    public final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();

    public PushSettingsServer(int port) throws IOException, GeneralSecurityException, InterruptedException {
        char[] password = "push-settings".toCharArray();
        File dir = Files.createTempDirectory("push-settings").toFile();
        File store = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the certificate");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        store.delete();
        dir.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry(HOST, keys.getCertificate(HOST));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);
        trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/settings/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String form = body.toString(StandardCharsets.UTF_8.name());
            int params = form.indexOf("&params=");
            Map<String, String> post = new LinkedHashMap<String, String>();
            post.put("action", form.substring("action=".length(), params));
            post.put("params", form.substring(params + "&params=".length()));
            synchronized (posts) {
                posts.add(post);
            }
            byte[] answer = "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /** Whether a post has named the registration id. */
    public boolean registered(String registrationId) {
        synchronized (posts) {
            for (Map<String, String> post : posts) {
                if (post.get("params").contains("\"token\":\"" + registrationId + "\"")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void close() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
    }
}
