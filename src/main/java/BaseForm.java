import javax.microedition.lcdui.*;

public class BaseForm extends javax.microedition.lcdui.Canvas {
    public SubMenu body;
    public long lastActivity;
    public BaseForm(String a0, Style a1, boolean a2) {}
    public void focusItem(FormItem a0, SubMenu a1) {}
    public void update(long a0, BoundingBox a1) {}
    protected void paint(Graphics g) {}
    public String getUiType() { return null; }
}
