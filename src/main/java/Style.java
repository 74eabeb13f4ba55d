import javax.microedition.lcdui.*;

public class Style {
    public Font font;
    public int getTextColor() { return 0; }
}
