import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * A styled alert: title, text, optional image. Any key or its OK command dismisses it: the screen
 * shown before comes back and the listener receives {@link #dismissCommand}. Shown with
 * DisplayUtil.showAlert; a {@link #timeout} other than Alert.FOREVER dismisses it by itself.
 */
public class MessageAlert extends BaseForm {

    /** Sent to the listener when the alert is dismissed. */
    public static Command dismissCommand = new Command("OK", Command.OK, 1);

    /** Time in ms before the alert goes away by itself; Alert.FOREVER keeps it. */
    public int timeout = 3000;

    /** Set by DisplayUtil.showAlert. */
    Displayable previous;
    Display display;
    long shownAt;

    private boolean dismissed;

    /**
     * @param title
     *            title
     * @param text
     *            message
     * @param image
     *            image above the text, or null
     * @param style
     *            style of the text (null: text style)
     */
    public MessageAlert(String title, String text, Image image, Style style) {
        super(title, Resources.titleStyle, false);
        body = new SubMenu(null, null);
        body.owner = this;
        if (image != null) {
            ImageItem picture = new ImageItem(null, image, 0, null, Resources.imageEntryStyle);
            picture.setFlags(0x200 | 0x800);
            body.append(picture);
        }
        LabelItem message = new LabelItem(null, text, style != null ? style : Resources.textStyle);
        message.setFlags(0x200 | 0x800);
        body.append(message);
        addCommand(dismissCommand);
    }

    protected void commandReceived(Command c) {
        if (c == dismissCommand) {
            dismiss();
        } else {
            super.commandReceived(c);
        }
    }

    protected void keyPressed(int keyCode) {
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            action = 0;
        }
        if (action == UP || action == DOWN) {
            // Long messages scroll; every other key dismisses.
            scroll(action == DOWN ? 1 : -1);
        } else {
            dismiss();
        }
    }

    private void scroll(int direction) {
        lastActivity = System.currentTimeMillis();
        scrollY += direction * getHeight() / 3;
        repaint();
    }

    /**
     * Dismisses the alert once: returns to the previous screen and notifies the listener.
     */
    public void dismiss() {
        synchronized (this) {
            if (dismissed) {
                return;
            }
            dismissed = true;
        }
        if (Resources.currentForm == this) {
            Resources.currentForm = null;
        }
        if (display != null && previous != null && display.getCurrent() == this) {
            display.setCurrent(previous);
        }
        super.commandReceived(dismissCommand);
    }

    /**
     * Dismisses the alert when its timeout has passed.
     */
    public void update(long now, BoundingBox box) {
        if (timeout > 0 && shownAt > 0 && now - shownAt >= timeout) {
            dismiss();
        }
        super.update(now, box);
    }
}
