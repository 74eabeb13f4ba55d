import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** Home menu: the entries, the keys, help, about and exit. */
public class HomeTest extends AppCase {

    @Test
    public void homeListsTheEntriesAndTheKeysMoveTheFocus() throws Exception {
        assertEquals(MainView.HOME_LEVEL, app.mainDisplay.getLevel());
        String shown = texts();
        assertTrue(shown, shown.indexOf("I'm @: ") >= 0);
        String[] entries = { "Explore the Area", "Set My Location", "My Radar", "My People", "Personal Settings" };
        for (int i = 0; i < entries.length; i++) {
            assertTrue(shown, shown.indexOf(entries[i]) >= 0);
        }
        app.mainDisplay.setFocus(item("I'm @"));
        press(ButtonName.DOWN);
        // assertSame compares item objects, so the focus must sit on exactly the item found by its
        // prefix.
        assertSame(item("Explore the Area"), app.mainDisplay.selectedItem());
        press(ButtonName.SELECT);
        assertEquals(MainView.EXPLORE_LEVEL, app.mainDisplay.getLevel());
    }
}
