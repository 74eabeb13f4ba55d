import javax.microedition.lcdui.*;

public interface RouteResultHandler {

    void handleRouteResult2(ListEntry entry);
}
