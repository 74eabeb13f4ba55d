import javax.microedition.lcdui.*;

public class ViewManager {
    public static void setVisible(boolean a0) {}
    public static void showStatus(String a0) {}
}
