/*
 * Runs the "My Radar" front page: it lists the latest scan of the user's favorites near the
 * current location, offers category items and a keyword search, and routes commands to the about,
 * edit-alerts and results pages. refresh rebuilds radarForm from searchResults and App.favorites,
 * and show calls it only while needsRefresh is set. Scan, geocode and error replies arrive in
 * handleReply; scan replies go through showScan, which stores a new Looklists, sets needsRefresh
 * and redraws only if this page is on screen. onPause sets pendingFavorites, so the next show
 * starts a fresh favorites scan first.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class AlertFrontPage extends MenuPage implements ResultListener, ReplyHandler {
	public Form radarForm;
	public AboutScreen aboutScreen;
	public FavoriteResultsPage resultsPage;
	public EditAlertsScreen editAlertsScreen;
	public MessagePage gpsNotes;
	private LabelItem choosePrompt;
	public LabelItem optionsMenu;
	public Image icon;
	public LocationScreen statusPanel;
	public AddressResultsScreen resultsPanel;
	public Looklists searchResults;
	public CommandGroup menuCommands;
	public boolean needsRefresh;
	  private boolean pendingFavorites;
	  public int keywordIndex;
	  public Detail keywordField;
	  
	  /**
	   * keywordIndex -1 means no saved focus position, and needsRefresh starts true so the first
	   * show builds the form.
	   */
	  public AlertFrontPage(PageStack gui, MenuPage parent)
	  {
	    super(gui, parent);
	    this.needsRefresh = true;
	    this.pendingFavorites = false;
	    this.keywordIndex = -1;
	    buildUi();
	  }
	  
	  private void buildUi()
	  {
	    // formFlags is the base flag word for the Forms built here. refresh ORs further
	    // bits into it.
	    this.formFlags = 533L;
	    this.menuTitle = "My Radar";
	    this.aboutScreen = new AboutScreen(this.pageStack, this);
	    
	    new FormItemPage(this.pageStack, this);
	    new Command("Geo Info", 8, 9);
		    
	    this.statusPanel = new LocationScreen(this.pageStack, this, this);
	    
	    // This Form is a placeholder: refresh replaces radarForm with a new Form every time it
	    // runs.
	    this.radarForm = new Form(this.formFlags);
	    this.choosePrompt = new BasePanel("Choose favorites now", this.icon, Resources.favoritesIcon);
	    this.choosePrompt.setDefaultCommand(Commands.searchCommand);
	    this.menuCommands = new CommandGroup(10);
	    this.optionsMenu = new LabelItem(null, "Options", Resources.actionIcon);
	    this.optionsMenu.setDefaultCommand(Commands.searchCommand);
	    this.optionsMenu.addCommand(Commands.backCommand);
	    StringBuffer helpText = new StringBuffer();
	    // The favorites limit is written into the help text, so a limit of 5 reads "scans for the
	    // latest 5 favorites".
	    String str = Integer.toString(App.MAX_FAVORITES);
	    helpText.append("This screen alerts you to nearby places. The application remembers and periodically scans for the latest ");
	    helpText.append(str);
	    helpText.append(" favorites you have selected using 'Explore the Area'.");
	    helpText.append(" ");
	    helpText.append("<b>GPS Notes</b>");
	    helpText.append("GPS usually doesn't work indoors. Even outdoors, it can take several minutes to get a \"fix\" on your location. The GPS icon on the 'Home' screen shows the status:");
	    helpText.append("\n\n  Green - GPS fix OK.");
	    helpText.append("\n  Yellow - still trying to get GPS signal.");
	    helpText.append("\n  Red - GPS is turned off.");
	    helpText.append("\n  Gray - Your phone isn't GPS-capable.");
	    
	    showHelpText(helpText.toString());
	    // gpsNotes gets its text only in onResult, when no location came back.
	    this.gpsNotes = new MessagePage(this.pageStack, this);
	   
	    this.resultsPanel = new AddressResultsScreen(this.pageStack, this.statusPanel, this);
	    this.keywordField = new Detail(null, "", 20, 0);
	    // refresh adds this field to radarForm under index -2, and onCommand tests for that index
	    // to start a keyword search.
	    this.keywordField.addCommand(Commands.searchCommand);
	  }
	  
	  public final void onCommand(Command command, FormItem item)
	  {
	    // Both pages are looked up from the container on the first command and kept; the branches
	    // below set their previousPage and searchTitle.
	    if (this.resultsPage == null){
	      this.resultsPage = this.mainView.container.radarTab;
	    }
	    if (this.editAlertsScreen == null){
	      this.editAlertsScreen = this.mainView.container.alertsTab;
	    }
	   
	    super.onCommand(command, item);
	    // The parent handles the command first, and nothing more happens while the page is busy or
	    // closing.
	    if ((!this.busy) && (!this.closing))
	    {
	      App.log("AlertFrontPage.commandAction peeps, item: " + item.toString() + ", command: " + command.getLabel());
	      if (Commands.refreshCommand == command)
	      {
	        showFavorites();
	        return;
	      }
	      if (Commands.aboutCommand.equals(command))
	      {
	        this.aboutScreen.previousPage = this;
	        this.aboutScreen.redraw();
	        return;
	      }
	      if (Commands.editAlertsCommand.equals(command))
	      {
	        this.editAlertsScreen.previousPage = this;
	        this.editAlertsScreen.redraw();
	        return;
	      }
	      // indexOf gives the index the item was added with: -2 for the keyword field, and from
	      // zero up for result items.
	      if (this.radarForm.containsItem(item))
	      {
	        int i = this.radarForm.indexOf(item);
	        App.log("AlertFrontPage.commandAction, item reference: " + i);
	        if (-2 == i)
	        {
	          String keyword = this.keywordField.text;
	          // An empty keyword shows a message and sends no request.
	          if (keyword.length() <= 0){
	            this.mainView.showMessage("You must fill in something you want to search for.");
	            return;
	          }
	          ViewManager.showStatus("Spotting locations...");
	          ViewManager.setVisible(true);
	          this.resultsPage.searchTitle = keyword;
	          this.resultsPage.previousPage = this;
	          this.display.searchKeyword(this.mainView.currentLocation, keyword, this.menuLevel);
	        }
	        else if ((item == this.optionsMenu) && (command == Commands.searchCommand))
	        {
	          // menuCommands is rebuilt by each refresh, so the menu shows the commands that fit
	          // the current content.
	          setMenu(this.menuCommands);
	          showMenu();
	        }
	        else if ((i > -1) && (Commands.searchCommand.equals(command)))
	        {
	          App.log("AlertFrontPage.commandAction, start keyword click processing.");
	          this.currentItem = item;
	          // The focus position is saved so show can put focus back on this item after the
	          // results page returns, unless a refresh has rebuilt the form.
	          this.keywordIndex = this.mainView.mainDisplay.currentIndex();
	          ViewManager.showStatus("Spotting locations...");
	          ViewManager.setVisible(true);
	          // The code treats i as the position in the first section's items, so item i gives
	          // the category rank and title for the request.
	          Looklists.ListSection section = this.searchResults.sections[0];
	          int j = section.rank;
	          int k = section.items[i].rank;
	          String name = section.items[i].title;
	          // The section rank and the item's rank together pick the category; the choice is
	          // remembered under the item's rank and title.
	          this.display.searchCategory(this.mainView.currentLocation, j, k, this.menuLevel);
	          App.rememberChoice(k, name);
	          this.resultsPage.searchTitle = name;
	          this.resultsPage.previousPage = this;
	        } else if ((item == this.choosePrompt) && (command == Commands.searchCommand)) {
	          // The prompt opens the session screen and selects its menu entry 1, where favorites
	          // are chosen.
	          this.mainView.showDisplay(this.mainView.session.screen);
	          this.mainView.selectMenuItem(1);
	        }
	      }
	    }
	  }
	  
	  /**
	   * Handles screen-level commands: about and refresh are dealt with here, and all others go to
	   * the parent. Refresh records the selected item before starting the favorites search, so
	   * focus can go back to it when the reply arrives.
	   */
	  public final void commandAction(Command command, Displayable displayable) {
	    if (Commands.aboutCommand.equals(command))
	    {
	      this.aboutScreen.previousPage = this;
	      this.aboutScreen.redraw();
	      return;
	    }
	    if (Commands.refreshCommand == command)
	    {
	      this.currentItem = this.mainView.mainDisplay.selectedItem();
	      this.display.searchFavorites(this.mainView.currentLocation);
	      return;
	    }
	    
	    super.commandAction(command, displayable);
	  }
	  
	  public final void show(ViewHost screen, int level)
	  {
	    // A pause since the last show triggers one favorites rescan, and the flag is cleared first
	    // so only one scan starts.
	    if (this.pendingFavorites)
	    {
	      this.pendingFavorites = false;
	      showFavorites();
	    }
	    this.mainView.mainDisplay.selectedItem();
	    if (this.needsRefresh)
	    {
	      refresh();
	      // After a rebuild the saved index may point at a different item, so it is dropped.
	      this.keywordIndex = -1;
	    }
	    this.radarForm.show(this.mainView.mainDisplay, this.menuLevel, false, true);
	    this.mainView.mainDisplay.selectedItem();
	    if (this.keywordIndex > -1)
	    {
	      // Focus goes back to the item picked before a category search, but only when the form
	      // was not rebuilt.
	      this.currentItem = this.mainView.mainDisplay.itemAt(this.keywordIndex);
	    }
	    this.mainView.refresh();
	    activate();
	  }
	  
	  /**
	   * Rebuilds radarForm from scratch: title, then the scan results or the choose-favorites
	   * prompt, the keyword search when there is a single tab, and then Options.
	   */
	  public final void refresh()
	  {
	    this.needsRefresh = false;
	    // A new CommandGroup each time keeps commands from piling up across refreshes.
	    this.menuCommands = new CommandGroup(10);
	    long flags = this.formFlags;
	    // Bit 0x8 is set only while favorites exist, and WRAP is always added.
	    if (App.favorites.size() > 0)
	      flags |= 0x8;
	    else {
	    	flags &= ~0x8L;
	    }
	    this.radarForm = new Form(flags | Form.WRAP);
	    this.radarForm.owner = this;
	    addMenu(this.radarForm, this.indexBase, this);
	    
	    LabelItem titleItem = new LabelItem("", "My Radar", Resources.listIcon);
	    this.radarForm.add(titleItem, false);
	    int i;
	    if ((this.searchResults != null) && (this.searchResults.sections[0].items.length >= 1))
	    {
	      this.menuCommands.add(Commands.refreshCommand);
	      this.menuCommands.add(Commands.editAlertsCommand);
	      // size() before adding the results is the index of the first result, so focus starts on
	      // it.
	      i = this.radarForm.size();
	      addResults(this.searchResults, this.radarForm);
	      setCurrentItem(null);
	      this.savedFocusIndex = i;
	    }
	    else
	    {
	      // With no results the prompt stands in for them; the edit command is attached only while
	      // favorites exist and removed once the list is empty.
	      this.radarForm.add(this.choosePrompt, true);
	      if (App.favorites.size() > 0)
	      {
	        this.menuCommands.add(Commands.refreshCommand);
	        this.menuCommands.add(Commands.editAlertsCommand);
	        this.choosePrompt.addCommand(Commands.editAlertsCommand);
	      }
	      else
	      {
	        this.choosePrompt.removeCommand(Commands.editAlertsCommand);
	      }
	    }
	    // The keyword search row appears only when the main view has exactly one tab.
	    if (1 == this.mainView.tabCount())
	    {
	    	LabelItem searchLabel = new LabelItem("", "Find something specific:", Resources.searchIcon);
	    	this.radarForm.add(searchLabel, false);
	    	this.radarForm.add(this.keywordField, true, -2);
	    }
	    this.radarForm.add(this.optionsMenu);
	    this.menuCommands.add(Commands.helpCommand);
	    this.menuCommands.add(Commands.exitCommand);
	    if (!App.isLoggedIn())
	    {
	      ViewManager.showStatus("Logging in...");
	      ViewManager.setVisible(true);
	      // Not logged in yet: needsRefresh is set again so the next show rebuilds the form after
	      // login.
	      this.needsRefresh = true;
	    }
	  }
	  
	  /**
	   * Handles a picked location: null opens the GPS notes, a place with coordinates is shown at
	   * once, and any other place is sent for geocoding.
	   */
	  public final void onResult(Place address)
	  {
	    this.pageStack.currentPage = this;
	    if (address == null)
	    {
	      this.gpsNotes.showText("<b>GPS Notes</b>GPS usually doesn't work indoors. Even outdoors, it can take several minutes to get a \"fix\" on your location. The GPS icon on the 'Home' screen shows the status:\n\n  Green - GPS fix OK.\n  Yellow - still trying to get GPS signal.\n  Red - GPS is turned off.\n  Gray - Your phone isn't GPS-capable.");
	      
	      this.gpsNotes.redraw();
	    }
	    else if (address.hasCoordinates())
	    {
	      this.mainView.showAddress(address, false);
	      this.needsRefresh = true;
	    }
	    else
	    {
	      // The geocode reply comes back through handleReply as K_GEOCODE, which fills in the
	      // coordinates.
	      this.display.geocode(this, address);
	    }
	  }
	  
	  public final void onComplete()
	  {
	  }
	  
	  /**
	   * Applies a scan reply: the first two doubles in the reply are latitude and longitude.
	   */
	  public final void showScan(ListEntry entry)
	  {
	    this.title = "";
	    DataReader reader;
	    double d1 = (reader = entry.tokens).nextDouble();
	    double d2 = reader.nextDouble();
	    // The coordinates are copied only when the reply belongs to the very same Place object as
	    // the current location.
	    if (this.mainView.currentLocation == entry.item)
	    {
	      Place location = this.mainView.currentLocation;
	      location.latitude = d1;
	      location.longitude = d2;
	    }
	    this.searchResults = new Looklists(entry, true, "");
	    this.currentItem = null;
	    // Until the app is ready the container shows the results itself; after that the front page
	    // refresh builds them.
	    if (!App.isReady()) {
	      this.mainView.container.showResults(entry, false);
	    } else {
	      this.mainView.container.frontPage.refresh();
	    }
	    this.needsRefresh = true;
	    int state;
	    // Redraw only when the display is at this page's level, this page is current and the main
	    // display is on screen; otherwise needsRefresh leaves the rebuild to the next show.
	    if (((state = this.mainView.mainDisplay.getLevel()) == this.menuLevel) && (this.pageStack.currentPage == this) && (DisplayUtil.getCurrent(this.mainView.display) == this.mainView.mainDisplay))
	    {
	      redraw();
	      // At the home level the view jumps to its first item instead of a plain refresh.
	      if (state == MainView.HOME_LEVEL) {
	        this.mainView.showFirst();
	      } else {
	        this.mainView.refresh();
	      }
	    }
	    // The status indicator is hidden on every path, including when nothing was redrawn.
	    ViewManager.setVisible(false);
	  }
	  
	  private static void addResults(Looklists results, Form form)
	  {
	    results.buildResults(form, true, true, false, Commands.searchCommand);
	  }
	  
	  public final void onResume() {
	    this.needsRefresh = true;
	  }
	  
	  /**
	   * The rescan waits until the next show rather than running now.
	   */
	  public final void onPause() {
	    this.pendingFavorites = true;
	  }
	  
	  /**
	   * Starts a favorites scan whose reply comes back through handleReply. With no favorites it
	   * clears the old results and redraws, so refresh shows the choose-favorites prompt.
	   */
	  public final void showFavorites()
	  {
	    if (App.favorites.size() > 0)
	    {
	      this.currentItem = this.mainView.mainDisplay.selectedItem();
	      ViewManager.showStatus("Spotting favorites...");
	      ViewManager.setVisible(true);
	      this.display.searchFavorites(this.mainView.currentLocation);
	    }
	    else
	    {
	      this.searchResults = null;
	      this.needsRefresh = true;
	      redraw();
	    }
	  }
	  
	  /**
	   * Handles replies by kind: failures, geocode results and combined scan results. Replies with
	   * any other name are ignored.
	   */
	  public final void handleReply(ListEntry entry)
	  {
	    if (!entry.isSuccess()) {
	      ServerError error;
	      // A bad-address error is shown in the address results panel, and the view steps back;
	      // any other error goes to the generic error display.
	      if ((error = entry.error).isBadAddress())
	      {
	        this.resultsPanel.showResults(error);
	        this.resultsPanel.redraw();
	        this.mainView.showPrevious();
	      }
	      else { 
	    	this.mainView.showError(entry.error);
	      }
	    } else if (entry.getBaseName().equals("K_GEOCODE"))
	    {
	      // A geocode reply holds an int and a string, which are skipped, then latitude and
	      // longitude.
	      ViewManager.setVisible(false);
	      DataReader reader;
	      (reader = entry.tokens).nextInt();
	      reader.nextString();
	      double d3 = reader.nextDouble();
	      double d2 = reader.nextDouble();
	      Place address = entry.item;
	      address.latitude = d3;
	      address.longitude = d2;
	      this.mainView.showAddress(address, false);
	      this.needsRefresh = true;
	      redraw();
	    }
	    else if ((entry.getBaseName().equals("K_COMBBYLATLON")) || (entry.getBaseName().equals("K_COMBBYADDRESS")))
	    {
	      StringUtil util;
	      (util = new StringUtil()).reset();
	      // Both combined scan kinds, by coordinates or by address, are applied the same way.
	      showScan(entry);
	    }
	  }
}
