/*
 * Builds the personal profile page and routes its entries to other screens. The constructor
 * creates the fixed items once. buildForm runs from show whenever needsBuild is set and adds
 * sign-up or logout first depending on App.isLoggedOut, then login, settings, version, options
 * and, when updateAvailable is set, an update entry. onCommand sets each target screen's
 * previousPage to this page before redrawing it, logs out by logging in with a fixed account, or
 * opens the update download and exits. onUpdateAvailable marks the page for a rebuild.
 */
import javax.microedition.lcdui.Command;

public final class PersonalProfileScreen extends MenuPage {
    
    public MainContainer navigation;

    public boolean reloadPending = true;

    public boolean updateAvailable = false;

    public boolean needsBuild = true;

    public BasePanel loginItem;
    public BasePanel logoutItem;
    public BasePanel signUpItem;
    public BasePanel versionItem;
    public BasePanel settingsItem;
    private BasePanel updateAvailableItem;

    public LabelItem optionsMenu;
    public CommandGroup menuItems;

    private Command updateCommand;

    public Form form;


    public PersonalProfileScreen(PageStack container, MenuPage previousPage) {
		super(container, previousPage);
        buildMenu();
    }

    private void buildMenu() {
        showHelpText("Use 'Login' to log in to an account you have created.\n\n"+
                "Use 'Sign up' if you want to create an account and save your own settings and see your friends nearby.\n\n"+
                "Use 'Settings' to control basic application functions.");
        loginItem = new BasePanel("Log In", null, Resources.linkStyle);
        // onCommand dispatches okCommand by the identity of the selected item.
        loginItem.setDefaultCommand(Commands.okCommand);

        versionItem = new BasePanel("Version Info", null, Resources.menuItemStyle);
        versionItem.setDefaultCommand(Commands.okCommand);

        // Only updateAvailableItem carries this command, and onCommand tests for it with equals.
        updateCommand = new Command("Update Application", Command.SCREEN, 1);
        settingsItem = new BasePanel("Settings", null, Resources.menuItemStyle);
        settingsItem.setDefaultCommand(Commands.okCommand);
        updateAvailableItem = new BasePanel("Update Available!", null, Resources.linkStyle);
        updateAvailableItem.setDefaultCommand(updateCommand);

        optionsMenu = new LabelItem(null, "Options", Resources.optionsStyle);
        optionsMenu.setDefaultCommand(Commands.selectCommand);
        optionsMenu.addCommand(Commands.backCommand);
        menuItems = new CommandGroup(10);
        menuItems.add(Commands.helpCommand);
        menuItems.add(Commands.exitCommand);

        menuTitle = "Personal Profile";
    }



    public final void onCommand(final Command command, final FormItem item) {
        super.onCommand(command, item);
        if (handled) return;

        // The container is read again from mainView on each command.
        navigation = mainView.mainContainer;

        setCurrentItem(item);

        if (command.equals(Commands.okCommand) && !handled) {
            if (loginItem == item) {
                // Setting previousPage first lets the login screen return here.
                navigation.loginScreen.previousPage = this;
                navigation.loginScreen.redraw();
            }

            if (logoutItem == item) {                
                String loginStatus = "Logging out...";

                // Logging out signs back in with the shared anonymous account.
                final String loginCreds = "ANONYMOUS_LOGIN_PLACEHOLDER";
                final String loginPass = "ANONYMOUS_PASSWORD_PLACEHOLDER";
                // mainView holds the new credentials before the login request starts.
                mainView.userId = loginCreds;
                mainView.password = loginPass;

                ViewManager.showStatus(loginStatus);
                ViewManager.setVisible(true);

                display.login(loginCreds, loginPass);
        	}

            if (signUpItem == item) {
                navigation.signUpScreen.previousPage = this;
                navigation.signUpScreen.redraw();
            }

            if (versionItem == item) {
                navigation.versionInfoScreen.previousPage = this;
                navigation.versionInfoScreen.redraw();
            }

            if (settingsItem == item) {
                navigation.settingsTab.previousPage = this;
                navigation.settingsTab.redraw();
            }        
        } else if (command.equals(updateCommand) && item.equals(updateAvailableItem)) {
            try {
                // The URL joins the server base, the phone path, the build name and ".jad"; after
                // the platform request the application exits.
                String url = ServerRequest.getBaseUrl() + ServerRequest.getPhonePath() + "Nokia_Series60E3FP1_en_US_uns" + ".jad";
                App.debug("SpotMeTab.commandAction: platform req URL: " + url);
                App.report("PersonalPage.commandAction: platform req URL: " + url);
                mainView.platformRequest(url);
                mainView.exit();
            }
            catch (Exception e) {
                // A failure is only logged and the application keeps running.
                App.debug("SpotMeTab.commandAction: error on App update: " + e.getMessage());
            }
        } else if (item == optionsMenu && command == Commands.selectCommand) {
            setMenu(menuItems);
            showMenu();
        }
    }


    @Override
    public final void show(final ViewHost host, final int algQuality) {
        if (needsBuild) {
            buildForm();
        }
        // reloadPending is true only on the first show, since it is cleared here and nothing in
        // this class sets it again.
        form.show(mainView.mainDisplay, this.menuLevel, reloadPending);
        reloadPending = false;
        activate();
    }


    public final void buildForm() {
        super.title = "";
        form = new Form(Form.SCROLLBAR | Form.WRAP | Form.DIVIDERS);
        form.owner = this;

       	String userName = mainView.userName;
       	if (App.isLoggedOut()) {
       		userName = "Not logged in";
       	}

       	addMenu(form, indexBase, this);
       	form.clear();
       	LabelItem title = new LabelItem("", "Personal Profile", Resources.titleStyle);
       	form.add(title, false);
       	if (App.isLoggedOut()) {
       		// A new sign-up panel is made on each build, and onCommand compares against whichever
       		// one is current.
       		signUpItem = new BasePanel("Not logged in", "Sign up", null, Resources.linkStyle);
       		signUpItem.setDefaultCommand(Commands.okCommand);
       		form.add(signUpItem);
       		form.add(loginItem);
       	currentItem = signUpItem;
       	} else {
       		// The logout panel is recreated on each build so that it shows the current user name.
       		logoutItem = new BasePanel("Logged in as: " + userName + "", "Log Out", null, Resources.linkStyle);
       		logoutItem.setDefaultCommand(Commands.okCommand);
       		form.add(logoutItem);
       		form.add(loginItem);
       		currentItem = logoutItem;
       	}
       	form.add(settingsItem);
       	form.add(versionItem);
       	form.add(optionsMenu);
        if (updateAvailable) {
            form.add(updateAvailableItem);
        }

       	// Clearing needsBuild lets later shows reuse this form until onUpdateAvailable sets the
       	// flag again.
       	needsBuild = false;
       	onDisplay(mainView.mainDisplay, menuLevel);
    }


    public final boolean containsItem(final FormItem option) {
        if (null != form) {
            // An item belongs here if it is in the form or among the parent's items.
            return form.containsItem(option) || super.containsItem(option);
        }
        return super.containsItem(option);
    }



    public final void onUpdateAvailable() {
        if (MainView.hasNewerVersion()) {
            updateAvailable = true;
            needsBuild = true;
            // The page is redrawn only when it is at the display's current level and on top of its
            // stack; otherwise the rebuild waits for the next show.
            if ((mainView.mainDisplay.getLevel() == this.menuLevel) && (this.pageStack.currentPage == this)) {
                this.redraw();
            }
        }
    }


}
