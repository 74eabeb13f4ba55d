/*
 * Shows the user's people as a sorted list with a timestamp, or else a login or getting-started
 * prompt, followed by an Options entry that opens a command menu. New data arrives through
 * loadBuddies into newBuddies and is moved into buddies only when show runs. show then rebuilds
 * the Form through buildPage and restores focus to the last selected person. needsReload forces
 * that rebuild after local changes such as an invite or a removal. Item commands pass through
 * MenuPage.onCommand first and are then matched against this page's own commands.
 */
import java.util.Date;

import javax.microedition.lcdui.Command;

public final class PeopleListPage extends MenuPage {
	public PeopleScreen peopleScreen;
	public Buddy selectedBuddy;
	public CommandGroup buddies;
	/**
	 * Pending list from loadBuddies; show moves it into buddies and clears this field.
	 */
	public CommandGroup newBuddies;
	public Form buddyList;
	public Date lastUpdated;
	/**
	 * Sorted copy of buddies in the order the rows were added; findBuddyFor indexes it by form
	 * position.
	 */
	public Buddy[] buddyRows;
	public boolean needsReload = true;
	public Command detailsCommand;
	public Command refreshCommand;
	public Command sortCommand;
	public Command inviteCommand;
	public Command loginCommand;
	public Command signUpCommand;
	public Command settingsCommand;
	/**
	 * Form index of the first item after the header and timestamp, used to focus the prompt when
	 * the list is empty.
	 */
	public int defaultFocusIndex;
	public CommandGroup menuItems;
	public LabelItem optionsMenu;

	public PeopleListPage(PeopleScreen peopleScreen, MenuPage previous) {
		super(peopleScreen, previous);
		init(peopleScreen);
	}

	private void init(PeopleScreen peopleScreen) {
		this.peopleScreen = peopleScreen;
		
		detailsCommand = new Command("Individual details", Command.ITEM, 1);
		inviteCommand = new Command("Invite a Friend", Command.ITEM, 2);
		refreshCommand = new Command("Refresh List", Command.ITEM, 4);
		sortCommand = new Command("Sort", Command.ITEM, 6);
		loginCommand = new Command("Login", Command.ITEM, 1);
		signUpCommand = new Command("Sign up", Command.ITEM, 7);
		settingsCommand = new Command("Change My Settings", Command.ITEM, 3);
		new Command("View Messages", Command.ITEM, 5);
		// The help text is fixed, so the help page is filled once, here.
		showHelpText("This screen shows a list of your people and their distance from you.  Select someone to get more detailed info.\n\nUse 'Add' to invite another user.\n\nYou can change your own settings, such as personal message, and you can refresh the list if you don't want to wait for the periodic refresh.");

		formFlags = Form.SCROLLBAR | Form.TRACKED;
		menuTitle = "My People";
		title = "";

		optionsMenu = new LabelItem(null, "Options", Resources.menuItemStyle);
		optionsMenu.setDefaultCommand(Commands.selectCommand);
		optionsMenu.addCommand(Commands.backCommand);

		menuItems = new CommandGroup(10);
	}
	
	public final void onCommand(Command c, FormItem item) {
		super.onCommand(c, item);
		
		// Page commands are acted on only for items in the list form or the command menu, so items
		// from the help or confirmation forms go no further.
		if (buddyList.containsItem(item) ||
				(commandForm != null && commandForm.containsItem(item))) {
			currentItem = item;
			selectedBuddy = findBuddyFor(item);
			if (detailsCommand == c) {
				peopleScreen.friendScreen.previousPage = this;
				peopleScreen.friendScreen.setBuddy(selectedBuddy);
			} else if (inviteCommand == c) {
				peopleScreen.inviteScreen.previousPage = this;
				peopleScreen.inviteScreen.onDisplay(mainView.mainDisplay, menuLevel);
			} else if (refreshCommand == c) {
				selectedBuddy = findBuddyFor(item);
				display.setRefreshing(true);
			} else if (sortCommand == c) {
				// Sorts a separate array filled from the list, then passes its last entry along
				// with the array.
				Buddy[] buddies = new Buddy[this.buddies.size];
				this.buddies.copyTo(buddies);
				ShellSorter.sort(buddies);
				mainView.showSorted(mainView.sortKey, buddies[buddies.length - 1], buddies);
			} else if (settingsCommand == c) {
				peopleScreen.settingsScreen.previousPage = this;
				peopleScreen.settingsScreen.onDisplay(mainView.mainDisplay, menuLevel);
			} else if (loginCommand == c) {
				mainView.mainDisplay.setAccount(mainView.accountManager.account);
				mainView.accountManager.login();
				mainView.showDisplay(mainView.mainDisplay);
			} else if (signUpCommand == c) {
				mainView.mainDisplay.setAccount(mainView.accountManager.account);
				mainView.accountManager.signUp();
				mainView.showDisplay(mainView.mainDisplay);
			} else if (item == optionsMenu) {
				// Options rebuilds the command menu from menuItems, which buildPage filled for the
				// current state.
				if (c == Commands.selectCommand) {
					setMenu(menuItems);
					showMenu();
				}
			}
		}
	}

	public final void loadBuddies(ListEntry entry, boolean force) {
		int size = entry.tokens.size();
		newBuddies = new CommandGroup(size);
		AlertFrontPage alertPage = mainView.container.frontPage;

		for (int i = 0; i < size; i++) {
			// One Buddy per token in the entry, each built from the same ListEntry.
			Buddy b = new Buddy(entry);
			newBuddies.add(b);
		}
	
		lastUpdated = new Date((new java.util.Date().getTime()));
		
		// Redraws only if this page's level is showing: the list form if it is on screen, or else
		// the page if it is the current one.
		if (mainView.mainDisplay.getLevel() == menuLevel) {
			if (null != buddyList && buddyList.isShownOn(mainView.mainDisplay)) {
				mainView.showDisplay(mainView.mainDisplay);
				onDisplay(mainView.mainDisplay, menuLevel);
				mainView.refresh();
			} else if (pageStack.currentPage == this) {
				redraw();
			}
		}
		
		// The alert front page is redrawn only when forced and when it is the visible page at its
		// level.
		if (mainView.mainDisplay.getLevel() == alertPage.menuLevel &&
				mainView.container.currentPage == alertPage &&
				mainView.mainDisplay == DisplayUtil.getCurrent(mainView.display) &&
				force) {
			alertPage.redraw();
		}
	}

	public final void clearNewBuddies() {
		newBuddies = new CommandGroup();
	}

	public final void addInvitedBuddy(String name) {
		// The invited buddy joins the list. The reload flag makes the next show() rebuild the page.
		Buddy b = new Buddy(name, "INVITED");
		buddies.add(b);
		needsReload = true;
		peopleScreen.reloadCurrent();
	}

	public final void show(ViewHost display, int index) {
		// A pending list or needsReload forces a rebuild; otherwise the existing Form is reused.
		if (null != newBuddies || needsReload) {
			if (null != newBuddies) {
				buddies = newBuddies;
				newBuddies = null;
			}
			buddyList = buildPage();
		}

		needsReload = false;

		if (null == buddyList) {
			buddyList = buildPage();
		}
		buddyList.show(mainView.mainDisplay, menuLevel);
		// selectedBuddy is used up here, so a later show without a new selection falls back to the
		// default focus.
		focusBuddy(selectedBuddy);
		selectedBuddy = null;
		pageStack.setTitle("My People");
		mainView.refresh();
		// activate moves focus to the currentItem that focusBuddy chose.
		activate();
	}

	final private Form buildPage() {
		// menuItems is rebuilt to match the prompt or list shown this time.
		menuItems = new CommandGroup(10);
		
		Form buddyList;
		String timeStampStr = "";
		timeStampStr = StringUtil.formatDate(lastUpdated);

		// When App.isLoggedOut() is true the page shows the login prompt, so the timestamp is blank
		// then and for an empty list.
		if (App.isLoggedOut() || 0 == buddies.size) {
			timeStampStr = "";
		} else {
			timeStampStr = "Last updated on:  " + StringUtil.formatDate(lastUpdated);
		}
		
		buddyList = new Form(Form.SCROLLBAR | Form.WRAP | Form.DIVIDERS);
		buddyList.owner = this;
		// addMenu adds the crumb-trail entries before any page content, so they come first in the
		// form.
		addMenu(buddyList, indexBase, this);
		buddyList.prepare();

		buddyList.add(new LabelItem("", menuTitle, Resources.headerStyle), false);
		buddyList.add(new LabelItem(timeStampStr, null), false);
		// Set before the prompt or first row is added, so it is the index that item will take.
		defaultFocusIndex = buddyList.size();
		if (App.isLoggedOut()) {
			LabelItem labelItem = new LabelItem(null, "To see your people, you must log in.  To do that or to sign up, use the 'Personal Settings' option on the 'Home' screen.");
			labelItem.addCommand(loginCommand);
			labelItem.addCommand(signUpCommand);
			buddyList.add(labelItem);
			menuItems.add(loginCommand);
			menuItems.add(signUpCommand);
		} else {
			if (0 == buddies.size) {
				LabelItem labelItem = new LabelItem(null, "\"My People\" lets you and your friends share each other's location and status. Use the menu below to invite your friends.", Resources.tipStyle);
				labelItem.addCommand(inviteCommand);
				labelItem.addCommand(refreshCommand);
				labelItem.addCommand(settingsCommand);
				buddyList.add(labelItem);
			} else {
				BuddyComparator comparator = new BuddyComparator();
				buddyRows = new Buddy[buddies.size];
				buddies.copyTo(buddyRows);
				// Rows follow BuddyComparator order, and buddyRows keeps that order for
				// findBuddyFor.
				ShellSorter.sortWith(buddyRows, comparator);
				BasePanel labelItem;
				for (int i = 0; i < buddyRows.length; i++) {
					Buddy b = buddyRows[i];
					labelItem = b.toListItem(false);
					labelItem.setDefaultCommand(detailsCommand);
					labelItem.addCommand(inviteCommand);
					labelItem.addCommand(refreshCommand);
					labelItem.addCommand(sortCommand);
					labelItem.addCommand(settingsCommand);
					buddyList.add(labelItem, true, i);
				}
				menuItems.add(sortCommand);
			}
			menuItems.add(inviteCommand);
			menuItems.add(settingsCommand);
			menuItems.add(refreshCommand);
		}
		
		// Help and Exit are always the last two menu commands, in every state.
		menuItems.add(Commands.helpCommand);
		menuItems.add(Commands.exitCommand);
		// The Options entry is always the last item of the form.
		buddyList.add(optionsMenu);

		return buddyList;
	}

	private void focusBuddy(Buddy buddy) {
		String buddyName = buddy != null ? buddy.name : "";
		currentItem = null;

		BasePanel defaultItem = null;
		for (int i = 0; i < buddyList.size(); i++) {
			if (buddyList.get(i) instanceof BasePanel) {
				BasePanel item = (BasePanel)buddyList.get(i);
				if (defaultItem == null) {
					defaultItem = item;
				}
				// Matches by text prefix; when several rows match, the last one wins because the
				// loop keeps going.
				if (buddyName.length() > 0 && item.text.startsWith(buddyName)) {
					currentItem = item;
				}
			}
		}
		// An empty list focuses the prompt at defaultFocusIndex rather than a row.
		if (0 == buddies.size) {
			currentItem = buddyList.get(defaultFocusIndex);
		}
		// With no match, focus falls to the first BasePanel, which can be the Main Menu crumb
		// entry that addMenu added.
		if (currentItem == null && defaultItem != null) {
			currentItem = defaultItem;
			App.log("PeepsListPage.focusBuddyList focused on default item.");
		}
	}

	public final void removeBuddy(Buddy buddy)
	{
		display.updateBuddy(buddy, "Remove");
		buddies.remove(buddy);
		// The removal appears on the next show, which rebuilds the page.
		needsReload = true;
	}

	public final boolean containsItem(FormItem item)
	{
		if (null == buddyList) {
			return false;
		}
		return buddyList.containsItem(item);
	}

	final private Buddy findBuddyFor(FormItem item)
	{
		// A null item, no list, or an index outside buddyRows each give null.
		if (null == item || null == buddyList) return null;
		int itemIndex = -1;
		if (buddyList.containsItem(item)) {
			itemIndex = buddyList.indexOf(item);
		}
		if (-1 < itemIndex && null != buddyRows && buddyRows.length > itemIndex) {
			return buddyRows[itemIndex];
		}
		return null;
	}
}
