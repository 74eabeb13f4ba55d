/**
 * Knows which items a page tracks for changes: the items of forms built with the
 * {@link Form#TRACKED} flag (such as the alert list of the alert editor). A command on a tracked
 * item tells the page that the user is working on that list, so its marks must be kept.
 */
public class ItemTracker {

    /** Bit in FormItem.trackBits. */
    public static final int TRACKED = 2;

    /**
     * Marks an item as tracked; Form.add calls this for items of forms with the TRACKED flag.
     */
    public static void track(FormItem item) {
        if (item != null) {
            item.trackBits |= TRACKED;
        }
    }

    /**
     * Returns true when changes of the item are tracked.
     */
    public static boolean isTracked(FormItem item) {
        return item != null && (item.trackBits & TRACKED) != 0;
    }
}
