import javax.microedition.lcdui.*;

public class LocationView extends MenuPage {
    public int directions;
    public boolean enabled;
    public FavoriteResultsPage resultsPage;
    public LocationView(PageStack a0, MenuPage a1) { super(a0, a1); }
}
