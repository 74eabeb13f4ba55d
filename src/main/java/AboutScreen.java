/*
 * Builds an about page: a form holding a header, the about text and a terms link, registered
 * through addMenu at indexBase. A disclaimer page is filled during construction and is only
 * redrawn when the terms link receives the select command. Showing delegates to the form, then
 * activates this page.
 */
import javax.microedition.lcdui.Command;

public final class AboutScreen extends MenuPage {
    public AboutScreen(PageStack pManager, MenuPage pParent) {
        super(pManager, pParent);
        buildUi();
    } //constructor

    private void buildUi() {
        title = "About";
        StringBuffer text;
        text = new StringBuffer("Enjoy the easiest, most powerful people & places spotter!\n\nNOTES:  ");
        text.append("This application is powered by Brightpath LLC, which is solely responsible for application service.   ");
        text.append("Contact us at support@brightpath.example.\n\nApplication version: 3.1.4\n\nUS Patent 7,071,842");
        String aboutString = text.toString();
        aboutText = new LabelItem(null, aboutString, Resources.textStyle);
        aboutText.addCommand(Commands.backCommand);
        termsLink = new LabelItem(null, "Terms and Conditions", Resources.linkStyle);
        termsLink.setDefaultCommand(Commands.selectCommand);
        termsLink.addCommand(Commands.backCommand);

        menu = new Form();
        // The owner is set before addMenu, so the form already points back to this page when it is
        // registered.
        menu.owner = this;
        addMenu(menu, indexBase, this);
        LabelItem header;
        header = new LabelItem(null, "About ", Resources.titleStyle);
        menu.add(header, false);

        // Focus starts on the about text, not the header.
        currentItem = aboutText;

        menu.add(aboutText);
        menu.add(termsLink);

        // The disclaimer text is set once here; selecting the link only redraws this page.
        disclaimerForm = new MessagePage(pageStack, this);
        String disclaimer =
                            "This application is intended for reference only. You assume total risk and responsbility. While the application is FREE to use and share, your wireless network may charge for data usage.\n\n";
        disclaimerForm.showText(disclaimer);
    } //buildUi

    public final void onCommand(Command command, FormItem workingItem) {
        // The superclass handles the command first, so shared commands such as back still work on
        // every item.
        super.onCommand(command, workingItem);

        if (termsLink == workingItem && Commands.selectCommand == command) {
            disclaimerForm.redraw();
        } //if
    } // onCommand

    public final void show(ViewHost showingManager, int workingIndex) {

        menu.show(showingManager, workingIndex);
        activate();
    } //show

    public Form menu;

    public LabelItem aboutText, termsLink;

    public MessagePage disclaimerForm;

    public final boolean containsItem(FormItem testItem) {
        boolean result = false;
        result = super.containsItem(testItem);

        // Without this check, a lookup before buildUi assigns menu would throw.
        if (menu != null) {
            result = result || menu.containsItem(testItem);
        } // if

        return result;
    } // containsItem
} //class AboutScreen
