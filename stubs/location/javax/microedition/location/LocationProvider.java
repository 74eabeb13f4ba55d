package javax.microedition.location;

public abstract class LocationProvider {
    public static LocationProvider getInstance(Criteria a0) { return null; }
    public void setLocationListener(LocationListener a0, int a1, int a2, int a3) {}
}
