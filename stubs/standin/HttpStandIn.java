package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's HTTP backend (not the real server): a small in-memory HTTP server on a
 * free loopback port. Each area of the app has the paths its screens call in a routes class of its
 * own in this package, named in {@link #ROUTES}; a route computes its answer from the request and
 * the data its class keeps in memory. Clients reach it through a front on its port that takes a request
 * line holding raw UTF-8, as a device's server does (see {@link #front()}).
 */
public final class HttpStandIn {

    /** Routes classes, one an area of the app; each has {@code public static void install(HttpStandIn s)}. */
    private static final String[] ROUTES = {"LoginRoutes", "MainRoutes", "ChatRoutes",
            "GroupRoutes", "ContactRoutes", "NoticeRoutes", "WorkGroupRoutes", "AppRoutes",
            "ToolRoutes", "OaRoutes", "PdfRoutes", "FileRoutes", "DynamicRoutes"};

    public interface Route {
        /** Returns a String, a JSON value (its toString is sent) or a byte[]. */
        Object handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        /** Uploaded files by field name, every file of a name in the order sent. */
        public final Map<String, List<byte[]>> files = new LinkedHashMap<String, List<byte[]>>();
        public byte[] body = new byte[0];

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** The first file uploaded under the name, or null. */
        public byte[] file(String name) {
            List<byte[]> all = files.get(name);
            return all == null ? null : all.get(0);
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }
    }

    private static HttpStandIn running;
    private final HttpServer server;
    private final ServerSocket front;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();

    private HttpStandIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the server once per JVM, with every routes class installed. */
    public static synchronized HttpStandIn start() throws Exception {
        if (running == null) {
            HttpStandIn s = new HttpStandIn();
            for (String routes : ROUTES) {
                Class.forName("standin." + routes).getMethod("install", HttpStandIn.class).invoke(null, s);
            }
            s.server.start();
            daemon(s::front, null, null);
            running = s;
        }
        return running;
    }

    public int port() {
        return front.getLocalPort();
    }

    /** "127.0.0.1:port" */
    public String hostPort() {
        return "127.0.0.1:" + port();
    }

    /** "http://127.0.0.1:port/" */
    public String baseUrl() {
        return "http://" + hostPort() + "/";
    }

    /**
     * Registers a route: the request whose path is exactly the key (a key ending in "/*", every path
     * under it) goes to it.
     */
    public void route(String key, Route route) {
        routes.put(key, route);
    }

    private interface Job {
        void run() throws Exception;
    }

    /**
     * The front on the public port: relays each connection to the JDK server, with the non-ASCII bytes
     * of each request line (raw UTF-8 in an address, as a client may send it) percent-encoded, as the JDK
     * server answers 400 to them before any route; the routes see the decoded names.
     */
    private void front() throws Exception {
        while (true) {
            Socket client = front.accept();
            Socket back = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
            daemon(() -> copy(back.getInputStream(), client.getOutputStream(), -1), client, back);
            daemon(() -> requests(new BufferedInputStream(client.getInputStream()), back.getOutputStream()), client, back);
        }
    }

    /** Runs the job on a daemon thread, then closes the sockets. */
    private static void daemon(Job job, Socket a, Socket b) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ignored) {
            }
            try {
                a.close();
                b.close();
            } catch (Exception ignored) {
            }
        }, "http-stand-in-front");
        t.setDaemon(true);
        t.start();
    }

    /** Hands on a connection's requests: each line with its non-ASCII bytes percent-encoded, headers and body as sent. */
    private static void requests(InputStream in, OutputStream out) throws Exception {
        String line;
        while ((line = line(in)) != null) {
            StringBuilder first = new StringBuilder();
            for (char c : line.toCharArray()) {
                first.append(c < 0x80 ? String.valueOf(c) : String.format("%%%02X", (int) c));
            }
            out.write(first.toString().getBytes(StandardCharsets.ISO_8859_1));
            long length = 0;
            boolean chunked = false;
            do {
                line = line(in);
                out.write(line.getBytes(StandardCharsets.ISO_8859_1));
                String h = line.toLowerCase();
                length = h.startsWith("content-length:") ? Long.parseLong(h.substring(15).trim()) : length;
                chunked |= h.startsWith("transfer-encoding:") && h.contains("chunked");
            } while (!line.trim().isEmpty());
            out.flush();
            long size = chunked ? 1 : 0;
            while (size > 0) {
                line = line(in);
                out.write(line.getBytes(StandardCharsets.ISO_8859_1));
                size = Long.parseLong(line.trim().split(";")[0], 16);
                copy(in, out, size + 2); // the chunk and its "\r\n" (after the last, no trailers)
            }
            copy(in, out, chunked ? 0 : length);
            out.flush();
        }
    }

    /** A line as sent, "\n" included, its bytes as chars; null at the end of the stream. */
    private static String line(InputStream in) throws Exception {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            b.append((char) c);
            if (c == '\n') {
                break;
            }
        }
        return b.length() == 0 ? null : b.toString();
    }

    /** Copies n bytes (all, when n < 0), handing each read on at once. */
    private static void copy(InputStream in, OutputStream out, long n) throws Exception {
        byte[] buf = new byte[8192];
        int got;
        while (n != 0 && (got = in.read(buf, 0, n < 0 ? buf.length : (int) Math.min(n, buf.length))) > 0) {
            out.write(buf, 0, got);
            out.flush();
            n -= n < 0 ? 0 : got;
        }
    }

    private void serve(HttpExchange ex) {
        try {
            Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath());
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            req.body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(req.body, StandardCharsets.UTF_8), req.params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type, req);
            }
            Route route = null;
            String best = "";
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                String k = e.getKey();
                boolean hit = k.endsWith("/*") ? req.path.startsWith(k.substring(0, k.length() - 1)) : req.path.equals(k);
                if (hit && k.length() > best.length()) {
                    best = e.getKey();
                    route = e.getValue();
                }
            }
            if (route == null) {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            Object out = route.handle(req);
            if (out instanceof byte[]) {
                send(ex, 200, (byte[]) out, "application/octet-stream");
            } else {
                String s = String.valueOf(out);
                boolean json = s.startsWith("{") || s.startsWith("[");
                send(ex, 200, s.getBytes(StandardCharsets.UTF_8),
                        json ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
            }
        } catch (Exception e) {
            try {
                send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) throws Exception {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(String type, Request req) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                List<byte[]> same = req.files.get(name.group(1));
                if (same == null) {
                    req.files.put(name.group(1), same = new ArrayList<byte[]>());
                }
                same.add(bytes);
            } else {
                req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
