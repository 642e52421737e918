/*
 * Stand-in for the ICQ file-transfer proxy (ars.icq.com:5190), which can't be had here. Written from
 * what the app's FileTransfer and DirectConnection send and read: a client opens a session with "init
 * send" (command 2) and is told the session's number and the proxy's address (command 3); the other
 * client joins it with "init receive" (command 4), giving that number; both are told "ready" (command
 * 5), and from then on the proxy passes the bytes between them. It listens on the address that
 * ars.icq.com has in the hosts file (127.0.0.2, as login.icq.com holds port 5190 on 127.0.0.1).
 */
package icq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileProxy implements Closeable {

    private final ServerSocket server;
    /** Sessions opened with "init send" that nobody has joined yet, by number. */
    private final Map<Integer, Socket> waiting = new LinkedHashMap<Integer, Socket>();
    private final List<Socket> sockets = new ArrayList<Socket>();
    private int next = 4000;

    public FileProxy(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("ars.icq.com"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    synchronized (this) {
                        sockets.add(socket);
                    }
                    Thread session = new Thread(() -> session(socket), "icq proxy session");
                    session.setDaemon(true);
                    session.start();
                }
            } catch (IOException closed) {
                // the proxy was closed
            }
        }, "icq proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Reads the client's first packet: a new session is answered with its number, a join makes both ready. */
    private void session(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] packet = new byte[in.readUnsignedShort()];
            in.readFully(packet);
            DataInputStream body = new DataInputStream(new ByteArrayInputStream(packet));
            body.readUnsignedShort(); // 0x044A
            int command = body.readUnsignedShort();
            body.readInt();
            body.readUnsignedShort();
            body.skipBytes(body.readUnsignedByte()); // the client's screen name
            if (command == 2) {
                int number;
                synchronized (this) {
                    number = next++;
                    waiting.put(number, socket);
                }
                ByteArrayOutputStream address = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(address);
                out.writeShort(number);
                out.write(server.getInetAddress().getAddress());
                send(socket, 3, address.toByteArray());
            } else if (command == 4) {
                Socket sender;
                synchronized (this) {
                    sender = waiting.remove(body.readUnsignedShort());
                }
                if (sender == null) {
                    socket.close();
                    return;
                }
                send(sender, 5, new byte[0]);
                send(socket, 5, new byte[0]);
                pipe(sender, socket);
                pipe(socket, sender);
            } else {
                socket.close();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void send(Socket socket, int command, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeShort(10 + data.length);
        out.writeShort(0x044A);
        out.writeShort(command);
        out.writeInt(0);
        out.writeShort(0);
        out.write(data);
        out.flush();
    }

    /** Passes what one client sends to the other until it closes. */
    private static void pipe(Socket from, Socket to) {
        Thread pipe = new Thread(() -> {
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                byte[] buffer = new byte[4096];
                for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                    out.write(buffer, 0, read);
                    out.flush();
                }
                to.shutdownOutput();
            } catch (IOException e) {
                // one side went away
            }
        }, "icq proxy pipe");
        pipe.setDaemon(true);
        pipe.start();
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (this) {
            for (Socket socket : sockets) {
                socket.close();
            }
        }
    }
}
