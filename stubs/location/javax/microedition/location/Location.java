package javax.microedition.location;

public class Location {
    public QualifiedCoordinates getQualifiedCoordinates() { return null; }
    public boolean isValid() { return false; }
}
