/**
 * The page controller of one ViewHost level ("tab"). It knows the level's root page and the page
 * shown last, and it owns the level's title. Home is a plain PageStack; MainController,
 * MainContainer, PeopleScreen and RadarContainer extend it.
 */
public class PageStack {

    /** Page shown last at this level; MenuPage.activate/onDisplay set it. */
    public MenuPage currentPage;

    /** Header form of this level (PeopleScreen fills it with its command items). */
    public Form header;

    /** The ViewHost level this controller draws on. */
    public int level;

    /** The MIDlet. */
    public MainView mainView;

    /** First page of this level, shown by reset. */
    public MenuPage rootPage;

    /** The ViewHost this controller draws on (the same object as mainView.mainDisplay). */
    public ViewHost screen;

    /** Title last set for this level. */
    private String title = "";

    /**
     * Sets mainView, level and screen at once: MenuPage's constructor reads them while a
     * subclass constructor is still building its pages.
     *
     * @param mainView the MIDlet
     * @param level    the ViewHost level of this controller
     * @param width    width of the screen in pixels (the level's pages lay out on the ViewHost)
     */
    public PageStack(MainView mainView, int level, int width) {
        this.mainView = mainView;
        this.level = level;
        this.screen = mainView.mainDisplay;
        this.header = new Form();
    }

    /**
     * @return the title last set for this level
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title of this level; the ViewHost draws it while the level is shown.
     */
    public void setTitle(String title) {
        this.title = (title == null) ? "" : title;
        mainView.mainDisplay.setLevelTitle(level, this.title);
    }

    /**
     * Makes the given level the shown one.
     */
    public void showLevel(int level) {
        mainView.mainDisplay.showLevel(level);
        mainView.currentView = mainView.controllerAt(level);
    }

    /**
     * Goes back to the root page; it is drawn on the next show or refresh.
     */
    public void reset() {
        if (rootPage != null) {
            currentPage = rootPage;
        }
    }

    /**
     * Redraws the current page (the root page before any was shown), but only while this level
     * is the one on screen.
     */
    public void refresh() {
        if (currentPage == null) {
            currentPage = rootPage;
        }
        if (currentPage != null && mainView.mainDisplay.getLevel() == level) {
            currentPage.redraw();
        }
    }

    /**
     * @return the mode of this controller; by default the application's mode
     */
    public int getMode() {
        return mainView.getMode();
    }
}
