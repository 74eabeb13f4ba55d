import javax.microedition.lcdui.Command;

/**
 * Directions between two locations. The From and To rows each open a LocationScreen in
 * directions mode to change that endpoint (this page is its ResultListener); "Get Directions"
 * asks the server for the route and lists its distance, direction and steps below the endpoints.
 * A typed street address has no coordinates yet, so it is geocoded first (App.request).
 */
public final class RouteForm extends MenuPage implements ReplyHandler, ResultListener {

    /** Start of the route, or null while none is chosen. */
    public Place from;

    /** End of the route, or null while none is chosen. */
    public Place to;

    public Form form;
    public BasePanel fromItem;
    public BasePanel toItem;
    public LabelItem directionsButton;

    /** First line of the last answer: the distance and direction, or the error text. */
    public LabelItem summaryItem;

    /** Lines of the last answer (summary first, then one per step); null before any answer. */
    public String[] routeLines;

    /** True when routeLines holds an error text rather than a route. */
    public boolean routeFailed;

    public Command getDirectionsCommand = new Command("Get Directions", Command.ITEM, 1);

    /** Endpoint pickers, built on first use (flags 2|4 for the start, 2 for the end). */
    public LocationScreen startScreen;
    public LocationScreen endScreen;

    /** Lists the matches of an ambiguous typed address. */
    public AddressResultsScreen matchesScreen;

    /** Which endpoint the open picker sets: true for From, false for To. */
    public boolean choosingStart;

    /** The typed address being geocoded, or null (an error reply does not carry it). */
    public Place geocoding;

    public RouteForm(PageStack pageStack, MenuPage previous) {
        super(pageStack, previous);
        menuTitle = "Directions";
        showHelpText("Use this screen to get directions between two locations.  Select 'From' or 'To' to change "
                + "where the route starts or ends: your current location, the last place viewed, a street address, "
                + "a previous location or a place you have viewed.\n\nThen select 'Get Directions'.  The distance "
                + "and direction are shown below, followed by the steps.");
    }

    /**
     * Starts over: no endpoints and no answer. Separate from the final MenuPage.init(String).
     */
    public final void init() {
        from = null;
        to = null;
        clearRoute();
        buildForm();
    }

    public final void setFrom(Place location) {
        from = usable(location);
        clearRoute();
        buildForm();
    }

    public final void setTo(Place location) {
        to = usable(location);
        clearRoute();
        buildForm();
    }

    /**
     * A location of type 0 without coordinates stands for "no location".
     */
    private static Place usable(Place location) {
        if (location == null || (location.type == Place.TYPE_NONE && !location.hasCoordinates())) {
            return null;
        }
        return location;
    }

    private void clearRoute() {
        routeLines = null;
        routeFailed = false;
    }

    /**
     * Rebuilds the form from the endpoints and the last answer. Focus goes to the answer when
     * there is one, otherwise to the first missing endpoint, otherwise to the button.
     */
    private void buildForm() {
        form = new Form();
        form.owner = this;
        addMenu(form, indexBase, this);

        LabelItem heading = new LabelItem(null, "Directions", Resources.titleStyle);
        form.add(heading, false);

        fromItem = new BasePanel("From:", describe(from), null, Resources.linkStyle);
        fromItem.setDefaultCommand(Commands.selectCommand);
        fromItem.addCommand(getDirectionsCommand);
        fromItem.addCommand(Commands.backCommand);
        fromItem.addCommand(Commands.helpCommand);
        form.add(fromItem);

        toItem = new BasePanel("To:", describe(to), null, Resources.linkStyle);
        toItem.setDefaultCommand(Commands.selectCommand);
        toItem.addCommand(getDirectionsCommand);
        toItem.addCommand(Commands.backCommand);
        toItem.addCommand(Commands.helpCommand);
        form.add(toItem);

        directionsButton = new LabelItem(null, "Get Directions", Resources.buttonStyle);
        directionsButton.setDefaultCommand(getDirectionsCommand);
        directionsButton.addCommand(Commands.backCommand);
        directionsButton.addCommand(Commands.helpCommand);
        form.add(directionsButton);

        summaryItem = null;
        if (routeLines != null) {
            form.add(new LabelItem(null, routeFailed ? "No route:" : "Route:", Resources.headerStyle), false);
            for (int i = 0; i < routeLines.length; i++) {
                LabelItem line = new LabelItem(null, routeLines[i], i == 0 ? Resources.boldStyle : Resources.textStyle);
                line.addCommand(getDirectionsCommand);
                line.addCommand(Commands.backCommand);
                form.add(line);
                if (i == 0) {
                    summaryItem = line;
                }
            }
        }

        if (summaryItem != null) {
            currentItem = summaryItem;
        } else if (from == null) {
            currentItem = fromItem;
        } else if (to == null) {
            currentItem = toItem;
        } else {
            currentItem = directionsButton;
        }
        savedFocusIndex = -1;
    }

    /**
     * The row text of an endpoint: its name, else its address, else its coordinates.
     */
    private static String describe(Place location) {
        String text = location == null ? "" : location.displayName();
        return text.length() == 0 ? "(choose a location)" : text;
    }

    public final void show(ViewHost host, int level) {
        if (form == null) {
            buildForm();
        }
        form.show(host, level);
        activate();
    }

    public final boolean containsItem(FormItem item) {
        if (form == null) {
            return super.containsItem(item);
        }
        return form.containsItem(item) || super.containsItem(item);
    }

    public final void onCommand(Command command, FormItem item) {
        super.onCommand(command, item);
        if (handled || doubleClicked || form == null || !form.containsItem(item)) {
            return;
        }
        if (command == Commands.selectCommand && item == fromItem) {
            if (startScreen == null) {
                startScreen = new LocationScreen(pageStack, this, this, 2 | 4);
            }
            choosingStart = true;
            startScreen.redraw();
        } else if (command == Commands.selectCommand && item == toItem) {
            if (endScreen == null) {
                endScreen = new LocationScreen(pageStack, this, this, 2);
            }
            choosingStart = false;
            endScreen.redraw();
        } else if (command == getDirectionsCommand) {
            requestRoute();
        }
    }

    /**
     * Sends the route request; both endpoints must be chosen first.
     */
    private void requestRoute() {
        if (from == null || to == null) {
            mainView.showMessage("Please choose both a start and an end.");
            return;
        }
        ViewManager.showStatus("Getting directions...");
        ViewManager.setVisible(true);
        display.requestRoute(from, to, this);
    }

    /**
     * The endpoint chosen in a LocationScreen or in the list of address matches. A null result
     * (GPS just started) changes nothing. A typed address without coordinates is geocoded.
     */
    public final void onResult(Place result) {
        if (result == null) {
            return;
        }
        if (choosingStart) {
            from = result;
        } else {
            to = result;
        }
        clearRoute();
        if (!result.hasCoordinates()) {
            geocoding = result;
            ViewManager.showStatus("Finding address...");
            ViewManager.setVisible(true);
            display.geocode(this, result);
        }
        buildForm();
    }

    /**
     * A picker or the list of matches has closed (it redraws this page itself); the list of
     * matches is not needed any more.
     */
    public final void onComplete() {
        matchesScreen = null;
    }

    /**
     * Replies to this page's requests: K_GEOCODE for a typed endpoint, K_GETROUTE for the route.
     */
    public final void handleReply(ListEntry entry) {
        ViewManager.setVisible(false);
        if ("K_GEOCODE".equals(entry.getBaseName())) {
            if (!handleGeocode(entry)) {
                return;
            }
        } else if (entry.isSuccess()) {
            readRoute(entry.tokens);
        } else {
            routeLines = new String[] { MainView.errorText(entry.error) };
            routeFailed = true;
        }
        buildForm();
        if (pageStack.currentPage == this) {
            redraw();
        }
    }

    /**
     * Reads `distance?units?direction?nSteps?step...` into routeLines.
     */
    private void readRoute(DataReader tokens) {
        String distance = tokens.nextString();
        String units = tokens.nextString();
        String direction = tokens.nextString();
        int steps = tokens.nextInt();
        routeLines = new String[steps + 1];
        routeLines[0] = "Distance: " + distance + " " + units + " " + direction;
        for (int i = 0; i < steps; i++) {
            routeLines[i + 1] = (i + 1) + ". " + tokens.nextString();
        }
        routeFailed = false;
    }

    /**
     * A geocoded endpoint gets its coordinates. With several matches the user picks one; with
     * none, or on any other error, the endpoint is cleared. Returns false when another page has
     * been shown instead of this one.
     */
    private boolean handleGeocode(ListEntry entry) {
        Place place = entry.item != null ? entry.item : geocoding;
        geocoding = null;
        boolean start = place == from;
        if (place == null || (!start && place != to)) {
            // The endpoint was changed again meanwhile: this answer is stale.
            return true;
        }
        if (entry.isSuccess()) {
            DataReader tokens = entry.tokens;
            tokens.nextInt(); // precision
            String matched = tokens.nextString();
            place.latitude = tokens.nextDouble();
            place.longitude = tokens.nextDouble();
            if (place.name == null || place.name.length() == 0) {
                place.name = matched;
            }
            return true;
        }

        if (start) {
            from = null;
        } else {
            to = null;
        }
        if (!entry.error.isBadAddress()) {
            mainView.showError(entry.error);
            return true;
        }
        Address[] matches = MainView.parseAddresses(entry.error);
        if (matches.length == 0) {
            mainView.showMessage("We don't understand the address you entered. Please try again.");
            return true;
        }
        choosingStart = start;
        if (matches.length == 1) {
            onResult(matches[0]);
            return true;
        }
        // The picked match comes back through onResult; the list then redraws this page.
        matchesScreen = new AddressResultsScreen(pageStack, start ? startScreen : endScreen, this);
        matchesScreen.showResults(entry.error);
        matchesScreen.redraw();
        return false;
    }
}
