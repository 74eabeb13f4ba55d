import javax.microedition.lcdui.*;

public class Detail extends LabelItem {
    public Detail(String a0, String a1, int a2, int a3) { super(a0, null); }
    public Detail(String a0, String a1, int a2, int a3, Style a4) { super(a0, null); }
}
