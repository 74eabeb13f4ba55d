/*
 * Shows the addresses parsed from a server reply and hands the chosen one back to a listener.
 * showResults must run before show, because it builds the form that show displays. With no matches
 * it shows a retry message, with exactly one it goes straight to that location on the main view,
 * and with several it lists each description. onCommand maps the selected item back to its
 * address, passes it to the listener, then signals completion and redraws an earlier page.
 */
import javax.microedition.lcdui.Command;

public final class AddressResultsScreen extends MenuPage {

    public Address[] addresses;

    public Form form;

    public ResultListener resultSink;

    public LabelItem messageItem;


    public AddressResultsScreen(PageStack container, MenuPage previousPage, ResultListener listener) {
    	super(container, previousPage);
        resultSink = listener;
    }

    public final void onCommand(Command command, FormItem item) {
        super.onCommand(command, item);
        if (command == Commands.selectCommand) {
            // The listing gives each address item its array index as its form key, and this lookup
            // relies on that to index addresses; the notice line is added without a key.
            final int index = form.indexOf(item);
            MenuPage returnPage = previousPage;
            if (index > -1) {
                resultSink.onResult(addresses[index]);

                // Once an address is picked, return past the page that asked for it.
                if (null != returnPage) {
                    if (null != returnPage.previousPage) {
                        returnPage = returnPage.previousPage;
                    }
                }
            }

            // onComplete runs whether or not an address was picked; with no pick, the page just
            // before this one is redrawn.
            resultSink.onComplete();
            returnPage.redraw();
        }
    }

    public final void showResults(final ServerError s) {
        ViewManager.setVisible(false);
        addresses = MainView.parseAddresses(s);
        form = new Form();
        form.defaultCommand = Commands.selectCommand;
        form.owner = this;
        form.prepare();
        addMenu(form, indexBase, this);
        if (0 == addresses.length) {
        	messageItem = new LabelItem(null, "We don't understand the address you entered. Please try again.");
            form.add(messageItem);
        } else if (1 == addresses.length) {
            mainView.showLocation(addresses[0], false);
        } else {
        	messageItem = new LabelItem(null, "We found more than one address.  Please choose one.", Resources.noticeStyle);
            form.add(messageItem, false);
            for (int i = 0; i < addresses.length; ++i) {
            	messageItem = new LabelItem(null, addresses[i].description);
                // Focus starts on the first address rather than on the notice line above it.
                if (0 == i) {
                    currentItem = messageItem;
                }
                // The key i ties this item to addresses[i] for the lookup in onCommand.
                form.add(messageItem, true, i);
            }
        }
    }


    public final void show(final ViewHost host, final int algQuality) {
        mainView.suspendRefresh();
        super.title = "";
        form.show(host, algQuality, false);
        activate();
        mainView.refresh();
    }
}
