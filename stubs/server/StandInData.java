/*
 * Stand-in for the app's HTTP server (TrayServlet protocol), for runs and tests on this machine.
 * This file holds the server's data: places, look-lists, geography and accounts, loaded from the
 * plain-text data file (format documented at the top of stubs/server/data.txt) and kept in
 * memory. Accounts and buddy relations change with the requests; the file is never written.
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in server's data set. Not thread-safe on its own: StandInProtocol serialises access.
 */
public final class StandInData {

    /** Relation of an account to another, as the owner sees it. */
    public static final String FRIEND = "FRIEND";
    public static final String INVITED = "INVITED";
    public static final String WAITINGACCEPT = "WAITINGACCEPT";
    public static final String BLOCKED = "BLOCKED";
    public static final String BLACKLISTED = "BLACKLISTED";

    /** A searchable category (an item of a look-list). */
    public static final class Category {
        public final int code;
        public final String title;
        public final int iconCode;

        Category(int code, String title, int iconCode) {
            this.code = code;
            this.title = title;
            this.iconCode = iconCode;
        }
    }

    /** A look-list: a named set of categories. */
    public static final class LookList {
        public final int id;
        public final String name;
        public final List<Integer> categoryCodes;

        LookList(int id, String name, List<Integer> categoryCodes) {
            this.id = id;
            this.name = name;
            this.categoryCodes = categoryCodes;
        }
    }

    /** A place that searches can find. */
    public static final class Place {
        public String id;
        public String name;
        public int category;
        public List<Integer> lists;
        public double lat;
        public double lon;
        public String street;
        public String city;
        public String province;
        public String postal;
        public String phone;
        public boolean open;
        public String marker;
        public String neighbourhood;
        public String description;
    }

    /** A city of the geocoder. */
    public static final class City {
        public String name;
        public String province;
        public String provinceName;
        public String country;
        public double lat;
        public double lon;
        public String postal;
    }

    /** A postal code of the geocoder. */
    public static final class Zip {
        public String code;
        public String city;
        public String province;
        public double lat;
        public double lon;
    }

    /** A straight street segment with a house number range. */
    public static final class Street {
        public String name;
        public String city;
        public String province;
        public String postal;
        public double lat1;
        public double lon1;
        public double lat2;
        public double lon2;
        public int fromNo;
        public int toNo;
    }

    /** A user's home place. */
    public static final class Home {
        public String key;
        public String name;
        public String description;
        public String street;
        public String city;
        public String province;
        public String postal;
        public double lat;
        public double lon;
    }

    /** An account with its settings, position and buddy relations. */
    public static final class Account {
        public String userId;
        public String password;
        public String accountNumber;
        public Home home;
        public String message;
        public String phone;
        public boolean receiveInvites;
        public boolean invisible;
        /** Signed in on a phone (from the data); requests also make an account online. */
        public boolean online;
        public double lat;
        public double lon;
        /** When the account was last seen (data) or sent its last request, in millis. */
        public long lastSeen;
        /** When the account last sent a request to this server, 0 if never. */
        public long lastRequest;
        public boolean primarySound;
        public boolean secondarySound;
        /** Relation to each other account, as this account sees it; sorted by name. */
        public final Map<String, String> relations = new TreeMap<String, String>();
        /** Addresses invited by email. */
        public final List<String> emailInvites = new ArrayList<String>();
    }

    public final Map<String, String> settings = new LinkedHashMap<String, String>();
    public final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
    public final Map<Integer, LookList> lists = new LinkedHashMap<Integer, LookList>();
    public final List<Place> places = new ArrayList<Place>();
    public final List<City> cities = new ArrayList<City>();
    public final List<Zip> zips = new ArrayList<Zip>();
    public final List<Street> streets = new ArrayList<Street>();
    public final Map<String, Home> homes = new LinkedHashMap<String, Home>();
    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

    /** Where the data was read from. */
    public String source;

    private int nextAccountNumber = 1000000001;

    // ------------------------------------------------------------------------------------------

    /**
     * Loads a data file; null loads the bundled default (see {@link #defaultDataFile()}).
     */
    public static StandInData load(String file) throws IOException {
        File f = file != null ? new File(file) : defaultDataFile();
        if (f == null || !f.isFile()) {
            throw new IOException("data file not found: "
                    + (file != null ? file : "stubs/server/data.txt"));
        }
        try (InputStream in = new FileInputStream(f)) {
            StandInData data = parse(in, System.currentTimeMillis());
            data.source = f.getPath();
            return data;
        }
    }

    /**
     * Finds the bundled data file: the system property standin.data, else stubs/server/data.txt
     * in the working directory or one of its parents, else next to the compiled classes' source
     * tree (walking up from the class location).
     */
    public static File defaultDataFile() {
        String prop = System.getProperty("standin.data");
        if (prop != null && new File(prop).isFile()) {
            return new File(prop);
        }
        List<File> starts = new ArrayList<File>();
        starts.add(new File(System.getProperty("user.dir", ".")).getAbsoluteFile());
        try {
            java.security.CodeSource cs = StandInData.class.getProtectionDomain().getCodeSource();
            if (cs != null && cs.getLocation() != null) {
                starts.add(new File(cs.getLocation().toURI()).getAbsoluteFile());
            }
        } catch (URISyntaxException | SecurityException e) {
            // only the working directory is searched then
        }
        for (File start : starts) {
            for (File dir = start; dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/server/data.txt");
                if (candidate.isFile()) {
                    return candidate;
                }
                candidate = new File(dir, "main/stubs/server/data.txt");
                if (candidate.isFile()) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Parses the data format described in data.txt.
     * @param now the server's start time; account "minutesAgo" values count back from it
     */
    public static StandInData parse(InputStream in, long now) throws IOException {
        StandInData data = new StandInData();
        List<String[]> buddyLines = new ArrayList<String[]>();
        List<Integer> buddyLineNumbers = new ArrayList<Integer>();
        List<String[]> accountLines = new ArrayList<String[]>();
        List<Integer> accountLineNumbers = new ArrayList<Integer>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        int number = 0;
        while ((line = reader.readLine()) != null) {
            number++;
            String trimmed = line.trim();
            if (trimmed.length() == 0 || trimmed.startsWith("#")) {
                continue;
            }
            String[] f = trimmed.split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            try {
                switch (f[0]) {
                    case "SETTING":
                        need(f, 3);
                        data.settings.put(f[1], f[2]);
                        break;
                    case "CATEGORY":
                        need(f, 4);
                        data.categories.put(Integer.parseInt(f[1]),
                                new Category(Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3])));
                        break;
                    case "LIST":
                        need(f, 4);
                        data.lists.put(Integer.parseInt(f[1]),
                                new LookList(Integer.parseInt(f[1]), f[2], ints(f[3])));
                        break;
                    case "PLACE":
                        data.places.add(place(f));
                        break;
                    case "CITY":
                        data.cities.add(city(f));
                        break;
                    case "ZIP":
                        data.zips.add(zip(f));
                        break;
                    case "STREET":
                        data.streets.add(street(f));
                        break;
                    case "HOME":
                        Home h = home(f);
                        data.homes.put(h.key, h);
                        break;
                    case "ACCOUNT":
                        need(f, 13);
                        accountLines.add(f);
                        accountLineNumbers.add(number);
                        break;
                    case "BUDDY":
                        need(f, 4);
                        buddyLines.add(f);
                        buddyLineNumbers.add(number);
                        break;
                    default:
                        throw new IllegalArgumentException("unknown record type " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException("data line " + number + ": " + e.getMessage(), e);
            }
        }
        for (int i = 0; i < accountLines.size(); i++) {
            try {
                data.addAccount(accountLines.get(i), now);
            } catch (RuntimeException e) {
                throw new IOException("data line " + accountLineNumbers.get(i) + ": " + e.getMessage(), e);
            }
        }
        for (int i = 0; i < buddyLines.size(); i++) {
            try {
                data.addBuddyLine(buddyLines.get(i));
            } catch (RuntimeException e) {
                throw new IOException("data line " + buddyLineNumbers.get(i) + ": " + e.getMessage(), e);
            }
        }
        data.check();
        return data;
    }

    private static void need(String[] f, int n) {
        if (f.length < n) {
            throw new IllegalArgumentException(f[0] + " needs " + n + " fields, has " + f.length);
        }
    }

    private static List<Integer> ints(String csv) {
        List<Integer> out = new ArrayList<Integer>();
        for (String s : csv.split(",")) {
            if (s.trim().length() > 0) {
                out.add(Integer.parseInt(s.trim()));
            }
        }
        return out;
    }

    private static boolean flag(String s) {
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    private static Place place(String[] f) {
        need(f, 16);
        Place p = new Place();
        p.id = f[1];
        p.name = f[2];
        p.category = Integer.parseInt(f[3]);
        p.lists = ints(f[4]);
        p.lat = Double.parseDouble(f[5]);
        p.lon = Double.parseDouble(f[6]);
        p.street = f[7];
        p.city = f[8];
        p.province = f[9];
        p.postal = f[10];
        p.phone = f[11];
        p.open = flag(f[12]);
        p.marker = f[13].length() > 0 ? f[13].substring(0, 1).toUpperCase() : "X";
        p.neighbourhood = f[14];
        p.description = f[15];
        return p;
    }

    private static City city(String[] f) {
        need(f, 8);
        City c = new City();
        c.name = f[1];
        c.province = f[2];
        c.provinceName = f[3];
        c.country = f[4];
        c.lat = Double.parseDouble(f[5]);
        c.lon = Double.parseDouble(f[6]);
        c.postal = f.length > 7 ? f[7] : "";
        return c;
    }

    private static Zip zip(String[] f) {
        need(f, 6);
        Zip z = new Zip();
        z.code = f[1].toUpperCase();
        z.city = f[2];
        z.province = f[3];
        z.lat = Double.parseDouble(f[4]);
        z.lon = Double.parseDouble(f[5]);
        return z;
    }

    private static Street street(String[] f) {
        need(f, 11);
        Street s = new Street();
        s.name = f[1];
        s.city = f[2];
        s.province = f[3];
        s.postal = f[4];
        s.lat1 = Double.parseDouble(f[5]);
        s.lon1 = Double.parseDouble(f[6]);
        s.lat2 = Double.parseDouble(f[7]);
        s.lon2 = Double.parseDouble(f[8]);
        s.fromNo = Integer.parseInt(f[9]);
        s.toNo = Integer.parseInt(f[10]);
        return s;
    }

    private static Home home(String[] f) {
        need(f, 10);
        Home h = new Home();
        h.key = f[1];
        h.name = f[2];
        h.description = f[3];
        h.street = f[4];
        h.city = f[5];
        h.province = f[6];
        h.postal = f[7];
        h.lat = Double.parseDouble(f[8]);
        h.lon = Double.parseDouble(f[9]);
        return h;
    }

    private void addAccount(String[] f, long now) {
        Account a = new Account();
        a.userId = f[1];
        a.password = f[2];
        a.home = homes.get(f[3]);
        if (a.home == null) {
            throw new IllegalArgumentException("unknown HOME " + f[3]);
        }
        a.message = f[4];
        a.phone = f[5];
        a.receiveInvites = flag(f[6]);
        a.invisible = flag(f[7]);
        a.online = flag(f[8]);
        a.lat = f[9].length() > 0 ? Double.parseDouble(f[9]) : a.home.lat;
        a.lon = f[10].length() > 0 ? Double.parseDouble(f[10]) : a.home.lon;
        a.lastSeen = now - 60000L * (f[11].length() > 0 ? Long.parseLong(f[11]) : 0L);
        String[] sounds = f[12].split(",");
        a.primarySound = sounds.length > 0 && flag(sounds[0].trim());
        a.secondarySound = sounds.length > 1 && flag(sounds[1].trim());
        a.accountNumber = String.valueOf(nextAccountNumber++);
        if (accounts.containsKey(a.userId)) {
            throw new IllegalArgumentException("duplicate account " + a.userId);
        }
        accounts.put(a.userId, a);
    }

    private void addBuddyLine(String[] f) {
        Account owner = accounts.get(f[1]);
        Account other = accounts.get(f[2]);
        if (owner == null || other == null || owner == other) {
            throw new IllegalArgumentException("BUDDY needs two different accounts: " + f[1] + ", " + f[2]);
        }
        String relation = f[3].toUpperCase();
        String counterpart;
        switch (relation) {
            case FRIEND:
            case BLOCKED:
                counterpart = FRIEND;
                break;
            case INVITED:
                counterpart = WAITINGACCEPT;
                break;
            case WAITINGACCEPT:
                counterpart = INVITED;
                break;
            case BLACKLISTED:
                counterpart = null;
                break;
            default:
                throw new IllegalArgumentException("unknown relation " + f[3]);
        }
        owner.relations.put(other.userId, relation);
        if (counterpart == null) {
            other.relations.remove(owner.userId);
        } else if (!other.relations.containsKey(owner.userId)) {
            other.relations.put(owner.userId, counterpart);
        }
    }

    /** Checks the references between records. */
    private void check() {
        for (String key : new String[] {"api_level", "newest_version", "jad_file", "default_home"}) {
            if (!settings.containsKey(key)) {
                throw new IllegalStateException("data: SETTING " + key + " is missing");
            }
        }
        if (!homes.containsKey(settings.get("default_home"))) {
            throw new IllegalStateException("data: default_home names no HOME");
        }
        for (LookList l : lists.values()) {
            for (Integer code : l.categoryCodes) {
                if (!categories.containsKey(code)) {
                    throw new IllegalStateException("data: list " + l.id + " names unknown category " + code);
                }
            }
        }
        for (Place p : places) {
            if (!categories.containsKey(p.category)) {
                throw new IllegalStateException("data: place " + p.id + " has unknown category " + p.category);
            }
            for (Integer id : p.lists) {
                if (!lists.containsKey(id)) {
                    throw new IllegalStateException("data: place " + p.id + " names unknown list " + id);
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------------

    public String setting(String name, String def) {
        String v = settings.get(name);
        return v != null ? v : def;
    }

    public double settingDouble(String name, double def) {
        try {
            return Double.parseDouble(setting(name, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Home defaultHome() {
        return homes.get(settings.get("default_home"));
    }

    public Place place(String id) {
        for (Place p : places) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    public Account account(String userId) {
        return userId == null ? null : accounts.get(userId);
    }

    /** Creates an account with the default home and no buddies. */
    public Account createAccount(String userId, String password, long now) {
        Account a = new Account();
        a.userId = userId;
        a.password = password;
        a.home = defaultHome();
        a.message = "";
        a.phone = "";
        a.receiveInvites = true;
        a.invisible = false;
        a.online = false;
        a.lat = a.home.lat;
        a.lon = a.home.lon;
        a.lastSeen = now;
        a.primarySound = true;
        a.secondarySound = false;
        a.accountNumber = String.valueOf(nextAccountNumber++);
        accounts.put(userId, a);
        return a;
    }

    /** The places of a list, in data order. */
    public List<Place> placesOfList(int listId) {
        List<Place> out = new ArrayList<Place>();
        for (Place p : places) {
            if (p.lists.contains(listId)) {
                out.add(p);
            }
        }
        return Collections.unmodifiableList(out);
    }
}
