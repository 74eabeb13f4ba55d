import javax.microedition.lcdui.*;

public abstract class FormLayout {
    public int colGap;
    public int contentHeight;
    public int contentWidth;
    public int layoutMode;
    public SubMenu menu;
    public boolean needsFocus;
    public BaseForm parentForm;
    public int rowGap;
    public int selectedIndex;
    public FormItem findNext(FormItem[] a0, boolean a1, int a2, boolean a3) { return null; }
    public void paintItem(FormItem a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, Graphics a9) {}
    public void selectItem(int a0, FormItem a1) {}
    public void selectItem(int a0, FormItem a1, int a2) {}
    public abstract void layout(FormItem item, int maxHeight, int maxWidth);
    public abstract void paintItems(int x, int y, int minX, int maxX, Graphics graphics);
    public abstract FormItem findItem(int keyCode, int gameAction);
}
