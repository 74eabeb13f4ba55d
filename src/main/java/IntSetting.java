import java.io.IOException;

/**
 * An int setting held both as an Integer (number) and as its string form (value).
 */
public final class IntSetting extends PersistentSetting {
    public Integer number;
    public Integer defaultNumber;


    public IntSetting(String storageName, int defaultValue) {
        init(storageName, defaultValue);
    }


    /**
     * The default is registered as the record's initial string. number stays null until setValue,
     * resetToDefault or load runs, and getValue throws NullPointerException before that.
     */
    private void init(String storageName, int defaultValue) {
        this.defaultNumber = new Integer(defaultValue);
        super.setRecord(storageName, this.defaultNumber.toString());
    }


    public final int getValue() {
        return this.number.intValue();
    }


    /**
     * number and value are updated together so they stay in step.
     */
    public final void setValue(int newValue) {
        this.number = new Integer(newValue);
        this.value = this.number.toString();
    }


    public final void resetToDefault() {
        this.number = this.defaultNumber;
        this.value = this.number.toString();
    }


    /**
     * A failed write is ignored, and the value then exists only in memory.
     */
    public final void save() {
        try {
            this.storage.save(this.number, this.recordName);
        } catch (IOException e) {}
    }


    public final void load() {
        try {
            this.number = (Integer) this.storage.load(this.recordName);
            this.value = this.number.toString();
        } catch (IOException e) {
            // An unreadable record falls back to the default.
            resetToDefault();
        }
    }
}
