import javax.microedition.lcdui.*;

public class IconLoader {
    public IconLoader(int a0) {}
    public void append(String a0, Image a1) {}
    public Object loadIcon(String a0) { return null; }
}
