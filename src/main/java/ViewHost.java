import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * The application's one full-screen canvas. It holds one Form per level (Home, Explore, My Radar,
 * My People, Personal Settings) and shows the form of the current level below a title bar.
 * <p>
 * UP/DOWN move the focus among the focusable items, scrolling as needed (LEFT/RIGHT scroll a
 * page). The soft keys offer the focused item's commands: with more than two, the left key opens
 * an "Options" menu; a Back/Cancel command goes on the right key. FIRE runs the focused item's
 * default command, or edits a Detail in a TextBox. Item commands go to the item's handler or
 * else the form's owner, or else the page listener set with {@link #setCommandListener}. The
 * busy line of ViewManager is drawn above the soft keys.
 */
public class ViewHost extends Canvas {

    /** Items shown in the header strip below the title bar (see {@link #menu}). */
    public CommandGroup items = new CommandGroup();

    /** Header strip below the title bar; its items are shown, not focused. */
    public Form menu = new Form();

    private static final int TITLE_BG = 0x1F3F7F;
    private static final int BAR_TEXT = 0xFFFFFF;
    private static final int FOCUS_BG = 0xCFE0FA;
    private static final int FOCUS_BORDER = 0x3A66B0;
    private static final int SCROLLBAR_WIDTH = 3;

    private static final Command optionsCommand = new Command("Options", Command.SCREEN, 1);
    private static final Command editCommand = new Command("Edit", Command.ITEM, 1);
    private static final Command closeCommand = new Command("Close", Command.BACK, 1);
    private static final Command editorOkCommand = new Command("OK", Command.OK, 1);
    private static final Command editorCancelCommand = new Command("Cancel", Command.CANCEL, 1);

    private final MainView mainView;
    private Form[] forms = new Form[5];
    private String[] titles = new String[5];
    private int level;
    /** The form the focus API works on: the one last shown or interacted with. */
    private Form target;

    private CommandListener pageListener;
    private Object account;

    /** Soft keys of the focused item. */
    private Command leftCommand, rightCommand;
    private Command[] optionCommands = new Command[0];

    /** Open Options menu, or null. */
    private Command[] openMenu;
    private int menuIndex;
    private FormItem menuItem;
    private Form menuForm;

    /** Layout of the last form laid out. */
    private FormItem[] laidItems = new FormItem[0];
    private int[] tops = new int[0];
    private int[] heights = new int[0];
    private int contentHeight;
    private int headingHeight;

    /** Detail being edited, and its form. */
    private Detail editing;
    private Form editingForm;
    private TextBox editor;

    private final Font barFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private final Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    private final CommandListener editorListener = new CommandListener() {
        public void commandAction(Command c, Displayable d) {
            editorCommand(c);
        }
    };

    /**
     * @param mainView
     *            the MIDlet, whose Display shows the Detail editor (may be null when
     *            Resources.display is set)
     */
    public ViewHost(MainView mainView) {
        this.mainView = mainView;
        setFullScreenMode(true);
        menu.host = this;
        ViewManager.attach(this);
        if (DisplayUtil.canvas == null) {
            DisplayUtil.canvas = this;
        }
    }

    // ------------------------------------------------------------------------
    // Levels

    /**
     * Returns the level shown.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Switches to the given level.
     */
    public void showLevel(int newLevel) {
        synchronized (this) {
            ensureLevel(newLevel);
            level = newLevel;
            target = forms[newLevel];
            openMenu = null;
        }
        super.setTitle(titles[newLevel]);
        refresh();
    }

    /**
     * Sets the title of a level; the shown level's title is drawn in the title bar and is also
     * the Displayable's title.
     */
    public void setLevelTitle(int titleLevel, String title) {
        synchronized (this) {
            ensureLevel(titleLevel);
            titles[titleLevel] = title;
        }
        if (titleLevel == level) {
            super.setTitle(title);
            repaint();
        }
    }

    /**
     * Returns the form of a level, or null.
     */
    public synchronized Form formAt(int formLevel) {
        return formLevel >= 0 && formLevel < forms.length ? forms[formLevel] : null;
    }

    /**
     * Makes the form the content of the level (called by Form.show).
     */
    void showForm(int formLevel, Form form) {
        synchronized (this) {
            ensureLevel(formLevel);
            Form old = forms[formLevel];
            if (old != null && old != form && old.host == this && old.level == formLevel) {
                old.level = -1;
            }
            forms[formLevel] = form;
            form.host = this;
            form.level = formLevel;
            target = form;
            if (formLevel == level) {
                openMenu = null;
            }
        }
        if (formLevel == level) {
            refresh();
        }
    }

    /**
     * Called by a form whose items changed.
     */
    void formChanged(Form form) {
        if (form == menu || form == formAt(level)) {
            refresh();
        }
    }

    private void ensureLevel(int wanted) {
        if (wanted >= forms.length) {
            Form[] f = new Form[wanted + 1];
            String[] t = new String[wanted + 1];
            System.arraycopy(forms, 0, f, 0, forms.length);
            System.arraycopy(titles, 0, t, 0, titles.length);
            forms = f;
            titles = t;
        }
    }

    /**
     * Sets the account (user name) shown at the right of the title bar; null hides it.
     */
    public void setAccount(Object newAccount) {
        account = newAccount;
        repaint();
    }

    // ------------------------------------------------------------------------
    // Commands

    /**
     * Stores the page listener: it receives the commands that do not belong to the focused item.
     */
    public void setCommandListener(CommandListener listener) {
        pageListener = listener;
    }

    /**
     * Runs a command as if chosen on the soft keys for the focused item.
     */
    private void dispatch(Command c, FormItem item, Form form) {
        try {
            if (c == editCommand && item instanceof Detail) {
                startEdit((Detail) item, form);
            } else if (item != null && form != null && (item.hasCommand(c)
                    || c == form.defaultFor(form.positionOf(item)))) {
                deliver(c, item, form);
            } else if (pageListener != null) {
                pageListener.commandAction(c, this);
            }
        } catch (RuntimeException e) {
            // A failing page must not take the canvas down with it.
            e.printStackTrace();
        }
        refresh();
    }

    /**
     * Sends an item command to the item's handler, or else the form's owner.
     */
    private void deliver(Command c, FormItem item, Form form) {
        CommandHandler h = item.handler != null ? item.handler : form.owner;
        if (h != null) {
            h.onCommand(c, item);
        } else if (pageListener != null) {
            pageListener.commandAction(c, this);
        }
    }

    /**
     * Works out the soft keys for the focused item of the shown form.
     */
    private synchronized void computeSoftKeys() {
        Form form = forms[level];
        CommandGroup list = new CommandGroup(8);
        FormItem item = null;
        if (form != null) {
            int p = validFocus(form);
            if (p >= 0) {
                item = form.get(p);
                if (item instanceof Detail) {
                    list.add(editCommand);
                }
                addUnique(list, form.defaultFor(p));
                for (int i = 0; i < item.commands.size; i++) {
                    addUnique(list, (Command) item.commands.items[i]);
                }
            }
        }
        // The right key takes the item's last Back command, else its last Cancel/Exit command
        // (commands added last are the ones that answer a question or leave).
        rightCommand = pickRight(list, 1, list.size);
        if (rightCommand == null && list.size == 2) {
            rightCommand = (Command) list.items[1];
        }
        list.remove(rightCommand);
        optionCommands = new Command[list.size];
        list.copyTo(optionCommands);
        leftCommand = list.size == 1 ? optionCommands[0] : list.size > 1 ? optionsCommand : null;
    }

    /**
     * Returns the last BACK command in list[from..to), else the last CANCEL or EXIT one.
     */
    private static Command pickRight(CommandGroup list, int from, int to) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = to - 1; i >= from; i--) {
                int type = ((Command) list.items[i]).getCommandType();
                if (pass == 0 ? type == Command.BACK
                        : type == Command.CANCEL || type == Command.EXIT) {
                    return (Command) list.items[i];
                }
            }
        }
        return null;
    }

    private static void addUnique(CommandGroup list, Command c) {
        if (c != null && list.indexOf(c) < 0) {
            list.add(c);
        }
    }

    /**
     * Runs a soft key: 0 left, 1 right.
     */
    private void softKey(int key) {
        Command c;
        Form form;
        FormItem item;
        synchronized (this) {
            computeSoftKeys();
            c = key == 0 ? leftCommand : rightCommand;
            form = forms[level];
            item = focusedOf(form);
            if (c == optionsCommand) {
                openMenu = optionCommands;
                menuIndex = 0;
                menuItem = item;
                menuForm = form;
                c = null;
            }
        }
        if (c != null) {
            dispatch(c, item, form);
        } else {
            repaint();
        }
    }

    /**
     * Key handling while the Options menu is open.
     */
    private void menuKey(int keyCode, int action) {
        Command chosen = null;
        FormItem item;
        Form form;
        synchronized (this) {
            Command[] m = openMenu;
            item = menuItem;
            form = menuForm;
            if (m == null || m.length == 0) {
                openMenu = null;
            } else if (keyCode == -7 || action == LEFT) {
                openMenu = null;
            } else if (action == UP) {
                menuIndex = (menuIndex + m.length - 1) % m.length;
            } else if (action == DOWN) {
                menuIndex = (menuIndex + 1) % m.length;
            } else if (keyCode == -6 || action == FIRE || action == RIGHT) {
                chosen = m[menuIndex];
                openMenu = null;
            } else if (keyCode >= '1' && keyCode <= '9' && keyCode - '1' < m.length) {
                chosen = m[keyCode - '1'];
                openMenu = null;
            }
        }
        if (chosen != null) {
            dispatch(chosen, item, form);
        } else {
            repaint();
        }
    }

    // ------------------------------------------------------------------------
    // Focus API

    /**
     * Returns the position of the focused item in the current form, or -1.
     */
    public synchronized int currentIndex() {
        Form f = target();
        return f != null ? validFocus(f) : -1;
    }

    /**
     * Returns the focused item of the current form, or null.
     */
    public synchronized FormItem selectedItem() {
        return focusedOf(target());
    }

    /**
     * Returns the item at the position in the current form, or null.
     */
    public synchronized FormItem itemAt(int position) {
        Form f = target();
        return f != null && position >= 0 && position < f.size() ? f.get(position) : null;
    }

    /**
     * Focuses the item (in the current form, or else in whichever level's form holds it) and
     * scrolls it into view.
     */
    public void setFocus(FormItem item) {
        synchronized (this) {
            Form f = target();
            if (f == null || !f.containsItem(item)) {
                f = null;
                for (int i = 0; i < forms.length && f == null; i++) {
                    if (forms[i] != null && forms[i].containsItem(item)) {
                        f = forms[i];
                    }
                }
            }
            if (f == null) {
                return;
            }
            int p = f.positionOf(item);
            f.focus = p;
            layout(f);
            ensureVisible(f, p);
        }
        refresh();
    }

    /**
     * Scrolls the current form so that the position is at the top and focuses the first
     * focusable item from there.
     */
    public void scrollTo(int position) {
        synchronized (this) {
            Form f = target();
            if (f == null || f.size() == 0) {
                return;
            }
            layout(f);
            int p = Math.max(0, Math.min(position, laidItems.length - 1));
            f.scrollY = clampScroll(tops[p] - (p == 0 ? headingHeight : 0));
            f.focus = -1;
            for (int i = p; i < laidItems.length; i++) {
                if (f.isFocusable(i)) {
                    f.focus = i;
                    ensureVisible(f, i);
                    break;
                }
            }
        }
        refresh();
    }

    private Form target() {
        return target != null ? target : forms[level];
    }

    private FormItem focusedOf(Form f) {
        if (f == null) {
            return null;
        }
        int p = validFocus(f);
        return p >= 0 ? f.get(p) : null;
    }

    /**
     * Returns the form's focus if it is a focusable position; otherwise picks the first
     * focusable item whose top is in view (or -1).
     */
    private int validFocus(Form f) {
        if (f.isFocusable(f.focus)) {
            return f.focus;
        }
        layout(f);
        int bottom = f.scrollY + viewHeight();
        f.focus = -1;
        for (int i = 0; i < laidItems.length; i++) {
            if (tops[i] >= f.scrollY && tops[i] < bottom && f.isFocusable(i)) {
                f.focus = i;
                break;
            }
        }
        return f.focus;
    }

    // ------------------------------------------------------------------------
    // Layout and scrolling

    private int contentWidth() {
        return getWidth() - SCROLLBAR_WIDTH - 1;
    }

    private int titleHeight() {
        String t = titles[level];
        boolean show = (t != null && t.length() > 0) || account != null;
        return show ? barFont.getHeight() + 4 : 0;
    }

    private int headerHeight() {
        FormItem[] header = menu.snapshot();
        int h = 0;
        for (int i = 0; i < header.length; i++) {
            h += header[i].measureHeight(getHeight(), getWidth());
        }
        return h;
    }

    private int softBarHeight() {
        return barFont.getHeight() + 4;
    }

    private int viewTop() {
        return titleHeight() + headerHeight();
    }

    private int viewHeight() {
        return Math.max(1, getHeight() - viewTop() - softBarHeight());
    }

    /**
     * Lays out the form's items top to bottom in the content width.
     */
    private void layout(Form f) {
        FormItem[] all = f.snapshot();
        int w = contentWidth();
        int h = getHeight();
        int[] t = new int[all.length];
        int[] hs = new int[all.length];
        int y = 0;
        headingHeight = 0;
        if (f.heading != null) {
            headingHeight = f.heading.measureHeight(h, w);
            y = headingHeight;
        }
        for (int i = 0; i < all.length; i++) {
            t[i] = y;
            hs[i] = all[i].measureHeight(h, w);
            y += hs[i];
        }
        laidItems = all;
        tops = t;
        heights = hs;
        contentHeight = y;
    }

    private int clampScroll(int scroll) {
        int max = Math.max(0, contentHeight - viewHeight());
        return Math.max(0, Math.min(scroll, max));
    }

    /**
     * Scrolls so that the item at the position is visible (its top first when it is taller
     * than the view).
     */
    private void ensureVisible(Form f, int p) {
        if (p < 0 || p >= laidItems.length) {
            return;
        }
        int viewH = viewHeight();
        int top = tops[p];
        int bottom = top + heights[p];
        if (top < f.scrollY) {
            f.scrollY = top;
        } else if (bottom > f.scrollY + viewH) {
            f.scrollY = Math.min(top, bottom - viewH);
        }
        // For the first focusable item, the text above it (titles) is shown too when it fits.
        boolean first = true;
        for (int i = 0; i < p && first; i++) {
            first = !f.isFocusable(i);
        }
        if (first && bottom <= viewH) {
            f.scrollY = 0;
        }
        f.scrollY = clampScroll(f.scrollY);
    }

    /**
     * Moves the focus or scrolls one step: direction 1 down, -1 up.
     */
    private synchronized void move(Form f, int direction) {
        layout(f);
        int viewH = viewHeight();
        int step = Math.max(viewH / 2, 1);
        int current = validFocus(f);
        int next = -1;
        for (int i = current + direction; i >= 0 && i < laidItems.length; i += direction) {
            if (f.isFocusable(i)) {
                next = i;
                break;
            }
        }
        if (next >= 0) {
            int reach = direction > 0 ? tops[next] - (f.scrollY + viewH)
                    : f.scrollY - (tops[next] + heights[next]);
            // The next item is focused when it is in view or within one step of it; otherwise
            // the text in between is scrolled first.
            if (reach <= step || reach <= 0) {
                f.focus = next;
                ensureVisible(f, next);
                return;
            }
        }
        int scrolled = clampScroll(f.scrollY + direction * step);
        if (scrolled != f.scrollY) {
            f.scrollY = scrolled;
            keepFocusInView(f);
        } else if ((f.flags & Form.WRAP) != 0) {
            // At the end: wrap around to the other end.
            for (int n = 0; n < laidItems.length; n++) {
                int i = direction > 0 ? n : laidItems.length - 1 - n;
                if (f.isFocusable(i)) {
                    f.focus = i;
                    ensureVisible(f, i);
                    break;
                }
            }
        }
    }

    /**
     * After a scroll, moves the focus to an item in view when the focused one left the view.
     */
    private void keepFocusInView(Form f) {
        int p = f.focus;
        int viewH = viewHeight();
        if (p >= 0 && p < laidItems.length && tops[p] + heights[p] > f.scrollY
                && tops[p] < f.scrollY + viewH) {
            return;
        }
        for (int i = 0; i < laidItems.length; i++) {
            if (tops[i] >= f.scrollY && tops[i] + heights[i] <= f.scrollY + viewH
                    && f.isFocusable(i)) {
                f.focus = i;
                return;
            }
        }
    }

    private synchronized void page(Form f, int direction) {
        layout(f);
        f.scrollY = clampScroll(f.scrollY + direction * Math.max(1, viewHeight() - 10));
        keepFocusInView(f);
    }

    // ------------------------------------------------------------------------
    // Keys

    protected void keyPressed(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            action = 0;
        }
        Form f;
        synchronized (this) {
            // A key works on the form on screen.
            f = forms[level];
            target = f;
        }
        if (openMenu != null) {
            menuKey(keyCode, action);
            return;
        }
        if (keyCode == -6) {
            softKey(0);
            return;
        }
        if (keyCode == -7) {
            softKey(1);
            return;
        }
        if (f == null) {
            return;
        }
        if (action == UP || action == DOWN) {
            move(f, action == DOWN ? 1 : -1);
            refresh();
        } else if (action == LEFT || action == RIGHT) {
            page(f, action == RIGHT ? 1 : -1);
            refresh();
        } else if (action == FIRE) {
            fire(f);
        }
    }

    protected void keyRepeated(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            action = 0;
        }
        if (openMenu == null && (action == UP || action == DOWN)) {
            keyPressed(keyCode);
        }
    }

    /**
     * FIRE: edits a Detail, otherwise runs the focused item's default command.
     */
    private void fire(Form f) {
        FormItem item;
        Command c;
        synchronized (this) {
            int p = validFocus(f);
            item = p >= 0 ? f.get(p) : null;
            c = f.defaultFor(p);
        }
        if (item instanceof Detail) {
            dispatch(editCommand, item, f);
        } else if (item != null && c != null) {
            dispatch(c, item, f);
        }
    }

    // ------------------------------------------------------------------------
    // Detail editing

    private Display display() {
        if (mainView != null) {
            return Display.getDisplay(mainView);
        }
        return Resources.display;
    }

    /**
     * Opens the TextBox editor for the Detail.
     */
    private void startEdit(Detail detail, Form form) {
        Display d = display();
        if (d == null) {
            return;
        }
        int max = detail.maxSize > 0 ? detail.maxSize : 256;
        String value = detail.getText();
        if (value.length() > max) {
            value = value.substring(0, max);
        }
        String title = detail.label != null && detail.label.length() > 0 ? detail.label : "Edit";
        TextBox box;
        try {
            box = new TextBox(title, value, max, detail.constraints);
        } catch (IllegalArgumentException e) {
            // The value does not fit the constraints (e.g. letters in a numeric field).
            box = new TextBox(title, "", max, detail.constraints);
        }
        box.addCommand(editorOkCommand);
        box.addCommand(editorCancelCommand);
        box.setCommandListener(editorListener);
        synchronized (this) {
            editing = detail;
            editingForm = form;
            editor = box;
        }
        d.setCurrent(box);
    }

    /**
     * OK stores the text and, for a tagged Detail or one without commands of its own (a search
     * field), sends Select for it; Cancel only returns.
     */
    private void editorCommand(Command c) {
        Detail detail;
        Form form;
        TextBox box;
        synchronized (this) {
            detail = editing;
            form = editingForm;
            box = editor;
            editing = null;
            editingForm = null;
            editor = null;
        }
        Display d = display();
        if (d != null) {
            d.setCurrent(this);
        }
        if (detail == null || c != editorOkCommand) {
            return;
        }
        detail.setText(box.getString());
        int p = form.positionOf(detail);
        if (form.isTagged(p) || !detail.hasCommands()) {
            try {
                deliver(Commands.selectCommand, detail, form);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        refresh();
    }

    // ------------------------------------------------------------------------
    // Painting

    private void refresh() {
        repaint();
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setClip(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        synchronized (this) {
            Form f = forms[level];
            int top = viewTop();
            int viewH = viewHeight();
            if (f != null) {
                layout(f);
                f.scrollY = clampScroll(f.scrollY);
                paintForm(g, f, top, viewH, w);
            }
            g.setClip(0, 0, w, h);
            paintTitle(g, w);
            paintHeader(g, w);
            paintStatus(g, w, top + viewH);
            computeSoftKeys();
            paintSoftKeys(g, w, h);
            if (openMenu != null) {
                paintMenu(g, w, h);
            }
        }
    }

    private void paintForm(Graphics g, Form f, int top, int viewH, int w) {
        int focus = validFocus(f);
        int cw = contentWidth();
        if (f.heading != null && headingHeight - f.scrollY > 0) {
            g.setClip(0, top, w, viewH);
            f.heading.paint(0, top - f.scrollY, cw, headingHeight, g);
        }
        for (int i = 0; i < laidItems.length; i++) {
            int y = top + tops[i] - f.scrollY;
            if (y + heights[i] <= top || y >= top + viewH) {
                continue;
            }
            g.setClip(0, top, w, viewH);
            if (i == focus) {
                g.setColor(FOCUS_BG);
                g.fillRect(0, y, cw, heights[i]);
            }
            laidItems[i].paint(0, y, cw, heights[i], g);
            g.setClip(0, top, w, viewH);
            if (i == focus) {
                g.setColor(FOCUS_BORDER);
                g.drawRect(0, y, cw - 1, heights[i] - 1);
            } else if ((f.flags & Form.DIVIDERS) != 0 && f.isEntry(i)) {
                g.setColor(0xE4E4E4);
                g.drawLine(2, y + heights[i] - 1, cw - 3, y + heights[i] - 1);
            }
        }
        if (contentHeight > viewH) {
            // Scroll bar: the thumb shows the visible part of the content.
            int x = w - SCROLLBAR_WIDTH;
            g.setClip(0, top, w, viewH);
            g.setColor(0xE0E0E0);
            g.fillRect(x, top, SCROLLBAR_WIDTH, viewH);
            int thumb = Math.max(6, viewH * viewH / contentHeight);
            int thumbY = top + (viewH - thumb) * f.scrollY / Math.max(1, contentHeight - viewH);
            g.setColor(0x6F8FC0);
            g.fillRect(x, thumbY, SCROLLBAR_WIDTH, thumb);
        }
    }

    private void paintTitle(Graphics g, int w) {
        int th = titleHeight();
        if (th == 0) {
            return;
        }
        g.setColor(TITLE_BG);
        g.fillRect(0, 0, w, th);
        g.setFont(barFont);
        g.setColor(BAR_TEXT);
        String accountText = account != null ? account.toString() : "";
        int accountWidth = barFont.stringWidth(accountText);
        if (accountWidth > 0) {
            g.drawString(accountText, w - 2, 2, Graphics.TOP | Graphics.RIGHT);
        }
        String t = titles[level];
        if (t != null) {
            g.setClip(0, 0, Math.max(0, w - accountWidth - 6), th);
            g.drawString(t, 3, 2, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, w, getHeight());
        }
    }

    private void paintHeader(Graphics g, int w) {
        FormItem[] header = menu.snapshot();
        int y = titleHeight();
        for (int i = 0; i < header.length; i++) {
            int ih = header[i].measureHeight(getHeight(), w);
            g.setColor(0xF2F2F2);
            g.fillRect(0, y, w, ih);
            header[i].paint(0, y, w, ih, g);
            g.setClip(0, 0, w, getHeight());
            y += ih;
        }
        if (header.length > 0) {
            g.setColor(0xB0B0B0);
            g.drawLine(0, y - 1, w, y - 1);
        }
    }

    private void paintStatus(Graphics g, int w, int bottom) {
        if (!ViewManager.visible) {
            return;
        }
        Font f = barFont;
        int sh = f.getHeight() + 4;
        int y = bottom - sh;
        g.setColor(0xFFF6C8);
        g.fillRect(0, y, w, sh);
        g.setColor(0xB08A00);
        g.drawLine(0, y, w, y);
        g.setColor(0x403000);
        g.setFont(f);
        g.drawString(ViewManager.currentText(), 4, y + 2, Graphics.TOP | Graphics.LEFT);
    }

    private void paintSoftKeys(Graphics g, int w, int h) {
        int sh = softBarHeight();
        g.setColor(TITLE_BG);
        g.fillRect(0, h - sh, w, sh);
        g.setFont(barFont);
        g.setColor(BAR_TEXT);
        Command left = openMenu != null ? editorOkCommand : leftCommand;
        Command right = openMenu != null ? closeCommand : rightCommand;
        if (left != null) {
            String label = openMenu != null ? "Select" : left.getLabel();
            g.drawString(label, 3, h - sh + 2, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            g.drawString(right.getLabel(), w - 3, h - sh + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }

    private void paintMenu(Graphics g, int w, int h) {
        Command[] m = openMenu;
        Font f = menuFont;
        int lineH = f.getHeight() + 2;
        int mw = 0;
        for (int i = 0; i < m.length; i++) {
            mw = Math.max(mw, f.stringWidth(m[i].getLabel()));
        }
        mw = Math.min(w - 4, mw + 12);
        int maxLines = Math.max(1, (h - softBarHeight() - 8) / lineH);
        int shown = Math.min(m.length, maxLines);
        int first = Math.max(0, Math.min(menuIndex - shown + 1, m.length - shown));
        int mh = shown * lineH + 4;
        int x = 2;
        int y = h - softBarHeight() - mh - 2;
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, mw, mh);
        g.setColor(TITLE_BG);
        g.drawRect(x, y, mw - 1, mh - 1);
        g.setFont(f);
        for (int i = 0; i < shown; i++) {
            int index = first + i;
            int ly = y + 2 + i * lineH;
            if (index == menuIndex) {
                g.setColor(FOCUS_BG);
                g.fillRect(x + 2, ly, mw - 4, lineH);
            }
            g.setColor(0x000000);
            g.drawString(m[index].getLabel(), x + 6, ly + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void sizeChanged(int w, int h) {
        repaint();
    }
}
