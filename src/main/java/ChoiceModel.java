import javax.microedition.lcdui.*;

public class ChoiceModel extends SubMenu {
    public Command defaultCommand;
    public boolean focusable;
    public FormItem rootItem;
    public boolean wrap;
    public ChoiceModel(String a0, int a1, CheckableItem[] a2, Style a3, boolean a4) {}
    public int add(CheckableItem a0) { return 0; }
    public static CheckableItem[] create(String[] a0, Image[] a1, int a2, Style a3) { return null; }
    public int getSelectedIndex() { return 0; }
    public int size() { return 0; }
}
