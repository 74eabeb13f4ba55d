/*
 * Builds the main menu form: a logo, a status panel showing the current location name with a
 * GPS-state icon, and a panel for each menu label from mainView. Icons load at construction, and
 * initMenuItems must fill the panel array before buildMenu reads it. The use*Icon methods swap the
 * status icon and refresh its text. A select on a panel passes its form index to
 * mainView.selectMenuItem.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Main menu with the logo, the current location item and the menu entries.
 */
public final class MenuScreen extends MenuPage {
	private BasePanel[] menuItems;
	public String[] menuLabels;
	public Image gpsRedIcon;
	public Image gpsYellowIcon;
	public Image gpsGreenIcon;
	public Image currentIcon;
	
	/** The form that renders this menu. */

	public AboutScreen aboutScreen;

	public MenuScreen(PageStack main, MenuPage parent) {
		super(main, parent);
		loadResources();
	}

	private void loadResources() {
		showHelpText(MessageFormatter.format(2, new String[] { "Trailfinder"}));
    	aboutScreen = new AboutScreen(pageStack, null); /* no parent */
    	menuLabels = mainView.menuLabels;
    	menuItems = new BasePanel[menuLabels.length];
    	// If any icon file fails to load, all three colored icons are replaced by blank 19x15
    	// images.
    	try {
    		gpsRedIcon = Image.createImage("/GpsRed.png");
    		gpsYellowIcon = Image.createImage("/GpsYellow.png");
    		gpsGreenIcon = Image.createImage("/GpsGreen.png");
    		Image gpsGrayIcon = Image.createImage("/GpsGray.png");
    	}
    	catch (Exception t) {
    		try {
        		gpsRedIcon = Image.createImage(19, 15);
        		gpsYellowIcon = Image.createImage(19, 15);
        		gpsGreenIcon = Image.createImage(19, 15);
        		Image gpsGrayIcon = Image.createImage(19, 15);
    		} catch (Exception tt) {}
    	}
    	currentIcon = gpsRedIcon; // start red
	}

	private BasePanel statusItem;

	public final void initMenuItems() {
		// A panel that fails to build is logged, and its slot is left null.
		for (int i = 0; i < menuItems.length; i++) {			
			try {
				menuItems[i] = new BasePanel(
						menuLabels[i],
						mainView.menuEntries[i].icon,
						Resources.menuItemStyle);
				App.log("MainView.initApp menuItems initialized, item: "  + i
						+ ", icon index: " +  mainView.menuEntries[i].rank);
			} catch (Exception e) {
				System.err.println( "There was a problem loading the menu images." + e );
				e.printStackTrace(); 
			}
		}
		
		buildMenu(mainView.currentLocation);
	}
	
	public final void onCommand(Command comm, FormItem item) {
		super.onCommand(comm, item);
		// Commands other than the base handling are ignored while busy.
		if (busy) return;
		if (Commands.aboutCommand == comm) {
			aboutScreen.redraw();
			return;
		}
		// Items that are not on the current menu form are ignored.
		if( !menuForm.containsItem(item) ) return;
		if (comm.equals(Commands.selectCommand)) {
			setCurrentItem(item);
			int menuItemIndex = menuForm.indexOf(item);
			// the location status item at index 0 opens entry 2
			if (menuItemIndex == 0) menuItemIndex = 2;
			mainView.selectMenuItem(menuItemIndex);
		}
	}
	
	public final void show(ViewHost main, int level) {
		menuForm.show(mainView.mainDisplay, menuLevel);
		activate();
	}
	
	public final synchronized void buildMenu(Place myLocation) {
        // Each call replaces the previous form, so items and commands are attached afresh.
        menuForm = new Form();
        menuForm.owner = this;
		
		ImageItem logoItem = new ImageItem("",
						      logoImage,
						      3,
						      "Trailfinder",
						      Resources.titleStyle);
		menuForm.add(logoItem, false);
		String locationStr = "";
		if (myLocation != null) {
			locationStr = myLocation.name;
		}
		statusItem = new BasePanel(" I'm @: " + locationStr,
				currentIcon,
				Resources.statusStyle);
		statusItem.setDefaultCommand(Commands.selectCommand);
		statusItem.addCommand(Commands.exitCommand);
		statusItem.addCommand(Commands.aboutCommand);
		statusItem.addCommand(Commands.helpCommand);
		// The status panel takes position 0, and the loop below starts at 1, so menuItems[0] is
		// never added to the form.
		menuForm.add(statusItem, false, 0);
		for (int i = 1; i < menuItems.length; i++) {
			BasePanel item = menuItems[i];
			item.setDefaultCommand(Commands.selectCommand);
			item.addCommand(Commands.exitCommand);
			item.addCommand(Commands.aboutCommand);
			item.addCommand(Commands.helpCommand);
			// "Explore the Area" is left off the menu when the mode is 1.
			if (!item.text.equals("Explore the Area") || mainView.getMode() != 1 )
				menuForm.add(item, false, i);
		}
	}

	public final void useRedIcon() {
		currentIcon = gpsRedIcon;
		refreshStatusIcon();
	}

	public final void useYellowIcon() {
		currentIcon = gpsYellowIcon;
		refreshStatusIcon();
	}

	public final void useGreenIcon() {
		currentIcon = gpsGreenIcon;
		refreshStatusIcon();
	}
		
	private void refreshStatusIcon() {
		// Before buildMenu runs, statusItem is null, so only currentIcon changes and the next
		// build picks it up.
		if (statusItem != null) {
			statusItem.setIcon(currentIcon);
			statusItem.setText(" I'm @: " + mainView.currentLocation.name);
		}
	}
}
