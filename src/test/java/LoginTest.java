/*
 * Checks the login handshake against the StandInServer entries log, where each Entry gives
 * keyword, outcome, user, session, cookie and the raw line. Tests count the entries before an
 * action and then inspect only those after it. ServerRequest.lastRequestTime is reset to 0 before
 * any action that may log in, because ServerRequest otherwise waits 20 s between logins. The
 * server is replaced when a test stops it, so later tests still have one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** Login handshake, session cookie, relogin and the network error. */
public class LoginTest extends AppCase {

    private void searchFood() throws Exception {
        select("Explore the Area");
        select("Food");
        idle();
    }

    /**
     * Throws when no entry has that keyword, since get(-1) is out of range.
     */
    private StandInServer.Entry last(String keyword) {
        List<StandInServer.Entry> e = server.entries(keyword);
        return e.get(e.size() - 1);
    }

    /** At start the app logs in by itself; later requests carry the session it got. */
    @Test
    public void logsInAtStartAndSendsTheSessionCookie() throws Exception {
        // The automatic startup login is the newest entry, at n - 1.
        int n = server.entries(null).size();
        StandInServer.Entry login = server.entries(null).get(n - 1);
        // The user is empty on a new phone, hence the trailing space in the expected text.
        assertEquals("K_LOGIN OK ", login.keyword + " " + login.outcome + " " + login.user);
        assertEquals(MainView.HOME_LEVEL, app.mainDisplay.getLevel());
        searchFood();
        List<StandInServer.Entry> later = server.entries(null);
        // The first request after startup is the search itself, so no second login took place.
        assertEquals("K_FINDBYLIST", later.get(n).keyword);
        for (int i = n; i < later.size(); i++) {
            // Every later request must carry the login's session as its cookie; the raw line is
            // the failure message.
            assertEquals(later.get(i).line, login.session, later.get(i).cookie);
        }
        assertTrue(texts(), texts().indexOf("Morrison Street Roasters") >= 0);
    }

    /** A saved account logs in at start and again, with its password, after ERR?BAD_SESSION. */
    @Test
    public void savedAccountLogsInAgainAfterBadSession() throws Exception {
        ServerRequest.lastRequestTime = 0;
        // Logs in with a saved account, then waits until the app reports it is logged in before
        // restarting.
        app.app.login("alice", "wonderland");
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !App.isLoggedOut();
            }
        });
        restart();
        assertEquals("alice OK", last("K_LOGIN").user + " " + last("K_LOGIN").outcome);
        int k = server.entries(null).size();
        // Expired sessions make the next request fail with ERR?BAD_SESSION.
        server.expireSessions();
        ServerRequest.lastRequestTime = 0;
        searchFood();
        List<StandInServer.Entry> e = server.entries(null);
        // Scans from k to the first failure; if none came, get runs past the end and throws. For
        // example, with k = 5 and a failure at 6, the relogin is at 7 and the retry at 8.
        while (!e.get(k).outcome.equals("ERR?BAD_SESSION")) {
            k++;
        }
        StandInServer.Entry login = e.get(k + 1);
        assertEquals("K_LOGIN alice OK", login.keyword + " " + login.user + " " + login.outcome);
        // The retry repeats the request that failed.
        assertEquals(e.get(k).keyword, e.get(k + 2).keyword);
        for (int i = k + 2; i < e.size(); i++) {
            // From the retry on, each request carries the new session and succeeds.
            assertEquals(e.get(i).line, login.session + " OK", e.get(i).cookie + " " + e.get(i).outcome);
        }
        assertEquals("K_FINDBYLIST", e.get(e.size() - 1).keyword);
        assertTrue(texts(), texts().indexOf("Morrison Street Roasters") >= 0);
    }

    /** With the server down a search shows the network error; after a restart it works again. */
    @Test
    public void stoppedServerGivesTheNetworkErrorAndRestartWorks() throws Exception {
        int port = server.port();
        // The finally block starts a new server on the same port, so Server-URL still points at
        // it, and AfterClass still has a server to stop.
        server.stop();
        try {
            select("Explore the Area");
            select("Food");
            assertEquals("The server could not be reached. Please check your connection and try again.",
                    alertText());
            press(ButtonName.SELECT);
        } finally {
            server = StandInServer.start(port, null);
            server.setQuiet(true);
        }
        ServerRequest.lastRequestTime = 0;
        // After the alert is dismissed the lists are still shown, so Food can be picked again
        // directly.
        select("Food");
        idle();
        // The new server's log holds only requests made since it started; the second of them must
        // be a fresh login.
        assertEquals("K_LOGIN", server.entries(null).get(1).keyword);
        assertEquals("OK", last("K_FINDBYLIST").outcome);
        assertTrue(texts(), texts().indexOf("Morrison Street Roasters") >= 0);
    }
}
