import javax.microedition.lcdui.Command;

/**
 * Commands shared by the screens.
 */
public interface Commands {

    /**
     * Command used for back operations.
     */
    public static final Command backCommand = new Command("Back", Command.BACK,
	    1);

    /**
     * Back command of type SCREEN.
     */
    public static final Command backMenuCommand = new Command("Back",
	    Command.SCREEN, 1);

    /**
     * Command used for OK.
     */
    public static final Command okCommand = new Command("OK", Command.OK, 2);

    /**
     * Command used for select operation.
     */
    public static final Command selectCommand = new Command("Select",
	    Command.OK, 1);

    // ------------------------------------------------------------------------

    /**
     * Command for going home.
     */
    public static final Command homeCommand = new Command("Home",
	    Command.ITEM, 32);

    /** Command for exiting the application. */
    public static final Command exitCommand = new Command("Exit Application",
	    Command.ITEM, 33);

    /** Command used for any clear operation. */
    public static final Command clearCommand = new Command("Clear",
	    Command.ITEM, 1);

    /**
     * Command used for delete operations.
     */
    public static final Command deleteCommand = new Command("Delete",
	    Command.SCREEN, 2);

    /**
     * Command for saving.
     */
    public static final Command saveCommand = Commands.createSaveCommand();

    /**
     * Command for sending.
     */
    public static final Command sendCommand = Commands.createSendCommand();

    /**
     * Command used to search.
     */
    public static final Command searchCommand = new Command("Search",
	    Command.OK, 1);

    /**
     * Command used for showing help.
     */
    public static final Command helpCommand = new Command("Need Help?",
	    Command.HELP, 10);

    // ------------------------------------------------------------------------

    /**
     * Command used for confirming.
     */
    public static final Command confirmCommand = new Command("Confirm",
	    Command.ITEM, 1);

    /**
     * Command used for canceling.
     */
    public static final Command cancelCommand = new Command("Cancel",
	    Command.CANCEL, 10);

    // ------------------------------------------------------------------------

    /**
     * Command for answering yes.
     */
    public static final Command yesCommand = new Command("Yes", Command.ITEM, 1);

    /** Command for answering no. */
    public static final Command noCommand = new Command("No", Command.CANCEL, 10);

    // ------------------------------------------------------------------------

    /**
     * Command for setting a value.
     */
    public static final Command setCommand = Commands.createSetCommand();

    /**
     * Command for resetting.
     */
    public static final Command resetCommand = new Command("Reset",
	    Command.ITEM, 5);

    /**
     * Command for editing alerts.
     */
    public static final Command editAlertsCommand = new Command("Edit Alerts",
	    Command.ITEM, 10);

    /**
     * Command for refreshing alerts.
     */
    public static final Command refreshCommand = new Command("Refresh Alerts",
	    Command.SCREEN, 4);

    /**
     * Command for showing information about the application.
     */
    public static final Command aboutCommand = new Command("About",
	    Command.SCREEN, 5);

    /**
     * Both sort commands share type ITEM and priority 20; in lcdui a lower value ranks higher, so
     * they come after the priority 10 commands. The "(3)" is part of the label text.
     */
    public static final Command sortByDistanceCommand = new Command(
	    "Show by distance (3)", Command.ITEM, 20);
    public static final Command sortAlphaCommand = new Command(
	    "Show alphabetically (3)", Command.ITEM, 20);

    /** Command for closing a menu. */
    public static final Command closeMenuCommand = new Command(
	    "Close this Menu", Command.ITEM, 32);

    /**
     * Command that triggers no action.
     */
    public static final Command doNothingCommand = new Command("DO NOTHING",
	    Command.SCREEN, 99);

    /**
     * Like every interface field, this is implicitly public static final and is set once, when
     * Commands is initialized.
     */
    boolean enabled = createEnabled();

    // ------------------------------------------------------------------------

    /**
     * Creates the save command; the other commands created here are unused.
     */
    static Command createSaveCommand() {
	// Creates and discards two Commands; only the returned Save command is kept in saveCommand.
	new Command("Delete Message", Command.ITEM, 3);
	new Command("Delete All", Command.SCREEN, 3);
	// SCREEN priority 2, the same type and priority as deleteCommand. Handlers here compare
	// commands with ==, so use these fields rather than new commands with the same label.
	return new Command("Save", Command.SCREEN, 2);
    }

    /**
     * Creates the send command; the other command created here is unused.
     */
    static Command createSendCommand() {
	new Command("Save All", Command.SCREEN, 3);
	// Same type and priority as selectCommand and searchCommand.
	return new Command("Send", Command.OK, 1);
    }

    /**
     * Creates the set command; the other commands created here are unused.
     */
    static Command createSetCommand() {
	new Command("Details", Command.OK, 9);
	new Command("Keyword Search", Command.SCREEN, 3);
	// Shares ITEM priority 5 with resetCommand.
	return new Command("Set", Command.ITEM, 5);
    }

    /** Always returns <code>true</code>. */
    static boolean createEnabled() {
	// Always true.
	return new Boolean(true).booleanValue();
    }
}
