import javax.microedition.lcdui.*;

public class InviteUserScreen extends MenuPage {
    public InviteUserScreen(PageStack a0, MenuPage a1) { super(a0, a1); }
    public void begin() {}
}
