import javax.microedition.lcdui.*;

public class KeyTable {
    public boolean changed;
    public KeyTable(int a0, String a1) {}
    public void addItem(Object a0) {}
    public Object get(int a0) { return null; }
    public void remove(int a0) {}
    public int size() { return 0; }
    public Object parse(String s) { return createKey(s); }
    public String toText(Object o) { return keyOf(o); }
    public boolean matches(Object a, Object b) { return sameKey(a, b); }
    public Object createKey(String s) { return s; }
    public String keyOf(Object o) { return String.valueOf(o); }
    public boolean sameKey(Object a, Object b) { return a.equals(b); }
}
