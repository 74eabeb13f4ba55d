/*
 * Lets the user choose a location and hands it to a ResultListener through onResult, then
 * onComplete, before returning to the previous page. The choice can be the current location, the
 * last place viewed, an address typed into a street, ZIP, city or cross-street form, or an entry
 * from a stored Place list. It can also be turning on GPS. Four Forms share one command entry
 * point, onCommand, which sends each command to a handler according to which form holds the item.
 * The option panels are fields built once and reused across rebuilds of the main form. The static
 * address strings keep the last typed address across every instance so the "Previous Address"
 * command can refill a new form. The GPS callbacks update one status panel that the main form
 * shows.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

final public class LocationScreen extends MenuPage implements CommandListener, CommandHandler {
    // bit 2: directions endpoint, bit 4: starting (rather than ending) endpoint
    public int flags;

    /**
     * Set to true when buildMainForm adds the "Turn on GPS" entry, and nothing in this class sets
     * it back; the help text then mentions the internal GPS.
     */
    public boolean hasInternalGps = false;
    public boolean hasExternalGps = false;

    /**
     * Receives the chosen Place through onResult, and onComplete once the screen is done with it;
     * the back command calls only onComplete.
     */
    public ResultListener listener;

    public Form mainForm;
    public Form addressForm;
    public Form previousForm;
    public Form nameForm;
    public Detail nameField;
    public Detail streetField;
    public Detail street1Field;
    public Detail street2Field;
    public Detail cityField;
    public Detail stateField;
    public Detail countryField;
    public Detail zipField;
    public LabelItem doneItem;
    public LabelItem setLocationItem;

    /**
     * The entry last chosen on the main form. Panels are fields rather than per-build objects, so
     * this reference still matches after buildMainForm makes a new Form, and show can restore
     * focus to it.
     */
    public FormItem lastSelectedItem = null;

    public ContentPage geoDetailsScreen;
    public MessagePage gpsNotesAlert;

    public BasePanel streetAddressItem;
    public BasePanel lastPlaceItem;
    public BasePanel currentLocationItem;
    public BasePanel turnOnGpsItem;
    public BasePanel previousLocationsItem;
    public BasePanel placesViewedItem;
    public BasePanel zipItem;
    public BasePanel middleOfCityItem;
    public BasePanel crossStreetsItem;
    public BasePanel onMapItem;
    public BasePanel geoDetailsItem;
    public BasePanel gpsStatusItem;

    public int addressMode = 0; //0=full address, 1=zip, 2=city, 3=cross streets
    /**
     * showAddressForm sets this to 5, and handleAddressCommand accepts form input only in step 5;
     * any other value throws.
     */
    public int formStep = 0;
    /**
     * Index into the Place list of type selectedType for the entry being renamed;
     * handleNameCommand reads both.
     */
    public int selectedIndex;
    public int selectedType;
    public String gpsStatusText;
    public Image gpsStatusIcon;

    /**
     * These static fields hold the last address submitted from any instance. showAddressForm
     * offers "Previous Address" when one of them other than country is non-empty, and the submit
     * step overwrites them field by field according to the mode.
     */
    public static String locationName = "";
    public static String streetLine = "";
    public static String street1 = "";
    public static String street2 = "";
    public static String city = "";
    public static String state = "";
    public static String country = "";
    public static String zipCode = "";

    public Command editCommand = new Command("Edit", Command.ITEM, 2);
    public Command cancelCommand = new Command("Cancel", Command.ITEM, 2);
    public Command doneCommand = new Command("Done", Command.OK, 1);
    public Command previousAddressCommand = new Command("Previous Address", Command.ITEM, 5);

    public LocationScreen(PageStack view, MenuPage previous, ResultListener resultListener) {
        // Flags of 0 give the general "Set My Location" layout, not the directions-endpoint one.
        this(view, previous, resultListener, 0);
    }

    public LocationScreen(PageStack view, MenuPage previous, ResultListener resultListener, int flags) {
        super(view, previous);

        listener = resultListener;
        this.flags = flags;
        streetAddressItem = new BasePanel("   Street address", null, Resources.itemStyle);
        lastPlaceItem = new BasePanel("   Last place viewed", null, Resources.itemStyle);
        currentLocationItem = new BasePanel("   Your current location", null, Resources.itemStyle);
        new BasePanel("   GPS (via Bluetooth)", null, Resources.itemStyle);
        turnOnGpsItem = new BasePanel("   Turn on GPS", null, Resources.itemStyle);
        previousLocationsItem = new BasePanel("   Previous locations set", null, Resources.itemStyle);
        placesViewedItem = new BasePanel("   Places viewed", null, Resources.itemStyle);
        zipItem = new BasePanel("   ZIP / Postal code", null, Resources.itemStyle);
        middleOfCityItem = new BasePanel("   Middle of a City", null, Resources.itemStyle);
        crossStreetsItem = new BasePanel("   Enter cross-streets", null, Resources.itemStyle);
        onMapItem = new BasePanel("   On a map", null, Resources.itemStyle);
        geoDetailsItem = new BasePanel("   Geo details", null, Resources.itemStyle);
        setLocationItem = new LabelItem(null, "Set My Location", Resources.buttonStyle);
        setLocationItem.setDefaultCommand(Commands.backCommand);
        setLocationItem.addCommand(Commands.selectCommand);
        setLocationItem.addCommand(Commands.exitCommand);

        // The status starts at icon 0, "not available", until onGpsOff, onGpsSearching or
        // onGpsFixed switches it to icon 1, 2 or 3.
        gpsStatusIcon = mainView.gpsIcons[0];
        gpsStatusText = "GPS is not available";
        gpsStatusItem = new BasePanel("", gpsStatusText, gpsStatusIcon, Resources.statusStyle);

        super.title = "";
        menuTitle = "Set My Location";

        gpsNotesAlert = new MessagePage(pageStack, this);
    }

    /**
     * The main form is rebuilt from scratch on every call, so its optional entries follow the
     * current Place lists and GPS tracker state.
     */
    private void buildMainForm() {
        mainForm = new Form(Form.SCROLLBAR | Form.WRAP | Form.DIVIDERS);
        mainForm.defaultCommand = Commands.selectCommand;
        mainForm.prepare();
        mainForm.owner = this;
        // addMenu attaches this page's menu commands to the new form, so each rebuild has to
        // repeat it.
        addMenu(mainForm, indexBase, this);

        LabelItem theTitle = null;

        // Directions mode: bit 2 set. Bit 4 then picks the "starting" title over the "ending" one;
        // for example, flags 6 gives "starting" and flags 2 gives "ending".
        if (2 == (flags & 2)) {
            if ((flags & 4) == 4) {
                theTitle = new LabelItem(null, "Set your starting location:", Resources.headerStyle);
            } else {
                theTitle = new LabelItem(null, "Set your ending location:", Resources.headerStyle);
            }

            mainForm.add(theTitle, false);

            mainForm.add(currentLocationItem, true);

            // "Last place viewed" and "Places viewed" appear only when Place.count(true) is
            // positive. "Previous locations set" appears only when list 0 has entries.
            if (Place.count(true) > 0) {
                mainForm.add(lastPlaceItem, true);
            }

            mainForm.add(streetAddressItem, true);

            if (Place.size(0) > 0) {
                mainForm.add(previousLocationsItem, true);
            }

            if (Place.count(true) > 0) {
                mainForm.add(placesViewedItem, true);
            }
        } else {
            Place location = mainView.currentLocation;
            String addrString = "";
            if (location != null) {
                addrString = location.name;
            }

            final LabelItem iamTitle = new LabelItem(null, " I'm @: " + addrString, Resources.statusStyle);
            mainForm.add(iamTitle, false);
            mainForm.add(gpsStatusItem);

            theTitle = new LabelItem(null, "Set My Location:", Resources.headerStyle);
            mainForm.add(theTitle, false);
            theTitle = new LabelItem(null, "Set your location at:", Resources.headerStyle);
            theTitle = new LabelItem(null, "A new location");

            mainForm.add(zipItem, true);

            mainForm.add(streetAddressItem, true);
            mainForm.add(crossStreetsItem, true);
            mainForm.add(middleOfCityItem, true);

            // The "Turn on GPS" entry is offered only when the tracker reports stopped and not
            // running.
            if (GpsTracker.isStopped() && !GpsTracker.isRunning()) {
                mainForm.add(turnOnGpsItem, true);
                hasInternalGps = true;
            }

            if (Place.size(0) > 0 || Place.count(true) > 0) {
                theTitle = new LabelItem(null, "An old location");
                if (Place.size(0) > 0) {
                    mainForm.add(previousLocationsItem, true);
                }

                if (Place.count(true) > 0) {
                    mainForm.add(placesViewedItem, true);
                }
            }

            theTitle = new LabelItem(null, "View my location:", Resources.headerStyle);
            mainForm.add(theTitle, false);

            mainForm.add(onMapItem, true);
            mainForm.add(geoDetailsItem, true);

            // Default focus goes to the ZIP entry; show swaps in lastSelectedItem when the rebuilt
            // form still holds it.
            currentItem = zipItem;
        }
        currentForm = mainForm;
    }

    private void showAddressForm(final int mode) {
        boolean doBackup;
        Detail focusItem = null;
        // The mode stays in the field because the "Previous Address" command, the submit step and
        // the error-alert dismissal all reread it to find which fields are on the form.
        addressMode = mode;

        // Reads the static strings before any field exists, so the "Previous Address" command is
        // added only when a past submission left something to restore.
        doBackup = (locationName.length() > 0 || streetLine.length() > 0 ||
                city.length() > 0 || state.length() > 0 || zipCode.length() > 0);
        addressForm = new Form(Form.SCROLLBAR | Form.WRAP | Form.DIVIDERS);
        addressForm.owner = this;
        addressForm.prepare();
        addMenu(addressForm, indexBase, this);

        addressForm.add(setLocationItem, false);
        // All seven address fields are created whatever the mode, so handleAddressCommand can
        // reference any of them; only the ones the mode needs are added to the form.
        streetField = new Detail("Street:", "", 50, 0, Resources.fieldStyle);
        streetField.addCommand(doneCommand);
        if (doBackup) {
            streetField.addCommand(previousAddressCommand);
        }

        street1Field = new Detail("Street1:", "", 50, 0, Resources.fieldStyle);
        street1Field.addCommand(doneCommand);
        if (doBackup) {
            street1Field.addCommand(previousAddressCommand);
        }

        street2Field = new Detail("Street2:", "", 50, 0, Resources.fieldStyle);
        street2Field.addCommand(doneCommand);
        if (doBackup) {
            street2Field.addCommand(previousAddressCommand);
        }

        cityField = new Detail("City:", "", 50, 0, Resources.fieldStyle);
        cityField.addCommand(doneCommand);
        if (doBackup) {
            cityField.addCommand(previousAddressCommand);
        }

        stateField = new Detail("State / Province:", "", 2, 0, Resources.fieldStyle);
        stateField.addCommand(doneCommand);
        if (doBackup) {
            stateField.addCommand(previousAddressCommand);
        }

        countryField = new Detail("Country:", "", 2, 0, Resources.fieldStyle);
        // Country starts as "US" on every new form; mode 1 also forces "US" when it is submitted.
        countryField.setText("US");
        countryField.addCommand(doneCommand);
        if (doBackup) {
            countryField.addCommand(previousAddressCommand);
        }

        zipField = new Detail("ZIP / Postal code:", "", 7, 0, Resources.fieldStyle);
        zipField.addCommand(doneCommand);
        if (doBackup) {
            zipField.addCommand(previousAddressCommand);
        }

        // Mode to fields: 0 adds street, city, state, country, ZIP; 1 adds ZIP only; 2 adds city,
        // state, country; 3 adds both streets, city, state, country, ZIP. The name field and the
        // Done button follow in every mode.
        if (addressMode == 0) {
            addressForm.add(streetField);
            focusItem = streetField;
        }

        if (addressMode == 3) {
            addressForm.add(street1Field);
            addressForm.add(street2Field);
            focusItem = street1Field;
        }

        if (addressMode == 0 || addressMode == 3 || addressMode == 2) {
            addressForm.add(cityField);
            addressForm.add(stateField);
            addressForm.add(countryField);

            if (addressMode == 2) {
                focusItem = cityField;
            }
        }

        if (addressMode == 0 || addressMode == 3 || addressMode == 1) {
            addressForm.add(zipField);

            if (addressMode == 1) {
                focusItem = zipField;
            }
        }

        nameField = new Detail("Name this location (optional):", "", 50, 0, Resources.fieldStyle);
        addressForm.add(nameField);
        nameField.addCommand(doneCommand);
        if (doBackup) {
            nameField.addCommand(previousAddressCommand);
        }

        doneItem = new LabelItem(null, "Done", Resources.buttonStyle);
        doneItem.setDefaultCommand(doneCommand);
        addressForm.add(doneItem);

        addressForm.show(mainView.mainDisplay, menuLevel);
        // Marks the form as ready for submission; handleAddressCommand throws unless formStep is
        // 5.
        formStep = 5;
        currentForm = addressForm;
        currentItem = (focusItem);

        if (currentItem != null) {
            mainView.mainDisplay.setFocus(currentItem);
        }
    }

    /**
     * type selects the Place list; handleMainCommand passes 0 for previous locations and 1 for
     * places viewed. When savedTripsOnly is true, entries of kind "S" are skipped unless saved.
     */
    private void showPreviousLocations(final int type, boolean savedTripsOnly) {
        previousForm = new Form(Form.SCROLLBAR | Form.WRAP | Form.DIVIDERS, "Previous locations:");
        previousForm.owner = this;
        previousForm.defaultCommand = Commands.selectCommand;
        addMenu(previousForm, indexBase, this);
        previousForm.add(setLocationItem, false);
        BasePanel firstItem = null;
        for (int i = 0; i < Place.size(type); i++) {
            final Place addr = Place.get(i, type);
            // An entry is skipped only when savedTripsOnly is true, its category is "S" and it is
            // not saved. With savedTripsOnly false, for example after a rename, every entry is
            // listed.
            if (!savedTripsOnly || !"S".equals(addr.category) || addr.isSaved()) {
                BasePanel panel;
                // Label choice: the place's name if non-empty, else "street, city" for an Address,
                // else "latitude, longitude".
                if (addr.name != null && addr.name.length() > 0) {
                    panel = new BasePanel(addr.name, null, Resources.itemStyle);
                } else if (addr.type == Place.TYPE_ADDRESS) {
                    final Address address = (Address) addr;
                    panel = new BasePanel(address.street + ", " + address.city, null, Resources.itemStyle);
                } else {
                    panel = new BasePanel(addr.latitude + ", " + addr.longitude, null, Resources.itemStyle);
                }
                // Each entry carries Delete and Edit, which handlePreviousCommand handles along
                // with Select.
                panel.addCommand(Commands.deleteCommand);
                panel.addCommand(editCommand);
                if (firstItem == null) {
                    firstItem = panel;
                }
                // The list index i goes in with the panel. handlePreviousCommand turns
                // previousForm.indexOf(item) back into an index into the same Place list.
                previousForm.add(panel, true, i);
            }
        }
        // Focus moves to the first listed entry; with an empty list currentItem keeps whatever it
        // held before.
        if (firstItem != null) {
            currentItem = firstItem;
        }
        previousForm.show(mainView.mainDisplay, menuLevel);
        currentForm = previousForm;
        if (currentItem != null) {
            mainView.mainDisplay.setFocus(currentItem);
        }
    }

    public final void show(ViewHost contentPanel, int blendCode) {
        pageStack.setTitle("");

        // The main form is rebuilt on every show while it is the current form, so its optional
        // entries track the Place lists and GPS state. Address and list forms are shown as they
        // are.
        if (currentForm == null || currentForm == mainForm) {
            refreshForm();
        }
        currentForm.show(contentPanel, blendCode);
        if (currentForm == mainForm) {
            // Restores focus to the last chosen entry only if the rebuilt form still contains it;
            // a list entry can disappear once its list is empty.
            if (lastSelectedItem != null && mainForm.containsItem(lastSelectedItem)) {
                currentItem = lastSelectedItem;
            }
        }
        // A focus item left over from another form is dropped so activate does not target an item
        // that is not shown.
        if (!currentForm.containsItem(currentItem)) {
            currentItem = null;
        }
        activate();
    }

    public final void commandAction(Command c, Displayable d) {
        // Dismissing the empty-address error opens a new address form in the same mode, with empty
        // fields and country reset to "US".
        if (MessageAlert.dismissCommand == c) {
            mainView.dismissAlert();
            showAddressForm(addressMode);
        } else {
            super.commandAction(c, d);
        }
    }

    public final void onCommand(Command c, FormItem item) {
        // A double click stops here, before any dispatch or handler runs.
        if (checkDoubleClick(c, item)) {
            return;
        }

        // Commands other than back and help always go to the base page first, and exit ends
        // handling there. Back and help reach the base page only when FocusTracker owns the item.
        if (Commands.backCommand != c && Commands.helpCommand != c) {
            super.dispatchCommand(c, item);
            if (Commands.exitCommand == c) {
                return;
            }
        } else if (FocusTracker.owns(item)) {
            super.dispatchCommand(c, item);
        }

        // If the base page switched to help, the main form is rebuilt and no form handler runs.
        if (showingHelp) {
            refreshForm();
        }
        if (!showingHelp) {
            // Routing tests mainForm first, then the list, address and name forms, which are null
            // until first opened.
            if (mainForm.containsItem(item)) {
                handleMainCommand(c, item);
            } else if (previousForm != null && previousForm.containsItem(item)) {
                handlePreviousCommand(c, item, selectedType);
            } else if (addressForm != null && addressForm.containsItem(item)) {
                handleAddressCommand(c, item);
            } else if (nameForm != null && nameForm.containsItem(item)) {
                handleNameCommand(c, item);
            }
        }
    }

    private void handleMainCommand(Command c, FormItem item) {
        // Back reports completion without calling onResult.
        if (Commands.backCommand == c) {
            listener.onComplete();
            showPrevious();
        } else if (Commands.helpCommand == c || (gpsStatusItem == item && Commands.selectCommand == c)) {
            String helpText = "";
            helpText = helpText + "";
            if (2 == (flags & 2)) {
                helpText = helpText + "For a directions endpoint, you can use your current location. You can use the last place that you looked at. You can use a history of places you have been. You can key in an address. You can use a list of places you have looked at.";
            } else {
                helpText = helpText + "You can change your location using any of several different methods:";
                helpText = helpText + "\n* at a previous location you have been";
                helpText = helpText + "\n* at an address";
                helpText = helpText + "\n* at a place that you have viewed on Placeview";
            }

            if (hasInternalGps) {
                helpText = helpText + " " + "\n* at a location provided by your internal GPS signal";
            } else if (hasExternalGps) {
                helpText = helpText + " " + "\n* at a location provided by your external (bluetooth) GPS signal ";
            }

            if (gpsStatusItem == item) {
                helpText = "<b>GPS Notes</b>GPS usually doesn't work indoors. Even outdoors, it can take several minutes to get a \"fix\" on your location. The GPS icon on the 'Home' screen shows the status:\n\n  Green - GPS fix OK.\n  Yellow - still trying to get GPS signal.\n  Red - GPS is turned off.\n  Gray - Your phone isn't GPS-capable.";
            }

            showHelpText(helpText);
            showHelp(true);
        } else {
            // In general mode every entry except the map and geo details stops GPS tracking and
            // sets the indicator to 0. For "Turn on GPS" this runs before startGps, so the tracker
            // is stopped and then started.
            if (2 != (flags & 2) && item != onMapItem && item != geoDetailsItem) {
                GpsTracker.stopTracking();
                mainView.setGpsIndicator(0);
            }

            lastSelectedItem = item;
            if (item == streetAddressItem) {
                showAddressForm(0);
            } else if (item == zipItem) {
                showAddressForm(1);
            } else if (item == middleOfCityItem) {
                showAddressForm(2);
            } else if (item == crossStreetsItem) {
                showAddressForm(3);
            } else if (item == previousLocationsItem) {
                // selectedType is stored because onCommand later passes it to
                // handlePreviousCommand as the list to index, delete from or rename in.
                selectedType = 0;
                refreshForm();
                showPreviousLocations(selectedType, true);
            } else if (item == placesViewedItem) {
                selectedType = 1;
                refreshForm();
                showPreviousLocations(selectedType, true);
            } else if (item == currentLocationItem) {
                Place location = mainView.currentLocation;
                // A current location of type TYPE_NONE is treated like no location at all.
                if (location == null || location.type == Place.TYPE_NONE) {
                    mainView.showMessage("There is no current location. Please try again.");
                } else {
                    // On success the place is reported and the screen closes; refreshForm then
                    // rebuilds the main form for the next show.
                    listener.onResult(location);
                    listener.onComplete();
                    super.showPrevious();
                    refreshForm();
                }
            } else if (item == lastPlaceItem) {
                // Place.latest(0) supplies the place for "Last place viewed"; null gives an error
                // message and the screen stays open.
                Place location = Place.latest(0);
                if (location == null) {
                    mainView.showMessage("No location was selected. Please try again.");
                } else {
                    listener.onResult(location);
                    listener.onComplete();
                    super.showPrevious();
                }
                refreshForm();
            } else if (item == turnOnGpsItem) {
                mainView.startGps();
                refreshForm();
                // Starting GPS reports a null result without onComplete and shows the GPS notes,
                // so the user stays on this screen.
                listener.onResult(null);
                gpsNotesAlert.showText("<b>GPS Notes</b>GPS usually doesn't work indoors. Even outdoors, it can take several minutes to get a \"fix\" on your location. The GPS icon on the 'Home' screen shows the status:\n\n  Green - GPS fix OK.\n  Yellow - still trying to get GPS signal.\n  Red - GPS is turned off.\n  Gray - Your phone isn't GPS-capable.");
                gpsNotesAlert.redraw();
            } else if (item == onMapItem) {
                Place location = mainView.currentLocation;
                int oldFrameType = location.type;
                // The current place is shown on the map as TYPE_POINT, and its own type is put
                // back right after showOnMap returns.
                location.type = Place.TYPE_POINT;
                mainView.showOnMap(mainView.currentLocation);
                location.type = oldFrameType;
            } else if (item == geoDetailsItem) {
                // The details page is created on first use and then reused, with previousPage
                // reset each time so back returns here.
                if (geoDetailsScreen == null) {
                    geoDetailsScreen = new ContentPage(pageStack, this);
                }
                menuTitle = "Set My Location";
                geoDetailsScreen.previousPage = this;
                geoDetailsScreen.loadContent(mainView.currentLocation);
                geoDetailsScreen.redraw();
            } else if (item == gpsStatusItem) {
            } else {
                throw new IllegalStateException("LocationProducer: Illegal type");
            }
        }
    }

    private void handlePreviousCommand(Command c, FormItem item, int locsetType) {
        final int index;

        // Back, or Select on the "Set My Location" button, returns to the main form, which
        // onDisplay rebuilds through show.
        if (Commands.backCommand == c || (Commands.selectCommand == c && setLocationItem == item)) {
            currentForm = mainForm;
            onDisplay(mainView.mainDisplay, menuLevel);
        } else {
            // indexOf gives the Place list index stored with the panel, so hidden "S" entries do
            // not shift the positions of later entries.
            index = previousForm.indexOf(item);
            if (Commands.deleteCommand == c) {
                Place.remove(index, locsetType);
                // After a delete the list is rebuilt with the same filter, and focus moves to its
                // new first entry.
                showPreviousLocations(locsetType, true);
            } else if (editCommand == c) {
                // The index and type are stored for handleNameCommand, which runs on a later
                // command, after this method has returned.
                selectedIndex = index;
                selectedType = locsetType;
                nameForm = new Form();
                nameForm.owner = this;
                final Detail nameField = new Detail("Location Name:", Place.get(index, selectedType).name, 100, 0);
                nameField.addCommand(Commands.okCommand);
                nameField.addCommand(cancelCommand);
                nameForm.add(nameField);
                nameForm.show(mainView.mainDisplay, menuLevel);
            } else if (Commands.selectCommand == c) {
                listener.onResult(Place.get(index, locsetType));
                listener.onComplete();
                refreshForm();
                // lastCommandTime is passed to setFormFlags before the page returns to the
                // previous screen.
                setFormFlags(lastCommandTime);
                super.showPrevious();
            }
        }
    }

    private void handleAddressCommand(Command c, FormItem item) {
        Address address;

        if (Commands.backCommand == c || (Commands.selectCommand == c && setLocationItem == item)) {
            currentForm = mainForm;
            onDisplay(mainView.mainDisplay, menuLevel);
        } else if (Commands.helpCommand == c) {
            showHelpText("Fill in address information on this screen.  You don't need to fill in everything.  You can enter:\n* complete address\n* city-state only\n* zip only\n* cross-streets (use '&' to separate the streets)");
            showHelpPage();
        } else if (previousAddressCommand == c) {
            // "Previous Address" refills only the fields the current mode put on the form, plus
            // the name; each value comes from the static strings.
            nameField.setText(locationName);
            if (addressMode == 0) {
                streetField.setText(streetLine);
            }
            if (addressMode == 3) {
                street1Field.setText(street1);
                street2Field.setText(street2);
            }
            if (addressMode == 0 || addressMode == 3 || addressMode == 2) {
                cityField.setText(city);
                stateField.setText(state);
                countryField.setText(country);
            }
            if (addressMode == 0 || addressMode == 3 || addressMode == 1) {
                zipField.setText(zipCode);
            }
        } else {
            switch (formStep) {
                case 5:
                    locationName = nameField.getText();
                    // Fields are copied into the statics by mode, then fields the mode does not
                    // use are cleared. For example, mode 2 with city "Springfield" clears street
                    // and ZIP so a ZIP kept from an earlier entry does not go into the Address.
                    if (addressMode == 0) {
                        streetLine = streetField.getText();
                    }
                    if (addressMode == 3) {
                        street1 = street1Field.getText();
                        street2 = street2Field.getText();
                        // Cross streets are stored joined by " & ", matching the help text; "Main"
                        // and "1st" give "Main & 1st", and two blank streets give "".
                        streetLine = (street1 + street2).length() == 0 ? "" : street1 + " & " + street2;
                    }
                    if (addressMode == 0 || addressMode == 3 || addressMode == 2) {
                        city = cityField.getText();
                        state = stateField.getText();
                        country = countryField.getText();
                    }
                    if (addressMode == 2) {
                        streetLine = "";
                        zipCode = "";
                    }
                    if (addressMode == 0 || addressMode == 3 || addressMode == 1) {
                        zipCode = zipField.getText();
                    }
                    // A ZIP-only entry clears street, city and state and sets country to "US", so
                    // the Address holds just the ZIP and "US".
                    if (addressMode == 1) {
                        streetLine = "";
                        city = "";
                        state = "";
                        country = "US";
                    }
                    // At least one of street, city, state or zip must be non-empty; name and
                    // country alone are rejected.
                    if (streetLine.length() == 0
                            && city.length() == 0
                            && state.length() == 0 &&
                            zipCode.length() == 0) {
                        final MessageAlert error = new MessageAlert("Error.",
                                "You must fill in some information on this screen so we can guess where you are.", null, Resources.errorStyle);
                        error.timeout = Alert.FOREVER;
                        DisplayUtil.showAlert(mainView.display, error);
                        error.setCommandListener(this);
                    } else {
                        // The Address is built with latitude and longitude 0.0 and the text fields
                        // as entered.
                        address = new Address(locationName, 0.0, 0.0, streetLine, city, state, zipCode, country);
                        listener.onResult(address);
                        listener.onComplete();
                        showPrevious();
                    }
                    // The main form is rebuilt after both outcomes, whether the address was
                    // rejected or submitted.
                    refreshForm();
                    break;
                default:
                    throw new IllegalStateException("LocationProducer: Illegal input");
            }
        }
    }

    private void handleNameCommand(Command c, FormItem item) {
        // Cancel goes back to the list form without saving the name.
        if (c == cancelCommand) {
            currentForm = previousForm;
            onDisplay(mainView.mainDisplay, menuLevel);
        }
        if (c == Commands.okCommand) {
            // The renamed entry is saved at once with its whole list, and the list is shown again
            // with savedTripsOnly false, so unsaved "S" entries also appear.
            Place.get(selectedIndex, selectedType).name = ((Detail) item).getText();
            Place.save(selectedType);
            showPreviousLocations(selectedType, false);
        }
    }

    private void refreshForm() {
        // Every main-form rebuild goes through this method.
        buildMainForm();
    }

    public final void setGpsFixActive() {
        // Sets bit 4 of flags, which buildMainForm reads as the starting-endpoint bit when bit 2
        // is also set.
        flags |= 4;
    }

    public final void clearGpsFixActive() {
        flags &= ~4;
    }

    public final void onGpsOff() {
        gpsStatusIcon = mainView.gpsIcons[1];
        gpsStatusText = "GPS is turned off";
        updateGpsStatus();
    }

    public final void onGpsSearching() {
        gpsStatusIcon = mainView.gpsIcons[2];
        gpsStatusText = "Searching for GPS fix";
        updateGpsStatus();
    }

    public final void onGpsFixed() {
        gpsStatusIcon = mainView.gpsIcons[3];
        gpsStatusText = "GPS fix made";
        updateGpsStatus();
    }

    private void updateGpsStatus() {
        // The panel is a field that every rebuild of the main form reuses, so the new icon and
        // text appear now and in later builds.
        gpsStatusItem.setIcon(gpsStatusIcon);
        gpsStatusItem.setText(gpsStatusText);
    }

    public final void showPrevious() {
        // Redraws before handing back to the base page; the back and submit paths in this class
        // use this override.
        redraw();
        super.showPrevious();
    }
}
