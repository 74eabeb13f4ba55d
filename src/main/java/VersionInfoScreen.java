/*
 * Builds an about screen: a Form holding one LabelItem whose text is assembled from fixed build
 * strings, the server base URL, any newer-version notice and any recorded error info. The
 * constructor runs initialize to create the label and Form, and show rebuilds the text before
 * displaying the Form and calling activate, so each visit shows current state.
 */
import javax.microedition.lcdui.Command;

public final class VersionInfoScreen extends MenuPage {

    public Form itemList;
    public LabelItem infoItem;

    /**
     * Creates an VersionInfoScreen
     */
    public VersionInfoScreen(PageStack controller, MenuPage pred) {
        super(controller, pred);
        initialize();
    }



    public final void show(ViewHost view, int targetCommand) {
        updateInfoText();
        itemList.show(view, targetCommand);
        activate();
    }



    public final void onCommand(Command c, FormItem target) {
        super.onCommand(c, target);
    }



    private void updateInfoText() {
        // The base URL is read on every call, so a changed server shows up the next time the
        // screen opens.
        final String[] tmpStrings = {"3.1.4", "20-July-2009 13:44", "Nokia_Series60E3FP1_en_US_uns", ServerRequest.getBaseUrl()};
        StringBuffer tmpBuffer = new StringBuffer();
        tmpBuffer.append(MessageFormatter.format(1, tmpStrings));
        if (MainView.hasNewerVersion()) {
            final String newestVersion = MainView.getNewestVersion();
            tmpBuffer.append("\n\n");
            tmpBuffer.append("Newest Version: ");
            tmpBuffer.append(newestVersion);
            tmpBuffer.append("");
        }
        tmpBuffer.append("\nThis application is powered by Northwind Mobile Inc., which is solely responsible for application service.  ");
        tmpBuffer.append("\n\nPatent 7,071,842");
        // Error info is appended only when non-empty, so normally the text ends with the patent
        // line.
        if (MainView.errorInfo.length() > 0) {
            tmpBuffer.append("\nError Info: \n").append(MainView.errorInfo);
        }
        infoItem.setText(tmpBuffer.toString());
    }



    /**
     * Returns true if this group contains the given item as a direct descendant or somewhere in its descendant tree.
     * @param item     Item to search for.
     * @return True if item is contained.
     */
    public final boolean containsItem (final FormItem item) {
        // itemList is null until initialize assigns it; until then only the parent's result
        // counts.
        boolean result = super.containsItem(item);
        if (itemList != null) {
            result = result || itemList.containsItem(item);
        }
        return result;
    }



    private void initialize() {
        // infoItem must exist before updateInfoText runs, since that method writes into it.
        infoItem = new LabelItem(null, "", Resources.aboutLabel);
        updateInfoText();
        infoItem.addCommand(Commands.backCommand);
        infoItem.addCommand(Commands.helpCommand);
        itemList = new Form();
        // ViewHost delivers an item's commands to item.handler or else form.owner, so this routes
        // the label's Back and Help commands to this page's onCommand.
        itemList.owner = this;
        itemList.add(infoItem);
        showHelpText("This screen contains information that will be helpful if you need application support or are trying to decide if you need to upgrade.");
        formFlags = Form.SCROLLBAR;
    }




}
