/*
 * Stand-in for the app's HTTP server (TrayServlet protocol), for runs and tests on this machine.
 * This file answers the protocol: it parses a request "KEYWORD&arg&arg...", checks the session,
 * computes the reply from the data (StandInData) and builds "OK?field?...%" / "ERR?CODE?text%"
 * (every string field URL-encoded) or a PNG map. Nothing here is a canned reply.
 */

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The TrayServlet protocol over the stand-in data. All requests are serialised on this object.
 */
public final class StandInProtocol {

    /** The anonymous account the app uses when nobody is logged in. */
    public static final String ANONYMOUS_USER = "DEFAULT_USER_PLACEHOLDER";
    public static final String ANONYMOUS_PASSWORD = "DEFAULT_PASSWORD_PLACEHOLDER";

    /** Path of the phone downloads (ServerRequest's phonePath). */
    public static final String PHONE_PATH = "phone/";

    /** Most places in a search reply. */
    public static final int MAX_RESULTS = 10;

    /** Every keyword of the protocol. */
    public static final Set<String> KEYWORDS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "K_LOGIN", "K_REGISTER", "K_GETLOOKLISTS", "K_GETSETTINGS", "K_SETSETTINGS", "K_FINDBYLIST",
            "K_FINDBYKEYWORD", "K_FINDBYCATEGORY", "K_COMBBYLATLON", "K_COMBBYADDRESS", "K_GEOCODE",
            "K_GETDETAILS", "K_GETBUDDIES", "K_UPDATEBUDDY", "K_INVITEUSER", "K_INVITEEMAIL", "K_GETROUTE",
            "K_GETMAP")));

    /** A logged-in (or anonymous) client. */
    public static final class Session {
        public final String id;
        /** The account's user ID, or null for the anonymous account. */
        public final String userId;
        public final long created;
        public long lastUsed;
        /** Units chosen at login ("Metric" / "English"). */
        public boolean metric;
        public String clientVersion = "";
        public String device = "";
        public String deviceId = "";
        public String language = "";

        Session(String id, String userId, long now) {
            this.id = id;
            this.userId = userId;
            this.created = now;
            this.lastUsed = now;
        }
    }

    /** The answer to one request. */
    public static final class Reply {
        /** The reply text, or null for an image. */
        public String text;
        /** PNG bytes of a map, or null. */
        public byte[] png;
        /** Session created by this request (login/register), or null. */
        public String newSession;
        /** The session the request ran in (its cookie), or null. */
        public String session;
        /** User of that session ("" anonymous), or null. */
        public String user;
        /** Short outcome for the log: "OK", "ERR?CODE", "image/png WxH". */
        public String outcome;
    }

    /** A reply that ends the request early with an error. */
    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;
        final String[] fields;

        Failure(String code, String... fields) {
            super(code);
            this.code = code;
            this.fields = fields;
        }
    }

    private final StandInData data;
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final SecureRandom random = new SecureRandom();

    public StandInProtocol(StandInData data) {
        this.data = data;
    }

    public StandInData data() {
        return data;
    }

    /** Current time; one place so the whole request sees one clock. */
    long now() {
        return System.currentTimeMillis();
    }

    // ---- entry point ---------------------------------------------------------------------------

    /**
     * Answers one request.
     * @param rawQuery the URL query as sent ("KEYWORD&arg&..." with URL-encoded args)
     * @param cookieSession the JSESSIONID cookie, or null
     * @param host the Host header ("127.0.0.1:8080"), used for the .jad URL
     */
    public synchronized Reply handle(String rawQuery, String cookieSession, String host) {
        Reply reply = new Reply();
        reply.session = cookieSession;
        String keyword = "";
        try {
            String[] raw = (rawQuery == null ? "" : rawQuery).split("&", -1);
            keyword = decode(raw[0]).trim();
            List<String> args = new ArrayList<String>();
            for (int i = 1; i < raw.length; i++) {
                args.add(decode(raw[i]));
            }
            if (!KEYWORDS.contains(keyword)) {
                throw new Failure("UNKNOWN_KEYWORD", keyword);
            }
            long now = now();
            expireSessions(now);
            if (keyword.equals("K_LOGIN") || keyword.equals("K_REGISTER")) {
                reply.text = login(keyword.equals("K_REGISTER"), args, host, now, reply);
            } else {
                Session s = cookieSession == null ? null : sessions.get(cookieSession);
                if (s == null) {
                    throw new Failure("BAD_SESSION", "Please log in again.");
                }
                s.lastUsed = now;
                reply.user = s.userId == null ? "" : s.userId;
                StandInData.Account me = s.userId == null ? null : data.account(s.userId);
                if (me != null) {
                    me.lastRequest = now;
                    me.lastSeen = now;
                }
                dispatch(keyword, args, s, me, now, reply);
            }
            if (reply.png != null) {
                reply.outcome = "image/png";
            } else {
                reply.outcome = "OK";
            }
        } catch (Failure f) {
            reply.png = null;
            reply.text = err(f.code, f.fields);
            reply.outcome = "ERR?" + f.code;
        } catch (RuntimeException | IOException e) {
            reply.png = null;
            reply.text = err("SERVER_ERROR", "The server could not answer " + keyword + ": " + e);
            reply.outcome = "ERR?SERVER_ERROR " + e;
        }
        return reply;
    }

    private void dispatch(String keyword, List<String> args, Session s, StandInData.Account me, long now,
                          Reply reply) throws Failure, IOException {
        switch (keyword) {
            case "K_GETLOOKLISTS":
                reply.text = ok(new Fields().lookLists(data));
                break;
            case "K_GETSETTINGS":
                reply.text = getSettings(me);
                break;
            case "K_SETSETTINGS":
                reply.text = setSettings(args, me);
                break;
            case "K_FINDBYLIST":
            case "K_FINDBYKEYWORD":
            case "K_FINDBYCATEGORY":
                reply.text = find(keyword, args, s, me);
                break;
            case "K_COMBBYLATLON":
            case "K_COMBBYADDRESS":
                reply.text = radar(keyword, args, s, me);
                break;
            case "K_GEOCODE":
                reply.text = geocode(args);
                break;
            case "K_GETDETAILS":
                reply.text = details(args);
                break;
            case "K_GETBUDDIES":
                reply.text = buddies(args, s, me, now);
                break;
            case "K_UPDATEBUDDY":
                reply.text = updateBuddy(args, me, now);
                break;
            case "K_INVITEUSER":
                reply.text = inviteUser(args, me);
                break;
            case "K_INVITEEMAIL":
                reply.text = inviteEmail(args, me);
                break;
            case "K_GETROUTE":
                reply.text = route(args, s);
                break;
            case "K_GETMAP":
                reply.png = map(args);
                reply.outcome = "image/png";
                break;
            default:
                throw new Failure("UNKNOWN_KEYWORD", keyword);
        }
    }

    // ---- sessions ------------------------------------------------------------------------------

    private long sessionMillis() {
        return (long) (data.settingDouble("session_minutes", 30) * 60000L);
    }

    private long onlineMillis() {
        return (long) (data.settingDouble("online_minutes", 15) * 60000L);
    }

    private void expireSessions(long now) {
        long limit = sessionMillis();
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
            if (now - it.next().lastUsed > limit) {
                it.remove();
            }
        }
    }

    private String newSessionId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    /** Sessions by id (live view; callers synchronize on this protocol). */
    public Map<String, Session> sessions() {
        return sessions;
    }

    /** Forgets every session, as a server restart or timeout would. */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    /** Whether an account counts as online: its data says so or it sent a request lately. */
    public synchronized boolean isOnline(StandInData.Account a) {
        return a.online || (a.lastRequest > 0 && now() - a.lastRequest < onlineMillis());
    }

    // ---- K_LOGIN / K_REGISTER ------------------------------------------------------------------

    /** "~01" + (each char XOR 85) → the password; anything else is taken as the plain password. */
    static String decodePassword(String enc) {
        if (enc == null) {
            return "";
        }
        if (!enc.startsWith("~01")) {
            return enc;
        }
        // the app XORs each character's low byte (StringUtil.toBytes / fromBytes: one char per
        // byte, 0-255), so the password comes back character by character
        String x = enc.substring(3);
        char[] c = new char[x.length()];
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) ((x.charAt(i) ^ 85) & 0xFF);
        }
        return new String(c);
    }

    private String login(boolean register, List<String> args, String host, long now, Reply reply) throws Failure {
        String user = arg(args, 0).trim();
        String password = decodePassword(arg(args, 1));
        StandInData.Account account;
        if (register) {
            if (user.equals(ANONYMOUS_USER) || data.account(user) != null) {
                throw new Failure("USER_EXISTS", "The user ID " + user + " is already taken. Please choose another.");
            }
            if (user.length() < 4 || !user.matches("[A-Za-z0-9._]+")) {
                throw new Failure("BAD_USER_ID", "A user ID needs at least 4 characters: letters, numbers, periods"
                        + " and underscores only.");
            }
            if (password.length() < 4 || !password.matches("[^\\s`~]+")) {
                throw new Failure("BAD_USER_ID", "A password needs at least 4 characters, without spaces, ` or ~.");
            }
            account = data.createAccount(user, password, now);
        } else if (user.equals(ANONYMOUS_USER) || user.length() == 0) {
            if (user.length() > 0 && !password.equals(ANONYMOUS_PASSWORD)) {
                throw new Failure("BAD_LOGIN", "Wrong user ID or password.");
            }
            account = null;
        } else {
            account = data.account(user);
            if (account == null || !account.password.equals(password)) {
                throw new Failure("BAD_LOGIN", "Wrong user ID or password.");
            }
        }
        Session s = new Session(newSessionId(), account == null ? null : account.userId, now);
        s.clientVersion = arg(args, 5);
        s.device = arg(args, 3);
        s.deviceId = arg(args, 6);
        s.language = arg(args, 7);
        s.metric = StandInGeo.isMetric(arg(args, 9), false);
        sessions.put(s.id, s);
        if (account != null) {
            account.lastRequest = now;
            account.lastSeen = now;
        }
        reply.newSession = s.id;
        reply.session = s.id;
        reply.user = account == null ? "" : account.userId;

        StandInData.Home home = account != null ? account.home : data.defaultHome();
        String jadUrl = "http://" + (host == null || host.length() == 0 ? "127.0.0.1" : host) + "/" + PHONE_PATH
                + data.setting("jad_file", "app.jad");
        Fields f = new Fields();
        f.str(s.id);
        f.lookLists(data);
        // settings (MainView.applySettings)
        f.num(data.setting("api_level", "4"));
        f.str(data.setting("newest_version", ""));
        f.str(jadUrl);
        f.str(account == null ? "" : account.userId);
        // home place (UserInfo)
        f.num(StandInGeo.coord(home.lat));
        f.num(StandInGeo.coord(home.lon));
        f.str(home.name);
        f.str(home.description);
        f.str(home.street);
        f.str(home.city);
        f.str(home.province);
        f.str(home.postal);
        f.str(account == null ? "0000000000" : account.accountNumber);
        f.str(home.city);
        StandInData.City city = StandInGeo.findCity(data, home.city, home.province);
        f.str(city != null ? city.country : "US");
        f.str(account == null ? "" : token(account));
        // alert sounds (AudioPlayer.load)
        f.num(account != null && account.primarySound ? "1" : (account == null ? "1" : "0"));
        f.num(account != null && account.secondarySound ? "1" : "0");
        // people settings (MainView.applyPeopleSettings)
        peopleSettings(f, account);
        return ok(f);
    }

    /** A stable per-account token (hex of the account number and user ID). */
    private static String token(StandInData.Account a) {
        return Integer.toHexString((a.accountNumber + "/" + a.userId).hashCode() & 0x7fffffff);
    }

    // ---- settings ------------------------------------------------------------------------------

    private static void peopleSettings(Fields f, StandInData.Account a) {
        f.str(a == null ? "" : a.message);
        f.str(a == null ? "" : a.phone);
        f.num(a == null || a.receiveInvites ? "1" : "0");
        f.num(a != null && a.invisible ? "1" : "0");
    }

    private String getSettings(StandInData.Account me) {
        Fields f = new Fields();
        peopleSettings(f, me);
        return ok(f);
    }

    private String setSettings(List<String> args, StandInData.Account me) throws Failure {
        if (me == null) {
            throw new Failure("NOT_LOGGED_IN", "Please log in to change your people settings.");
        }
        String message = arg(args, 0).trim();
        String phone = arg(args, 1).trim();
        Boolean invites = bool(arg(args, 2));
        Boolean invisible = bool(arg(args, 3));
        if (invites == null || invisible == null) {
            throw new Failure("BAD_SETTINGS", "Invitations and invisible must be 0 or 1.");
        }
        if (message.length() > 120) {
            throw new Failure("BAD_SETTINGS", "Your message can have at most 120 characters.");
        }
        if (!phone.matches("[0-9+()\\-. ]{0,20}")) {
            throw new Failure("BAD_SETTINGS", "A phone number may have only digits, spaces and + - ( ) .");
        }
        me.message = message;
        me.phone = phone;
        me.receiveInvites = invites.booleanValue();
        me.invisible = invisible.booleanValue();
        return ok(new Fields().str("saved"));
    }

    private static Boolean bool(String s) {
        String v = s.trim().toLowerCase(Locale.ROOT);
        if (v.equals("1") || v.equals("true") || v.equals("yes") || v.equals("on")) {
            return Boolean.TRUE;
        }
        if (v.equals("0") || v.equals("false") || v.equals("no") || v.equals("off")) {
            return Boolean.FALSE;
        }
        return null;
    }

    // ---- searches ------------------------------------------------------------------------------

    /** The search centre: the request's position, else the user's home (anonymous: the default home). */
    private double[] centre(double lat, double lon, StandInData.Account me) {
        if (!StandInGeo.isUnset(lat, lon)) {
            return new double[] {lat, lon};
        }
        StandInData.Home h = me != null ? me.home : data.defaultHome();
        return new double[] {h.lat, h.lon};
    }

    private String find(String keyword, List<String> args, Session s, StandInData.Account me) throws Failure {
        String what = arg(args, 0).trim();
        double[] c = centre(dbl(args, 2, "latitude"), dbl(args, 3, "longitude"), me);
        List<StandInData.Place> found = new ArrayList<StandInData.Place>();
        String none;
        if (keyword.equals("K_FINDBYLIST")) {
            int id = integer(what, "list");
            StandInData.LookList list = data.lists.get(id);
            if (list == null) {
                none = "That list is no longer available.";
            } else {
                found.addAll(data.placesOfList(id));
                none = "Sorry, nothing on " + list.name + " near you.";
            }
        } else if (keyword.equals("K_FINDBYKEYWORD")) {
            if (what.length() == 0) {
                none = "You must fill in something you want to search for.";
            } else {
                for (StandInData.Place p : data.places) {
                    if (matches(p, what)) {
                        found.add(p);
                    }
                }
                none = "Sorry, nothing matches \"" + what + "\" near you.";
            }
        } else {
            int code = integer(what, "category");
            int listCode = arg(args, 5).trim().length() > 0 ? integer(arg(args, 5).trim(), "list") : 0;
            StandInData.Category cat = data.categories.get(code);
            if (cat != null) {
                StandInData.LookList within = data.lists.get(listCode);
                for (StandInData.Place p : data.places) {
                    if (p.category == code && (within == null || p.lists.contains(listCode)
                            || within.categoryCodes.contains(code))) {
                        found.add(p);
                    }
                }
                none = "Sorry, no " + cat.title + " near you.";
            } else if (data.lists.containsKey(code)) {
                // a favorite may be a whole look-list (its id) rather than a category
                found.addAll(data.placesOfList(code));
                none = "Sorry, nothing on " + data.lists.get(code).name + " near you.";
            } else {
                none = "That category is no longer available.";
            }
        }
        sortByDistance(found, c[0], c[1]);
        if (found.size() > MAX_RESULTS) {
            found = found.subList(0, MAX_RESULTS);
        }
        Fields f = new Fields();
        f.num(StandInGeo.coord(c[0])).num(StandInGeo.coord(c[1])).num(String.valueOf(found.size()));
        if (found.isEmpty()) {
            f.str("MESSAGE").str(none);
        } else {
            f.str("places");
            for (StandInData.Place p : found) {
                f.str(p.id).str(p.name).num(StandInGeo.coord(p.lat)).num(StandInGeo.coord(p.lon));
                f.str(p.street).str(p.city).str(String.valueOf(p.category));
                f.str(p.neighbourhood).str(data.categories.get(p.category).title);
                f.str(p.open ? "true" : "false").str(p.marker);
            }
        }
        return ok(f);
    }

    /** Every word of the keyword occurs in the name, category title or description (any case). */
    private boolean matches(StandInData.Place p, String keyword) {
        String hay = (p.name + " " + data.categories.get(p.category).title + " " + p.description)
                .toLowerCase(Locale.ROOT);
        for (String word : keyword.toLowerCase(Locale.ROOT).split("[\\s,]+")) {
            if (word.length() == 0) {
                continue;
            }
            boolean hit = hay.contains(word)
                    || (word.endsWith("ies") && word.length() > 4 && hay.contains(word.substring(0, word.length() - 3) + "y"))
                    || (word.endsWith("s") && word.length() > 3 && hay.contains(word.substring(0, word.length() - 1)))
                    || (word.endsWith("y") && word.length() > 3 && hay.contains(word.substring(0, word.length() - 1) + "ies"));
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    private static void sortByDistance(List<StandInData.Place> places, final double lat, final double lon) {
        Collections.sort(places, new Comparator<StandInData.Place>() {
            @Override
            public int compare(StandInData.Place a, StandInData.Place b) {
                int c = Double.compare(StandInGeo.distanceKm(lat, lon, a.lat, a.lon),
                        StandInGeo.distanceKm(lat, lon, b.lat, b.lon));
                return c != 0 ? c : a.name.compareTo(b.name);
            }
        });
    }

    // ---- radar ---------------------------------------------------------------------------------

    private String radar(String keyword, List<String> args, Session s, StandInData.Account me) throws Failure {
        double lat;
        double lon;
        String codes;
        String units;
        if (keyword.equals("K_COMBBYLATLON")) {
            double[] c = centre(dbl(args, 0, "latitude"), dbl(args, 1, "longitude"), me);
            lat = c[0];
            lon = c[1];
            codes = arg(args, 2);
            units = arg(args, 3);
        } else {
            List<StandInGeo.Match> m = StandInGeo.geocode(data, arg(args, 0), arg(args, 1), arg(args, 2),
                    arg(args, 3), "");
            if (m.size() != 1) {
                throw badAddress(m);
            }
            lat = m.get(0).lat;
            lon = m.get(0).lon;
            codes = arg(args, 4);
            units = arg(args, 5);
        }
        boolean metric = StandInGeo.isMetric(units, s.metric);
        double radiusKm = data.settingDouble("radar_km", 25);
        Fields items = new Fields();
        int n = 0;
        for (String token : codes.split("[,; ]+")) {
            if (token.trim().length() == 0) {
                continue;
            }
            int code;
            try {
                code = Integer.parseInt(token.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            List<StandInData.Place> pool = new ArrayList<StandInData.Place>();
            String title;
            int icon;
            StandInData.Category cat = data.categories.get(code);
            if (cat != null) {
                for (StandInData.Place p : data.places) {
                    if (p.category == code) {
                        pool.add(p);
                    }
                }
                title = cat.title;
                icon = cat.iconCode;
            } else if (data.lists.containsKey(code)) {
                StandInData.LookList list = data.lists.get(code);
                pool.addAll(data.placesOfList(code));
                title = list.name;
                icon = list.categoryCodes.isEmpty() ? 0 : data.categories.get(list.categoryCodes.get(0)).iconCode;
            } else {
                continue;
            }
            int count = 0;
            double nearestKm = -1;
            for (StandInData.Place p : pool) {
                double km = StandInGeo.distanceKm(lat, lon, p.lat, p.lon);
                if (km <= radiusKm) {
                    count++;
                    if (nearestKm < 0 || km < nearestKm) {
                        nearestKm = km;
                    }
                }
            }
            String distance = nearestKm < 0 ? "-1"
                    : StandInGeo.one(metric ? nearestKm : nearestKm / StandInGeo.KM_PER_MILE);
            items.num(String.valueOf(code)).str(title + " (" + count + ")").num(distance).num(String.valueOf(icon));
            n++;
        }
        Fields f = new Fields();
        f.num(StandInGeo.coord(lat)).num(StandInGeo.coord(lon)).num("1").num("0").str("My Radar").num(String.valueOf(n));
        f.append(items);
        return ok(f);
    }

    // ---- geocoding and details -----------------------------------------------------------------

    private String geocode(List<String> args) throws Failure {
        List<StandInGeo.Match> m = StandInGeo.geocode(data, arg(args, 0), arg(args, 1), arg(args, 2), arg(args, 3),
                arg(args, 4));
        if (m.size() != 1) {
            throw badAddress(m);
        }
        StandInGeo.Match one = m.get(0);
        return ok(new Fields().num(String.valueOf(one.precision)).str(one.name())
                .num(StandInGeo.coord(one.lat)).num(StandInGeo.coord(one.lon)));
    }

    private static Failure badAddress(List<StandInGeo.Match> matches) {
        String[] candidates = new String[matches.size()];
        for (int i = 0; i < candidates.length; i++) {
            candidates[i] = matches.get(i).candidate();
        }
        return new Failure("BAD_ADDRESS", candidates);
    }

    private String details(List<String> args) throws Failure {
        String id = arg(args, 0).trim();
        StandInData.Place p = data.place(id);
        if (p == null) {
            throw new Failure("NO_SUCH_PLACE", "That place is no longer listed.");
        }
        return ok(new Fields().str(p.id).str(p.name).str(p.street).str(p.city).str(p.province).str(p.postal)
                .str(p.phone).num(StandInGeo.coord(p.lat)).num(StandInGeo.coord(p.lon))
                .str(data.categories.get(p.category).title).str(p.description));
    }

    // ---- people --------------------------------------------------------------------------------

    private static StandInData.Account needLogin(StandInData.Account me) throws Failure {
        if (me == null) {
            throw new Failure("NOT_LOGGED_IN", "Please log in to see your people.");
        }
        return me;
    }

    /**
     * The status of "other" as "me" sees it: ONLINE, OFFLINE, INVISIBLE, INVITED, WAITINGACCEPT,
     * BLOCKED, BLACKLISTED; null when other is not on me's list.
     */
    public synchronized String shownStatus(StandInData.Account me, StandInData.Account other) {
        String rel = me.relations.get(other.userId);
        if (rel == null) {
            return null;
        }
        if (!rel.equals(StandInData.FRIEND)) {
            return rel;
        }
        if (other.invisible) {
            return "INVISIBLE";
        }
        if (StandInData.BLOCKED.equals(other.relations.get(me.userId))) {
            return "OFFLINE"; // the other hides from me
        }
        return isOnline(other) ? "ONLINE" : "OFFLINE";
    }

    /** Whether me may see other's position. */
    private boolean positionVisible(StandInData.Account me, StandInData.Account other) {
        String rel = me.relations.get(other.userId);
        if (!StandInData.FRIEND.equals(rel) && !StandInData.BLOCKED.equals(rel)) {
            return false;
        }
        return !other.invisible && !StandInData.BLOCKED.equals(other.relations.get(me.userId));
    }

    private String buddies(List<String> args, Session s, StandInData.Account me, long now) throws Failure {
        needLogin(me);
        double lat = dbl(args, 0, "latitude");
        double lon = dbl(args, 1, "longitude");
        boolean metric = StandInGeo.isMetric(arg(args, 2), s.metric);
        if (!StandInGeo.isUnset(lat, lon)) {
            me.lat = lat;
            me.lon = lon;
        } else {
            lat = me.lat;
            lon = me.lon;
        }
        Fields f = new Fields();
        for (Map.Entry<String, String> e : me.relations.entrySet()) {
            StandInData.Account other = data.account(e.getKey());
            if (other == null) {
                continue;
            }
            String status = shownStatus(me, other);
            boolean visible = positionVisible(me, other);
            boolean friendly = StandInData.FRIEND.equals(e.getValue()) || StandInData.BLOCKED.equals(e.getValue());
            StringBuilder b = new StringBuilder();
            b.append(StandInGeo.clean(other.userId)).append('|').append(status).append('|');
            if (visible) {
                b.append(StandInGeo.coord(other.lat)).append('|').append(StandInGeo.coord(other.lon)).append('|');
                b.append(StandInGeo.clean(StandInGeo.describe(data, other.lat, other.lon))).append('|');
            } else {
                b.append("0.0|0.0||");
            }
            b.append(friendly ? StandInGeo.clean(other.message) : "").append('|');
            b.append(friendly ? StandInGeo.clean(other.phone) : "").append('|');
            b.append(visible ? other.lastSeen : 0L).append('|');
            if (visible && !StandInGeo.isUnset(lat, lon)) {
                b.append(StandInGeo.one(StandInGeo.distance(lat, lon, other.lat, other.lon, metric))).append('|');
                b.append(StandInGeo.compass(lat, lon, other.lat, other.lon));
            } else {
                b.append("-1|");
            }
            f.str(b.toString());
        }
        return ok(f);
    }

    private String updateBuddy(List<String> args, StandInData.Account me, long now) throws Failure {
        needLogin(me);
        String name = arg(args, 0).trim();
        String action = arg(args, 1);
        StandInData.Account other = data.account(name);
        String rel = me.relations.get(name);
        if (other == null || rel == null) {
            throw new Failure("NO_SUCH_BUDDY", name + " is not on your list.");
        }
        String a = action.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
        String theirs = other.relations.get(me.userId);
        String result;
        switch (a) {
            case "accept":
            case "acceptadd":
                if (!rel.equals(StandInData.WAITINGACCEPT)) {
                    throw badAction(action, name);
                }
                me.relations.put(name, StandInData.FRIEND);
                other.relations.put(me.userId, StandInData.FRIEND);
                result = shownStatus(me, other);
                break;
            case "decline":
            case "reject":
                if (!rel.equals(StandInData.WAITINGACCEPT)) {
                    throw badAction(action, name);
                }
                remove(me, other);
                result = "REMOVED";
                break;
            case "remove":
            case "delete":
                remove(me, other);
                result = "REMOVED";
                break;
            case "hidefrom":
            case "hide":
            case "block":
            case "blocked":
                if (!rel.equals(StandInData.FRIEND) && !rel.equals(StandInData.BLOCKED)) {
                    throw badAction(action, name);
                }
                me.relations.put(name, StandInData.BLOCKED);
                result = StandInData.BLOCKED;
                break;
            case "unblock":
            case "unblocked":
            case "unhide":
                if (!rel.equals(StandInData.BLOCKED) && !rel.equals(StandInData.FRIEND)) {
                    throw badAction(action, name);
                }
                me.relations.put(name, StandInData.FRIEND);
                result = shownStatus(me, other);
                break;
            case "blockforever":
            case "blacklist":
            case "blacklisted":
                me.relations.put(name, StandInData.BLACKLISTED);
                if (theirs != null && !theirs.equals(StandInData.BLACKLISTED)) {
                    other.relations.remove(me.userId);
                }
                result = StandInData.BLACKLISTED;
                break;
            case "undoblock":
            case "unblacklist":
            case "unblacklisted":
                if (!rel.equals(StandInData.BLACKLISTED)) {
                    throw badAction(action, name);
                }
                me.relations.put(name, StandInData.FRIEND);
                if (theirs == null) {
                    other.relations.put(me.userId, StandInData.FRIEND);
                }
                result = shownStatus(me, other);
                break;
            default:
                throw new Failure("BAD_ACTION", "Unknown action " + action + ".");
        }
        return ok(new Fields().str(name).str(result));
    }

    private static Failure badAction(String action, String name) {
        return new Failure("BAD_ACTION", "You can't " + action + " " + name + " now.");
    }

    /** Drops the relation on both sides (the other side's own block stays). */
    private static void remove(StandInData.Account me, StandInData.Account other) {
        me.relations.remove(other.userId);
        if (!StandInData.BLACKLISTED.equals(other.relations.get(me.userId))) {
            other.relations.remove(me.userId);
        }
    }

    private String inviteUser(List<String> args, StandInData.Account me) throws Failure {
        if (me == null) {
            throw new Failure("NOT_LOGGED_IN", "Please log in to invite your friends.");
        }
        String name = arg(args, 0).trim();
        StandInData.Account other = data.account(name);
        if (name.equals(me.userId)) {
            throw new Failure("BAD_USER_ID", "You can't invite yourself.");
        }
        if (other == null) {
            throw new Failure("NO_SUCH_USER", "There is no user with the ID " + name + ".");
        }
        String rel = me.relations.get(name);
        if (StandInData.FRIEND.equals(rel) || StandInData.BLOCKED.equals(rel)) {
            throw new Failure("ALREADY_BUDDY", name + " is already on your list.");
        }
        if (StandInData.WAITINGACCEPT.equals(rel)) {
            throw new Failure("ALREADY_INVITED", name + " has already invited you: accept the invitation in My People.");
        }
        if (StandInData.BLACKLISTED.equals(rel)) {
            throw new Failure("BLOCKED_USER", "You blocked " + name + ". Undo the block first.");
        }
        if (!other.receiveInvites || StandInData.BLACKLISTED.equals(other.relations.get(me.userId))) {
            throw new Failure("INVITES_OFF", name + " is not accepting invitations.");
        }
        me.relations.put(name, StandInData.INVITED);
        other.relations.put(me.userId, StandInData.WAITINGACCEPT);
        return ok(new Fields().str(name).str(StandInData.INVITED));
    }

    private String inviteEmail(List<String> args, StandInData.Account me) throws Failure {
        if (me == null) {
            throw new Failure("NOT_LOGGED_IN", "Please log in to invite your friends.");
        }
        String email = arg(args, 0).trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
            throw new Failure("BAD_EMAIL", "\"" + email + "\" is not an email address.");
        }
        me.emailInvites.add(email);
        return ok(new Fields().str("Invitation sent to " + email));
    }

    // ---- route and map -------------------------------------------------------------------------

    private String route(List<String> args, Session s) throws Failure {
        double fromLat = dbl(args, 0, "start latitude");
        double fromLon = dbl(args, 1, "start longitude");
        double toLat = dbl(args, 2, "end latitude");
        double toLon = dbl(args, 3, "end longitude");
        boolean metric = StandInGeo.isMetric(arg(args, 4), s.metric);
        if (StandInGeo.isUnset(fromLat, fromLon) || StandInGeo.isUnset(toLat, toLon)) {
            throw new Failure("MISSING_ENDPOINT", "Please choose both a start and an end.");
        }
        double d = StandInGeo.distance(fromLat, fromLon, toLat, toLon, metric);
        String unit = StandInGeo.unitName(metric);
        String dir = StandInGeo.compass(fromLat, fromLon, toLat, toLon);
        List<String> steps = new ArrayList<String>();
        if (dir.length() == 0) {
            steps.add("You are already there.");
        } else {
            String from = StandInGeo.describe(data, fromLat, fromLon);
            String to = StandInGeo.describe(data, toLat, toLon);
            steps.add(from.length() > 0 ? "Start near " + from
                    : "Start at " + StandInGeo.coord(fromLat) + ", " + StandInGeo.coord(fromLon));
            steps.add("Head " + dir + " for " + StandInGeo.one(d) + " " + unit);
            steps.add(to.length() > 0 ? "Arrive near " + to
                    : "Arrive at " + StandInGeo.coord(toLat) + ", " + StandInGeo.coord(toLon));
        }
        Fields f = new Fields().num(StandInGeo.one(d)).str(unit).str(dir).num(String.valueOf(steps.size()));
        for (String step : steps) {
            f.str(step);
        }
        return ok(f);
    }

    private byte[] map(List<String> args) throws Failure, IOException {
        double lat = dbl(args, 0, "latitude");
        double lon = dbl(args, 1, "longitude");
        int width = integer(arg(args, 2).trim(), "width");
        int height = integer(arg(args, 3).trim(), "height");
        if (width <= 0 || height <= 0) {
            throw new Failure("BAD_MAP_SIZE", "The map size must be positive.");
        }
        if ((long) width * height > StandInMap.MAX_PIXELS || width > 4096 || height > 4096) {
            throw new Failure("MAP_MEMORY", "The map is too large for this phone's memory.");
        }
        if (StandInGeo.isUnset(lat, lon)) {
            throw new Failure("MISSING_LOCATION", "Please set your location first.");
        }
        return StandInMap.render(data, lat, lon, width, height);
    }

    // ---- arguments and replies -----------------------------------------------------------------

    private static String arg(List<String> args, int i) {
        return i < args.size() ? args.get(i) : "";
    }

    private static double dbl(List<String> args, int i, String what) throws Failure {
        String s = arg(args, i).trim();
        if (s.length() == 0) {
            return 0.0;
        }
        try {
            double v = Double.parseDouble(s);
            if (Double.isNaN(v) || Double.isInfinite(v)) {
                throw new NumberFormatException(s);
            }
            return v;
        } catch (NumberFormatException e) {
            throw new Failure("BAD_REQUEST", "The " + what + " \"" + s + "\" is not a number.");
        }
    }

    private static int integer(String s, String what) throws Failure {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Failure("BAD_REQUEST", "The " + what + " \"" + s + "\" is not a number.");
        }
    }

    /** URL-decodes an argument ('+' is a space); a malformed escape leaves the text as it is. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * URL-encodes a string field the way the app's UrlDecoder reads it: letters, digits and
     * ". - * _" stay, everything else (space included, as %20) becomes %XX of its UTF-8 bytes.
     */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
            int c = x & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == '*' || c == '_') {
                b.append((char) c);
            } else {
                b.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return b.toString();
    }

    /** "OK?" + fields + "%". */
    private static String ok(Fields f) {
        return "OK" + f + "%";
    }

    /** "ERR?CODE?field...%" with every field URL-encoded. */
    static String err(String code, String... fields) {
        StringBuilder b = new StringBuilder("ERR?").append(code);
        for (String field : fields) {
            b.append('?').append(encode(field));
        }
        return b.append('%').toString();
    }

    /** Reply fields, each written as "?" + value. */
    static final class Fields {
        private final StringBuilder b = new StringBuilder();

        /** A string field, URL-encoded. */
        Fields str(String s) {
            b.append('?').append(encode(s));
            return this;
        }

        /** A number field, written as it is. */
        Fields num(String n) {
            b.append('?').append(n);
            return this;
        }

        Fields append(Fields other) {
            b.append(other.b);
            return this;
        }

        /** nSections, then per list id, name, nItems, then per category code, title, -1, icon. */
        Fields lookLists(StandInData data) {
            num(String.valueOf(data.lists.size()));
            for (StandInData.LookList l : data.lists.values()) {
                num(String.valueOf(l.id)).str(l.name).num(String.valueOf(l.categoryCodes.size()));
                for (Integer code : l.categoryCodes) {
                    StandInData.Category c = data.categories.get(code);
                    num(String.valueOf(c.code)).str(c.title).num("-1").num(String.valueOf(c.iconCode));
                }
            }
            return this;
        }

        @Override
        public String toString() {
            return b.toString();
        }
    }
}
