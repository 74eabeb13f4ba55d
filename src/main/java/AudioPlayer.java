import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;

/**
 * The user's alert settings: the primary alert is a short chime, the secondary alert a
 * vibration. The settings come with the login reply, are kept in RMS (ObjectStore), and
 * refresh() gives the enabled alerts once. A phone without sound or vibration stays silent.
 */
public class AudioPlayer {

    /** The chime as a tone sequence: a rising G4, C5, E5. */
    private static final byte[] CHIME = { ToneControl.VERSION, 1, ToneControl.TEMPO, 30, 67, 4, 72, 4, 76, 8 };

    private final MainView mainView;
    private final PlayerListener listener;
    private final ObjectStore store = new ObjectStore();
    private boolean primaryEnabled = true;
    private boolean secondaryEnabled = false;
    private Player player;

    /**
     * Starts from the settings saved in RMS (primary on, secondary off if there are none).
     *
     * @param mainView the MIDlet, whose display vibrates
     * @param listener told about the chime player's events; may be null
     */
    public AudioPlayer(MainView mainView, PlayerListener listener) {
        this.mainView = mainView;
        this.listener = listener;
        primaryEnabled = restore("alertPrimary", primaryEnabled);
        secondaryEnabled = restore("alertSecondary", secondaryEnabled);
    }

    public boolean isPrimaryEnabled() {
        return primaryEnabled;
    }

    public boolean isSecondaryEnabled() {
        return secondaryEnabled;
    }

    /**
     * Reads the two settings, each 0 (off) or 1 (on), from the reader's next fields; a field
     * that is missing keeps the current value.
     */
    public void load(DataReader reader) {
        if (reader.hasMore()) {
            primaryEnabled = reader.nextInt() != 0;
        }
        if (reader.hasMore()) {
            secondaryEnabled = reader.nextInt() != 0;
        }
    }

    /**
     * Gives the enabled alerts once: plays the chime (replacing a previous player) and
     * vibrates. Failures are ignored.
     */
    public synchronized void refresh() {
        if (player != null) {
            player.close();
            player = null;
        }
        if (primaryEnabled) {
            try {
                player = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
                if (listener != null) {
                    player.addPlayerListener(listener);
                }
                player.realize();
                ((ToneControl) player.getControl("ToneControl")).setSequence(CHIME);
                player.start();
            } catch (Throwable e) {
                // no tone player on this phone
                player = null;
            }
        }
        if (secondaryEnabled && mainView != null) {
            Display.getDisplay(mainView).vibrate(400);
        }
    }

    /**
     * Writes the settings to RMS. A failed write is ignored; the settings stay in memory.
     */
    public void save() {
        try {
            store.save(primaryEnabled ? Boolean.TRUE : Boolean.FALSE, "alertPrimary");
            store.save(secondaryEnabled ? Boolean.TRUE : Boolean.FALSE, "alertSecondary");
        } catch (IOException e) {
            // not saved
        }
    }

    private boolean restore(String name, boolean fallback) {
        try {
            Object value = store.load(name);
            return value instanceof Boolean ? ((Boolean) value).booleanValue() : fallback;
        } catch (IOException e) {
            return fallback;
        }
    }
}
