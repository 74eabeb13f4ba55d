import javax.microedition.lcdui.*;

public class FocusTracker {
    public static boolean owns(FormItem a0) { return false; }
}
