import javax.microedition.lcdui.*;

public class BasePanel extends LabelItem {
    public BasePanel(String a0, Image a1) { super(a0, null); }
    public BasePanel(String a0, Image a1, Style a2) { super(a0, null); }
    public BasePanel(String a0, String a1, Image a2, Style a3) { super(a0, null); }
    public void setIcon(Image a0) {}
}
