/*
 * Keeps one boolean setting under a storage record name and mirrors the flag into the parent's
 * text value. load reads the stored Boolean and falls back to the default when storage throws an
 * IOException. save writes the current flag and drops any failure.
 */
import java.io.IOException;

public final class BooleanSetting extends PersistentSetting {

    public Boolean flag;
    public Boolean defaultFlag;

    public BooleanSetting(final String key, final boolean defaultValue) {
        initialize(key, defaultValue);
    }


    private void initialize(final String key, final boolean defaultValue) {
        this.defaultFlag = new Boolean(defaultValue);    
        // The record starts with the default's text. flag stays null until load, setValue or
        // resetToDefault runs, and getBoolean needs one of them first.
        super.setRecord(key, this.defaultFlag.toString());

    }

    public final boolean getBoolean() {
        return this.flag.booleanValue();
    }

    public final void setValue(final boolean on) {
        flag = new Boolean(on);
        super.value = flag.toString();
    }

    public final void resetToDefault() {
        this.flag = this.defaultFlag;
        super.value = this.flag.toString();
    }


    public final void save() {
        try {
            // On an IOException nothing is written and the caller gets no signal.
            storage.save(this.flag, super.recordName);
        } catch (final IOException ex) {
        }
    }

    public final void load() {
        try {
            // The stored object is cast to Boolean, so the record must hold one.
            this.flag = (Boolean)storage.load(super.recordName);
            super.value = this.flag.toString();
        } catch (final IOException ex) {
            // The default then replaces both the flag and its text value.
            resetToDefault();
        }
    }
}
