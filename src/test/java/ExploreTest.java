/*
 * Drives Explore the Area through the AppCase helpers: items are picked by their visible text, and
 * the " | "-joined item texts are checked against what StandInServer answers and against the
 * requests it logged. Each test starts on Home after the automatic login. The local open(String)
 * selects an item, waits for the status line to hide and returns the new texts. search focuses the
 * root screen's search field, types through the TextBox editor and confirms with the right soft
 * key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** Explore the Area: look-lists, results, place details and keyword search. */
public class ExploreTest extends AppCase {

    /**
     * Overloads AppCase.open(int) by its String parameter.
     */
    private String open(String list) throws Exception {
        // The idle wait after select lets the request finish, so the texts returned are the
        // results and not the form shown before the reply.
        select(list);
        idle();
        return texts();
    }

    /** Two lists give two result sets, each place with its distance from the current location. */
    @Test
    public void listsGiveTheirOwnPlacesWithDistances() throws Exception {
        String lists = open("Explore the Area");
        assertTrue(lists, lists.indexOf("Food | Nightlife | Outdoors & Nature | Shopping | Services") >= 0);
        String food = open("Food");
        assertTrue(food, food.indexOf("Food | Click on any for details: | Morrison Street Roasters - 0.1 mi"
                + " | Broadway Grill - 0.2 mi | Pearl Bakehouse - 0.5 mi") >= 0);
        // Goes back to the lists from the Food results, so that Nightlife is picked from the same
        // screen Food was.
        open("Explore the Area");
        String night = open("Nightlife");
        assertTrue(night, night.indexOf("Nightlife | Click on any for details: | The Velvet Room - 0.3 mi") >= 0);
        // Nightlife results must not keep any place from the Food set.
        assertEquals(-1, night.indexOf("Morrison Street Roasters"));
        // Food sent the earlier K_FINDBYLIST, so only the last entry belongs to Nightlife; its
        // whole query is compared, including the start location 45.5189, -122.6813.
        java.util.List<StandInServer.Entry> sent = server.entries("K_FINDBYLIST");
        assertEquals("K_FINDBYLIST&2&1&45.5189&-122.6813&English", sent.get(sent.size() - 1).query);
    }

    /** A place opens its details and is remembered among the places viewed. */
    @Test
    public void placeOpensItsDetails() throws Exception {
        open("Explore the Area");
        open("Food");
        String details = open("Broadway Grill");
        assertTrue(details, details.indexOf("| Broadway Grill | 812 SW Broadway\nPortland, OR 97205"
                + " | (503) 221-0202 | 0.2 mi | Steaks, burgers") >= 0);
        // Place.get(0, 1) must return the opened place, so opening the details alone records it.
        assertEquals("Broadway Grill", Place.get(0, 1).name);
        press(ButtonName.SOFT2);
        assertTrue(texts(), texts().indexOf("Click on any for details:") >= 0);
    }

    /** An empty keyword only gives the message; a keyword lists the matching places. */
    @Test
    public void keywordSearch() throws Exception {
        open("Explore the Area");
        // An empty keyword must stop at the alert: SELECT dismisses it, and the server log must
        // show no K_FINDBYKEYWORD request.
        search("");
        assertEquals("You must fill in something you want to search for.", alertText());
        press(ButtonName.SELECT);
        assertEquals(0, server.entries("K_FINDBYKEYWORD").size());
        search("coffee");
        // endsWith expects a trailing " | " because texts() appends the separator after every
        // label, the last one included.
        assertTrue(texts(), texts().endsWith("coffee | Click on any for details: | Morrison Street Roasters - 0.1 mi"
                + " | Nob Hill Coffee Co. - 1.0 mi | Tacoma Street Cafe - 4.0 mi | "));
    }

    private void search(String keyword) throws Exception {
        // The field object is focused directly instead of through item(), which matches only by
        // text prefix.
        app.mainDisplay.setFocus(app.session.rootScreen.searchField);
        press(ButtonName.SELECT);
        editor().setString(keyword);
        press(ButtonName.SOFT2);
        idle();
    }
}
