/*
 * Shows one buddy's details and the actions allowed for that buddy's status. setBuddy builds a
 * form with a panel for the buddy, status, location, distance and phone rows and an Options item,
 * fills commandList with matching status-dependent commands, and displays the page. onCommand
 * handles items from the details or command form. Risky actions go through confirm first, and the
 * later confirm command is matched against pendingCommand to update the buddy's status, inform the
 * display and redraw the previous page. A call that needs the app to exit shows a separate prompt
 * form whose OK exits.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Displays information about a Buddy location.
 */
public final class PeepInfoPage extends MenuPage implements CommandHandler, Runnable
{
    /**
     * The commands are created once in initCommands and compared by identity in onCommand. The
     * numbers passed there are LCDUI priorities, which the device uses to order them.
     */
    public Command callCommand = null;
    public Command showOnMapCommand = null;
    public Command acceptCommand = null;
    public Command removeCommand = null;
    public Command declineCommand = null;
    public Command blockForeverCommand = null;
    public Command hideFromCommand = null;
    public Command geoInfoCommand = null;
    public Command undoBlockCommand = null;
    public Command unblockCommand = null;
    public Command sendMessageCommand = null;
    public Command directionsCommand = null;

    /**
     * Shared Image cache.
     */
    public IconLoader imageCache = null;

    public Form detailsForm = null;
    public Form exitPromptForm = null;

    public Buddy buddy = null;

    /**
     * The owning screen, which supplies the icon loader, the buddy list page and the options
     * screen.
     */
    public PeopleScreen peopleScreen = null;

    public LabelItem optionsItem = null;

    /**
     * Commands for the Options menu. buildBuddyForm replaces this group for each buddy, so the one
     * made in initCommands is only a starting value.
     */
    public CommandGroup commandList = null;

    public PeepInfoPage(PeopleScreen peopleScreen, MenuPage parent)
    {
        super(peopleScreen, parent);
        initCommands(peopleScreen);
    }

    /**
     * The body is empty, so running this page as a thread does nothing.
     */
    public final void run()
    {
    }

    private void initCommands(PeopleScreen peopleScreen)
    {
        this.peopleScreen = peopleScreen;
        callCommand = new Command("Call", Command.ITEM, 4);
        geoInfoCommand = new Command("Geo Info", Command.ITEM, 1);
        showOnMapCommand = new Command("Show on Map", Command.ITEM, 2);
        removeCommand = new Command("Remove ", Command.ITEM, 7);
        declineCommand = new Command("Decline Invitation", Command.ITEM, 2);
        acceptCommand = new Command("Accept Invitation", Command.ITEM, 2);
        hideFromCommand = new Command("Hide From", Command.ITEM, 6);
        blockForeverCommand = new Command("Block Forever", Command.ITEM, 8);
        unblockCommand = new Command("Unblock", Command.ITEM, 1);
        undoBlockCommand = new Command("Undo Block Forever", Command.ITEM, 2);
        sendMessageCommand = new Command("Send Message...", Command.ITEM, 5);
        directionsCommand = new Command("Directions To...", Command.ITEM, 3);
        showHelpText("This screen shows you a person's details.  Use the menu options to map the person's location, get directions, or place a phone call. You can also hide from this person (not allow this person to see where you are), remove the person from your list, or block this person permanently (remove from your list and disable further invitations).");

        // Selecting the Options item opens commandList as a menu, and Back is offered on it too.
        optionsItem = new LabelItem(null, "Options", Resources.optionsStyle);
        optionsItem.setDefaultCommand(Commands.selectCommand);
        optionsItem.addCommand(Commands.backCommand);

        commandList = new CommandGroup(10);
    }

    public final void onCommand(Command command, FormItem item)
    {
        super.onCommand(command, item);

        // && binds tighter than ||, so the command form is checked only when it exists. Items from
        // neither form reach only the exit prompt branch.
        if (detailsForm.containsItem(item)
                || commandForm != null && commandForm.containsItem(item)) {
            if (callCommand == command) {
                try {
                    // A true result means the call needs the application to exit first, so the
                    // exit prompt is shown. A failure is shown, and the page stays as it is.
                    if (mainView.platformRequest("tel:" + buddy.phone)) {
                        showExitPrompt(menuLevel);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    mainView.showMessage("The call could not be placed.");
                }
            } else if (showOnMapCommand == command) {
                mainView.showOnMap(buddy);
            } else if (acceptCommand == command) {
                confirm(command, item, MessageFormatter.format(6,
                                              new String[] {buddy.name}));
            } else if (Commands.confirmCommand == command && pendingCommand == acceptCommand) {
                buddy.setStatus("Offline");
                display.updateBuddy(buddy, "AcceptAdd");
                previousPage.redraw();
            } else if (removeCommand == command) {
                confirm(command, item, "Are you sure you want to remove "
                                       + buddy.name + " from your list?");
            } else if (declineCommand == command) {
                confirm(command, item, "Are you sure you want to reject the invitation from "
                                       + buddy.name + "?");
            } else if (Commands.confirmCommand == command && (pendingCommand == removeCommand
                    || pendingCommand == declineCommand)) {
                // Remove and decline end the same way, with the buddy taken off the list page.
                peopleScreen.listPage.removeBuddy(buddy);
                previousPage.redraw();
            } else if (hideFromCommand == command) {
                confirm(command, item, "Are you sure you want to hide from "
                                       + buddy.name + "?");
            } else if (Commands.confirmCommand == command
                    && pendingCommand == hideFromCommand) {
                buddy.setStatus("Blocked");
                display.updateBuddy(buddy, "Blocked");
                previousPage.redraw();
            } else if (blockForeverCommand == command) {
                confirm(command, item, MessageFormatter.format(4,
                                              new String[] {buddy.name}));
            } else if (Commands.confirmCommand == command
                    && pendingCommand == blockForeverCommand) {
                buddy.setStatus("Blacklisted");
                display.updateBuddy(buddy, "Blacklist");
                previousPage.redraw();
            } else if (unblockCommand == command) {
                confirm(command, item, "Are you sure you want "
                                       + buddy.name + " to see where you are?");
            } else if (Commands.confirmCommand == command
                    && pendingCommand == unblockCommand) {
                buddy.setStatus("Offline");
                display.updateBuddy(buddy, "Unblocked");
                // Unblock, and undo of a permanent block, also re-enable the display after sending
                // the update.
                display.setEnabled(true);
                previousPage.redraw();
            } else if (undoBlockCommand == command) {
                confirm(command, item, "Are you sure you want to allow "
                                       + buddy.name + " to send you an invitation again?");
            } else if (Commands.confirmCommand == command
                    && pendingCommand == undoBlockCommand) {
                buddy.setStatus("Offline");
                display.updateBuddy(buddy, "Unblacklist");
                display.setEnabled(true);
                previousPage.redraw();
            } else if (directionsCommand == command) {
                // The route runs from the current address to the buddy.
                showDirections(this.mainView.currentLocation, buddy);
            } else if (geoInfoCommand == command) {
                // The buddy becomes the options screen's content, and this page becomes its
                // previous page before it is redrawn.
                peopleScreen.optionsScreen.loadContent(buddy);
                peopleScreen.optionsScreen.previousPage = this;
                peopleScreen.optionsScreen.redraw();
            } else if (sendMessageCommand == command) {
                // no action
            } else if (item == optionsItem && command == Commands.selectCommand) {
                // The Options item opens commandList as the menu.
                setMenu(commandList);
                showMenu();
            }
        } else if (exitPromptForm != null && exitPromptForm.containsItem(item)) {
            // Only OK exits. No gets no action here beyond what super.onCommand did.
            if (Commands.okCommand == command) {
                mainView.exit();
            }
        }
    }

    public final void setBuddy(Buddy buddy)
    {
        this.buddy = buddy;
        detailsForm = buildBuddyForm(buddy);
        // The form is built before onDisplay so that show finds detailsForm set.
        onDisplay(mainView.mainDisplay, menuLevel);
    }

    public final void show(ViewHost display, int level)
    {
        pageStack.setTitle(title);
        // detailsForm is null until setBuddy runs, and then show only activates the page.
        if (detailsForm != null) {
            detailsForm.show(display, level);
        }
        activate();
    }

    private Form buildBuddyForm(Buddy buddy)
    {
        App.log("PeepInfoPage.makeBuddyInfo Buddy: " + buddy.address);
        // commandList is renewed so commands from an earlier buddy don't carry over.
        commandList = new CommandGroup(10);
        super.title = "";

        String status = buddy.status;
        String statusText = buddy.getStatusText();

        // lazy initialize the image cache
        if (imageCache == null) imageCache = peopleScreen.icons;

        // The icon is looked up by the raw status string.
        BasePanel panel = new BasePanel(buddy.name,
                                        (Image) imageCache.loadIcon(buddy.status), Resources.PERSON_STYLE);
        panel.setDefaultCommand(Commands.homeCommand);

        // The panel starts from a base set of commands that is then trimmed by status. An INVITED
        // buddy gets remove, back, geo info, hide from and block forever, then loses hide from,
        // geo info and block forever. Remove and back remain, plus call, map and directions when
        // the buddy has a phone or a location.
        if ("WAITINGACCEPT".equals(status)) {
            panel.addCommand(acceptCommand);
            panel.addCommand(declineCommand);
        } else {
            panel.addCommand(removeCommand);
        }

        panel.addCommand(Commands.backCommand);
        panel.addCommand(geoInfoCommand);

        if (buddy.hasPhone()) {
            panel.addCommand(callCommand);
        }
        if (buddy.hasLocation()) {
            panel.addCommand(showOnMapCommand);
            panel.addCommand(directionsCommand);
        }

        if (!"BLOCKED".equals(status)) {
            panel.addCommand(hideFromCommand);
        } else {
            panel.addCommand(unblockCommand);
        }

        if (!"BLACKLISTED".equals(status)) {
            panel.addCommand(blockForeverCommand);
        } else {
            panel.addCommand(undoBlockCommand);
        }

        if ("INVITED".equals(status)
                || "WAITINGACCEPT".equals(status)) {
            panel.removeCommand(hideFromCommand);
            panel.removeCommand(geoInfoCommand);
        }
        if ("INVITED".equals(status)) {
            panel.removeCommand(blockForeverCommand);
        }
        // A BLACKLISTED buddy starts with remove, back, geo info, hide from and undo block, and
        // keeps only back and undo block plus any phone or location commands.
        if ("BLACKLISTED".equals(status)) {
            panel.removeCommand(hideFromCommand);
            panel.removeCommand(removeCommand);
            panel.removeCommand(geoInfoCommand);
        }
        if ("INVISIBLE".equals(status)) {
            panel.removeCommand(geoInfoCommand);
        }

        Form form = new Form();
        form.owner = this;
        // The new form becomes currentForm and the panel becomes currentItem, so focus starts on
        // the buddy's name.
        currentForm = form;

        addMenu(form, indexBase, this);

        menuTitle = buddy.name + " " + "details";

        form.add(panel);
        currentItem = panel;

        // A note row appears only for an active buddy that has a note.
        if (buddy.isActive() && buddy.hasNote()) {
            LabelItem li = new LabelItem(null, buddy.note);
            form.add(li, false);
        }

        String statusLabel = "Status:";

        LabelItem statusItem = new LabelItem(
            statusLabel, " " + statusText, Resources.DETAIL_STYLE);
        form.add(statusItem, false);

        FormItem bottomItem;
        // An active buddy gets location and distance rows, and otherwise one line says nothing
        // more is available. The phone row below also needs an active buddy.
        if (buddy.isActive()) {
            LabelItem ti = new LabelItem("Location:",
                                       buddy.address, Resources.DETAIL_STYLE);
            form.add(ti, false);

            // Example: a distance of 1.5, direction "NE" and a nonzero timestamp give "1.5 mi
            // NE as of: <time> ago". With a timestamp of 0, the "as of" part is left out.
            StringBuffer distanceFmt = new StringBuffer(Double.toString(buddy.distance));
            distanceFmt.append(" mi ");
            distanceFmt.append(buddy.direction);
            if (0 != buddy.timestamp) {
                distanceFmt.append(" ");
                distanceFmt.append("as of:").append(" ");
                distanceFmt.append(StringUtil.formatTime(buddy.timestamp, true)).append(" ");
                distanceFmt.append("ago");
            }

            LabelItem dt = new LabelItem("Distance:",
                                       distanceFmt.toString(), Resources.DETAIL_STYLE);

            bottomItem = dt;
        } else {
            bottomItem = new LabelItem("No further information is available.", "");
        }

        form.add(bottomItem, false);

        if (buddy.isActive()) {
            if (buddy.hasPhone()) {
                LabelItem pi = new LabelItem("Phone:",
                                             " " + StringUtil.formatPhone(buddy.phone), Resources.DETAIL_STYLE);
                form.add(pi, false);
            }
        }

        // build the options menu command list
        String commandText = "";
        // The Options list follows the same status rules as the panel. For WAITINGACCEPT it gets
        // map, directions and call when available, then accept, decline, block forever, home and
        // help.
        if (!"INVITED".equals(status)
                && !"WAITINGACCEPT".equals(status)
                && !"BLACKLISTED".equals(status)
                && !"INVISIBLE".equals(status)) {
            commandList.add(geoInfoCommand);
        }

        if (buddy.hasLocation()) {
            commandList.add(showOnMapCommand);
            commandList.add(directionsCommand);
        }

        if (buddy.hasPhone()) {
            commandList.add(callCommand);
        }

        if (!"INVITED".equals(status)
                && !"WAITINGACCEPT".equals(status)
                && !"BLOCKED".equals(status)
                && !"BLACKLISTED".equals(status)) {
            commandList.add(hideFromCommand);
        }
        if ("BLOCKED".equals(status)) {
            commandList.add(unblockCommand);
        }

        if ("WAITINGACCEPT".equals(status)) {
            commandList.add(acceptCommand);
            commandList.add(declineCommand);
        } else if (!"BLACKLISTED".equals(status)) {
            commandList.add(removeCommand);
        }
        if ("BLACKLISTED".equals(status)) {
            commandList.add(undoBlockCommand);
        } else if (!"INVITED".equals(status)) {
            commandList.add(blockForeverCommand);
        }

        commandList.add(Commands.homeCommand);
        commandList.add(Commands.helpCommand);

        form.add(optionsItem);
        // add some extra padding for the menu
        LabelItem spacer = new LabelItem(null, commandText,
                                         Resources.SPACER_STYLE);
        form.add(spacer, false);

        return form;
    }

    public final boolean containsItem(FormItem item)
    {
        boolean retval =  super.containsItem(item);

        if (this.detailsForm != null) {
            retval =  retval || detailsForm.containsItem(item);
        }

        return retval;
    }

    /**
     * The prompt label's handler is this page, so OK and No reach onCommand, where
     * exitPromptForm.containsItem routes them. The form is shown directly on the main display at
     * the given level.
     */
    private void showExitPrompt(int level)
    {
        exitPromptForm = new Form();

        LabelItem li = new LabelItem("Exit for call?",
                                     "Your phone requires that you must exit from the application to make your call.  Do you want to exit now?",
                                     null);
        li.addCommand(Commands.okCommand);
        li.addCommand(Commands.noCommand);
        li.setHandler(this);
        exitPromptForm.add(li, false);
        exitPromptForm.show(mainView.mainDisplay, level, false);
    }

    public RouteForm routeDialog = null;

    private void showDirections(Place fromLocation, Place toLocation)
    {
        // The route form is created and initialized once, then reused with new endpoints for each
        // request.
        if (routeDialog == null) {
            routeDialog = new RouteForm(pageStack, this);
            routeDialog.init();
        }

        routeDialog.setFrom(fromLocation);
        routeDialog.setTo(toLocation);
        routeDialog.redraw();
    }
}
