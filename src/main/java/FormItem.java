import javax.microedition.lcdui.*;

public abstract class FormItem extends Widget {
    public boolean alignCenter;
    public boolean alignRight;
    public boolean alignSet;
    public int contentHeight;
    public int height;
    public int layoutFlags;
    public int options;
    public int selectable;
    public int spacing;
    public Style style;
    public int width;
    public int x;
    public int y;
    public FormItem(String a0, int a1, int a2, Style a3) {}
    public void addCommand(Command a0) {}
    public void applyStyle(Style a0) {}
    public void insertCommand(Command a0) {}
    public void layout(int a0, int a1) {}
    public int measureHeight(int a0, int a1) { return 0; }
    public int measureWidth(int a0, int a1) { return 0; }
    public void paint(int a0, int a1, int a2, int a3, Graphics a4) {}
    public void removeCommand(Command a0) {}
    public void setDefaultCommand(Command a0) {}
    public void setFlags(int a0) {}
    public void setHandler(CommandHandler a0) {}
    public void setOffset(int a0, int a1) {}
    public void setOwner(Style a0) {}
    public void update(long a0, BoundingBox a1) {}
    public void measure(int maxWidth, int maxHeight) {}
    public void paintContent(int x, int y, int k, int maxWidth, Graphics g) {}
}
