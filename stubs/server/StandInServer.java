/*
 * Stand-in for the app's HTTP server (TrayServlet protocol), for runs and tests on this machine.
 * Start: java -cp <classes> StandInServer <port> [dataFile]   (port 0 = any free port)
 * Tests: StandInServer s = StandInServer.start(0, null); ... s.port() ... s.log() ... s.stop();
 */

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The server on 127.0.0.1: GET on any path ending in TrayServlet, the JSESSIONID cookie and a request log. */
public final class StandInServer {

    /** A logged request: keyword, query (password masked), cookie, session, user ("" anonymous), OK/ERR?CODE/image/png. */
    public static final class Entry {
        public final String keyword, query, cookie, session, user, outcome, line;

        Entry(String query, String cookie, StandInProtocol.Reply r, String line) {
            this.keyword = query.split("&")[0];
            this.query = query;
            this.cookie = cookie;
            this.session = r.session;
            this.user = r.user;
            this.outcome = r.outcome;
            this.line = line;
        }

        @Override
        public String toString() {
            return line;
        }
    }

    private final HttpServer http;
    private final StandInProtocol protocol;
    private final List<Entry> entries = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean quiet;

    private StandInServer(int port, String dataFile) throws IOException {
        protocol = new StandInProtocol(dataFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server; port 0 = any free one, dataFile null = the bundled stubs/server/data.txt. */
    public static StandInServer start(int port, String dataFile) throws IOException {
        return new StandInServer(port, dataFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Stops listening; sessions and changed data go with the object. */
    public void stop() {
        http.stop(0);
    }

    /** Turns the stdout log lines off (the in-memory log is kept). */
    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    /** The log lines so far, oldest first. */
    public List<String> log() {
        List<String> out = new ArrayList<>();
        for (Entry e : entries(null)) {
            out.add(e.line);
        }
        return out;
    }

    /** The logged requests with this keyword (null = all), oldest first. */
    public List<Entry> entries(String keyword) {
        List<Entry> out = new ArrayList<>();
        synchronized (entries) {
            for (Entry e : entries) {
                if (keyword == null || e.keyword.equals(keyword)) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    /** An account as it is now, or null. */
    public StandInData.Account account(String userId) {
        synchronized (protocol) {
            return protocol.account(userId);
        }
    }

    /** other's status in owner's buddy list as K_GETBUDDIES shows it (ONLINE ... BLACKLISTED), or null. */
    public String buddyStatus(String owner, String other) {
        synchronized (protocol) {
            StandInData.Account a = account(owner), b = account(other);
            return a == null || b == null ? null : protocol.shownStatus(a, b);
        }
    }

    /** Forgets all sessions: the next request of any client gets ERR?BAD_SESSION. */
    public void expireSessions() {
        protocol.dropSessions();
    }

    /** Changes the newest client version the login reply offers. */
    public void setNewestVersion(String version) {
        synchronized (protocol) {
            protocol.settings.put("newest_version", version);
        }
    }

    private void serve(HttpExchange x) throws IOException {
        String query = x.getRequestURI().getRawQuery(), cookie = null, host = x.getRequestHeaders().getFirst("Host");
        for (String header : x.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : header.split(";")) {
                String v = part.trim().startsWith("JSESSIONID=") ? part.trim().substring(11).replace("\"", "").trim() : "";
                cookie = cookie == null && !v.isEmpty() ? v : cookie;
            }
        }
        if (!x.getRequestURI().getPath().endsWith("TrayServlet")) {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        StandInProtocol.Reply r = protocol.handle(query, cookie, host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
        String q = (query == null ? "" : query).replaceFirst("^(K_LOGIN|K_REGISTER)(&[^&]*&)[^&]*", "$1$2***");
        String line = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + q + "  cookie="
                + (cookie == null ? "-" : cookie) + (r.user == null ? "" : " user=" + (r.user.isEmpty() ? "(anonymous)" : r.user))
                + "  -> " + r.outcome + (r.newSession == null ? "" : " session=" + r.newSession)
                + (r.png == null ? "" : " " + r.png.length + " bytes");
        entries.add(new Entry(q, cookie, r, line));
        if (!quiet) {
            System.out.println("[stand-in server] " + line);
        }
        byte[] body = r.png != null ? r.png : r.text.getBytes(StandardCharsets.US_ASCII);
        if (r.newSession != null) {
            x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.newSession + "; Path=/");
        }
        x.getResponseHeaders().set("Cache-Control", "no-cache");
        x.getResponseHeaders().set("Content-Type", r.png != null ? "image/png" : "text/plain");
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2 || !args[0].matches("\\d+")) {
            System.err.println("usage: java -cp <classes> StandInServer <port> [dataFile]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", System.getProperty("java.awt.headless", "true"));
        StandInServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("[stand-in server] data " + s.protocol.source + "; point the app (Server-URL) at http://127.0.0.1:"
                + s.port() + "/  (Ctrl-C stops it)");
    }
}
