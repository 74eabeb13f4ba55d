import javax.microedition.lcdui.Graphics;

/**
 * An item that holds other items, placed by a FormLayout (a WrapLayout: left to right in rows).
 * It sits on a BaseForm ({@link #owner}), which moves the focus among its children.
 */
public class SubMenu extends FormItem {

    /** The form this menu sits on. */
    public BaseForm owner;

    /** Places and paints the children. */
    public FormLayout formLayout = new WrapLayout();

    /** The focused child, or null. */
    public FormItem focused;

    private final CommandGroup children = new CommandGroup();

    public SubMenu() {
        this(null, null);
    }

    public SubMenu(String label, Style style) {
        super(label, 0, 0, style);
    }

    /**
     * Returns the children in order.
     */
    public synchronized FormItem[] items() {
        FormItem[] all = new FormItem[children.size];
        children.copyTo(all);
        return all;
    }

    /**
     * Appends a child.
     */
    protected synchronized void append(FormItem child) {
        children.add(child);
        invalidate();
    }

    /**
     * Returns true when the item is one of the children.
     */
    public synchronized boolean contains(FormItem child) {
        for (int i = 0; i < children.size; i++) {
            if (children.items[i] == child) {
                return true;
            }
        }
        return false;
    }

    public void measure(int maxWidth, int maxHeight) {
        formLayout.layout(this, maxHeight, maxWidth);
        x = formLayout.contentWidth;
        contentHeight = formLayout.contentHeight;
    }

    public void paintContent(int x, int y, int height, int right, Graphics g) {
        formLayout.paintItems(x, y, x, right, g);
    }

    /**
     * Repaints changed children as well.
     */
    public void update(long now, BoundingBox box) {
        FormItem[] all = items();
        for (int i = 0; i < all.length; i++) {
            all[i].update(now, box);
        }
        super.update(now, box);
    }
}
