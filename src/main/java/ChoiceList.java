import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Screen showing a ChoiceModel of the given {@link ChoiceList#mode mode} as a
 * list. In radio and check modes the items show icons.
 */
public final class ChoiceList extends BaseForm {

    private ChoiceModel model;

    /**
     * mode: 3=list, 1=radio, 2=check
     */
    public int mode;

    /**
     * Default command to use in LIST (3) mode.
     */
    private Command defaultCommand = selectCommand;
    /**
     * Static, so it is set during class initialization, and defaultCommand above already holds it
     * for every new instance even though it is declared later.
     */
    public static final Command selectCommand = new Command("Select",
	    Command.ITEM, 3);

    /**
     * Construct an empty choice of the given mode and style.
     */
    public ChoiceList(String titleString, int mode, Style theme) {
	// Starts with no options; in list mode the default command appears only when the first option
	// is appended.
	this(titleString, mode, new String[0], new Image[0], theme);
    }

    /**
     * @param label
     *            title text
     * @param mode
     *            mode: 3=list, 1=radio, 2=check
     * @param choices
     *            item texts
     * @param images
     *            item images
     * @param theme
     *            style
     */
    private ChoiceList(String label, int mode, String[] choices,
	    Image[] images, Style theme) {
	// The mode reaches ChoiceModel.create before the check in the core constructor runs.
	this(label, mode, ChoiceModel.create(choices, images, mode, theme), theme);
    }

    /**
     * Core method, shared by private constructors.
     */
    private ChoiceList(String label, int mode, CheckableItem[] options,
	    Style theme) {
	super(label, theme, false);
	// Any mode other than 1, 2 or 3 is refused here, before the model is built.
	if (mode != 1 && mode != 2
		&& mode != 3) {
	    throw new IllegalArgumentException();
	}
	this.mode = mode;

	model = new ChoiceModel(null, this.mode, options, theme,
		true);
	model.wrap = true;
	model.owner = this;
	model.focusable = true;

	body = model;
    }

    // ------------------------------------------------------------------------

    /**
     * Create and append a new option with the default style.
     */
    public final int append(String text, Image icon) {
	return append(text, icon, null);
    }

    /**
     * Create and append a new option with the given style.
     */
    private int append(String label, Image icon, Style style) {
	return insertItem(new CheckableItem(label, icon, mode, style));
    }

    /**
     * Adds an option to the model. After a successful add, a list shows its
     * default command; other modes focus the model.
     * 
     * @return result code of the model
     */
    private int insertItem(CheckableItem item) {
	int i;
	// Only a result of 0 counts as success; any other code is returned unchanged, with no command
	// added and no change of focus.
	if ((i = model.add(item)) == 0) {
	    // A list whose default command was removed or set to null focuses the model instead.
	    if (mode == 3 && defaultCommand != null) {
		addCommand(defaultCommand);
	    } else {
		focusItem(model.rootItem, model);
	    }
	}
	return i;
    }

    /**
     * Returns the index of the selected option.
     */
    public final int getSelectedIndex() {
	return model.getSelectedIndex();
    }

    public final void removeCommand(Command c) {
	if (c == defaultCommand) {
	    defaultCommand = null;
	}
	super.removeCommand(c);
    }

    // ------------------------------------------------------------------------

    /**
     * Replaces the command used to select an option in list mode. Other modes
     * ignore the call.
     */
    public final void setSelectCommand(Command select) {
	if (mode == 3) {
	    if (defaultCommand != null) {
		// Goes to the superclass directly; the override would only clear defaultCommand, which is
		// reassigned on the next line anyway.
		super.removeCommand(defaultCommand);
	    }
	    defaultCommand = select;
	    // With no options the command is only remembered; insertItem adds it once the first option
	    // arrives.
	    if (model.size() > 0) {
		if (select != null) {
		    addCommand(select);
		}
	    }
	    model.defaultCommand = select;
	}
    }

    // ------------------------------------------------------------------------

    /**
     * Type name of this screen.
     */
    public final String getUiType() {
	return "list";
    }
}
