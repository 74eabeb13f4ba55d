import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A toolkit screen of its own (a Canvas) with a title and a {@link #body} SubMenu. The keys move
 * the focus through the body's layout; FIRE acts on the focused item (a ChoiceModel selects or
 * toggles it, or sends the list's select command). FormAnimator animates the form while it is
 * Resources.currentForm through {@link #update}.
 */
public class BaseForm extends Canvas {

    /** The content. */
    public SubMenu body;

    /** Time of the last key press or show, in ms. */
    public long lastActivity;

    /** Style of the title. */
    protected Style style;

    private CommandListener listener;
    /** Scroll offset of the body in pixels. */
    protected int scrollY;

    private final CommandListener commandRelay = new CommandListener() {
        public void commandAction(Command c, Displayable d) {
            commandReceived(c);
        }
    };

    /**
     * @param title
     *            title drawn at the top (null for none)
     * @param style
     *            style of the title; null gives the title style
     * @param fullScreen
     *            use the whole screen (no soft key labels)
     */
    public BaseForm(String title, Style style, boolean fullScreen) {
        setTitle(title);
        this.style = style != null ? style : Resources.titleStyle;
        setFullScreenMode(fullScreen);
        super.setCommandListener(commandRelay);
        lastActivity = System.currentTimeMillis();
    }

    /**
     * Stores the listener that receives this screen's commands.
     */
    public void setCommandListener(CommandListener l) {
        listener = l;
    }

    /**
     * Called for a command of this screen; passes it to the listener.
     */
    protected void commandReceived(Command c) {
        lastActivity = System.currentTimeMillis();
        if (listener != null) {
            listener.commandAction(c, this);
        }
    }

    /**
     * Type name of this screen.
     */
    public String getUiType() {
        return "form";
    }

    /**
     * Focuses an item of the menu (the body when menu is null).
     */
    public void focusItem(FormItem item, SubMenu menu) {
        SubMenu m = menu != null ? menu : body;
        if (m == null || item == null) {
            return;
        }
        FormItem[] all = m.items();
        for (int i = 0; i < all.length; i++) {
            if (all[i] == item) {
                m.formLayout.menu = m;
                m.formLayout.parentForm = this;
                m.formLayout.needsFocus = false;
                m.formLayout.selectItem(i, item);
                return;
            }
        }
    }

    /**
     * Called by the layout when an item got the focus: scrolls it into view and repaints.
     */
    void itemSelected(FormItem item, int gameAction) {
        int top = titleHeight();
        int viewH = getHeight() - top;
        int itemTop = item.y + (body != null ? body.padding() : 0);
        if (itemTop < scrollY) {
            scrollY = itemTop;
        } else if (itemTop + item.height > scrollY + viewH) {
            scrollY = itemTop + item.height - viewH;
        }
        repaint();
    }

    /**
     * Updates the body's changed items and repaints what changed.
     */
    public void update(long now, BoundingBox box) {
        if (body != null) {
            body.update(now, box);
        }
        if (box.hasPoints) {
            repaint(box.getMinX(), box.getMinY(), box.getWidth(), box.getHeight());
        }
    }

    private int titleHeight() {
        String t = getTitle();
        return t != null && t.length() > 0 ? style.labelFont.getHeight() + 4 : 0;
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setClip(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        int top = titleHeight();
        if (body != null) {
            body.measureHeight(h, w);
            scrollY = Math.max(0, Math.min(scrollY, body.height - (h - top)));
            g.setClip(0, top, w, h - top);
            body.paint(0, top - scrollY, w, body.height, g);
            g.setClip(0, 0, w, h);
        }
        paintTitle(g, w, top);
    }

    /**
     * Paints the title bar.
     */
    protected void paintTitle(Graphics g, int w, int top) {
        if (top == 0) {
            return;
        }
        Font f = style.labelFont;
        g.setColor(0x1F3F7F);
        g.fillRect(0, 0, w, top);
        g.setColor(0xFFFFFF);
        g.setFont(f);
        g.drawString(getTitle(), 3, 2, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        lastActivity = System.currentTimeMillis();
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            action = 0;
        }
        if (body == null) {
            return;
        }
        if (action == FIRE) {
            Command c = null;
            FormItem item = body.focused;
            if (body instanceof ChoiceModel && item != null) {
                c = ((ChoiceModel) body).choose(item);
            } else if (item != null) {
                c = item.defaultCommand;
            }
            if (c != null) {
                commandReceived(c);
            }
            repaint();
        } else if (action != 0) {
            FormItem moved = body.formLayout.findItem(keyCode, action);
            if (moved == null && body instanceof ChoiceModel && ((ChoiceModel) body).wrap
                    && (action == UP || action == DOWN)) {
                // At either end the focus wraps around.
                moved = body.formLayout.findNext(body.items(), action == DOWN, 1, true);
                if (moved != null) {
                    focusItem(moved, body);
                }
            }
            repaint();
        }
    }
}
