/**
 * Knows which items leave their Back and Help commands to the base page's navigation. These are
 * the items of read-only forms (built with {@code new Form(false)}, such as a page's help page):
 * a page that handles Back and Help of its own content passes them on to MenuPage only for the
 * items this tracker owns.
 */
public class FocusTracker {

    /** Bit in FormItem.trackBits. */
    public static final int OWNED = 1;

    /**
     * Marks an item as owned; Form.add calls this for items of read-only forms.
     */
    public static void track(FormItem item) {
        if (item != null) {
            item.trackBits |= OWNED;
        }
    }

    /**
     * Returns true when the item's Back and Help belong to the base page.
     */
    public static boolean owns(FormItem item) {
        return item != null && (item.trackBits & OWNED) != 0;
    }
}
