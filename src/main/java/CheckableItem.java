import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item of a choice. In radio and check modes it shows an icon for its selected
 * or unselected state.
 */
public final class CheckableItem extends BasePanel {

    /**
     * Construct a new item.
     * 
     * @param label
     *            text of the item
     * @param icon
     *            image of the item
     * @param mode
     *            1 radio, 2 check, 3 list, other popup
     */
    public CheckableItem(String label, Image icon, int mode, Style style) {
	super(label, icon, style);
	this.itemType = mode;
	// Only radio (1) and check (2) items get icons; list and popup items lay out and paint as a
	// plain panel.
	this.hasIcon = mode == 1 || mode == 2;
	this.isCheckbox = mode == 2;
	options = 3;
    }

    /**
     * Returns a string that identifies the type of this item.
     */
    public final String getTypeName() {
	return itemType == 1 ? "radiobox"
		: (itemType == 2 ? "checkbox" : (itemType == 3 ? "listitem"
			: "popup"));
    }

    /**
     * Calculates how this item fits into the form's layout.
     * 
     * @param width
     * @param maxHeight
     */
    public final void layout(int width, int maxHeight) {

	// without an icon the item lays out as a plain panel
	if (!hasIcon) {
	    super.layout(width, maxHeight);
	    return;
	}

	// lazy creation of icons
	if (onIcon == null) {
	    // The images are static, so each kind is built once and shared by every item of that kind,
	    // drawn with the iconColor of the item that built it first.
	    onIcon = buildOnIcon();
	}
	if (offIcon == null && !hideIcons) {
	    offIcon = buildOffIcon();
	}

	// find max required width for icons
	int width10 = onIcon.getWidth();
	// With hideIcons set, offIcon may be null, and only the on icon sizes the column.
	if (!hideIcons && offIcon.getWidth() > width10) {
	    width10 = offIcon.getWidth();
	}
	// Example: a 12-pixel checkbox icon with a spacing of 2 gives an iconSpace of 14.
	width10 += spacing;
	this.iconSpace = width10;

	// find max required height for icons
	int height10 = onIcon.getHeight();
	if (!hideIcons && offIcon.getHeight() > height10) {
	    height10 = offIcon.getHeight();
	}

	// The panel lays out in the width left beside the icon column.
	super.layout(width - width10, maxHeight);

	// add the icon column and align icon and label vertically
	x += width10;
	// A taller icon grows the item to the icon height and shifts the label down; e.g. icon 12 and
	// content 9 give iconShiftY 3 and contentHeight 12.
	if (contentHeight < height10) {
	    iconShiftY = height10 - contentHeight;
	    contentHeight = height10;
	    iconY = 0;
	} else {
	    // Bit 0x10 puts the icon at the top, bit 0x20 at the bottom, and otherwise it is centered;
	    // e.g. content 20 and icon 12 give iconY 4.
	    iconY = (layoutFlags & 0x10) == 0x10 ? 0
		    : (layoutFlags & 0x20) == 0x20 ? (contentHeight - height10)
			    : (contentHeight - height10) / 2;
	    iconShiftY = 0;
	}
	currentIcon = selected ? onIcon : offIcon;
    }

    // ------------------------------------------------------------------------

    /**
     * Generate the on-state icon (crossed box or filled radio button). Cached
     * in a static field.
     */
    private Image buildOnIcon() {
	final Graphics g;
	if (isCheckbox) {
	    if (checkOnImage == null) {
		// A 12x12 box with a double border and a diagonal cross.
		checkOnImage = Image.createImage(12, 12);
		(g = checkOnImage.getGraphics()).setColor(iconColor);
		g.drawRect(0, 0, 11, 11);
		g.drawRect(1, 1, 9, 9);
		g.drawLine(0, 0, 11, 11);
		g.drawLine(11, 0, 0, 11);
	    }
	    return checkOnImage;
	}
	if (radioOnImage == null) {
	    // 11x11; the oversized fillRect is clipped to the image and fills it, a white disc then
	    // leaves a one-pixel ring, and a centered dot marks the on state.
	    radioOnImage = Image.createImage(11, 11);
	    (g = radioOnImage.getGraphics()).setColor(iconColor);
	    g.fillRect(0, 0, 12, 12);
	    g.setColor(0xffffff);
	    g.fillArc(1, 1, 9, 9, 0, 360);
	    g.setColor(iconColor);
	    g.fillArc(3, 3, 5, 5, 0, 360);
	}
	return radioOnImage;
    }

    /**
     * Generate the off-state icon (empty box or empty radio button). Cached in
     * a static field.
     */
    private Image buildOffIcon() {
	final Graphics g;
	if (isCheckbox) {
	    if (checkOffImage == null) {
		checkOffImage = Image.createImage(12, 12);
		(g = checkOffImage.getGraphics()).setColor(iconColor);
		g.drawRect(0, 0, 11, 11);
		g.drawRect(1, 1, 9, 9);
	    }
	    return checkOffImage;
	}
	if (radioOffImage == null) {
	    radioOffImage = Image.createImage(11, 11);
	    (g = radioOffImage.getGraphics()).setColor(iconColor);
	    g.fillRect(0, 0, 12, 12);
	    g.setColor(0xffffff);
	    g.fillArc(1, 1, 9, 9, 0, 360);
	}
	return radioOffImage;
    }

    // ------------------------------------------------------------------------

    /**
     * Paints the icon, if any, and then the panel beside it.
     */
    public final void paint(int x, int y, int width, int height, Graphics g) {
	if (hasIcon) {
	    if (currentIcon != null) {
		// currentIcon stays null until layout has run, and for an unselected item with hideIcons
		// set.
		g.drawImage(currentIcon, x, y + iconY, Graphics.LEFT
			| Graphics.TOP);
	    }
	    x += this.iconSpace;
	    width -= this.iconSpace;
	    y += this.iconShiftY;
	}
	super.paint(x, y, width, height, g);
    }

    // ------------------------------------------------------------------------

    /**
     * Passes the style on to the base panel.
     */
    public final void setOwner(Style theme) {
	super.setOwner(theme);
    }

    /**
     * Takes over the style of another item.
     */
    public final void copyStyle(FormItem item) {
	style = item.style;
    }

    // ------------------------------------------------------------------------
    // Icon-related fields

    private static Image radioOnImage;
    private static Image radioOffImage;
    private static Image checkOnImage;
    private static Image checkOffImage;

    /**
     * When set, no off-state icon is used.
     */
    private boolean hideIcons;
    private Image onIcon;
    private Image offIcon;
    private Image currentIcon;
    public boolean hasIcon;
    private boolean isCheckbox;

    /** color of the icons. */
    private int iconColor;
    private int iconSpace;

    /**
     * Downward shift of the label when the icon is taller than it.
     */
    private int iconShiftY;

    /**
     * Icon Y offset from top of the panel, based on the item's vertical
     * alignment.
     */
    private int iconY;

    // ------------------------------------------------------------------------

    private int itemType;

    // ------------------------------------------------------------------------

    public boolean selected; // true if the item is selected

    /**
     * Sets the selected state and the matching icon.
     * 
     * @param set
     *            the new state
     */
    public final void setSelected(boolean set) {
	selected = set;
	// Before the first layout both icons are null, so nothing is drawn until layout builds them.
	currentIcon = selected ? onIcon : offIcon;
    }

    /**
     * Toggle the selected state.
     */
    public final void toggle() {
	setSelected(!selected);
    }
}
