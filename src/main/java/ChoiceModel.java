import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * The options of a ChoiceList: CheckableItems in radio (1), check (2) or list (3) mode, one per
 * row. Radio mode keeps exactly one option selected; check mode toggles options; list mode sends
 * its default command for the focused option.
 */
public class ChoiceModel extends SubMenu {

    /** Whether the model takes the focus when options arrive. */
    public boolean focusable;

    /** The option focused first. */
    public FormItem rootItem;

    /** Focus wraps around at either end. */
    public boolean wrap;

    /** 1 radio, 2 check, 3 list. */
    public int mode;

    /**
     * @param label
     *            label of the model (not shown)
     * @param mode
     *            1 radio, 2 check, 3 list
     * @param options
     *            initial options (may be empty)
     * @param style
     *            style of the model
     * @param focusable
     *            whether the model takes the focus
     */
    public ChoiceModel(String label, int mode, CheckableItem[] options, Style style,
            boolean focusable) {
        super(label, style);
        this.mode = mode;
        this.focusable = focusable;
        // A list sends the list's select command (setSelectCommand replaces it).
        defaultCommand = mode == 3 ? ChoiceList.selectCommand : null;
        formLayout.menu = this;
        formLayout.needsFocus = focusable;
        for (int i = 0; options != null && i < options.length; i++) {
            add(options[i]);
        }
    }

    /**
     * Builds one option per text, with the image at the same index (if any).
     */
    public static CheckableItem[] create(String[] texts, Image[] images, int mode, Style style) {
        CheckableItem[] options = new CheckableItem[texts.length];
        for (int i = 0; i < texts.length; i++) {
            Image icon = images != null && i < images.length ? images[i] : null;
            options[i] = new CheckableItem(texts[i], icon, mode, style);
        }
        return options;
    }

    /**
     * Appends an option. Returns 0 on success, 1 for null, 2 when it is already there.
     */
    public int add(CheckableItem option) {
        if (option == null) {
            return 1;
        }
        if (contains(option)) {
            return 2;
        }
        // One option per row, as wide as the model.
        option.setFlags(option.flags | 0x200 | 0x800);
        option.selectable = (option.options & OPT_FOCUSABLE) != 0 ? 1 : 0;
        append(option);
        if (rootItem == null) {
            rootItem = option;
            if (mode == 1) {
                option.setSelected(true);
            }
        }
        return 0;
    }

    /**
     * Acts on a chosen option; returns the command to send (list mode) or null.
     */
    public Command choose(FormItem item) {
        if (!(item instanceof CheckableItem) || !contains(item)) {
            return null;
        }
        CheckableItem option = (CheckableItem) item;
        if (mode == 1) {
            FormItem[] all = items();
            for (int i = 0; i < all.length; i++) {
                ((CheckableItem) all[i]).setSelected(all[i] == option);
                all[i].invalidate();
            }
            return null;
        }
        if (mode == 2) {
            option.toggle();
            option.invalidate();
            return null;
        }
        return defaultCommand;
    }

    /**
     * Radio mode: the selected option; list mode: the focused option; check mode: -1.
     */
    public int getSelectedIndex() {
        FormItem[] all = items();
        if (mode == 1) {
            for (int i = 0; i < all.length; i++) {
                if (((CheckableItem) all[i]).selected) {
                    return i;
                }
            }
            return -1;
        }
        if (mode == 3) {
            for (int i = 0; i < all.length; i++) {
                if (all[i] == focused) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int size() {
        return items().length;
    }
}
