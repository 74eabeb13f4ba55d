/*
 * Stand-in for the JSR-179 Location API, which is part of the phone (a device), not of the
 * application. No registry serves it, so this small version lets the app compile and run in
 * the emulator; see LocationProvider for where its fixes come from.
 */
package javax.microedition.location;

/**
 * Receives the fixes and state changes of a LocationProvider, on the provider's thread.
 */
public interface LocationListener {

    /** A new fix. */
    void locationUpdated(LocationProvider source, Location location);

    /** The provider became AVAILABLE, TEMPORARILY_UNAVAILABLE or OUT_OF_SERVICE. */
    void providerStateChanged(LocationProvider source, int newState);
}
