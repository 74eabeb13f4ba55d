import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.location.Criteria;
import javax.microedition.location.LocationProvider;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The MIDlet. It owns the Display, the one ViewHost and the page controllers of the five levels
 * (0 Home, 1 Explore the Area, 2 My Radar and Set My Location, 3 My People, 4 Personal
 * Settings), the settings, the current location and the GPS indicator, and it shows messages,
 * errors and maps. App (mainView.app) sends the server requests.
 */
public class MainView extends javax.microedition.midlet.MIDlet
        implements CommandListener, PlayerListener, ReplyHandler {

    /** Version of this application (the one VersionInfoScreen and the login request name). */
    public static final String VERSION = "3.1.4";

    public static final int HOME_LEVEL = 0;
    public static final int EXPLORE_LEVEL = 1;
    public static final int RADAR_LEVEL = 2;
    public static final int PEOPLE_LEVEL = 3;
    public static final int PROFILE_LEVEL = 4;

    /** GPS indicator state: the phone has no GPS (besides 0 off, 1 searching, 2 fixed). */
    public static final int GPS_UNAVAILABLE = -1;

    /** The MIDlet instance, set by the constructor. */
    public static MainView instance;

    public MainView.AccountManager accountManager;
    public App app;
    public RadarContainer container;
    public Place currentLocation;
    public PageStack currentView;
    public Display display;
    public static String errorInfo = "";
    public boolean foreground;
    public Image[] gpsIcons;
    public static IntSetting gpsSettings;
    public PageStack homeController;
    public static ToggleItem invisibleSetting;
    public static ToggleItem invitesSetting;
    public static int logChannel = 1;
    public static int logLevelError = 3;
    public static int logLevelInfo = 2;
    public Looklists looklists;
    public MainContainer mainContainer;
    public ViewHost mainDisplay;
    public ListEntry[] menuEntries;
    public String[] menuLabels;
    public static Spot messageSetting;
    public static BooleanSetting metric;
    public String password;
    public static Spot phoneSetting;
    public static IntSetting refreshInterval;
    public MainController session;
    public int sortKey;
    public String userId;
    public String userName;

    /** Level 3: My People. */
    public PeopleScreen people;

    /** The Home page (root of homeController). */
    public MenuScreen menuScreen;

    /** The user's home place and alert settings from the last login reply. */
    public UserInfo userInfo;

    /** The current location as saved in RMS. */
    public static PersistentSetting locationSetting;

    /** Newest version, from the last login reply. */
    public static String newestVersion;

    /** The address last sent to be geocoded by showAddress. */
    private Place geocoding;

    private boolean started = false;
    private boolean refreshSuspended = false;
    private int appMode = 0;
    private int peopleInterval = 0;
    private String mapTitle = "";
    private final Command mapBackCommand = new Command("Back", Command.BACK, 1);

    public MainView() {
        instance = this;
    }

    // ------------------------------------------------------------------ life cycle

    protected void startApp() {
        if (!started) {
            started = true;
            initApp();
        } else {
            refresh();
        }
        foreground = true;
        container.frontPage.onResume();
    }

    protected void pauseApp() {
        foreground = false;
        container.frontPage.onPause();
        saveState();
    }

    protected void destroyApp(boolean unconditional) {
        foreground = false;
        GpsTracker.stopTracking();
        if (people != null && people.refreshTimer != null) {
            people.refreshTimer.cancel();
        }
        if (app != null) {
            app.stop();
        }
        saveState();
    }

    /**
     * Builds everything on the first start: display, settings, server address, saved lists and
     * location, the ViewHost, App, the controllers; then shows Home and logs in.
     */
    private void initApp() {
        display = Display.getDisplay(this);
        Resources.display = display;
        Resources.currentForm = null;

        initSettings();
        configureServer();
        appMode = intProperty("App-Mode", 0);
        Place.loadLists();
        restoreLocation();

        mainDisplay = new ViewHost(this);
        DisplayUtil.canvas = mainDisplay;
        app = new App(this);
        gpsIcons = loadGpsIcons();
        menuLabels = new String[] { "Home", "Explore the Area", "Set My Location", "My Radar", "My People",
                "Personal Settings" };
        menuEntries = buildMenuEntries(menuLabels);
        accountManager = new AccountManager(this);

        int width = mainDisplay.getWidth();
        homeController = new PageStack(this, HOME_LEVEL, width);
        menuScreen = new MenuScreen(homeController, null);
        // One set of GPS icons for Home and Set My Location (drawn when the art is missing).
        menuScreen.gpsRedIcon = gpsIcons[1];
        menuScreen.gpsYellowIcon = gpsIcons[2];
        menuScreen.gpsGreenIcon = gpsIcons[3];
        menuScreen.currentIcon = menuScreen.gpsRedIcon;
        homeController.rootPage = menuScreen;
        homeController.currentPage = menuScreen;
        menuScreen.initMenuItems();

        session = new MainController(this, EXPLORE_LEVEL, width);
        mainContainer = new MainContainer(this, PROFILE_LEVEL, width);
        container = new RadarContainer(this, RADAR_LEVEL, width);
        people = new PeopleScreen(this, PEOPLE_LEVEL, width);
        people.ensureScreens();
        // An empty list until the first reply, so the page can be built at once.
        people.listPage.clearNewBuddies();

        new FormAnimator().start();
        setGpsIndicator(hasGps() ? 0 : GPS_UNAVAILABLE);
        restoreMenu();

        userId = App.getSavedUserId();
        password = App.getSavedPassword();
        app.startLogin();
    }

    /**
     * Creates the settings and loads them from RMS.
     */
    private void initSettings() {
        metric = new BooleanSetting("metric", false);
        gpsSettings = new IntSetting("gpsInterval", 15);
        refreshInterval = new IntSetting("peopleRefresh", 60);
        messageSetting = new Spot("Message", "The message your people see", "My message:", 100, TextField.ANY);
        phoneSetting = new Spot("Phone", "Your cell phone number", "My phone:", 20, TextField.PHONENUMBER);
        invitesSetting = new ToggleItem("Invitations", "Whether you receive new invitations",
                "Receive invitations", "Yes", "No");
        invisibleSetting = new ToggleItem("Invisible", "Whether your people can see you",
                "Invisible to my people", "Yes", "No");
        messageSetting.setName("");
        phoneSetting.setName("");
        locationSetting = new PersistentSetting("location", "");
        App.initSettings();
        PersistentSetting.loadAll();
        // A record holding no value reads as null: fall back to the defaults.
        if (metric.flag == null) {
            metric.resetToDefault();
        }
        if (gpsSettings.number == null) {
            gpsSettings.resetToDefault();
        }
        if (refreshInterval.number == null) {
            refreshInterval.resetToDefault();
        }
    }

    /**
     * Points ServerRequest at the server named in the application properties; a missing property
     * keeps the built-in value.
     */
    private void configureServer() {
        String url = property("Server-URL");
        if (url != null) {
            ServerRequest.setBaseUrl(url);
        }
        String servlet = property("Servlet-Path");
        if (servlet != null) {
            ServerRequest.setServletPath(servlet);
        }
        String phone = property("Phone-Path");
        if (phone != null) {
            ServerRequest.setPhonePath(phone);
        }
    }

    private void restoreLocation() {
        Place saved = null;
        String text = locationSetting.value;
        if (text != null && text.length() > 0) {
            try {
                saved = Place.decode(text);
            } catch (RuntimeException e) {
                App.log(logLevelError, "MainView: saved location unreadable: " + e);
            }
        }
        currentLocation = saved != null ? saved : new Place(Place.TYPE_NONE, "", 0.0, 0.0);
        Place.origin = currentLocation;
    }

    private void saveLocation() {
        if (currentLocation != null && locationSetting != null) {
            locationSetting.setValue(currentLocation.serialize());
            locationSetting.save();
        }
    }

    /** Writes the settings, favorites and current location to RMS. */
    private void saveState() {
        if (metric == null) {
            return;
        }
        PersistentSetting.saveAll();
        if (App.favorites != null) {
            App.favorites.save();
        }
        saveLocation();
    }

    // ------------------------------------------------------------------ icons

    /**
     * @return the GPS icons: 0 no GPS (gray), 1 off (red), 2 searching (yellow), 3 fixed (green);
     *         a blank image where the art is missing
     */
    private static Image[] loadGpsIcons() {
        String[] names = { "/GpsGray.png", "/GpsRed.png", "/GpsYellow.png", "/GpsGreen.png" };
        Image[] icons = new Image[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                icons[i] = Image.createImage(names[i]);
            } catch (Exception e) {
                icons[i] = Image.createImage(19, 15);
            }
        }
        return icons;
    }

    /**
     * @return one entry per Home item: the label, its icon ("/menu_N.png", none when missing) and
     *         its index as rank
     */
    private static ListEntry[] buildMenuEntries(String[] labels) {
        ListEntry[] entries = new ListEntry[labels.length];
        for (int i = 0; i < labels.length; i++) {
            Image icon = null;
            try {
                icon = Image.createImage("/menu_" + i + ".png");
            } catch (Exception e) {
                // no art: the item shows its label only
            }
            entries[i] = new ListEntry(labels[i], "", null, icon, i);
        }
        return entries;
    }

    // ------------------------------------------------------------------ navigation

    /**
     * @return the controller of a level
     */
    public PageStack controllerAt(int level) {
        switch (level) {
        case EXPLORE_LEVEL:
            return session;
        case RADAR_LEVEL:
            return container;
        case PEOPLE_LEVEL:
            return people;
        case PROFILE_LEVEL:
            return mainContainer;
        default:
            return homeController;
        }
    }

    /**
     * Opens a Home entry: 1 Explore the Area, 2 Set My Location, 3 My Radar, 4 My People,
     * 5 Personal Settings.
     */
    public void selectMenuItem(int index) {
        switch (index) {
        case 1:
            openExplore();
            break;
        case 2:
            LocationScreen locationScreen = container.frontPage.statusPanel;
            // Back on Home's entry always starts from the main choices.
            locationScreen.currentForm = null;
            open(container, locationScreen);
            break;
        case 3:
            open(container, container.frontPage);
            if (App.favorites.size() > 0 && !container.frontPage.busy) {
                container.frontPage.showFavorites();
            }
            break;
        case 4:
            people.ensureScreens();
            open(people, people.listPage);
            app.setRefreshing(true);
            break;
        case 5:
            open(mainContainer, mainContainer.profileScreen);
            break;
        default:
            restoreMenu();
        }
    }

    private void openExplore() {
        ExploreScreen explore = session.rootScreen;
        if (explore.form == null) {
            if (looklists == null) {
                app.ensureLogin();
                showMessage("The lists are still loading. Please try again in a moment.");
                return;
            }
            explore.buildForm();
        }
        open(session, explore);
    }

    /** Shows a page of a controller: the ViewHost, the controller's level, then the page. */
    public void open(PageStack controller, MenuPage page) {
        showDisplay(mainDisplay);
        controller.showLevel(controller.level);
        page.redraw();
    }

    /** Goes back to Home (its root page). */
    public void restoreMenu() {
        showDisplay(mainDisplay);
        homeController.reset();
        homeController.showLevel(HOME_LEVEL);
        menuScreen.redraw();
    }

    /** Shows the first level (Home) as it was left. */
    public void showFirst() {
        showDisplay(mainDisplay);
        homeController.showLevel(HOME_LEVEL);
        homeController.refresh();
    }

    /**
     * Returns from whatever is in front (an alert, a map) to the ViewHost and repaints it.
     */
    public void showPrevious() {
        if (DisplayUtil.getCurrent(display) != mainDisplay) {
            showDisplay(mainDisplay);
        }
        refresh();
    }

    public void showDisplay(Displayable displayable) {
        if (displayable != null) {
            display.setCurrent(displayable);
        }
    }

    /**
     * Gives the ViewHost's page commands back to the page on screen. Replies redraw pages of
     * levels that are not shown, and MenuPage.onDisplay takes the listener even then.
     */
    public void restoreListener() {
        PageStack view = currentView;
        if (view != null && view.currentPage != null && view.level == mainDisplay.getLevel()) {
            mainDisplay.setCommandListener(view.currentPage);
        }
    }

    /** Repaints the ViewHost and ends a suspended refresh (held people updates are shown). */
    public void refresh() {
        refreshSuspended = false;
        if (mainDisplay != null) {
            mainDisplay.repaint();
        }
        if (people != null && people.refreshTimer != null
                && Math.abs(refreshInterval.getValue()) != peopleInterval) {
            // The people refresh interval was changed in Settings.
            startPeopleRefresh();
        }
        if (app != null) {
            app.releaseHeld();
        }
    }

    /** Holds background updates of the people list until the next refresh(). */
    public void suspendRefresh() {
        refreshSuspended = true;
    }

    /** @return true between suspendRefresh() and refresh() */
    public boolean isRefreshSuspended() {
        return refreshSuspended;
    }

    /**
     * Shows a header form: its items (copied into mainDisplay.items, then into the ViewHost's
     * header strip mainDisplay.menu) are drawn below the title bar. PeopleScreen does this with
     * its header after each buddy list.
     */
    public void showHeader(Form header) {
        mainDisplay.repaint();
    }

    /** Empties the ViewHost's header strip (before a new header is shown). */
    public void hideContent() {
        mainDisplay.menu.clear();
    }

    /**
     * The ViewHost shows one level at a time and has no tab bar, so a container always
     * presents a single tab (AlertFrontPage then offers its keyword search).
     */
    public int tabCount() {
        return 1;
    }

    /**
     * @return the application mode from the "App-Mode" property: 0 the full application,
     *         1 without "Explore the Area"
     */
    public int getMode() {
        return appMode;
    }

    /**
     * Shows the people list again with the given buddy focused, and switches the sort key.
     */
    public void showSorted(int key, Buddy last, Buddy[] sorted) {
        sortKey = (key + 1) % 2;
        PeopleListPage list = people.listPage;
        CommandGroup group = new CommandGroup(sorted.length);
        for (int i = 0; i < sorted.length; i++) {
            group.add(sorted[i]);
        }
        list.newBuddies = group;
        list.selectedBuddy = last;
        list.redraw();
    }

    // ------------------------------------------------------------------ commands, exit

    /**
     * The ViewHost's own commands that reach the MIDlet: exit (asks first), dismissing an alert,
     * leaving a map.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == MessageAlert.dismissCommand) {
            dismissAlert();
        } else if (c == mapBackCommand) {
            showDisplay(mainDisplay);
            restoreListener();
        } else if (c == Commands.exitCommand) {
            confirmExit();
        } else {
            App.log("MainView.commandAction: " + c.getLabel() + " not handled here");
        }
    }

    /** Asks on the page on screen whether to exit; confirming calls back(). */
    private void confirmExit() {
        showDisplay(mainDisplay);
        MenuPage page = currentView != null && currentView.currentPage != null ? currentView.currentPage : menuScreen;
        page.dispatchCommand(Commands.exitCommand, null);
    }

    /** Saves what must survive, before the exit question. */
    public void prepareExit() {
        saveState();
    }

    /** Ends the application (after the user confirmed). */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    // ------------------------------------------------------------------ messages

    /** Shows an information message; dismissing it returns to the ViewHost. */
    public void showMessage(String text) {
        showAlert("Info", text, Resources.noticeStyle);
    }

    /** Shows the text of an error reply and keeps it for Version Info. */
    public void showError(ServerError error) {
        String text = errorText(error);
        errorInfo = error.getCode() + ": " + error.getText();
        if ("NETWORK_ACCESS".equals(error.getCode()) && ServerRequest.lastError.length() > 0) {
            errorInfo = errorInfo + "\n" + ServerRequest.lastError;
        }
        App.log(logLevelError, "MainView.showError: " + errorInfo);
        showAlert("Error", text, Resources.errorStyle);
    }

    /**
     * @return the text to show for an error reply: the server's text, or a sentence for the
     *         transport failures that carry none
     */
    public static String errorText(ServerError error) {
        String code = error.getCode();
        String text = error.getText();
        if ("NETWORK_ACCESS".equals(code)) {
            // The text names the stage reached; it goes to errorInfo (Version Info), not here.
            return "The server could not be reached. Please check your connection and try again.";
        }
        if (text == null || text.length() == 0 || text.equals(code)) {
            if ("MAP_MEMORY".equals(code)) {
                return "The map is too large for this phone's memory.";
            }
            if ("UNK".equals(code)) {
                return "The server sent an answer this application does not understand.";
            }
            return "The server reported an error: " + code;
        }
        return text;
    }

    private void showAlert(String title, String text, Style style) {
        MessageAlert alert = new MessageAlert(title, text, null, style);
        alert.timeout = Alert.FOREVER;
        DisplayUtil.showAlert(display, alert);
        alert.setCommandListener(this);
    }

    /** Closes the alert on screen and returns to the ViewHost. */
    public void dismissAlert() {
        showDisplay(mainDisplay);
        restoreListener();
        refresh();
    }

    // ------------------------------------------------------------------ location, GPS, map

    /**
     * Makes the address current. An address that has not been placed yet is geocoded first
     * (the radar page receives the reply and calls this again).
     */
    public void showAddress(Place address, boolean goHome) {
        if (address instanceof Address && !address.hasCoordinates() && address != geocoding) {
            geocoding = address;
            app.geocode(container.frontPage, address);
            return;
        }
        showLocation(address, goHome);
    }

    /**
     * Makes the location current (a GPS fix, a picked address; see showAddress): Home's "I'm @",
     * the distance origin, the "Previous locations set" list and the saved location follow it.
     */
    public void showLocation(Place location, boolean goHome) {
        if (location == null) {
            return;
        }
        currentLocation = location;
        Place.origin = location;
        Place.remember(location, 0);
        saveLocation();
        display.callSerially(new UiUpdate(UiUpdate.LOCATION, goHome ? 1 : 0));
    }

    /** @return true when the phone has a GPS receiver (a location provider) */
    private static boolean hasGps() {
        try {
            return LocationProvider.getInstance(new Criteria()) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts GPS tracking on its own thread (nothing if it already runs). */
    public void startGps() {
        if (GpsTracker.isRunning()) {
            return;
        }
        GpsTracker tracker = new GpsTracker(app, this);
        if (tracker.provider == null) {
            setGpsIndicator(GPS_UNAVAILABLE);
        }
        new Thread(tracker).start();
    }

    /**
     * Shows the GPS state on Home's icon and on Set My Location's status row.
     *
     * @param state 0 off, 1 searching, 2 fixed, GPS_UNAVAILABLE no GPS
     */
    public void setGpsIndicator(int state) {
        display.callSerially(new UiUpdate(UiUpdate.GPS, state));
    }

    /** Asks the server for a map of the place and shows it full screen. */
    public void showOnMap(Place where) {
        if (where == null || !where.hasCoordinates()) {
            showMessage("There is no position to show on a map.");
            return;
        }
        mapTitle = where.name == null ? "" : where.name;
        app.requestMap(where, this);
    }

    /** The map reply (App.requestMap). */
    public void handleReply(ListEntry entry) {
        if (!entry.isSuccess()) {
            showError(entry.error);
        } else if (entry.icon == null) {
            showMessage("The server sent no map.");
        } else {
            MapCanvas map = new MapCanvas(entry.icon, mapTitle);
            map.addCommand(mapBackCommand);
            map.setCommandListener(this);
            showDisplay(map);
        }
    }

    /** A full-screen map image with a Back command. */
    private static final class MapCanvas extends Canvas {
        private final Image map;
        private final String title;

        MapCanvas(Image map, String title) {
            this.map = map;
            this.title = title;
        }

        protected void paint(Graphics g) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(map, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (title.length() > 0) {
                g.setColor(0x000000);
                g.drawString(title, 2, 2, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** UI work asked for from other threads (GPS, location), run on the display thread. */
    private final class UiUpdate implements Runnable {
        static final int LOCATION = 0;
        static final int GPS = 1;
        private final int kind;
        private final int value;

        UiUpdate(int kind, int value) {
            this.kind = kind;
            this.value = value;
        }

        public void run() {
            if (kind == LOCATION) {
                menuScreen.buildMenu(currentLocation);
                homeController.refresh();
                if (value == 1) {
                    restoreMenu();
                }
            } else {
                showGpsState(value);
            }
            restoreListener();
        }
    }

    private void showGpsState(int state) {
        LocationScreen status = container.frontPage.statusPanel;
        if (state == 1) {
            menuScreen.useYellowIcon();
            status.onGpsSearching();
        } else if (state == 2) {
            menuScreen.useGreenIcon();
            status.onGpsFixed();
        } else if (state == GPS_UNAVAILABLE) {
            menuScreen.currentIcon = gpsIcons[0];
            menuScreen.buildMenu(currentLocation);
            homeController.refresh();
            status.gpsStatusIcon = gpsIcons[0];
            status.gpsStatusText = "GPS is not available";
            status.gpsStatusItem.setIcon(status.gpsStatusIcon);
            status.gpsStatusItem.setText(status.gpsStatusText);
        } else {
            menuScreen.useRedIcon();
            status.onGpsOff();
        }
        refresh();
    }

    /**
     * Builds the address candidates of a BAD_ADDRESS error: each field after the code is an
     * URL-encoded "street|city|province|postal|lat|lon".
     */
    public static Address[] parseAddresses(ServerError error) {
        Vector found = new Vector();
        String raw = error.getMessage() == null ? "" : error.getMessage().trim();
        if (raw.endsWith("%")) {
            raw = raw.substring(0, raw.length() - 1);
        }
        String[] fields = StringUtil.split(raw, "?");
        for (int i = 2; i < fields.length; i++) {
            String[] parts = StringUtil.split(UrlDecoder.decode(fields[i]), "|");
            if (parts.length < 6) {
                continue;
            }
            try {
                double latitude = Double.parseDouble(parts[4]);
                double longitude = Double.parseDouble(parts[5]);
                Address address = new Address("", latitude, longitude, parts[0], parts[1], parts[2], parts[3], "US");
                address.description = describe(parts[0], parts[1], parts[2], parts[3]);
                found.addElement(address);
            } catch (NumberFormatException e) {
                App.log(logLevelError, "MainView.parseAddresses: bad candidate " + fields[i]);
            }
        }
        Address[] addresses = new Address[found.size()];
        found.copyInto(addresses);
        return addresses;
    }

    /** "street, city, province postal", leaving out the empty parts. */
    private static String describe(String street, String city, String province, String postal) {
        StringBuffer out = new StringBuffer(street);
        if (city.length() > 0) {
            out.append(out.length() > 0 ? ", " : "").append(city);
        }
        String tail = (province + " " + postal).trim();
        if (tail.length() > 0) {
            out.append(out.length() > 0 ? ", " : "").append(tail);
        }
        return out.toString();
    }

    // ------------------------------------------------------------------ settings

    /**
     * Reads the settings part of a login reply: API level, newest version, .jad address, the
     * logged-in user ("" for the anonymous account), then the user's home place and alert
     * settings (UserInfo). Without a current location the home place becomes it.
     */
    public void applySettings(ListEntry reply) {
        DataReader tokens = reply.tokens;
        App.setApiLevel(tokens.nextInt());
        newestVersion = tokens.nextString();
        tokens.nextString(); // the .jad address: the update uses ServerRequest's phone path
        userName = tokens.nextString();
        App.setAccount(userName);
        accountManager.account = App.isLoggedOut() ? null : userName;
        userInfo = new UserInfo(reply, this, this);
        if ((currentLocation == null || currentLocation.type == Place.TYPE_NONE) && userInfo.hasCoordinates()) {
            showLocation(userInfo, false);
        }
    }

    /**
     * Reads the people settings (message, phone, receive invitations, invisible) into the four
     * settings.
     */
    public void applyPeopleSettings(ListEntry reply) {
        DataReader tokens = reply.tokens;
        messageSetting.setName(tokens.nextString());
        phoneSetting.setName(tokens.nextString());
        invitesSetting.setChecked(isTrue(tokens.nextString()));
        invisibleSetting.setChecked(isTrue(tokens.nextString()));
    }

    private static boolean isTrue(String flag) {
        return "1".equals(flag) || "true".equals(flag);
    }

    /**
     * Runs after a login reply has been applied: the application is ready, the profile shows
     * the account (and an update if there is one), the people list follows the login.
     */
    public void finishSettings() {
        App.setReady();
        if (hasNewerVersion()) {
            mainContainer.profileScreen.onUpdateAvailable();
        }
        mainContainer.onUpdate();
        mainContainer.refreshSettings();
        PeopleListPage list = people.listPage;
        if (App.isLoggedOut()) {
            list.clearNewBuddies();
        }
        list.needsReload = true;
        if (currentView == people && people.currentPage == list) {
            list.redraw();
        }
        startPeopleRefresh();
        app.setRefreshing(true);
        ViewManager.setVisible(false);
        restoreListener();
    }

    /** Starts (or restarts, when the interval changed) the people list's refresh timer. */
    private void startPeopleRefresh() {
        int interval = Math.abs(refreshInterval.getValue());
        if (interval == 0) {
            return;
        }
        if (people.refreshTimer != null) {
            if (interval == peopleInterval) {
                return;
            }
            people.refreshTimer.cancel();
        }
        peopleInterval = interval;
        people.startRefreshTimer();
    }

    public static boolean hasNewerVersion() {
        return newestVersion != null && compareVersions(newestVersion, VERSION) > 0;
    }

    public static String getNewestVersion() {
        return newestVersion == null ? "" : newestVersion;
    }

    /**
     * Compares dotted version numbers ("3.10" > "3.9"); a part that is not a number counts 0.
     */
    public static int compareVersions(String a, String b) {
        String[] left = StringUtil.split(a.trim(), ".");
        String[] right = StringUtil.split(b.trim(), ".");
        int n = Math.max(left.length, right.length);
        for (int i = 0; i < n; i++) {
            int l = i < left.length ? number(left[i]) : 0;
            int r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ properties

    /** @return an application property, trimmed; null when missing or empty */
    private static String property(String name) {
        String value = instance == null ? null : instance.getAppProperty(name);
        if (value == null) {
            return null;
        }
        value = value.trim();
        return value.length() == 0 ? null : value;
    }

    private static int intProperty(String name, int fallback) {
        String value = property(name);
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String systemProperty(String name) {
        String value = System.getProperty(name);
        return (value == null || value.trim().length() == 0) ? null : value.trim();
    }

    /** @return the key identifying this application to the server ("App-Key", else the MIDlet name) */
    public static String getAppKey() {
        String key = property("App-Key");
        if (key == null) {
            key = property("MIDlet-Name");
        }
        if (key == null) {
            key = "MainView";
        }
        return UrlEncoder.encode(key);
    }

    /** @return the device's ID ("Device-Id", else microedition.platform) */
    public static String getDeviceId() {
        String id = property("Device-Id");
        if (id == null) {
            id = systemProperty("microedition.platform");
        }
        if (id == null) {
            id = "unknown";
        }
        return UrlEncoder.encode(id);
    }

    /** @return the phone's language ("Language", else microedition.locale, else "en") */
    public static String getLanguage() {
        String language = property("Language");
        if (language == null) {
            language = systemProperty("microedition.locale");
        }
        if (language == null) {
            language = "en";
        }
        return UrlEncoder.encode(language);
    }

    // ------------------------------------------------------------------ audio

    /** Events of the alert-sound player (UserInfo's AudioPlayer). */
    public void playerUpdate(Player player, String event, Object data) {
        if (PlayerListener.ERROR.equals(event)) {
            errorInfo = "Audio: " + data;
            App.report("MainView.playerUpdate: audio error " + data);
        } else {
            App.log("MainView.playerUpdate: " + event);
        }
    }

    // ------------------------------------------------------------------ accounts

    /**
     * Opens the account pages of Personal Settings from elsewhere (My People's login prompt).
     */
    public static class AccountManager {

        /** The logged-in account (its user ID), or null for anonymous use. */
        public Object account;

        private final MainView view;

        public AccountManager(MainView view) {
            this.view = view;
        }

        /** Opens the Log In page. */
        public void login() {
            MainContainer settings = view.mainContainer;
            settings.loginScreen.previousPage = settings.profileScreen;
            view.open(settings, settings.loginScreen);
        }

        /** Opens the Sign up page. */
        public void signUp() {
            MainContainer settings = view.mainContainer;
            settings.signUpScreen.previousPage = settings.profileScreen;
            view.open(settings, settings.signUpScreen);
        }
    }
}
