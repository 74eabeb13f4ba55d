/*
 * Checks the radar page through the AppCase helpers. Lists opened in Explore become favorites that
 * the radar scans together in one server request, and each scan's query and rows are asserted. A
 * favorite opens its places, and Edit Alerts marks a favorite and removes it only after "Yes" is
 * confirmed. openLists() builds the two favorites used by both tests, and the removal is checked
 * again after a restart to show it was stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** My Radar: the favorites scan, a favorite's places and Edit Alerts. */
public class RadarTest extends AppCase {

    @Test
    public void listsOpenedInExploreAreScannedAndAFavoriteOpensItsPlaces() throws Exception {
        select("My Radar");
        select("Choose favorites now");
        // With no favorites yet, the radar's prompt leads to the Explore level.
        assertEquals(MainView.EXPLORE_LEVEL, app.mainDisplay.getLevel());
        openLists();
        int scans = server.entries("K_COMBBYLATLON").size();
        // The last scan's query must match exactly, including its URL-encoded comma.
        assertEquals("K_COMBBYLATLON&45.5189&-122.6813&2%2C1&English",
                server.entries("K_COMBBYLATLON").get(scans - 1).query);
        assertTrue(texts(), texts().endsWith("| My Radar | Food - 0.1 mi | Nightlife - 0.3 mi | "
                + "Find something specific: |  | Options | "));
        select("Options");
        select("Refresh Alerts");
        idle();
        // Refresh Alerts sends exactly one more scan.
        assertEquals(scans + 1, server.entries("K_COMBBYLATLON").size());
        select("Nightlife");
        idle();
        assertTrue(texts(), texts().indexOf("| The Velvet Room - ") > 0);
    }

    @Test
    public void editAlertsRemovesAMarkedFavoriteOnlyAfterConfirmation() throws Exception {
        openLists();
        command(Commands.editAlertsCommand);
        select("Food");
        BasePanel food = (BasePanel) item("Food");
        // The marked row gets an icon different from the unmarked row.
        assertTrue(food.icon != null && food.icon != ((BasePanel) item("Nightlife")).icon);
        done();
        assertTrue(texts(), texts().startsWith("Press \"Yes\" to remove"));
        command(Commands.noCommand);
        // Answering No keeps both favorites.
        assertEquals(2, App.favorites.size());
        command(Commands.editAlertsCommand);
        select("Food");
        done();
        // Selecting the prompt text answers Yes and removes the marked favorite.
        select("Press");
        idle();
        String left = "| My Radar | Nightlife - 0.3 mi | Find something specific: |  | Options | ";
        assertTrue(texts(), texts().endsWith(left));
        restart();
        select("My Radar");
        idle();
        // The list without Food is the same after a restart, so the removal was stored.
        assertTrue(texts(), texts().endsWith(left));
    }

    /** Leaves Edit Alerts with the Back of its "Done" row. */
    private void done() throws Exception {
        app.mainDisplay.setFocus(item("Done"));
        command(Commands.backCommand);
    }

    /** Opens Food and Nightlife in Explore, then My Radar. */
    private void openLists() throws Exception {
        String[] lists = { "Food", "Nightlife" };
        for (int i = 0; i < lists.length; i++) {
            // Explore is selected only when not already at that level; in the first test the radar
            // prompt has already moved there.
            if (app.mainDisplay.getLevel() != MainView.EXPLORE_LEVEL) {
                select("Explore the Area");
            }
            select(lists[i]);
            idle();
            // Goes back to the main menu so the next list, or My Radar, can be opened.
            select("Main Menu");
        }
        select("My Radar");
        idle();
    }
}
