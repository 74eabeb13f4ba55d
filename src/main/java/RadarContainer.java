import javax.microedition.lcdui.*;

public class RadarContainer extends PageStack {
    public SettingsTab alertsTab;
    public AlertFrontPage frontPage;
    public FavoriteResultsPage radarTab;
    public SettingsTab2 settingsTab;
    public void showResults(ListEntry a0, boolean a1) {}
    public RadarContainer(MainView v, int level, int width) { super(v, level, width); }
}
