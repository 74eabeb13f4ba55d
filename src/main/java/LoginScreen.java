/*
 * A page for entering a user ID and password. The fields are prefilled with saved values, or with
 * "Default" when the app uses its default login. A login command on either field or on the button
 * reads both fields and stores them on mainView. When neither is empty, it shows a status message
 * and asks display to log in, after which the previous page is redrawn.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * A page to enter login credentials.
 */
public final class LoginScreen extends MenuPage {
	public Detail userIdField;
	public Detail passwordField;
	public LabelItem loginButton;
	public Form form;
	public Command loginCommand;

	public LoginScreen(PageStack controller, MenuPage parent) {
		super(controller, parent);
		buildUi();
	}

	private void buildUi() {
		String userIdStr = App.getSavedUserId();
        String passwordStr = App.getSavedPassword();

		// Both fields show "Default", which tryLogin recognizes and replaces with fixed
		// credentials before logging in.
		if(App.isDefaultLogin() == true)
		{
			userIdStr = "Default";
            passwordStr = "Default";

		}
		
		userIdField = new Detail("User ID:", userIdStr, 20, TextField.ANY);
		passwordField = new Detail("Password:", passwordStr, 20, TextField.PASSWORD | TextField.SENSITIVE);

		/* Set up the buttons. */
		loginCommand = new Command("Login", Command.ITEM, 3);
		// The same command is attached to both text fields and the button, so login can be
		// triggered from any of them.
		userIdField.addCommand(loginCommand);
		passwordField.addCommand(loginCommand);
		loginButton = new LabelItem(null, "Login", Resources.buttonStyle);
		loginButton.setDefaultCommand(loginCommand);
	
		form = new Form(true);
		form.owner = this;
		form.prepare();
		addMenu(form, indexBase, this);
		form.add(userIdField);
		form.add(passwordField);
		form.add(loginButton);
		formFlags = Form.SCROLLBAR;
		showHelpText("Use this screen to login with your Trailfinder user ID and password.  \n\nNote: User IDs and passwords are case-sensitive (capitalization matters!).  ");
		menuTitle = "Log In";
	}
	
	public final void onCommand(Command command, FormItem item) {
		super.onCommand(command, item);
		if (command.equals(loginCommand)) {
			// The previous page is redrawn only when a login request went out; with an empty field
			// the page stays as it is.
			if (tryLogin()) previousPage.redraw();
		}
	}

	private boolean tryLogin() {
		String userId = userIdField.getText();
		String password = passwordField.getText();
		if(userId.equals("Default"))
		{
			userId = "<default-user-id>";
			password = "<default-password>";
		}
		// The credentials are stored on mainView even when a field is empty and no login follows.
		mainView.userId = userId;
		mainView.password = password;
		if (!"".equals(userId) && !"".equals(password)) {
			ViewManager.showStatus("Logging in...");
			ViewManager.setVisible(true);
			display.login(userId, password);
			return true;
		}
		return false;
	}

	public final void show(ViewHost main, int level) {
		form.show(main, level);
		activate();
	}

	public final boolean containsItem(FormItem item) {
		// Returns false while the form has not been built.
		if (form == null) {
			return false;
		}
        return form.containsItem(item);
    }
}
