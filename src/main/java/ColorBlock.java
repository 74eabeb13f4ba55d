import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A flat rectangle of a single color, drawn with alpha (AARRGGBB).
 */
public final class ColorBlock extends Widget {
    private int color;
    private int cachedWidth;
    private int[] pixels;

    /**
     * Create a new ColorBlock of the specified color.
     * 
     * @param color
     *            color as AARRGGBB hex number
     */
    public ColorBlock(int color) {
	this.color = color;
    }

    public final void paint(int x, int y, int width, int height, Graphics canvas) {
	x += canvas.getTranslateX();
	y += canvas.getTranslateY();
	// The row of pixels is rebuilt only when the width changes.
	if (width != cachedWidth) {
	    cachedWidth = width;

	    // rebuild one line of pixels
	    final int[] pixs = new int[width];
	    for (int i = pixs.length - 1; i >= 0; i--) {
		pixs[i] = color;
	    }
	    pixels = pixs;
	}
	// Border clipping 
	if (x < 0) {
	    width += x;
	    x = 0;
	}
	// Only the left and top edges are clipped; an area lying wholly off to the left or top draws
	// nothing.
	if (width <= 0)
	    return;
	if (y < 0) {
	    height += y;
	    y = 0;
	}
	if (height <= 0) {
	    return;
	}
	// now, render; the same line is used for every row, back in the canvas's translated coordinates
	canvas.drawRGB(pixels, 0, 0, x - canvas.getTranslateX(), y - canvas.getTranslateY(), width, height, true);
    }


    /**
     * Drop the cached pixels.
     */
    public final void reset() {
	pixels = null;
	cachedWidth = 0;
    }

    // ------------------------------------------------------------------------

    /**
     * Default constructor, for use with {@link #load(DataInputStream)}.
     */
    public ColorBlock() {
    }

    /**
     * Restores this object's state from the input stream.
     * 
     * @param di
     *            stream to read from
     * @throws IOException
     *             is signaled when an I/O exception occurs
     */
    public final void load(DataInputStream di) throws IOException {
	// Field order here must match save: flags, color, the pixel flag with its row, then
	// cachedWidth.
	super.load(di);
	color = di.readInt();

	// load pixels, if present
	if (di.readBoolean()) {
	    int length = di.readInt();
	    pixels = new int[length];
	    for (int i = 0; i < length; i++) {
		pixels[i] = di.readInt();
	    }
	}
	// A restored cachedWidth equal to the paint width skips the rebuild and uses the loaded row.
	cachedWidth = di.readInt();
    }

    /**
     * Writes this object's state to the output stream.
     * 
     * @param dos
     *            stream to write to
     * @throws IOException
     *             is signaled when an I/O exception occurs
     */
    public final void save(DataOutputStream dos) throws IOException {
	super.save(dos);
	dos.writeInt(color);
	final int[] bitmap = pixels;
	if (bitmap != null) {
	    dos.writeBoolean(true);
	    final int length = bitmap.length;
	    dos.writeInt(length);
	    for (int i = 0; i < length; i++) {
		dos.writeInt(bitmap[i]);
	    }
	} else {
	    dos.writeBoolean(false);
	}
	dos.writeInt(cachedWidth);
    }
}
