import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * How a FormItem looks: font, text colour, optional background, padding, alignment and
 * underlining. The text colour is a {@link ColorValue} and the background a {@link ColorBlock},
 * so a colour may also come from the device palette.
 */
public class Style {

    /** Font of the item's text. */
    public Font font;

    /** Bold variant of {@link #font}, used for item labels. */
    public Font labelFont;

    /** Colour of the text. */
    public ColorValue textColor;

    /** Background painted behind the item, or null for none. */
    public ColorBlock background;

    /** Space in pixels around the content. */
    public int padding;

    /** Horizontal alignment: Graphics.LEFT, Graphics.HCENTER or Graphics.RIGHT. */
    public int align;

    /** Draw a line under each line of text (links). */
    public boolean underline;

    /**
     * @param font
     *            text font
     * @param rgb
     *            text colour as 0xRRGGBB
     * @param background
     *            background as 0xAARRGGBB; an alpha of 0 means no background
     * @param padding
     *            space around the content
     * @param align
     *            Graphics.LEFT, HCENTER or RIGHT
     * @param underline
     *            underline the text
     */
    public Style(Font font, int rgb, int background, int padding, int align, boolean underline) {
        this.font = font;
        this.labelFont = Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_BOLD, font.getSize());
        this.textColor = new ColorValue(rgb, false);
        this.background = (background >>> 24) != 0 ? new ColorBlock(background) : null;
        this.padding = padding;
        this.align = align;
        this.underline = underline;
    }

    /**
     * Returns the text colour as 0xRRGGBB. A palette colour that cannot be resolved yet (no
     * Display) gives black.
     */
    public int getTextColor() {
        try {
            return textColor.getCachedValue().intValue();
        } catch (IllegalStateException e) {
            return 0x000000;
        }
    }

    /**
     * Paints the background, if there is one, into the given area.
     */
    public void paintBackground(Graphics g, int x, int y, int width, int height) {
        if (background != null && width > 0 && height > 0) {
            background.paint(x, y, width, height, g);
        }
    }

    /**
     * Drops cached pixel data of the background.
     */
    public void release() {
        if (background != null) {
            background.reset();
        }
    }
}
