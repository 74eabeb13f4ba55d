import javax.microedition.lcdui.*;

public class ServerError extends Exception {
    public ServerError(String a0) {}
    public boolean isBadAddress() { return false; }
}
