import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Small icons looked up by a key, such as a buddy status ("ONLINE", "INVITED" ...). Keys are
 * compared without regard to case.
 */
public class IconLoader {

    private final Hashtable icons;

    /**
     * @param capacity number of icons expected
     */
    public IconLoader(int capacity) {
        icons = new Hashtable(capacity > 0 ? capacity : 1);
    }

    /**
     * Registers an icon; a later icon under the same key replaces the earlier one. A null key or
     * image is ignored.
     */
    public void append(String key, Image icon) {
        if (key != null && icon != null) {
            icons.put(key.toUpperCase(), icon);
        }
    }

    /**
     * @return the Image registered under the key, or null if there is none
     */
    public Object loadIcon(String key) {
        if (key == null) {
            return null;
        }
        return icons.get(key.toUpperCase());
    }
}
