package javax.microedition.location;

public class QualifiedCoordinates {
    public float getAltitude() { return 0; }
    public double getLatitude() { return 0; }
    public double getLongitude() { return 0; }
}
