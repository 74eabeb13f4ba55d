/*
 * Stand-in for the app's HTTP server (TrayServlet protocol), for runs and tests on this machine.
 * The real server can't be had; this one listens on 127.0.0.1, serves the servlet path
 * /tray/TrayServlet (any path ending in TrayServlet) with the JDK's com.sun.net.httpserver, and
 * answers every keyword from its own data file (StandInProtocol, StandInData).
 *
 * Start:  java -cp <classes> StandInServer <port> [dataFile]      (port 0 = any free port)
 * Tests:  StandInServer s = StandInServer.start(0, null); ... s.port() ... s.log() ... s.stop();
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in server: HTTP transport, cookies and the request log around StandInProtocol.
 */
public final class StandInServer {

    /** The servlet path the app appends to its base URL (ServerRequest.servletPath). */
    public static final String SERVLET_PATH = "tray/TrayServlet";

    /** One logged request. */
    public static final class Entry {
        /** The keyword, e.g. "K_LOGIN". */
        public final String keyword;
        /** The query as received, the password of a login masked. */
        public final String query;
        /** The JSESSIONID cookie sent, or null. */
        public final String cookie;
        /** The session the reply belongs to: the cookie's, or the one a login created. */
        public final String session;
        /** The session's user ("" = anonymous), or null without a session. */
        public final String user;
        /** "OK", "ERR?CODE" or "image/png". */
        public final String outcome;
        /** The whole log line. */
        public final String line;

        Entry(String keyword, String query, String cookie, String session, String user, String outcome, String line) {
            this.keyword = keyword;
            this.query = query;
            this.cookie = cookie;
            this.session = session;
            this.user = user;
            this.outcome = outcome;
            this.line = line;
        }

        @Override
        public String toString() {
            return line;
        }
    }

    private final HttpServer http;
    private final ExecutorService workers;
    private final StandInProtocol protocol;
    private final List<Entry> entries = Collections.synchronizedList(new ArrayList<Entry>());
    private volatile boolean quiet;

    private StandInServer(HttpServer http, ExecutorService workers, StandInProtocol protocol) {
        this.http = http;
        this.workers = workers;
        this.protocol = protocol;
    }

    /**
     * Starts a server on 127.0.0.1.
     * @param port the port, 0 for any free one
     * @param dataFile the data file, null for the bundled stubs/server/data.txt
     */
    public static StandInServer start(int port, String dataFile) throws IOException {
        StandInData data = StandInData.load(dataFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
        ExecutorService workers = Executors.newFixedThreadPool(4, new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        final StandInServer server = new StandInServer(http, workers, new StandInProtocol(data));
        http.setExecutor(workers);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        http.start();
        return server;
    }

    /** The port it listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL for ServerRequest.setBaseUrl, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The full servlet URL. */
    public String url() {
        return baseUrl() + SERVLET_PATH;
    }

    /** Stops listening; sessions and data are dropped with the object. */
    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /** Turns the stdout log lines off (the in-memory log is kept). */
    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    /** The log lines so far, oldest first. */
    public List<String> log() {
        List<String> out = new ArrayList<String>();
        synchronized (entries) {
            for (Entry e : entries) {
                out.add(e.line);
            }
        }
        return out;
    }

    /** The logged requests so far, oldest first. */
    public List<Entry> entries() {
        synchronized (entries) {
            return new ArrayList<Entry>(entries);
        }
    }

    /** The logged requests with this keyword. */
    public List<Entry> entries(String keyword) {
        List<Entry> out = new ArrayList<Entry>();
        for (Entry e : entries()) {
            if (e.keyword.equals(keyword)) {
                out.add(e);
            }
        }
        return out;
    }

    public void clearLog() {
        entries.clear();
    }

    /** The live data (accounts, buddies, places); read it while no request runs. */
    public StandInData data() {
        return protocol.data();
    }

    /** An account as it is now, or null. */
    public StandInData.Account account(String userId) {
        synchronized (protocol) {
            return protocol.data().account(userId);
        }
    }

    /**
     * The status "other" has in "owner"'s buddy list as K_GETBUDDIES shows it (ONLINE, OFFLINE,
     * INVISIBLE, INVITED, WAITINGACCEPT, BLOCKED, BLACKLISTED), or null if not on the list.
     */
    public String buddyStatus(String owner, String other) {
        synchronized (protocol) {
            StandInData.Account a = protocol.data().account(owner);
            StandInData.Account b = protocol.data().account(other);
            return a == null || b == null ? null : protocol.shownStatus(a, b);
        }
    }

    /** The stored relation (FRIEND, INVITED, WAITINGACCEPT, BLOCKED, BLACKLISTED) or null. */
    public String relation(String owner, String other) {
        synchronized (protocol) {
            StandInData.Account a = protocol.data().account(owner);
            return a == null ? null : a.relations.get(other);
        }
    }

    /** Number of live sessions. */
    public int sessionCount() {
        synchronized (protocol) {
            return protocol.sessions().size();
        }
    }

    /** The user of a session: "" anonymous, null if the session is unknown. */
    public String sessionUser(String sessionId) {
        synchronized (protocol) {
            StandInProtocol.Session s = protocol.sessions().get(sessionId);
            return s == null ? null : (s.userId == null ? "" : s.userId);
        }
    }

    /** Forgets all sessions: the next request of any client gets ERR?BAD_SESSION. */
    public void expireSessions() {
        protocol.dropSessions();
    }

    /** Changes the newest client version the login reply offers. */
    public void setNewestVersion(String version) {
        synchronized (protocol) {
            protocol.data().settings.put("newest_version", version);
        }
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path == null || !path.endsWith("TrayServlet")) {
                send(exchange, 404, "text/plain", "Not found: only .../TrayServlet is served here.\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String query = exchange.getRequestURI().getRawQuery();
            if ((query == null || query.length() == 0) && "POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                query = readBody(exchange.getRequestBody()).trim();
            }
            String cookie = sessionCookie(exchange.getRequestHeaders());
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null || host.length() == 0) {
                host = "127.0.0.1:" + port();
            }
            StandInProtocol.Reply reply = protocol.handle(query, cookie, host);
            if (reply.newSession != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + reply.newSession + "; Path=/");
            }
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            if (reply.png != null) {
                send(exchange, 200, "image/png", reply.png);
            } else {
                send(exchange, 200, "text/plain", reply.text.getBytes(StandardCharsets.US_ASCII));
            }
            record(query, cookie, reply);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0 && b.size() < 65536) {
            b.write(buf, 0, n);
        }
        return new String(b.toByteArray(), StandardCharsets.US_ASCII);
    }

    /** The JSESSIONID value from the Cookie headers, or null. */
    static String sessionCookie(Headers headers) {
        List<String> cookies = headers.get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith("JSESSIONID=")) {
                    String v = p.substring("JSESSIONID=".length()).trim();
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v.length() > 0 ? v : null;
                }
            }
        }
        return null;
    }

    /** The query with the password field of a login or register masked. */
    static String masked(String query) {
        if (query == null) {
            return "";
        }
        String[] parts = query.split("&", -1);
        if (parts.length > 2 && (parts[0].equals("K_LOGIN") || parts[0].equals("K_REGISTER"))) {
            parts[2] = "***";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                b.append('&');
            }
            b.append(parts[i]);
        }
        return b.toString();
    }

    private void record(String query, String cookie, StandInProtocol.Reply reply) {
        String q = masked(query);
        int amp = q.indexOf('&');
        String keyword = amp < 0 ? q : q.substring(0, amp);
        String time = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
        StringBuilder line = new StringBuilder();
        line.append(time).append(' ').append(q);
        line.append("  cookie=").append(cookie == null ? "-" : cookie);
        if (reply.user != null) {
            line.append(" user=").append(reply.user.length() == 0 ? "(anonymous)" : reply.user);
        }
        line.append("  -> ").append(reply.outcome);
        if (reply.newSession != null) {
            line.append(" session=").append(reply.newSession);
        }
        if (reply.png != null) {
            line.append(' ').append(reply.png.length).append(" bytes");
        }
        Entry e = new Entry(keyword, q, cookie, reply.session, reply.user, reply.outcome, line.toString());
        entries.add(e);
        if (!quiet) {
            System.out.println("[stand-in server] " + e.line);
        }
    }

    // ---- command line --------------------------------------------------------------------------

    /** java StandInServer port [dataFile] */
    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java -cp <classes> StandInServer <port> [dataFile]");
            System.exit(2);
        }
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        int port;
        try {
            port = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            System.err.println("StandInServer: port must be a number: " + args[0]);
            System.exit(2);
            return;
        }
        final StandInServer server;
        try {
            server = start(port, args.length > 1 ? args[1] : null);
        } catch (IOException e) {
            System.err.println("StandInServer: " + e.getMessage());
            System.exit(1);
            return;
        }
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
                stopped.countDown();
            }
        }, "stand-in-server-stop"));
        StandInData data = server.data();
        System.out.println("[stand-in server] listening on " + server.url() + "  (data: " + data.source + ", "
                + data.places.size() + " places, " + data.lists.size() + " lists, " + data.accounts.size()
                + " accounts)");
        System.out.println("[stand-in server] point the app at Server-URL: " + server.baseUrl()
                + "  (Ctrl-C stops it)");
        stopped.await();
    }
}
