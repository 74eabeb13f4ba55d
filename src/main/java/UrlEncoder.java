import java.io.UnsupportedEncodingException;

/**
 * URL-encodes strings the way UrlDecoder decodes them: letters, digits and ". - * _" stay as
 * they are, a space becomes "+", and every other character becomes the %XX escapes of its bytes
 * in {@link #charset}.
 */
public final class UrlEncoder {

    /** Character set of the escaped bytes; UrlDecoder decodes with the same one. */
    public static String charset = "UTF-8";

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Encodes a string; null gives "".
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer out = new StringBuffer(text.length() + 16);
        int n = text.length();
        int i = 0;
        while (i < n) {
            char c = text.charAt(i);
            if (isUnreserved(c)) {
                out.append(c);
                i++;
            } else if (c == ' ') {
                out.append('+');
                i++;
            } else {
                // Collect the run of characters that need escaping, so a surrogate pair is
                // converted to bytes in one piece.
                int start = i;
                while (i < n && !isUnreserved(text.charAt(i)) && text.charAt(i) != ' ') {
                    i++;
                }
                byte[] bytes = bytesOf(text.substring(start, i));
                for (int k = 0; k < bytes.length; k++) {
                    int b = bytes[k] & 0xFF;
                    out.append('%');
                    out.append(HEX.charAt(b >> 4));
                    out.append(HEX.charAt(b & 0x0F));
                }
            }
        }
        return out.toString();
    }

    private static boolean isUnreserved(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '.' || c == '-' || c == '*' || c == '_';
    }

    private static byte[] bytesOf(String part) {
        try {
            return part.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return part.getBytes();
        }
    }
}
