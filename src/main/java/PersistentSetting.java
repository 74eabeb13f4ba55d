import java.io.IOException;

/**
 * A setting kept as a string in the record store.
 */
public class PersistentSetting {

    /**
     * Notified every time the value is set.
     */
    public Detail listener;

    /**
     * All settings created with a record name, for loading and saving them
     * together.
     */
    public static CommandGroup records = new CommandGroup();

    /**
     * Store the values are saved to and loaded from.
     */
    public static final ObjectStore storage = new ObjectStore();

    /**
     * Name of the record holding this setting.
     */
    public String recordName;

    /**
     * Value as a String. Reset to {@link #defaultValue} when loading fails or
     * yields null.
     */
    public String value;

    /**
     * Default value used in case of failed load from record store.
     */
    public String defaultValue;

    /**
     * Set when the value has changed and still has to be saved.
     */
    public boolean dirty;

    // ------------------------------------------------------------------------

    /**
     * Creates a setting without a record.
     */
    public PersistentSetting() {
    }

    /**
     * Creates a new, persistable setting and registers it.
     * 
     * @param recordName
     *            used as an identifier in the record store
     * @param defaultValue
     *            value used when none can be loaded
     */
    public PersistentSetting(String recordName, String defaultValue) {
	setRecord(recordName, defaultValue);
    }

    /**
     * Sets the record name and default value and registers this setting.
     * 
     * @param recordName
     *            used as an identifier in the record store
     * @param defaultValue
     *            value used when none can be loaded
     */
    public final void setRecord(String recordName, String defaultValue) {
	this.recordName = recordName;
	this.defaultValue = defaultValue;
	// Each call registers again, so calling setRecord twice puts the setting in records twice and
	// loadAll and saveAll handle it twice.
	records.add(this);
	// Forces the next save to write the record, even before any value is set.
	dirty = true;
    }

    // ------------------------------------------------------------------------

    /**
     * Assigns a new value and passes it to the listener, if there is one.
     * 
     * @param newValue
     *            value as a string, which may be null
     */
    public void setValue(String newValue) {
	this.value = newValue;
	// Marked dirty even when the new value equals the old one.
	dirty = true;
	if (listener != null) {
	    listener.setText(newValue);
	}
    }

    /**
     * Reverts to the default value.
     */
    public void resetToDefault() {
	// Unlike setValue, this does not notify the listener.
	value = defaultValue;
	dirty = true;
    }

    // ------------------------------------------------------------------------

    /**
     * Saves the value if it has changed. On failure it stays dirty.
     */
    public void save() {
	if (dirty) {
	    try {
		storage.save(value, recordName);
		dirty = false;
	    } catch (IOException e) {
		// A failed write leaves the setting dirty, so the next save retries it.
		dirty = true;
	    }
	}
    }

    // ------------------------------------------------------------------------

    /**
     * Loads the value, falling back to the default when loading fails or
     * yields null.
     */
    public void load() {
	try {
	    // A stored object that is not a String makes this cast throw ClassCastException, which is
	    // not caught here.
	    value = (String) storage.load(recordName);
	    dirty = false;
	} catch (IOException e) {
	    resetToDefault();
	}
	// A null from the store ends here; the reset marks the setting dirty, so the default is
	// written on the next save.
	if (value == null) {
	    resetToDefault();
	}
    }

    public static void loadAll() {
	// Settings made with the no-argument constructor are not in records and are skipped.
	for (int i = 0; i < records.size; i++) {
	    ((PersistentSetting) records.get(i)).load();
	}
    }
    
    public static void saveAll() {
	for (int i = 0; i < records.size; i++) {
	    ((PersistentSetting) records.get(i)).save();
	}
    }
}
