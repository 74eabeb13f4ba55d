/*
 * Checks the personal settings screens through the AppCase helpers: login that survives a restart
 * and ends on Log Out, refused logins and the error kept for Version Info, a unit setting that
 * persists and changes how distances show, sign-up that creates the server account, and an offered
 * update that ends the app. Several steps restart the app in the middle of a test, so they show
 * what is stored between runs and not only what is held in memory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** Personal Settings: log in and out, sign up, settings that persist, version info. */
public class ProfileTest extends AppCase {

    @Test
    public void loginShowsTheUserKeepsItAfterRestartAndLogOutEndsIt() throws Exception {
        login("alice", "wonderland");
        assertEquals("Logged in as: alice", item("Log Out").label);
        restart();
        open(5);
        assertEquals("Logged in as: alice", item("Log Out").label);
        // After a restart, the Log In page is filled with the stored user ID and password.
        select("Log In");
        assertEquals("alice", field("User ID:").text);
        assertEquals("wonderland", field("Password:").text);
        open(5);
        ServerRequest.lastRequestTime = 0;
        select("Log Out");
        idle();
        assertEquals("Not logged in", item("Sign up").label);
        // The logged-out state is checked through the static flag as well as through the label.
        assertTrue(App.isLoggedOut());
    }

    @Test
    public void refusedLoginShowsTheServerErrorAndAnEmptyFieldSendsNothing() throws Exception {
        login("alice", "rabbit");
        assertEquals("Wrong user ID or password.", alertText());
        app.dismissAlert();
        assertTrue(App.isLoggedOut());
        // Counts the login requests so far; with an empty password no new request may be added.
        int sent = server.entries("K_LOGIN").size();
        fill("Password:", "");
        select("Login");
        idle();
        assertEquals(sent, server.entries("K_LOGIN").size());
        // The refused user ID stays in its field.
        assertEquals("alice", field("User ID:").text);
        open(5);
        select("Version Info");
        String info = texts();
        // Version Info shows the address of the test server, with its port, and the last server
        // error as its code followed by its message.
        assertTrue(info, info.indexOf("Server: http://127.0.0.1:" + server.port() + "/") >= 0);
        assertTrue(info, info.indexOf("Error Info: \nBAD_LOGIN: Wrong user ID or password.") >= 0);
        login("nobody", "secret1");
        // A different server error text is shown for an unknown user.
        assertEquals("There is no user with the ID nobody.", alertText());
    }

    @Test
    public void metricUnitsSurviveARestartAndDistancesSayKm() throws Exception {
        open(5);
        select("Settings");
        select("English (miles)");
        // DOWN and SELECT move the choice to the next option after English, and SOFT2 leaves the
        // list before Save.
        press(ButtonName.DOWN);
        press(ButtonName.SELECT);
        press(ButtonName.SOFT2);
        select("Save");
        restart();
        open(5);
        select("Settings");
        // After a restart, the settings page shows the metric option.
        item("Metric (km)");
        open(1);
        select("Food");
        idle();
        String shown = texts();
        // A list with distances must show km and no mi.
        assertTrue(shown, shown.indexOf(" km |") > 0);
        assertFalse(shown, shown.indexOf(" mi |") > 0);
    }

    @Test
    public void signUpCreatesTheAccountAndLogsItIn() throws Exception {
        open(5);
        select("Sign up");
        fill("User ID:", "newbie");
        fill("Password:", "secret9");
        ServerRequest.lastRequestTime = 0;
        command(app.mainContainer.signUpScreen.signUpCommand);
        idle();
        assertEquals("Logged in as newbie", alertText());
        app.dismissAlert();
        // The server now holds the new account, and the app shows it as logged in.
        assertNotNull(server.account("newbie"));
        assertEquals("Logged in as: newbie", item("Log Out").label);
    }

    @Test
    public void newerVersionOffersTheUpdateWhichQuitsTheApp() throws Exception {
        open(5);
        // No update row shows before the server reports a newer version.
        assertTrue(texts(), texts().indexOf("Update Available!") < 0);
        server.setNewestVersion("3.2.0");
        // A restart is needed before the newer version is reported on the page.
        restart();
        open(5);
        select("Update Available!");
        assertTrue("the app quits after handing over the update", ended());
    }
}
