import javax.microedition.lcdui.*;

public class SubMenu extends FormItem {
    public BaseForm owner;
    public FormItem[] items() { return null; }
    public SubMenu() { super(null, 0, 0, null); }
}
