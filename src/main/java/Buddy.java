import javax.microedition.lcdui.*;

public class Buddy extends Address2 {
    public String address;
    public double distance;
    public String distanceText;
    public String note;
    public String phone;
    public String status;
    public long timestamp;
    public Buddy(ListEntry a0) { super(0, null, 0, 0); }
    public Buddy(String a0, String a1) { super(0, null, 0, 0); }
    public int getStatusRank() { return 0; }
    public String getStatusText() { return null; }
    public boolean hasLocation() { return false; }
    public boolean hasNote() { return false; }
    public boolean hasPhone() { return false; }
    public boolean isActive() { return false; }
    public static void setImageLoader(IconLoader a0) {}
    public void setStatus(String a0) {}
    public BasePanel toListItem(boolean a0) { return null; }
}
