import javax.microedition.lcdui.*;

public class SettingsTab2 extends MenuPage {
    public SettingsTab2(PageStack a0, MenuPage a1) { super(a0, a1); }
    public void saveSettings() {}
    public void selectList(boolean a0) {}
}
