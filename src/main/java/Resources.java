import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shared UI resources: the Style of every kind of item, the lcdui Display and the BaseForm that
 * FormAnimator animates. Some styles are named *Icon or *Label after the items that use them; all
 * of them are Styles.
 */
public class Resources {

    private static final int SMALL = Font.SIZE_SMALL;
    private static final int MEDIUM = Font.SIZE_MEDIUM;
    private static final int PLAIN = Font.STYLE_PLAIN;
    private static final int BOLD = Font.STYLE_BOLD;
    private static final int ITALIC = Font.STYLE_ITALIC;
    private static final int LEFT = Graphics.LEFT;
    private static final int CENTER = Graphics.HCENTER;

    /** No background. */
    private static final int NONE = 0;

    /** Style used when an item is given none. */
    public static Style defaultStyle = style(SMALL, PLAIN, 0x000000, NONE, 1, LEFT, false);

    /** Page titles: bold, dark blue, centered. */
    public static Style titleStyle = style(MEDIUM, BOLD, 0x102A6B, NONE, 2, CENTER, false);
    /** Section headings: bold on a light grey band. */
    public static Style headerStyle = style(SMALL, BOLD, 0x202020, 0xFFDCDCDC, 2, LEFT, false);
    /** Body text. */
    public static Style textStyle = style(SMALL, PLAIN, 0x000000, NONE, 2, LEFT, false);
    /** Bold body text (help headings). */
    public static Style boldStyle = style(SMALL, BOLD, 0x000000, NONE, 2, LEFT, false);
    /** Links: blue and underlined. */
    public static Style linkStyle = style(SMALL, PLAIN, 0x0033CC, NONE, 2, LEFT, true);
    /** Menu entries and crumb rows. */
    public static Style menuItemStyle = style(MEDIUM, PLAIN, 0x000000, NONE, 2, LEFT, false);
    /** Status rows ("I'm @", GPS state): dark green. */
    public static Style statusStyle = style(SMALL, BOLD, 0x006622, NONE, 2, LEFT, false);
    /** Plain list entries. */
    public static Style itemStyle = style(SMALL, PLAIN, 0x000000, NONE, 2, LEFT, false);
    /** Buttons: bold white on blue, centered. */
    public static Style buttonStyle = style(SMALL, BOLD, 0xFFFFFF, 0xFF3366CC, 3, CENTER, false);
    /** Editable fields. */
    public static Style fieldStyle = style(SMALL, PLAIN, 0x000000, NONE, 2, LEFT, false);
    /** Error messages: bold red. */
    public static Style errorStyle = style(SMALL, BOLD, 0xCC0000, NONE, 2, LEFT, false);
    /** Notices: italic brown. */
    public static Style noticeStyle = style(SMALL, ITALIC, 0x884400, NONE, 2, LEFT, false);
    /** "Options" rows: bold blue. */
    public static Style optionsStyle = style(SMALL, BOLD, 0x003399, NONE, 2, LEFT, false);
    /** Tips: italic dark grey. */
    public static Style tipStyle = style(SMALL, ITALIC, 0x444444, NONE, 2, LEFT, false);
    /** Hints: italic grey. */
    public static Style HINT_STYLE = style(SMALL, ITALIC, 0x707070, NONE, 2, LEFT, false);
    /** Places that are open: green. */
    public static Style OPEN_STYLE = style(SMALL, PLAIN, 0x007A1F, NONE, 2, LEFT, false);
    /** Places that are closed: grey italic. */
    public static Style CLOSED_STYLE = style(SMALL, ITALIC, 0x8C8C8C, NONE, 2, LEFT, false);
    /** The person row of a buddy's details: bold, medium, navy. */
    public static Style PERSON_STYLE = style(MEDIUM, BOLD, 0x000066, NONE, 2, LEFT, false);
    /** Detail rows (label: value). */
    public static Style DETAIL_STYLE = style(SMALL, PLAIN, 0x303030, NONE, 1, LEFT, false);
    /** Spacer rows: large padding. */
    public static Style SPACER_STYLE = style(SMALL, PLAIN, 0x000000, NONE, 6, LEFT, false);
    /** The about text. */
    public static Style aboutLabel = style(SMALL, PLAIN, 0x202020, NONE, 2, LEFT, false);
    /** Action rows (Options, Done): bold blue. */
    public static Style actionIcon = style(SMALL, BOLD, 0x0033CC, NONE, 2, LEFT, false);
    /** Category entries of the look-lists. */
    public static Style categoryEntryStyle = style(SMALL, PLAIN, 0x000000, NONE, 1, LEFT, false);
    /** Image entries of the look-lists. */
    public static Style imageEntryStyle = style(SMALL, PLAIN, 0x000000, NONE, 1, CENTER, false);
    /** Result entries. */
    public static Style resultEntryStyle = style(SMALL, PLAIN, 0x000000, NONE, 1, LEFT, false);
    /** Group labels of the look-lists. */
    public static Style groupLabelStyle = style(SMALL, BOLD, 0x505050, 0xFFEFEFEF, 1, LEFT, false);
    /** The "Choose favorites" prompt: bold orange-brown. */
    public static Style favoritesIcon = style(SMALL, BOLD, 0x993300, NONE, 2, LEFT, false);
    /** List titles ("My Radar", "Edit Alerts"). */
    public static Style listIcon = style(MEDIUM, BOLD, 0x102A6B, NONE, 2, LEFT, false);
    /** The save button: bold white on green. */
    public static Style saveIcon = style(SMALL, BOLD, 0xFFFFFF, 0xFF2E8B3E, 3, CENTER, false);
    /** The search heading. */
    public static Style searchIcon = style(SMALL, BOLD, 0x102A6B, 0xFFE4ECF7, 2, LEFT, false);
    /** The settings heading. */
    public static Style settingsIcon = style(MEDIUM, BOLD, 0x102A6B, NONE, 2, LEFT, false);

    /** The form FormAnimator animates; null when there is none. */
    public static BaseForm currentForm;

    /** The application's lcdui Display. */
    public static Display display;

    private static Style style(int size, int fontStyle, int rgb, int background, int padding,
            int align, boolean underline) {
        return new Style(Font.getFont(Font.FACE_PROPORTIONAL, fontStyle, size), rgb, background,
                padding, align, underline);
    }

    /**
     * Releases cached drawing data once no form is animated any more.
     */
    public static void release() {
        Style[] all = {
            defaultStyle, titleStyle, headerStyle, textStyle, boldStyle, linkStyle, menuItemStyle,
            statusStyle, itemStyle, buttonStyle, fieldStyle, errorStyle, noticeStyle,
            optionsStyle, tipStyle, HINT_STYLE, OPEN_STYLE, CLOSED_STYLE, PERSON_STYLE,
            DETAIL_STYLE, SPACER_STYLE, aboutLabel, actionIcon, categoryEntryStyle,
            imageEntryStyle, resultEntryStyle, groupLabelStyle, favoritesIcon, listIcon, saveIcon,
            searchIcon, settingsIcon
        };
        for (int i = 0; i < all.length; i++) {
            all[i].release();
        }
    }
}
