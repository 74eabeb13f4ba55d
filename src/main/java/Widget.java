import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base class of drawable widgets that can be saved and loaded.
 */
public abstract class Widget implements Persistable {

    /**
     * Flag bits of this widget.
     */
    public int flags = 0x0000;

    /**
     * Paints the widget into the given area.
     */
    public abstract void paint(int x, int y, int width, int height, Graphics g);

    /**
     * Always false.
     */
    public static boolean isOpaque() {
	// Static, so subclasses cannot override it, and every call gives false.
	return false;
    }

    /**
     * Resets any transient information; does nothing here.
     */
    public void reset() {
    }

    // ------------------------------------------------------------------------

    /**
     * Restores this object's state from the input stream.
     * 
     * @param di
     *            stream to read from
     * @exception IOException
     *                is signaled when an I/O exception occurs
     */
    public void load(DataInputStream di) throws IOException {
	// Reads the one int that save writes; subclasses call this first and must keep their own
	// fields in the same order in load and save.
	flags = di.readInt();
    }

    /**
     * Writes this object's state to the output stream.
     * 
     * @param dos
     *            stream to write to
     * @throws IOException
     *             is signaled when an I/O exception occurs
     */
    public void save(DataOutputStream dos) throws IOException {
	dos.writeInt(flags);
    }
}
