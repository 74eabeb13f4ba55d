import javax.microedition.lcdui.*;

public interface Persistable {

}
