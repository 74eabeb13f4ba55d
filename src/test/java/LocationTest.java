import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** Set My Location: geocoding, several matches, the empty-form alert and the history. */
public class LocationTest extends AppCase {

    @Test
    public void zipIsGeocodedAndBecomesTheCurrentLocation() throws Exception {
        setBy("ZIP", "ZIP / Postal code:", "97210");
        assertEquals(45.536, app.currentLocation.latitude, 1e-6);
        // The fields left empty go as empty slots between the ampersands, followed by the ZIP and
        // the country US.
        assertTrue(server.log().toString().indexOf("K_GEOCODE&&&&97210&US") > 0);
        select("Main Menu");
        assertTrue(texts(), texts().startsWith(" I'm @: 97210 |"));
        select("Set My Location");
        select("ZIP");
        // command() fails unless the focused item offers previousAddressCommand; the ZIP field
        // must then show 97210 again.
        command(app.container.frontPage.statusPanel.previousAddressCommand);
        assertTrue(texts(), texts().indexOf("| 97210 |") > 0);
    }

    @Test
    public void severalMatchesAreListedAndThePickIsUsed() throws Exception {
        // 99999 yields only the not-understood message. Main St then yields several matches, and
        // the one picked becomes the location.
        setBy("ZIP", "ZIP / Postal code:", "99999");
        assertTrue(texts(), texts().indexOf("| We don't understand the address you entered.") > 0);
        select("Main Menu");
        setBy("Street address", "Street:", "Main St");
        String shown = texts();
        assertTrue(shown, shown.indexOf("more than one address") > 0);
        select("Main St, Oregon City");
        idle();
        select("Main Menu");
        assertTrue(texts(), texts().startsWith(" I'm @: Main St, Oregon City |"));
        // 0.02 of tolerance, since only the area of the picked match is known here.
        assertEquals(45.35, app.currentLocation.latitude, 0.02);
    }

    @Test
    public void anEmptyFormRaisesTheAlertAndDismissingReopensIt() throws Exception {
        select("Set My Location");
        select("Street address");
        select("Done");
        String text = alertText();
        assertTrue(text, text.startsWith("You must fill in some information"));
        press(ButtonName.SELECT);
        assertTrue(app.display.getCurrent() == app.mainDisplay);
        // The empty fields show as blank labels between separators, while the country keeps its
        // preset US.
        assertTrue(texts(), texts().endsWith("| Set My Location |  |  |  | US |  |  | Done | "));
    }

    @Test
    public void previousLocationsOutliveRestartsAndCanBeRenamedDeletedAndPicked() throws Exception {
        setBy("ZIP", "ZIP / Postal code:", "97210");
        select("Main Menu");
        setBy("ZIP", "ZIP / Postal code:", "97214");
        // Only freshStores forgets records, and restart does not call it, so both ZIPs must still
        // be listed.
        restart();
        LocationScreen screen = app.container.frontPage.statusPanel;
        select("Set My Location");
        select("Previous locations set");
        // Newest first: 97214, then 97210, then Downtown Portland, the location the app starts
        // with.
        assertTrue(texts(), texts().indexOf("| 97214 | 97210 | Downtown Portland |") > 0);
        app.mainDisplay.setFocus(item("97214"));
        command(Commands.deleteCommand);
        app.mainDisplay.setFocus(item("97210"));
        command(screen.editCommand);
        // type opens the editor of the focused entry and confirms with OK. The okCommand after it
        // must keep the new name, as the second restart checks.
        type("97210", "Office");
        command(Commands.okCommand);
        restart();
        select("Set My Location");
        select("Previous locations set");
        assertTrue(texts(), texts().indexOf("| Office | Downtown Portland |") > 0);
        select("Office");
        select("Main Menu");
        assertTrue(texts(), texts().startsWith(" I'm @: Office |"));
        // The renamed entry keeps the coordinates geocoded for 97210.
        assertEquals(45.536, app.currentLocation.latitude, 1e-6);
    }

    /** Opens Set My Location, picks a way, types one field and presses Done. */
    private void setBy(String way, String label, String text) throws Exception {
        select("Set My Location");
        select(way);
        fill(label, text);
        select("Done");
        idle();
    }
}
