import javax.microedition.lcdui.Command;

/**
 * Details of a place picked on a results page: name, address, phone and distance from the
 * current location, with MainController's "Directions to..." / "Directions from..." commands,
 * which open a RouteForm between the place and the current location.
 */
public final class LocationDetailScreen extends MenuPage {

    /** The place shown, or null before the first details arrive. */
    public Place place;

    public String phone = "";
    public String province = "";
    public String postalCode = "";

    public Form form;
    public LabelItem nameItem;
    public LabelItem addressItem;
    public LabelItem phoneItem;
    public LabelItem distanceItem;
    public LabelItem descriptionItem;

    /** Directions page, built on first use. */
    public RouteForm routeForm;

    public LocationDetailScreen(PageStack pageStack, MenuPage previous) {
        super(pageStack, previous);
        menuTitle = "Place Details";
        showHelpText("This screen shows the place you picked: its address, phone number and how far it is from your "
                + "location.  Use 'Directions to...' or 'Directions from...' on the menu to get directions between "
                + "the place and your location.");
    }

    /**
     * Shows the K_GETDETAILS reply
     * (`id?name?street?city?province?postal?phone?lat?lon?category?description`) or its error,
     * and remembers the place in the "places viewed" list.
     */
    public final void showDetails(ListEntry entry) {
        ViewManager.setVisible(false);
        if (!entry.isSuccess()) {
            mainView.showError(entry.error);
            return;
        }
        DataReader tokens = entry.tokens;
        String id = tokens.nextString();
        String name = tokens.nextString();
        String street = tokens.nextString();
        String city = tokens.nextString();
        province = tokens.nextString();
        postalCode = tokens.nextString();
        phone = tokens.nextString();
        double latitude = tokens.nextDouble();
        double longitude = tokens.nextDouble();
        String category = tokens.nextString();
        String description = tokens.hasMore() ? tokens.nextString() : "";

        place = new Place(id, Place.TYPE_POINT, name, latitude, longitude);
        place.street = street;
        place.city = city;
        place.category = category;
        place.description = description;
        Place.remember(place, 1);

        buildForm();
        redraw();
    }

    private void buildForm() {
        MainController session = session();
        form = new Form();
        form.owner = this;
        menuTitle = place.name;
        addMenu(form, indexBase, this);

        nameItem = new LabelItem(null, place.name, Resources.titleStyle);
        addRow(nameItem, session);

        String address = addressText();
        addressItem = null;
        if (address.length() > 0) {
            addressItem = new LabelItem("Address:", address, Resources.DETAIL_STYLE);
            addRow(addressItem, session);
        }

        phoneItem = null;
        if (phone.length() > 0) {
            phoneItem = new LabelItem("Phone:", StringUtil.formatPhone(phone), Resources.DETAIL_STYLE);
            addRow(phoneItem, session);
        }

        distanceItem = null;
        String distance = distanceText();
        if (distance != null) {
            distanceItem = new LabelItem("Distance:", distance, Resources.DETAIL_STYLE);
            addRow(distanceItem, session);
        }

        descriptionItem = null;
        if (place.description != null && place.description.length() > 0) {
            descriptionItem = new LabelItem(null, place.description, Resources.textStyle);
            addRow(descriptionItem, session);
        }
        setCurrentItem(nameItem);
    }

    /**
     * Every row carries the same commands, "Directions to..." being the default.
     */
    private void addRow(LabelItem row, MainController session) {
        row.setDefaultCommand(session.directionsToCommand);
        row.addCommand(session.directionsFromCommand);
        row.addCommand(Commands.backCommand);
        row.addCommand(Commands.helpCommand);
        form.add(row);
    }

    /**
     * The controller holding the directions commands: this page's own, else the Explore one.
     */
    private MainController session() {
        if (pageStack instanceof MainController) {
            return (MainController) pageStack;
        }
        return mainView.session;
    }

    /**
     * Street on the first line, then "city, province postal".
     */
    private String addressText() {
        StringBuffer text = new StringBuffer();
        if (place.street != null && place.street.length() > 0) {
            text.append(place.street);
        }
        StringBuffer line = new StringBuffer();
        if (place.city != null && place.city.length() > 0) {
            line.append(place.city);
        }
        if (province.length() > 0) {
            if (line.length() > 0) {
                line.append(", ");
            }
            line.append(province);
        }
        if (postalCode.length() > 0) {
            if (line.length() > 0) {
                line.append(" ");
            }
            line.append(postalCode);
        }
        if (line.length() > 0) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(line.toString());
        }
        return text.toString();
    }

    /**
     * Distance from the current location, "1.2 mi" or "1.9 km" (MainView.metric); null when
     * either end has no coordinates.
     */
    private String distanceText() {
        Place here = mainView.currentLocation;
        double km = here == null ? -1 : here.distanceTo(place);
        return km < 0 ? null : Place.formatDistance(km);
    }

    public final void onCommand(Command command, FormItem item) {
        super.onCommand(command, item);
        if (handled || doubleClicked || form == null || !form.containsItem(item)) {
            return;
        }
        MainController session = session();
        if (command == session.directionsToCommand) {
            showRoute(true);
        } else if (command == session.directionsFromCommand) {
            showRoute(false);
        }
    }

    /**
     * Opens the directions page with the place as To (toPlace) or From, and the current
     * location as the other end.
     */
    private void showRoute(boolean toPlace) {
        if (routeForm == null) {
            routeForm = new RouteForm(pageStack, this);
            routeForm.init();
        }
        Place here = mainView.currentLocation;
        if (toPlace) {
            routeForm.setFrom(here);
            routeForm.setTo(place);
        } else {
            routeForm.setFrom(place);
            routeForm.setTo(here);
        }
        routeForm.redraw();
    }

    public final void show(ViewHost host, int level) {
        if (form == null) {
            // Nothing picked yet: go back to the page that opened this one.
            showPrevious();
            return;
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
}
