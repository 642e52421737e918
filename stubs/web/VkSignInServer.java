/*
 * Stand-in for VKontakte's sign-in service (api.vkontakte.ru/api.php, port 80), a sign-in service that is
 * not rebuilt here: a plain stand-in for the two calls that the app's VkTokenAuth makes. auth.getTokenSecure
 * hands out a token for the nonce; auth.getSessionSecure checks the digest that the client makes of the
 * application's secret, the nonce, the token and md5(login:vk.com:password), and answers with the
 * account's id, or with an error for a wrong password or an unknown login. The applications (id and
 * secret) and the accounts (login, password, id) are those that a test gives it.
 */
package web;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class VkSignInServer implements Closeable {

    private final HttpServer server;
    /** Applications: id, secret. Accounts: login, {password, id}. Tokens given: nonce, token. */
    private final Map<String, String> applications = new LinkedHashMap<String, String>();
    private final Map<String, String[]> accounts = new LinkedHashMap<String, String[]>();
    private final Map<String, String> tokens = new LinkedHashMap<String, String>();

    public VkSignInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/api.php", exchange -> {
            Map<String, String> params = new LinkedHashMap<String, String>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String answer;
            synchronized (this) {
                answer = answer(params);
            }
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** Registers an application that may sign its users in. */
    public synchronized void application(String id, String secret) {
        applications.put(id, secret);
    }

    /** Registers an account: its e-mail login, password and numeric id. */
    public synchronized void account(String login, String password, int id) {
        accounts.put(login, new String[] {password, Integer.toString(id)});
    }

    private String answer(Map<String, String> params) {
        String secret = applications.get(params.get("api_id"));
        if (secret == null) {
            return error(101, "Invalid application API ID");
        }
        if ("auth.getTokenSecure".equals(params.get("method"))) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(params.get("nonce"), token);
            return "<response><token>" + token + "</token></response>";
        }
        if ("auth.getSessionSecure".equals(params.get("method"))) {
            String token = tokens.remove(params.get("nonce"));
            String[] account = accounts.get(params.get("login"));
            if (token != null && account != null) {
                byte[] credentials = concat((params.get("login") + ":vk.com:").getBytes(StandardCharsets.UTF_8),
                        account[0].getBytes(Charset.forName("windows-1251")));
                String digest = md5((secret + ":" + params.get("nonce") + ":" + token + ":" + md5(credentials))
                        .getBytes(StandardCharsets.UTF_8));
                if (digest.equals(params.get("digest"))) {
                    return "<response><id>" + account[1] + "</id></response>";
                }
            }
            return error(4, "User authorization failed: invalid login or password");
        }
        return error(3, "Unknown method passed");
    }

    private static String error(int code, String message) {
        return "<error><error_code>" + code + "</error_code><error_msg>" + message + "</error_msg></error>";
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
