import javax.microedition.lcdui.Graphics;

/**
 * Layout strategy of a SubMenu: places the children (layout), paints them (paintItems) and moves
 * the focus for a key (findItem). The helpers here keep the selection and paint one child with
 * its focus highlight.
 */
public abstract class FormLayout {

    /** Horizontal gap between items of a row. */
    public int colGap = 2;
    /** Height of the content after layout. */
    public int contentHeight;
    /** Width of the content after layout. */
    public int contentWidth;
    /** Set by layout: 3 when some item is selectable, 0 otherwise. */
    public int layoutMode;
    /** The menu laid out. */
    public SubMenu menu;
    /** When set, the next layout focuses the first selectable item. */
    public boolean needsFocus = true;
    /** The form the menu sits on. */
    public BaseForm parentForm;
    /** Vertical gap between rows. */
    public int rowGap = 1;
    /** Position of the selected item among the menu's items, or -1. */
    public int selectedIndex = -1;

    private static final int FOCUS_BG = 0xCFE0FA;
    private static final int FOCUS_BORDER = 0x3A66B0;

    public abstract void layout(FormItem item, int maxHeight, int maxWidth);

    public abstract void paintItems(int x, int y, int minX, int maxX, Graphics graphics);

    public abstract FormItem findItem(int keyCode, int gameAction);

    /**
     * Returns the selectable item {@code step} places before or after the selected one, or null.
     *
     * @param items
     *            the menu's items
     * @param forward
     *            direction
     * @param step
     *            number of selectable items to move over
     * @param wrap
     *            continue from the other end
     */
    public FormItem findNext(FormItem[] items, boolean forward, int step, boolean wrap) {
        int n = items.length;
        if (n == 0) {
            return null;
        }
        int index = selectedIndex;
        FormItem found = null;
        for (int moved = 0; moved < step; moved++) {
            int next = -1;
            for (int k = 1; k <= n; k++) {
                int i = forward ? index + k : index - k;
                if (i < 0 || i >= n) {
                    if (!wrap) {
                        break;
                    }
                    i = (i + n) % n;
                }
                if (items[i].selectable != 0) {
                    next = i;
                    break;
                }
            }
            if (next < 0) {
                break;
            }
            index = next;
            found = items[next];
        }
        return found;
    }

    /**
     * Paints one item at (x, y), limited to the columns minX..maxX and to the clip given, with
     * a highlight when it is the selected item.
     */
    public void paintItem(FormItem item, int x, int y, int minX, int maxX, int clipX, int clipY,
            int clipWidth, int clipHeight, Graphics g) {
        int left = Math.max(minX, clipX);
        int right = Math.min(maxX, clipX + clipWidth);
        int top = Math.max(y, clipY);
        int bottom = Math.min(y + item.height, clipY + clipHeight);
        if (right <= left || bottom <= top) {
            return;
        }
        g.setClip(left, top, right - left, bottom - top);
        boolean focused = menu != null && menu.focused == item
                && (item.options & FormItem.OPT_HIGHLIGHT) != 0;
        if (focused) {
            g.setColor(FOCUS_BG);
            g.fillRect(x, y, item.width, item.height);
        }
        item.paint(x, y, item.width, item.height, g);
        if (focused) {
            g.setColor(FOCUS_BORDER);
            g.drawRect(x, y, item.width - 1, item.height - 1);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Selects the item at the index of the menu's items.
     */
    public void selectItem(int index, FormItem item) {
        selectItem(index, item, 0);
    }

    /**
     * Selects the item at the index; gameAction is the key that moved the focus (0 for none).
     */
    public void selectItem(int index, FormItem item, int gameAction) {
        selectedIndex = index;
        if (menu != null) {
            menu.focused = item;
        }
        if (parentForm != null) {
            parentForm.itemSelected(item, gameAction);
        }
    }
}
