import javax.microedition.lcdui.*;

public class Resources {
    public static Style CLOSED_STYLE;
    public static Style DETAIL_STYLE;
    public static Style HINT_STYLE;
    public static Style OPEN_STYLE;
    public static Style PERSON_STYLE;
    public static Style SPACER_STYLE;
    public static Style aboutLabel;
    public static Style actionIcon;
    public static Style boldStyle;
    public static Style buttonStyle;
    public static Style categoryEntryStyle;
    public static BaseForm currentForm;
    public static Display display;
    public static Style errorStyle;
    public static Style favoritesIcon;
    public static Style fieldStyle;
    public static Style groupLabelStyle;
    public static Style headerStyle;
    public static Style imageEntryStyle;
    public static Style itemStyle;
    public static Style linkStyle;
    public static Style listIcon;
    public static Style menuItemStyle;
    public static Style noticeStyle;
    public static Style optionsStyle;
    public static Style resultEntryStyle;
    public static Style saveIcon;
    public static Style searchIcon;
    public static Style settingsIcon;
    public static Style statusStyle;
    public static Style textStyle;
    public static Style tipStyle;
    public static Style titleStyle;
    public static void release() {}
}
