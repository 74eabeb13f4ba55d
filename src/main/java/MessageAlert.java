import javax.microedition.lcdui.*;

public class MessageAlert extends BaseForm {
    public static Command dismissCommand;
    public int timeout;
    public MessageAlert(String a0, String a1, Image a2, Style a3) { super(a0, a3, false); }
}
