import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The user's alert settings: the primary alert is a short chime, the secondary alert a
 * vibration. The settings come with the login reply, are kept in RMS, and refresh() gives the
 * enabled alerts once. A phone without sound or vibration simply stays silent.
 */
public class AudioPlayer {

    /** Name of the RMS record store. */
    public static final String STORE_NAME = "alerts";

    /** The chime: a rising G4, C5, E5, as frequencies (Hz) and lengths (ms). */
    private static final int[] CHIME_HZ = { 392, 523, 659 };
    private static final int[] CHIME_MS = { 120, 120, 250 };
    /** MIDI note of C5, for the single-beep fallback. */
    private static final int NOTE_C5 = 72;
    private static final int SAMPLE_RATE = 8000;

    private static final int VIBRATE_MILLIS = 400;

    private final MainView mainView;
    private final PlayerListener listener;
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
        restore();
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
     * Gives the enabled alerts once: starts the chime (replacing a previous player) and
     * vibrates. Failures are ignored.
     */
    public synchronized void refresh() {
        close();
        if (primaryEnabled) {
            try {
                player = Manager.createPlayer(new ByteArrayInputStream(chimeWave()), "audio/x-wav");
                if (listener != null) {
                    player.addPlayerListener(listener);
                }
                player.prefetch();
                player.start();
            } catch (Throwable e) {
                close();
                // no tone player: try a single beep instead
                try {
                    Manager.playTone(NOTE_C5, 200, 80);
                } catch (Throwable ignored) {
                    // no sound on this phone
                }
            }
        }
        if (secondaryEnabled && mainView != null) {
            try {
                Display.getDisplay(mainView).vibrate(VIBRATE_MILLIS);
            } catch (Throwable ignored) {
                // no vibration on this phone
            }
        }
    }

    /**
     * Writes the settings to RMS. A failed write is ignored; the settings stay in memory.
     */
    public void save() {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(primaryEnabled);
            out.writeBoolean(secondaryEnabled);
            out.flush();
            byte[] record = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE_NAME, true);
            int id = firstRecordId(store);
            if (id < 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(id, record, 0, record.length);
            }
        } catch (Exception e) {
            // not saved
        } finally {
            closeStore(store);
        }
    }

    // ------------------------------------------------------------------------

    /**
     * The chime as an 8 kHz, 8-bit mono WAV file; each note fades in and out to avoid clicks.
     */
    private static byte[] chimeWave() {
        int samples = 0;
        for (int i = 0; i < CHIME_MS.length; i++) {
            samples += SAMPLE_RATE * CHIME_MS[i] / 1000;
        }
        byte[] wave = new byte[44 + samples];
        putText(wave, 0, "RIFF");
        putInt(wave, 4, 36 + samples, 4);
        putText(wave, 8, "WAVEfmt ");
        putInt(wave, 16, 16, 4);            // size of the format block
        putInt(wave, 20, 1, 2);             // PCM
        putInt(wave, 22, 1, 2);             // mono
        putInt(wave, 24, SAMPLE_RATE, 4);
        putInt(wave, 28, SAMPLE_RATE, 4);   // bytes per second
        putInt(wave, 32, 1, 2);             // bytes per sample
        putInt(wave, 34, 8, 2);             // bits per sample
        putText(wave, 36, "data");
        putInt(wave, 40, samples, 4);
        int at = 44;
        for (int i = 0; i < CHIME_HZ.length; i++) {
            int count = SAMPLE_RATE * CHIME_MS[i] / 1000;
            int fade = count / 8;
            for (int k = 0; k < count; k++) {
                double level = 90.0;
                if (k < fade) {
                    level = level * k / fade;
                } else if (k > count - fade) {
                    level = level * (count - k) / fade;
                }
                double phase = 2 * Math.PI * CHIME_HZ[i] * k / SAMPLE_RATE;
                wave[at++] = (byte) (128 + (int) (level * Math.sin(phase)));
            }
        }
        return wave;
    }

    private static void putText(byte[] into, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            into[at + i] = (byte) text.charAt(i);
        }
    }

    /** Little-endian integer of the given byte count. */
    private static void putInt(byte[] into, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            into[at + i] = (byte) (value >> (8 * i));
        }
    }

    private void restore() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, false);
            int id = firstRecordId(store);
            if (id >= 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                primaryEnabled = in.readBoolean();
                secondaryEnabled = in.readBoolean();
            }
        } catch (Exception e) {
            // nothing saved yet: keep the defaults
        } finally {
            closeStore(store);
        }
    }

    private void close() {
        if (player != null) {
            try {
                player.close();
            } catch (Throwable ignored) {
                // already closed
            }
            player = null;
        }
    }

    private static int firstRecordId(RecordStore store) throws Exception {
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            return records.hasNextElement() ? records.nextRecordId() : -1;
        } finally {
            records.destroy();
        }
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
                // already closed
            }
        }
    }
}
