/*
 * Stand-in for the Mail.Ru Agent (MRIM) servers, which can't be had here. Written from the packets
 * that the app's MrimProtocol writes and reads (big-endian, 44-byte header): a redirector that
 * answers each connection with the "address:port" of the session server, and the session server,
 * which keeps accounts, contact lists, statuses and offline messages in memory and carries messages,
 * statuses, authorisations, microblog posts and voice calls between the accounts. It answers a call's
 * request for a relay with the relay's details (the voice engine of the tests, stubs/voip, uses none),
 * and can play an account's client calling, answering and hanging up, its engine answering the other's.
 */
package mrim;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MrimServer implements Closeable {

    static final int MAGIC = 0xDEADBEEF;
    static final Charset ANSI = Charset.forName("windows-1251");

    /** An account of the server. */
    public static class User {
        final String login, password;
        String nickname;
        public String firstName = "", lastName = "";
        public int status;
        final List<String> groups = new ArrayList<String>(Arrays.asList("General"));
        final List<Contact> contacts = new ArrayList<Contact>();
        /** Messages kept for the account while it is offline, by id. */
        final Map<Integer, String[]> offline = new LinkedHashMap<Integer, String[]>();
        /** SMS sent by the account: phone, text. */
        public final List<String[]> sms = new ArrayList<String[]>();
        /** Microblog posts of the account. */
        public final List<String> posts = new ArrayList<String>();
        /** The file offered to the account last: files ("name;size;..."), then the sender's addresses. */
        volatile String[] offer;

        public boolean offered() {
            return offer != null;
        }
        /** Whether the account's other client (logInElsewhere) is signed in: a later login logs it out. */
        public volatile boolean elsewhere;
        /** Who declined the file that the account's played client offered last (4135 with status 0). */
        public volatile String declinedBy;
        /** Where the account's played client waits for the addressee of its offer. */
        volatile ServerSocket files;
        /** Where the account's pushes go: the registration that its client gave last (4249), "" when it cleared it. */
        public volatile String push;
        /** The call offered to the account's played client: the caller, then the offer's data after the caller. */
        volatile Object[] call;
        /** The call data that the account's played client was sent: the command and the type of each. */
        public final List<int[]> callData = new ArrayList<int[]>();
        Session session;

        public boolean ringing() {
            return call != null;
        }

        /** Whether the played client was sent call data of the given command and type. */
        public synchronized boolean sent(int command, int type) {
            for (int[] data : callData) {
                if (data[0] == command && data[1] == type) {
                    return true;
                }
            }
            return false;
        }

        User(String login, String password, String nickname) {
            this.login = login;
            this.password = password;
            this.nickname = nickname;
        }
    }

    /** A contact list entry. */
    public static class Contact {
        public int flags, group;
        public final String login;
        public String nickname, phones = "";
        public boolean authorized;

        Contact(String login, String nickname, int group) {
            this.login = login;
            this.nickname = nickname;
            this.group = group;
        }
    }

    private final ServerSocket redirector, server;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Conferences: chat login, then the subject and the members' logins. */
    private final Map<String, List<String>> conferences = new LinkedHashMap<String, List<String>>();
    private int nextMessageId = 1;

    /** Listens for the redirector on the given port of this machine and for sessions on any free port. */
    public MrimServer(int redirectorPort) throws IOException {
        redirector = new ServerSocket(redirectorPort, 50, InetAddress.getLoopbackAddress());
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        accept(redirector, true);
        accept(server, false);
    }

    private void accept(final ServerSocket listener, final boolean redirect) {
        Thread thread = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    if (redirect) {
                        OutputStream out = socket.getOutputStream();
                        out.write((socket.getLocalAddress().getHostAddress() + ":" + server.getLocalPort()).getBytes());
                        socket.close();
                    } else {
                        Session session = new Session(socket);
                        new Thread(session::run, "mrim-session").start();
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }, "mrim-accept");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized User addUser(String login, String password, String nickname) {
        User user = new User(login, password, nickname);
        users.put(login, user);
        return user;
    }

    /** Puts a contact into the owner's list, authorised both ways. */
    public synchronized Contact addContact(String owner, String login, String nickname) {
        Contact contact = new Contact(login, nickname, 0);
        contact.authorized = true;
        users.get(owner).contacts.add(contact);
        return contact;
    }

    public synchronized User user(String login) {
        return users.get(login);
    }

    public synchronized Contact contact(String owner, String login) {
        for (Contact contact : users.get(owner).contacts) {
            if (contact.login.equals(login)) {
                return contact;
            }
        }
        return null;
    }

    /** The texts of the messages that wait for an offline account. */
    public synchronized List<String> offlineMessages(String login) {
        List<String> texts = new ArrayList<String>();
        for (String[] message : users.get(login).offline.values()) {
            texts.add(message[1]);
        }
        return texts;
    }

    /** The flags of the messages that wait for an offline account. */
    public synchronized List<Integer> offlineFlags(String login) {
        List<Integer> flags = new ArrayList<Integer>();
        for (String[] message : users.get(login).offline.values()) {
            flags.add(Integer.parseInt(message[2], 16));
        }
        return flags;
    }

    /** What another client of the account "from" does when it sends a message. */
    public synchronized void send(String from, String to, String text) throws IOException {
        deliver(from, to, 0, text);
    }

    /** The account's session, if it has one, is logged out (4115) and closed: the account has logged in elsewhere. */
    synchronized void logOut(User account) {
        Session old = account.session;
        account.session = null;
        account.elsewhere = false;
        if (old != null) {
            try {
                Packet p = new Packet(4115, 0);
                p.out.writeInt(0x10); // the reason: logged in from another place
                old.write(p);
                old.socket.close();
            } catch (IOException e) {
                // that client had gone already
            }
        }
    }

    /** What another client of the account does when it logs in: the account's session here is logged out. */
    public synchronized void logInElsewhere(String login) {
        logOut(users.get(login));
        users.get(login).elsewhere = true;
    }

    /** The subject and the members of a conference. */
    public synchronized List<String> conference(String chat) {
        return new ArrayList<String>(conferences.get(chat));
    }

    /** What a member's client does when it says something in a conference. */
    public synchronized void say(String from, String chat, String text) throws IOException {
        List<String> conference = conferences.get(chat);
        for (String member : conference.subList(1, conference.size())) {
            User target = users.get(member);
            if (member.equals(from) || target == null) {
                continue;
            }
            if (target.session == null) {
                target.offline.put(nextMessageId++, new String[] {chat, text, "400000"});
                continue;
            }
            Packet p = new Packet(4105, 0);
            p.out.writeInt(nextMessageId++);
            p.out.writeInt(0x400000);
            p.unicode(chat);
            p.ansi(text);
            p.out.writeInt(0);
            p.out.writeInt(0);
            p.ansi(conference.get(0));
            p.unicode(from);
            target.session.write(p);
        }
    }

    /**
     * What another client does when it offers a file: it tells the other account through the server
     * where it listens, and hands the file to the client that comes, greets it and asks for the file.
     */
    public synchronized void offerFile(String from, String to, String name, byte[] content) throws IOException {
        final ServerSocket files = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        users.get(from).files = files;
        users.get(from).declinedBy = null;
        Thread peer = new Thread(() -> {
            try (ServerSocket listener = files; Socket socket = listener.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                if (!word(in).startsWith("MRA_FT_HELLO ")) {
                    return;
                }
                out.write(("MRA_FT_HELLO " + from + "\0").getBytes(StandardCharsets.UTF_8));
                if (word(in).equals("MRA_FT_GET_FILE " + name)) {
                    out.write(content);
                    out.flush();
                }
                in.read(); // until the receiver closes
            } catch (IOException e) {
                // the receiver went away
            }
        }, "mrim-file-peer");
        peer.setDaemon(true);
        peer.start();
        ByteArrayOutputStream offer = new ByteArrayOutputStream();
        DataOutputStream block = new DataOutputStream(offer);
        byte[] list = (name + ";" + content.length + ";").getBytes(StandardCharsets.ISO_8859_1);
        block.writeInt(list.length);
        block.write(list);
        block.writeInt(0);
        byte[] address = (files.getInetAddress().getHostAddress() + ":" + files.getLocalPort() + ";").getBytes(StandardCharsets.UTF_8);
        block.writeInt(address.length);
        block.write(address);
        Packet p = new Packet(4134, 0);
        p.string(from);
        p.out.writeInt(nextMessageId++);
        p.out.writeInt(content.length);
        p.out.writeInt(offer.size());
        p.out.write(offer.toByteArray());
        users.get(to).session.write(p);
    }

    /**
     * What the client of an account does when it accepts the files offered to it: it connects to the
     * sender's first address, greets it, then asks for each file as soon as it has the one before;
     * it goes away once it has the given number of bytes of a file.
     */
    public Map<String, byte[]> receiveFiles(String login, int upTo) throws IOException {
        String[] offer;
        synchronized (this) {
            offer = users.get(login).offer;
        }
        if (offer == null) {
            return null;
        }
        String[] file = offer[0].split(";");
        String address = offer[1].split(";")[0];
        int colon = address.lastIndexOf(':');
        try (Socket socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)))) {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.write(("MRA_FT_HELLO " + login + "\0").getBytes(StandardCharsets.UTF_8));
            word(in);
            Map<String, byte[]> contents = new LinkedHashMap<String, byte[]>();
            for (int i = 0; i + 1 < file.length; i += 2) {
                out.write(("MRA_FT_GET_FILE " + file[i] + "\0").getBytes(StandardCharsets.UTF_8));
                byte[] content = new byte[Math.min(upTo, Integer.parseInt(file[i + 1]))];
                in.readFully(content);
                contents.put(file[i], content);
            }
            return contents;
        }
    }

    private final java.util.Random random = new java.util.Random();

    /** Carries a call's offer (4185) or data (4192) to the other account, or to its played client. */
    synchronized void carryCall(String from, String to, int command, byte[] rest) throws IOException {
        User target = users.get(to);
        if (target == null) {
            return;
        }
        if (target.session != null) {
            Packet p = new Packet(command, 0);
            p.string(from);
            p.out.write(rest);
            target.session.write(p);
        } else if (command == 4185) {
            target.call = new Object[] {from, rest};
        } else {
            DataInputStream data = new DataInputStream(new java.io.ByteArrayInputStream(rest));
            int cmd = data.readInt();
            data.skipBytes(16); // call, 8, length, 4
            data.skipBytes(data.readInt()); // the voice id
            data.skipBytes(data.readInt()); // the session
            data.readInt();
            int type = data.readInt();
            synchronized (target) {
                target.callData.add(new int[] {cmd, type});
            }
            if (type == 3) { // the other engine has started: the played one answers it
                callData(to, from, 1, 3, voip.ShadowVoIP.GREETING);
            }
        }
    }

    /** Call data (4192) from a played client: a command of the given type, for the call that it is in. */
    synchronized void callData(String from, String to, int cmd, int type, byte[] extra) throws IOException {
        Object[] call = users.get(from).call;
        DataInputStream offer = new DataInputStream(new java.io.ByteArrayInputStream((byte[]) call[1]));
        int id = offer.readInt();
        offer.skipBytes(12);
        offer.skipBytes(offer.readInt());
        byte[] session = new byte[offer.readInt()];
        offer.readFully(session);
        Packet p = new Packet(4192, 0);
        p.string(from);
        p.out.writeInt(cmd);
        p.out.writeInt(id);
        p.out.writeInt(8);
        p.bytes(callBlock(session, type, extra));
        users.get(to).session.write(p);
    }

    /** The block of a call's offer or data: its voice id (0) and session, then its type and the type's data. */
    static byte[] callBlock(byte[] session, int type, byte[] data) throws IOException {
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(block);
        out.writeInt(4);
        out.writeInt(4);
        out.writeInt(0);
        out.writeInt(session.length);
        out.write(session);
        out.writeInt(4);
        out.writeInt(type);
        out.writeInt(data.length);
        out.write(data);
        return block.toByteArray();
    }

    /** What an account's client does when it calls another account: it offers the call with a new session. */
    public synchronized void call(String from, String to) throws IOException {
        byte[] session = new byte[16];
        random.nextBytes(session);
        ByteArrayOutputStream details = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(details);
        out.writeInt(5);
        for (byte[] item : new byte[][] {session, session, RELAY.getBytes(StandardCharsets.UTF_8),
                ("UDP:" + RELAY).getBytes(StandardCharsets.UTF_8), ("TCP:" + RELAY).getBytes(StandardCharsets.UTF_8)}) {
            out.writeInt(item.length);
            out.write(item);
        }
        byte[] block = callBlock(session, 1, details.toByteArray());
        ByteArrayOutputStream offer = new ByteArrayOutputStream();
        out = new DataOutputStream(offer);
        out.writeInt(random.nextInt());
        out.writeInt(8);
        out.writeInt(block.length);
        out.write(block);
        users.get(from).call = new Object[] {to, offer.toByteArray()};
        carryCall(from, to, 4185, offer.toByteArray());
    }

    /** What the played client does when it answers the call offered to it. */
    public void answerCall(String login) throws IOException {
        callData(login, (String) users.get(login).call[0], 1, 1, new byte[0]);
    }

    /** What the played client does when it hangs up. */
    public void hangUp(String login) throws IOException {
        callData(login, (String) users.get(login).call[0], 0, 1, new byte[0]);
    }

    /** The relay that a call's request is told of: this machine (the engine of the tests uses none). */
    static final String RELAY = "127.0.0.1:3478";

    /** Reads up to a NUL. */
    private static String word(DataInputStream in) throws IOException {
        StringBuilder word = new StringBuilder();
        for (int c = in.read(); c > 0; c = in.read()) {
            word.append((char) c);
        }
        return word.toString();
    }

    /** What another client does when it wakes a contact up. */
    public synchronized void wakeUp(String from, String to) throws IOException {
        deliver(from, to, 0x4000, "");
    }

    /**
     * What another client does when it adds a contact: the contact goes into its list, not yet
     * authorised, and the other account is asked for authorisation.
     */
    public synchronized void addAndAsk(String owner, String login, String nickname, String text) throws IOException {
        Contact contact = new Contact(login, nickname, 0);
        users.get(owner).contacts.add(contact);
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(block);
        out.writeInt(2);
        for (String part : new String[] {users.get(owner).nickname, text}) {
            byte[] bytes = part.getBytes(ANSI);
            out.writeInt(bytes.length);
            out.write(bytes);
        }
        deliver(owner, login, 8, Base64.getEncoder().encodeToString(block.toByteArray()));
    }

    /** What another client does when it posts to its microblog: whoever lists it is told. */
    public synchronized void post(String login, String text) throws IOException {
        User author = users.get(login);
        author.posts.add(text);
        for (User other : users.values()) {
            if (other.session != null && other != author && contactOf(other, login) != null) {
                Packet p = new Packet(4195, 0);
                p.out.writeInt(0);
                p.unicode(login);
                p.out.writeLong(author.posts.size());
                p.out.writeInt((int) (System.currentTimeMillis() / 1000));
                p.ansi(text);
                p.ansi("");
                other.session.write(p);
            }
        }
    }

    /** What another client does when it sets its status: the server tells whoever lists it. */
    public synchronized void setStatus(String login, int status) throws IOException {
        users.get(login).status = status;
        for (User user : users.values()) {
            if (user.session != null && contactOf(user, login) != null) {
                Packet p = new Packet(4111, 0);
                p.out.writeInt(status);
                p.string("status_" + status);
                p.ansi("");
                p.ansi("");
                p.unicode(login);
                p.out.writeInt(0);
                p.unicode("");
                user.session.write(p);
            }
        }
    }

    private Contact contactOf(User user, String login) {
        for (Contact contact : user.contacts) {
            if (contact.login.equals(login)) {
                return contact;
            }
        }
        return null;
    }

    private void deliver(String from, String to, int flags, String text) throws IOException {
        deliver(from, to, flags, text, new byte[0]);
    }

    private void deliver(String from, String to, int flags, String text, byte[] rtf) throws IOException {
        User target = users.get(to);
        if (target == null) {
            return;
        }
        int id = nextMessageId++;
        if (target.session != null) {
            Packet p = new Packet(4105, 0);
            p.out.writeInt(id);
            p.out.writeInt(flags);
            p.unicode(from);
            if ((flags & 0x200008) != 0) {
                p.bytes(text.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                p.ansi(text);
            }
            if ((flags & 0x80) != 0) {
                p.bytes(rtf);
            }
            target.session.write(p);
        } else {
            target.offline.put(id, new String[] {from, text, Integer.toHexString(flags)});
        }
    }

    @Override
    public void close() throws IOException {
        redirector.close();
        server.close();
        synchronized (this) {
            for (User user : users.values()) {
                if (user.session != null) {
                    user.session.socket.close();
                }
            }
        }
    }

    /** A packet being written: the header is added when it is sent. */
    static class Packet {
        final int command, sequence;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Packet(int command, int sequence) {
            this.command = command;
            this.sequence = sequence;
        }

        void bytes(byte[] data) throws IOException {
            out.writeInt(data.length);
            out.write(data);
        }

        void string(String text) throws IOException {
            bytes(text.getBytes(StandardCharsets.UTF_8));
        }

        void ansi(String text) throws IOException {
            bytes(text.getBytes(ANSI));
        }

        void unicode(String text) throws IOException {
            bytes(text.getBytes(StandardCharsets.UTF_16LE));
        }
    }

    /** One logged-in or logging-in client. */
    class Session {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        User user;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void write(Packet p) throws IOException {
            byte[] body = p.bytes.toByteArray();
            out.writeInt(MAGIC);
            out.writeInt(65558);
            out.writeInt(p.sequence);
            out.writeInt(p.command);
            out.writeInt(body.length);
            out.write(new byte[24]);
            out.write(body);
            out.flush();
        }

        void run() {
            try {
                while (true) {
                    if (in.readInt() != MAGIC) {
                        throw new IOException("bad magic");
                    }
                    in.readInt();
                    int sequence = in.readInt();
                    int command = in.readInt();
                    byte[] body = new byte[in.readInt()];
                    in.skipBytes(24);
                    in.readFully(body);
                    synchronized (MrimServer.this) {
                        try {
                            handle(sequence, command, new DataInputStream(new java.io.ByteArrayInputStream(body)));
                        } catch (java.io.EOFException | RuntimeException e) {
                            // a packet of a form this stand-in doesn't read: skipped
                        }
                    }
                }
            } catch (IOException e) {
                synchronized (MrimServer.this) {
                    if (user != null && user.session == this) {
                        user.session = null;
                    }
                }
            }
        }

        byte[] bytes(DataInputStream data) throws IOException {
            byte[] bytes = new byte[data.readInt()];
            data.readFully(bytes);
            return bytes;
        }

        String string(DataInputStream data) throws IOException {
            return new String(bytes(data), StandardCharsets.UTF_8);
        }

        String unicode(DataInputStream data) throws IOException {
            return new String(bytes(data), StandardCharsets.UTF_16LE);
        }

        void handle(int sequence, int command, DataInputStream data) throws IOException {
            switch (command) {
                case 4097: { // hello: answer with the ping interval
                    Packet p = new Packet(4098, sequence);
                    p.out.writeInt(30);
                    write(p);
                    break;
                }
                case 4216:
                    login(sequence, data);
                    break;
                case 4104: { // message
                    int flags = data.readInt();
                    String to = string(data);
                    String text = unicode(data);
                    if ((flags & 4) == 0) {
                        Packet ack = new Packet(4114, sequence);
                        ack.out.writeInt(users.containsKey(to) || conferences.containsKey(to) ? 0 : 0x8001);
                        write(ack);
                    }
                    List<String> conference = conferences.get(to);
                    if (conference != null) {
                        if ((flags & 0x400) != 0) { // a typing notice
                            break;
                        }
                        if ((flags & 0x400080) == 0) {
                            say(user.login, to, text);
                            break;
                        }
                        bytes(data);
                        data.readInt();
                        int type = data.readInt();
                        if (type == 1) { // the members, answered under the request's number
                            Packet p = new Packet(4105, sequence);
                            p.out.writeInt(sequence);
                            p.out.writeInt(0x400000);
                            p.unicode(to);
                            p.ansi("");
                            p.out.writeInt(0);
                            p.out.writeInt(2);
                            p.ansi(conference.get(0));
                            p.out.writeInt(0);
                            p.out.writeInt(conference.size() - 1);
                            for (String member : conference.subList(1, conference.size())) {
                                p.unicode(member);
                            }
                            write(p);
                        } else if (type == 3 || type == 8) { // people added (3) or removed (8)
                            data.readInt();
                            for (int count = data.readInt(); count > 0; count--) {
                                String member = string(data);
                                conference.remove(member);
                                if (type == 3) {
                                    conference.add(member);
                                }
                            }
                        }
                        break;
                    }
                    deliver(user.login, to, flags, text, data.available() >= 4 ? bytes(data) : new byte[0]);
                    break;
                }
                case 4126: { // an offline message has been read
                    int id = data.readInt();
                    user.offline.remove(id);
                    break;
                }
                case 4130: { // own status
                    int status = data.readInt();
                    setStatus(user.login, status);
                    break;
                }
                case 4121: { // add a contact, or create a conference
                    int flags = data.readInt();
                    int group = data.readInt();
                    String login = string(data);
                    String nickname = unicode(data);
                    Packet p = new Packet(4122, sequence);
                    if ((flags & 0x80) != 0) {
                        data.skipBytes(20);
                        List<String> conference = new ArrayList<String>(Arrays.asList(nickname, user.login));
                        for (int count = data.readInt(); count > 0; count--) {
                            conference.add(string(data));
                        }
                        String chat = (conferences.size() + 1) + "@chat.agent";
                        conferences.put(chat, conference);
                        Contact contact = new Contact(chat, nickname, 0);
                        contact.flags = 0x80;
                        user.contacts.add(contact);
                        p.out.writeInt(0);
                        p.out.writeInt(20 + user.contacts.size());
                        p.string(chat);
                    } else if (users.containsKey(login) && contactOf(user, login) == null) {
                        Contact contact = new Contact(login, nickname, group);
                        contact.flags = flags;
                        user.contacts.add(contact);
                        p.out.writeInt(0);
                        p.out.writeInt(20 + user.contacts.size());
                    } else {
                        p.out.writeInt(users.containsKey(login) ? 2 : 4);
                    }
                    write(p);
                    break;
                }
                case 4123: { // change or delete a contact
                    data.readInt();
                    int flags = data.readInt();
                    int group = data.readInt();
                    Contact contact = contactOf(user, string(data));
                    Packet p = new Packet(4124, sequence);
                    if (contact == null) {
                        p.out.writeInt(1);
                    } else if ((flags & 1) != 0) {
                        user.contacts.remove(contact);
                        if (conferences.containsKey(contact.login)) {
                            conferences.get(contact.login).remove(user.login);
                        }
                        p.out.writeInt(0);
                    } else {
                        contact.flags = flags;
                        contact.group = group;
                        contact.nickname = unicode(data);
                        contact.phones = string(data);
                        if (conferences.containsKey(contact.login)) {
                            conferences.get(contact.login).set(0, contact.nickname);
                        }
                        p.out.writeInt(0);
                    }
                    write(p);
                    break;
                }
                case 4128: { // authorise a contact: the contact is told
                    User other = users.get(string(data));
                    if (other != null) {
                        Contact mine = contactOf(other, user.login);
                        if (mine != null) {
                            mine.authorized = true;
                        }
                        if (other.session != null) {
                            Packet p = new Packet(4129, 0);
                            p.string(user.login);
                            other.session.write(p);
                        }
                    }
                    break;
                }
                case 4137:
                    search(sequence, data);
                    break;
                case 4134: { // a file offer: kept for the addressee
                    User target = users.get(string(data));
                    data.readInt();
                    data.readInt();
                    data.readInt();
                    String files = unicode(data);
                    string(data);
                    String addresses = string(data);
                    if (target != null) {
                        target.offer = new String[] {files, addresses};
                    }
                    break;
                }
                case 4135: { // the answer to a file offer: passed on, or, declined (0), told to a played client
                    int status = data.readInt();
                    User sender = users.get(string(data));
                    byte[] rest = new byte[data.available()];
                    data.readFully(rest);
                    if (sender != null && sender.session != null) {
                        Packet p = new Packet(4135, 0);
                        p.out.writeInt(status);
                        p.string(user.login);
                        p.out.write(rest);
                        sender.session.write(p);
                    } else if (sender != null && status == 0 && sender.files != null) {
                        sender.declinedBy = user.login;
                        sender.files.close();
                    }
                    break;
                }
                case 4247: { // a call is to be made: the details of the relay that is to carry it
                    Packet p = new Packet(4248, sequence);
                    byte[] session = new byte[16];
                    byte[] key = new byte[16];
                    random.nextBytes(session);
                    random.nextBytes(key);
                    p.bytes(session);
                    p.bytes(key);
                    p.string(RELAY);
                    p.string("UDP:" + RELAY);
                    p.string("TCP:" + RELAY);
                    write(p);
                    break;
                }
                case 4185: // a call offered
                case 4192: { // a call's data
                    String to = string(data);
                    byte[] rest = new byte[data.available()];
                    data.readFully(rest);
                    carryCall(user.login, to, command, rest);
                    break;
                }
                case 4249: { // where the account's pushes go: application, "platform:registration id", settings
                    string(data);
                    user.push = string(data);
                    break;
                }
                case 4153: { // SMS
                    data.readInt();
                    user.sms.add(new String[] {string(data), unicode(data)});
                    Packet p = new Packet(4160, sequence);
                    p.out.writeInt(1);
                    write(p);
                    break;
                }
                case 4196: { // microblog post: shown to whoever lists the author, 200 when done
                    data.readInt();
                    post(user.login, unicode(data));
                    Packet p = new Packet(4160, sequence);
                    p.out.writeInt(200);
                    write(p);
                    break;
                }
                default: // ping, capabilities, receipts and push registration need no answer
                    break;
            }
        }

        void login(int sequence, DataInputStream data) throws IOException {
            User account = users.get(string(data));
            byte[] digest = bytes(data);
            boolean valid;
            try {
                valid = account != null && Arrays.equals(digest,
                        MessageDigest.getInstance("MD5").digest(account.password.getBytes(StandardCharsets.UTF_8)));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            if (!valid) {
                Packet p = new Packet(4101, sequence);
                p.string("Invalid login");
                write(p);
                return;
            }
            user = account;
            logOut(account);
            account.session = this;
            account.status = 1;
            write(new Packet(4100, sequence));
            Packet roster = new Packet(4151, 0);
            roster.out.writeInt(0);
            roster.out.writeInt(account.groups.size());
            roster.string("us");
            roster.string("uussuussssus");
            for (String group : account.groups) {
                roster.out.writeInt(0);
                roster.ansi(group);
            }
            for (Contact contact : account.contacts) {
                User other = users.get(contact.login);
                roster.out.writeInt(contact.flags);
                roster.out.writeInt(contact.group);
                roster.unicode(contact.login);
                roster.unicode(contact.nickname);
                roster.out.writeInt(contact.authorized ? 0 : 1);
                roster.out.writeInt(other != null && other.session != null ? other.status : 0);
                roster.string(contact.phones);
                roster.string("");
                roster.ansi("");
                roster.ansi("");
                roster.out.writeInt(0);
                roster.string("");
            }
            write(roster);
            SimpleDateFormat date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US);
            for (Map.Entry<Integer, String[]> message : account.offline.entrySet()) {
                String[] m = message.getValue();
                Packet p = new Packet(4125, 0);
                p.out.writeInt(message.getKey());
                p.out.writeInt(0);
                p.string("From: " + m[0] + "\nDate: " + date.format(new Date()) + "\nX-MRIM-Flags: " + m[2]
                        + "\nContent-Type: text/plain; charset=UTF-16LE\n\n"
                        + Base64.getEncoder().encodeToString(m[1].getBytes(StandardCharsets.UTF_16LE)));
                write(p);
            }
        }

        /** Finds accounts by login and domain, or by nickname, and answers with their profiles. */
        void search(int sequence, DataInputStream data) throws IOException {
            String username = null, domain = null, nickname = null;
            while (data.available() > 0) {
                int field = data.readInt();
                if (field == 0) {
                    username = string(data);
                } else if (field == 1) {
                    domain = string(data);
                } else if (field == 2) {
                    nickname = unicode(data);
                } else {
                    bytes(data);
                }
            }
            List<User> found = new ArrayList<User>();
            for (User user : users.values()) {
                if ((username == null || user.login.equals(username + "@" + domain))
                        && (nickname == null || user.nickname.contains(nickname))) {
                    found.add(user);
                }
            }
            Packet p = new Packet(4136, sequence);
            p.out.writeInt(found.isEmpty() ? 0 : 1);
            if (!found.isEmpty()) {
                String[] fields = {"Username", "Domain", "Nickname", "FirstName", "LastName", "mrim_status"};
                p.out.writeInt(fields.length);
                p.out.writeInt(found.size());
                p.out.writeInt((int) (System.currentTimeMillis() / 1000));
                for (String field : fields) {
                    p.unicode(field);
                }
                for (User user : found) {
                    int at = user.login.indexOf('@');
                    p.string(user.login.substring(0, at));
                    p.string(user.login.substring(at + 1));
                    p.ansi(user.nickname);
                    p.ansi(user.firstName);
                    p.ansi(user.lastName);
                    p.string(Integer.toHexString(user.session != null ? user.status : 0));
                }
            }
            write(p);
        }
    }
}
