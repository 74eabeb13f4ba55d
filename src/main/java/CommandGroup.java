import javax.microedition.lcdui.*;

public class CommandGroup {
    public Object[] items;
    public int size;
    public CommandGroup() {}
    public CommandGroup(int a0) {}
    public void add(Object a0) {}
    public boolean contains(Object a0) { return false; }
    public void copyTo(Object[] a0) {}
    public Object get(int a0) { return null; }
    public int indexOf(Object a0) { return 0; }
    public void remove(Object a0) {}
    public void setSize(int a0) {}
    public Object[] toArray(Object[] a0) { return null; }
}
