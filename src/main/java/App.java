import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * The request layer. Statically it holds the login state, the saved login, the favorites the
 * radar scans for, the protocol level and the log. The instance (mainView.app, which every page
 * holds as MenuPage.display) sends the server requests: they run one after the other on one
 * worker thread through ServerRequest, each reply becomes a ListEntry (the request string is its
 * name, so getBaseName() is the keyword) and is handed on the display thread to the page or
 * controller that asked for it.
 */
public class App {

    /** Protocol level this client reads until a login reply says otherwise. */
    public static final int API_LEVEL = 4;

    /** Number of favorites kept (the radar's help text promises the latest 30). */
    public static final int MAX_FAVORITES = 30;

    /** The categories and lists the radar scans for: IndexedName(code, name), saved in RMS. */
    public static StringKeyTable favorites;

    private static PersistentSetting savedUser;
    private static PersistentSetting savedPassword;

    /** A server session exists (a login reply or any other reply was received). */
    private static boolean loggedIn = false;

    /** The session belongs to a personal account (not the anonymous one). */
    private static boolean personal = false;

    /** The first login reply has been applied. */
    private static boolean ready = false;

    private static int apiLevel = API_LEVEL;

    // Request kinds.
    private static final int LOGIN = 0;
    private static final int REGISTER = 1;
    private static final int SEARCH = 2;
    private static final int DETAILS = 3;
    private static final int SCAN = 4;
    private static final int GEOCODE = 5;
    private static final int ROUTE = 6;
    private static final int MAP = 7;
    private static final int BUDDIES = 8;
    private static final int UPDATE_BUDDY = 9;
    private static final int INVITE_USER = 10;
    private static final int INVITE_EMAIL = 11;
    private static final int GET_SETTINGS = 12;
    private static final int SET_SETTINGS = 13;
    private static final int LOOKLISTS = 14;

    private final MainView mainView;

    /** Requests waiting for the worker, oldest first. */
    private final Vector queue = new Vector();

    private Thread worker;
    private boolean stopped = false;

    /** A login reply has been applied since the start (else the worker logs in first). */
    private boolean loginApplied = false;

    /** Credentials of the session in use, restored when another login is refused. */
    private String activeUser;
    private String activePassword;

    /** Requests that show a status line and have not been delivered yet. */
    private int pendingStatus = 0;

    /** Login or register requests queued or running. */
    private int loginsPending = 0;

    /** A buddy list request is queued or running. */
    private boolean buddiesPending = false;

    /** Buddy list replies are fetched (setEnabled). */
    private boolean peopleEnabled = true;

    /** A buddy list reply held back while MainView's refresh is suspended. */
    private ListEntry heldPeople;

    /**
     * One request: what to send, whom to tell, and (once sent) the reply.
     */
    private static final class Request {
        int kind;
        String command;
        String name;
        Place item;
        int level = -1;
        ReplyHandler handler;
        FavoriteResultsPage page;
        String title;
        Buddy buddy;
        String user;
        String password;
        String status;
        MenuPage busyPage;
        boolean silent;
        boolean countsStatus;
        ListEntry entry;

        Request(int kind, String command) {
            this.kind = kind;
            this.command = command;
            this.name = command;
        }

        String keyword() {
            int i = command.indexOf('&');
            return i < 0 ? command : command.substring(0, i);
        }
    }

    /**
     * Creates the request layer of the given MIDlet and starts its worker thread.
     */
    public App(MainView mainView) {
        this.mainView = mainView;
        worker = new Thread(new Worker());
        worker.start();
    }

    // ------------------------------------------------------------------ static part

    /**
     * Starts the static state afresh (no session yet) and creates the persistent state kept here
     * (saved login, favorites). MainView calls it before PersistentSetting.loadAll().
     */
    public static void initSettings() {
        loggedIn = false;
        personal = false;
        ready = false;
        apiLevel = API_LEVEL;
        savedUser = new PersistentSetting("login.user", "");
        savedPassword = new PersistentSetting("login.password", "");
        favorites = new StringKeyTable(MAX_FAVORITES, "favorites");
    }

    public static void log(String message) {
        log(MainView.logLevelInfo, message);
    }

    /**
     * Writes a message to the console on the given channel (MainView.logChannel,
     * logLevelInfo or logLevelError); errors go to System.err.
     */
    public static void log(int channel, String message) {
        if (channel == MainView.logLevelError) {
            System.err.println("[error] " + message);
        } else if (channel == MainView.logChannel) {
            System.out.println("[gps] " + message);
        } else {
            System.out.println("[app] " + message);
        }
    }

    /** Reports an event worth a look (failures of devices, platform requests). */
    public static void report(String message) {
        System.err.println("[report] " + message);
    }

    public static void debug(String message) {
        System.out.println("[debug] " + message);
    }

    /** Sleeps for the given number of milliseconds. */
    public static void delay(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // woken early: the caller goes on
        }
    }

    /**
     * Adds a category or list the user opened to the favorites, as the newest one, keeps the
     * latest MAX_FAVORITES and saves them.
     */
    public static void rememberChoice(int code, String name) {
        for (int i = 0; i < favorites.size(); i++) {
            IndexedName old = (IndexedName) favorites.get(i);
            if (old.index == code) {
                favorites.remove(i);
                break;
            }
        }
        IndexedName choice = new IndexedName(code, name);
        favorites.addItem(choice);
        boolean newestFirst = favorites.size() > 0 && favorites.get(0) == choice;
        while (favorites.size() > MAX_FAVORITES) {
            favorites.remove(newestFirst ? favorites.size() - 1 : 0);
        }
        favorites.save();
    }

    /** @return true while a server session exists */
    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /** @return true unless a personal account is logged in (anonymous use counts as logged out) */
    public static boolean isLoggedOut() {
        return !personal;
    }

    /**
     * Forgets the session (the server refused it); the user's credentials stay, so the next
     * request logs in again with them.
     */
    public static void clearLogin(String reason) {
        loggedIn = false;
        log("App.clearLogin: session dropped" + (reason == null ? "" : ": " + reason));
    }

    /** @return true when the saved login is the anonymous one */
    public static boolean isDefaultLogin() {
        return isAnonymous(getSavedUserId());
    }

    /** @return the user ID to log in with; "Default" stands for the anonymous account */
    public static String getUser() {
        String user = MainView.instance == null ? null : MainView.instance.userId;
        return isAnonymous(user) ? "Default" : user;
    }

    /** @return the password to log in with */
    public static String getPassword() {
        if (isAnonymous(MainView.instance == null ? null : MainView.instance.userId)) {
            return "Default";
        }
        return MainView.instance.password;
    }

    /** @return the user ID saved by the last successful personal login, "" if none */
    public static String getSavedUserId() {
        return (savedUser == null || savedUser.value == null) ? "" : savedUser.value;
    }

    /** @return the password saved with {@link #getSavedUserId()} */
    public static String getSavedPassword() {
        return (savedPassword == null || savedPassword.value == null) ? "" : savedPassword.value;
    }

    /** @return the protocol level the server announced at login */
    public static int getApiLevel() {
        return apiLevel;
    }

    /** Sets the protocol level read from the login reply. */
    public static void setApiLevel(int level) {
        apiLevel = level;
    }

    /**
     * Records whose session this is, from the login reply: "" is the anonymous account.
     */
    public static void setAccount(String loggedInUserId) {
        personal = loggedInUserId != null && loggedInUserId.length() > 0;
    }

    /** @return true once the first login reply has been applied */
    public static boolean isReady() {
        return ready;
    }

    /** Marks the application ready (MainView.finishSettings). */
    public static void setReady() {
        ready = true;
    }

    /**
     * @return true for the names that mean the anonymous account
     */
    public static boolean isAnonymous(String user) {
        return user == null || user.length() == 0 || "Default".equals(user)
                || user.startsWith("<default") || "ANONYMOUS_LOGIN_PLACEHOLDER".equals(user)
                || "DEFAULT_USER_PLACEHOLDER".equals(user);
    }

    private static void saveLogin(String user, String password) {
        savedUser.setValue(user);
        savedPassword.setValue(password);
        savedUser.save();
        savedPassword.save();
    }

    private static String enc(String text) {
        return UrlEncoder.encode(text == null ? "" : text);
    }

    private static String units() {
        return MainView.metric.getBoolean() ? "Metric" : "English";
    }

    private static boolean hasPosition(Place where) {
        return where != null && where.hasCoordinates();
    }

    private static String position(Place where) {
        if (where == null) {
            return "0.0&0.0";
        }
        return where.latitude + "&" + where.longitude;
    }

    // ------------------------------------------------------------------ requests

    /**
     * Logs in with the given account (K_LOGIN); "Default" and the anonymous names log in
     * anonymously. The reply loads the look-lists and settings.
     */
    public void login(String userId, String password) {
        enqueue(loginRequest(userId, password, true));
    }

    /**
     * Logs in at start with the saved (or the anonymous) account.
     */
    public void startLogin() {
        activeUser = mainView.userId;
        activePassword = mainView.password;
        Request r = loginRequest(mainView.userId, mainView.password, false);
        r.status = "Logging in...";
        r.countsStatus = true;
        enqueue(r);
    }

    private Request loginRequest(String userId, String password, boolean interactive) {
        boolean anonymous = isAnonymous(userId);
        String user = anonymous ? "Default" : userId;
        String pass = anonymous ? "Default" : password;
        Request r = new Request(LOGIN, "K_LOGIN&" + enc(user) + "&" + enc(pass));
        r.name = "K_LOGIN&" + enc(user);
        r.user = user;
        r.password = pass;
        if (interactive) {
            markInteractive(r);
        }
        return r;
    }

    /**
     * Creates an account (K_REGISTER) and logs in with it. The reply, or the error, goes to the
     * handler; a success is also applied like a login reply.
     */
    public void register(String userId, String password, ReplyHandler handler) {
        Request r = new Request(REGISTER, "K_REGISTER&" + enc(userId) + "&" + enc(password));
        r.name = "K_REGISTER&" + enc(userId);
        r.user = userId;
        r.password = password;
        r.handler = handler;
        r.status = "Signing up...";
        // The handler (the sign-up page) shows a refusal itself.
        r.silent = true;
        markInteractive(r);
        enqueue(r);
    }

    /**
     * Makes sure the look-lists and settings arrive: when no login reply has been applied yet
     * and no login is on its way, the look-lists are asked for (K_GETLOOKLISTS), which the
     * worker precedes with a login.
     */
    public void ensureLogin() {
        synchronized (queue) {
            if (loginApplied || loginsPending > 0) {
                return;
            }
        }
        Request r = new Request(LOOKLISTS, "K_GETLOOKLISTS");
        r.status = "Logging in...";
        r.countsStatus = true;
        enqueue(r);
    }

    /** Fetches the people settings (K_GETSETTINGS) into MainView's four settings. */
    public void fetchSettings() {
        Request r = new Request(GET_SETTINGS, "K_GETSETTINGS");
        r.countsStatus = true;
        enqueue(r);
    }

    /** Sends MainView's four people settings (K_SETSETTINGS). */
    public void submit() {
        Request r = new Request(SET_SETTINGS, "K_SETSETTINGS&" + enc(MainView.messageSetting.getName())
                + "&" + enc(MainView.phoneSetting.getName())
                + "&" + (MainView.invitesSetting.checked ? "1" : "0")
                + "&" + (MainView.invisibleSetting.checked ? "1" : "0"));
        markInteractive(r);
        enqueue(r);
    }

    /**
     * Scans around the location for every favorite (K_COMBBYLATLON, or K_COMBBYADDRESS when the
     * location has no coordinates yet). The reply goes to the radar page.
     */
    public void searchFavorites(Place where) {
        StringBuffer codes = new StringBuffer();
        for (int i = 0; i < favorites.size(); i++) {
            if (i > 0) {
                codes.append(',');
            }
            codes.append(((IndexedName) favorites.get(i)).index);
        }
        String command;
        if (!hasPosition(where) && where instanceof Address) {
            Address a = (Address) where;
            command = "K_COMBBYADDRESS&" + enc(a.street) + "&" + enc(a.city) + "&" + enc(a.province)
                    + "&" + enc(a.postalCode) + "&" + enc(codes.toString()) + "&" + units();
        } else {
            command = "K_COMBBYLATLON&" + position(where) + "&" + enc(codes.toString()) + "&" + units();
        }
        Request r = new Request(SCAN, command);
        r.item = where;
        r.status = "Spotting favorites...";
        markInteractive(r);
        enqueue(r);
    }

    /**
     * Searches the places of one look-list (K_FINDBYLIST) and remembers the list as a favorite.
     * The results show on the results page of the level the user is on (Explore's); the given
     * page is used when it belongs to that level.
     */
    public void searchList(Place where, int listId, FavoriteResultsPage page) {
        int level = mainView.mainDisplay.getLevel();
        String title;
        if (page != null && page.menuLevel == level && page.searchTitle != null) {
            // The caller named the search on its own results page (LocationView).
            title = page.searchTitle;
        } else if (level == mainView.session.level) {
            // ExploreScreen names the list it searches in currentSearch.
            title = mainView.session.rootScreen.currentSearch;
        } else {
            title = page != null ? page.searchTitle : null;
        }
        if (title != null) {
            rememberChoice(listId, title);
        }
        Request r = new Request(SEARCH, "K_FINDBYLIST&" + listId + "&" + level + "&" + position(where)
                + "&" + units());
        r.item = where;
        r.level = level;
        r.page = page;
        r.title = title;
        markInteractive(r);
        enqueue(r);
    }

    /**
     * Searches places by keyword (K_FINDBYKEYWORD); the results show on the given level's results
     * page.
     */
    public void searchKeyword(Place where, String keyword, int level) {
        Request r = new Request(SEARCH, "K_FINDBYKEYWORD&" + enc(keyword) + "&" + level + "&"
                + position(where) + "&" + units());
        r.item = where;
        r.level = level;
        r.title = keyword;
        markInteractive(r);
        enqueue(r);
    }

    /**
     * Searches the places of one category of a list (K_FINDBYCATEGORY); the results show on the
     * given level's results page.
     */
    public void searchCategory(Place where, int listCode, int categoryCode, int level) {
        Request r = new Request(SEARCH, "K_FINDBYCATEGORY&" + categoryCode + "&" + level + "&"
                + position(where) + "&" + units() + "&" + listCode);
        r.item = where;
        r.level = level;
        markInteractive(r);
        enqueue(r);
    }

    /**
     * Asks for a place's details (K_GETDETAILS); they show on the given level.
     */
    public void requestDetails(String id, String category, String extra1, String extra2, int level) {
        Request r = new Request(DETAILS, "K_GETDETAILS&" + enc(id) + "&" + enc(category) + "&"
                + enc(extra1) + "&" + enc(extra2) + "&" + level);
        r.level = level;
        markInteractive(r);
        enqueue(r);
    }

    /**
     * Geocodes an address (K_GEOCODE). The reply, or the error (BAD_ADDRESS with candidates),
     * goes to the handler with the address as the entry's item.
     */
    public void geocode(ReplyHandler handler, Place address) {
        String command;
        if (address instanceof Address) {
            Address a = (Address) address;
            command = "K_GEOCODE&" + enc(a.street) + "&" + enc(a.city) + "&" + enc(a.province) + "&"
                    + enc(a.postalCode) + "&" + enc(a.country);
        } else {
            command = "K_GEOCODE&" + enc(address.name) + "&&&&";
        }
        Request r = new Request(GEOCODE, command);
        r.item = address;
        r.handler = handler;
        r.status = "Finding the address...";
        markInteractive(r);
        enqueue(r);
    }

    /**
     * Asks for directions between two places (K_GETROUTE); the reply or error goes to the
     * handler.
     */
    public void requestRoute(Place from, Place to, ReplyHandler handler) {
        Request r = new Request(ROUTE, "K_GETROUTE&" + position(from) + "&" + position(to) + "&" + units());
        r.item = to;
        r.handler = handler;
        r.status = "Getting directions...";
        markInteractive(r);
        enqueue(r);
    }

    /**
     * Asks for a map image of the place (K_GETMAP, screen sized); the reply (image in
     * entry.icon) or the error goes to the handler.
     */
    public void requestMap(Place where, ReplyHandler handler) {
        Request r = new Request(MAP, "K_GETMAP&" + position(where) + "&" + mainView.mainDisplay.getWidth()
                + "&" + mainView.mainDisplay.getHeight());
        r.item = where;
        r.handler = handler;
        r.status = "Getting map...";
        markInteractive(r);
        enqueue(r);
    }

    /**
     * Fetches the buddy list now (K_GETBUDDIES) when true; false drops a fetch that is queued
     * but not yet sent. Nothing is fetched without a personal account.
     */
    public void setRefreshing(boolean refresh) {
        synchronized (queue) {
            if (!refresh) {
                for (int i = queue.size() - 1; i >= 0; i--) {
                    if (((Request) queue.elementAt(i)).kind == BUDDIES) {
                        queue.removeElementAt(i);
                        buddiesPending = false;
                    }
                }
                return;
            }
            if (!peopleEnabled || isLoggedOut() || buddiesPending) {
                return;
            }
            buddiesPending = true;
        }
        Request r = new Request(BUDDIES, "K_GETBUDDIES&" + position(mainView.currentLocation) + "&" + units());
        r.item = mainView.currentLocation;
        enqueue(r);
    }

    /**
     * Turns buddy list updates on or off; turning them on fetches the list at once.
     */
    public void setEnabled(boolean enabled) {
        peopleEnabled = enabled;
        setRefreshing(enabled);
    }

    /**
     * Sends an action on a buddy (K_UPDATEBUDDY); the list then shows the new status.
     *
     * @param action the page's action name (AcceptAdd, Remove, Blocked, Blacklist, Unblocked,
     *               Unblacklist) or the protocol label itself
     */
    public void updateBuddy(Buddy buddy, String action) {
        Request r = new Request(UPDATE_BUDDY, "K_UPDATEBUDDY&" + enc(buddy.name) + "&" + enc(actionLabel(action)));
        r.buddy = buddy;
        markInteractive(r);
        enqueue(r);
    }

    /** Invites a user by ID (K_INVITEUSER); the invited buddy then shows in the list. */
    public void inviteUser(String userId) {
        Request r = new Request(INVITE_USER, "K_INVITEUSER&" + enc(userId));
        r.title = userId;
        r.status = "Sending invitation...";
        markInteractive(r);
        enqueue(r);
    }

    /** Invites someone by e-mail (K_INVITEEMAIL); the reply or error goes to the invite page. */
    public void inviteByEmail(String email) {
        Request r = new Request(INVITE_EMAIL, "K_INVITEEMAIL&" + enc(email));
        r.status = "Sending invitation...";
        markInteractive(r);
        enqueue(r);
    }

    /** Stops the worker (the application ends). */
    public void stop() {
        synchronized (queue) {
            stopped = true;
            queue.notifyAll();
        }
    }

    /**
     * Delivers a buddy list reply held back while refresh was suspended (MainView.refresh).
     */
    public void releaseHeld() {
        ListEntry held = heldPeople;
        heldPeople = null;
        if (held != null) {
            showPeople(held);
        }
    }

    /**
     * Maps the action names PeepInfoPage and PeopleListPage use to the protocol's labels.
     */
    private static String actionLabel(String action) {
        if ("AcceptAdd".equals(action)) {
            return "Accept";
        } else if ("Blocked".equals(action)) {
            return "Hide From";
        } else if ("Blacklist".equals(action)) {
            return "Block Forever";
        } else if ("Unblocked".equals(action)) {
            return "Unblock";
        } else if ("Unblacklist".equals(action)) {
            return "Undo Block";
        }
        return action;
    }

    /**
     * Marks the page on screen busy until the reply is delivered, so it ignores its own
     * commands meanwhile, and counts the request for the status line.
     */
    private void markInteractive(Request r) {
        PageStack view = mainView.currentView;
        if (view != null && view.currentPage != null) {
            r.busyPage = view.currentPage;
            r.busyPage.busy = true;
        }
        r.countsStatus = true;
    }

    private void enqueue(Request r) {
        if (r.countsStatus) {
            synchronized (this) {
                pendingStatus++;
            }
        }
        if (r.status != null) {
            ViewManager.showStatus(r.status);
            ViewManager.setVisible(true);
        }
        synchronized (queue) {
            if (r.kind == LOGIN || r.kind == REGISTER) {
                loginsPending++;
            }
            queue.addElement(r);
            queue.notifyAll();
        }
    }

    // ------------------------------------------------------------------ worker

    /**
     * Takes the requests one by one; before the first one that is not a login it logs in, so
     * the look-lists and settings are there even when the start-up login failed.
     */
    private final class Worker implements Runnable {
        public void run() {
            while (true) {
                Request r;
                synchronized (queue) {
                    while (queue.isEmpty() && !stopped) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            // check again
                        }
                    }
                    if (stopped) {
                        return;
                    }
                    r = (Request) queue.elementAt(0);
                    queue.removeElementAt(0);
                }
                if (!loginApplied && r.kind != LOGIN && r.kind != REGISTER) {
                    Request login = loginRequest(mainView.userId, mainView.password, false);
                    login.silent = true;
                    synchronized (queue) {
                        loginsPending++;
                    }
                    execute(login);
                    deliver(login);
                    if (!login.entry.isSuccess()) {
                        r.entry = new ListEntry(r.name, login.entry.error);
                        deliver(r);
                        continue;
                    }
                }
                execute(r);
                deliver(r);
            }
        }
    }

    /**
     * Runs ServerRequest for one request and keeps what it returns or throws as the reply.
     */
    private void execute(Request r) {
        ServerRequest request = new ServerRequest(r.keyword());
        try {
            String text = request.sendRequest(r.command);
            r.entry = new ListEntry(r.name, text, r.item, request.image, r.level);
            loggedIn = true;
        } catch (ServerError e) {
            r.entry = new ListEntry(r.name, e);
        } catch (Throwable t) {
            t.printStackTrace();
            r.entry = new ListEntry(r.name, new ServerError("ERR?CLIENT?" + enc(String.valueOf(t)) + "%"));
        }
        if (r.kind == LOGIN || r.kind == REGISTER) {
            synchronized (queue) {
                loginsPending--;
                if (r.entry.isSuccess()) {
                    loginApplied = true;
                }
            }
        }
    }

    /**
     * Hands the reply to its receiver on the display thread.
     */
    private void deliver(Request r) {
        Runnable delivery = new Delivery(r);
        Display display = mainView.display;
        if (display != null) {
            display.callSerially(delivery);
        } else {
            delivery.run();
        }
    }

    private final class Delivery implements Runnable {
        private final Request r;

        Delivery(Request r) {
            this.r = r;
        }

        public void run() {
            if (r.busyPage != null) {
                r.busyPage.busy = false;
            }
            if (r.kind == BUDDIES) {
                buddiesPending = false;
            }
            try {
                dispatch(r, r.entry);
            } catch (Throwable t) {
                t.printStackTrace();
                log(MainView.logLevelError, "App: reply to " + r.keyword() + " failed: " + t);
                mainView.showError(new ServerError("ERR?CLIENT?" + enc("The reply could not be shown: " + t) + "%"));
            }
            boolean idle;
            synchronized (App.this) {
                if (r.countsStatus) {
                    pendingStatus--;
                }
                idle = pendingStatus <= 0;
            }
            if (idle) {
                ViewManager.setVisible(false);
            }
            mainView.restoreListener();
        }
    }

    // ------------------------------------------------------------------ replies

    private void dispatch(Request r, ListEntry entry) {
        switch (r.kind) {
        case LOGIN:
            onLogin(r, entry);
            break;
        case REGISTER:
            onLogin(r, entry);
            if (r.handler != null) {
                // A fresh entry: the login handling has read the tokens of this one.
                r.handler.handleReply(entry.isSuccess()
                        ? new ListEntry(entry.name, entry.title, entry.item, entry.icon, entry.rank)
                        : entry);
            }
            break;
        case SEARCH:
            if (entry.isSuccess()) {
                showResults(r, entry);
            } else {
                mainView.showError(entry.error);
            }
            break;
        case DETAILS:
            if (!entry.isSuccess()) {
                mainView.showError(entry.error);
            } else if (r.level == mainView.container.level) {
                mainView.container.radarTab.placeMap.showDetails(entry);
            } else {
                mainView.session.onInfoUpdate(entry);
            }
            break;
        case SCAN:
            mainView.container.frontPage.handleReply(entry);
            break;
        case GEOCODE:
        case ROUTE:
        case MAP:
            r.handler.handleReply(entry);
            break;
        case BUDDIES:
            onBuddies(entry);
            break;
        case UPDATE_BUDDY:
            onBuddyUpdated(r, entry);
            break;
        case INVITE_USER:
            if (entry.isSuccess()) {
                if (mainView.people.listPage.buddies != null) {
                    mainView.people.addInvitedBuddy(r.title);
                }
                setRefreshing(true);
            } else {
                mainView.showError(entry.error);
            }
            break;
        case INVITE_EMAIL:
            mainView.people.showEntry(entry);
            break;
        case GET_SETTINGS:
            if (entry.isSuccess()) {
                mainView.applyPeopleSettings(entry);
            } else {
                mainView.showError(entry.error);
            }
            break;
        case SET_SETTINGS:
            onSettingsSaved(entry);
            break;
        case LOOKLISTS:
            if (entry.isSuccess()) {
                mainView.looklists = new Looklists(entry);
                mainView.session.rootScreen.buildForm();
            } else {
                mainView.showError(entry.error);
            }
            break;
        default:
            log(MainView.logLevelError, "App: reply of unknown kind " + r.kind);
        }
    }

    /**
     * A login or register reply: the look-lists, then MainController.onSettingsLoaded applies
     * the settings. A refused login keeps the session that was in use.
     */
    private void onLogin(Request r, ListEntry entry) {
        if (!entry.isSuccess()) {
            mainView.userId = activeUser;
            mainView.password = activePassword;
            if (!r.silent) {
                mainView.showError(entry.error);
            }
            if (r.kind == LOGIN && r.busyPage != null) {
                mainView.mainContainer.refreshLogin();
            }
            return;
        }
        activeUser = r.user;
        activePassword = r.password;
        mainView.userId = r.user;
        mainView.password = r.password;
        mainView.looklists = new Looklists(entry);
        mainView.session.rootScreen.buildForm();
        mainView.session.onSettingsLoaded(entry);
        if (personal) {
            saveLogin(r.user, r.password);
        } else {
            saveLogin("", "");
        }
    }

    /**
     * Shows search results on the results page of the level that asked: Explore's through
     * MainController.onRouteUpdate, otherwise the given page or the level's own results page.
     */
    private void showResults(Request r, ListEntry entry) {
        MainController session = mainView.session;
        FavoriteResultsPage target;
        if (r.page != null && r.page.menuLevel == r.level) {
            target = r.page;
        } else if (r.level == mainView.container.level) {
            target = mainView.container.radarTab;
        } else {
            target = session.mapScreen;
        }
        if (target == session.mapScreen) {
            String title = r.title != null ? r.title : session.rootScreen.currentSearch;
            if (title != null) {
                target.searchTitle = title;
            }
            session.onRouteUpdate(entry);
        } else {
            if (target.searchTitle == null && r.title != null) {
                target.searchTitle = r.title;
            }
            target.onResults(entry);
            target.redraw();
            mainView.refresh();
        }
    }

    private void onBuddies(ListEntry entry) {
        PeopleScreen people = mainView.people;
        if (!entry.isSuccess()) {
            if (entry.title != null && entry.title.startsWith("ERR?NOT_LOGGED_IN")) {
                personal = false;
                people.listPage.needsReload = true;
                redrawPeopleList();
            } else if (mainView.mainDisplay.getLevel() == people.level) {
                mainView.showError(entry.error);
            } else {
                log(MainView.logLevelError, "App: buddy list: " + entry.title);
            }
            return;
        }
        if (mainView.isRefreshSuspended()) {
            heldPeople = entry;
            return;
        }
        showPeople(entry);
    }

    private void showPeople(ListEntry entry) {
        keepFocusedBuddy();
        if (isEmptyReply(entry)) {
            mainView.people.listPage.clearNewBuddies();
            redrawPeopleList();
        } else {
            mainView.people.show(entry);
        }
    }

    /**
     * A new list redraws the people page with the focus on its selectedBuddy (else on the first
     * row): while the list is on screen, that is the buddy focused now.
     */
    private void keepFocusedBuddy() {
        PeopleScreen people = mainView.people;
        PeopleListPage list = people.listPage;
        if (mainView.mainDisplay.getLevel() != people.level || people.currentPage != list
                || list.buddyList == null || list.buddyRows == null || list.selectedBuddy != null) {
            return;
        }
        FormItem focused = mainView.mainDisplay.selectedItem();
        if (focused != null && list.buddyList.containsItem(focused)) {
            int row = list.buddyList.indexOf(focused);
            if (row >= 0 && row < list.buddyRows.length) {
                list.selectedBuddy = list.buddyRows[row];
            }
        }
    }

    /** Redraws the people list when it is the page on screen. */
    private void redrawPeopleList() {
        PeopleScreen people = mainView.people;
        if (mainView.mainDisplay.getLevel() == people.level && people.currentPage == people.listPage) {
            people.listPage.redraw();
        }
    }

    private static boolean isEmptyReply(ListEntry entry) {
        String text = entry.title == null ? "" : entry.title.trim();
        if (text.endsWith("%")) {
            text = text.substring(0, text.length() - 1);
        }
        return text.length() == 0;
    }

    private void onBuddyUpdated(Request r, ListEntry entry) {
        PeopleListPage list = mainView.people.listPage;
        if (entry.isSuccess()) {
            DataReader tokens = entry.tokens;
            tokens.nextString();
            String status = tokens.nextString();
            if ("REMOVED".equals(status)) {
                if (list.buddies != null) {
                    list.buddies.remove(r.buddy);
                }
            } else {
                r.buddy.setStatus(status);
            }
        } else {
            mainView.showError(entry.error);
        }
        list.needsReload = true;
        redrawPeopleList();
        // The server's list is the truth: fetch it again.
        setRefreshing(true);
    }

    private void onSettingsSaved(ListEntry entry) {
        if (entry.isSuccess()) {
            MainView.messageSetting.commitName();
            MainView.phoneSetting.commitName();
            MainView.invitesSetting.commitName();
            MainView.invisibleSetting.commitName();
        } else {
            MainView.messageSetting.revertName();
            MainView.phoneSetting.revertName();
            MainView.invitesSetting.revertName();
            MainView.invisibleSetting.revertName();
            mainView.showError(entry.error);
        }
    }
}
