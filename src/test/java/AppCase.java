import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.ButtonName;

/**
 * Base of the tests that run the whole app: one stand-in server per test class on a free loopback
 * port, and a new MainView on a phone with empty record stores for each test.
 */
public abstract class AppCase {

    protected static StandInServer server;
    protected MainView app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, null);
        server.setQuiet(true);
        Emulator.boot();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() throws Exception {
        Emulator.freshStores();
        server.setNewestVersion("3.1.4");
        app = launch();
    }

    @After
    public void stopApp() throws Exception {
        if (MIDletBridge.getMIDletContext(app) != null) {
            MIDletBridge.getMIDletAccess(app).destroyApp(true);
        }
    }

    /** Waits up to five seconds for the app to end itself (notifyDestroyed). */
    protected boolean ended() throws Exception {
        for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(app) != null; i++) {
            Thread.sleep(100);
        }
        return MIDletBridge.getMIDletContext(app) == null;
    }

    /** Starts a new MainView (the stores are kept) and waits until it has logged in. */
    protected MainView launch() throws Exception {
        // ServerRequest waits 20 s between logins; a new phone has not logged in yet.
        ServerRequest.lastRequestTime = 0;
        PersistentSetting.records = new CommandGroup();
        app = Emulator.startApp(server.port());
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return App.isReady();
            }
        });
        idle();
        return app;
    }

    /** Quits the app as the phone would and starts it again on the same record stores. */
    protected void restart() throws Exception {
        stopApp();
        launch();
    }

    protected void waitFor(Emulator.Condition c) throws Exception {
        if (!Emulator.await(app, c)) {
            throw new AssertionError("timed out waiting; shown: " + texts());
        }
    }

    /** Waits until no request is running (the status line is hidden). */
    protected void idle() throws Exception {
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !ViewManager.visible;
            }
        });
        Emulator.waitIdle(app);
    }

    /** The form the ViewHost shows now. */
    protected Form shown() throws Exception {
        Emulator.waitIdle(app);
        return app.mainDisplay.formAt(app.mainDisplay.getLevel());
    }

    /** The texts of the shown form's items, joined by " | ". */
    protected String texts() throws Exception {
        Form f = shown();
        StringBuffer b = new StringBuffer();
        for (int i = 0; f != null && i < f.size(); i++) {
            FormItem item = f.get(i);
            if (item instanceof LabelItem) {
                b.append(((LabelItem) item).text).append(" | ");
            }
        }
        return b.toString();
    }

    /** The first shown item whose text starts with the given prefix (spaces ignored). */
    protected LabelItem item(String prefix) throws Exception {
        Form f = shown();
        for (int i = 0; f != null && i < f.size(); i++) {
            FormItem item = f.get(i);
            if (item instanceof LabelItem && ((LabelItem) item).text != null
                    && ((LabelItem) item).text.trim().startsWith(prefix)) {
                return (LabelItem) item;
            }
        }
        throw new AssertionError("no item '" + prefix + "' in: " + texts());
    }

    /** Moves the focus to an item and presses FIRE, as the user does. */
    protected void select(String prefix) throws Exception {
        app.mainDisplay.setFocus(item(prefix));
        press(ButtonName.SELECT);
    }

    /** Presses a key; a repeated command within 700 ms would count as a double click. */
    protected void press(ButtonName key) throws Exception {
        MenuPage.lastCommand = null;
        Emulator.press(app, key);
    }

    /** Sends a command that the focused item offers (its soft keys or Options menu), as the ViewHost does. */
    protected void command(Command c) throws Exception {
        MenuPage.lastCommand = null;
        Form form = shown();
        FormItem item = app.mainDisplay.selectedItem();
        int p = form.positionOf(item);
        if (p < 0 || !item.hasCommand(c) && c != form.defaultFor(p)) {
            throw new AssertionError("the focused item does not offer " + c.getLabel() + "; shown: " + texts());
        }
        (item.handler != null ? item.handler : form.owner).onCommand(c, item);
        Emulator.waitIdle(app);
    }

    /** The message shown (the display's current screen); fails when none comes. */
    protected MessageAlert alert() throws Exception {
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return app.display.getCurrent() instanceof MessageAlert;
            }
        });
        return (MessageAlert) app.display.getCurrent();
    }

    /** The text of the message shown. */
    protected String alertText() throws Exception {
        FormItem[] shown = alert().body.items();
        return ((LabelItem) shown[shown.length - 1]).text;
    }

    /** The TextBox editing a Detail (the display's current screen). */
    protected TextBox editor() throws Exception {
        Emulator.waitIdle(app);
        return (TextBox) app.display.getCurrent();
    }

    /** Types a text into a Detail through its TextBox editor and presses OK. */
    protected void type(String prefix, String text) throws Exception {
        app.mainDisplay.setFocus(item(prefix));
        press(ButtonName.SELECT);
        TextBox editor = editor();
        editor.setString(text);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(editor);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            if (c.getCommandType() == Command.OK) {
                MIDletBridge.getMIDletAccess(app).getDisplayAccess().commandAction(c, editor);
            }
        }
        Emulator.waitIdle(app);
    }

    /** Opens a Home entry (1..5) from Home. */
    protected void open(int entry) throws Exception {
        app.restoreMenu();
        app.selectMenuItem(entry);
        idle();
    }

    /** Logs in through Personal Settings → Log In. */
    protected void login(String user, String password) throws Exception {
        open(5);
        select("Log In");
        fill("User ID:", user);
        fill("Password:", password);
        ServerRequest.lastRequestTime = 0;
        select("Login");
        idle();
    }

    /** The shown item with that label (a Detail field). */
    protected LabelItem field(String label) throws Exception {
        Form f = shown();
        for (int i = 0; i < f.size(); i++) {
            if (label.equals(f.get(i).label)) {
                return (LabelItem) f.get(i);
            }
        }
        throw new AssertionError("no field " + label + " in: " + texts());
    }

    /** Types into the field with that label through its editor (OK on the right soft key). */
    protected void fill(String label, String text) throws Exception {
        app.mainDisplay.setFocus(field(label));
        press(ButtonName.SELECT);
        editor().setString(text);
        press(ButtonName.SOFT2);
    }
}
