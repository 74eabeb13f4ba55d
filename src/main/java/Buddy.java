import javax.microedition.lcdui.Image;

/**
 * A person in "My People": a location with a status, a note, a phone number and the distance
 * and direction from the user. Two buddies are equal when their names are.
 */
public class Buddy extends Place {

    /** Icons by status, shared by all rows. */
    private static IconLoader icons;

    /** Where the buddy is, as text. */
    public String address;
    /** Distance from the user in the units of the request; -1 if unknown. */
    public double distance = -1;
    /** Compass direction from the user, e.g. "NE". */
    public String direction = "";
    public String note = "";
    public String phone = "";
    /** ONLINE, OFFLINE, INVISIBLE, INVITED, WAITINGACCEPT, BLOCKED or BLACKLISTED. */
    public String status = "";
    /** Time of the buddy's location in milliseconds since the epoch; 0 if unknown. */
    public long timestamp;

    /**
     * Reads one buddy from the entry's next token, laid out as
     * "name|status|lat|lon|address|note|phone|timestampMillis|distance|direction". Missing or
     * unreadable fields keep their defaults.
     */
    public Buddy(ListEntry entry) {
        super(TYPE_NONE, "", 0.0, 0.0);
        String[] f = StringUtil.split(entry.tokens.nextString(), "|");
        name = field(f, 0);
        setStatus(field(f, 1));
        latitude = number(field(f, 2), 0.0);
        longitude = number(field(f, 3), 0.0);
        address = field(f, 4);
        note = field(f, 5);
        phone = field(f, 6);
        try {
            timestamp = Long.parseLong(field(f, 7));
        } catch (NumberFormatException e) {
            timestamp = 0;
        }
        distance = number(field(f, 8), -1);
        direction = field(f, 9);
        description = address;
        if (hasCoordinates()) {
            type = TYPE_POINT;
        }
    }

    /**
     * A buddy known only by name, e.g. as the key to remove from a list.
     */
    public Buddy(String name, String status) {
        super(TYPE_NONE, name, 0.0, 0.0);
        address = "";
        setStatus(status);
    }

    private static String field(String[] fields, int index) {
        return index < fields.length ? fields[index].trim() : "";
    }

    private static double number(String text, double fallback) {
        try {
            return text.length() == 0 ? fallback : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ------------------------------------------------------------------------

    public static void setImageLoader(IconLoader loader) {
        icons = loader;
    }

    /**
     * Sets the status; it is kept in upper case ("Blocked" becomes "BLOCKED").
     */
    public void setStatus(String newStatus) {
        status = newStatus == null ? "" : newStatus.trim().toUpperCase();
    }

    /**
     * @return the sort rank of the status: invitations to answer first, then online, offline,
     *         invisible, invited, hidden-from and blocked people
     */
    public int getStatusRank() {
        if ("WAITINGACCEPT".equals(status)) {
            return 0;
        } else if ("ONLINE".equals(status)) {
            return 1;
        } else if ("OFFLINE".equals(status)) {
            return 2;
        } else if ("INVISIBLE".equals(status)) {
            return 3;
        } else if ("INVITED".equals(status)) {
            return 4;
        } else if ("BLOCKED".equals(status)) {
            return 5;
        } else if ("BLACKLISTED".equals(status)) {
            return 6;
        }
        return 7;
    }

    /**
     * @return the status in words
     */
    public String getStatusText() {
        if ("ONLINE".equals(status)) {
            return "Online";
        } else if ("OFFLINE".equals(status)) {
            return "Offline";
        } else if ("INVISIBLE".equals(status)) {
            return "Invisible";
        } else if ("INVITED".equals(status)) {
            return "Invited, waiting for an answer";
        } else if ("WAITINGACCEPT".equals(status)) {
            return "Wants to add you";
        } else if ("BLOCKED".equals(status)) {
            return "You are hidden from this person";
        } else if ("BLACKLISTED".equals(status)) {
            return "Blocked";
        }
        return status.length() > 0 ? status : "Unknown";
    }

    /**
     * @return true for a confirmed buddy who shares a location (online or offline)
     */
    public boolean isActive() {
        return "ONLINE".equals(status) || "OFFLINE".equals(status);
    }

    public boolean hasLocation() {
        return hasCoordinates();
    }

    public boolean hasNote() {
        return note != null && note.length() > 0;
    }

    public boolean hasPhone() {
        return phone != null && phone.length() > 0;
    }

    /**
     * Builds the row of the people list: the status icon and the name, followed by the distance
     * and direction of an active buddy ("Ann - 1.2 mi NE").
     *
     * @param withStatus true to add the status in words, e.g. "Ann (Invisible)"
     */
    public BasePanel toListItem(boolean withStatus) {
        StringBuffer text = new StringBuffer(name);
        if (isActive() && distance >= 0) {
            text.append(" - ").append(StringUtil.formatNumber(distance, 1));
            text.append(isMetric() ? " km" : " mi");
            if (direction != null && direction.length() > 0) {
                text.append(' ').append(direction);
            }
        }
        if (withStatus) {
            text.append(" (").append(getStatusText()).append(')');
        }
        Image icon = icons == null ? null : (Image) icons.loadIcon(status);
        return new BasePanel(text.toString(), icon, Resources.PERSON_STYLE);
    }

    // ------------------------------------------------------------------------

    public boolean equals(Object other) {
        return other instanceof Buddy && name != null && name.equals(((Buddy) other).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
