/*
 * Stand-in for the JSR-179 Location API, which is part of the phone (a device), not of the
 * application. No registry serves it, so this small version lets the app compile and run in
 * the emulator; see LocationProvider for where its fixes come from.
 */
package javax.microedition.location;

/**
 * What the application asks of a location provider. The stand-in has a single provider, so the
 * criteria are recorded but do not change the choice.
 */
public class Criteria {

    public static final int NO_REQUIREMENT = 0;
    public static final int POWER_USAGE_LOW = 1;
    public static final int POWER_USAGE_MEDIUM = 2;
    public static final int POWER_USAGE_HIGH = 3;

    private int powerConsumption = NO_REQUIREMENT;
    private boolean costAllowed = true;

    public Criteria() {
    }

    public void setCostAllowed(boolean costAllowed) {
        this.costAllowed = costAllowed;
    }

    public boolean isAllowedToCost() {
        return costAllowed;
    }

    public void setPreferredPowerConsumption(int level) {
        this.powerConsumption = level;
    }

    public int getPreferredPowerConsumption() {
        return powerConsumption;
    }
}
