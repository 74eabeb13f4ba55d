import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

/**
 * Implements the group of pages which show your People -- the people you buddy
 * with.
 */
public final class PeopleScreen extends PageStack {

    /** Is this Screen in an initialized state. */
    public boolean initialized = false;

    public Timer refreshTimer;

    /**
     * Seven status icons are appended to it in the constructor.
     */
    public IconLoader icons = new IconLoader(7);

    /**
     * Page showing the list of people.
     */
    public PeopleListPage listPage = new PeopleListPage(this, null);

    /**
     * User Settings screen
     */
    public SettingsScreen settingsScreen;

    /**
     * Page that invites by email
     */
    public EmailInviteScreen emailInviteScreen;
    
    /**
     * Friend info page
     */
    public PeepInfoPage friendScreen;

    /**
     * Page built on the friend info page.
     */
    public ContentPage optionsScreen;

    /**
     * Page that invites by user ID.
     */
    public InviteUserScreen userIdInviteScreen;

    /**
     * Invite a Friend page: invite by user ID or by email.
     */
    public InviteScreen inviteScreen;

    //--------------------------------------------------------------------------

    /**
     * @param parent
     *            managing MainView instance
     * @param level
     *            level of this group in the view host
     * @param width
     *            width in pixels
     */
    public PeopleScreen(MainView parent, int level, int width) {
	super(parent, level, width);

	settingsScreen = new SettingsScreen(this, listPage);
	// inviteScreen must exist before userIdInviteScreen and emailInviteScreen, which both take it, just as
	// friendScreen must exist before optionsScreen.
	inviteScreen = new InviteScreen(this, listPage);
	userIdInviteScreen = new InviteUserScreen(this, inviteScreen);
	emailInviteScreen = new EmailInviteScreen(this, inviteScreen);
	friendScreen = new PeepInfoPage(this, listPage);

	optionsScreen = new ContentPage(this, friendScreen);

	// the people list is the root page
	rootPage = listPage;

	// Load the small status icons
	try {
	    // One try covers all seven loads, so the first failing image skips the rest; icons
	    // appended before it stay registered.
	    Image img;
	    img = Image.createImage("/peeps_blist.png"); icons.append("BLACKLISTED", img);
	    img = Image.createImage("/peeps_blocked.png"); icons.append("BLOCKED", img);
	    img = Image.createImage("/peeps_flist_receive.png"); icons.append("WAITINGACCEPT", img);
	    img = Image.createImage("/peeps_flist_request.png"); icons.append("INVITED", img);
	    img = Image.createImage("/peeps_invis.png"); icons.append("INVISIBLE", img);
	    img = Image.createImage("/peeps_offline.png"); icons.append("OFFLINE", img);
	    img = Image.createImage("/peeps_online.png"); icons.append("ONLINE", img);
	} catch (Throwable e) {
	    // missing icons are ignored
	}
	// Runs even when some icons failed to load, so Buddy may get a partial set.
	Buddy.setImageLoader(icons);
    }

    // ------------------------------------------------------------------------

    /**
     * Starts a timer which updates this view at once and then every
     * refresh interval (in seconds) while the main view is in the foreground.
     */
    public final void startRefreshTimer() {
	// Every call creates and stores a new Timer. The period is the interval in seconds times 1000,
	// e.g. 30 gives 30000 ms, and Math.abs makes -30 give the same; an interval of 0 makes
	// schedule throw IllegalArgumentException.
	refreshTimer = new Timer();
	refreshTimer.schedule(new TimerTask() {
	    // Runs on the Timer's own thread, at once and then once each period.
	    public final void run() {
		
		// only refresh while the main view is in the foreground
		if (mainView.foreground)
		    mainView.app.setRefreshing(true);
	    }
	}, 0, 1000 * Math.abs(MainView.refreshInterval.getValue()));
    }

    // ------------------------------------------------------------------------

    /**
     * Ensure the settings and invitation screens exist, creating them if
     * needed.
     */
    public final void ensureScreens() {
	// The constructor already fills both fields, so these branches act only after one of them was
	// set to null.
	if (settingsScreen == null) {
	    settingsScreen = new SettingsScreen(this, listPage);
	    settingsScreen.title = getTitle();
	}

	if (emailInviteScreen == null) {
	    emailInviteScreen = new EmailInviteScreen(this, inviteScreen);
	    emailInviteScreen.title = getTitle();
	}
    }

    // ------------------------------------------------------------------------

    /**
     * Redraws the current page, defaulting to the people list.
     */
    public final void reloadCurrent() {
	if (currentPage == null) {
	    currentPage = listPage;
	}
	currentPage.redraw();
    }

    /**
     * Shows the given entry, resetting the list.
     * 
     * @param packet
     *            entry to show
     */
    public final void show(ListEntry packet) {
	show(packet, true /* reset */);
    }

    // ------------------------------------------------------------------------

    /**
     * Loads the given entry into the people list and, if the main view is
     * active, rebuilds its menu and header.
     * 
     * @param packet
     *            entry to show
     * @param reset
     *            whether to reset the list
     */
    public final void show(ListEntry packet, boolean reset) {
	listPage.loadBuddies(packet, reset);
	// The list is loaded even when the main view is inactive; the menu, header and repaint steps
	// run only for the active view, and the header is updated before it is shown.
	if (mainView.foreground) {
	    mainView.mainDisplay.menu.clear();
	    mainView.hideContent();
	    header.update(mainView.mainDisplay.items);
	    mainView.showHeader(header);
	    mainView.mainDisplay.menu.fill(mainView.currentView, mainView.mainDisplay.items);
	    mainView.refresh();
	}
    }

    /**
     * Passes the given entry to the invitation screen.
     */
    public final void showEntry(ListEntry map) {
	emailInviteScreen.onSendResult(map);
    }

    public final void addInvitedBuddy(String userId) {
	listPage.addInvitedBuddy(userId);
    }

    public final int getMode() {
	// Always 0 for this view.
	return 0;
    }
}
