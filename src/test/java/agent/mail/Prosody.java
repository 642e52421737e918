package agent.mail;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Debian's prosody, a real XMPP server, run for the tests on this machine's port 5222 for the domains
 * of Odnoklassniki and VKontakte (odnoklassniki.ru and vk.com; the test hosts file points their servers'
 * names here) and jabber.example, with the given accounts ("name@domain:password").
 */
public final class Prosody implements Closeable {

    static final String[] DOMAINS = {"odnoklassniki.ru", "vk.com", "jabber.example"};
    private final Process process;

    public Prosody(String... accounts) throws Exception {
        File dir = new File("target/prosody").getAbsoluteFile();
        delete(dir);
        new File(dir, "data").mkdirs();
        File config = new File(dir, "prosody.cfg.lua");
        Files.write(config.toPath(), ("daemonize = false\n"
                + "run_as_root = true\nprosody_user = \"root\"\nprosody_group = \"root\"\n"
                + "pidfile = \"" + dir + "/prosody.pid\"\ndata_path = \"" + dir + "/data\"\ncertificates = \"" + dir + "\"\n"
                + "log = { info = \"" + dir + "/prosody.log\" }\n"
                + "modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"ping\"; \"version\"; \"pep\"; \"vcard_legacy\"; \"presence\"; \"message\" }\n"
                + "modules_disabled = { \"s2s\"; \"tls\"; \"posix\" }\n"
                + "c2s_ports = { 5222 }\nc2s_interfaces = { \"127.0.0.1\" }\ns2s_ports = { }\n"
                + "allow_unencrypted_plain_auth = true\nc2s_require_encryption = false\nauthentication = \"internal_plain\"\n"
                + "VirtualHost \"" + String.join("\"\nVirtualHost \"", DOMAINS) + "\"\n").getBytes(StandardCharsets.UTF_8));
        for (String account : accounts) {
            String[] parts = account.split("[@:]");
            int code = new ProcessBuilder("prosodyctl", "--config", config.getPath(), "register", parts[0], parts[1], parts[2])
                    .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "register.log")).start().waitFor();
            if (code != 0) {
                throw new IOException("prosodyctl register " + parts[0] + " failed");
            }
        }
        process = new ProcessBuilder("prosody", "--config", config.getPath()).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "prosody.out")).start();
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(100)) {
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), 5222)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw new IOException("prosody did not start", e);
                }
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Override
    public void close() throws IOException {
        process.destroy();
        try {
            if (!process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Another person's client: logs in with PLAIN, binds a resource and sends stanzas. */
    public static final class Peer implements Closeable {
        private final Socket socket;
        private final InputStream in;
        private final OutputStream out;
        private final StringBuilder received = new StringBuilder();

        private final String domain;

        /** Logs in as the account "name@domain". */
        public Peer(String account, String password) throws IOException {
            String name = account.substring(0, account.indexOf('@'));
            domain = account.substring(account.indexOf('@') + 1);
            socket = new Socket(InetAddress.getLoopbackAddress(), 5222);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            open();
            await("</stream:features>");
            send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + Base64.getEncoder()
                    .encodeToString(("\0" + name + "\0" + password).getBytes(StandardCharsets.UTF_8)) + "</auth>");
            await("<success");
            open();
            await("</stream:features>");
            send("<iq type='set' id='b'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>peer</resource></bind></iq>");
            await("</iq>");
        }

        private void open() throws IOException {
            received.setLength(0);
            send("<?xml version='1.0'?><stream:stream xmlns:stream='http://etherx.jabber.org/streams' xmlns='jabber:client' to='"
                    + domain + "' version='1.0'>");
        }

        public void send(String xml) throws IOException {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** Reads until the text has come, and returns all that came. */
        public String await(String text) throws IOException {
            socket.setSoTimeout(10000);
            byte[] buffer = new byte[4096];
            while (received.indexOf(text) < 0) {
                int count;
                try {
                    count = in.read(buffer);
                } catch (java.net.SocketTimeoutException e) {
                    throw new IOException("no " + text + " in " + received, e);
                }
                if (count < 0) {
                    throw new IOException("closed before " + text);
                }
                received.append(new String(buffer, 0, count, StandardCharsets.UTF_8));
            }
            return received.toString();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
