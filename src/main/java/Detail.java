import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * An editable text field: a label above a framed value. The ViewHost edits it through an lcdui
 * TextBox with the field's maximum size and TextField constraints. The text is never null.
 */
public class Detail extends LabelItem {

    /** Maximum number of characters. */
    public int maxSize;

    /** TextField constraints (TextField.ANY, PASSWORD, ...). */
    public int constraints;

    private String[] valueLines = new String[0];
    private int labelHeight;

    public Detail(String label, String text, int maxSize, int constraints) {
        this(label, text, maxSize, constraints, Resources.fieldStyle);
    }

    public Detail(String label, String text, int maxSize, int constraints, Style style) {
        super(label, text != null ? text : "", style);
        this.maxSize = maxSize;
        this.constraints = constraints;
    }

    /**
     * Stores the text; null becomes "".
     */
    public void setText(String newText) {
        super.setText(newText != null ? newText : "");
    }

    /**
     * The text as shown: masked for password fields.
     */
    public String getDisplayText() {
        if ((constraints & TextField.PASSWORD) != 0) {
            StringBuffer masked = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                masked.append('*');
            }
            return masked.toString();
        }
        return text;
    }

    public void measure(int maxWidth, int maxHeight) {
        Font font = style.font;
        Font labelFont = style.labelFont;
        String[] labelLines = wrap(label, labelFont, maxWidth, maxWidth);
        labelHeight = labelLines.length * labelFont.getHeight();
        String shown = getDisplayText();
        valueLines = wrap(shown, font, maxWidth - 6, maxWidth - 6);
        int lines = Math.max(1, valueLines.length);
        x = Math.min(maxWidth, Math.max(widest(labelLines, labelFont, 0),
                widest(valueLines, font, 0) + 6));
        // The field is at least half the width, so an empty field still looks like one.
        x = Math.max(x, maxWidth / 2);
        contentHeight = labelHeight + lines * font.getHeight() + 4;
        blockHeight = contentHeight;
    }

    public void paintContent(int x, int y, int height, int right, Graphics g) {
        Font font = style.font;
        Font labelFont = style.labelFont;
        g.setColor(style.getTextColor());
        int lineY = y;
        if (label != null && label.length() > 0) {
            g.setFont(labelFont);
            String[] labelLines = wrap(label, labelFont, right - x, right - x);
            for (int i = 0; i < labelLines.length; i++) {
                g.drawString(labelLines[i], x, lineY, Graphics.TOP | Graphics.LEFT);
                lineY += labelFont.getHeight();
            }
        }
        int boxHeight = Math.max(1, valueLines.length) * font.getHeight() + 3;
        int boxWidth = Math.max(1, right - x - 1);
        g.setColor(0xFFFFFF);
        g.fillRect(x, lineY, boxWidth, boxHeight);
        g.setColor(0x7F7F7F);
        g.drawRect(x, lineY, boxWidth, boxHeight);
        g.setColor(style.getTextColor());
        g.setFont(font);
        for (int i = 0; i < valueLines.length; i++) {
            g.drawString(valueLines[i], x + 3, lineY + 2 + i * font.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
