import javax.microedition.lcdui.*;

public class ItemTracker {
    public static boolean isTracked(FormItem a0) { return false; }
}
