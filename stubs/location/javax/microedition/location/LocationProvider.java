/*
 * Stand-in for the JSR-179 Location API, which is part of the phone (a device), not of the
 * application. No registry serves it, so this small version lets the app compile and run in
 * the emulator; see below for where its fixes come from.
 */
package javax.microedition.location;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * The phone's GPS receiver. The stand-in has a receiver only when a setting supplies fixes:
 * <ul>
 * <li>system property {@code gps.fixes} = "lat,lon[,alt];lat,lon[,alt];..." or</li>
 * <li>system property {@code gps.file} = a file with one "lat,lon[,alt]" per line. A value
 * with a scheme (e.g. "http://...") is opened as it is through the Generic Connection
 * Framework; a plain path is read as a class-path resource if there is one, else opened as
 * "file://" + path (which needs file support, JSR-75, in the phone or emulator).</li>
 * </ul>
 * Without either there is no GPS and getInstance returns null. Blank lines and lines starting
 * with '#' are skipped, as are fixes that do not parse.
 */
public abstract class LocationProvider {

    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    protected LocationProvider() {
    }

    /**
     * @param criteria what the application wants; the one simulated receiver is free and meets
     *                 any criteria
     * @return the receiver, or null when the phone has no GPS (no fixes configured)
     */
    public static LocationProvider getInstance(Criteria criteria) {
        Vector fixes = new Vector();
        String inline = System.getProperty("gps.fixes");
        if (inline != null) {
            parseFixes(inline, fixes);
        }
        String file = System.getProperty("gps.file");
        if (fixes.size() == 0 && file != null && file.trim().length() > 0) {
            String text = readText(file.trim());
            if (text != null) {
                parseFixes(text, fixes);
            }
        }
        if (fixes.size() == 0) {
            return null;
        }
        QualifiedCoordinates[] track = new QualifiedCoordinates[fixes.size()];
        fixes.copyInto(track);
        return new Simulator(track);
    }

    /**
     * Starts delivering fixes to a listener: providerStateChanged(AVAILABLE) first, then one fix
     * at the end of each interval on a thread of the provider. A null listener stops the delivery.
     *
     * @param listener the listener, or null to stop
     * @param interval seconds between fixes; 0 or less means 1 second
     * @param timeout  seconds a fix may take (a simulated fix is immediate)
     * @param maxAge   seconds a cached fix may be old (fixes are never cached)
     */
    public abstract void setLocationListener(LocationListener listener, int interval, int timeout,
            int maxAge);

    // ------------------------------------------------------------------------

    /** Adds the fixes of a text separated by ';' or line breaks. */
    private static void parseFixes(String text, Vector into) {
        int start = 0;
        int n = text.length();
        for (int i = 0; i <= n; i++) {
            char c = i < n ? text.charAt(i) : ';';
            if (c == ';' || c == '\n' || c == '\r') {
                QualifiedCoordinates fix = parseFix(text.substring(start, i).trim());
                if (fix != null) {
                    into.addElement(fix);
                }
                start = i + 1;
            }
        }
    }

    /** "lat,lon[,alt]", or null if the text is not a fix. */
    private static QualifiedCoordinates parseFix(String text) {
        if (text.length() == 0 || text.charAt(0) == '#') {
            return null;
        }
        int comma1 = text.indexOf(',');
        if (comma1 < 0) {
            return null;
        }
        int comma2 = text.indexOf(',', comma1 + 1);
        try {
            double lat = Double.parseDouble(text.substring(0, comma1).trim());
            double lon = Double.parseDouble(
                    (comma2 < 0 ? text.substring(comma1 + 1) : text.substring(comma1 + 1, comma2)).trim());
            float alt = Float.NaN;
            if (comma2 >= 0) {
                alt = Float.parseFloat(text.substring(comma2 + 1).trim());
            }
            if (lat < -90 || lat > 90 || lon < -180 || lon > 180) {
                return null;
            }
            return new QualifiedCoordinates(lat, lon, alt);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Reads a whole text file as ISO-8859-1, or null if it cannot be read. */
    private static String readText(String path) {
        InputStream in = null;
        try {
            if (path.indexOf("://") > 0) {
                in = Connector.openInputStream(path);
            } else {
                in = LocationProvider.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
                if (in == null) {
                    in = Connector.openInputStream("file://" + (path.startsWith("/") ? "" : "/") + path);
                }
            }
            if (in == null) {
                return null;
            }
            StringBuffer text = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                text.append((char) c);
            }
            return text.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // closed
                }
            }
        }
    }

    // ------------------------------------------------------------------------

    /**
     * The simulated receiver: it walks the track one fix per interval and then stays at the
     * last fix, like a phone that has stopped moving.
     */
    private static final class Simulator extends LocationProvider implements Runnable {

        private final QualifiedCoordinates[] track;
        private LocationListener listener;
        private long intervalMillis;
        /** Bumped by every setLocationListener, so an older delivery thread ends. */
        private int generation;

        Simulator(QualifiedCoordinates[] track) {
            this.track = track;
        }

        public synchronized void setLocationListener(LocationListener listener, int interval,
                int timeout, int maxAge) {
            generation++;
            this.listener = listener;
            this.intervalMillis = (interval <= 0 ? 1 : interval) * 1000L;
            if (listener != null) {
                new Thread(this).start();
            }
            notifyAll();
        }

        public void run() {
            LocationListener target;
            int mine;
            long pause;
            synchronized (this) {
                mine = generation;
                target = listener;
                pause = intervalMillis;
            }
            target.providerStateChanged(this, AVAILABLE);
            int next = 0;
            while (true) {
                // Each fix takes one interval to come, the first one too (time to first fix).
                synchronized (this) {
                    long until = System.currentTimeMillis() + pause;
                    long left;
                    while (generation == mine && (left = until - System.currentTimeMillis()) > 0) {
                        try {
                            wait(left);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (generation != mine) {
                        return;
                    }
                }
                QualifiedCoordinates fix = track[next < track.length ? next : track.length - 1];
                next++;
                target.locationUpdated(this, new Location(fix, System.currentTimeMillis()));
            }
        }
    }
}
