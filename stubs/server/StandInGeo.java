/*
 * Stand-in for the app's HTTP server (TrayServlet protocol), for runs and tests on this machine.
 * This file holds the geography: great-circle distances and bearings, unit handling, number
 * formatting for replies, the geocoder (ZIP / city / street / house number / cross streets) and a
 * small reverse geocoder, all over the data of StandInData.
 */

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Geographic helpers of the stand-in server.
 */
public final class StandInGeo {

    private StandInGeo() {
    }

    /** Mean earth radius in km. */
    public static final double EARTH_KM = 6371.0088;

    public static final double KM_PER_MILE = 1.609344;

    /** Geocoder precision levels (first field of a K_GEOCODE reply). */
    public static final int PRECISION_ZIP = 1;
    public static final int PRECISION_CITY = 2;
    public static final int PRECISION_STREET = 3;
    public static final int PRECISION_ADDRESS = 4;
    public static final int PRECISION_INTERSECTION = 5;

    // ---- distances -----------------------------------------------------------------------------

    /** Great-circle (haversine) distance in km. */
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance in the given units (km when metric, else statute miles). */
    public static double distance(double lat1, double lon1, double lat2, double lon2, boolean metric) {
        double km = distanceKm(lat1, lon1, lat2, lon2);
        return metric ? km : km / KM_PER_MILE;
    }

    /** Initial bearing from point 1 to point 2, degrees clockwise from north, 0..360. */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        double deg = Math.toDegrees(Math.atan2(y, x));
        return (deg + 360.0) % 360.0;
    }

    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /** Eight-point compass direction from point 1 to point 2; "" when they are the same point. */
    public static String compass(double lat1, double lon1, double lat2, double lon2) {
        if (distanceKm(lat1, lon1, lat2, lon2) < 0.001) {
            return "";
        }
        int index = (int) Math.round(bearing(lat1, lon1, lat2, lon2) / 45.0) % 8;
        return COMPASS[index];
    }

    /**
     * Reads a units argument: "km", "metric", "kilometers", "K", "1", "true" mean km; "mi",
     * "English", "miles", "M", "0", "false" mean miles; anything else gives the default.
     */
    public static boolean isMetric(String units, boolean def) {
        if (units == null) {
            return def;
        }
        String u = units.trim().toLowerCase(Locale.ROOT);
        if (u.length() == 0) {
            return def;
        }
        if (u.equals("km") || u.startsWith("metric") || u.startsWith("kilomet") || u.equals("k")
                || u.equals("1") || u.equals("true") || u.equals("si")) {
            return true;
        }
        if (u.equals("mi") || u.startsWith("english") || u.startsWith("imperial") || u.startsWith("mile")
                || u.equals("m") || u.equals("0") || u.equals("false") || u.equals("us")) {
            return false;
        }
        return def;
    }

    public static String unitName(boolean metric) {
        return metric ? "km" : "mi";
    }

    /** Both coordinates zero means "no position" in the app. */
    public static boolean isUnset(double lat, double lon) {
        return lat == 0.0 && lon == 0.0;
    }

    // ---- number formatting ---------------------------------------------------------------------

    /** A coordinate as plain decimal (no exponent), at most 6 decimals, e.g. "45.5265". */
    public static String coord(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return "0.0";
        }
        String s = BigDecimal.valueOf(v).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        if (s.indexOf('.') < 0) {
            s = s + ".0";
        }
        if (s.equals("-0.0")) {
            s = "0.0";
        }
        return s;
    }

    /** One decimal, e.g. "2.3" (Locale-independent). */
    public static String one(double v) {
        String s = String.format(Locale.ROOT, "%.1f", v);
        return s.equals("-0.0") ? "0.0" : s;
    }

    // ---- geocoding -----------------------------------------------------------------------------

    /** One geocoder match. */
    public static final class Match {
        public int precision;
        /** Street part ("" for a city or ZIP match): "2143 NW Glisan St", "A & B". */
        public String street = "";
        public String city = "";
        public String province = "";
        public String postal = "";
        public double lat;
        public double lon;

        /** The matched name sent in a K_GEOCODE reply. */
        public String name() {
            StringBuilder b = new StringBuilder();
            if (precision == PRECISION_ZIP) {
                b.append(postal).append(' ');
            } else if (street.length() > 0) {
                b.append(street).append(", ");
            }
            b.append(city);
            if (province.length() > 0) {
                b.append(", ").append(province);
            }
            return b.toString();
        }

        /** The candidate layout of ERR?BAD_ADDRESS: street|city|province|postal|lat|lon. */
        public String candidate() {
            return clean(street) + "|" + clean(city) + "|" + clean(province) + "|" + clean(postal)
                    + "|" + coord(lat) + "|" + coord(lon);
        }

        String key() {
            return street.toLowerCase(Locale.ROOT) + "/" + city.toLowerCase(Locale.ROOT) + "/"
                    + province.toLowerCase(Locale.ROOT);
        }
    }

    /** Removes the field separators of the inner layouts. */
    public static String clean(String s) {
        return s == null ? "" : s.replace('|', '/');
    }

    private static final Pattern CROSS = Pattern.compile(
            "\\s*(?:&|@|/|\\band\\b|\\bat\\b)\\s*", Pattern.CASE_INSENSITIVE);

    private static final Pattern HOUSE = Pattern.compile("^(\\d+)(?:-?[A-Za-z])?\\s+(.+)$");

    /**
     * Geocodes an address as the app sends it. Returns all matches; exactly one is a success,
     * none or several become ERR?BAD_ADDRESS (several with their candidates).
     */
    public static List<Match> geocode(StandInData data, String street, String city, String province,
                                      String postal, String country) {
        street = trim(street);
        city = trim(city);
        province = trim(province);
        postal = trim(postal);
        String countryCode = countryCode(trim(country));

        // A postal code narrows the city when no city is given.
        StandInData.Zip zip = postal.length() > 0 ? findZip(data, postal) : null;
        if (postal.length() > 0 && zip == null && street.length() == 0 && city.length() == 0) {
            return new ArrayList<Match>();
        }
        String cityFilter = city;
        String provinceFilter = province;
        if (cityFilter.length() == 0 && zip != null) {
            cityFilter = zip.city;
            if (provinceFilter.length() == 0) {
                provinceFilter = zip.province;
            }
        }

        List<Match> out;
        if (street.length() > 0) {
            String[] parts = CROSS.split(street);
            if (parts.length == 2 && parts[0].length() > 0 && parts[1].length() > 0) {
                out = intersections(data, parts[0], parts[1], cityFilter, provinceFilter, countryCode);
            } else {
                out = streets(data, street, cityFilter, provinceFilter, countryCode);
            }
        } else if (city.length() > 0) {
            out = cities(data, city, province, countryCode);
        } else if (zip != null) {
            out = new ArrayList<Match>();
            Match m = new Match();
            m.precision = PRECISION_ZIP;
            m.city = zip.city;
            m.province = zip.province;
            m.postal = postal.toUpperCase(Locale.ROOT);
            m.lat = zip.lat;
            m.lon = zip.lon;
            out.add(m);
        } else {
            out = new ArrayList<Match>();
        }
        // one entry per place
        Map<String, Match> unique = new LinkedHashMap<String, Match>();
        for (Match m : out) {
            if (!unique.containsKey(m.key())) {
                unique.put(m.key(), m);
            }
        }
        return new ArrayList<Match>(unique.values());
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim().replaceAll("\\s+", " ");
    }

    /** US / CA from the usual spellings; null when not recognised (then not used as a filter). */
    static String countryCode(String country) {
        String c = country.toLowerCase(Locale.ROOT).replace(".", "");
        if (c.equals("us") || c.equals("usa") || c.startsWith("united states") || c.equals("america")) {
            return "US";
        }
        if (c.equals("ca") || c.equals("can") || c.equals("canada")) {
            return "CA";
        }
        return null;
    }

    /** A ZIP record matching a postal code: exactly, or as its prefix (ZIP+4, full Canadian code). */
    static StandInData.Zip findZip(StandInData data, String postal) {
        String p = postal.toUpperCase(Locale.ROOT).replace(" ", "").replace("-", "");
        StandInData.Zip best = null;
        for (StandInData.Zip z : data.zips) {
            if (p.equals(z.code)) {
                return z;
            }
            if (p.startsWith(z.code) && (best == null || z.code.length() > best.code.length())) {
                best = z;
            }
        }
        return best;
    }

    static StandInData.City findCity(StandInData data, String name, String province) {
        for (StandInData.City c : data.cities) {
            if (c.name.equalsIgnoreCase(name) && (province == null || c.province.equalsIgnoreCase(province))) {
                return c;
            }
        }
        return null;
    }

    private static boolean provinceMatches(String filter, String code, String name) {
        return filter.length() == 0 || filter.equalsIgnoreCase(code) || (name != null && filter.equalsIgnoreCase(name));
    }

    private static boolean cityOk(StandInData data, String cityName, String province, String cityFilter,
                                  String provinceFilter, String countryCode) {
        if (cityFilter.length() > 0 && !cityFilter.equalsIgnoreCase(cityName)) {
            return false;
        }
        StandInData.City c = findCity(data, cityName, province);
        String provinceName = c != null ? c.provinceName : null;
        if (!provinceMatches(provinceFilter, province, provinceName)) {
            return false;
        }
        return countryCode == null || c == null || countryCode.equals(c.country);
    }

    private static List<Match> cities(StandInData data, String city, String province, String countryCode) {
        List<Match> out = new ArrayList<Match>();
        for (StandInData.City c : data.cities) {
            if (c.name.equalsIgnoreCase(city) && provinceMatches(province, c.province, c.provinceName)
                    && (countryCode == null || countryCode.equals(c.country))) {
                Match m = new Match();
                m.precision = PRECISION_CITY;
                m.city = c.name;
                m.province = c.province;
                m.postal = c.postal;
                m.lat = c.lat;
                m.lon = c.lon;
                out.add(m);
            }
        }
        return out;
    }

    // ---- street names --------------------------------------------------------------------------

    private static final Map<String, String> WORDS = new LinkedHashMap<String, String>();
    private static final java.util.Set<String> DIRECTIONS = new java.util.HashSet<String>();
    private static final java.util.Set<String> TYPES = new java.util.HashSet<String>();

    static {
        String[][] words = {
            {"street", "st"}, {"str", "st"}, {"avenue", "ave"}, {"av", "ave"}, {"boulevard", "blvd"},
            {"road", "rd"}, {"drive", "dr"}, {"place", "pl"}, {"lane", "ln"}, {"court", "ct"},
            {"parkway", "pkwy"}, {"highway", "hwy"}, {"terrace", "ter"}, {"way", "way"},
            {"north", "n"}, {"south", "s"}, {"east", "e"}, {"west", "w"}, {"northwest", "nw"},
            {"northeast", "ne"}, {"southwest", "sw"}, {"southeast", "se"},
        };
        for (String[] w : words) {
            WORDS.put(w[0], w[1]);
        }
        for (String d : new String[] {"n", "s", "e", "w", "nw", "ne", "sw", "se"}) {
            DIRECTIONS.add(d);
        }
        for (String t : new String[] {"st", "ave", "blvd", "rd", "dr", "pl", "ln", "ct", "pkwy", "hwy", "ter", "way"}) {
            TYPES.add(t);
        }
    }

    /**
     * Street-name keys for three matching tiers: 0 = full normalized name, 1 = without
     * directional words, 2 = also without the street type.
     */
    static String streetKey(String name, int tier) {
        String s = name.toLowerCase(Locale.ROOT).replace('.', ' ').replace(',', ' ').trim();
        StringBuilder b = new StringBuilder();
        for (String token : s.split("\\s+")) {
            if (token.length() == 0) {
                continue;
            }
            String t = WORDS.containsKey(token) ? WORDS.get(token) : token;
            if (t.matches("\\d+(st|nd|rd|th)")) {
                t = t.replaceAll("(st|nd|rd|th)$", "");
            }
            if (tier >= 1 && DIRECTIONS.contains(t)) {
                continue;
            }
            if (tier >= 2 && TYPES.contains(t)) {
                continue;
            }
            if (b.length() > 0) {
                b.append(' ');
            }
            b.append(t);
        }
        return b.toString();
    }

    /** Street segments whose name matches, at the first tier that matches anything. */
    private static List<StandInData.Street> matchingStreets(StandInData data, String name, String cityFilter,
                                                            String provinceFilter, String countryCode) {
        for (int tier = 0; tier <= 2; tier++) {
            String key = streetKey(name, tier);
            if (key.length() == 0) {
                continue;
            }
            List<StandInData.Street> found = new ArrayList<StandInData.Street>();
            for (StandInData.Street s : data.streets) {
                if (streetKey(s.name, tier).equals(key)
                        && cityOk(data, s.city, s.province, cityFilter, provinceFilter, countryCode)) {
                    found.add(s);
                }
            }
            if (!found.isEmpty()) {
                return found;
            }
        }
        return new ArrayList<StandInData.Street>();
    }

    private static List<Match> streets(StandInData data, String street, String cityFilter,
                                       String provinceFilter, String countryCode) {
        Integer number = null;
        String name = street;
        Matcher hm = HOUSE.matcher(street);
        if (hm.matches()) {
            number = Integer.valueOf(hm.group(1));
            name = hm.group(2);
        }
        List<Match> out = new ArrayList<Match>();
        for (StandInData.Street s : matchingStreets(data, name, cityFilter, provinceFilter, countryCode)) {
            Match m = new Match();
            m.city = s.city;
            m.province = s.province;
            m.postal = s.postal;
            double t = 0.5;
            if (number != null) {
                int lo = Math.min(s.fromNo, s.toNo);
                int hi = Math.max(s.fromNo, s.toNo);
                int n = Math.max(lo, Math.min(hi, number.intValue()));
                t = s.toNo == s.fromNo ? 0.5 : (n - s.fromNo) / (double) (s.toNo - s.fromNo);
                // a number outside the street's range is placed at its end, at street precision
                m.precision = number.intValue() >= lo && number.intValue() <= hi ? PRECISION_ADDRESS : PRECISION_STREET;
                m.street = number + " " + s.name;
            } else {
                m.precision = PRECISION_STREET;
                m.street = s.name;
            }
            m.lat = s.lat1 + t * (s.lat2 - s.lat1);
            m.lon = s.lon1 + t * (s.lon2 - s.lon1);
            out.add(m);
        }
        return out;
    }

    private static List<Match> intersections(StandInData data, String nameA, String nameB, String cityFilter,
                                             String provinceFilter, String countryCode) {
        List<Match> out = new ArrayList<Match>();
        List<StandInData.Street> as = matchingStreets(data, nameA, cityFilter, provinceFilter, countryCode);
        List<StandInData.Street> bs = matchingStreets(data, nameB, cityFilter, provinceFilter, countryCode);
        for (StandInData.Street a : as) {
            for (StandInData.Street b : bs) {
                if (a == b || !a.city.equalsIgnoreCase(b.city) || !a.province.equalsIgnoreCase(b.province)) {
                    continue;
                }
                double[] p = crossing(a, b);
                if (p == null) {
                    continue;
                }
                Match m = new Match();
                m.precision = PRECISION_INTERSECTION;
                m.street = a.name + " & " + b.name;
                m.city = a.city;
                m.province = a.province;
                m.postal = a.postal;
                m.lat = p[0];
                m.lon = p[1];
                out.add(m);
            }
        }
        return out;
    }

    /** Where two segments cross (with a 5% tolerance at their ends), or null. */
    private static double[] crossing(StandInData.Street a, StandInData.Street b) {
        double x1 = a.lon1, y1 = a.lat1, x2 = a.lon2, y2 = a.lat2;
        double x3 = b.lon1, y3 = b.lat1, x4 = b.lon2, y4 = b.lat2;
        double den = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (Math.abs(den) < 1e-12) {
            return null;
        }
        double t = ((x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4)) / den;
        double u = -((x1 - x2) * (y1 - y3) - (y1 - y2) * (x1 - x3)) / den;
        if (t < -0.05 || t > 1.05 || u < -0.05 || u > 1.05) {
            return null;
        }
        return new double[] {y1 + t * (y2 - y1), x1 + t * (x2 - x1)};
    }

    // ---- reverse geocoding ---------------------------------------------------------------------

    /**
     * A short description of where a point is: "NW Glisan St, Portland" when a street of the data
     * is within 600 m, else "Portland, OR" for a city within 40 km, else "".
     */
    public static String describe(StandInData data, double lat, double lon) {
        if (isUnset(lat, lon)) {
            return "";
        }
        StandInData.Street bestStreet = null;
        double bestKm = Double.MAX_VALUE;
        for (StandInData.Street s : data.streets) {
            double d = segmentKm(lat, lon, s);
            if (d < bestKm) {
                bestKm = d;
                bestStreet = s;
            }
        }
        if (bestStreet != null && bestKm <= 0.6) {
            return bestStreet.name + ", " + bestStreet.city;
        }
        StandInData.City bestCity = null;
        bestKm = Double.MAX_VALUE;
        for (StandInData.City c : data.cities) {
            double d = distanceKm(lat, lon, c.lat, c.lon);
            if (d < bestKm) {
                bestKm = d;
                bestCity = c;
            }
        }
        if (bestCity != null && bestKm <= 40) {
            return bestCity.name + ", " + bestCity.province;
        }
        return "";
    }

    /** Distance in km from a point to a street segment (local flat projection). */
    private static double segmentKm(double lat, double lon, StandInData.Street s) {
        double kx = 111.320 * Math.cos(Math.toRadians(lat));
        double ky = 110.574;
        double ax = (s.lon1 - lon) * kx, ay = (s.lat1 - lat) * ky;
        double bx = (s.lon2 - lon) * kx, by = (s.lat2 - lat) * ky;
        double dx = bx - ax, dy = by - ay;
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
        double px = ax + t * dx, py = ay + t * dy;
        return Math.sqrt(px * px + py * py);
    }
}
