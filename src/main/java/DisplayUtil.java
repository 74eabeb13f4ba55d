import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Display helpers. {@link #canvas} is the application's main canvas (the ViewHost), which
 * FormAnimator repaints.
 */
public class DisplayUtil {

    /** The main canvas; assigned by MainView (the ViewHost also registers itself). */
    public static Canvas canvas;

    /**
     * Returns the displayable shown on the display, or null (also for a null display).
     */
    public static Displayable getCurrent(Display display) {
        return display != null ? display.getCurrent() : null;
    }

    /**
     * Repaints a region of the canvas; empty regions and a null canvas are ignored.
     */
    public static void repaintRegion(Canvas target, int x, int y, int width, int height) {
        if (target != null && width > 0 && height > 0) {
            target.repaint(x, y, width, height);
        }
    }

    /**
     * Shows the alert. Dismissing it returns to the screen shown now; a timeout other than
     * Alert.FOREVER dismisses it by itself (driven by FormAnimator, which animates it as
     * Resources.currentForm).
     */
    public static void showAlert(Display display, MessageAlert alert) {
        if (display == null || alert == null) {
            return;
        }
        Displayable previous = display.getCurrent();
        if (previous != alert) {
            alert.previous = previous;
        }
        alert.display = display;
        long now = System.currentTimeMillis();
        alert.shownAt = now;
        alert.lastActivity = now;
        if (alert.timeout != Alert.FOREVER && alert.timeout > 0) {
            Resources.currentForm = alert;
            FormAnimator.running = true;
        }
        display.setCurrent(alert);
    }
}
