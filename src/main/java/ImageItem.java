/*
 * A form item that shows an image, or a line of text when it has no image. The kind string from
 * the constructor is the text that gets drawn. applyStyle picks up the text colour and font.
 * measure stores the content width in x and the height in contentHeight. paintContent draws the
 * image lowered by topPadding and aligned by the inherited align flags, or draws the text at the
 * top-left.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends FormItem {

    private Image image;
    private String text;
    private int textColor;
    private Font font;
    /**
     * -1 means measure uses the natural height of the image or text.
     */
    private int fixedHeight = -1;
    private int topPadding;

    public ImageItem(String label, Image image, int topPadding, String kind) {
	this(label, image, topPadding, kind,0, null);
    }

    public ImageItem(String label, Image image, int topPadding, String kind, Style style) {
	this(label, image, topPadding, kind, 0, style);
    }

    /**
     * Both public constructors pass 0 for form.
     */
    private ImageItem(String label, Image image, int topPadding, String kind, int form, Style style) {
	super(label, topPadding, form, style);
	this.topPadding = topPadding;
	this.image = image;
	this.text = kind;
    }

    public final String getKind() {
	return "img";
    }

    public final void applyStyle(Style s) {
	super.applyStyle(s);
	textColor = s.getTextColor();
	font = s.font;
    }

    public final void measure(int maxWidth, int maxHeight) {
	int w, h;
	if (image != null) {
	    w = image.getWidth();
	    h = image.getHeight();
	} else if (text != null) {
	    // The default font stands in when no style has supplied a font before measuring.
	    if (font == null) font = Font.getDefaultFont();
	    w = font.stringWidth(text);
	    h = font.getHeight();
	} else {
	    w = h = 0;
	}

	this.x = w;
	if (fixedHeight != -1) {
	    this.contentHeight = fixedHeight;
	} else {
	    this.contentHeight = h;
	}
    }

    public final void paintContent(int x, final int y, int k, int maxWidth, Graphics g) {
	if (image != null) {
        final int imgTop = y + topPadding;
        
        if (alignSet)
  		{
  			if (alignCenter)
  			{
  				// With centre alignment the anchor is x + (maxWidth - x) / 2; for x 10 and
  				// maxWidth 110 that is 60, with HCENTER.
  				g.drawImage(image, x + ((maxWidth - x) / 2), imgTop, (Graphics.TOP | Graphics.HCENTER));
  			}
  			else if (alignRight)
            {
  				// The right edge of the image is anchored at maxWidth.
  				g.drawImage(image, maxWidth, imgTop, (Graphics.TOP | Graphics.RIGHT));
  			}
  			else
  			{
  				g.drawImage(image, x, imgTop, (Graphics.TOP | Graphics.LEFT));
  			}
  		}
  		else
  		{
  			g.drawImage(image, x, imgTop, (Graphics.TOP | Graphics.LEFT));
  		}

	} else if (text != null) {
	    g.setColor(textColor);
	    g.setFont(font);
	    // Text ignores both topPadding and the alignment flags.
	    g.drawString(text, x, y, (Graphics.TOP | Graphics.LEFT));
	}
    }
}
