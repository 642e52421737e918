/*
 * Stand-in for the servers of contact pictures, which can't be had here: obraz.foto.mail.ru (MRIM
 * photos: /<domain>/<name>/_mrimavatar128 and _mrimavatarbig), api.icq.net (ICQ buddy icons:
 * /expressions/get?...&t=<uin>) and avatars.example (a caller's photo: /<domain>/<name>/_avatar190),
 * all on port 80 of this machine. It serves the picture that a test gives it for a contact, with the
 * time it was given as its Last-Modified, and answers 404 for a contact without one.
 */
package web;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AvatarServer implements Closeable {

    private final HttpServer server;
    /** The pictures by the key that their addresses give ("name@domain" without the domain's ending, or the uin). */
    private final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
    private final String modified;

    public AvatarServer(int port) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        modified = format.format(new Date());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String key = null;
            if (path.equals("/expressions/get")) {
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    if (pair.startsWith("t=")) {
                        key = pair.substring(2);
                    }
                }
            } else {
                String[] parts = path.split("/");
                if (parts.length == 4) {
                    key = parts[2] + "@" + parts[1];
                }
            }
            byte[] picture;
            synchronized (pictures) {
                picture = key == null ? null : pictures.get(key);
            }
            if (picture == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.getResponseHeaders().set("Last-Modified", modified);
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                exchange.sendResponseHeaders(200, head ? -1 : picture.length);
                if (!head) {
                    exchange.getResponseBody().write(picture);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Gives the contact ("name@domain.ru" or an ICQ uin) a picture. */
    public void put(String contact, byte[] png) {
        int at = contact.indexOf('@');
        String key = at < 0 ? contact : contact.substring(0, at + 1) + contact.substring(at + 1).split("\\.")[0];
        synchronized (pictures) {
            pictures.put(key, png);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
