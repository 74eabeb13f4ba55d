import javax.microedition.lcdui.*;

public class Address2 {
    public float altitude;
    public String category;
    public String city;
    public String description;
    public String extra1;
    public String extra2;
    public String id;
    public double latitude;
    public double longitude;
    public String marker;
    public String name;
    public boolean open;
    public String street;
    public int type;
    public Address2(String a0, int a1, String a2, double a3, double a4) {}
    public Address2(int a0, String a1, double a2, double a3) {}
    public FormItem buildContent(Form a0, MenuPage a1) { return null; }
    public static int count(boolean a0) { return 0; }
    public static Address2 decode(String a0) { return null; }
    public static Address2 get(int a0, int a1) { return null; }
    public String getLabel() { return null; }
    public boolean isSaved() { return false; }
    public static Address2 latest(int a0) { return null; }
    public boolean needsDisambiguation() { return false; }
    public static void remove(int a0, int a1) {}
    public String serialize() { return null; }
    public static int size(int a0) { return 0; }
}
