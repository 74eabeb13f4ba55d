import javax.microedition.lcdui.*;

public class FavoritesScreen extends MenuPage {
    public FavoritesScreen(PageStack a0, MenuPage a1) { super(a0, a1); }
}
