import javax.microedition.lcdui.*;

public class LocationDetailScreen extends MenuPage {
    public LocationDetailScreen(PageStack a0, MenuPage a1) { super(a0, a1); }
    public void showDetails(ListEntry a0) {}
}
