/**
 * Table of addresses.
 */
public final class ContactList extends KeyTable {
    /**
     * Whether two entries whose names both start with the GPS prefix count as
     * matching. By default, is false.
     */
    public boolean showAll = false;

    // ------------------------------------------------------------------------

    /** Prefix of names made from a GPS fix. */
    public String gpsPrefix = "GPS fix on:    ".substring(0, 3);

    /**
     * Creates a new, empty table.
     */
    public ContactList(int size, String nameField, boolean showAll) {
	super(size, nameField);
	this.showAll = showAll;
    }

    /**
     * Converts the supplied string into an address.
     */
    public final Object parse(String encoded) {
	return Place.decode(encoded);
    }

    /**
     * Converts an address into a string; other objects give "".
     */
    public final String toText(Object addresses) {
	String key = "";
	if (addresses instanceof Place) {
	    key = ((Place) addresses).serialize();
	}
	return key;
    }

    // ------------------------------------------------------------------------

    /**
     * Two addresses match if they have the same non-empty name, the same
     * non-zero position, the same address fields, or (when enabled) both
     * names start with the GPS prefix. A missing name is taken from the
     * other address.
     */
    public final boolean matches(Object a, Object b) {
	Place recA, recB;
	boolean equal = false;

	recA = null;
	recB = null;
	if (a instanceof Place)
	    recA = (Place) a;
	if (b instanceof Place)
	    recB = (Place) b;

	// null, and objects that are not Place, never match anything.
	if (recA != null && recB != null) {
	    // Names must be equal exactly, case included, and non-empty on both sides.
	    if (recB.name.length() > 0 && recA.name.length() > 0 && recB.name.equals(recA.name)) {
		equal = true;
	    } else if (recA.latitude == recB.latitude && recA.longitude == recB.longitude && (recA.latitude != 0.0 || recA.longitude != 0.0)) {
		equal = true;
		// Copying the name changes recA in place and flags the table as changed.
		if (0 ==recA.name.length()) {
		    // Update name if it was empty before
		    changed = true;
		    recA.name = recB.name;
		}
	    } else if (recA instanceof Address && recB instanceof Address) {
		Address rawA, rawB; 
		rawA = (Address)recA;
		rawB = (Address)recB;
		// Street, city, region and country are compared ignoring case; the postal code must match
		// exactly.
		if (rawA.street.toUpperCase().equals(rawB.street.toUpperCase())
			&& rawA.city.toUpperCase().equals(rawB.city.toUpperCase())
			&& rawA.province.toUpperCase().equals(rawB.province.toUpperCase())
			&& rawA.country.toUpperCase().equals(rawB.country.toUpperCase())
			&& rawA.postalCode.equals(rawB.postalCode)) {
		    equal = true;
		    if (0 ==recA.name.length()) {
			changed = true;
			recA.name = recB.name;
		    }
		}
	    } else if (recA.name.startsWith(gpsPrefix) && recB.name.startsWith(gpsPrefix)) {
    		// Reached only when none of the checks above matched; without showAll, two GPS names
    		// still count as different.
    		if (showAll) {
    		    equal = true;
    		}
	    }
	}

	return equal;
    }

    // ------------------------------------------------------------------------

    /**
     * Counts the entries. If filtered, only addresses with status "L" or that
     * are valid are counted.
     * 
     * @param total
     *            true to count only those addresses
     * @return number of entries counted
     */
    public final int countMatching(boolean total) {
	int i = super.size();
	// Only the filtered count walks the table; every element is cast to Place, so an element of
	// another type throws ClassCastException.
	if (true == total && i > 0) {
	    int j = 0;
	    for (int k = 0; k < i; k++) {
		Place address = (Place) get(k);
		if ((address instanceof Address)
			&& ("L".equals(((Address) address).category) || ((Address) address).hasDetails())) {
		    j++;
		}
	    }
	    i = j;
	}
	return i;
    }

    /**
     * Adds a valid address to the table.
     * 
     * @param item
     *            to add. Other types and invalid addresses are ignored.
     */
    public final void addItem(Object item) {
	if (!(item instanceof Address)) {
	    return;
	}
	Address address = (Address) item;

	// Invalid addresses are dropped silently; the caller gets no indication.
	if (address.hasDetails()) {
	    super.addItem(item);
	}
    }
}
