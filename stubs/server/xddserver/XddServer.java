/*
 * Stand-in for the app's school server (https://service.example/2/ and its file server).
 * It listens on a loopback port and is reached as the app's HTTP proxy: a CONNECT to
 * service.example:443 (or dev.service.example:443) is answered 200 and the tunnel is then served
 * with TLS by this program, using the certificate the build makes with keytool
 * (target/stub-server.p12). Plain HTTP requests in absolute form are served directly: the file
 * server (whose address is this server's own), the seed's downloads on the hosts the app names for
 * them, and the map host (MapRenderer).
 */
package xddserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class XddServer {

    /** Host names the app's API lives under; anything else is refused. */
    static final String[] API_HOSTS = { "service.example", "dev.service.example" };

    /** A request target in absolute form: the host (with its port, if any), then the path and query. */
    private static final Pattern ABSOLUTE_FORM = Pattern.compile("https?://([^/?]*)(.*)");

    private static XddServer running;

    /** Logs each request; set when run from main. */
    private static boolean verbose;

    private final State state;
    private final Router router;
    private final FileApi files;
    private final MapRenderer maps;
    private final SSLContext tls;
    private final ServerSocket serverSocket;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xdd-server");
        t.setDaemon(true);
        return t;
    });

    private XddServer(int port) throws Exception {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        String self = InetAddress.getLoopbackAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
        state = new State(new File(System.getProperty("xdd.server.seed", "stubs/server/seed.json")), self);
        router = new Router(state);
        files = new FileApi(state);
        maps = new MapRenderer();
        new AccountApi(state).register(router);
        files.register(router);
        new ProfileApi(state).register(router);
        new SchoolApi(state).register(router);
        new NoteApi(state).register(router);
        new NoteEditApi(state).register(router);
        new ChatApi(state).register(router);
        new ChatRoomApi(state).register(router);
        new ForumApi(state).register(router);
        new ManageApi(state).register(router);
        new PhotoApi(state).register(router);
        new ChecksApi(state).register(router);
        new MedalApi(state).register(router);
        new CreditsApi(state).register(router);
        new MeApi(state).register(router);
        new NoteKindsApi(state).register(router);
        new PlaceApi(state).register(router);
        new ConnectionApi(state).register(router);
        tls = loadTls(new File(System.getProperty("xdd.server.keystore", "target/stub-server.p12")));
    }

    /** Starts the stand-in on the loopback port (0 picks a free one) and returns that port. */
    public static synchronized int start(int port) throws Exception {
        stop();
        XddServer server = new XddServer(port);
        Thread acceptor = new Thread(server::acceptLoop, "xdd-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        running = server;
        return server.serverSocket.getLocalPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            try {
                running.serverSocket.close();
            } catch (IOException e) {
            }
            for (Socket socket : running.open) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** For tests: a copy of the user who signs in with this name (mobile, email or 豆豆号), or null. */
    public static synchronized org.json.JSONObject user(String loginName) throws org.json.JSONException {
        synchronized (running.state) {
            String id = running.state.userIdForLogin(loginName);
            return id == null ? null : new org.json.JSONObject(running.state.users.get(id).toString());
        }
    }

    /** For tests: what the stand-in sent by SMS or mail to this mobile number or address, oldest first. */
    public static synchronized java.util.List<String> messages(String to) {
        synchronized (running.state) {
            return new java.util.ArrayList<>(running.state.outbox.getOrDefault(to, java.util.Collections.emptyList()));
        }
    }

    /** For tests: a copy of the school's forum of this name (with its members, topics and comments), or null. */
    public static synchronized org.json.JSONObject forum(String name) throws org.json.JSONException {
        synchronized (running.state) {
            for (org.json.JSONObject forum : running.state.forums.values()) {
                if (forum.optString("name").equals(name)) {
                    return new org.json.JSONObject(forum.toString());
                }
            }
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("xdd.server.port", "8866"));
        verbose = true;
        port = start(port);
        System.out.println("School server stand-in on " + running.state.selfHost
                + ": use it as the HTTP proxy (http.proxyHost=" + InetAddress.getLoopbackAddress().getHostAddress()
                + ", http.proxyPort=" + port + ")");
        for (String line : running.state.describeAccounts()) {
            System.out.println("  " + line);
        }
        Thread.currentThread().join();
    }

    private static SSLContext loadTls(File keystore) throws Exception {
        if (!keystore.isFile()) {
            throw new IOException(keystore + " is missing: it is made by the build (mvn test-compile)");
        }
        char[] pass = "stubserver".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                open.add(socket);
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try {
            HttpIn in = new HttpIn(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String tunnelHost = null;
            while (true) {
                String requestLine = in.readLine();
                if (requestLine == null) {
                    break;
                }
                if (requestLine.isEmpty()) {
                    continue;
                }
                String[] parts = requestLine.split(" ");
                if (parts.length != 3) {
                    writeResponse(out, 400, "text/plain; charset=utf-8", bytes("请求有误"), null, false);
                    break;
                }
                Map<String, String> headers = readHeaders(in);
                String method = parts[0].toUpperCase(Locale.ROOT);
                boolean keepAlive = !"close".equalsIgnoreCase(headers.get("connection"))
                        && (parts[2].equals("HTTP/1.1") || "keep-alive".equalsIgnoreCase(headers.get("connection")));

                if (method.equals("CONNECT")) {
                    String host = parts[1].contains(":") ? parts[1].substring(0, parts[1].lastIndexOf(':')) : parts[1];
                    // A connection carries at most one tunnel, so a second CONNECT, or one to a
                    // host outside API_HOSTS, gets 502 and the connection is closed.
                    if (tunnelHost != null || !isApiHost(host)) {
                        writeResponse(out, 502, "text/plain; charset=utf-8", bytes("不提供此地址的服务：" + parts[1]), null, false);
                        break;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    byte[] early = in.leftover();
                    SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket,
                            early.length > 0 ? new ByteArrayInputStream(early) : null, true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    in = new HttpIn(ssl.getInputStream());
                    out = ssl.getOutputStream();
                    tunnelHost = host;
                    continue;
                }

                // absolute form (through the proxy) or origin form (inside the tunnel, or direct);
                // the absolute form is split as sent, since clients send characters such as '|' raw
                String target = parts[1];
                String host;
                Matcher absolute = ABSOLUTE_FORM.matcher(target);
                if (absolute.matches()) {
                    host = absolute.group(1);
                    target = (absolute.group(2).startsWith("/") ? "" : "/") + absolute.group(2);
                } else {
                    host = tunnelHost != null ? tunnelHost : headers.getOrDefault("host", state.selfHost);
                }
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = readBody(in, headers);
                Exchange ex = new Exchange(method, target, headers, body);
                String bareHost = host.replaceFirst(":(80|443)$", "");
                String download = state.downloads.get(bareHost + target.replaceFirst("\\?.*", ""));
                if (isSelf(host) || isApiHost(bareHost)) {
                    router.dispatch(ex);
                } else if (MapRenderer.HOST.equalsIgnoreCase(bareHost)) {
                    router.dispatch(ex, maps::render);
                } else if (download != null) {
                    router.dispatch(ex, e -> files.serve(e, download));
                } else {
                    ex.error(502, 0, "不提供此地址的服务：" + host);
                }
                if (verbose) {
                    System.out.println(method + " " + host + parts[1].replaceFirst("^https?://[^/]*", "") + " -> " + ex.status);
                }
                writeResponse(out, ex.status, ex.contentType, ex.body, ex.responseHeaders, keepAlive);
                if (!keepAlive) {
                    break;
                }
            }
        } catch (SocketException e) {
            // the client went away
        } catch (IOException | RuntimeException e) {
            System.err.println("stand-in: " + e);
        } finally {
            open.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** This server, as named in the file server address (or as localhost). */
    private boolean isSelf(String host) {
        return host.equals(state.selfHost) || host.equals("localhost:" + serverSocket.getLocalPort());
    }

    private static boolean isApiHost(String host) {
        for (String h : API_HOSTS) {
            if (h.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> readHeaders(HttpIn in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                // When a header name appears more than once, only its last value is kept, and any
                // line with no colon, or with a colon first, is dropped.
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(HttpIn in, Map<String, String> headers) throws IOException {
        // Only a transfer-encoding of exactly "chunked" is decoded; any other request without
        // content-length is read as having an empty body.
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = in.readLine();
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim(), 16);
                if (size == 0) {
                    readHeaders(in); // trailers
                    return body.toByteArray();
                }
                body.write(in.readBytes(size));
                in.readLine();
            }
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readBytes(Integer.parseInt(length.trim()));
    }

    private static void writeResponse(OutputStream out, int status, String contentType, byte[] body,
            Map<String, String> extra, boolean keepAlive) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n");
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) {
                head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
        }
        head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
        case 200: return "OK";
        case 206: return "Partial Content";
        case 400: return "Bad Request";
        case 401: return "Unauthorized";
        case 403: return "Forbidden";
        case 404: return "Not Found";
        case 409: return "Conflict";
        case 405: return "Method Not Allowed";
        case 416: return "Range Not Satisfiable";
        case 500: return "Internal Server Error";
        case 502: return "Bad Gateway";
        // Any status not listed above is sent with the reason phrase "Status".
        default: return "Status";
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Buffered reading of request lines and bodies; what was read ahead can be handed to TLS. */
    private static final class HttpIn {
        private final InputStream in;
        private final byte[] buf = new byte[8192];
        private int pos;
        private int end;

        HttpIn(InputStream in) {
            this.in = in;
        }

        private boolean fill() throws IOException {
            if (pos < end) {
                return true;
            }
            pos = 0;
            end = in.read(buf);
            if (end < 0) {
                end = 0;
                return false;
            }
            return true;
        }

        String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            while (true) {
                if (!fill()) {
                    return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
                }
                byte b = buf[pos++];
                if (b == '\n') {
                    String s = line.toString(StandardCharsets.UTF_8);
                    return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
                }
                line.write(b);
            }
        }

        byte[] readBytes(int n) throws IOException {
            byte[] out = new byte[n];
            int got = 0;
            while (got < n) {
                if (!fill()) {
                    throw new IOException("body ended early");
                }
                int k = Math.min(n - got, end - pos);
                System.arraycopy(buf, pos, out, got, k);
                pos += k;
                got += k;
            }
            return out;
        }

        byte[] leftover() {
            byte[] rest = new byte[end - pos];
            System.arraycopy(buf, pos, rest, 0, rest.length);
            pos = end;
            return rest;
        }
    }
}
