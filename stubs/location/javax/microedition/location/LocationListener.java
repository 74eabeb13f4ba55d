package javax.microedition.location;

public interface LocationListener {

    void locationUpdated(LocationProvider source, Location location);
    void providerStateChanged(LocationProvider source, int newState);
}
