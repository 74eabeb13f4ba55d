/*
 * Checks directions opened from a place's details through the AppCase helpers. details() reaches a
 * place from Explore, and route() asks for directions and returns the last route query followed by
 * the screen texts, so one string shows both what was sent and what is shown. The tests vary the
 * start, first the current location, then a viewed place, then locations without coordinates or
 * with no type, and check the query, the distance line and the error each case gives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** Directions from a place's details. */
public class RouteTest extends AppCase {

    /** Explore → Food → a place's details. */
    private void details(String place) throws Exception {
        select("Explore the Area");
        select("Food");
        idle();
        select(place);
        idle();
    }

    private String route() throws Exception {
        select("Get Directions");
        idle();
        List<StandInServer.Entry> sent = server.entries("K_GETROUTE");
        // Takes the latest K_GETROUTE entry, so earlier requests in the same test do not count.
        return sent.get(sent.size() - 1).query + " " + texts();
    }

    /** "Directions to...": From = current location, To = the place, the distance; then a viewed place as start. */
    @Test
    public void directionsToAPlaceListTheDistance() throws Exception {
        details("Broadway Grill");
        // SOFT2 leaves this place's details; selecting the same label twice opens the other place
        // and then picks its row on the details page.
        press(ButtonName.SOFT2);
        select("Pearl Bakehouse");
        idle();
        select("Pearl Bakehouse");
        String route = route();
        // The query is the start latitude and longitude, then the end's, then the language.
        assertTrue(route, route.startsWith("K_GETROUTE&45.5189&-122.6813&45.5265&-122.6845&English "));
        assertTrue(route, route.indexOf("| Directions | Downtown Portland | Pearl Bakehouse | Get Directions"
                + " | Route: | Distance: 0.5 mi N | 1. Start near SW Broadway, Portland") >= 0);
        select("Downtown Portland");
        // A place from the viewed list replaces the current location as the start.
        select("Places viewed");
        select("Broadway Grill");
        route = route();
        // The start coordinates in the query are now the viewed place's.
        assertTrue(route, route.startsWith("K_GETROUTE&45.516&-122.6822&45.5265&-122.6845&English "));
        assertTrue(route, route.indexOf("| Broadway Grill | Pearl Bakehouse | Get Directions | Route: | Distance: 0.7 mi N") >= 0);
    }

    /** A start without coordinates (GPS without a fix) gets the server's error; no start at all, the app's. */
    @Test
    public void missingEndpointErrorIsShown() throws Exception {
        details("Pearl Bakehouse");
        // A point at 0.0, 0.0 is still sent, and the error text shown comes from the server's
        // reply.
        app.currentLocation = new Place(Place.TYPE_POINT, "via GPS", 0.0, 0.0);
        select("Pearl Bakehouse");
        String route = route();
        assertTrue(route, route.startsWith("K_GETROUTE&0.0&0.0&45.5265&-122.6845&English "));
        assertTrue(route, route.endsWith("| via GPS | Pearl Bakehouse | Get Directions | No route: | Please choose both a start and an end. | "));
        int sent = server.entries("K_GETROUTE").size();
        // With TYPE_NONE the app shows its own alert and sends nothing, as the unchanged count
        // shows.
        app.currentLocation = new Place(Place.TYPE_NONE, "", 0.0, 0.0);
        press(ButtonName.SOFT2);
        select("Pearl Bakehouse");
        select("Get Directions");
        assertEquals("Please choose both a start and an end.", alertText());
        assertEquals(sent, server.entries("K_GETROUTE").size());
    }
}
