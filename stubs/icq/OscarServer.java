/*
 * Stand-in for the ICQ (OSCAR) servers, which can't be had here. Written from the frames and SNACs
 * that the app's IcqProtocol writes and reads: the login server (MD5 key exchange, then the address of
 * the session server and a cookie) and the session server, which keeps accounts, server-stored
 * contact lists, statuses (with their text, extended status and privacy) and offline messages in memory
 * and carries messages, file offers (channel 2) and authorisation requests and replies between the
 * accounts. For a test it plays another account's client: it asks for or grants an authorisation, and
 * offers or takes a file through the file proxy (FileProxy, ars.icq.com).
 */
package icq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class OscarServer implements Closeable {

    /** An account of the server. */
    public static class User {
        final String uin, password;
        public String nickname, firstName = "", email = "";
        public int status = -1;
        /** The status text, the client's capabilities (extended status among them) and privacy setting it set last. */
        public String statusText;
        public byte[] capabilities;
        public int privacy;
        /** Whether adding the account needs its authorisation (the directory says so). */
        public boolean authorisation;
        /** Who asked the account for its authorisation, and whom it granted it. */
        public final List<String> asked = new ArrayList<String>(), granted = new ArrayList<String>();
        /** The last file offered to the account: the rendezvous data of the offer. */
        volatile byte[] offer;
        /** The server-stored list: groups by id, then buddies. */
        final Map<Integer, String> groups = new LinkedHashMap<Integer, String>();
        public final List<Buddy> buddies = new ArrayList<Buddy>();
        /** Messages kept while offline: sender, text. */
        final List<String[]> offline = new ArrayList<String[]>();
        Session session;

        User(String uin, String password) {
            this.uin = uin;
            this.password = password;
            this.nickname = uin;
            groups.put(0, "");
            groups.put(1, "General");
        }
    }

    /** A contact of a server-stored list. */
    public static class Buddy {
        public final String uin;
        public String nickname;
        public int group, id;

        Buddy(String uin, String nickname, int group, int id) {
            this.uin = uin;
            this.nickname = nickname;
            this.group = group;
            this.id = id;
        }
    }

    private final ServerSocket login, server;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();
    private final Random random = new Random();

    /** Listens for logins on the given port of this machine and for sessions on any free port. */
    public OscarServer(int loginPort) throws IOException {
        login = new ServerSocket(loginPort, 50, InetAddress.getLoopbackAddress());
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        accept(login);
        accept(server);
    }

    private void accept(final ServerSocket listener) {
        Thread thread = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Session session = new Session(listener.accept(), listener == server);
                    new Thread(session::run, "oscar-session").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "oscar-accept");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized User addUser(String uin, String password) {
        User user = new User(uin, password);
        users.put(uin, user);
        return user;
    }

    public synchronized User user(String uin) {
        return users.get(uin);
    }

    /** Whether the account's client has logged in and said it is ready. */
    public synchronized boolean online(String uin) {
        User user = users.get(uin);
        return user.session != null && user.session.ready;
    }

    /** Puts a contact into the owner's server-stored list, in the group "General". */
    public synchronized void addBuddy(String owner, String uin, String nickname) {
        User user = users.get(owner);
        user.buddies.add(new Buddy(uin, nickname, 1, 100 + user.buddies.size()));
    }

    public synchronized Buddy buddy(String owner, String uin) {
        for (Buddy buddy : users.get(owner).buddies) {
            if (buddy.uin.equals(uin)) {
                return buddy;
            }
        }
        return null;
    }

    /** The texts of the messages waiting for an offline account. */
    public synchronized List<String> offlineMessages(String uin) {
        List<String> texts = new ArrayList<String>();
        for (String[] message : users.get(uin).offline) {
            texts.add(message[1]);
        }
        return texts;
    }

    /** What another client does when it sends a message. */
    public synchronized void send(String from, String to, String text) throws IOException {
        deliver(from, to, text, false);
    }

    /** What another account's client does when it asks an account for its authorisation. */
    public synchronized void askAuthorisation(String from, String to, String reason) throws IOException {
        User target = users.get(to);
        target.asked.add(from);
        if (target.session != null) {
            Snac snac = new Snac(19, 25, 0);
            snac.out.writeByte(from.length());
            snac.out.writeBytes(from);
            byte[] text = reason.getBytes(StandardCharsets.UTF_8);
            snac.out.writeShort(text.length);
            snac.out.write(text);
            target.session.send(snac);
        }
    }

    /** What another account's client does when it grants an account its authorisation. */
    public synchronized void grantAuthorisation(String from, String to) throws IOException {
        users.get(from).granted.add(to);
        User target = users.get(to);
        if (target != null && target.session != null) {
            Snac snac = new Snac(19, 27, 0);
            snac.out.writeByte(from.length());
            snac.out.writeBytes(from);
            snac.out.writeByte(1);
            snac.out.writeShort(0);
            target.session.send(snac);
        }
    }

    /** Whether a file has been offered to the account. */
    public boolean offered(String uin) {
        return users.get(uin).offer != null;
    }

    /** A message (4/7) on the given channel from the sender, its TLVs still to be written. */
    Snac incoming(int channel, String from) throws IOException {
        Snac snac = new Snac(4, 7, 0);
        snac.out.writeLong(random.nextLong());
        snac.out.writeShort(channel);
        snac.out.writeByte(from.length());
        snac.out.writeBytes(from);
        snac.out.writeShort(0);
        snac.out.writeShort(0);
        return snac;
    }

    /** Passes a rendezvous (channel 2) on to the addressee, keeping an offer for a played client. */
    synchronized void rendezvous(String from, String to, byte[] data) throws IOException {
        User target = users.get(to);
        if (target == null) {
            return;
        }
        if (data[0] == 0 && (data[1] == 0 || data[1] == 1)) { // a proposal, or the cancel of one
            target.offer = data;
        }
        if (target.session != null && target.session.ready) {
            Snac snac = incoming(2, from);
            snac.tlv(5, data);
            target.session.send(snac);
        }
    }

    static final byte[] FILE_TRANSFER = {9, 0x46, 0x13, 0x43, 0x4c, 0x7f, 0x11, (byte) 0xd1, (byte) 0x82, 0x22, 0x44, 0x45, 0x53, 0x54, 0, 0};

    /** An OFT2 frame of the given type for a single file. */
    static byte[] oft(int type, long cookie, int size, String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream frame = new DataOutputStream(bytes);
        frame.writeBytes("OFT2");
        frame.writeShort(256);
        frame.writeShort(type);
        frame.writeLong(cookie);
        frame.writeInt(0); // no encryption, no compression
        frame.writeShort(1);
        frame.writeShort(1);
        frame.writeShort(1);
        frame.writeShort(1);
        frame.writeInt(size);
        frame.writeInt(size);
        frame.write(new byte[32]); // times and checksums
        frame.write(Arrays.copyOf("Cool FileXfer".getBytes(StandardCharsets.US_ASCII), 32));
        frame.write(new byte[1 + 1 + 1 + 69 + 16]);
        frame.writeShort(0); // ASCII
        frame.writeShort(0);
        frame.write(name.getBytes(StandardCharsets.US_ASCII));
        return Arrays.copyOf(bytes.toByteArray(), 256);
    }

    /**
     * What another account's client does when it sends a file from behind a router: it offers the file
     * with no address of its own; the addressee opens a session at the file proxy and tells it where;
     * the client joins that session and sends the file. False if the addressee declined it.
     */
    public boolean offerFile(String from, String to, String name, byte[] content) throws IOException, InterruptedException {
        long cookie = random.nextLong();
        User sender = users.get(from);
        sender.offer = null;
        ByteArrayOutputStream offer = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(offer);
        data.writeShort(0);
        data.writeLong(cookie);
        data.write(FILE_TRANSFER);
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        DataOutputStream file = new DataOutputStream(info);
        file.writeShort(1);
        file.writeShort(1);
        file.writeInt(content.length);
        file.write(name.getBytes(StandardCharsets.UTF_8));
        file.writeByte(0);
        for (Object[] tlv : new Object[][] {{10, new byte[] {0, 1}}, {10001, info.toByteArray()},
                {10002, "utf-8".getBytes(StandardCharsets.US_ASCII)}}) {
            data.writeShort((Integer) tlv[0]);
            data.writeShort(((byte[]) tlv[1]).length);
            data.write((byte[]) tlv[1]);
        }
        rendezvous(from, to, offer.toByteArray());
        for (long end = System.currentTimeMillis() + 10000; sender.offer == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        if (sender.offer == null || sender.offer[1] == 1) {
            return false;
        }
        try (Socket socket = join(from, sender.offer)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.write(oft(0x0101, cookie, content.length, name));
            in.readFully(new byte[256]); // the addressee takes it
            out.write(content);
            out.flush();
            socket.setSoTimeout(0); // the addressee answers once it has read it all, however long that takes
            in.readFully(new byte[256]); // and has it
        }
        return true;
    }

    /** The TLVs that the rest of the data holds, by type. */
    static Map<Integer, byte[]> tlvs(DataInputStream data) throws IOException {
        Map<Integer, byte[]> tlvs = new LinkedHashMap<Integer, byte[]>();
        while (data.available() >= 4) {
            int type = data.readUnsignedShort();
            byte[] value = new byte[data.readUnsignedShort()];
            data.readFully(value);
            tlvs.put(type, value);
        }
        return tlvs;
    }

    /** Joins the proxy session that a rendezvous names (its TLVs 2 and 5), and waits until both ends are ready. */
    static Socket join(String uin, byte[] rendezvous) throws IOException {
        DataInputStream offer = new DataInputStream(new ByteArrayInputStream(rendezvous));
        offer.readShort();
        long cookie = offer.readLong();
        offer.skipBytes(16);
        Map<Integer, byte[]> tlvs = tlvs(offer);
        int number = ((tlvs.get(5)[0] & 0xff) << 8) | (tlvs.get(5)[1] & 0xff);
        Socket socket = new Socket(InetAddress.getByAddress(tlvs.get(2)), 5190);
        socket.setSoTimeout(10000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream packet = new DataOutputStream(bytes);
        packet.writeShort(0x044A);
        packet.writeShort(4); // init receive
        packet.writeInt(0);
        packet.writeShort(0);
        packet.writeByte(uin.length());
        packet.writeBytes(uin);
        packet.writeShort(number);
        packet.writeLong(cookie);
        packet.writeShort(1);
        packet.writeShort(16);
        packet.write(FILE_TRANSFER);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeShort(bytes.size());
        out.write(bytes.toByteArray());
        out.flush();
        new DataInputStream(socket.getInputStream()).readFully(new byte[12]);
        return socket;
    }

    /**
     * What an account's client does when it takes the file offered to it: it joins the sender's
     * session at the proxy, acknowledges the sender's prompt and reads the file.
     */
    public byte[] takeFile(String uin) throws IOException {
        byte[] offer = users.get(uin).offer;
        users.get(uin).offer = null; // taken: the next offer is another
        try (Socket socket = join(uin, offer)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[6];
            in.readFully(head);
            byte[] prompt = Arrays.copyOf(head, new DataInputStream(new ByteArrayInputStream(head, 4, 2)).readUnsignedShort());
            in.readFully(prompt, 6, prompt.length - 6);
            byte[] content = new byte[new DataInputStream(new ByteArrayInputStream(prompt, 32, 4)).readInt()];
            prompt[6] = 2;
            prompt[7] = 2;
            out.write(prompt);
            out.flush();
            in.readFully(content);
            prompt[7] = 4;
            out.write(prompt);
            out.flush();
            return content;
        }
    }

    /** What another client does when it sets its status: whoever lists it is told. */
    public synchronized void setStatus(String uin, int status) throws IOException {
        users.get(uin).status = status;
        for (User other : users.values()) {
            if (other.session != null && other.session.ready && buddyOf(other, uin) != null) {
                other.session.sendStatus(uin, status);
            }
        }
    }

    private Buddy buddyOf(User user, String uin) {
        for (Buddy buddy : user.buddies) {
            if (buddy.uin.equals(uin)) {
                return buddy;
            }
        }
        return null;
    }

    private void deliver(String from, String to, String text, boolean stored) throws IOException {
        User target = users.get(to);
        if (target == null) {
            return;
        }
        if (target.session == null || !target.session.ready) {
            target.offline.add(new String[] {from, text});
            return;
        }
        Snac snac = incoming(1, from);
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_16BE);
        snac.out.writeShort(2);
        snac.out.writeShort(4 + 1 + 4 + 4 + textBytes.length);
        snac.out.writeShort(0x0501);
        snac.out.writeShort(1);
        snac.out.writeByte(1);
        snac.out.writeShort(0x0101);
        snac.out.writeShort(4 + textBytes.length);
        snac.out.writeShort(2);
        snac.out.writeShort(0);
        snac.out.write(textBytes);
        if (stored) {
            snac.out.writeShort(6);
            snac.out.writeShort(0);
        }
        target.session.send(snac);
    }

    @Override
    public void close() throws IOException {
        login.close();
        server.close();
        synchronized (this) {
            for (User user : users.values()) {
                if (user.session != null) {
                    user.session.socket.close();
                }
            }
        }
    }

    /** A SNAC being written: the frame header is added when it is sent. */
    static class Snac {
        final int family, subtype, id;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Snac(int family, int subtype, int id) {
            this.family = family;
            this.subtype = subtype;
            this.id = id;
        }

        void tlv(int type, byte[] value) throws IOException {
            out.writeShort(type);
            out.writeShort(value.length);
            out.write(value);
        }
    }

    /** One connection, to the login server or to the session server. */
    class Session {
        final Socket socket;
        final boolean session;
        final DataInputStream in;
        final DataOutputStream out;
        int sequence;
        String key;
        User user;
        boolean ready;

        Session(Socket socket, boolean session) throws IOException {
            this.socket = socket;
            this.session = session;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void frame(int channel, byte[] data) throws IOException {
            out.writeByte(0x2a);
            out.writeByte(channel);
            out.writeShort(sequence++);
            out.writeShort(data.length);
            out.write(data);
            out.flush();
        }

        void send(Snac snac) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeShort(snac.family);
            data.writeShort(snac.subtype);
            data.writeShort(0);
            data.writeInt(snac.id);
            data.write(snac.bytes.toByteArray());
            frame(2, bytes.toByteArray());
        }

        void run() {
            try {
                frame(1, new byte[] {0, 0, 0, 1});
                while (true) {
                    if (in.readUnsignedByte() != 0x2a) {
                        throw new IOException("bad frame");
                    }
                    int channel = in.readUnsignedByte();
                    in.readShort();
                    byte[] data = new byte[in.readUnsignedShort()];
                    in.readFully(data);
                    DataInputStream body = new DataInputStream(new ByteArrayInputStream(data));
                    synchronized (OscarServer.this) {
                        try {
                            if (channel == 1) {
                                hello(body);
                            } else if (channel == 2) {
                                int family = body.readUnsignedShort();
                                int subtype = body.readUnsignedShort();
                                body.readShort();
                                handle(family, subtype, body.readInt(), body);
                            }
                        } catch (java.io.EOFException | RuntimeException e) {
                            // a SNAC of a form this stand-in doesn't read: skipped
                        }
                    }
                }
            } catch (IOException e) {
                synchronized (OscarServer.this) {
                    if (user != null && user.session == this) {
                        user.session = null;
                        user.status = -1;
                    }
                }
            }
        }

        String uin(DataInputStream data) throws IOException {
            byte[] uin = new byte[data.readUnsignedByte()];
            data.readFully(uin);
            return new String(uin, StandardCharsets.UTF_8);
        }

        /** The session server's first frame: the cookie that the login server gave. */
        void hello(DataInputStream data) throws IOException {
            data.readInt();
            byte[] cookie = tlvs(data).get(6);
            if (!session || cookie == null) {
                return;
            }
            User account = users.get(cookies.remove(new String(cookie, StandardCharsets.ISO_8859_1)));
            if (account == null) {
                socket.close();
                return;
            }
            user = account;
            account.session = this;
            Snac families = new Snac(1, 3, 0);
            for (int family : new int[] {1, 2, 3, 4, 19, 21}) {
                families.out.writeShort(family);
            }
            send(families);
        }

        void handle(int family, int subtype, int id, DataInputStream data) throws IOException {
            if (family == 23 && subtype == 6) { // the key for the password hash
                key = Long.toString(random.nextLong() & Long.MAX_VALUE);
                Snac reply = new Snac(23, 7, id);
                reply.out.writeShort(key.length());
                reply.out.writeBytes(key);
                send(reply);
            } else if (family == 23 && subtype == 2) {
                login(id, tlvs(data));
            } else if (family == 19 && subtype == 4) {
                roster(id);
            } else if (family == 1 && subtype == 2) { // client ready
                ready = true;
                user.status = Math.max(user.status, 0);
                for (Buddy buddy : user.buddies) {
                    User other = users.get(buddy.uin);
                    if (other != null && other.session != null && other.session.ready) {
                        sendStatus(buddy.uin, other.status);
                    }
                }
                setStatus(user.uin, user.status);
                List<String[]> waiting = new ArrayList<String[]>(user.offline);
                user.offline.clear();
                for (String[] message : waiting) {
                    deliver(message[0], user.uin, message[1], true);
                }
            } else if (family == 1 && subtype == 30) { // own status, or its text
                Map<Integer, byte[]> tlvs = tlvs(data);
                byte[] status = tlvs.get(6);
                if (tlvs.containsKey(29)) {
                    DataInputStream text = new DataInputStream(new ByteArrayInputStream(tlvs.get(29)));
                    byte[] bytes = new byte[text.readUnsignedShort()];
                    text.readFully(bytes);
                    user.statusText = new String(bytes, StandardCharsets.UTF_8);
                }
                if (status != null) {
                    user.status = new DataInputStream(new ByteArrayInputStream(status)).readInt() & 0xffff;
                    if (ready) {
                        setStatus(user.uin, user.status);
                    }
                }
                Snac own = new Snac(1, 15, id); // the account's own info, as it stands now
                info(own, user.uin, user.status);
                send(own);
            } else if (family == 19 && subtype == 24) { // an authorisation request
                String to = uin(data);
                byte[] reason = new byte[data.readUnsignedShort()];
                data.readFully(reason);
                if (users.containsKey(to)) {
                    askAuthorisation(user.uin, to, new String(reason, StandardCharsets.UTF_8));
                }
            } else if (family == 19 && subtype == 26) { // an authorisation reply
                String to = uin(data);
                if (data.readUnsignedByte() == 1) {
                    grantAuthorisation(user.uin, to);
                }
            } else if (family == 2 && subtype == 4) { // capabilities
                user.capabilities = tlvs(data).get(5);
            } else if (family == 4 && subtype == 6) {
                message(id, data);
            } else if (family == 19 && (subtype == 8 || subtype == 9 || subtype == 10)) {
                edit(id, subtype, data);
            } else if (family == 21 && subtype == 2) {
                meta(id, tlvs(data).get(1));
            }
        }

        void login(int id, Map<Integer, byte[]> tlvs) throws IOException {
            String uin = new String(tlvs.get(1), StandardCharsets.UTF_8);
            User account = users.get(uin);
            Snac reply = new Snac(23, 3, id);
            reply.tlv(1, tlvs.get(1));
            boolean valid = false;
            if (account != null && key != null) {
                String password = account.password.length() > 8 ? account.password.substring(0, 8) : account.password;
                try {
                    valid = Arrays.equals(tlvs.get(37), MessageDigest.getInstance("MD5")
                            .digest((key + password + "AOL Instant Messenger (SM)").getBytes(StandardCharsets.UTF_8)));
                } catch (java.security.NoSuchAlgorithmException e) {
                    throw new IOException(e);
                }
            }
            if (valid) {
                byte[] cookie = new byte[16];
                random.nextBytes(cookie);
                cookies.put(new String(cookie, StandardCharsets.ISO_8859_1), uin);
                reply.tlv(5, (socket.getLocalAddress().getHostAddress() + ":" + server.getLocalPort()).getBytes());
                reply.tlv(6, cookie);
            } else {
                reply.tlv(8, new byte[] {0, 5});
            }
            send(reply);
            socket.close(); // the login server's part ends here
        }

        void roster(int id) throws IOException {
            Snac reply = new Snac(19, 6, id);
            reply.out.writeByte(0);
            reply.out.writeShort(user.groups.size() + user.buddies.size());
            for (Map.Entry<Integer, String> group : user.groups.entrySet()) {
                item(reply, group.getValue(), group.getKey(), 0, 1, new byte[0]);
            }
            for (Buddy buddy : user.buddies) {
                byte[] nickname = buddy.nickname.getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream tlv = new ByteArrayOutputStream();
                DataOutputStream tlvOut = new DataOutputStream(tlv);
                tlvOut.writeShort(305);
                tlvOut.writeShort(nickname.length);
                tlvOut.write(nickname);
                item(reply, buddy.uin, buddy.group, buddy.id, 0, tlv.toByteArray());
            }
            reply.out.writeInt((int) (System.currentTimeMillis() / 1000));
            send(reply);
        }

        void item(Snac snac, String name, int group, int id, int type, byte[] tlvs) throws IOException {
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            snac.out.writeShort(bytes.length);
            snac.out.write(bytes);
            snac.out.writeShort(group);
            snac.out.writeShort(id);
            snac.out.writeShort(type);
            snac.out.writeShort(tlvs.length);
            snac.out.write(tlvs);
        }

        void sendStatus(String uin, int status) throws IOException {
            Snac snac = new Snac(3, status < 0 ? 12 : 11, 0);
            info(snac, uin, status);
            send(snac);
        }

        /** A user's info: the number, the warning level and the status TLV (none when offline). */
        void info(Snac snac, String uin, int status) throws IOException {
            snac.out.writeByte(uin.length());
            snac.out.writeBytes(uin);
            snac.out.writeShort(0);
            if (status < 0) {
                snac.out.writeShort(0);
            } else {
                snac.out.writeShort(1);
                snac.out.writeShort(6);
                snac.out.writeShort(4);
                snac.out.writeInt(status);
            }
        }

        /** A message: the server acknowledges it and passes it on, or keeps it for later. */
        void message(int id, DataInputStream data) throws IOException {
            long cookie = data.readLong();
            int channel = data.readUnsignedShort();
            String to = uin(data);
            Snac ack = new Snac(4, 12, id);
            ack.out.writeLong(cookie);
            ack.out.writeShort(channel);
            ack.out.writeByte(to.length());
            ack.out.writeBytes(to);
            send(ack);
            Map<Integer, byte[]> tlvs = tlvs(data);
            if (channel == 2 && tlvs.containsKey(5)) {
                rendezvous(user.uin, to, tlvs.get(5));
                return;
            }
            byte[] fragments = tlvs.get(2);
            if (channel != 1 || fragments == null) {
                return;
            }
            DataInputStream parts = new DataInputStream(new ByteArrayInputStream(fragments));
            while (parts.available() >= 4) {
                int fragment = parts.readUnsignedShort();
                byte[] value = new byte[parts.readUnsignedShort()];
                parts.readFully(value);
                if (fragment == 0x0101) {
                    int charset = ((value[0] & 0xff) << 8) | (value[1] & 0xff);
                    String text = new String(value, 4, value.length - 4,
                            charset == 2 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
                    deliver(user.uin, to, text, false);
                }
            }
        }

        /** Answers a directory request for a user's details by number (ICQ's little-endian meta data). */
        void meta(int id, byte[] request) throws IOException {
            java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(request).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            in.getShort();
            in.getInt();
            in.getShort();
            int seq = in.getShort();
            User found = in.getShort() == 1202 ? users.get(Integer.toString(in.getInt())) : null;
            java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(512).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            out.putShort((short) 0).putInt(Integer.parseInt(user.uin)).putShort((short) 2010).putShort((short) seq);
            out.putShort((short) 200).put((byte) (found != null ? 10 : 50));
            if (found != null) {
                for (String text : new String[] {found.nickname, found.firstName, "", found.email}) {
                    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                    out.putShort((short) (bytes.length + 1)).put(bytes).put((byte) 0);
                }
                for (int field = 0; field < 7; field++) {
                    out.putShort((short) 0);
                }
                out.put(new byte[3]).put((byte) (found.authorisation ? 0 : 1));
            }
            Snac reply = new Snac(21, 3, id);
            reply.tlv(1, Arrays.copyOf(out.array(), out.position()));
            send(reply);
        }

        /** Adds, changes or deletes an item of the server-stored list, answering with a result for each. */
        void edit(int id, int subtype, DataInputStream data) throws IOException {
            Snac reply = new Snac(19, 14, id);
            while (data.available() > 0) {
                byte[] name = new byte[data.readUnsignedShort()];
                data.readFully(name);
                int group = data.readUnsignedShort();
                int item = data.readUnsignedShort();
                int type = data.readUnsignedShort();
                byte[] tlvBytes = new byte[data.readUnsignedShort()];
                data.readFully(tlvBytes);
                String uin = new String(name, StandardCharsets.UTF_8);
                Map<Integer, byte[]> tlvs = tlvs(new DataInputStream(new ByteArrayInputStream(tlvBytes)));
                int result = 0;
                if (type == 4 && tlvs.containsKey(202)) { // who may see the account
                    user.privacy = tlvs.get(202)[0];
                } else if (type == 1) {
                    if (subtype == 10) {
                        user.groups.remove(group);
                    } else {
                        user.groups.put(group, uin);
                    }
                } else if (type == 0) {
                    Buddy buddy = buddyOf(user, uin);
                    String nickname = tlvs.containsKey(305) ? new String(tlvs.get(305), StandardCharsets.UTF_8) : uin;
                    if (subtype == 8 && buddy == null && users.containsKey(uin)) {
                        user.buddies.add(new Buddy(uin, nickname, group, item));
                    } else if (subtype == 9 && buddy != null) {
                        buddy.nickname = nickname;
                        buddy.group = group;
                    } else if (subtype == 10 && buddy != null) {
                        user.buddies.remove(buddy);
                    } else {
                        result = 2;
                    }
                }
                reply.out.writeShort(result);
            }
            send(reply);
        }
    }
}
