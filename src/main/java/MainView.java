import javax.microedition.lcdui.*;

public class MainView extends javax.microedition.midlet.MIDlet implements CommandListener {
    public MainView.AccountManager accountManager;
    public App app;
    public RadarContainer container;
    public Address2 currentLocation;
    public PageStack currentView;
    public Display display;
    public static String errorInfo;
    public boolean foreground;
    public Image[] gpsIcons;
    public static IntSetting gpsSettings;
    public PageStack homeController;
    public static ToggleItem invisibleSetting;
    public static ToggleItem invitesSetting;
    public static int logChannel;
    public static int logLevelError;
    public static int logLevelInfo;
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
    public void applyPeopleSettings(ListEntry a0) {}
    public void applySettings(ListEntry a0) {}
    public void back() {}
    public void commandAction(Command a0, Displayable a1) {}
    public void dismissAlert() {}
    public void finishSettings() {}
    public static String getAppKey() { return null; }
    public static String getDeviceId() { return null; }
    public static String getLanguage() { return null; }
    public int getMode() { return 0; }
    public static String getNewestVersion() { return null; }
    public static boolean hasNewerVersion() { return false; }
    public void hideContent() {}
    public static Address[] parseAddresses(ServerError a0) { return null; }
    public void prepareExit() {}
    public void refresh() {}
    public void restoreMenu() {}
    public void selectMenuItem(int a0) {}
    public void setGpsIndicator(int a0) {}
    public void showAddress(Address2 a0, boolean a1) {}
    public void showDisplay(Displayable a0) {}
    public void showError(ServerError a0) {}
    public void showFirst() {}
    public void showHeader(Form a0) {}
    public void showLocation(Address2 a0, boolean a1) {}
    public void showMessage(String a0) {}
    public void showOnMap(Address2 a0) {}
    public void showPrevious() {}
    public void showSorted(int a0, Buddy a1, Buddy[] a2) {}
    public void startGps() {}
    public void suspendRefresh() {}
    public int tabCount() { return 0; }
    public static class AccountManager {
        public Object account;
        public void login() {}
        public void signUp() {}
    }
    protected void startApp() {}
    protected void pauseApp() {}
    protected void destroyApp(boolean u) {}
}
