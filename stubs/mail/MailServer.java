/*
 * Stand-in for the mail web servers, which can't be had here. Written from the requests that the app's
 * mailbox code sends and the answers it reads: the Blowfish token login and the Mpop session cookie,
 * folders (some locked by a password), pages of messages, search, reading, read and flag marks, moving,
 * spam reports, sending with uploaded attachments and a captcha, the address book and attachment
 * downloads. One HTTPS server on port 2041 of this machine answers for all the mail host names
 * (aj-token.service.example, inbox-api.example, ajax.service.example, upload.example,
 * aj-token.messenger.example, attach.service.example); the hosts that get no cookie are served for the
 * account that logged in last. Its certificate for those names is made when the tests first need it
 * (web.Certificates), and the tests' JVM trusts it. Mailboxes are kept in memory.
 */
package mail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MailServer implements Closeable {

    public static final long INBOX = 0, SENT = 500000, TRASH = 500002, SPAM = 950;

    /** A message of a mailbox. */
    public static class Message {
        public final String uid;
        public String from, to, cc = "", subject, body;
        public long folder;
        public boolean read, flagged, replied, forwarded;
        public long date = System.currentTimeMillis() / 1000;
        /** Attachments: name, content. */
        public final List<String[]> attachments = new ArrayList<String[]>();

        Message(String uid) {
            this.uid = uid;
        }
    }

    /** A mailbox: its folders (id: name, password or null), messages and address book. */
    public static class Box {
        final String login, password;
        public final Map<Long, String[]> folders = new java.util.TreeMap<Long, String[]>();
        public final List<Message> messages = new ArrayList<Message>();
        /** The address book: nickname, address, name. */
        public final List<String[]> addressBook = new ArrayList<String[]>();
        /** Whether the next sending asks for the word of a picture first. */
        public boolean captcha;
        final List<Long> unlocked = new ArrayList<Long>();
        final Map<String, List<String[]>> uploads = new LinkedHashMap<String, List<String[]>>();

        Box(String login, String password) {
            this.login = login;
            this.password = password;
            folders.put(INBOX, new String[] {"Inbox", null});
            folders.put(SENT, new String[] {"Sent", null});
            folders.put(TRASH, new String[] {"Trash", null});
            folders.put(SPAM, new String[] {"Spam", null});
        }

        public Message message(String uid) {
            for (Message message : messages) {
                if (message.uid.equals(uid)) {
                    return message;
                }
            }
            return null;
        }

        public List<Message> in(long folder) {
            List<Message> list = new ArrayList<Message>();
            for (Message message : messages) {
                if (message.folder == folder) {
                    list.add(message);
                }
            }
            return list;
        }
    }

    static final String CAPTCHA_WORD = "pixel";

    private final HttpsServer server;
    private final Map<String, Box> boxes = new LinkedHashMap<String, Box>();
    /** Sessions: Mpop cookie value, login; and the logins' pending one-time passwords. */
    private final Map<String, String> sessions = new LinkedHashMap<String, String>();
    private final Map<String, List<String>> passwords = new LinkedHashMap<String, List<String>>();
    private final Random random = new Random();
    private volatile Box lastUsed;
    private int nextUid = 1000;

    public MailServer(int port) throws IOException, GeneralSecurityException, InterruptedException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(web.Certificates.server()));
        server.createContext("/", exchange -> {
            try {
                synchronized (MailServer.this) {
                    handle(exchange);
                }
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public synchronized Box addBox(String login, String password) {
        Box box = new Box(login, password);
        boxes.put(login, box);
        return box;
    }

    public synchronized Box box(String login) {
        return boxes.get(login);
    }

    /** What the mail system does when a mail comes to the box from outside. */
    public synchronized Message deliver(String login, long folder, String from, String subject, String body) {
        Message message = new Message(Integer.toString(nextUid++));
        message.from = from;
        message.to = login;
        message.subject = subject;
        message.body = body;
        message.folder = folder;
        boxes.get(login).messages.add(0, message);
        return message;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ------------------------------------------------------------------ requests

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":.*", "");
        Map<String, List<String>> params = form(exchange.getRequestURI().getRawQuery());
        byte[] body = read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        if (path.equals("/cgi-bin/bfish")) {
            text(exchange, bfish(one(params, "login")));
            return;
        }
        if (path.equals("/cgi-bin/auth")) {
            auth(exchange, one(params, "Login"), one(params, "Password"));
            return;
        }
        Box box = session(exchange, host);
        if (box == null) {
            json(exchange, "[0,\"NoAuth\"]");
            return;
        }
        switch (path) {
            case "/cgi-bin/checknew":
                if (params.containsKey("folder")) {
                    page(exchange, box, Long.parseLong(one(params, "folder")), Integer.parseInt(one(params, "page")));
                } else {
                    json(exchange, "[0,\"OK\",0,0,0,0,0,0," + folders(box) + "]");
                }
                return;
            case "/cgi-bin/gosearch": {
                String query = one(params, "q_query").toLowerCase();
                StringBuilder found = new StringBuilder();
                int count = 0;
                for (Message message : box.messages) {
                    if ((message.subject + " " + message.body + " " + message.from).toLowerCase().contains(query)) {
                        found.append(count++ == 0 ? "" : ",").append(row(message));
                    }
                }
                json(exchange, "[0,\"OK\",[0," + count + ",[" + found + "]]]");
                return;
            }
            case "/cgi-bin/readmsg": {
                Message message = box.message(one(params, "id"));
                if (message == null) {
                    json(exchange, "[0,\"NotFound\"]");
                } else if (locked(box, message.folder)) {
                    json(exchange, "[0,\"OK\",{\"IsSecure\":1,\"FolderId\":" + message.folder + "}]");
                } else {
                    message.read = true;
                    json(exchange, "[0,\"OK\",[" + read(box, message) + "]]");
                }
                return;
            }
            case "/cgi-bin/folderlogin": {
                long folder = Long.parseLong(one(params, "folder"));
                String[] entry = box.folders.get(folder);
                boolean ok = entry != null && entry[1] != null && entry[1].equals(one(params, "password"));
                if (ok) {
                    box.unlocked.add(folder);
                }
                json(exchange, ok ? "[0,\"OK\"]" : "[0,\"Error\"]");
                return;
            }
            case "/cgi-bin/movemsg":
                if (params.containsKey("mark")) {
                    mark(exchange, box, Integer.parseInt(one(params, "markmessage")), params.get("id"));
                } else {
                    long folder = Long.parseLong(one(params, "folder"));
                    for (String id : params.get("id")) {
                        Message message = box.message(id);
                        if (message != null) {
                            message.folder = folder;
                        }
                    }
                    json(exchange, "[0,\"OK\",{}]");
                }
                return;
            case "/cgi-bin/spamabuse":
                for (String id : params.get("id")) {
                    Message message = box.message(id);
                    if (message != null) {
                        message.folder = SPAM;
                    }
                }
                json(exchange, "[0,\"OK\"]");
                return;
            case "/cgi-bin/sentmsg":
                if (params.containsKey("ajax_upload")) {
                    upload(box, one(params, "message"), type, body);
                    text(exchange, "");
                } else {
                    send(exchange, box, params);
                }
                return;
            case "/cgi-bin/get_save_image":
                reply(exchange, 200, "image/png", png());
                return;
            case "/cgi-bin/addressbook": {
                StringBuilder result = new StringBuilder();
                for (String[] entry : box.addressBook) {
                    result.append(result.length() == 0 ? "" : ",").append("{\"nick\":").append(quote(entry[0]))
                            .append(",\"email\":").append(quote(entry[1])).append(",\"name\":").append(quote(entry[2])).append("}");
                }
                json(exchange, "[0,\"OK\",{\"total\":" + box.addressBook.size() + ",\"result\":[" + result + "]}]");
                return;
            }
            default:
                if (path.startsWith("/attachment/")) { // /attachment/<uid>/<part>
                    String[] parts = path.split("/");
                    Message message = box.message(parts[2]);
                    String[] attachment = message.attachments.get(Integer.parseInt(parts[3]));
                    reply(exchange, 200, "application/octet-stream", attachment[1].getBytes(StandardCharsets.UTF_8));
                    return;
                }
                reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * The box of the Mpop cookie; hosts outside .service.example get no cookie and serve the box whose
     * session a client used last (a login alone, such as the push settings' one, doesn't count).
     */
    private Box session(HttpExchange exchange, String host) {
        if (!host.endsWith(".service.example")) {
            return lastUsed;
        }
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("Mpop=") && sessions.containsKey(cookie.substring(5))) {
                    return lastUsed = boxes.get(sessions.get(cookie.substring(5)));
                }
            }
        }
        return null;
    }

    /**
     * The first step of the login: the login comes Blowfish-encrypted with a fixed key; the answer is a
     * token for the login, encrypted with the login, and a one-time password, encrypted with a key made
     * of the token and the account's password.
     */
    private String bfish(String hexLogin) throws Exception {
        String login = new String(blowfish(false, "BLOWFISH_KEY".getBytes(), hex(hexLogin)), StandardCharsets.UTF_8)
                .replace("\0", "");
        Box box = boxes.get(login);
        if (box == null) {
            return "-1&";
        }
        String token = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
        byte[] key56 = new byte[56];
        byte[] loginBytes = login.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < key56.length; i++) {
            key56[i] = loginBytes[i % loginBytes.length];
        }
        String pass = md5hex(box.password);
        String key = md5hex(md5hex(token + pass.substring(0, pass.length() / 2)));
        String once = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
        passwords.computeIfAbsent(login, k -> new ArrayList<String>()).add(once);
        return hex(blowfish(true, key56, pad(token.getBytes()))) + "&" + hex(blowfish(true, key.getBytes(), once.getBytes()));
    }

    /** The second step: the account's password encrypted with the one-time password; the answer sets Mpop. */
    private void auth(HttpExchange exchange, String login, String hexPassword) throws Exception {
        Box box = boxes.get(login);
        String match = null;
        for (String once : passwords.getOrDefault(login, new ArrayList<String>())) {
            if (box != null && new String(blowfish(false, once.getBytes(), hex(hexPassword)), StandardCharsets.UTF_8)
                    .replace("\0", "").equals(box.password)) {
                match = once;
            }
        }
        if (match == null) {
            text(exchange, "Ok=0");
            return;
        }
        passwords.get(login).remove(match);
        String session = Long.toHexString(random.nextLong());
        sessions.put(session, login);
        exchange.getResponseHeaders().add("Set-Cookie", "Mpop=" + session + "; Domain=.service.example; Path=/");
        text(exchange, "Ok=1");
    }

    private boolean locked(Box box, long folder) {
        String[] entry = box.folders.get(folder);
        return entry != null && entry[1] != null && !box.unlocked.contains(folder);
    }

    private String folders(Box box) {
        StringBuilder list = new StringBuilder("[");
        for (Map.Entry<Long, String[]> folder : box.folders.entrySet()) {
            int unread = 0;
            List<Message> messages = box.in(folder.getKey());
            for (Message message : messages) {
                unread += message.read ? 0 : 1;
            }
            list.append(list.length() == 1 ? "" : ",").append("[").append(folder.getKey()).append(",")
                    .append(quote(encode(folder.getValue()[0]))).append(",").append(unread).append(",").append(messages.size())
                    .append(",").append(folder.getValue()[1] == null ? 0 : 1).append(",0,").append(messages.size() - unread)
                    .append(",0]");
        }
        return list.append("]").toString();
    }

    private void page(HttpExchange exchange, Box box, long folder, int page) throws IOException {
        if (locked(box, folder)) {
            json(exchange, "[0,\"AccessDenied\",[0,\"" + folder + "\"]]");
            return;
        }
        List<Message> messages = box.in(folder);
        StringBuilder rows = new StringBuilder();
        for (int i = (page - 1) * 50; i >= 0 && i < Math.min(messages.size(), page * 50); i++) {
            rows.append(rows.length() == 0 ? "" : ",").append(row(messages.get(i)));
        }
        json(exchange, "[0,\"OK\",0,0,0,0,0," + messages.size() + "," + folders(box) + ",[" + rows + "]]");
    }

    /** A message in a list: uid, read, -, replied, forwarded, -, attached, subject, -, sender, date, ..., flagged, folder. */
    private String row(Message message) {
        Object[] fields = new Object[22];
        fields[0] = quote(message.uid);
        fields[1] = message.read ? 1 : 0;
        fields[3] = message.replied ? 1 : 0;
        fields[4] = message.forwarded ? 1 : 0;
        fields[6] = message.attachments.isEmpty() ? 0 : 1;
        fields[7] = quote(encode(message.subject));
        fields[9] = quote(encode(message.from));
        fields[10] = message.date;
        fields[15] = message.flagged ? 1 : 0;
        fields[16] = message.folder;
        fields[19] = quote(encode(message.from));
        fields[21] = quote(encode(message.to));
        StringBuilder row = new StringBuilder("[");
        for (int i = 0; i < fields.length; i++) {
            row.append(i == 0 ? "" : ",").append(fields[i] == null ? "0" : fields[i]);
        }
        return row.append("]").toString();
    }

    private String read(Box box, Message message) {
        StringBuilder attachments = new StringBuilder();
        for (int i = 0; i < message.attachments.size(); i++) {
            String name = message.attachments.get(i)[0];
            attachments.append(i == 0 ? "" : ",").append("{\"PartID\":\"").append(i).append("\",\"FileName\":").append(quote(name))
                    .append(",\"FileNameShow\":").append(quote(name)).append(",\"FileSize\":\"1\",\"URLFileName\":")
                    .append(quote("attachment/" + message.uid + "/" + i)).append(",\"ContentType\":\"text/plain\"}");
        }
        return "{\"Id\":" + quote(message.uid) + ",\"FolderId\":" + message.folder + ",\"From\":" + quote(message.from)
                + ",\"FromFull\":" + quote(message.from) + ",\"To\":" + quote(message.to) + ",\"ToList\":" + quote(message.to) + ",\"ReplyAllTo\":" + quote(message.from)
                + ",\"ReplyAllCC\":" + quote(message.cc) + ",\"ReplyTo\":" + quote(message.from) + ",\"Cc\":" + quote(message.cc)
                + ",\"Subject\":" + quote(message.subject) + ",\"Date\":\"" + message.date + "\",\"Unread\":0,\"Flagged\":"
                + (message.flagged ? 1 : 0) + ",\"let_body\":" + quote(message.body) + ",\"let_body_converted\":" + quote(message.body)
                + ",\"AttachmentHost\":\"attach.service.example:2041\",\"Attachfiles_Items\":" + message.attachments.size()
                + ",\"Attachments\":[" + attachments + "]}";
    }

    /** Marks: 1 read, 2 unread, 6 flagged, 7 not flagged; the answer gives each message's flag and unread mark. */
    private void mark(HttpExchange exchange, Box box, int mark, List<String> ids) throws IOException {
        StringBuilder result = new StringBuilder();
        for (String id : ids) {
            Message message = box.message(id);
            if (message == null) {
                continue;
            }
            if (mark == 1 || mark == 2) {
                message.read = mark == 1;
            } else if (mark == 6 || mark == 7) {
                message.flagged = mark == 6;
            }
            result.append(result.length() == 0 ? "" : ",").append(quote(id)).append(":[\"").append(message.flagged ? 1 : 0)
                    .append("\",\"").append(message.read ? 0 : 1).append("\"]");
        }
        json(exchange, "[0,\"OK\",{" + result + "}]");
    }

    /** Sends: the mail goes into the sender's Sent folder and, for an address here, into that Inbox. */
    private void send(HttpExchange exchange, Box box, Map<String, List<String>> params) throws IOException {
        if (box.captcha && !CAPTCHA_WORD.equals(one(params, "security_image_word"))) {
            json(exchange, "[0,\"OK\",{\"Error\":\"\",\"ShowSecurityImage\":\"1\"}]");
            return;
        }
        box.captcha = false;
        String key = one(params, "message");
        List<String> recipients = new ArrayList<String>();
        for (String list : new String[] {one(params, "To"), one(params, "CC")}) {
            for (String address : list == null ? new String[0] : list.split(",")) {
                String plain = address.replaceAll(".*<", "").replaceAll(">.*", "").trim();
                if (plain.length() > 0) {
                    recipients.add(plain);
                }
            }
        }
        if (recipients.isEmpty()) {
            json(exchange, "[0,\"OK\",{\"Error\":\"No recipients\",\"ShowSecurityImage\":\"0\"}]");
            return;
        }
        List<String[]> files = box.uploads.remove(key);
        List<Box> targets = new ArrayList<Box>();
        targets.add(box); // the Sent copy, then one in each addressee's Inbox here
        for (String recipient : recipients) {
            if (boxes.containsKey(recipient)) {
                targets.add(boxes.get(recipient));
            }
        }
        for (int i = 0; i < targets.size(); i++) {
            Box target = targets.get(i);
            Message message = new Message(Integer.toString(nextUid++));
            message.from = box.login;
            message.to = one(params, "To");
            message.cc = one(params, "CC") == null ? "" : one(params, "CC");
            message.subject = one(params, "Subject");
            message.body = one(params, "Body");
            message.folder = i == 0 ? SENT : INBOX;
            message.read = i == 0;
            if (files != null) {
                message.attachments.addAll(files);
            }
            target.messages.add(0, message);
        }
        for (String[] link : new String[][] {{"re_msg", "r"}, {"fwd_msg", "f"}}) {
            Message original = one(params, link[0]) == null ? null : box.message(one(params, link[0]));
            if (original != null) {
                original.replied |= link[1].equals("r");
                original.forwarded |= link[1].equals("f");
            }
        }
        json(exchange, "[0,\"OK\",{\"Error\":\"\",\"ShowSecurityImage\":\"0\"}]");
    }

    /** Keeps an uploaded file for the mail that is being written under the given key. */
    private void upload(Box box, String key, String type, byte[] body) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int name = text.indexOf("filename=\"") + 10;
        int start = text.indexOf("\r\n\r\n", name) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        String fileName = new String(text.substring(name, text.indexOf('"', name)).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
        String content = new String(text.substring(start, end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
        box.uploads.computeIfAbsent(key, k -> new ArrayList<String[]>()).add(new String[] {fileName, content});
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, List<String>> form(String query) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String value;
                    try {
                        value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    } catch (IllegalArgumentException e) {
                        value = pair.substring(eq + 1); // sent as is, not encoded
                    }
                    params.computeIfAbsent(pair.substring(0, eq), k -> new ArrayList<String>()).add(value);
                }
            }
        }
        return params;
    }

    private static String one(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            exchange.getResponseBody().write(data);
        }
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange exchange, String text) throws IOException {
        reply(exchange, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    /** List texts come URL-encoded, as the app decodes them. */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : (text == null ? "" : text).toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < 32) {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    private static String md5hex(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] pad(byte[] data) {
        byte[] padded = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, padded, 0, data.length);
        return padded;
    }

    /** Blowfish in ECB mode whose blocks are read and written as two little-endian words, as the app's. */
    private static byte[] blowfish(boolean encrypt, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
        return swapWords(cipher.doFinal(swapWords(pad(data))));
    }

    private static byte[] swapWords(byte[] data) {
        byte[] swapped = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            swapped[i] = data[i - i % 4 + 3 - i % 4];
        }
        return swapped;
    }

    /** A picture for the captcha: a 1x1 PNG. */
    private static byte[] png() {
        return java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    }
}
