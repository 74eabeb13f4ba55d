import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * The sign-up page of the profile: a new user ID and password sent with App.register. On
 * success App logs the new user in, and this page says so and returns to the profile; an error
 * reply is shown with the server's text.
 */
public final class SignUpScreen extends MenuPage implements ReplyHandler {

    public Form form;
    public Detail userIdField;
    public Detail passwordField;
    public LabelItem signUpButton;
    public Command signUpCommand = new Command("Sign Up", Command.ITEM, 3);

    /** The user ID of the request under way, or null. */
    public String pendingUserId;

    public SignUpScreen(PageStack pageStack, MenuPage previous) {
        super(pageStack, previous);
        menuTitle = "Sign Up";
        showHelpText(MessageFormatter.format(3, new String[] { "Trailfinder" }));
        buildForm();
    }

    private void buildForm() {
        userIdField = new Detail("User ID:", "", 20, TextField.ANY);
        passwordField = new Detail("Password:", "", 20, TextField.PASSWORD | TextField.SENSITIVE);
        // As on the login page, the command sits on both fields and on the button.
        userIdField.addCommand(signUpCommand);
        userIdField.addCommand(Commands.backCommand);
        userIdField.addCommand(Commands.helpCommand);
        passwordField.addCommand(signUpCommand);
        passwordField.addCommand(Commands.backCommand);
        passwordField.addCommand(Commands.helpCommand);

        signUpButton = new LabelItem(null, "Sign Up", Resources.buttonStyle);
        signUpButton.setDefaultCommand(signUpCommand);
        signUpButton.addCommand(Commands.backCommand);
        signUpButton.addCommand(Commands.helpCommand);

        form = new Form(true);
        form.owner = this;
        form.prepare();
        addMenu(form, indexBase, this);
        form.add(new LabelItem(null, "Sign Up", Resources.titleStyle), false);
        form.add(userIdField);
        form.add(passwordField);
        form.add(signUpButton);
        currentItem = userIdField;
    }

    public final void onCommand(Command command, FormItem item) {
        super.onCommand(command, item);
        if (handled || doubleClicked || !form.containsItem(item)) {
            return;
        }
        if (command == signUpCommand) {
            signUp();
        }
    }

    /**
     * Either field empty: a message and no request.
     */
    private void signUp() {
        String userId = userIdField.getText();
        String password = passwordField.getText();
        userId = userId == null ? "" : userId.trim();
        if (password == null) {
            password = "";
        }
        if (userId.length() == 0 || password.length() == 0) {
            mainView.showMessage("Please enter both a user ID and a password.");
            return;
        }
        pendingUserId = userId;
        ViewManager.showStatus("Signing up...");
        ViewManager.setVisible(true);
        display.register(userId, password, this);
    }

    /**
     * The K_REGISTER reply: success returns to the profile (rebuilt for the new login), an error
     * shows the server's text and keeps the fields.
     */
    public final void handleReply(ListEntry entry) {
        ViewManager.setVisible(false);
        String userId = pendingUserId;
        pendingUserId = null;
        if (!entry.isSuccess()) {
            mainView.showError(entry.error);
            return;
        }
        boolean onScreen = pageStack.currentPage == this;
        buildForm();
        if (previousPage instanceof PersonalProfileScreen) {
            ((PersonalProfileScreen) previousPage).needsBuild = true;
        }
        // Only a page still on screen hands over to the profile.
        if (onScreen && previousPage != null) {
            previousPage.redraw();
        }
        mainView.showMessage("Logged in as " + userId);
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
