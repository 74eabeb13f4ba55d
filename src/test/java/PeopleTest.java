/*
 * Drives the app through the AppCase helpers to check the people list: the logged-out prompts, the
 * sort order, which commands each buddy's details page offers for its status, status changes that
 * must reach the server, directions, invitations and the settings message. Most tests start with
 * list(), which logs in, opens the page and waits for a given buddy row, because rows appear only
 * after a wait. Rows are compared through rows(), which cuts distance text so assertions do not
 * depend on computed distances. awaitRow() holds the test until both the server's status and the
 * shown row agree.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** My People: the list, details and their actions, invitations, own settings. */
public class PeopleTest extends AppCase {

    @Test
    public void loggedOutShowsTheLoginPromptAndNoBuddiesTheTip() throws Exception {
        open(4);
        // The login command is issued while the prompt item has focus, and the screen that follows
        // must end with the Login row.
        app.mainDisplay.setFocus(item("To see your people, you must log in."));
        command(app.people.listPage.loginCommand);
        assertTrue(texts(), texts().endsWith("| Login | "));
        // The page is opened again because the login screen has replaced it.
        open(4);
        app.mainDisplay.setFocus(item("To see your people"));
        // This second command, issued from the same prompt, must lead to the Sign Up screen
        // instead.
        command(app.people.listPage.signUpCommand);
        assertTrue(texts(), texts().endsWith("| Sign Up | "));
        // Once logged in with this account, the prompt no longer shows and the tip text shows in
        // its place.
        login("oscar", "lonely42");
        open(4);
        item("\"My People\" lets you and your friends");
    }

    @Test
    public void buddiesAreSortedAndEachDetailsPageOffersItsStatusCommands() throws Exception {
        list("alice", "wonderland", "heidi");
        // The expected order after loading. Rows ending in " - " are the ones that show a
        // distance, cut down by rows().
        String sorted = "| frank | bobby - | carol - | david | ellen | grace | heidi | Options | ";
        assertTrue(rows(), rows().endsWith(sorted));
        select("Options");
        select("Sort");
        // Choosing Sort must leave this order unchanged, and the next line checks that focus ends
        // on the last buddy row.
        assertTrue(rows(), rows().endsWith(sorted));
        assertEquals("heidi", ((LabelItem) app.mainDisplay.selectedItem()).text);
        select("bobby");
        select("Options");
        select("Geo Info");
        // Geo Info opens the details page, whose leading texts form a trail back through the
        // menus.
        assertTrue(texts(), texts().startsWith("Main Menu | My People | bobby details | bobby | "));
        // Selecting "My People" in that trail returns to the list in the same order.
        select("My People");
        assertTrue(rows(), rows().endsWith(sorted));
        // Each row gives a buddy, the status text its details page must show, and then command
        // labels: a leading "+" means the label must be offered and "-" means it must not.
        String[][] sets = {
            { "frank", "Wants to add you", "+Accept Invitation", "+Decline Invitation", "-Remove", "-Hide From" },
            { "bobby", "Online", "+Remove", "+Hide From", "+Block Forever", "+Geo Info", "+Call", "+Show on Map" },
            { "david", "Invisible", "+Hide From", "+Remove", "-Geo Info" },
            { "ellen", "Invited, waiting for an answer", "+Remove", "-Block Forever", "-Hide From" },
            { "grace", "You are hidden from this person", "+Unblock", "+Block Forever", "-Hide From" },
            { "heidi", "Blocked", "+Undo Block Forever", "-Remove", "-Hide From", "-Block Forever" } };
        for (int i = 0; i < sets.length; i++) {
            select(sets[i][0]);
            assertEquals(sets[i][0], ((LabelItem) app.mainDisplay.selectedItem()).text);
            item(sets[i][1]);
            String labels = commands();
            for (int j = 2; j < sets[i].length; j++) {
                // Wrapping the label in commas matches whole labels only. For example, ",Block
                // Forever," is not found in ",Undo Block Forever,Remove," because a space, not a
                // comma, comes before "Block".
                String c = "," + sets[i][j].substring(1) + ",";
                // The message carries the buddy and all offered labels, so a failure shows what
                // the page actually had.
                assertEquals(sets[i][0] + ": " + labels + " " + c, sets[i][j].charAt(0) == '+', labels.indexOf(c) >= 0);
            }
            // Back returns to the list so the next buddy can be selected.
            command(Commands.backCommand);
        }
    }

    @Test
    public void hideFromThenUnblockChangesTheStatusInTheAppAndOnTheServer() throws Exception {
        list("alice", "wonderland", "heidi");
        // The details page is kept so its unblock command can be issued directly.
        PeepInfoPage details = app.people.friendScreen;
        select("bobby");
        select("Options");
        select("Hide From");
        press(ButtonName.SELECT);
        // Once hidden, the row loses its distance (no " -") and the server must report BLOCKED.
        awaitRow("alice", "bobby", "BLOCKED");
        select("bobby");
        item("You are hidden from this person");
        command(details.unblockCommand);
        press(ButtonName.SELECT);
        // After unblocking, the row shows its distance again and the server reports ONLINE.
        awaitRow("alice", "bobby -", "ONLINE");
        select("bobby");
        item("Online");
    }

    @Test
    public void directionsToABuddyRunFromMyLocation() throws Exception {
        list("alice", "wonderland", "heidi");
        select("bobby");
        select("Options");
        select("Directions To...");
        // The current location is the start and the buddy is the end.
        assertTrue(texts(), texts().indexOf("| Directions | Downtown Portland | bobby | Get Directions") >= 0);
    }

    @Test
    public void invitingByUserIdAddsAnInvitedRow() throws Exception {
        list("bobby", "builder99", "frank");
        select("Options");
        select("Invite a Friend");
        select("By Trailfinder user ID");
        fill("User ID:", "heidi");
        select("Send");
        awaitRow("bobby", "heidi", "INVITED");
        // The invited buddy becomes the last row, just before Options.
        assertTrue(rows(), rows().endsWith("| heidi | Options | "));
    }

    @Test
    public void changedMessageIsSentOnConfirmAndRestoredOnCancel() throws Exception {
        list("alice", "wonderland", "heidi");
        select("Options");
        select("Change My Settings");
        fill("My message:", "Gone fishing");
        select("Save");
        press(ButtonName.SELECT);
        // Saving is asynchronous, so the test polls until the server account holds the new
        // message.
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return "Gone fishing".equals(server.account("alice").message);
            }
        });
        // Lets the app settle before the settings page is opened again.
        idle();
        select("Options");
        select("Change My Settings");
        fill("My message:", "Back soon");
        select("Save");
        // The second edit is saved and then cancelled.
        command(Commands.cancelCommand);
        select("Options");
        select("Change My Settings");
        // The field must show the message last sent, not the cancelled one.
        assertEquals("Gone fishing", field("My message:").text);
        // Exactly one settings request reached the server, which proves the cancelled save sent
        // nothing.
        assertEquals(1, server.entries("K_SETSETTINGS").size());
    }

    /** Logs in and opens My People once the list shows the given buddy. */
    private void list(String user, String password, final String buddy) throws Exception {
        login(user, password);
        open(4);
        waitFor(new Emulator.Condition() {
            public boolean holds() throws Exception {
                // Demanding "| " before the name means a whole row must start with it, and "> 0"
                // means the match cannot be at the very start of the texts.
                return texts().indexOf("| " + buddy) > 0;
            }
        });
    }

    /** Waits until the server has the buddy's status and the list shows a row with that text. */
    private void awaitRow(final String user, final String row, final String status) throws Exception {
        waitFor(new Emulator.Condition() {
            public boolean holds() throws Exception {
                // Cuts a row such as "bobby -" to the bare name "bobby" for the server lookup.
                String name = row.split(" ")[0];
                // Bars on both sides make the row text match exactly, so "| bobby |" does not
                // match a row shown as "| bobby - |".
                return status.equals(server.buddyStatus(user, name)) && rows().indexOf("| " + row + " |") > 0;
            }
        });
        idle();
    }

    private String commands() throws Exception {
        // Builds ",label1,label2," from the first size entries of the focused item's command
        // group, trimming each label, so that lookups framed with commas hit whole labels.
        CommandGroup g = app.mainDisplay.selectedItem().commands;
        StringBuffer b = new StringBuffer(",");
        for (int i = 0; i < g.size; i++) {
            b.append(((Command) g.items[i]).getLabel().trim()).append(',');
        }
        return b.toString();
    }

    /** The shown texts with each distance cut to " - ". */
    private String rows() throws Exception {
        // For example, "| bobby - 0.2 mi | carol" becomes "| bobby - | carol", because the regex
        // removes everything after " - " up to the next bar.
        return texts().replaceAll(" - [^|]*", " - ");
    }
}
