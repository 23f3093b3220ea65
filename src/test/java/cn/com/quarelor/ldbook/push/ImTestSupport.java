package cn.com.quarelor.ldbook.push;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.web.IReceiveCallback;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import standin.ImStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the IM connection: plays the system's part for the socket service (Robolectric
 * neither creates nor binds services by itself) and gives a second IM user as a scripted client
 * that speaks through the app's own SendRequest and Method classes.
 */
public final class ImTestSupport {

    private ImTestSupport() {
    }

    public static ImStandIn im() throws Exception {
        return ImStandIn.start();
    }

    /**
     * Creates the AutostartServer the way the system would once the app asks for it, and hands
     * its binder to whoever binds it. Call before logging in.
     */
    public static ServiceController<AutostartServer> prepareService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(AutostartServer.class.getName()).setPackage(app.getPackageName());
        ServiceController<AutostartServer> service = Robolectric.buildService(AutostartServer.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AutostartServer.class),
                service.get().onBind(intent));
        return service;
    }

    /** Checks that the app asked to start the socket service and runs its start command. */
    public static void runStartedService(ServiceController<AutostartServer> service) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the app started no service", started);
        assertEquals(AutostartServer.class.getName(), started.getAction());
        service.withIntent(started).startCommand(0, 1);
    }

    /**
     * Logs the seeded user in through LoginActivity with the socket service prepared and started,
     * and waits until the app is connected to the IM stand-in; returns the service.
     */
    public static ServiceController<AutostartServer> loginConnected(long timeoutMs) throws Exception {
        ServiceController<AutostartServer> service = prepareService();
        TestSupport.login();
        runStartedService(service);
        assertTrue("not connected", TestSupport.waitFor(() -> MyApp.getInstance().isConnected(), timeoutMs));
        return service;
    }

    /**
     * Closes the app's IM connection and destroys the service (nothing when there is none). It waits
     * until the connection's reader has handed on its last frame and runs the main looper, so that the
     * events that frame posts run in this test, not dropped with Robolectric's queue when it ends
     * (TestSupport.start frees the EventBus poster that such a drop leaves stuck).
     */
    public static void disconnect(ServiceController<AutostartServer> service) {
        if (service != null) {
            service.get().disConnectIM();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if ("BotConnection-Input".equals(t.getName())) {
                    TestSupport.waitFor(() -> !t.isAlive(), 10000);
                }
            }
            service.destroy();
            TestSupport.waitFor(() -> true, 0);
        }
    }

    /** Waits (running the main looper) until the stand-in has got the request from the user. */
    public static boolean waitForRequest(ImStandIn im, String request, String userId, int count) {
        final String entry = request + " from " + userId;
        return TestSupport.waitFor(() -> Collections.frequency(new ArrayList<>(im.received), entry) >= count, 15000);
    }

    /** A second IM user on a plain socket; records each callback it gets as "Name|arg|arg...". */
    public static final class ScriptedClient {
        private final Socket socket;
        private final DataOutputStream out;
        public final List<String> got = Collections.synchronizedList(new ArrayList<String>());

        public ScriptedClient(ImStandIn im, String userId) throws IOException {
            this(im, userId, Method.TerminalType.TerminalType_PC, "pc-" + userId);
        }

        /** Logs in as the user from a device of the given terminal type. */
        public ScriptedClient(ImStandIn im, String userId, Method.TerminalType terminal, String deviceId)
                throws IOException {
            socket = new Socket(im.host(), im.port());
            out = new DataOutputStream(socket.getOutputStream());
            final IReceiveCallback recorder = (IReceiveCallback) Proxy.newProxyInstance(
                    IReceiveCallback.class.getClassLoader(), new Class[]{IReceiveCallback.class},
                    (proxy, m, args) -> {
                        StringBuilder b = new StringBuilder(m.getName());
                        for (Object a : args == null ? new Object[0] : args) {
                            b.append('|').append(a);
                        }
                        got.add(b.toString());
                        return null;
                    });
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        byte[] frame = new byte[in.readInt()];
                        in.readFully(frame);
                        Method.Dispatch(frame, recorder);
                    }
                } catch (Exception closed) {
                    // socket closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            send(SendRequest.UserLogin3(userId, terminal, deviceId, new Method.IntList(), false));
        }

        public void send(byte[] request) throws IOException {
            synchronized (out) {
                out.writeInt(request.length);
                out.write(request);
                out.flush();
            }
        }

        /** Waits until a callback starting with the given text has come. */
        public String await(String prefix) {
            final String[] found = new String[1];
            TestSupport.waitFor(() -> {
                for (String g : new ArrayList<>(got)) {
                    if (g.startsWith(prefix)) {
                        found[0] = g;
                        return true;
                    }
                }
                return false;
            }, 15000);
            return found[0];
        }

        public void close() throws IOException {
            socket.close();
        }

        public static Method.FontInfo font() {
            Method.FontInfo f = new Method.FontInfo();
            f.szFontType = "";
            f.fontSize = 9;
            f.fontColor = 0;
            return f;
        }

        public static Method.StrList list(String... ids) {
            Method.StrList l = new Method.StrList();
            l.addAll(Arrays.asList(ids));
            return l;
        }
    }
}
