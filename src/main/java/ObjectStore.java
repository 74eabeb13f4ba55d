import javax.microedition.lcdui.*;

public class ObjectStore {
    public ObjectStore() {}
    public Object load(String a0) throws java.io.IOException { return null; }
    public void save(Object a0, String a1) throws java.io.IOException {}
}
