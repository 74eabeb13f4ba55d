/*
 * Tests GPS through Set My Location. The gps.fixes system property feeds positions as
 * semicolon-separated latitude,longitude,third-value triples. The first test turns GPS on without
 * that property and expects GPS is not available. It then sets two positions and waits for Home's
 * icon to go yellow and then green. Geo details show the last position, whose third value 60
 * appears as 197 ft. The second test checks the geo details of the start location and the map
 * request built from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** GPS, the map of the current location and its geo details. */
public class GpsTest extends AppCase {

    /**
     * Runs after every test so that no later test in this JVM receives positions or leaves a
     * tracker running.
     */
    @After
    public void stopGps() {
        System.clearProperty("gps.fixes");
        GpsTracker.stopTracking();
    }

    @Test
    public void gpsFixesTurnTheIconYellowThenGreenAndSetTheLocation() throws Exception {
        final MenuScreen home = app.menuScreen;
        select("Set My Location");
        select("Turn on GPS");
        // A round trip through Main Menu rebuilds Set My Location, so its status line reflects the
        // failed attempt.
        select("Main Menu");
        select("Set My Location");
        assertTrue(texts(), texts().indexOf("| GPS is not available |") > 0);
        System.setProperty("gps.fixes", "45.52,-122.68,50;45.53,-122.69,60");
        // A fix every second; the tracker still looks every 15 s, so green may take that long.
        MainView.gpsSettings.setValue(1);
        select("Turn on GPS");
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return home.currentIcon == home.gpsYellowIcon;
            }
        });
        Emulator.Condition green = new Emulator.Condition() {
            public boolean holds() {
                return home.currentIcon == home.gpsGreenIcon;
            }
        };
        // Each await gives up to 10 s, so two give about 20 s, which covers one 15 s look by the
        // tracker.
        assertTrue(Emulator.await(app, green) || Emulator.await(app, green));
        select("Main Menu");
        // Once a position is known, Home's first item names it as the location.
        assertTrue(texts(), texts().startsWith(" I'm @: GPS fix on: "));
        select("Set My Location");
        assertTrue(texts(), texts().indexOf("| GPS fix made |") > 0);
        select("Geo details");
        assertTrue(texts(), texts().endsWith("| 45.53000 N, 122.69000 W | 197 ft | "));
    }

    @Test
    public void geoDetailsAndMapShowTheCurrentAddress() throws Exception {
        select("Set My Location");
        select("Geo details");
        assertTrue(texts(), texts().endsWith(
                "| Downtown Portland | SW Broadway\nPortland, OR 97205 | 45.51890 N, 122.68130 W | "));
        select("Downtown");
        select("On a map");
        idle();
        // The map request is checked as an exact query string: the current coordinates followed by
        // the two further values.
        assertEquals("K_GETMAP&45.5189&-122.6813&176&220", server.entries("K_GETMAP").get(0).query);
        Displayable map = app.display.getCurrent();
        // The map is its own Canvas and not the ViewHost; SOFT1 must bring the ViewHost back.
        assertTrue(map instanceof Canvas && map != app.mainDisplay);
        press(ButtonName.SOFT1);
        assertSame(app.mainDisplay, app.display.getCurrent());
    }
}
