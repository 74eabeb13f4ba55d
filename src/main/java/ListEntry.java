import javax.microedition.lcdui.Image;

/**
 * An entry holding a name and a text, or an error.
 */
public final class ListEntry {

    /**
     * Text of the entry; for an error, its message.
     */
    public String title;

    /**
     * Name of the entry; anything after "&" is not part of its base name.
     */
    public String name;

    /**
     * Error, or null for a successful entry.
     */
    public ServerError error = null;

    /**
     * Rank of the entry, -1 if none.
     */
    public int rank = -1;

    /**
     * Address of the entry.
     */
    public Place item;

    /**
     * Image of the entry.
     */
    public Image icon;

    // ------------------------------------------------------------------------

    /**
     * Creates a successful entry.
     * 
     * @param name
     * @param title
     */
    public ListEntry(String name, String title, Place item, Image icon, int rank) {
	this.name = name;
	this.title = title;
	this.item = item;
	this.icon = icon;
	this.rank = rank;

	// The title is split into fields on "?"; a null title gives a single empty field.
	tokens = new DataReader(title);
    }

    /**
     * Error entries leave tokens null and rank at -1.
     */
    public ListEntry(String baseName, ServerError error) {
	this.name = baseName;
	// error must not be null here, or this throws NullPointerException.
	this.title = error.getMessage();
	this.error = error;
    }

    // ------------------------------------------------------------------------

    /** Fields of the title. */
    public DataReader tokens;

    // ------------------------------------------------------------------------

    public boolean visible;

    /**
     * Whether this is a successful ListEntry.
     * 
     * @return boolean -- true if there is no error
     * @see #error
     */
    public final boolean isSuccess() {
	return (null == error) ? true : false;
    }

    /**
     * Get the name without anything from the first "&" on.
     */
    public final String getBaseName() {
	final int i;
	// Example: "bob&x=1" gives "bob"; a name without "&" is returned unchanged.
	if (-1 == (i = name.indexOf("&")))
	    return name;
	return name.substring(0, i);
    }
}
