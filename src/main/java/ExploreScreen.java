/*
 * Builds the explore page: favorite categories from the main view's looklists, a free-text search
 * field and an options entry, and turns selections into searches. The constructor prepares the
 * help text, the search field, the options item and two parallel vectors of list names and icons.
 * buildForm must run before show or onCommand, since both use the form it creates. A chosen list
 * starts a list search by its section rank, typed text starts a keyword search, and options opens
 * a menu of help and exit.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ExploreScreen extends MenuPage {

    public Looklists favorites = null;


    public Form form;

    public LabelItem optionsItem;

    public String currentSearch;

    public Vector listNames;

    public Vector listIcons;

    public CommandGroup menuItems;

    public Detail searchField;

    public LocationView locationView;



    public ExploreScreen(final PageStack container, MenuPage previousPage) {
    	super(container, previousPage);
        this.showHelpText("Use this screen to search around you. You can pick a list or enter " + "a specific search term.  Each list contains a set of favorites that the application will search for.\n\n" + "You can modify your lists at the Spotlist website (www.spotlist.example).");


        searchField = new Detail(null, "", 20, 0);
        super.title = "";

        menuTitle = "Explore the Area";

        optionsItem = new LabelItem(null, "Options", Resources.optionsStyle);
        optionsItem.setDefaultCommand(Commands.selectCommand);
        optionsItem.addCommand(Commands.backCommand);

        formFlags = Form.SCROLLBAR | Form.TRACKED;

        final String listnames = "Music,Popular Searches,Recreation & Sports,Spa and Beauty,Health & Body,Nightlife,What's Happening,Town & Schools,Outdoors & Nature,Food,Bars & Clubs,Alternative Fuels,Alt Fuels,Automotive,Business,Business Essentials,Business Travel,Essentials,Events & Venues,Fun Times,Restaurants,My Day Off,Night Life,Outdoors,Great Outdoors,Personal & Pet Care,Health & Style,Public Places,Services,Shopping,Touring,Popular Movies,Sports & Recreation,Lodging & Transportation,Brands,My Brands,Movies,Broadcaster Top Picks";
        final String[] listsplit = StringUtil.split(listnames, ",");
        final String iconnames = "cat_30,gn_08,cat_26,ll_bodywork,ll_bodywork,cat_17,ll_whatshappening,cat_32,ll_green_outdoors,cat_35,cat_17,cat_25,cat_25,ll_black_autos,cat_39,cat_39,cat_39,cat_33,ll_whatshappening,ll_funtimes,cat_35,cat_26,cat_17,ll_green_outdoors,ll_green_outdoors,ll_bodywork,ll_bodywork,cat_32,cat_25,cat_37,cat_38,cat_31,cat_26,ll_black_autos,gn_10,gn_10,cat_31,ll_tc";
        final String[] iconsplit = StringUtil.split(iconnames, ",");
        // Names and icons are paired by position, so only as many entries as the shorter list has
        // are kept.
        final int numItems = Math.min(listsplit.length, iconsplit.length);
        this.listNames = new Vector(numItems);
        this.listIcons = new Vector(numItems);
        for (int i = 0; i < numItems; ++i) {
            try {
                this.listNames.addElement(listsplit[i]);

                this.listIcons.addElement(Image.createImage("/" + iconsplit[i] + ".png"));

            }
            catch (Exception e) {
                // An icon that fails to load is replaced by an 11 by 11 image, which keeps
                // listIcons the same length as listNames.
                this.listIcons.addElement(Image.createImage(11, 11));
            }
        }

        menuItems = new CommandGroup(10);
        menuItems.add(Commands.helpCommand);
        menuItems.add(Commands.exitCommand);

        Looklists.loadCategories();
    }



    public final void onCommand(final Command command, final FormItem item) {
    	super.onCommand(command, item);
        // handled is set when the parent's onCommand has already dealt with the command.
        if (handled) return;

        if (form.containsItem(item)) {
            if (Commands.selectCommand == command) {
                this.currentItem = item;
                final int position = form.indexOf(item);
                // -2 marks the free-text search field, other entries are list indexes.
                if (-2 == position) {
                    final String newSearch = this.searchField.text;
                    // Empty text produces a message instead of a request.
                    if (newSearch.length() <= 0) {
                        mainView.showMessage("You must fill in something you want to search for.");
                    } else {

                        ViewManager.showStatus("Spotting locations...");
                        ViewManager.setVisible(true);


                        this.currentSearch = newSearch;
                        // The radar tab takes the search text as its title and returns to this
                        // page.
                        mainView.container.radarTab.searchTitle = newSearch;
                        mainView.container.radarTab.previousPage = this;


                        display.searchKeyword(this.mainView.currentLocation, newSearch, this.menuLevel);

                    }
                } else if (-1 < position) {
                    ViewManager.showStatus("Spotting favorites...");
                    ViewManager.setVisible(true);


                    this.currentSearch = this.favorites.sections[position].name;

                    display.searchList(this.mainView.currentLocation, this.favorites.sections[position].rank, mainView.container.radarTab);


                    // When a location view is attached, it takes the chosen section's rank as its
                    // directions.
                    if (null != this.locationView) {
                        this.locationView.directions = this.favorites.sections[position].rank;
                    }
                }
                else if (item == this.optionsItem && command == Commands.selectCommand) {
                    this.setMenu(this.menuItems);
                    this.showMenu();
                }
            }
        }
    }



    public final void buildForm()
    {

        // favorites is taken from the main view on each build, so a rebuild picks up newer
        // looklists.
        this.favorites = this.mainView.looklists;

        currentItem = null;
        form = new Form(Form.SCROLLBAR | Form.WRAP | Form.DIVIDERS);
        form.defaultCommand = Commands.selectCommand;
        form.owner = this;
        addMenu(form, indexBase, this);
        form.clear();

        LabelItem title = new LabelItem("", "Explore the Area", Resources.titleStyle);
        form.add(title, false);
        final int titleIndex = form.positionOf(title);
        this.favorites.populateList(form);
        // Focus starts on the item just after the title, the first one populateList added.
        currentItem = form.get(titleIndex + 1);

        title = new LabelItem("", "Find something specific:", Resources.headerStyle);
        form.add(title, false);
        // The key -2 is the marker that onCommand checks for the search field.
        form.add(this.searchField, true, -2);
        form.add(this.optionsItem);

    }

    @Override
    public final void show(final ViewHost host, final int algQuality) {
        form.show(host, algQuality, true );
        mainView.refresh();
        activate();
    }


    @Override
    public final boolean containsItem(FormItem item) {
        // Before buildForm there is no form, so no item belongs to the page.
        if (this.form == null)       return false;
        else
            return this.form.containsItem(item);
    }


    public final boolean hasLocation() {
        // Only whether looklists have been loaded decides the result.
        if (this.mainView.looklists == null) {
            return false;
        } else {
            return true;
        }
    }

}
