import javax.microedition.lcdui.*;

public class StringUtil {
    public StringUtil() {}
    public static byte[] decodeBytes(byte[] a0, int a1, int a2, int a3) { return null; }
    public static String formatDate(java.util.Date a0) { return null; }
    public static String formatPhone(String a0) { return null; }
    public static String formatTime(long a0, boolean a1) { return null; }
    public static String fromBytes(byte[] a0) { return null; }
    public static void reset() {}
    public static String[] split(String a0) { return null; }
    public static String[] split(String a0, String a1) { return null; }
    public static byte[] toBytes(String a0) { return null; }
}
