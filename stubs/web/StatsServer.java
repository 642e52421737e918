/*
 * Stand-in for the usage statistics server (stats.example), which can't be had here: it takes the
 * reports that the app's StatsSender sends, checks their checksum and keeps the valid ones in memory.
 */
package web;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatsServer implements Closeable {

    private final HttpServer server;
    /** The valid reports: their parameters by name. */
    public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

    public StatsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/agent_stat", exchange -> {
            Map<String, String> params = new LinkedHashMap<String, String>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            boolean valid;
            try {
                // q = md5hex((e - 106) + b + a): the time, the client and the platform
                String check = (Long.parseLong(params.get("e")) - 106) + params.get("b") + params.get("a");
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(check.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                valid = hex.toString().equals(params.get("q"));
            } catch (Exception e) {
                valid = false;
            }
            if (valid) {
                synchronized (reports) {
                    reports.add(params);
                }
            }
            byte[] body = (valid ? "OK" : "Bad report").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(valid ? 200 : 400, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
