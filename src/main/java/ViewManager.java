import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * The busy/status line ("Logging in...", "Spotting...") drawn over the bottom of the ViewHost.
 * While visible, a timer animates its dots and repaints the host.
 */
public class ViewManager {

    /** Status text. */
    static String status = "";
    /** Whether the status line is shown. */
    static boolean visible;
    /** Animation step, 0..3 (number of dots). */
    static int phase;

    private static Canvas host;
    private static Timer timer;

    /**
     * Sets the canvas that draws the status line (the ViewHost does this itself).
     */
    static synchronized void attach(Canvas canvas) {
        host = canvas;
    }

    /**
     * Shows or hides the status line.
     */
    public static synchronized void setVisible(boolean show) {
        visible = show;
        if (show && timer == null) {
            phase = 0;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    tick();
                }
            }, 400, 400);
        } else if (!show && timer != null) {
            timer.cancel();
            timer = null;
        }
        repaintHost();
    }

    /**
     * Sets the status text (shown while the line is visible).
     */
    public static synchronized void showStatus(String text) {
        status = text != null ? text : "";
        repaintHost();
    }

    /**
     * Returns the text to draw: the status without trailing dots, plus the animated dots.
     */
    static synchronized String currentText() {
        String s = status;
        while (s.endsWith(".")) {
            s = s.substring(0, s.length() - 1);
        }
        StringBuffer b = new StringBuffer(s);
        for (int i = 0; i < phase; i++) {
            b.append('.');
        }
        return b.toString();
    }

    private static synchronized void tick() {
        phase = (phase + 1) % 4;
        repaintHost();
    }

    private static void repaintHost() {
        Canvas c = host != null ? host : DisplayUtil.canvas;
        if (c != null) {
            c.repaint();
        }
    }
}
