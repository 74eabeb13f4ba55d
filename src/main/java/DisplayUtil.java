import javax.microedition.lcdui.*;

public class DisplayUtil {
    public static Canvas canvas;
    public static Displayable getCurrent(Display a0) { return null; }
    public static void repaintRegion(Canvas a0, int a1, int a2, int a3, int a4) {}
    public static void showAlert(Display a0, MessageAlert a1) {}
}
