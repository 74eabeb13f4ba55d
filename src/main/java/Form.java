import javax.microedition.lcdui.Command;

/**
 * A page's content: an ordered list of FormItems shown by a ViewHost at one level.
 * <p>
 * Each item may be tagged with an int value ({@code add(item, entry, value)});
 * {@link #indexOf} returns that value (-1 when untagged), while {@link #positionOf},
 * {@link #get} and {@link #size} work by position.
 * <p>
 * The boolean of {@code add} marks an <em>entry</em>: a row of a list that takes the form's
 * {@link #defaultCommand} when it has no default of its own (titles and plain text pass false).
 * {@code add(item)} adds an entry. An item can take focus when it has commands of its own, when
 * it is an editable Detail, or when it is an entry and the form has a default command.
 * <p>
 * The form remembers its focused position and scroll offset while it is not shown, so showing it
 * again returns to the same place unless asked to reset.
 */
public class Form {

    /** Flag: draw a scroll bar when the content is taller than the screen. */
    public static final long SCROLLBAR = 0x1L;
    /** Flag: focus wraps around from the last focusable item to the first and back. */
    public static final long WRAP = 0x2L;
    /** Flag: the items are tracked by ItemTracker. */
    public static final long TRACKED = 0x10L;
    /** Flag: draw a thin divider under each entry. */
    public static final long DIVIDERS = 0x200L;

    /** Default command of entries without a default command of their own. */
    public Command defaultCommand;

    /** Receives the commands of the items (unless an item has its own handler). */
    public CommandHandler owner;

    /** Flag bits (SCROLLBAR, WRAP, TRACKED, DIVIDERS). */
    public long flags;

    /** False for a read-only page (help text) whose Back/Help belong to the base page. */
    public boolean interactive = true;

    /** Heading drawn above the first item, or null. */
    public LabelItem heading;

    private final CommandGroup items = new CommandGroup(8);
    private int[] values = new int[8];
    private boolean[] tagged = new boolean[8];
    private boolean[] entries = new boolean[8];

    /** Focused position (-1: none yet); kept by the ViewHost. */
    int focus = -1;
    /** Scroll offset in pixels; kept by the ViewHost. */
    int scrollY;
    /** Host and level this form was last shown on. */
    ViewHost host;
    int level = -1;

    /**
     * An interactive form without flags.
     */
    public Form() {
    }

    /**
     * @param interactive
     *            false for a read-only text page (see {@link FocusTracker})
     */
    public Form(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * @param flags
     *            SCROLLBAR, WRAP, TRACKED, DIVIDERS bits
     */
    public Form(long flags) {
        this.flags = flags;
    }

    /**
     * @param flags
     *            SCROLLBAR, WRAP, TRACKED, DIVIDERS bits
     * @param heading
     *            heading drawn above the items
     */
    public Form(long flags, String heading) {
        this.flags = flags;
        if (heading != null) {
            this.heading = new LabelItem(null, heading, Resources.headerStyle);
        }
    }

    // ------------------------------------------------------------------------
    // Building

    /**
     * Adds an entry.
     */
    public void add(FormItem item) {
        insert(item, true, false, -1);
    }

    /**
     * Adds an item; entry marks a list row that takes the form's default command.
     */
    public void add(FormItem item, boolean entry) {
        insert(item, entry, false, -1);
    }

    /**
     * Adds an item tagged with a value, which {@link #indexOf} returns.
     */
    public void add(FormItem item, boolean entry, int value) {
        insert(item, entry, true, value);
    }

    private void insert(FormItem item, boolean entry, boolean isTagged, int value) {
        if (item == null) {
            return;
        }
        synchronized (this) {
            int n = items.size;
            if (n == values.length) {
                int[] v = new int[n * 2];
                boolean[] t = new boolean[n * 2];
                boolean[] e = new boolean[n * 2];
                System.arraycopy(values, 0, v, 0, n);
                System.arraycopy(tagged, 0, t, 0, n);
                System.arraycopy(entries, 0, e, 0, n);
                values = v;
                tagged = t;
                entries = e;
            }
            items.add(item);
            values[n] = value;
            tagged[n] = isTagged;
            entries[n] = entry;
        }
        if (!interactive) {
            FocusTracker.track(item);
        }
        if ((flags & TRACKED) != 0) {
            ItemTracker.track(item);
        }
        changed();
    }

    /**
     * Removes every item and goes back to the top.
     */
    public void clear() {
        synchronized (this) {
            items.setSize(0);
            focus = -1;
            scrollY = 0;
        }
        changed();
    }

    /**
     * Readies the form for a new build: forgets the remembered focus and scroll position, so the
     * focus goes to the first focusable item shown. The items stay.
     */
    public void prepare() {
        synchronized (this) {
            focus = -1;
            scrollY = 0;
        }
        changed();
    }

    /**
     * Copies this form's items into the group (which is emptied first).
     */
    public void update(CommandGroup group) {
        FormItem[] all = snapshot();
        group.setSize(0);
        for (int i = 0; i < all.length; i++) {
            group.add(all[i]);
        }
    }

    /**
     * Replaces this form's items by the FormItems of the group, owned by the page stack's
     * current page.
     */
    public void fill(PageStack stack, CommandGroup group) {
        synchronized (this) {
            items.setSize(0);
            focus = -1;
            scrollY = 0;
            if (stack != null) {
                owner = stack.currentPage;
            }
        }
        for (int i = 0; i < group.size; i++) {
            Object o = group.items[i];
            if (o instanceof FormItem) {
                add((FormItem) o, false);
            }
        }
        changed();
    }

    // ------------------------------------------------------------------------
    // Queries

    public synchronized boolean containsItem(FormItem item) {
        return item != null && positionOf(item) >= 0;
    }

    /**
     * Returns the item at the given position.
     */
    public synchronized FormItem get(int position) {
        return (FormItem) items.get(position);
    }

    /**
     * Returns the value the item was tagged with, or -1 (also for an item not in the form).
     */
    public synchronized int indexOf(FormItem item) {
        int p = positionOf(item);
        return p >= 0 && tagged[p] ? values[p] : -1;
    }

    /**
     * Returns the position of the item, or -1.
     */
    public synchronized int positionOf(FormItem item) {
        for (int i = 0; i < items.size; i++) {
            if (items.items[i] == item) {
                return i;
            }
        }
        return -1;
    }

    public synchronized int size() {
        return items.size;
    }

    /**
     * Returns true when this form is the one shown at the host's current level.
     */
    public boolean isShownOn(ViewHost display) {
        return display != null && display.formAt(display.getLevel()) == this;
    }

    /**
     * Returns the items in order.
     */
    public synchronized FormItem[] snapshot() {
        FormItem[] all = new FormItem[items.size];
        items.copyTo(all);
        return all;
    }

    /**
     * Returns true when the item at the position is an entry (added with true or by add(item)).
     */
    public synchronized boolean isEntry(int position) {
        return position >= 0 && position < items.size && entries[position];
    }

    /**
     * Returns the command FIRE runs on the item at the position: its own default, else the
     * form's default for an entry; null for none.
     */
    public synchronized Command defaultFor(int position) {
        if (position < 0 || position >= items.size) {
            return null;
        }
        FormItem item = (FormItem) items.items[position];
        if (item.defaultCommand != null) {
            return item.defaultCommand;
        }
        return entries[position] ? defaultCommand : null;
    }

    /**
     * Returns true when the item at the position can take focus.
     */
    public synchronized boolean isFocusable(int position) {
        if (position < 0 || position >= items.size) {
            return false;
        }
        FormItem item = (FormItem) items.items[position];
        return item.hasCommands() || item instanceof Detail || defaultFor(position) != null;
    }

    /**
     * Returns true when the item at the position is tagged with a value.
     */
    public synchronized boolean isTagged(int position) {
        return position >= 0 && position < items.size && tagged[position];
    }

    // ------------------------------------------------------------------------
    // Showing

    /**
     * Makes this form the content of the level, keeping the remembered focus.
     */
    public void show(ViewHost display, int level) {
        show(display, level, false, false);
    }

    /**
     * Makes this form the content of the level.
     *
     * @param reset
     *            start at the top instead of the remembered focus and scroll position
     */
    public void show(ViewHost display, int level, boolean reset) {
        show(display, level, reset, false);
    }

    /**
     * Makes this form the content of the level.
     *
     * @param reset
     *            start at the top instead of the remembered focus and scroll position
     * @param keepFocus
     *            when the form shown at the level before has its focused item in this form too,
     *            that item keeps the focus
     */
    public void show(ViewHost display, int level, boolean reset, boolean keepFocus) {
        if (display == null) {
            return;
        }
        if (reset) {
            prepare();
        }
        if (keepFocus) {
            Form previous = display.formAt(level);
            FormItem focused = previous != null && previous != this ? previous.focusedItem() : null;
            int p = focused != null ? positionOf(focused) : -1;
            if (p >= 0) {
                focus = p;
            }
        }
        display.showForm(level, this);
    }

    /**
     * Returns the focused item, or null.
     */
    synchronized FormItem focusedItem() {
        return focus >= 0 && focus < items.size ? (FormItem) items.items[focus] : null;
    }

    private void changed() {
        ViewHost h = host;
        if (h != null) {
            h.formChanged(this);
        }
    }
}
