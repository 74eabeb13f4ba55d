package javax.microedition.location;

public class Criteria {
    public Criteria() {}
    public void setCostAllowed(boolean a0) {}
    public void setPreferredPowerConsumption(int a0) {}
}
