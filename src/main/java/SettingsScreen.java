/*
 * Builds a settings menu from the four setting editors held by MainView, plus a title label and a
 * save item, and acts on the commands those items raise. onCommand checks the cases in order.
 * Leaving or saving with unsaved changes opens a confirmation. Confirm syncs the message and phone
 * settings and submits them. Cancel reverts all four settings. The invites and invisible options
 * hand their commands to their own settings, and everything else goes to MenuPage.
 */
import javax.microedition.lcdui.Command;

/**
 * Screen for changing your people settings: message, phone number, whether to
 * receive invitations and whether to be invisible.
 */
public final class SettingsScreen extends MenuPage implements
	CommandHandler {

    public Form menu;

    /**
     * Item for saving the changes.
     */
    public LabelItem saveItem;

    // ------------------------------------------------------------------------

    /**
     * @param parent
     *            managing view
     * @param loaner
     *            parent page
     */
    public SettingsScreen(PageStack parent, MenuPage loaner) {
	super(parent, loaner);
	buildUi();
    }

    /**
     * Builds the settings menu.
     */
    private void buildUi() {
	// The editors are taken from MainView's shared settings, so their values live in those
	// settings and not in this screen.
	messageEditor = MainView.messageSetting.getDetail();
	phoneEditor = MainView.phoneSetting.getDetail();
	invitesOption = MainView.invitesSetting.getDetail();
	invisibleOption = MainView.invisibleSetting.getDetail();

	// every setting offers help
	messageEditor.addCommand(Commands.helpCommand);
	phoneEditor.addCommand(Commands.helpCommand);
	invitesOption.addCommand(Commands.helpCommand);
	invisibleOption.addCommand(Commands.helpCommand);

	// save button
	saveItem = new LabelItem(null, "Save", Resources.saveIcon);
	saveItem.setDefaultCommand(Commands.saveCommand);
	saveItem.addCommand(Commands.backCommand);

	menu = new Form();
	menu.owner = this;
	addMenu(menu, indexBase, this);
	LabelItem label = new LabelItem("", "Change My Settings",
		Resources.settingsIcon);
	menu.add(label, false);
	menu.add(messageEditor);
	menu.add(phoneEditor);
	menu.add(invitesOption);
	menu.add(invisibleOption);
	currentItem = messageEditor;
	menu.add(saveItem);
	showHelpText("This screen allows you to change the message that your "
		+ "people can see, your cell phone number (which they will "
		+ "also see), whether you want to receive new invitations, "
		+ "and whether you want to make yourself invisible to your "
		+ "people.  Remember that you have to save any changes that "
		+ "you make.  You may also cancel all changes and leave them "
		+ "as they were before you entered this screen.");
    }

    // ------------------------------------------------------------------------

    public final void onCommand(Command c, FormItem form) {

	// set it up
	this.currentItem = form;

	// leaving with unsaved changes asks for confirmation first
	if (((Commands.backCommand == c || c == Commands.saveCommand) && menu
		.containsItem(form))
		|| (Commands.selectCommand == c && isSelected(form))) {
	    // If any of the four settings has changed, the user must confirm first, and the command
	    // does not reach the superclass.
	    if (MainView.messageSetting.isNameChanged()
		    || MainView.phoneSetting.isNameChanged()
		    || MainView.invitesSetting.isNameChanged()
		    || MainView.invisibleSetting.isNameChanged()) {
		confirm(c, form, "To save your changes, select 'Confirm' on the menu below.", true, true);
		return;
	    } else if (c == Commands.saveCommand) {
		// With nothing changed, save acts like back and just leaves the screen.
		c = Commands.backCommand;
	    }
	} else if (c == Commands.confirmCommand) {
	    // all is well, try saving it
	    MainView.messageSetting.syncName();
	    MainView.phoneSetting.syncName();
	    ViewManager.showStatus("Updating people settings...");
	    ViewManager.setVisible(true);
	    // Submitting happens after the status is shown, so the status is visible while the update
	    // runs.
	    display.submit();

	    // If the confirm did not come from a selected item, the previous page is redrawn and the
	    // command ends here; otherwise it goes on to the superclass as a select.
	    if (!isSelected(form)) {
		previousPage.redraw();
		return;
	    }
	    c = Commands.selectCommand;
	} else if (c == Commands.cancelCommand) {
	    MainView.messageSetting.revertName();
	    MainView.phoneSetting.revertName();
            MainView.invitesSetting.revertName();
            MainView.invisibleSetting.revertName();

	    if (!isSelected(form)) {
		previousPage.redraw();
		return;
	    }
	    c = Commands.selectCommand;
	} else if (form == invitesOption) {
	    // Commands from the invites and invisible options are handled by their settings and never
	    // reach the superclass.
	    MainView.invitesSetting.handleCommand(c);
	    return;
	} else if (form == invisibleOption) {
	    MainView.invisibleSetting.handleCommand(c);
	    return;
	}

	super.onCommand(c, form);
    }

    // ------------------------------------------------------------------------

    /**
     * Shows this screen with the given data at the given index.
     * 
     * @param data
     *            data for the menu
     * @param index
     *            index in the menu
     */
    public final void show(ViewHost data, int index) {
	// The title is cleared on both this page and its stack before the menu shows the data.
	super.title = "";
	pageStack.setTitle("");
	menu.show(data, index);
	activate();
    }

    public final boolean containsItem(FormItem item) {
	// menu is assigned only in buildUi, so this check covers any call made before buildUi has run.
	if (menu == null) {
	    return false;
	}
	return menu.containsItem(item);
    }
    
    public FormItem messageEditor;
    public FormItem phoneEditor;
    public FormItem invitesOption;
    public FormItem invisibleOption;
}
