import javax.microedition.lcdui.*;

public class App {
    public static StringKeyTable favorites;
    public static void clearLogin(String a0) {}
    public static void debug(String a0) {}
    public static void delay(int a0) {}
    public void fetchSettings() {}
    public static int getApiLevel() { return 0; }
    public static String getPassword() { return null; }
    public static String getSavedPassword() { return null; }
    public static String getSavedUserId() { return null; }
    public static String getUser() { return null; }
    public static boolean isDefaultLogin() { return false; }
    public static boolean isLoggedIn() { return false; }
    public static boolean isLoggedOut() { return false; }
    public static boolean isReady() { return false; }
    public static void log(String a0) {}
    public static void log(int a0, String a1) {}
    public void login(String a0, String a1) {}
    public static void rememberChoice(int a0, String a1) {}
    public static void report(String a0) {}
    public void request(RouteResultHandler a0, Address2 a1) {}
    public void requestDetails(String a0, String a1, String a2, String a3, int a4) {}
    public void searchCategory(Address2 a0, int a1, int a2, int a3) {}
    public void searchFavorites(Address2 a0) {}
    public void searchFavorites(Address2 a0, int a1, FavoriteResultsPage a2) {}
    public void searchKeyword(Address2 a0, String a1, int a2) {}
    public void setEnabled(boolean a0) {}
    public void setRefreshing(boolean a0) {}
    public void submit() {}
    public void updateBuddy(Buddy a0, String a1) {}
}
