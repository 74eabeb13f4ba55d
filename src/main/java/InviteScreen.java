/*
 * A menu page that asks how to invite a person, offering a user ID option and an email option. The
 * constructor builds the form once. show displays it with the user ID option selected, and
 * onCommand sends a select on either option to the matching screen held by the owning
 * PeopleScreen.
 */
import javax.microedition.lcdui.Command;

public final class InviteScreen extends MenuPage implements CommandHandler {
	public PeopleScreen owner;
	public Form form;
	public LabelItem userIdOption;
	public LabelItem emailOption;

	public InviteScreen(PeopleScreen parent, MenuPage grandparent) {
	    super(parent, grandparent);
	    buildForm(parent);
		
	}

	private void buildForm(PeopleScreen parent) {
	    owner = parent;
	    userIdOption = new LabelItem(null, "By Trailfinder user ID ");
	    emailOption = new LabelItem(null, "By email");
	    form = new Form(Form.SCROLLBAR | Form.WRAP | Form.DIVIDERS); 
	    // With select as the default command, activating an option reaches onCommand as
	    // selectCommand.
	    form.defaultCommand = Commands.selectCommand;
	    form.owner = this;
	    form.prepare();
	    addMenu(form, indexBase, this);	   		
	    LabelItem title = new LabelItem(
			"",
			"Invite a Friend",
			Resources.titleStyle); 
	    form.add(title, false);
	    LabelItem label2 = new LabelItem(
			null,
	    	"How do you want to invite the new person?", 	
	    	Resources.textStyle); 
	    form.add(label2, false);
	    form.add(userIdOption);
	    form.add(emailOption);
	    menuTitle = "Trailfinder User ID or E-mail";
	    showHelpText("If the person you want to invite is already using this application and you know that person's Trailfinder user ID, you may use the ID.  If not, you may send your friend an email which will contain instructions on how to get onto this application.");
	}

	public final void onCommand(Command comm, FormItem item) {
	    super.onCommand(comm, item);
	    if (comm == Commands.selectCommand) {
	        if (item == userIdOption) {
	        	// The user ID path starts its screen with begin, while the email path opens its
	        	// screen on the main display at this menu level.
	        	owner.userIdInviteScreen.begin();	        	
	        }
	        else if(item ==	emailOption) {
	        	owner.emailInviteScreen.onDisplay(mainView.mainDisplay, menuLevel);
	        }
	    }
	}

	public final void show(ViewHost main, int level) {
	    title = "";
	    form.show(main, level);
	    // The default selection is set after form.show and before activate.
	    currentItem = userIdOption; // "By user ID" by default
	    activate();
	}

}
