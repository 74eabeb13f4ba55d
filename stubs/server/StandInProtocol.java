/* Stand-in for the app's HTTP server (TrayServlet protocol), for runs and tests on this machine: the protocol. */

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/** The data answering "KEYWORD&arg&..." with "OK?field?...%" (strings URL-encoded), "ERR?CODE?text%" or a PNG. */
final class StandInProtocol extends StandInData {

    /** The answer to one request (text or png) and what the log needs. */
    static final class Reply {
        String text, newSession, session, user, outcome;
        byte[] png;
    }

    /** A client's session; userId null = anonymous. */
    private static final class Session {
        String id, userId;
        boolean metric;
        long lastUsed;
    }

    /** An error reply "ERR?code?fields%" that ends a request. */
    private static final class Failure extends Exception {
        Failure(String code, String... fields) {
            super(code + new Fields().s(fields));
        }
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    StandInProtocol(String dataFile) throws IOException {
        load(dataFile);
    }

    /** Forgets every session, as a server restart would. */
    synchronized void dropSessions() {
        sessions.clear();
    }

    /** Answers one request; host (the Host header) goes into the .jad URL. */
    synchronized Reply handle(String query, String cookie, String host) {
        Reply r = new Reply();
        r.session = cookie;
        List<String> a = new ArrayList<>();
        try {
            for (String s : (query == null ? "" : query).split("&", -1)) {
                a.add(decode(s));
            }
            String kw = a.get(0).trim();
            a.set(0, kw);
            if (!kw.matches("K_(LOGIN|REGISTER|GETLOOKLISTS|[GS]ETSETTINGS|FINDBY(LIST|KEYWORD|CATEGORY)|COMBBY(LATLON|ADDRESS)"
                    + "|GEOCODE|GETDETAILS|GETBUDDIES|UPDATEBUDDY|INVITE(USER|EMAIL)|GETROUTE|GETMAP)")) {
                throw new Failure("UNKNOWN_KEYWORD", kw);
            }
            final long now = System.currentTimeMillis(), limit = (long) (settingDouble("session_minutes", 30) * 60000);
            sessions.values().removeIf(s -> now - s.lastUsed > limit);
            Session s = kw.matches("K_(LOGIN|REGISTER)") ? login(a, now, r) : sessions.get(cookie);
            if (s == null) {
                throw new Failure("BAD_SESSION", "Please log in again.");
            }
            s.lastUsed = now;
            r.user = s.userId == null ? "" : s.userId;
            Account me = account(s.userId);
            if (me != null) {
                me.lastRequest = me.lastSeen = now;
            }
            Object out = answer(a, s, me, host);
            r.png = out instanceof byte[] ? (byte[]) out : null;
            r.text = r.png == null ? "OK" + out + "%" : null;
            r.outcome = r.png != null ? "image/png" : "OK";
        } catch (Failure f) {
            r.text = "ERR?" + f.getMessage() + "%";
            r.outcome = "ERR?" + f.getMessage().split("\\?")[0];
        } catch (RuntimeException | IOException e) {
            r.text = "ERR?SERVER_ERROR" + new Fields().s("The server could not answer " + a.get(0) + ": " + e) + "%";
            r.outcome = "ERR?SERVER_ERROR " + e;
        }
        return r;
    }

    /** The reply fields (or PNG bytes) of a request; a = keyword, args. */
    private Object answer(List<String> a, Session s, Account me, String host) throws Failure, IOException {
        String kw = a.get(0), a1 = arg(a, 1).trim();
        if (me == null && kw.matches(".*(BUDDY|BUDDIES|SETSETTINGS|INVITE.*)")) {
            throw new Failure("NOT_LOGGED_IN", "Please log in to " + (kw.startsWith("K_INVITE") ? "invite your friends."
                    : kw.equals("K_SETSETTINGS") ? "change your people settings." : "see your people."));
        }
        switch (kw) {
            case "K_LOGIN":
            case "K_REGISTER":
                Spot h = me != null ? me.home : defaultHome(), city = city(h.city, h.province);
                return lookLists(new Fields().s(s.id)).n(setting("api_level", "4")).s(setting("newest_version", ""))
                        .s("http://" + host + "/phone/" + setting("jad_file", "app.jad")).s(me == null ? "" : me.userId)
                        .n(coord(h.lat)).n(coord(h.lon)).s(h.name, h.description, h.street, h.city, h.province, h.postal)
                        .s(me == null ? "0000000000" : me.accountNumber, h.city, city != null ? city.country : "US")
                        .s(me == null ? "" : Integer.toHexString((me.accountNumber + "/" + me.userId).hashCode() & 0x7fffffff))
                        .n(me == null || me.primarySound ? 1 : 0).n(me != null && me.secondarySound ? 1 : 0).n(people(me));
            case "K_GETLOOKLISTS":
                return lookLists(new Fields());
            case "K_GETSETTINGS":
                return people(me);
            case "K_SETSETTINGS":
                String yes = "(?i)1|true|yes|on", yesNo = yes + "|(?i)0|false|no|off";
                if (!arg(a, 3).trim().matches(yesNo) || !arg(a, 4).trim().matches(yesNo)) {
                    throw new Failure("BAD_SETTINGS", "Invitations and invisible must be 0 or 1.");
                } else if (a1.length() > 120) {
                    throw new Failure("BAD_SETTINGS", "Your message can have at most 120 characters.");
                } else if (!arg(a, 2).trim().matches("[0-9+()\\-. ]{0,20}")) {
                    throw new Failure("BAD_SETTINGS", "A phone number may have only digits, spaces and + - ( ) .");
                }
                me.message = a1;
                me.phone = arg(a, 2).trim();
                me.receiveInvites = arg(a, 3).trim().matches(yes);
                me.invisible = arg(a, 4).trim().matches(yes);
                return new Fields().s("saved");
            case "K_GEOCODE":
                Spot m = one(geocode(arg(a, 1), arg(a, 2), arg(a, 3), arg(a, 4), arg(a, 5)));
                String where = (m.precision == 1 ? m.postal + " " : !m.street.isEmpty() ? m.street + ", " : "") + m.city;
                return new Fields().n(m.precision).s(where + (!m.province.isEmpty() ? ", " + m.province : ""))
                        .n(coord(m.lat)).n(coord(m.lon));
            case "K_GETDETAILS":
                for (Place p : places) {
                    if (p.id.equals(a1)) {
                        return new Fields().s(p.id, p.name, p.street, p.city, p.province, p.postal, p.phone).n(coord(p.lat))
                                .n(coord(p.lon)).s(categories.get(p.category).title, p.description);
                    }
                }
                throw new Failure("NO_SUCH_PLACE", "That place is no longer listed.");
            case "K_GETBUDDIES":
                return buddies(a, s, me);
            case "K_UPDATEBUDDY":
                return updateBuddy(a1, arg(a, 2), me);
            case "K_INVITEUSER":
                return inviteUser(a1, me);
            case "K_INVITEEMAIL":
                if (!a1.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
                    throw new Failure("BAD_EMAIL", "\"" + a1 + "\" is not an email address.");
                }
                return new Fields().s("Invitation sent to " + a1);
            case "K_GETROUTE":
                return route(a, s);
            case "K_GETMAP":
                return map(a);
            case "K_COMBBYLATLON":
            case "K_COMBBYADDRESS":
                return radar(kw.equals("K_COMBBYADDRESS"), a, s, me);
            default:
                return find(kw, a, me);
        }
    }

    /** "~01" + (each char XOR 85) gives the password; anything else is the plain password. */
    static String password(String enc) {
        char[] c = enc.toCharArray();
        for (int i = 3; enc.startsWith("~01") && i < c.length; i++) {
            c[i] = (char) ((c[i] ^ 85) & 0xFF);
        }
        return enc.startsWith("~01") ? new String(c, 3, c.length - 3) : enc;
    }

    /** Checks the login (or creates the account) and opens a session. */
    private Session login(List<String> a, long now, Reply r) throws Failure {
        String user = arg(a, 1).trim(), pw = password(arg(a, 2));
        boolean register = a.get(0).equals("K_REGISTER"), anonymous = user.equals("DEFAULT_USER_PLACEHOLDER") || user.isEmpty();
        Account acc = account(user);
        if (register && (user.equals("DEFAULT_USER_PLACEHOLDER") || acc != null)) {
            throw new Failure("USER_EXISTS", "The user ID " + user + " is already taken. Please choose another.");
        } else if (register && (user.length() < 4 || !user.matches("[A-Za-z0-9._]+"))) {
            throw new Failure("BAD_USER_ID",
                    "A user ID needs at least 4 characters: letters, numbers, periods and underscores only.");
        } else if (register && (pw.length() < 4 || !pw.matches("[^\\s`~]+"))) {
            throw new Failure("BAD_USER_ID", "A password needs at least 4 characters, without spaces, ` or ~.");
        } else if (register) {
            acc = newAccount(user, pw, null, now);
        } else if (!anonymous && acc == null) {
            throw new Failure("NO_USER", "There is no user with the ID " + user + ".");
        } else if (anonymous ? !user.isEmpty() && !pw.equals("DEFAULT_PASSWORD_PLACEHOLDER")
                : !acc.password.equals(pw)) {
            throw new Failure("BAD_LOGIN", "Wrong user ID or password.");
        }
        byte[] b = new byte[12];
        random.nextBytes(b);
        r.newSession = r.session = String.format("%024X", new BigInteger(1, b));
        Session s = new Session();
        s.id = r.newSession;
        s.userId = anonymous ? null : acc.userId;
        s.metric = isMetric(arg(a, 10), false);
        sessions.put(s.id, s);
        return s;
    }

    /** nSections, then per list: id, name, nItems, and per category: code, title, -1, icon. */
    private Fields lookLists(Fields f) {
        f.n(lists.size());
        for (LookList l : lists.values()) {
            f.n(l.id).s(l.name).n(l.codes.size());
            for (Integer code : l.codes) {
                Category c = categories.get(code);
                f.n(c.code).s(c.title).n(-1).n(c.icon);
            }
        }
        return f;
    }

    /** message, phone, invites 0|1, invisible 0|1 (anonymous: "", "", 1, 0). */
    private static Fields people(Account a) {
        return new Fields().s(a == null ? "" : a.message, a == null ? "" : a.phone).n(a == null || a.receiveInvites ? 1 : 0)
                .n(a != null && a.invisible ? 1 : 0);
    }

    /** The request's position (args i, i+1), else the user's (or the default) home. */
    private double[] centre(List<String> a, int i, Account me) throws Failure {
        Spot h = me != null ? me.home : defaultHome();
        double lat = dbl(a, i), lon = dbl(a, i + 1);
        return isUnset(lat, lon) ? new double[] {h.lat, h.lon} : new double[] {lat, lon};
    }

    /** K_FINDBY*: the nearest 10 places of a list, a keyword or a category (or list). */
    private Fields find(String kw, List<String> a, Account me) throws Failure {
        String what = arg(a, 1).trim(), none;
        final double[] c = centre(a, 3, me);
        List<Place> found = new ArrayList<>();
        if (kw.equals("K_FINDBYKEYWORD")) {
            none = what.isEmpty() ? "You must fill in something you want to search for."
                    : "Sorry, nothing matches \"" + what + "\" near you.";
            for (Place p : places) {
                if (!what.isEmpty() && matches(p, what)) {
                    found.add(p);
                }
            }
        } else {
            int code = integer(what);
            boolean byList = kw.equals("K_FINDBYLIST");
            Category cat = byList ? null : categories.get(code);
            found = placesOf(code, !byList);
            none = found == null ? "That " + (byList ? "list" : "category") + " is no longer available."
                    : "Sorry, " + (cat != null ? "no " + cat.title : "nothing on " + lists.get(code).name) + " near you.";
            found = found == null ? new ArrayList<Place>() : found;
        }
        found.sort((p, q) -> {
            int d = Double.compare(km(c[0], c[1], p.lat, p.lon), km(c[0], c[1], q.lat, q.lon));
            return d != 0 ? d : p.name.compareTo(q.name);
        });
        found = found.subList(0, Math.min(10, found.size()));
        Fields f = new Fields().n(coord(c[0])).n(coord(c[1])).n(found.size()).s(found.isEmpty() ? "MESSAGE" : "places");
        for (Place p : found) {
            f.s(p.id, p.name).n(coord(p.lat)).n(coord(p.lon)).s(p.street, p.city, "" + p.category, p.area)
                    .s(categories.get(p.category).title, "" + p.open, p.marker);
        }
        return found.isEmpty() ? f.s(none) : f;
    }

    /** K_COMB*: per favorite code (category or list) its title and the nearest distance within radar_km. */
    private Fields radar(boolean byAddress, List<String> a, Session s, Account me) throws Failure {
        Spot m = byAddress ? one(geocode(arg(a, 1), arg(a, 2), arg(a, 3), arg(a, 4), "")) : null;
        double[] c = byAddress ? new double[] {m.lat, m.lon} : centre(a, 1, me);
        int k = byAddress ? 5 : 3, n = 0;
        boolean metric = isMetric(arg(a, k + 1), s.metric);
        Fields items = new Fields();
        for (String token : arg(a, k).trim().split("[,; ]+")) {
            List<Place> pool = token.matches("-?\\d{1,9}") ? placesOf(Integer.parseInt(token), true) : null;
            if (pool == null) {
                continue;
            }
            int code = Integer.parseInt(token);
            double nearest = -1;
            for (Place p : pool) {
                double d = km(c[0], c[1], p.lat, p.lon);
                nearest = d <= settingDouble("radar_km", 25) && (nearest < 0 || d < nearest) ? d : nearest;
            }
            Category cat = categories.get(code);
            LookList list = lists.get(code);
            items.n(code).s(cat != null ? cat.title : list.name)
                    .n(nearest < 0 ? "-1" : one(metric ? nearest : nearest / 1.609344))
                    .n(cat != null ? cat.icon : categories.get(list.codes.get(0)).icon);
            n++;
        }
        return new Fields().n(coord(c[0])).n(coord(c[1])).n(1).n(0).s("My Radar").n(n).n(items);
    }

    /** The single geocoder match, else ERR?BAD_ADDRESS with the candidates street|city|province|postal|lat|lon. */
    private static Spot one(List<Spot> matches) throws Failure {
        String[] candidates = new String[matches.size()];
        for (int i = 0; i < candidates.length; i++) {
            Spot m = matches.get(i);
            candidates[i] = clean(m.street) + "|" + clean(m.city) + "|" + clean(m.province) + "|" + clean(m.postal) + "|"
                    + coord(m.lat) + "|" + coord(m.lon);
        }
        if (matches.size() != 1) {
            throw new Failure("BAD_ADDRESS", candidates);
        }
        return matches.get(0);
    }

    /** One field per buddy: name|status|lat|lon|address|note|phone|timestamp|distance|direction. */
    private Fields buddies(List<String> a, Session s, Account me) throws Failure {
        double lat = dbl(a, 1), lon = dbl(a, 2);
        boolean metric = isMetric(arg(a, 3), s.metric), unset = isUnset(lat, lon);
        lat = unset ? me.lat : (me.lat = lat);
        lon = unset ? me.lon : (me.lon = lon);
        Fields f = new Fields();
        for (Map.Entry<String, String> e : me.relations.entrySet()) {
            Account o = account(e.getKey());
            boolean friendly = e.getValue().matches("FRIEND|BLOCKED");
            boolean visible = friendly && !o.invisible && !"BLOCKED".equals(o.relations.get(me.userId));
            f.s(clean(o.userId) + "|" + shownStatus(me, o) + (visible ? "|" + coord(o.lat) + "|" + coord(o.lon) + "|"
                    + clean(describe(o.lat, o.lon)) : "|0.0|0.0|") + "|" + (friendly ? clean(o.message) : "")
                    + "|" + (friendly ? clean(o.phone) : "") + "|" + (visible ? o.lastSeen : 0)
                    + (visible && !isUnset(lat, lon) ? "|" + one(dist(lat, lon, o.lat, o.lon, metric))
                    + "|" + compass(lat, lon, o.lat, o.lon) : "|-1|"));
        }
        return f;
    }

    /** K_UPDATEBUDDY: Accept, Decline/Remove, Hide From, Unblock, Block Forever, Undo Block (and older spellings). */
    private Fields updateBuddy(String name, String action, Account me) throws Failure {
        Account other = account(name);
        String rel = me.relations.get(name), theirs = other == null ? null : other.relations.get(me.userId), result;
        String act = action.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
        boolean undo = act.matches("undoblock|unblacklist(ed)?"), hide = act.matches("hide(from)?|block(ed)?");
        boolean forever = act.matches("blockforever|blacklist(ed)?"), remove = act.matches("decline|reject|remove|delete");
        if (other == null || rel == null) {
            throw new Failure("NO_SUCH_BUDDY", name + " is not on your list.");
        } else if (!undo && !hide && !forever && !remove && !act.matches("accept(add)?|unblock(ed)?|unhide")) {
            throw new Failure("BAD_ACTION", "Unknown action " + action + ".");
        } else if (act.matches("accept(add)?|decline|reject") && !rel.equals("WAITINGACCEPT")
                || undo && !rel.equals("BLACKLISTED")
                || (hide || act.matches("unblock(ed)?|unhide")) && !rel.matches("FRIEND|BLOCKED")) {
            throw new Failure("BAD_ACTION", "You can't " + action + " " + name + " now.");
        } else if (remove) {
            me.relations.remove(name);
            if (!"BLACKLISTED".equals(theirs)) {
                other.relations.remove(me.userId);
            }
            result = "REMOVED";
        } else if (hide || forever) {
            me.relations.put(name, result = hide ? "BLOCKED" : "BLACKLISTED");
            if (forever && theirs != null && !theirs.equals(result)) {
                other.relations.remove(me.userId);
            }
        } else {
            me.relations.put(name, "FRIEND");
            if (act.startsWith("accept") || undo && theirs == null) {
                other.relations.put(me.userId, "FRIEND");
            }
            result = shownStatus(me, other);
        }
        return new Fields().s(name, result);
    }

    private Fields inviteUser(String name, Account me) throws Failure {
        Account other = account(name);
        String rel = "" + me.relations.get(name);
        if (name.equals(me.userId)) {
            throw new Failure("BAD_USER_ID", "You can't invite yourself.");
        } else if (other == null) {
            throw new Failure("NO_SUCH_USER", "There is no user with the ID " + name + ".");
        } else if (rel.matches("FRIEND|BLOCKED")) {
            throw new Failure("ALREADY_BUDDY", name + " is already on your list.");
        } else if (rel.equals("WAITINGACCEPT")) {
            throw new Failure("ALREADY_INVITED", name + " has already invited you: accept the invitation in My People.");
        } else if (rel.equals("BLACKLISTED")) {
            throw new Failure("BLOCKED_USER", "You blocked " + name + ". Undo the block first.");
        } else if (!other.receiveInvites || "BLACKLISTED".equals(other.relations.get(me.userId))) {
            throw new Failure("INVITES_OFF", name + " is not accepting invitations.");
        }
        me.relations.put(name, "INVITED");
        other.relations.put(me.userId, "WAITINGACCEPT");
        return new Fields().s(name, "INVITED");
    }

    /** Straight-line directions: distance, unit, direction, steps. */
    private Fields route(List<String> a, Session s) throws Failure {
        double la1 = dbl(a, 1), lo1 = dbl(a, 2), la2 = dbl(a, 3), lo2 = dbl(a, 4);
        boolean metric = isMetric(arg(a, 5), s.metric);
        if (isUnset(la1, lo1) || isUnset(la2, lo2)) {
            throw new Failure("MISSING_ENDPOINT", "Please choose both a start and an end.");
        }
        String d = one(dist(la1, lo1, la2, lo2, metric)), unit = metric ? "km" : "mi";
        String dir = compass(la1, lo1, la2, lo2), from = describe(la1, lo1), to = describe(la2, lo2);
        Fields f = new Fields().n(d).s(unit, dir);
        return dir.isEmpty() ? f.n(1).s("You are already there.")
                : f.n(3).s(from.isEmpty() ? "Start at " + coord(la1) + ", " + coord(lo1) : "Start near " + from,
                        "Head " + dir + " for " + d + " " + unit,
                        to.isEmpty() ? "Arrive at " + coord(la2) + ", " + coord(lo2) : "Arrive near " + to);
    }

    /** A PNG at 8 m per pixel: grid (every 0.005 degrees), streets, places (open blue) and a pin at the centre. */
    private byte[] map(List<String> a) throws Failure, IOException {
        double lat = dbl(a, 1), lon = dbl(a, 2), ky = -110574.0 / 8, kx = 111320.0 * Math.cos(Math.toRadians(lat)) / 8;
        int w = integer(arg(a, 3)), h = integer(arg(a, 4));
        if (w <= 0 || h <= 0) {
            throw new Failure("BAD_MAP_SIZE", "The map size must be positive.");
        } else if ((long) w * h > 1000000L || w > 4096 || h > 4096) {
            throw new Failure("MAP_MEMORY", "The map is too large for this phone's memory.");
        } else if (isUnset(lat, lon)) {
            throw new Failure("MISSING_LOCATION", "Please set your location first.");
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2EFE4));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = -100; i <= 100; i++) {
            int x = px(Math.floor(lon * 200 + i) / 200, lon, kx, w), y = px(Math.floor(lat * 200 + i) / 200, lat, ky, h);
            g.drawLine(x, 0, x, h);
            g.drawLine(0, y, w, y);
        }
        g.setColor(Color.GRAY);
        for (Street s : streets) {
            g.drawLine(px(s.lon, lon, kx, w), px(s.lat, lat, ky, h), px(s.lon2, lon, kx, w), px(s.lat2, lat, ky, h));
        }
        for (Place p : places) {
            g.setColor(p.open ? Color.BLUE : Color.DARK_GRAY);
            g.fillRect(px(p.lon, lon, kx, w) - 3, px(p.lat, lat, ky, h) - 3, 7, 7);
        }
        g.setColor(Color.RED);
        g.fillPolygon(new int[] {w / 2, w / 2 - 6, w / 2 + 6}, new int[] {h / 2, h / 2 - 12, h / 2 - 12}, 3);
        g.fillOval(w / 2 - 8, h / 2 - 24, 16, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The pixel of v on a map axis of the given size centred on v0, k pixels per degree. */
    private static int px(double v, double v0, double k, int size) {
        return (int) Math.round(size / 2.0 + (v - v0) * k);
    }

    /** Distance in km when metric, else in miles. */
    static double dist(double lat1, double lon1, double lat2, double lon2, boolean metric) {
        return km(lat1, lon1, lat2, lon2) / (metric ? 1 : 1.609344);
    }

    /** Eight-point compass direction from point 1 to 2; "" for the same point. */
    static String compass(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double deg = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        return km(lat1, lon1, lat2, lon2) < 0.001 ? ""
                : "N NE E SE S SW W NW".split(" ")[(int) Math.round((deg + 360) % 360 / 45) % 8];
    }

    /** Units argument: Metric/km/kilometers/1/true are km, English/mi/miles/0/false miles, else def. */
    static boolean isMetric(String units, boolean def) {
        String u = units.trim().toLowerCase(Locale.ROOT);
        return u.matches("km|metric.*|kilomet.*|k|1|true|si")
                || def && !u.matches("mi|english.*|imperial.*|mile.*|m|0|false|us");
    }

    static boolean isUnset(double lat, double lon) {
        return lat == 0.0 && lon == 0.0;
    }

    /** A coordinate in plain decimals (at most 6), e.g. "45.5265". */
    static String coord(double v) {
        String s = BigDecimal.valueOf(v).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        s = s.indexOf('.') < 0 ? s + ".0" : s;
        return s.equals("-0.0") ? "0.0" : s;
    }

    static String one(double v) {
        String s = String.format(Locale.ROOT, "%.1f", v);
        return s.equals("-0.0") ? "0.0" : s;
    }

    private static String arg(List<String> a, int i) {
        return i < a.size() ? a.get(i) : "";
    }

    private static double dbl(List<String> a, int i) throws Failure {
        String s = arg(a, i).trim();
        if (!s.matches("|[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d{1,2})?")) {
            throw new Failure("BAD_REQUEST", "\"" + s + "\" is not a number.");
        }
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    private static int integer(String s) throws Failure {
        if (!s.trim().matches("[-+]?\\d{1,9}")) {
            throw new Failure("BAD_REQUEST", "\"" + s + "\" is not a number.");
        }
        return Integer.parseInt(s.trim());
    }

    /** URL-decodes an argument ('+' is a space); a malformed escape leaves it as it is. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static String clean(String s) {
        return s.replace('|', '/');
    }

    /** Reply fields, each written as "?" + value. */
    private static final class Fields {
        private final StringBuilder b = new StringBuilder();

        /** String fields, URL-encoded as the app's UrlDecoder reads them (letters, digits, . - * _ stay). */
        Fields s(String... values) {
            for (String v : values) {
                b.append('?');
                for (byte x : v.getBytes(StandardCharsets.UTF_8)) {
                    boolean plain = x > 0 && Character.isLetterOrDigit(x) || ".-*_".indexOf(x) >= 0;
                    b.append(plain ? "" + (char) x : String.format("%%%02X", x & 0xFF));
                }
            }
            return this;
        }

        /** A number (or more fields) as it is. */
        Fields n(Object v) {
            b.append(v instanceof Fields ? v : "?" + v);
            return this;
        }

        @Override
        public String toString() {
            return b.toString();
        }
    }
}
