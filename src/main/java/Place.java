/**
 * A location: a name, coordinates and a type, with optional place data. Street addresses are
 * the subclass Address, people the subclass Buddy.
 * <p>
 * The class also keeps two saved lists, newest first, in RMS: list 0 holds the locations the
 * user has set (previous locations), list 1 the places viewed.
 */
public class Place {

    /** Type: no location. */
    public static final int TYPE_NONE = 0;
    /** Type: a GPS fix or a place with coordinates. */
    public static final int TYPE_POINT = 1;
    /** Type: the user's home place. */
    public static final int TYPE_USER = 2;
    /** Type: a street address (Address). */
    public static final int TYPE_ADDRESS = 5;

    /** Mean earth radius in km. */
    private static final double EARTH_RADIUS_KM = 6371.0088;
    private static final double KM_PER_MILE = 1.609344;
    private static final double FEET_PER_METER = 3.2808399;

    /** Most entries kept in each saved list. */
    private static final int LIST_CAPACITY = 20;
    private static final String[] LIST_STORES = { "prevlocations", "placesviewed" };

    /** The current location, the origin of the distances in getLabel(); set by MainView. */
    public static Place origin;

    private static ContactList[] lists;

    // ------------------------------------------------------------------------

    /** Altitude in meters of a GPS fix; NaN when unknown. */
    public float altitude = Float.NaN;
    /** Category code: "L" by default for addresses, the server's category for places. */
    public String category;
    public String city;
    public String description;
    public String extra1;
    public String extra2;
    /** Server id of a place. */
    public String id;
    public double latitude;
    public double longitude;
    /** Map marker letter of a search result. */
    public String marker;
    public String name;
    /** Whether a place is open now. */
    public boolean open;
    public String street;
    /** One of the TYPE_ constants. */
    public int type;

    /**
     * A place from the server.
     *
     * @param id   server id of the place
     * @param type location type
     */
    public Place(String id, int type, String name, double latitude, double longitude) {
        this(type, name, latitude, longitude);
        this.id = id;
    }

    /**
     * @param type      location type
     * @param name      shown name; null counts as ""
     * @param latitude  degrees north, 0 if unknown
     * @param longitude degrees east, 0 if unknown
     */
    public Place(int type, String name, double latitude, double longitude) {
        this.type = type;
        this.name = name == null ? "" : name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // ------------------------------------------------------------------------

    /**
     * @return true when the location has coordinates (both 0 counts as none)
     */
    public boolean hasCoordinates() {
        return latitude != 0.0 || longitude != 0.0;
    }

    /**
     * @return true when this very entry is held in a saved list and that list is written to RMS
     */
    public boolean isSaved() {
        synchronized (Place.class) {
            for (int i = 0; i < LIST_STORES.length; i++) {
                ContactList list = list(i);
                if (list.indexOf(this) >= 0 && !list.changed) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Great-circle distance.
     *
     * @return kilometers to the other location, or -1 if either has no coordinates
     */
    public double distanceTo(Place other) {
        if (other == null || !hasCoordinates() || !other.hasCoordinates()) {
            return -1;
        }
        double lat1 = latitude * Math.PI / 180.0;
        double lat2 = other.latitude * Math.PI / 180.0;
        double dLon = (other.longitude - longitude) * Math.PI / 180.0;
        // Unit vectors of both points; the angle between them is atan2(|a x b|, a . b).
        double ax = Math.cos(lat1);
        double az = Math.sin(lat1);
        double bx = Math.cos(lat2) * Math.cos(dLon);
        double by = Math.cos(lat2) * Math.sin(dLon);
        double bz = Math.sin(lat2);
        double cx = -az * by;
        double cy = az * bx - ax * bz;
        double cz = ax * by;
        double cross = Math.sqrt(cx * cx + cy * cy + cz * cz);
        double dot = ax * bx + az * bz;
        return EARTH_RADIUS_KM * angle(cross, dot);
    }

    /** atan2(y, x) for y >= 0, in [0, pi]. */
    private static double angle(double y, double x) {
        if (x > 0) {
            return atan(y / x);
        }
        if (x < 0) {
            return Math.PI - atan(y / -x);
        }
        return y == 0 ? 0 : Math.PI / 2;
    }

    /** Arc tangent (CLDC has none): two half-angle reductions, then the Taylor series. */
    private static double atan(double z) {
        boolean negative = z < 0;
        if (negative) {
            z = -z;
        }
        boolean inverted = z > 1;
        if (inverted) {
            z = 1 / z;
        }
        z = z / (1 + Math.sqrt(1 + z * z));
        z = z / (1 + Math.sqrt(1 + z * z));
        double z2 = z * z;
        double term = z;
        double sum = z;
        for (int n = 1; n < 12; n++) {
            term *= -z2;
            sum += term / (2 * n + 1);
        }
        sum *= 4;
        if (inverted) {
            sum = Math.PI / 2 - sum;
        }
        return negative ? -sum : sum;
    }

    /**
     * @return the name followed by the distance from {@link #origin}, e.g. "Cafe - 1.2 mi" (km
     *         when the metric setting is on); just the name when a distance cannot be computed
     */
    public String getLabel() {
        String label = displayName();
        Place from = origin;
        if (from != null && from != this) {
            double km = distanceTo(from);
            if (km >= 0) {
                label = label + " - " + formatDistance(km);
            }
        }
        return label;
    }

    /** "1.2 mi" or "1.9 km" per the metric setting. */
    public static String formatDistance(double km) {
        if (isMetric()) {
            return StringUtil.formatNumber(km, 1) + " km";
        }
        return StringUtil.formatNumber(km / KM_PER_MILE, 1) + " mi";
    }

    /** Whether distances are shown in km (MainView.metric, once it is loaded). */
    protected static boolean isMetric() {
        BooleanSetting metric = MainView.metric;
        return metric != null && metric.flag != null && metric.getBoolean();
    }

    /**
     * @return the name, or else the street and city, or else the coordinates
     */
    public String displayName() {
        if (name != null && name.length() > 0) {
            return name;
        }
        String where = addressText();
        if (where.length() > 0) {
            return where;
        }
        return hasCoordinates() ? coordinatesText() : "";
    }

    /**
     * @return the postal address or description on one or more lines, "" if there is none
     */
    public String addressText() {
        if (this instanceof Address) {
            return ((Address) this).toDisplayString();
        }
        StringBuffer out = new StringBuffer();
        if (street != null && street.length() > 0) {
            out.append(street);
        }
        if (city != null && city.length() > 0) {
            out.append(out.length() > 0 ? "\n" : "").append(city);
        }
        if (out.length() == 0 && description != null) {
            out.append(description);
        }
        return out.toString();
    }

    /** e.g. "40.71280 N, 74.00600 W". */
    public String coordinatesText() {
        return StringUtil.formatNumber(Math.abs(latitude), 5) + (latitude < 0 ? " S, " : " N, ")
                + StringUtil.formatNumber(Math.abs(longitude), 5) + (longitude < 0 ? " W" : " E");
    }

    /**
     * Fills a details page: the name, the address, the coordinates and, for a GPS fix, the
     * altitude. The name row carries Back and Home; the page takes the form's commands, those of
     * its crumb rows too.
     *
     * @return the item to focus
     */
    public FormItem buildContent(Form form, MenuPage page) {
        LabelItem title = new LabelItem(null, displayName(), Resources.headerStyle);
        title.setDefaultCommand(Commands.backCommand);
        title.addCommand(Commands.homeCommand);
        form.owner = page;
        form.add(title, true);

        String where = addressText();
        if (where.length() > 0 && !where.equals(title.text)) {
            form.add(new LabelItem("Address:", where, Resources.DETAIL_STYLE), false);
        }
        if (hasCoordinates()) {
            form.add(new LabelItem("Coordinates:", coordinatesText(), Resources.DETAIL_STYLE), false);
        } else {
            form.add(new LabelItem("Coordinates:", "not known yet", Resources.DETAIL_STYLE), false);
        }
        if (!Float.isNaN(altitude)) {
            String height = isMetric()
                    ? StringUtil.formatNumber(altitude, 0) + " m"
                    : StringUtil.formatNumber(altitude * FEET_PER_METER, 0) + " ft";
            form.add(new LabelItem("Altitude:", height, Resources.DETAIL_STYLE), false);
        }
        return title;
    }

    // ------------------------------------------------------------------------

    /**
     * Encodes the location as "type&amp;lat&amp;lon&amp;name" (name URL-encoded). Address appends
     * its own fields to this; any other location adds
     * "&amp;category&amp;altitude&amp;description", which keeps it under the 8 fields that
     * mark an Address record in {@link #decode}.
     */
    public String serialize() {
        StringBuffer out = new StringBuffer();
        out.append(type).append('&');
        out.append(Double.toString(latitude)).append('&');
        out.append(Double.toString(longitude)).append('&');
        out.append(UrlEncoder.encode(name));
        if (!(this instanceof Address)) {
            out.append('&').append(UrlEncoder.encode(category));
            out.append('&');
            if (!Float.isNaN(altitude)) {
                out.append(Float.toString(altitude));
            }
            out.append('&').append(UrlEncoder.encode(addressText()));
        }
        return out.toString();
    }

    /**
     * Rebuilds a location written by serialize(): an Address for records of 8 or more fields,
     * otherwise a plain Place.
     *
     * @return the location, or null if the text is not a location record
     */
    public static Place decode(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        String[] fields = StringUtil.split(text, "&");
        if (fields.length >= 8) {
            return Address.fromRecord(fields);
        }
        if (fields.length < 4) {
            return null;
        }
        Place location = new Place(Integer.parseInt(fields[0]), UrlDecoder.decode(fields[3]),
                Double.parseDouble(fields[1]), Double.parseDouble(fields[2]));
        if (fields.length > 4 && fields[4].length() > 0) {
            location.category = UrlDecoder.decode(fields[4]);
        }
        if (fields.length > 5 && fields[5].length() > 0) {
            location.altitude = Float.parseFloat(fields[5]);
        }
        if (fields.length > 6 && fields[6].length() > 0) {
            location.description = UrlDecoder.decode(fields[6]);
        }
        return location;
    }

    // ------------------------------------------------------------------------
    // The saved lists: 0 = previous locations, 1 = places viewed.

    /**
     * Loads both saved lists from RMS (again).
     */
    public static synchronized void loadLists() {
        ContactList[] loaded = new ContactList[LIST_STORES.length];
        for (int i = 0; i < loaded.length; i++) {
            // GPS fixes replace each other in list 0, so it keeps only the latest fix.
            loaded[i] = new ContactList(LIST_CAPACITY, LIST_STORES[i], i == 0);
        }
        lists = loaded;
    }

    private static ContactList list(int which) {
        if (lists == null) {
            loadLists();
        }
        return lists[which];
    }

    /**
     * Puts a location first in a saved list and writes the list. An equal older entry is
     * dropped. Street addresses go through ContactList, which keeps only those with enough
     * detail; other locations are kept when they have coordinates.
     *
     * @param location the location; null is ignored
     * @param which    0 = previous locations, 1 = places viewed
     */
    public static synchronized void remember(Place location, int which) {
        if (location == null) {
            return;
        }
        ContactList list = list(which);
        if (location instanceof Address) {
            list.addItem(location);
        } else if (location.hasCoordinates()) {
            list.insert(location);
        }
        list.save();
    }

    /**
     * @param filtered true to count only usable places: street addresses of category "L" or with
     *                 enough detail (ContactList.countMatching), and other places with coordinates
     * @return number of places viewed (list 1)
     */
    public static synchronized int count(boolean filtered) {
        ContactList list = list(1);
        int count = list.countMatching(filtered);
        if (filtered) {
            for (int i = 0; i < list.size(); i++) {
                Place place = (Place) list.get(i);
                if (!(place instanceof Address) && place.hasCoordinates()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * @return number of entries in a saved list
     */
    public static synchronized int size(int which) {
        return list(which).size();
    }

    /**
     * @return entry index (0 = newest) of a saved list
     */
    public static synchronized Place get(int index, int which) {
        return (Place) list(which).get(index);
    }

    /**
     * Removes an entry from a saved list and writes the list.
     */
    public static synchronized void remove(int index, int which) {
        ContactList list = list(which);
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            list.save();
        }
    }

    /**
     * Writes a saved list again after one of its entries changed (a new name).
     */
    public static synchronized void save(int which) {
        list(which).save();
    }

    /**
     * @param age 0 for the newest place viewed, 1 for the one before, ...
     * @return that place, or null if there are fewer
     */
    public static synchronized Place latest(int age) {
        ContactList list = list(1);
        if (age < 0 || age >= list.size()) {
            return null;
        }
        return (Place) list.get(age);
    }
}
