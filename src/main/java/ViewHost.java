import javax.microedition.lcdui.*;

public class ViewHost extends javax.microedition.lcdui.Canvas {
    public CommandGroup items;
    public Form menu;
    public int currentIndex() { return 0; }
    public int getCurrentIndex() { return 0; }
    public FormItem itemAt(int a0) { return null; }
    public void scrollTo(int a0) {}
    public FormItem selectedItem() { return null; }
    public void setAccount(Object a0) {}
    public void setFocus(FormItem a0) {}
    protected void paint(Graphics g) {}
}
