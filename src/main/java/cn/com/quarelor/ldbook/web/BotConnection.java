package cn.com.quarelor.ldbook.web;

import android.provider.Settings;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.push.SocketListener;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.SM4Tool;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP link to the IM server. connect opens the socket to the given host and the port of the
 * login settings, starts the OutputThread for the outgoing queue and a reader thread, and logs in
 * (UserLogin3). Each frame both ways is a 4-byte length and the payload (SM4 encoded when the app
 * is set to encode). The reader hands each server frame to Method.Dispatch; when the link breaks
 * or stays silent for READ_TIMEOUT without close() it tells the SocketListener (disConnectIM,
 * then reConnect). A failed connect is reported as disConnectIM.
 */
public class BotConnection {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    /** The server answers each 30 s heartbeat, so a link silent for this long is dead. */
    private static final int READ_TIMEOUT = 90 * 1000;

    private Socket socket;
    private BufferedOutputStream bwriter;
    private Queue outQueue = new Queue();
    private OutputThread outputThread;
    private Thread inputThread;
    private volatile boolean closed = true;

    public void connect(String host, final SocketListener listener, final IReceiveCallback callback,
                        boolean isLoginFlag) {
        close();
        final Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, MyApp.getInstance().getSocketPort()), CONNECT_TIMEOUT);
            s.setSoTimeout(READ_TIMEOUT);
            synchronized (this) {
                socket = s;
                bwriter = new BufferedOutputStream(s.getOutputStream());
                closed = false;
                outQueue = new Queue();
                outputThread = new OutputThread(outQueue, this);
                outputThread.start();
            }
        } catch (Exception e) {
            Logger.e("IM connect failed: " + e.getMessage());
            try {
                s.close();
            } catch (IOException ignored) {
            }
            listener.disConnectIM();
            return;
        }
        inputThread = new Thread("BotConnection-Input") {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        int len = in.readInt();
                        byte[] frame = new byte[len];
                        in.readFully(frame);
                        try {
                            if (MyApp.getInstance().isEncode()) {
                                frame = SM4Tool.decode(frame, frame.length);
                            }
                            if (!Method.Dispatch(frame, callback)) {
                                Logger.w("IM frame with unknown id");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        }
                    }
                } catch (IOException e) {
                    // the link broke, or close() shut it
                }
                boolean dropped;
                synchronized (BotConnection.this) {
                    dropped = socket == s && !closed;
                }
                if (dropped) {
                    Logger.w("== IM link dropped --> disConnectIM, reConnect ==");
                    listener.disConnectIM();
                    listener.reConnect();
                }
            }
        };
        inputThread.start();
        Method.IntList departments = new Method.IntList();
        sendMessage(SendRequest.UserLogin3(MyApp.getInstance().getAccount().getUserid(),
                Method.TerminalType.TerminalType_Android,
                Settings.Secure.getString(MyApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID),
                departments, isLoginFlag));
    }

    /** Queues a request frame; it is dropped while there is no link. */
    public synchronized void sendMessage(byte[] data) {
        if (!closed && data != null) {
            outQueue.add(data);
        }
    }

    /** Called by the OutputThread for each queued frame. */
    void sendRawLine(byte[] data) {
        BufferedOutputStream w = bwriter;
        if (w != null) {
            OutputThread.sendRawLine(w, data);
        }
    }

    public synchronized void close() {
        closed = true;
        if (outputThread != null) {
            outputThread.close();
            outputThread = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        bwriter = null;
    }

    public synchronized boolean isConnected() {
        return socket != null && !closed && socket.isConnected();
    }
}
