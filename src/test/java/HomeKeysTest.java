/*
 * Walks Home's Options soft key menu: Help and back with SOFT2, About with its Terms and
 * Conditions crumbs, and Exit Application, first cancelled with SOFT2 and then confirmed with raw
 * key code -5. After that the app must end by itself within the five seconds ended() allows.
 * option opens the menu with SOFT1, reads the private openMenu array of ViewHost by reflection and
 * picks the entry by pressing its digit key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.ButtonName;

/** Home's soft keys: Help, About, its terms page and crumbs, Exit cancelled and confirmed. */
public class HomeKeysTest extends AppCase {

    @Test
    public void helpAboutAndExitThroughTheSoftKeys() throws Exception {
        // Kept so later assertSame calls prove the very same Form returns, not a rebuilt one.
        Form home = shown();
        app.mainDisplay.setFocus(item("I'm @"));
        option("Need Help?");
        assertEquals("Help", app.mainDisplay.getTitle());
        assertTrue(texts(), texts().indexOf("Try 'Explore the Area'") >= 0);
        press(ButtonName.SOFT2);
        assertSame(home, shown());

        app.mainDisplay.setFocus(item("My Radar"));
        option("About");
        assertTrue(texts(), texts().indexOf("Application version: 3.1.4") >= 0);
        select("Terms and Conditions");
        assertTrue(texts(), texts().indexOf("intended for reference only") >= 0);
        select("About");
        assertTrue(texts(), texts().indexOf("Application version") >= 0);
        select("Terms and Conditions");
        select("Main Menu");
        assertSame(home, shown());
        option("Exit Application");
        assertTrue(texts(), texts().indexOf("confirm you want to exit") >= 0);
        press(ButtonName.SOFT2);
        assertSame(home, shown());
        option("Exit Application");
        DisplayAccess keys = MIDletBridge.getMIDletAccess(app).getDisplayAccess();
        // The key code goes straight to the display access, bypassing the button mapping that
        // press uses.
        keys.keyPressed(-5);
        keys.keyReleased(-5);
        assertTrue("the app ends", ended());
    }

    /** Opens the Options soft key menu and picks the command with that label by its number. */
    private void option(String label) throws Exception {
        press(ButtonName.SOFT1);
        // openMenu is private, so it is read through reflection after SOFT1 has filled it.
        Field f = ViewHost.class.getDeclaredField("openMenu");
        f.setAccessible(true);
        Command[] menu = (Command[]) f.get(app.mainDisplay);
        for (int i = 0; menu != null && i < menu.length; i++) {
            if (menu[i].getLabel().equals(label)) {
                // Cleared so a command picked again within 700 ms is not taken as a double click.
                MenuPage.lastCommand = null;
                // Entries are numbered from 1: index 2 is sent as key '3'.
                Emulator.key(app, '1' + i);
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }
}
