/*
 * Builds a fixed chain of pages (explore, location view, favorite results, location detail) and
 * routes server updates to them. onSettingsLoaded applies the settings and takes people settings
 * from the same response or requests them. It then redraws the root screen and, when this screen
 * is at the home level, shows that level. onRouteUpdate loads new results into the results page,
 * and onInfoUpdate passes details to the detail page.
 */
import javax.microedition.lcdui.Command;

/*
 * Stores references to the pages of the main view.
 */
public final class MainController extends PageStack {
    public LocationView   navigator;
    public ExploreScreen  rootScreen;
    public LocationDetailScreen infoScreen;
    public FavoriteResultsPage   mapScreen;

	public Command directionsToCommand;
	public Command directionsFromCommand;

    public MainController(MainView view, int level, int width) {
        super(view, level, width);
        new Object();

        /*
         * Builds the chain of pages, each linked to its predecessor.
         */
        rootScreen = new ExploreScreen(this, null);
        navigator = new LocationView(this, rootScreen);
        // The location view starts disabled.
        navigator.enabled = false;
        // Each page's constructor gets its predecessor, but the forward links can only be assigned
        // here, once the next page exists.
        rootScreen.locationView = navigator;
        mapScreen = new FavoriteResultsPage(this, navigator);
        navigator.resultsPage = mapScreen;
        infoScreen = new LocationDetailScreen(this, mapScreen);
        mapScreen.placeMap = infoScreen;
        rootPage = rootScreen;
        
        Command showCommand = new Command("Show on Map", Command.ITEM, 1);
        directionsToCommand = new Command("Directions to...", Command.ITEM, 2);
        directionsFromCommand = new Command("Directions from...", Command.ITEM, 3);
        Command callCommand = new Command("Call...", Command.ITEM, 4);
        Command viewWebCommand = new Command("View Webpage...", Command.ITEM, 5);
    }

    public final void onSettingsLoaded(ListEntry root) {
        // The main display is brought forward only when this controller's screen sits at the home
        // level.
        if (screen.getLevel() == mainView.homeController.level)
            mainView.showDisplay(mainView.mainDisplay);

        mainView.applySettings(root);
        mainView.homeController.reset();
        // Remaining tokens mean the people settings came in the same response; otherwise they are
        // fetched separately while a status message is shown.
        if (root.tokens.hasMore())
            mainView.applyPeopleSettings(root);
        else {
            ViewManager.showStatus("Getting people settings...");
            ViewManager.setVisible(true);
            mainView.app.fetchSettings();
        }
        
        rootScreen.onDisplay(screen, level);
        mainView.homeController.refresh();

        if (screen.getLevel() == mainView.homeController.level) {
            mainView.refresh();
            showLevel(mainView.homeController.level);
        }
        mainView.finishSettings();
    }

    public final void onRouteUpdate(ListEntry newRoot) {
        mapScreen.onResults(newRoot);
        mapScreen.onDisplay(screen, level);
        mainView.refresh();
        // The results page is shown at newRoot.rank only when the main display is at this
        // controller's level.
        if (mainView.mainDisplay.getLevel() == level)
            showLevel(newRoot.rank);
    }

    public final void onInfoUpdate(ListEntry newRoot) {
        infoScreen.showDetails(newRoot);
    }

    public final void showRoot() {
        // With no current page yet, showRoot falls back to the root screen.
        if (currentPage == null) {
            currentPage = rootScreen;
        }
        currentPage.redraw();
    }
}
