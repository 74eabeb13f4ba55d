import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row with an optional icon on the left and a label/text block beside it (menu entries,
 * results, crumbs). Icon and text are centred on each other vertically.
 */
public class BasePanel extends LabelItem {

    /** The icon, or null. */
    public Image icon;

    public BasePanel(String text, Image icon) {
        this(null, text, icon, null);
    }

    public BasePanel(String text, Image icon, Style style) {
        this(null, text, icon, style);
    }

    public BasePanel(String label, String text, Image icon, Style style) {
        super(label, text, style);
        this.icon = icon;
    }

    public void setIcon(Image newIcon) {
        icon = newIcon;
        invalidate();
    }

    /** Width of the icon column including the gap, 0 without an icon. */
    private int iconColumn() {
        return icon != null ? icon.getWidth() + spacing : 0;
    }

    public void measure(int maxWidth, int maxHeight) {
        int column = iconColumn();
        super.measure(Math.max(1, maxWidth - column), maxHeight);
        x += column;
        if (icon != null && icon.getHeight() > contentHeight) {
            contentHeight = icon.getHeight();
        }
    }

    public void paintContent(int x, int y, int height, int right, Graphics g) {
        int column = iconColumn();
        if (icon != null) {
            g.drawImage(icon, x, y + Math.max(0, (height - icon.getHeight()) / 2),
                    Graphics.TOP | Graphics.LEFT);
        }
        paintBlock(x + column, y + Math.max(0, (height - blockHeight) / 2), right, g);
    }
}
