import javax.microedition.lcdui.*;

public class LabelItem extends FormItem {
    public String text;
    public LabelItem(String a0, String a1) { super(a0, 0, 0, null); }
    public LabelItem(String a0, String a1, Style a2) { super(a0, 0, 0, a2); }
    public String getText() { return null; }
    public void setText(String a0) {}
}
