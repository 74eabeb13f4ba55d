import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * Invites a friend by user ID. Send hands the ID to App.inviteUser; the invited person then
 * appears in the people list (PeopleScreen.setStatus), and an error reply is shown by MainView.
 */
public final class InviteUserScreen extends MenuPage {

    public Form form;
    public Detail userIdField;
    public LabelItem sendButton;

    public InviteUserScreen(PageStack pageStack, MenuPage previous) {
        super(pageStack, previous);
        menuTitle = "Invite by User ID";
        showHelpText("Enter the user ID of the person you want to invite and select 'Send'.  "
                + "The person will appear in your list as invited until the invitation is accepted.\n\n"
                + "Note: User IDs are case-sensitive.");
        buildForm();
    }

    private void buildForm() {
        userIdField = new Detail("User ID:", "", 20, TextField.ANY);
        userIdField.addCommand(Commands.sendCommand);
        userIdField.addCommand(Commands.backCommand);
        userIdField.addCommand(Commands.helpCommand);

        sendButton = new LabelItem(null, "Send", Resources.buttonStyle);
        sendButton.setDefaultCommand(Commands.sendCommand);
        sendButton.addCommand(Commands.backCommand);
        sendButton.addCommand(Commands.helpCommand);

        form = new Form();
        form.owner = this;
        addMenu(form, indexBase, this);
        form.add(new LabelItem(null, "Invite by User ID", Resources.titleStyle), false);
        form.add(new LabelItem(null, "Enter the user ID of the person you want to invite:", Resources.textStyle), false);
        form.add(userIdField);
        form.add(sendButton);
        currentItem = userIdField;
    }

    /**
     * Starts a new invitation: an empty field, shown at once.
     */
    public final void begin() {
        buildForm();
        redraw();
    }

    public final void onCommand(Command command, FormItem item) {
        super.onCommand(command, item);
        if (handled || doubleClicked || !form.containsItem(item)) {
            return;
        }
        if (command == Commands.sendCommand) {
            send();
        }
    }

    /**
     * An empty ID sends nothing. Otherwise the request goes out and the people list is shown,
     * where the invited person appears once the server accepts.
     */
    private void send() {
        String userId = userIdField.getText();
        userId = userId == null ? "" : userId.trim();
        if (userId.length() == 0) {
            mainView.showMessage("Please enter the user ID of the person you want to invite.");
            return;
        }
        ViewManager.showStatus("Sending invitation...");
        ViewManager.setVisible(true);
        display.inviteUser(userId);
        pageStack.rootPage.redraw();
    }

    public final void show(ViewHost host, int level) {
        form.show(host, level);
        activate();
    }

    public final boolean containsItem(FormItem item) {
        if (form == null) {
            return super.containsItem(item);
        }
        return form.containsItem(item) || super.containsItem(item);
    }
}
