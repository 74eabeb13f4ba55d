import javax.microedition.lcdui.*;

public class FormItemPage extends MenuPage {
    public FormItemPage(PageStack a0, MenuPage a1) { super(a0, a1); }
}
