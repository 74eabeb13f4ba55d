import javax.microedition.lcdui.Command;

/**
 * The Explore page between ExploreScreen and the results (MainController.navigator): the list
 * last chosen on ExploreScreen (its id in directions) and the place it was searched around, with
 * "See the results" and "Search again" from the current location. Until a list has been chosen
 * (enabled false) showing it shows ExploreScreen instead.
 */
public final class LocationView extends MenuPage {

    /** Id (ListSection.rank) of the list chosen on ExploreScreen; -1 before any. */
    public int directions = -1;

    /** Whether a list has been chosen, so this page has something to show. */
    public boolean enabled;

    /** The page the list results are shown on (MainController.mapScreen). */
    public FavoriteResultsPage resultsPage;

    public Form form;
    public LabelItem resultsItem;
    public LabelItem searchAgainItem;

    public LocationView(PageStack pageStack, MenuPage previous) {
        super(pageStack, previous);
        menuTitle = "Explore List";
        showHelpText("This screen shows the list you picked in 'Explore the Area'.  Select 'See the results' to go "
                + "back to the places found, or 'Search again' to search the list around your current location, "
                + "for example after you have changed your location.");
    }

    /**
     * The chosen list in the loaded look-lists, or null.
     */
    private Looklists.ListSection chosenList() {
        Looklists lists = mainView.looklists;
        if (directions < 0 || lists == null || lists.sections == null) {
            return null;
        }
        for (int i = 0; i < lists.sections.length; i++) {
            if (lists.sections[i] != null && lists.sections[i].rank == directions) {
                return lists.sections[i];
            }
        }
        return null;
    }

    private void buildForm(Looklists.ListSection list) {
        form = new Form();
        form.owner = this;
        addMenu(form, indexBase, this);
        form.add(new LabelItem(null, list.name, Resources.titleStyle), false);

        Place here = mainView.currentLocation;
        String where = here == null || here.name == null || here.name.length() == 0 ? "your location" : here.name;
        form.add(new LabelItem(null, "Places near " + where, Resources.textStyle), false);

        resultsItem = new BasePanel("See the results", null, Resources.menuItemStyle);
        resultsItem.setDefaultCommand(Commands.selectCommand);
        resultsItem.addCommand(Commands.backCommand);
        resultsItem.addCommand(Commands.helpCommand);
        searchAgainItem = new BasePanel("Search again", null, Resources.menuItemStyle);
        searchAgainItem.setDefaultCommand(Commands.selectCommand);
        searchAgainItem.addCommand(Commands.backCommand);
        searchAgainItem.addCommand(Commands.helpCommand);
        boolean hasResults = resultsPage != null && resultsPage.resultsForm != null;
        if (hasResults) {
            form.add(resultsItem);
        }
        form.add(searchAgainItem);
        setCurrentItem(hasResults ? resultsItem : searchAgainItem);
    }

    public final void show(ViewHost host, int level) {
        Looklists.ListSection list = chosenList();
        enabled = list != null;
        if (!enabled) {
            previousPage.redraw();
            return;
        }
        buildForm(list);
        form.show(host, level);
        activate();
    }

    public final void onCommand(Command command, FormItem item) {
        super.onCommand(command, item);
        if (handled || doubleClicked || form == null || !form.containsItem(item)
                || command != Commands.selectCommand) {
            return;
        }
        if (item == resultsItem) {
            resultsPage.previousPage = this;
            resultsPage.redraw();
        } else if (item == searchAgainItem) {
            Looklists.ListSection list = chosenList();
            if (list == null) {
                previousPage.redraw();
                return;
            }
            ViewManager.showStatus("Spotting favorites...");
            ViewManager.setVisible(true);
            resultsPage.searchTitle = list.name;
            resultsPage.previousPage = this;
            display.searchList(mainView.currentLocation, list.rank, resultsPage);
        }
    }

    public final boolean containsItem(FormItem item) {
        if (form == null) {
            return super.containsItem(item);
        }
        return form.containsItem(item) || super.containsItem(item);
    }
}
