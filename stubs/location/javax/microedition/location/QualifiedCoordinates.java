/*
 * Stand-in for the JSR-179 Location API, which is part of the phone (a device), not of the
 * application. No registry serves it, so this small version lets the app compile and run in
 * the emulator; see LocationProvider for where its fixes come from.
 */
package javax.microedition.location;

/**
 * A position in WGS84 degrees, with the altitude in meters (NaN when unknown).
 */
public class QualifiedCoordinates {

    private final double latitude;
    private final double longitude;
    private final float altitude;

    public QualifiedCoordinates(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }
}
