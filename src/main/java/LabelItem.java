import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A label and a text, wrapped to the available width with TextWrapper. The label is drawn in
 * the bold variant of the style's font; the text follows on the label's last line when enough
 * room is left there, otherwise on the next line.
 */
public class LabelItem extends FormItem {

    /** The text; read directly by pages, so setText keeps it current. */
    public String text;

    /** Wrapped label lines (empty when there is no label). */
    private String[] labelLines = new String[0];
    /** Wrapped text lines (empty when there is no text). */
    private String[] textLines = new String[0];
    /** Indent of the first text line (non-zero when it shares the label's last line). */
    private int textIndent;
    /** Height of the label and text block, set by measure. */
    protected int blockHeight;

    public LabelItem(String label, String text) {
        this(label, text, null);
    }

    public LabelItem(String label, String text, Style style) {
        super(label, 2, 0, style);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String newText) {
        text = newText;
        invalidate();
    }

    /**
     * Wraps a string; an empty or null string gives no lines.
     */
    protected static String[] wrap(String s, Font font, int firstWidth, int width) {
        if (s == null || s.length() == 0) {
            return new String[0];
        }
        return TextWrapper.wrap(s, font, Math.max(1, firstWidth), Math.max(1, width));
    }

    /**
     * Returns the widest of the given lines.
     */
    protected static int widest(String[] lines, Font font, int start) {
        int w = start;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, font.stringWidth(lines[i]));
        }
        return w;
    }

    public void measure(int maxWidth, int maxHeight) {
        measureBlock(maxWidth);
        x = Math.min(maxWidth, x);
        contentHeight = blockHeight;
    }

    /**
     * Wraps label and text into maxWidth; sets x to the block width and blockHeight.
     */
    protected final void measureBlock(int maxWidth) {
        Font font = style.font;
        Font labelFont = style.labelFont;
        labelLines = wrap(label, labelFont, maxWidth, maxWidth);
        textIndent = 0;
        int firstWidth = maxWidth;
        if (labelLines.length > 0 && text != null && text.length() > 0) {
            int lastWidth = labelFont.stringWidth(labelLines[labelLines.length - 1])
                    + font.charWidth(' ');
            // The text shares the label's last line when at least a third of the width is left.
            if (maxWidth - lastWidth >= maxWidth / 3) {
                textIndent = lastWidth;
                firstWidth = maxWidth - lastWidth;
            }
        }
        textLines = wrap(text, font, firstWidth, maxWidth);
        int lineHeight = font.getHeight();
        int labelHeight = labelFont.getHeight();
        int w = widest(labelLines, labelFont, 0);
        int h = labelLines.length * labelHeight + textLines.length * lineHeight;
        if (textIndent > 0 && textLines.length > 0) {
            // The first text line sits on the label's last line.
            h -= Math.min(lineHeight, labelHeight);
            w = Math.max(w, textIndent + font.stringWidth(textLines[0]));
        }
        for (int i = textIndent > 0 ? 1 : 0; i < textLines.length; i++) {
            w = Math.max(w, font.stringWidth(textLines[i]));
        }
        x = w;
        blockHeight = h;
    }

    public void paintContent(int x, int y, int height, int right, Graphics g) {
        paintBlock(x, y, right, g);
    }

    /**
     * Paints the label and text lines laid out by measureBlock, starting at (x, y).
     */
    protected final void paintBlock(int x, int y, int right, Graphics g) {
        Font font = style.font;
        Font labelFont = style.labelFont;
        int color = style.getTextColor();
        g.setColor(color);
        int lineY = y;
        g.setFont(labelFont);
        for (int i = 0; i < labelLines.length; i++) {
            drawLine(labelLines[i], labelFont, x, lineY, right, g);
            if (i < labelLines.length - 1 || textIndent == 0 || textLines.length == 0) {
                lineY += labelFont.getHeight();
            }
        }
        g.setFont(font);
        for (int i = 0; i < textLines.length; i++) {
            if (i == 0 && textIndent > 0) {
                // Shares the label's last line: left-aligned after the label.
                g.drawString(textLines[0], x + textIndent, lineY, Graphics.TOP | Graphics.LEFT);
                underline(x + textIndent, lineY, font.stringWidth(textLines[0]), font, g);
                lineY += Math.max(font.getHeight(), labelFont.getHeight());
            } else {
                drawLine(textLines[i], font, x, lineY, right, g);
                lineY += font.getHeight();
            }
        }
    }

    private void drawLine(String line, Font font, int left, int lineY, int right, Graphics g) {
        int w = font.stringWidth(line);
        int lineX = alignedX(left, right, w);
        g.drawString(line, lineX, lineY, Graphics.TOP | Graphics.LEFT);
        underline(lineX, lineY, w, font, g);
    }

    private void underline(int lineX, int lineY, int w, Font font, Graphics g) {
        if (style.underline && w > 0) {
            int baseline = lineY + font.getBaselinePosition() + 1;
            g.drawLine(lineX, baseline, lineX + w - 1, baseline);
        }
    }

    public String toString() {
        return "LabelItem[" + (label != null ? label : "") + (text != null ? text : "") + "]";
    }
}
