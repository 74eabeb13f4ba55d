import javax.microedition.lcdui.*;

public class InviteScreen2 extends MenuPage {
    public InviteScreen2(PageStack a0, MenuPage a1) { super(a0, a1); }
    public void onSendResult(ListEntry a0) {}
}
