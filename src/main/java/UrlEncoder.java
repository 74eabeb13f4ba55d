import javax.microedition.lcdui.*;

public class UrlEncoder {
    public static String charset;
    public static String encode(String a0) { return null; }
}
