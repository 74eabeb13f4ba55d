import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every item shown in a Form or a SubMenu: geometry, style, layout flags and commands.
 * <p>
 * Three template pairs let subclasses hook in under either name: {@link #layout} calls
 * {@link #measure}, {@link #paint} calls {@link #paintContent} and {@link #setOwner} calls
 * {@link #applyStyle}. The layout protocol: after {@code layout(maxWidth, maxHeight)} the field
 * {@link #x} holds the content width and {@link #contentHeight} the content height (padding
 * excluded); {@link #measureWidth}/{@link #measureHeight} add the style's padding and store the
 * outer size in {@link #width}/{@link #height}. A containing layout later reuses {@link #x} and
 * {@link #y} as the item's position.
 * <p>
 * Commands: a default command (the FIRE action) plus an ordered list of further commands, with
 * the lcdui Item semantics (a replaced default stays as an ordinary command; removing the default
 * clears it).
 */
public abstract class FormItem extends Widget {

    /** Option bit: the item can take focus inside a SubMenu. */
    public static final int OPT_FOCUSABLE = 1;
    /** Option bit: the item is highlighted when focused. */
    public static final int OPT_HIGHLIGHT = 2;

    public boolean alignCenter;
    public boolean alignRight;
    public boolean alignSet;
    /** Content height (padding excluded), set by layout. */
    public int contentHeight;
    /** Outer height, set by measureWidth/measureHeight. */
    public int height;
    /** Vertical alignment bits: 0x10 top, 0x20 bottom, otherwise centered. */
    public int layoutFlags;
    /** OPT_* bits. */
    public int options;
    /** Non-zero when a SubMenu layout may focus this item. */
    public int selectable;
    /** Gap in pixels between an icon and the text. */
    public int spacing;
    public Style style;
    /** Outer width. */
    public int width;
    /** Content width after layout, position once placed by a layout. */
    public int x;
    /** Position once placed by a layout. */
    public int y;

    /** Label of the item, may be null. */
    public String label;
    /** Command run by FIRE; null for none. */
    public Command defaultCommand;
    /** Further commands, in menu order. */
    public CommandGroup commands = new CommandGroup(4);
    /** Receives this item's commands instead of the form owner, when set. */
    public CommandHandler handler;
    /** Bits set by FocusTracker and ItemTracker. */
    public int trackBits;

    /** Last painted area in screen coordinates, for repainting a changed item. */
    private int paintX, paintY, paintWidth, paintHeight;
    private boolean painted;
    private boolean changed;

    /**
     * @param label
     *            label text, may be null
     * @param spacing
     *            gap between icon and text
     * @param layoutFlags
     *            vertical alignment bits
     * @param style
     *            style; null gives {@link Resources#defaultStyle}
     */
    public FormItem(String label, int spacing, int layoutFlags, Style style) {
        this.label = label;
        this.spacing = spacing;
        this.layoutFlags = layoutFlags;
        setOwner(style);
    }

    // ------------------------------------------------------------------------
    // Style

    /**
     * Gives this item its style (null = default style). Delegates to applyStyle.
     */
    public void setOwner(Style s) {
        applyStyle(s != null ? s : Resources.defaultStyle);
    }

    /**
     * Stores the style and takes over its alignment.
     */
    public void applyStyle(Style s) {
        if (s == null) {
            s = Resources.defaultStyle;
        }
        style = s;
        alignSet = s.align != Graphics.LEFT && s.align != 0;
        alignCenter = s.align == Graphics.HCENTER;
        alignRight = s.align == Graphics.RIGHT;
        invalidate();
    }

    /** Padding of the current style. */
    protected final int padding() {
        return style != null ? style.padding : 0;
    }

    // ------------------------------------------------------------------------
    // Layout

    /**
     * Lays out the content within the given size: sets x to the content width and
     * contentHeight. Delegates to measure.
     */
    public void layout(int maxWidth, int maxHeight) {
        measure(maxWidth, maxHeight);
    }

    /**
     * Measures the content. The base item shows its label on one line.
     */
    public void measure(int maxWidth, int maxHeight) {
        if (label != null && label.length() > 0) {
            Font f = style.font;
            x = Math.min(maxWidth, f.stringWidth(label));
            contentHeight = f.getHeight();
        } else {
            x = 0;
            contentHeight = 0;
        }
    }

    /**
     * Lays the item out and returns its outer width (content plus padding).
     */
    public int measureWidth(int maxHeight, int maxWidth) {
        measureOuter(maxHeight, maxWidth);
        return width;
    }

    /**
     * Lays the item out and returns its outer height (content plus padding).
     */
    public int measureHeight(int maxHeight, int maxWidth) {
        measureOuter(maxHeight, maxWidth);
        return height;
    }

    private void measureOuter(int maxHeight, int maxWidth) {
        int pad = padding();
        layout(Math.max(1, maxWidth - 2 * pad), Math.max(1, maxHeight - 2 * pad));
        width = x + 2 * pad;
        height = contentHeight + 2 * pad;
    }

    /**
     * Sets the outer width given by a layout (the second width, available for alignment, is
     * the same here).
     */
    public void setOffset(int outerWidth, int available) {
        width = outerWidth;
    }

    /**
     * Sets the flag bits read by layouts.
     */
    public void setFlags(int newFlags) {
        flags = newFlags;
    }

    // ------------------------------------------------------------------------
    // Painting

    /**
     * Paints the background and then the content inside the padding. Delegates to paintContent.
     */
    public void paint(int x, int y, int width, int height, Graphics g) {
        paintX = x + g.getTranslateX();
        paintY = y + g.getTranslateY();
        paintWidth = width;
        paintHeight = height;
        painted = true;
        if (style != null) {
            style.paintBackground(g, x, y, width, height);
        }
        int pad = padding();
        paintContent(x + pad, y + pad, height - 2 * pad, x + width - pad, g);
    }

    /**
     * Paints the content.
     *
     * @param x
     *            left edge of the content
     * @param y
     *            top edge of the content
     * @param height
     *            content height
     * @param right
     *            right edge of the content area (exclusive)
     * @param g
     *            graphics to paint on
     */
    public void paintContent(int x, int y, int height, int right, Graphics g) {
        if (label != null && label.length() > 0) {
            g.setFont(style.font);
            g.setColor(style.getTextColor());
            g.drawString(label, alignedX(x, right, style.font.stringWidth(label)), y,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Left edge for content of the given width, following the item's alignment.
     */
    protected final int alignedX(int left, int right, int contentWidth) {
        if (alignCenter) {
            return left + Math.max(0, (right - left - contentWidth) / 2);
        }
        if (alignRight) {
            return Math.max(left, right - contentWidth);
        }
        return left;
    }

    /**
     * Marks the item as changed: FormAnimator's update pass and the shown canvas repaint it.
     */
    public void invalidate() {
        changed = true;
        Canvas c = DisplayUtil.canvas;
        if (painted && c != null) {
            DisplayUtil.repaintRegion(c, paintX, paintY, paintWidth, paintHeight);
        }
    }

    /**
     * Adds the last painted area of a changed item to the box of regions to repaint.
     */
    public void update(long now, BoundingBox box) {
        if (changed && painted) {
            box.include(paintX, paintY, paintWidth, paintHeight);
        }
        changed = false;
    }

    // ------------------------------------------------------------------------
    // Commands

    /**
     * Appends a command; a command the item already has is not added again.
     */
    public void addCommand(Command c) {
        if (c != null && c != defaultCommand && commands.indexOf(c) < 0) {
            commands.add(c);
        }
    }

    /**
     * Puts a command first in the list (moving it there if the item already has it).
     */
    public void insertCommand(Command c) {
        if (c == null) {
            return;
        }
        commands.remove(c);
        commands.add(null);
        System.arraycopy(commands.items, 0, commands.items, 1, commands.size - 1);
        commands.items[0] = c;
    }

    /**
     * Removes a command; removing the default command clears it.
     */
    public void removeCommand(Command c) {
        if (c == null) {
            return;
        }
        if (c == defaultCommand) {
            defaultCommand = null;
        }
        commands.remove(c);
    }

    /**
     * Makes a command the default (FIRE) command. A previous default stays as an ordinary
     * command; null only clears the default.
     */
    public void setDefaultCommand(Command c) {
        Command old = defaultCommand;
        if (old == c) {
            return;
        }
        defaultCommand = c;
        if (c != null) {
            commands.remove(c);
        }
        if (old != null) {
            addCommand(old);
        }
    }

    /**
     * Returns true when the item has a default command or any other command.
     */
    public boolean hasCommands() {
        return defaultCommand != null || commands.size > 0;
    }

    /**
     * Returns true when the command is this item's default or one of its commands.
     */
    public boolean hasCommand(Command c) {
        return c != null && (c == defaultCommand || commands.indexOf(c) >= 0);
    }

    /**
     * Sends this item's commands to the given handler instead of the form owner.
     */
    public void setHandler(CommandHandler h) {
        handler = h;
    }
}
