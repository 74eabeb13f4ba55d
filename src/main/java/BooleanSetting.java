import java.io.IOException;

/**
 * Boolean setting written as a Boolean record, with its text copy kept in value.
 */
public final class BooleanSetting extends PersistentSetting {

    public Boolean value3;
    public Boolean defaultValue3;

    public BooleanSetting(final String key, final boolean defaultValue) {
        initialize(key, defaultValue);
    }


    private void initialize(final String key, final boolean defaultValue) {
        this.defaultValue3 = new Boolean(defaultValue);    
        // The record starts with the default's text. value3 stays null until load, setValue or
        // resetToDefault runs, and getBoolean needs one of them first.
        super.setRecord(key, this.defaultValue3.toString());

    }

    public final boolean getBoolean() {
        return this.value3.booleanValue();
    }

    public final void setValue(final boolean on) {
        value3 = new Boolean(on);
        super.value = value3.toString();
    }

    public final void resetToDefault() {
        this.value3 = this.defaultValue3;
        super.value = this.value3.toString();
    }


    public final void save() {
        try {
            storage.save(this.value3, super.recordName);
        } catch (final IOException ex) {
        }
    }

    public final void load() {
        try {
            this.value3 = (Boolean)storage.load(super.recordName);
            super.value = this.value3.toString();
        } catch (final IOException ex) {
            // A failed read falls back to the default.
            resetToDefault();
        }
    }
}
