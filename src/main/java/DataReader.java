/**
 * Reads the fields of a delimited string one after the other. A trailing "%"
 * on the last field is dropped.
 */
public final class DataReader {

    private String[] parts = null;

    public int index = 0;

    // ------------------------------------------------------------------------

    public DataReader(String encoded, String separator) {
	// A null input gives one empty field, so hasMore is true exactly once.
	parts = encoded == null ? new String[] { "" } : StringUtil.split(encoded, separator);

	// Only the last field is checked, and its trimmed form is stored only when a % was removed;
	// e.g. fields "a" and "5%" end as "a" and "5".
	String last = parts[parts.length - 1].trim();
	if (last.endsWith("%")) {
	    last = last.substring(0, last.length() - 1);
	    parts[parts.length - 1] = last;
	}
    }

    public DataReader(String encoded) {
	this(encoded, "?");
    }

    /**
     * Decode an element to a string.
     * 
     * @param index
     *            position in the array
     * @return String
     */
    private String partAt(int index) {
	// Only strings are URL-decoded; numbers are parsed from the raw field.
	return UrlDecoder.decode(parts[index]);
    }

    /**
     * Convert an element to an int.
     * 
     * @param index
     *            position in the array
     * @return int
     */
    private int intAt(int index) {
	try {
	    return Integer.valueOf(parts[index]).intValue();
	} catch (NumberFormatException e) {
	    // The message names the field, e.g. INVALID_ARG_2; reading past the end throws
	    // ArrayIndexOutOfBoundsException instead.
	    throw new NumberFormatException("INVALID_ARG_" + index);
	}
    }

    /**
     * Convert an element to a double.
     * 
     * @param index
     *            position in the array
     * @return double
     */
    private double doubleAt(int index) {
	try {
	    return Double.valueOf(parts[index]).doubleValue();
	} catch (NumberFormatException e) {
	    throw new NumberFormatException("INVALID_ARG_" + index);
	}
    }

    // ------------------------------------------------------------------------

    /**
     * Return if more fields exist.
     * 
     * @return boolean true if fields remain
     */
    public final boolean hasMore() {
	return (index < parts.length) ? true : false;
    }
    public final int size() { return parts.length; }

    /**
     * Convert the next element to a string.
     * 
     * @return String
     */
    public final String nextString() {
	// The index advances even when the read throws, so a failed field is skipped.
	return partAt(index++);
    }

    /**
     * Convert the next element to an int.
     * 
     * @return int
     */
    public final int nextInt() {
	return intAt(index++);
    }

    /**
     * Convert the next element to a double.
     * 
     * @return double
     */
    public final double nextDouble() {
	return doubleAt(index++);
    }
}
