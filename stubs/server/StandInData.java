/* Stand-in for the app's HTTP server (TrayServlet protocol), for runs and tests on this machine: its data. */

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The data from data.txt (format in its header) in memory, with the geocoder; StandInProtocol adds the requests. */
public class StandInData {

    /** A searchable category (an item of a look-list). */
    public static final class Category {
        public int code, icon;
        public String title;
    }

    /** A look-list: a named set of category codes. */
    public static final class LookList {
        public int id;
        public String name;
        public final List<Integer> codes = new ArrayList<>();
    }

    /** Something located: home, ZIP, city (description = province name), street start or geocoder match. */
    public static class Spot {
        public String name = "", description = "", street = "", city = "", province = "", postal = "", country = "US";
        public double lat, lon;
        public int precision;
    }

    /** A place that searches find. */
    public static final class Place extends Spot {
        public String id, phone, area, marker;
        public int category;
        public boolean open;
    }

    /** A straight street segment from (lat, lon) to (lat2, lon2), house numbers from..to. */
    public static final class Street extends Spot {
        public double lat2, lon2;
        public int from, to;
    }

    /** An account with its settings, position and buddy relations. */
    public static final class Account {
        public String userId, password, accountNumber, message = "", phone = "";
        public Spot home;
        public boolean receiveInvites = true, invisible, online, primarySound = true, secondarySound;
        public double lat, lon;
        public long lastSeen, lastRequest;
        /** Relation (FRIEND, INVITED, WAITINGACCEPT, BLOCKED, BLACKLISTED) to each other account, as this one sees it. */
        public final Map<String, String> relations = new TreeMap<>();
    }

    public final Map<String, String> settings = new LinkedHashMap<>();
    public final Map<Integer, Category> categories = new LinkedHashMap<>();
    public final Map<Integer, LookList> lists = new LinkedHashMap<>();
    public final List<Place> places = new ArrayList<>();
    public final List<Spot> cities = new ArrayList<>(), zips = new ArrayList<>();
    public final List<Street> streets = new ArrayList<>();
    public final Map<String, Spot> homes = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public String source;

    /** Loads a data file; null = property standin.data, else stubs/server/data.txt above the working dir or the classes. */
    void load(String file) throws IOException {
        File f = new File(file != null ? file : System.getProperty("standin.data", "-"));
        String classes = StandInData.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        for (String start : new String[] {System.getProperty("user.dir"), classes}) {
            for (File d = new File(start).getAbsoluteFile(); file == null && d != null && !f.isFile(); d = d.getParentFile()) {
                f = new File(d, "stubs/server/data.txt");
                f = f.isFile() ? f : new File(d, "main/stubs/server/data.txt");
            }
        }
        if (!f.isFile()) {
            throw new IOException("data file not found: " + (file != null ? file : "stubs/server/data.txt"));
        }
        source = f.getPath();
        List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            try {
                if (!lines.get(i).trim().isEmpty() && !lines.get(i).trim().startsWith("#")) {
                    record(lines.get(i).trim().split("\\s*\\|\\s*", -1));
                }
            } catch (RuntimeException | ReflectiveOperationException e) {
                throw new IOException("data line " + (i + 1) + ": " + e, e);
            }
        }
        if (defaultHome() == null) {
            throw new IOException("data: SET default_home names no HOME");
        }
    }

    /** Reads one record (the fields of a line, layouts as in data.txt's header). */
    private void record(String[] f) throws ReflectiveOperationException {
        switch (f[0]) {
            case "SET":
                settings.put(f[1], f[2]);
                break;
            case "CAT":
                Category c = fill(new Category(), f, "code title icon");
                categories.put(c.code, c);
                break;
            case "LIST":
                LookList l = fill(new LookList(), f, "id name");
                for (String code : f[3].split(",")) {
                    check(categories.containsKey(num(code)) && !categories.containsKey(l.id), "unknown code or clash " + code);
                    l.codes.add(num(code));
                }
                lists.put(l.id, l);
                break;
            case "ZIP":
                zips.add(fill(new Spot(), f, "postal city province lat lon"));
                break;
            case "CITY":
                cities.add(fill(new Spot(), f, "city province description country lat lon postal"));
                break;
            case "STREET":
                streets.add(inZip(fill(new Street(), f, "name postal lat lon lat2 lon2 from to")));
                break;
            case "HOME":
                homes.put(f[1], inZip(fill(new Spot(), f, "- name description street postal lat lon")));
                break;
            case "PLACE":
                Place p = inZip(fill(new Place(), f,
                        "id name category lat lon street postal phone open marker area description"));
                check(categories.containsKey(p.category), "unknown category");
                places.add(p);
                break;
            case "USER":
                check(homes.containsKey(f[3]) && !accounts.containsKey(f[1]), "unknown HOME or duplicate user");
                fill(newAccount(f[1], f[2], homes.get(f[3]), System.currentTimeMillis() - 60000L * num(f[13])), f,
                        "- - - message phone receiveInvites invisible online primarySound secondarySound lat lon");
                break;
            case "BUDDY":
                Account owner = accounts.get(f[1]), other = accounts.get(f[2]);
                String rel = f[3], back = rel.equals("INVITED") ? "WAITINGACCEPT" : rel.equals("BLACKLISTED") ? null : "FRIEND";
                check(owner != null && other != null && owner != other && rel.matches("FRIEND|INVITED|BLOCKED|BLACKLISTED"),
                        "BUDDY needs two users and FRIEND, INVITED, BLOCKED or BLACKLISTED");
                owner.relations.put(other.userId, rel);
                if (back == null) {
                    other.relations.remove(owner.userId);
                } else {
                    other.relations.putIfAbsent(owner.userId, back);
                }
                break;
            default:
                check(false, "unknown record " + f[0]);
        }
    }

    private static void check(boolean ok, String problem) {
        if (!ok) {
            throw new IllegalArgumentException(problem);
        }
    }

    /** Sets the public fields named in layout ("-" skips one) from f[1], f[2]...: numbers, 1/0 booleans or text. */
    private static <T> T fill(T o, String[] f, String layout) throws ReflectiveOperationException {
        String[] names = layout.split(" ");
        for (int i = 0; i < names.length; i++) {
            Class<?> t = names[i].equals("-") ? null : o.getClass().getField(names[i]).getType();
            if (t != null) {
                o.getClass().getField(names[i]).set(o, t == double.class ? Double.valueOf(f[i + 1])
                        : t == int.class ? (Object) Integer.valueOf(f[i + 1])
                        : t == boolean.class ? (Object) f[i + 1].equals("1") : f[i + 1]);
            }
        }
        return o;
    }

    /** Sets the city and province of the spot's ZIP. */
    private <T extends Spot> T inZip(T s) {
        Spot z = zip(s.postal);
        check(z != null, "unknown ZIP " + s.postal);
        s.city = z.city;
        s.province = z.province;
        return s;
    }

    private static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    public String setting(String name, String def) {
        return settings.containsKey(name) ? settings.get(name) : def;
    }

    public double settingDouble(String name, double def) {
        return setting(name, "").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(settings.get(name)) : def;
    }

    public Spot defaultHome() {
        return homes.get(setting("default_home", "downtown"));
    }

    public Account account(String userId) {
        return userId == null ? null : accounts.get(userId);
    }

    /** Creates an account at home (null = the default home) with no buddies. */
    public Account newAccount(String userId, String password, Spot home, long lastSeen) {
        Account a = new Account();
        a.userId = userId;
        a.password = password;
        a.home = home != null ? home : defaultHome();
        a.lat = a.home.lat;
        a.lon = a.home.lon;
        a.lastSeen = lastSeen;
        a.accountNumber = "" + (1000000001 + accounts.size());
        accounts.put(userId, a);
        return a;
    }

    /** The places of a category code (if byCategory), else of a look-list id; null if neither. */
    public List<Place> placesOf(int code, boolean byCategory) {
        boolean cat = byCategory && categories.containsKey(code);
        LookList list = lists.get(code);
        List<Place> out = new ArrayList<>();
        for (Place p : places) {
            if (cat ? p.category == code : list != null && list.codes.contains(p.category)) {
                out.add(p);
            }
        }
        return cat || list != null ? out : null;
    }

    /** Every word (or its singular/plural) occurs in the name, category title or description. */
    public boolean matches(Place p, String keyword) {
        String hay = (p.name + " " + categories.get(p.category).title + " " + p.description).toLowerCase(Locale.ROOT);
        for (String w : keyword.toLowerCase(Locale.ROOT).split("[\\s,]+")) {
            int n = w.length();
            if (n > 0 && !hay.contains(w) && !(w.endsWith("ies") && n > 4 && hay.contains(w.substring(0, n - 3) + "y"))
                    && !(w.endsWith("s") && n > 3 && hay.contains(w.substring(0, n - 1)))
                    && !(w.endsWith("y") && n > 3 && hay.contains(w.substring(0, n - 1) + "ies"))) {
                return false;
            }
        }
        return true;
    }

    /** other's status as me sees it (ONLINE ... BLACKLISTED), null if not on me's list. */
    public String shownStatus(Account me, Account other) {
        String rel = me.relations.get(other.userId);
        long recent = (long) (settingDouble("online_minutes", 15) * 60000);
        return !"FRIEND".equals(rel) ? rel : other.invisible ? "INVISIBLE" : "BLOCKED".equals(other.relations.get(me.userId))
                ? "OFFLINE" : other.online || other.lastRequest > 0 && System.currentTimeMillis() - other.lastRequest < recent
                ? "ONLINE" : "OFFLINE";
    }

    /** Great-circle distance in km. */
    public static double km(double lat1, double lon1, double lat2, double lon2) {
        double dp = Math.toRadians(lat2 - lat1), dl = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dp / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371.0088 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static final Pattern CROSS = Pattern.compile("\\s*(?:&|@|/|\\band\\b|\\bat\\b)\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern HOUSE = Pattern.compile("^(\\d{1,9})(?:-?[A-Za-z])?\\s+(.+)$");
    private static final String WORDS = " street:st str:st avenue:ave av:ave boulevard:blvd road:rd drive:dr place:pl"
            + " lane:ln court:ct parkway:pkwy highway:hwy terrace:ter north:n south:s east:e west:w northwest:nw"
            + " northeast:ne southwest:sw southeast:se ";
    private static final String DIRECTIONS = " n s e w nw ne sw se ", TYPES = " st ave blvd rd dr pl ln ct pkwy hwy ter way ";

    /** All matches (precision 1 ZIP, 2 city, 3 street, 4 address, 5 cross streets "A & B"); one = success. */
    public List<Spot> geocode(String street, String city, String province, String postal, String country) {
        street = trim(street);
        city = trim(city);
        province = trim(province);
        postal = trim(postal);
        String c = trim(country).toLowerCase(Locale.ROOT).replace(".", "");
        String cc = c.matches("us|usa|united states.*|america") ? "US" : c.matches("ca|can|canada") ? "CA" : null;
        Spot zip = !postal.isEmpty() ? zip(postal) : null;
        String cityF = city.isEmpty() && zip != null ? zip.city : city;
        String provF = city.isEmpty() && zip != null && province.isEmpty() ? zip.province : province;
        List<Spot> out = new ArrayList<>();
        String[] ab = CROSS.split(street);
        Matcher hm = HOUSE.matcher(street);
        Integer no = hm.matches() ? Integer.valueOf(hm.group(1)) : null;
        if (ab.length == 2 && ab[0].length() > 0 && ab[1].length() > 0) {
            for (Street a : streets(ab[0], cityF, provF, cc)) {
                for (Street b : streets(ab[1], cityF, provF, cc)) {
                    double[] p = a != b && a.city.equalsIgnoreCase(b.city) && a.province.equalsIgnoreCase(b.province)
                            ? crossing(a, b) : null;
                    if (p != null) {
                        out.add(match(5, a.name + " & " + b.name, a, p[0], p[1]));
                    }
                }
            }
        } else if (!street.isEmpty()) {
            for (Street s : streets(no != null ? hm.group(2) : street, cityF, provF, cc)) {
                int lo = Math.min(s.from, s.to), hi = Math.max(s.from, s.to);
                int n = no == null ? 0 : Math.max(lo, Math.min(hi, no));
                double t = no == null || s.to == s.from ? 0.5 : (n - s.from) / (double) (s.to - s.from);
                out.add(match(no != null && no >= lo && no <= hi ? 4 : 3, no != null ? no + " " + s.name : s.name, s,
                        s.lat + t * (s.lat2 - s.lat), s.lon + t * (s.lon2 - s.lon)));
            }
        } else if (!city.isEmpty()) {
            for (Spot ct : cities) {
                if (ct.city.equalsIgnoreCase(city) && province(province, ct) && (cc == null || cc.equals(ct.country))) {
                    out.add(match(2, "", ct, ct.lat, ct.lon));
                }
            }
        } else if (zip != null) {
            out.add(match(1, "", zip, zip.lat, zip.lon));
            out.get(0).postal = postal.toUpperCase(Locale.ROOT);
        }
        Map<String, Spot> unique = new LinkedHashMap<>();
        for (Spot m : out) {
            unique.putIfAbsent((m.street + "/" + m.city + "/" + m.province).toLowerCase(Locale.ROOT), m);
        }
        return new ArrayList<>(unique.values());
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim().replaceAll("\\s+", " ");
    }

    private static Spot match(int precision, String street, Spot where, double lat, double lon) {
        Spot m = new Spot();
        m.precision = precision;
        m.street = street;
        m.city = where.city;
        m.province = where.province;
        m.postal = where.postal;
        m.lat = lat;
        m.lon = lon;
        return m;
    }

    /** The ZIP record of a postal code: exact, else the longest one it starts with (ZIP+4, full Canadian code). */
    public Spot zip(String postal) {
        String p = postal.toUpperCase(Locale.ROOT).replace(" ", "").replace("-", "");
        Spot best = null;
        for (Spot z : zips) {
            if (p.startsWith(z.postal) && (best == null || z.postal.length() > best.postal.length())) {
                best = z;
            }
        }
        return best;
    }

    /** The city record of a name and province code, or null. */
    public Spot city(String name, String province) {
        for (Spot c : cities) {
            if (c.city.equalsIgnoreCase(name) && c.province.equalsIgnoreCase(province)) {
                return c;
            }
        }
        return null;
    }

    /** Whether a province filter ("" = any) names the city's province by code or name. */
    private static boolean province(String filter, Spot city) {
        return filter.isEmpty() || filter.equalsIgnoreCase(city.province) || filter.equalsIgnoreCase(city.description);
    }

    /** Street name key: tier 0 normalized, 1 without directions, 2 also without the street type. */
    static String streetKey(String name, int tier) {
        StringBuilder b = new StringBuilder();
        for (String token : name.toLowerCase(Locale.ROOT).replace('.', ' ').replace(',', ' ').trim().split("\\s+")) {
            int i = WORDS.indexOf(" " + token + ":");
            String t = i < 0 ? token : WORDS.substring(i + token.length() + 2, WORDS.indexOf(' ', i + 1));
            t = t.matches("\\d+(st|nd|rd|th)") ? t.substring(0, t.length() - 2) : t;
            if (!t.isEmpty() && !(tier >= 1 && DIRECTIONS.contains(" " + t + " "))
                    && !(tier >= 2 && TYPES.contains(" " + t + " "))) {
                b.append(b.length() > 0 ? " " : "").append(t);
            }
        }
        return b.toString();
    }

    /** Street segments matching a name in the filters, at the first tier that matches any. */
    private List<Street> streets(String name, String cityF, String provF, String cc) {
        List<Street> found = new ArrayList<>();
        for (int tier = 0; tier <= 2 && found.isEmpty(); tier++) {
            String key = streetKey(name, tier);
            for (Street s : streets) {
                Spot c = city(s.city, s.province);
                if (!key.isEmpty() && streetKey(s.name, tier).equals(key) && (cityF.isEmpty() || cityF.equalsIgnoreCase(s.city))
                        && (c != null ? province(provF, c) : provF.isEmpty() || provF.equalsIgnoreCase(s.province))
                        && (cc == null || c == null || cc.equals(c.country))) {
                    found.add(s);
                }
            }
        }
        return found;
    }

    /** Where two segments cross (5% tolerance at their ends), or null. */
    private static double[] crossing(Street a, Street b) {
        double x1 = a.lon, y1 = a.lat, x2 = a.lon2, y2 = a.lat2, x3 = b.lon, y3 = b.lat, x4 = b.lon2, y4 = b.lat2;
        double den = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        double t = ((x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4)) / den;
        double u = -((x1 - x2) * (y1 - y3) - (y1 - y2) * (x1 - x3)) / den;
        return Math.abs(den) < 1e-12 || t < -0.05 || t > 1.05 || u < -0.05 || u > 1.05 ? null
                : new double[] {y1 + t * (y2 - y1), x1 + t * (x2 - x1)};
    }

    /** Where a point is: "Street, City" within 600 m, else "City, PR" within 40 km, else "". */
    public String describe(double lat, double lon) {
        String best = "";
        double bestKm = 0.6, kx = 111.320 * Math.cos(Math.toRadians(lat)), ky = 110.574;
        for (Street s : streets) {
            double ax = (s.lon - lon) * kx, ay = (s.lat - lat) * ky, dx = (s.lon2 - s.lon) * kx, dy = (s.lat2 - s.lat) * ky;
            double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / (dx * dx + dy * dy)));
            if (Math.hypot(ax + t * dx, ay + t * dy) <= bestKm) {
                bestKm = Math.hypot(ax + t * dx, ay + t * dy);
                best = s.name + ", " + s.city;
            }
        }
        bestKm = 40;
        for (Spot c : best.isEmpty() ? cities : new ArrayList<Spot>()) {
            if (km(lat, lon, c.lat, c.lon) <= bestKm) {
                bestKm = km(lat, lon, c.lat, c.lon);
                best = c.city + ", " + c.province;
            }
        }
        return best;
    }
}
