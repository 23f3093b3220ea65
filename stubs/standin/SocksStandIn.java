package standin;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in (not a real proxy) that brings the fixed hosts and IPs the code names to the stand-in
 * servers on this machine: a SOCKS5 server on a free loopback port, made the JVM's SOCKS proxy
 * ({@code socksProxyHost}/{@code socksProxyPort}), which every plain socket and the HTTP clients
 * without a proxy of their own honour. Each CONNECT, whatever its host, is relayed to the IM
 * stand-in when its port is the IM stand-in's port, else to the HTTP stand-in. Loopback targets
 * (the stand-ins' own addresses) don't come here: the JVM's default non-proxy hosts exclude them.
 * Host names are mapped to loopback by the hosts file {@code stubs/standin/hosts}
 * ({@code -Djdk.net.hosts.file}), so that clients resolving a name first still reach here.
 */
public final class SocksStandIn {

    private static SocksStandIn running;
    private final ServerSocket server;
    private final int httpPort;
    private final int imPort;

    private SocksStandIn(int httpPort, int imPort) throws Exception {
        this.httpPort = httpPort;
        this.imPort = imPort;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the relay once per JVM and makes it the JVM's SOCKS proxy; imPort 0 when there is no IM stand-in. */
    public static synchronized SocksStandIn start(int httpPort, int imPort) throws Exception {
        if (running == null) {
            SocksStandIn s = new SocksStandIn(httpPort, imPort);
            Thread accept = new Thread(s::accept, "socks-stand-in");
            accept.setDaemon(true);
            accept.start();
            running = s;
        }
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(running.server.getLocalPort()));
        return running;
    }

    private void accept() {
        while (true) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> relay(client), "socks-relay");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            // greeting: version 5, the methods offered; "no authentication" is chosen
            if (in.readUnsignedByte() != 5) {
                client.close();
                return;
            }
            in.skipBytes(in.readUnsignedByte());
            out.write(new byte[]{5, 0});
            // request: version, command (1 = CONNECT), reserved, address type, address, port
            in.readUnsignedByte();
            int command = in.readUnsignedByte();
            in.readUnsignedByte();
            int type = in.readUnsignedByte();
            in.skipBytes(type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte());
            int port = in.readUnsignedShort();
            if (command != 1) {
                out.write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                client.close();
                return;
            }
            Socket target = new Socket(java.net.Proxy.NO_PROXY);
            target.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    imPort != 0 && port == imPort ? imPort : httpPort));
            out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            Thread ahead = new Thread(() -> pipe(client, target), "socks-relay-ahead");
            ahead.setDaemon(true);
            ahead.start();
            pipe(target, client);
            target.close();
            client.close();
        } catch (Exception e) {
            try {
                client.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Copies from one socket to the other until end of stream, then ends the other's output. */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (Exception ignored) {
            // the other side closed
        }
    }
}
