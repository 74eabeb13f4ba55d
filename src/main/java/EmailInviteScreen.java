import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * Invites a friend by e-mail. Send hands the address to App.inviteByEmail; the reply comes back
 * through PeopleScreen.showEntry to onSendResult, which shows the server's answer or error.
 */
public final class EmailInviteScreen extends MenuPage {

    public Form form;
    public Detail emailField;
    public LabelItem sendButton;

    /** The answer page shown after a reply, or null while the address is being entered. */
    public Form resultForm;
    public LabelItem resultItem;

    /** Whether the last reply was a success. */
    public boolean sent;

    public EmailInviteScreen(PageStack pageStack, MenuPage previous) {
        super(pageStack, previous);
        menuTitle = "Invite by Email";
        showHelpText("Enter your friend's email address and select 'Send'.  Your friend will get an email with "
                + "instructions on how to get onto this application.");
        buildForm();
    }

    private void buildForm() {
        emailField = new Detail("Email:", "", 64, TextField.EMAILADDR);
        emailField.addCommand(Commands.sendCommand);
        emailField.addCommand(Commands.backCommand);
        emailField.addCommand(Commands.helpCommand);

        sendButton = new LabelItem(null, "Send", Resources.buttonStyle);
        sendButton.setDefaultCommand(Commands.sendCommand);
        sendButton.addCommand(Commands.backCommand);
        sendButton.addCommand(Commands.helpCommand);

        form = new Form();
        form.owner = this;
        addMenu(form, indexBase, this);
        form.add(new LabelItem(null, "Invite by Email", Resources.titleStyle), false);
        form.add(new LabelItem(null, "Enter your friend's email address:", Resources.textStyle), false);
        form.add(emailField);
        form.add(sendButton);
        currentItem = emailField;
    }

    public final void onCommand(Command command, FormItem item) {
        boolean onResult = resultForm != null && resultForm.containsItem(item);
        super.onCommand(command, item);
        if (doubleClicked) {
            return;
        }
        if (onResult && (handled || command == Commands.backCommand)) {
            // Leaving the answer by Back or the crumb trail: the next visit starts at the form.
            resultForm = null;
            if (sent) {
                buildForm();
            }
        } else if (handled) {
            return;
        } else if (form.containsItem(item) && command == Commands.sendCommand) {
            send();
        } else if (onResult && command == Commands.okCommand) {
            closeResult();
        }
    }

    /**
     * An empty address sends nothing; the server checks the rest.
     */
    private void send() {
        String email = emailField.getText();
        email = email == null ? "" : email.trim();
        if (email.length() == 0) {
            mainView.showMessage("Please enter your friend's email address.");
            return;
        }
        ViewManager.showStatus("Sending invitation...");
        ViewManager.setVisible(true);
        display.inviteByEmail(email);
    }

    /**
     * Shows the server's answer ("Invitation sent to ...") or the error text, with OK.
     */
    public final void onSendResult(ListEntry entry) {
        ViewManager.setVisible(false);
        sent = entry.isSuccess();
        String text = sent ? entry.tokens.nextString() : MainView.errorText(entry.error);

        resultItem = new LabelItem(null, text, sent ? Resources.textStyle : Resources.noticeStyle);
        resultItem.setDefaultCommand(Commands.okCommand);
        resultItem.addCommand(Commands.backCommand);
        resultForm = new Form();
        resultForm.owner = this;
        addMenu(resultForm, indexBase, this);
        resultForm.add(new LabelItem(null, sent ? "Invitation Sent" : "Invitation Not Sent", Resources.titleStyle), false);
        resultForm.add(resultItem);
        currentItem = resultItem;
        redraw();
    }

    /**
     * After a success the people list is shown and the next invitation starts empty; after an
     * error the address can be corrected.
     */
    private void closeResult() {
        resultForm = null;
        if (sent) {
            buildForm();
            pageStack.rootPage.redraw();
        } else {
            currentItem = emailField;
            redraw();
        }
    }

    public final void show(ViewHost host, int level) {
        if (resultForm != null) {
            resultForm.show(host, level);
        } else {
            form.show(host, level);
        }
        activate();
    }

    public final boolean containsItem(FormItem item) {
        boolean mine = super.containsItem(item);
        if (form != null) {
            mine = mine || form.containsItem(item);
        }
        if (resultForm != null) {
            mine = mine || resultForm.containsItem(item);
        }
        return mine;
    }
}
