/**
 * An {@link #index index} together with a {@link #label label}.
 */
public final class IndexedName {

    /**
     * Index, or -1 if decoding failed.
     */
    public int index;

    /**
     * The label.
     */
    public String label;

    /**
     * Initializing constructor.
     * 
     * @param index
     *            index
     * @param label
     *            name
     */
    public IndexedName(int index, String label) {
	this.index = index;
	this.label = label;
    }

    /**
     * Decodes an encoded string.
     * 
     * @param label
     *            encoded form
     */
    public IndexedName(String label) {
	// Never throws for a missing "|" or a bad number; those give index -1 and label "".
	decode(label);
    }

    /**
     * Encodes this name as a single string.
     * 
     * @return encoded string, or null if the index is negative
     */
    public final String encode() {
	String encoded = null;
	if (index > -1) {
	    // Example: index 4 with label "Home" gives "4|Home".
	    encoded = Integer.toString(index) + "|" + label;
	}
	return encoded;
    }

    /**
     * Parses a name from a single string form.
     * 
     * Format is IDX "|" LABEL. On failure index becomes -1 and label "".
     * 
     * @param encoded
     *            single string rep encoded
     */
    private void decode(String encoded) {
	// Splits at the first "|", so "12|a|b" gives index 12 and label "a|b".
	int bar = encoded.indexOf("|");
	if (bar > -1) {
	    try {
		index = Integer.parseInt(encoded.substring(0, bar));
		label = encoded.substring(bar + 1, encoded.length());
		// Skips the fallback below, which applies only when parsing failed.
		return;
	    } catch (Exception ignored) {
	    }
	}
	index = -1;
	label = "";
    }
}
