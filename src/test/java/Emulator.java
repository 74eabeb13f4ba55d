import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.JadProperties;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: runs MicroEmulator headless in this JVM, starts the app's MIDlet in it and presses
 * its keys the way the emulator window does.
 */
public final class Emulator {

    private static boolean started;

    private Emulator() {
    }

    /** Starts the emulator once per JVM. */
    public static synchronized void boot() throws Exception {
        if (!started) {
            org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--quiet" });
            started = true;
            waitIdle(MIDletBridge.getCurrentMIDlet());
        }
    }

    /** Sets an application property as the .jad given with --propertiesjad would. */
    public static void setAppProperty(String key, String value) throws Exception {
        Field f = Common.class.getDeclaredField("jad");
        f.setAccessible(true);
        ((JadProperties) f.get(MIDletBridge.getMicroEmulator())).getMainAttributes().putValue(key, value);
    }

    /** Forgets every record store, as on a new phone. */
    public static void freshStores() {
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new MemoryRecordStoreManager());
    }

    /** Creates and starts the app's MIDlet, pointed at a server on this machine. */
    public static MainView startApp(int serverPort) throws Exception {
        boot();
        setAppProperty("Server-URL", "http://127.0.0.1:" + serverPort + "/");
        setAppProperty("Servlet-Path", "tray/TrayServlet");
        MIDletBridge.setThreadMIDletContext(null);
        MainView m = new MainView();
        MIDletBridge.setThreadMIDletContext(null);
        MIDletBridge.getMIDletAccess(m).startApp();
        waitIdle(m);
        return m;
    }

    /** Waits until the display has run everything queued before this call. */
    public static void waitIdle(MIDlet m) throws Exception {
        if (m != null && MIDletBridge.getMIDletContext(m) == null) {
            return; // the app has ended
        }
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        Display.getDisplay(m).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    ran[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
    }

    /** Presses and releases a device button (UP, DOWN, SELECT, SOFT1, SOFT2, ...). */
    public static void press(MIDlet m, ButtonName name) throws Exception {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton b = J2SEDeviceButtonsHelper.getButton(name);
        im.buttonPressed(b, '\0');
        im.buttonReleased(b, '\0');
        Thread.sleep(150);
        waitIdle(m);
    }

    /** Sends a raw key code to the current Displayable. */
    public static void key(MIDlet m, int code) throws Exception {
        MIDletBridge.getMIDletAccess(m).getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess(m).getDisplayAccess().keyReleased(code);
        waitIdle(m);
    }

    /** Waits up to ten seconds for a condition that a worker thread makes true. */
    public static boolean await(MIDlet m, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            waitIdle(m);
            if (c.holds()) {
                return true;
            }
            Thread.sleep(100);
        }
        return c.holds();
    }

    /** A condition polled by {@link #await}. */
    public interface Condition {
        boolean holds() throws Exception;
    }
}
