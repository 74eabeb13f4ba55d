import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * String helpers for CLDC: splitting, help markup, date, time, phone and number formatting,
 * byte conversions and Base64 decoding.
 */
public class StringUtil {

    /** Option of {@link #decodeBytes}: read the URL-safe alphabet ('-' and '_'). */
    public static final int URL_SAFE = 1;

    private static final String[] MONTHS = {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    private static final String BOLD_ON = "<b>";
    private static final String BOLD_OFF = "</b>";

    /** Calendar shared by the formatters; reset() drops it so a new time zone is picked up. */
    private static Calendar calendar;

    public StringUtil() {
    }

    /**
     * Drops the cached formatting state, so the next date or time is computed in the current
     * default time zone.
     */
    public static synchronized void reset() {
        calendar = null;
    }

    // ------------------------------------------------------------------------

    /**
     * Splits a string at every occurrence of a separator. Empty fields are kept, the trailing
     * one included: "a??b?" gives "a", "", "b", "". A null string counts as "".
     */
    public static String[] split(String text, String separator) {
        if (text == null) {
            text = "";
        }
        if (separator == null || separator.length() == 0) {
            return new String[] { text };
        }
        Vector parts = new Vector();
        int start = 0;
        int at;
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Tokenizes help markup into (tag, text) pairs: tag "<b>" for text between &lt;b&gt; and
     * &lt;/b&gt;, tag "" for plain text. Empty pieces are left out; a text without any content
     * gives one empty plain pair, so the page still gets a first item. An unclosed &lt;b&gt;
     * makes the rest bold.
     *
     * @return an array of even length: tag, text, tag, text ...
     */
    public static String[] split(String markup) {
        Vector pairs = new Vector();
        if (markup != null) {
            int pos = 0;
            int n = markup.length();
            while (pos < n) {
                int open = markup.indexOf(BOLD_ON, pos);
                if (open < 0) {
                    addPair(pairs, "", markup.substring(pos));
                    break;
                }
                addPair(pairs, "", markup.substring(pos, open));
                int textStart = open + BOLD_ON.length();
                int close = markup.indexOf(BOLD_OFF, textStart);
                if (close < 0) {
                    addPair(pairs, BOLD_ON, markup.substring(textStart));
                    break;
                }
                addPair(pairs, BOLD_ON, markup.substring(textStart, close));
                pos = close + BOLD_OFF.length();
            }
        }
        if (pairs.size() == 0) {
            pairs.addElement("");
            pairs.addElement("");
        }
        String[] result = new String[pairs.size()];
        pairs.copyInto(result);
        return result;
    }

    private static void addPair(Vector pairs, String tag, String text) {
        // A stray closing tag in plain text is not shown.
        int stray;
        while ((stray = text.indexOf(BOLD_OFF)) >= 0) {
            text = text.substring(0, stray) + text.substring(stray + BOLD_OFF.length());
        }
        if (text.length() > 0) {
            pairs.addElement(tag);
            pairs.addElement(text);
        }
    }

    // ------------------------------------------------------------------------

    private static synchronized Calendar calendarFor(Date date) {
        if (calendar == null) {
            calendar = Calendar.getInstance(TimeZone.getDefault());
        }
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Formats a date with its time of day, e.g. "Mar 5, 2024 3:07 PM".
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        synchronized (StringUtil.class) {
            Calendar c = calendarFor(date);
            StringBuffer out = new StringBuffer(24);
            out.append(MONTHS[c.get(Calendar.MONTH) - Calendar.JANUARY]);
            out.append(' ').append(c.get(Calendar.DAY_OF_MONTH));
            out.append(", ").append(c.get(Calendar.YEAR));
            out.append(' ').append(clockTime(c));
            return out.toString();
        }
    }

    /** "3:07 PM" for the calendar's time. */
    private static String clockTime(Calendar c) {
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return hour12 + ":" + (minute < 10 ? "0" : "") + minute + (hour < 12 ? " AM" : " PM");
    }

    /**
     * Formats a point in time given in milliseconds since the epoch.
     *
     * @param millis  the time
     * @param elapsed true for the time passed since then, e.g. "5 minutes" (callers append
     *                "ago"); false for the clock time, e.g. "3:07 PM"
     */
    public static String formatTime(long millis, boolean elapsed) {
        if (!elapsed) {
            synchronized (StringUtil.class) {
                return clockTime(calendarFor(new Date(millis)));
            }
        }
        long seconds = (System.currentTimeMillis() - millis) / 1000L;
        if (seconds < 60) {
            return "less than a minute";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return plural(minutes, "minute");
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return plural(hours, "hour");
        }
        return plural(hours / 24, "day");
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s");
    }

    /**
     * Formats a phone number of 7, 10 or 11 (leading 1) digits as "555-1234", "(555) 555-1234"
     * or "1 (555) 555-1234"; other numbers are returned trimmed but otherwise unchanged.
     */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        StringBuffer digits = new StringBuffer(phone.length());
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if (c != ' ' && c != '-' && c != '(' && c != ')' && c != '.') {
                // letters, '+', extensions: leave the number as it was typed
                return phone.trim();
            }
        }
        String d = digits.toString();
        if (d.length() == 11 && d.charAt(0) == '1') {
            return "1 " + formatPhone(d.substring(1));
        }
        if (d.length() == 10) {
            return "(" + d.substring(0, 3) + ") " + d.substring(3, 6) + "-" + d.substring(6);
        }
        if (d.length() == 7) {
            return d.substring(0, 3) + "-" + d.substring(3);
        }
        return phone.trim();
    }

    /**
     * Formats a number with a fixed count of decimals, rounding half away from zero:
     * formatNumber(-1.25, 1) gives "-1.3", formatNumber(2, 0) gives "2".
     */
    public static String formatNumber(double value, int decimals) {
        if (value != value) {
            return "?";
        }
        boolean negative = value < 0;
        if (negative) {
            value = -value;
        }
        long scale = 1;
        for (int i = 0; i < decimals; i++) {
            scale *= 10;
        }
        long scaled = (long) Math.floor(value * scale + 0.5);
        long whole = scaled / scale;
        StringBuffer out = new StringBuffer();
        if (negative && scaled != 0) {
            out.append('-');
        }
        out.append(whole);
        if (decimals > 0) {
            String fraction = Long.toString(scaled % scale);
            out.append('.');
            for (int i = fraction.length(); i < decimals; i++) {
                out.append('0');
            }
            out.append(fraction);
        }
        return out.toString();
    }

    // ------------------------------------------------------------------------

    /**
     * Converts each character to one byte (its low 8 bits), so bytes 0-255 survive a round trip
     * through {@link #fromBytes} unchanged whatever the platform's default encoding is.
     */
    public static byte[] toBytes(String text) {
        if (text == null) {
            return new byte[0];
        }
        byte[] out = new byte[text.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) text.charAt(i);
        }
        return out;
    }

    /**
     * Converts each byte to the character of the same value (0-255); the inverse of
     * {@link #toBytes}.
     */
    public static String fromBytes(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return new String(chars);
    }

    /**
     * Decodes Base64 text, the transport form of icon images.
     *
     * @param source  the encoded characters as bytes
     * @param offset  first byte to read
     * @param length  number of bytes to read
     * @param options 0 for the standard alphabet, {@link #URL_SAFE} for '-' and '_' in place of
     *                '+' and '/'
     * @return the decoded bytes; line breaks are skipped, "=" ends the data. In the standard
     *         alphabet a space counts as '+', which URL decoding turns into a space.
     */
    public static byte[] decodeBytes(byte[] source, int offset, int length, int options) {
        byte[] out = new byte[length * 3 / 4 + 3];
        int size = 0;
        int bits = 0;
        int count = 0;
        boolean urlSafe = (options & URL_SAFE) != 0;
        for (int i = offset; i < offset + length; i++) {
            int c = source[i] & 0xFF;
            int v;
            if (c >= 'A' && c <= 'Z') {
                v = c - 'A';
            } else if (c >= 'a' && c <= 'z') {
                v = c - 'a' + 26;
            } else if (c >= '0' && c <= '9') {
                v = c - '0' + 52;
            } else if (c == (urlSafe ? '-' : '+') || (!urlSafe && c == ' ')) {
                v = 62;
            } else if (c == (urlSafe ? '_' : '/')) {
                v = 63;
            } else if (c == '=') {
                break;
            } else {
                continue;
            }
            bits = (bits << 6) | v;
            count++;
            if (count == 4) {
                out[size++] = (byte) (bits >> 16);
                out[size++] = (byte) (bits >> 8);
                out[size++] = (byte) bits;
                bits = 0;
                count = 0;
            }
        }
        if (count == 3) {
            out[size++] = (byte) (bits >> 10);
            out[size++] = (byte) (bits >> 2);
        } else if (count == 2) {
            out[size++] = (byte) (bits >> 4);
        }
        byte[] result = new byte[size];
        System.arraycopy(out, 0, result, 0, size);
        return result;
    }
}
