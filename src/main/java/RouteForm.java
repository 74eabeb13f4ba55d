import javax.microedition.lcdui.*;

public class RouteForm extends MenuPage {
    public RouteForm(PageStack a0, MenuPage a1) { super(a0, a1); }
    public void init() {}
    public void setFrom(Address2 a0) {}
    public void setTo(Address2 a0) {}
}
