/*
 * Stand-in for the JSR-179 Location API, which is part of the phone (a device), not of the
 * application. No registry serves it, so this small version lets the app compile and run in
 * the emulator; see LocationProvider for where its fixes come from.
 */
package javax.microedition.location;

/**
 * One fix: the coordinates and the time they were measured.
 */
public class Location {

    private final QualifiedCoordinates coordinates;
    private final long timestamp;

    /**
     * @param coordinates the position, or null for a fix that failed
     * @param timestamp   time of the fix in milliseconds since the epoch
     */
    protected Location(QualifiedCoordinates coordinates, long timestamp) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
    }

    /** @return true when the fix has coordinates */
    public boolean isValid() {
        return coordinates != null;
    }

    /** @return the position, or null for an invalid fix */
    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
