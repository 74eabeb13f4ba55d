/*
 * Lists the places returned by a favorites search and opens the details of one that is chosen.
 * onResults reads a token stream of coordinates, a count, then one record per place whose fields
 * depend on the API level. It stores the places, and buildResults turns them into one button per
 * place, or a message when the count is zero. Selecting a button picks the place at that button's
 * index in the form, points placeMap back to this page and asks the display for its details. show
 * needs resultsForm, so onResults must run first.
 */
import javax.microedition.lcdui.Command;

/**
 * Menu page that displays favorite locations.
 */
public final class FavoriteResultsPage extends MenuPage
{
    public Place[] places = null;
    public String searchTitle = null;

    public String emptyMessage = "";

    public Form resultsForm = null;
    public Place selectedPlace = null;
    /**
     * Position of the selected button in resultsForm, used directly as an index into places.
     */
    public int selectedIndex;

    public LocationDetailScreen placeMap = null;
    
    public FavoriteResultsPage(PageStack context, MenuPage parent)
    {
        super(context, parent);
        showHelpText("This screen displays locations that have the favorite you searched for, along with the distance and direction. Select a location to see more detailed info about it. ");
        this.formFlags = Form.SCROLLBAR | Form.DIVIDERS;
    }

    public final void onCommand(Command command, FormItem item)
    {
        super.onCommand(command, item);

        // Commands are ignored while a request is busy or waiting, or once the crumb trail took them.
        if (busy || waiting || handled) {
            return;
        }

        // show details for the selected place
        if (resultsForm.containsItem(item) && Commands.selectCommand == command) {
            // The detail screen returns to this page, and the displayable now on screen is kept in
            // savedCurrent before the request starts.
            placeMap.previousPage = this;
            savedCurrent = mainView.display.getCurrent();
            currentItem = null;

            selectedIndex = resultsForm.indexOf(item);

            ViewManager.showStatus("Getting details...");
            // Only an index inside places starts a details request, which passes the place's id,
            // category and two extra fields along with the menu level.
            if (selectedIndex < places.length) {
                selectedPlace = places[selectedIndex];
                ViewManager.setVisible(true);

                display.requestDetails(selectedPlace.id, selectedPlace.category, selectedPlace.extra1, selectedPlace.extra2, menuLevel);
                return;
            }
        } else if (resultsForm.containsItem(item) && Commands.okCommand == command) {
            showPrevious();
        }
    }

    /**
     * Handles a favorite places result.
     */
    public final void onResults(ListEntry entry)
    {
        ViewManager.setVisible(false);
        
        super.title="";
        currentItem = null;

        DataReader tokens = entry.tokens;

        // update the current location
        Place current = mainView.currentLocation;
        double lat = tokens.nextDouble();
        double lon = tokens.nextDouble();

        // The coordinates are always read so the token stream stays aligned. They update the
        // current location only when this result belongs to that same object, compared by
        // identity.
        if (current == entry.item) {
            current.latitude = lat;
            current.longitude = lon;
        }

        // parse the favorite places result
        int total = tokens.nextInt();
        // A total of 0 gives an empty array, which buildResults treats as the no-results case. A
        // negative total throws NegativeArraySizeException.
        places = new Place[total];

        if (total > 0) {
            // unused token
            tokens.nextString();

            for (int i = 0; i < total; i++) {
                String id = tokens.nextString();
                String name = tokens.nextString();
                double plat = tokens.nextDouble();
                double plon = tokens.nextDouble();
                String street = tokens.nextString();
                String city = tokens.nextString();

                Place place = new Place(id, 1,
                    name, plat, plon);

                place.street = street;
                place.city = city;

                // The record layout depends on the API level. Level 3 and up adds a category,
                // levels 3 to 5 also carry two extra fields (null or the text "null" becomes
                // empty), and level 4 and up adds an open flag and a marker. At level 4 each
                // record therefore has 11 tokens, and at level 6 it has 9.
                if (App.getApiLevel() >= 3) {
                    place.category = tokens.nextString();
                    if (App.getApiLevel() <= 5) {
                        place.extra1 = tokens.nextString();
                        if (place.extra1 == null || place.extra1.equals("null")) {
                            place.extra1 = "";
                        }
                        place.extra2 = tokens.nextString();
                        if (place.extra2 == null || place.extra2.equals("null")) {
                            place.extra2 = "";
                        }
                    }
                }

                if (App.getApiLevel() >= 4) {
                    // open is true only when the token equals "true" in any case. The marker keeps
                    // just the first character, upper-cased, so an empty token throws
                    // StringIndexOutOfBoundsException.
                    place.open = (0 == tokens.nextString().toLowerCase().compareTo("true"));
                    place.marker = tokens.nextString().substring(0, 1).toUpperCase();
                }

                places[i] = place;
            }
        } else {

            // read the optional message text
            String startText = tokens.nextString();
            String msg = "";

            // With no places, the token MESSAGE is followed by the text to show. Any other token
            // leaves emptyMessage empty, and buildResults then uses its default text.
            if (startText.equals("MESSAGE")) {
                msg = tokens.nextString();
            }

            this.emptyMessage = msg;
        }

        buildResults(this);
    }

    private void buildResults(CommandHandler handler)
    {
        // resultsForm is rebuilt from scratch for each result and becomes currentForm. currentItem
        // ends on the first place button, so focus starts at the top of the list.
        menuTitle = searchTitle;
        currentItem = null;

        resultsForm = new Form();
        resultsForm.clear();
        resultsForm.prepare();
        resultsForm.owner = handler;
        currentForm = resultsForm;

        addMenu(resultsForm, indexBase, this);

        LabelItem resultPage = new LabelItem(null, "" + searchTitle + "", Resources.titleStyle);
        resultsForm.add(resultPage, false);
        LabelItem startLabel = new LabelItem(null,
            "Click on any for details:", Resources.HINT_STYLE);
        // The hint label is added only when there is at least one place to click.
        if (places.length > 0) {
            resultsForm.add(startLabel, false);
        }

        for (int i = 0; i < places.length; i++) {
            Place place = places[i];

            String text = place.getLabel();
            BasePanel button = null;
            
            // Each button's default command is select, which onCommand turns into a details
            // request.
            if(place.open){
                button = new BasePanel(text, null, Resources.OPEN_STYLE);
            }
            else{
                button = new BasePanel(text, null, Resources.CLOSED_STYLE);
            }
            button.setDefaultCommand(Commands.selectCommand);
            if (currentItem == null) {
                currentItem = button;
            }
            resultsForm.add(button, true, i);
        }

        // In the empty case, a server message is cut at "Explore the Area" if present, so "No
        // matches. Explore the Area nearby" becomes "No matches. ". The text item built from it
        // then gets Back as its default command.
        if (places.length == 0) {
            String msg = "Sorry, no results found.  Try a different search or change your location.";
            if (this.emptyMessage.length() > 0) {
                msg = emptyMessage;

                int hasMoreIndex = msg.indexOf("Explore the Area");
                if (hasMoreIndex > -1) {
                    msg = msg.substring(0, hasMoreIndex);
                }
            }

            currentItem = parseHelpText(msg, resultsForm);
            currentItem.setDefaultCommand(Commands.backCommand);
        }
    }

    public final void show(ViewHost display, int level)
    {
        pageStack.setTitle(title);
        resultsForm.show(display, level, false);
        activate();
    }

    public final boolean containsItem(FormItem item)
    {
        // Lets containsItem be called before any result has arrived.
        if (resultsForm == null) {
            return false;
        }

        return resultsForm.containsItem(item);
    }
}
