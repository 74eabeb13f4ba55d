/*
 * Screen logic for pages that extend this class. Each page keeps links to its PageStack, its
 * MainView and the page before it, and builds its own help page, confirmation form and optional
 * command menu. Commands arrive through onCommand, which drops a quick second press of the same
 * command and then hands the command to dispatchCommand for exit, home, crumb-trail selection,
 * confirmation answers, help and back. Subclasses draw in show(), which onDisplay calls only when
 * the display is at this page's menu level. addMenu must run before isSelected can match anything,
 * because it sets menuForm and the index range.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

// This is the base class for all screens.
public class MenuPage implements CommandHandler, CommandListener {
	public static final Command dontShowAgainCommand = new Command("Don't show again", Command.ITEM, 2);

	public static final Command[] commands = new Command[] {
		Commands.exitCommand, Commands.backCommand, Commands.aboutCommand, Commands.refreshCommand, Commands.helpCommand, Commands.okCommand, Commands.confirmCommand, Commands.cancelCommand, dontShowAgainCommand, Commands.homeCommand
	};
	public MainView mainView;
	public App display;
	public CommandHandler parentLink;
	public int menuLevel;
	public PageStack pageStack;
	public String title = "";
	public String savedTitle;
	public LabelItem helpForm;
	public LabelItem confirmItem;
	public Form helpList;
	public Form confirmForm;
	public Form helpPage;
	public boolean showingHelp = false;
	public FormItem currentItem;
	public FormItem confirmTarget;
	/**
	 * Scroll position that activate uses when no item is saved; setCurrentItem sets it to -1 so
	 * the saved item is used instead.
	 */
	public int savedFocusIndex;
	public Command pendingCommand;
	public boolean cancelFirst = false;
	public MenuPage previousPage;
	public long formFlags = Form.SCROLLBAR | Form.DIVIDERS;
	public CommandGroup commandGroup = null;
	public Command confirmYesCommand, confirmNoCommand;
	public static Image logoImage;

	/**
	 * Static, so the double-click check compares presses across all pages, not one page at a time.
	 */
	public static Command lastCommand;
	public static long lastCommandTime;

	public boolean doubleClicked = false;
	public boolean handled = false;
	public LabelItem blankItem;
	public boolean busy, waiting, closing;
	public Form currentForm;
	public Displayable savedCurrent;
	public LabelItem helpLabel;

	public MenuPage(PageStack pageStack, int formFlags)
	{
		this.pageStack = pageStack;
		this.mainView = pageStack.mainView;
		this.menuLevel = pageStack.level;
		display = mainView.app;
		this.formFlags = formFlags;

		init(title);
	}

	public MenuPage(PageStack history, MenuPage previous)
	{
		this.pageStack = history;
		this.mainView = this.pageStack.mainView;
		this.menuLevel = this.pageStack.level;
		this.display = mainView.app;
		parentLink = this;
		previousPage = previous;

		init(title);
	}

	public final void init(String title)
	{
		helpForm = new LabelItem(null, title, Resources.titleStyle);
		helpList = new Form();
		helpList.owner = this;
		helpForm.addCommand(Commands.okCommand);
		helpForm.addCommand(dontShowAgainCommand);
		helpList.add(helpForm);

		confirmItem = new LabelItem(null, "");
		confirmForm = new Form(0L);
		confirmForm.owner = this;
		confirmItem.setDefaultCommand(Commands.confirmCommand);
		confirmItem.addCommand(Commands.cancelCommand);
		confirmForm.add(confirmItem);
		try {
			// logoImage is static, so each new page loads it again; if the resource cannot be
			// loaded, a blank 100 by 16 image is used instead.
			logoImage = Image.createImage("/home_logo.png");
		} catch (Exception e) {
			try {
				logoImage = Image.createImage(100, 16);
			} catch (Exception e2) {}
		}
		helpPage = new Form(false);
		helpPage.owner = this;
		helpLabel = new LabelItem(null, "Help", Resources.headerStyle);
		blankItem = new LabelItem(null, null);
	}

	/**
	 * Empty hook: subclasses draw their content here, and onDisplay and the help-exit paths call
	 * it.
	 */
	public void show(ViewHost display, int pageHistoryLevel)
	{
	}

	public final void activate()
	{
		pageStack.currentPage = this;
		showingHelp = false;

		if (null != currentItem)
		{
			mainView.mainDisplay.setFocus(currentItem);
		} else if (savedFocusIndex > -1)
		{
			mainView.mainDisplay.scrollTo(savedFocusIndex);
		}
	}

	public final void redraw()
	{
		onDisplay(mainView.mainDisplay, menuLevel);
	}

	public final void onDisplay(ViewHost display, int menuLevel)
	{
		display.setCommandListener(this);
		pageStack.currentPage = this;
		// Draws only when the display is at this page's level, so a page behind the current one
		// does not take over the screen; the listener and current page are switched either way.
		if (display.getLevel() == menuLevel)
		{
			if (showingHelp)
			{
				showHelp(false);
			}
			else
			{
				show(display, menuLevel);
			}
			pageStack.setTitle(title);
		}
	}

	public boolean containsItem(FormItem item)
	{
		boolean subscribes = false;
		if (null != helpList)
		{
			subscribes = helpList.containsItem(item);
		}
		if (null != confirmForm)
		{
			subscribes = subscribes || confirmForm.containsItem(item);
		}
		return subscribes;
	}

	/**
	 * Example: the same command at 1000 ms and 1500 ms is 500 ms apart, under 700, so the second
	 * press is a double click. The time is updated either way, so a third press at 2100 ms also
	 * counts. A different command only records itself and returns false.
	 */
	public final boolean checkDoubleClick(Command command, FormItem item) {
		long milliseconds = System.currentTimeMillis();
		doubleClicked = false;
		handled = false;

		if (lastCommand != null && command == lastCommand) {
			if ((milliseconds - lastCommandTime) < 700) {
				doubleClicked = true;
			}
			lastCommandTime = milliseconds;
			return doubleClicked;
		}
		lastCommand = command;
		lastCommandTime = milliseconds;
		return doubleClicked;
	}

	public void onCommand(Command c, FormItem item) {
		// The second press of a fast repeat is dropped, so one double tap does not run a command
		// twice.
		if (checkDoubleClick(c, item)) {
			return;
		}
		dispatchCommand(c, item);
		return;
	}

	public final void dispatchCommand(Command c, FormItem item) {
		if (Commands.exitCommand.equals(c)) {
			mainView.prepareExit();
			confirm(Commands.exitCommand, blankItem, "\nPlease confirm you want to exit the application.", false, true);
		} else if (Commands.homeCommand == c)
		{
			mainView.restoreMenu();
			handled = true;
		} else if (isSelected(item) && Commands.selectCommand.equals(c)) {
			returnUpCrumbTrail(menuForm.indexOf(item) - indexBase);
			handled = true;
		} else {
			MenuPage prev = this;
			if (null != confirmForm && confirmForm.containsItem(item)) {
				// Are we being asked to confirm or cancel? The answer passed on below is no second
				// press, so it is not taken as a double click.
				lastCommand = null;
				if (c == confirmYesCommand) {
					// blankItem as target marks the exit confirmation set up above. Confirming it
					// ends the app instead of re-dispatching.
					if (confirmTarget == blankItem) {
						mainView.exit();
						return;
					}
					onCommand(Commands.confirmCommand, confirmTarget);
				} else if (c == confirmNoCommand) {
					// With cancelFirst the cancel is sent on to the target item; otherwise the
					// page is simply shown again.
					if (cancelFirst) {
						onCommand(Commands.cancelCommand, confirmTarget);
					} else {
						onDisplay(mainView.mainDisplay, this.menuLevel);
					}
				}
			} else if (showingHelp) {
				// While help is shown, any other command returns to the page content.
				show(mainView.mainDisplay, menuLevel);
				pageStack.setTitle(title);
			} else if (Commands.helpCommand == c)
			{
				showHelpPage();
			} else if (Commands.backCommand == c) {
				// Back pressed in the command menu only closes it, by redrawing this page.
				if (null != commandForm && commandForm.containsItem(item)) {
					prev = this;
				} else {
					if (previousPage == null) {
						if (previousPage == null) {
							mainView.restoreMenu();
						}
						return;
					}
					prev = previousPage;
				}
				prev.redraw();
			} else if (null == commandForm || !commandForm.containsItem(item) ||
				c != Commands.closeMenuCommand) {
				// Other commands are ignored here, except closeMenuCommand from the command menu,
				// which redraws this page.
				return;
			} else {
				prev = this;
				prev.redraw();
			}
		}
	}

	/**
	 * LCDUI callback for commands on the Displayable itself rather than on a FormItem. Exit goes
	 * to MainView, and any command while help is shown restores the saved title and the page.
	 */
	public void commandAction(Command c, Displayable displayable) {
		if (Commands.exitCommand.equals(c)) {
			mainView.commandAction(c, displayable);
		} else if (showingHelp) {
			pageStack.setTitle(savedTitle);
			show(mainView.mainDisplay, menuLevel);
		} else if (Commands.backMenuCommand == c) {
			if (previousPage != null) {
				previousPage.redraw();
			} 
		} else if (Commands.helpCommand == c) {
			showHelpPage();
		}
	}

	public final void showHelpText(String helpText)
	{
		helpPage.clear();
		helpPage.add(helpLabel, false);
		buildHelpPage(helpText, helpPage);
	}

	public static FormItem buildHelpPage(String helpText, Form form)
	{
		FormItem firstItem = parseHelpText(helpText, form);
		return firstItem;
	}

	public static FormItem parseHelpText(String helpText, Form form)
	{
		// The split result is read in pairs: an even slot is a tag and the next slot is its text,
		// so the array length must be even. Only an empty tag or <b> makes a label; text under any
		// other tag is dropped.
		String tokens[] = StringUtil.split(helpText);
		LabelItem label = null;
		FormItem firstItem = null;
		for (int i = 0; i < tokens.length; i += 2) {
			String token = tokens[i];
			String text = tokens[i + 1];
			label = null;
			if (token.equals("")) {
				label = new LabelItem(null, text, Resources.textStyle);
			}
			else if (token.equals("<b>")) {
				label = new LabelItem (null, text, Resources.boldStyle);
			}
			if (null != label) {
				// Only the first pair gets OK and Back, and firstItem stays null when that pair
				// had an unknown tag.
				if (i == 0)
				{
					label.setDefaultCommand(Commands.okCommand);
					label.addCommand(Commands.backCommand);
					firstItem = label;
				}
				form.add(label, false);
			}
		}
		return firstItem;
	}

	public void showHelpPage()
	{
		showHelp (true);
	}

	public final void showHelp(boolean saveTitle) {
		if (saveTitle) {
			// The title is saved only when help is first opened, so leaving help can restore it.
			savedTitle = mainView.mainDisplay.getTitle();
			pageStack.setTitle("Help");
		}
		showingHelp = true;
		helpPage.show(mainView.mainDisplay, menuLevel, false);
	}

	public final void confirm(Command pendingCommand, FormItem confirmTarget, String confirmMessage) {
		confirm(pendingCommand, confirmTarget, confirmMessage, false, true);
	}

	public final void confirm(Command pendingCommand, FormItem confirmTarget, String confirmMessage, boolean cancelFirst, boolean reverse) {
		this.cancelFirst = cancelFirst;
		this.pendingCommand = pendingCommand;
		this.confirmTarget = confirmTarget;
		// With reverse, confirmCommand and cancelCommand are the answers dispatchCommand acts on,
		// and yes and no are inserted as extra commands; otherwise the two pairs swap roles. The
		// yes answer becomes the default command.
		if (reverse) {
			confirmYesCommand = Commands.confirmCommand;
			confirmNoCommand = Commands.cancelCommand;
			confirmItem.insertCommand(Commands.yesCommand);
			confirmItem.insertCommand(Commands.noCommand);
		} else {
			confirmYesCommand = Commands.yesCommand;
			confirmNoCommand = Commands.noCommand;
			confirmItem.insertCommand(Commands.confirmCommand);
			confirmItem.insertCommand(Commands.cancelCommand);
		}
		confirmItem.setDefaultCommand(confirmYesCommand);
		confirmItem.addCommand(confirmNoCommand);
		confirmItem.setText(confirmMessage);
		confirmForm.show(mainView.mainDisplay, menuLevel);
	}

	public final void setCurrentItem(FormItem item)
	{
		this.currentItem = item;
		savedFocusIndex = -1;
	}

	public void showPrevious()
	{
		if (previousPage != null) {
			App.log("PageDisplay.showPrevious showing previous page.");
			previousPage.redraw();
		} else {
			App.log("PageDisplay.showPrevious restoring menu.");
			mainView.restoreMenu();
		}

	}

	/**
	 * -1000 means no crumb trail yet: with both fields at this value, isSelected matches no index.
	 */
	public int lastIndex = -1000;
	public int indexBase = -1000;
	public Form menuForm;
	public Form commandForm;
	public String menuTitle;

	public final int addMenu(Form menu, int baseIndex, MenuPage origin)
	{
		menuForm = menu;
		return addMenuItems(menu, baseIndex, origin);
	}


	/**
	 * Recurses to the first page before adding anything, so earlier pages add their entries first.
	 * The first page also adds a Main Menu entry, and each page other than origin adds one for its
	 * menuTitle. Every page in the chain stores the same lastIndex: called with index 0 on a chain
	 * of three pages, the calls pass 1 and 2, and the first page returns 3.
	 */
	public final int addMenuItems(Form menu, int index, MenuPage origin)
	{
		int buddyLevel = previousPage != null
						? previousPage.addMenuItems(menu, index + 1, origin)
						: index + 1;

		if (previousPage == null) {
			BasePanel option = new BasePanel("Main Menu", null, Resources.menuItemStyle);
			option.setDefaultCommand(Commands.selectCommand);
			option.addCommand(Commands.backCommand);
			menu.add(option, true, buddyLevel);
		}

		if (null == menuTitle || 0 == menuTitle.length()) {
			menuTitle = title;
		}

		BasePanel option = new BasePanel(menuTitle, null, Resources.menuItemStyle);
		if (this != origin) {
			option.setDefaultCommand(Commands.selectCommand);
			option.addCommand(Commands.backCommand);
			menu.add(option, true, index);
		}
		lastIndex = buddyLevel;
		return lastIndex;
	}


	/**
	 * Example: 2 moves back two pages and redraws that page; going past the first page restores
	 * the main menu.
	 */
	public final void returnUpCrumbTrail(int levelsAbove)
	{
		if (levelsAbove == 0) {
			redraw();
			return;
		}
		if (previousPage != null) {
			previousPage.returnUpCrumbTrail(levelsAbove - 1);
		} else {
			App.log("PageDisplay.returnUpCrumbTrail restoring menu.");
			mainView.restoreMenu();
		}
	}


	public final boolean isSelected(FormItem item)
	{
		boolean selected = false;
		if (null != menuForm && menuForm.containsItem(item)) {
			int index = menuForm.indexOf(item);
			// Valid crumb entries lie in the range (indexBase, lastIndex], which addMenu sets.
			if (index > indexBase && index <= lastIndex) {
				selected = true;
			}
		}
		return selected;
	}


	public final void setMenu(CommandGroup menu)
	{
		// Built fresh on each call: one label per command, in order, then a Close entry, which
		// dispatchCommand handles by redrawing the page.
		commandForm = new Form(Form.WRAP);
		commandForm.owner = this;
		for (int i = 0; i < menu.size; i++)
		{
			Command command = (Command)menu.get(i);
			LabelItem item = new LabelItem(null, command.getLabel());
			item.setDefaultCommand(command);
			commandForm.add(item);
		}
		LabelItem item = new LabelItem(null, "Close this Menu");
		item.setDefaultCommand(Commands.closeMenuCommand);
		commandForm.add(item);
	}


	public final void showMenu()
	{
		commandForm.show(mainView.mainDisplay, menuLevel, true);
	}

	public final void setFormFlags(long formFlags)
	{
		this.formFlags = formFlags;
	}
}
