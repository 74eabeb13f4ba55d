import javax.microedition.lcdui.*;

public class PageStack {
    public MenuPage currentPage;
    public Form header;
    public int level;
    public MainView mainView;
    public MenuPage rootPage;
    public ViewHost screen;
    public PageStack(MainView a0, int a1, int a2) { mainView = a0; level = a1; }
    public String getTitle() { return null; }
    public void refresh() {}
    public void reset() {}
    public void setTitle(String a0) {}
    public void showLevel(int a0) {}
    public int getMode() { return 0; }
}
