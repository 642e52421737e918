/*
 * Stand-in for the push-settings server (https://push-settings.example/settings/), which can't be had
 * here: it takes the settings that the app's SettingsSyncTask posts (an action and its JSON parameters:
 * the account, its Mpop cookie, the C2DM registration id and the push settings) and keeps them. It
 * serves HTTPS with a certificate for push-settings.example, made when the tests first need it
 * (Certificates), which the tests' JVM trusts; the app's own checks of the connection stay as they are.
 */
package web;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushSettingsServer implements Closeable {

    static final String HOST = "push-settings.example";

    private final HttpsServer server;
    /** The posts: "action" and "params" (the JSON text) of each. */
    public final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();

    public PushSettingsServer(int port) throws IOException, GeneralSecurityException, InterruptedException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(Certificates.server()));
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
    }
}
