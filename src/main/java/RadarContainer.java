/**
 * Controller of the "My Radar" level (also home of "Set My Location", whose LocationScreen is
 * frontPage.statusPanel). It builds the radar page (AlertFrontPage, the root), the results page
 * for the radar's categories and keyword searches, and the alert editor.
 */
public final class RadarContainer extends PageStack {

    /** The alert editor (Edit Alerts). */
    public EditAlertsScreen alertsTab;

    /** The radar page, root of this level. */
    public AlertFrontPage frontPage;

    /** Places found for a radar row or a keyword typed on the radar page. */
    public FavoriteResultsPage radarTab;

    /** The application settings page; the same instance as MainContainer's. */
    public AppSettingsScreen settingsTab;

    /**
     * @param view  the MIDlet; its mainContainer, when already built, lends its settings page
     * @param level the ViewHost level of this controller
     * @param width width of the screen in pixels
     */
    public RadarContainer(MainView view, int level, int width) {
        super(view, level, width);
        frontPage = new AlertFrontPage(this, null);
        radarTab = new FavoriteResultsPage(this, frontPage);
        // Details of a place found here are shown at this level too.
        radarTab.placeMap = new LocationDetailScreen(this, radarTab);
        alertsTab = new EditAlertsScreen(this, frontPage);
        if (view.mainContainer != null) {
            settingsTab = view.mainContainer.settingsTab;
        } else {
            settingsTab = new AppSettingsScreen(this, frontPage);
        }
        rootPage = frontPage;
        currentPage = frontPage;
    }

    /**
     * Shows a radar scan. AlertFrontPage has already parsed it into its searchResults; this
     * makes the radar page rebuild from it, and draws it when the radar page is the one on
     * screen.
     *
     * @param scan     the K_COMBBY* reply
     * @param switchTo true to bring the radar level on screen as well
     */
    public void showResults(ListEntry scan, boolean switchTo) {
        frontPage.needsRefresh = true;
        if (switchTo) {
            mainView.showDisplay(mainView.mainDisplay);
            showLevel(level);
            frontPage.redraw();
        } else if (mainView.mainDisplay.getLevel() == level && currentPage == frontPage) {
            frontPage.redraw();
        }
    }
}
