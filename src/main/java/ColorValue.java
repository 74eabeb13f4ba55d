import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;

/**
 * Represents a color given either as a raw value or as a display color specifier.
 */
public final class ColorValue implements Persistable {

    private int value;
    private boolean usesPalette;
    private transient Integer cachedValue;


    public ColorValue (final int value, final boolean usesPalette) {
        this.value = value;
        this.usesPalette = usesPalette;
    }


    /**
     * Returns a color value appropriate for this device, cached after the first call.
     */
    public final Integer getCachedValue() {
        if (cachedValue == null) {
            cachedValue = new Integer(resolveColor());
        }
        return cachedValue;
    }


    /**
     * Resolves this color value to an actual RGB value appropriate for this device.
     * @return A color appropriate for this device.
     */
    public final int resolveColor() {
        if (!usesPalette) {
            return value;
        }
        if (value == -1) {
            return -1;
        }
        final Display display = Resources.display;
        if (display == null) {
            throw new IllegalStateException();
        }
        return display.getColor(value);
    }


    public final String toString() {
        try {
            return "" + resolveColor();
        } catch (final IllegalStateException e) {
            return super.toString();
        }
    }


    /***************************************  Standard methods begin here  ***************************************/
//@ Begin StandardMethods


    public ColorValue() {};


//@ End StandardMethods

    /***************************************  Methods begin here  ***************************************/
//@ Begin Methods


    /**
     * Creates this ColorValue from a DataInputStream.
     */
    public final void readFrom (final DataInputStream input) throws IOException {
        value = input.readInt();
        usesPalette = input.readBoolean();
        cachedValue = null;
    }


    /**
     * Writes this ColorValue to a DataOutputStream.
     */
    public final void writeTo (final DataOutputStream output) throws IOException {
        output.writeInt(value);
        output.writeBoolean(usesPalette);
    }


//@ End Methods
}
