import java.io.IOException;

/**
 * An int setting held both as an Integer (value2) and as its string form (value).
 */
public final class IntSetting extends PersistentSetting {
    public Integer value2;
    public Integer defaultValue2;


    public IntSetting(String storageName, int defaultValue) {
        init(storageName, defaultValue);
    }


    /**
     * The default is registered as the record's initial string. value2 stays null until setValue,
     * resetToDefault or load runs, and getValue throws NullPointerException before that.
     */
    private void init(String storageName, int defaultValue) {
        this.defaultValue2 = new Integer(defaultValue);
        super.setRecord(storageName, this.defaultValue2.toString());
    }


    public final int getValue() {
        return this.value2.intValue();
    }


    /**
     * value2 and value are updated together so they stay in step.
     */
    public final void setValue(int newValue) {
        this.value2 = new Integer(newValue);
        this.value = this.value2.toString();
    }


    public final void resetToDefault() {
        this.value2 = this.defaultValue2;
        this.value = this.value2.toString();
    }


    /**
     * A failed write is ignored, and the value then exists only in memory.
     */
    public final void save() {
        try {
            this.storage.save(this.value2, this.recordName);
        } catch (IOException e) {}
    }


    public final void load() {
        try {
            this.value2 = (Integer) this.storage.load(this.recordName);
            this.value = this.value2.toString();
        } catch (IOException e) {
            // An unreadable record falls back to the default.
            resetToDefault();
        }
    }
}
