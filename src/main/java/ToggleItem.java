/*
 * Holds a boolean option with a pending value (checked) and a saved value (savedChecked), and
 * tracks changes with the inherited dirty flag. Set and reset commands through handleCommand
 * change the pending value, commitName saves it and revertName restores the saved one. getName
 * reports onLabel or offLabel for the pending value, and the detail item swaps its icon and
 * default command so that selecting it flips the state.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * An option item with a checked and an unchecked state.
 */
public final class ToggleItem extends Spot
{
    public boolean checked;
    public boolean savedChecked;

    public BasePanel checkItem;

    /**
     * The images are shared by all instances and loaded once, the first time initNames runs while
     * checkedImage is unset. A constructor run before any initNames passes the panel a null
     * uncheckedImage.
     */
    public static Image checkedImage;
    public static Image uncheckedImage;

    public String onLabel;
    public String offLabel;

    public ToggleItem()
    {
    }

    public ToggleItem(String label, String description, String name,
                      String onLabel, String offLabel)
    {
        super(label, description, name, 1, 0);
        this.onLabel = onLabel;
        this.offLabel = offLabel;
        checkItem = new BasePanel(name, uncheckedImage);
    }

    public final void initNames(String labelName_, String shortName_)
    {
        super.initNames(labelName_, shortName_);
        if (null == checkedImage) {
            try
            {
                // If either image fails to load, checkedImage stays null, so the next initNames
                // tries again.
                uncheckedImage = Image.createImage("/directions_x.png");
                checkedImage = Image.createImage("/directions_check.png");
            } catch (IOException e) {
                System.err.println("KiwiHostPropertyBool: error constructing image");
            }
        }
        this.checked = false;
        this.savedChecked = false;
    }

    /**
     * Sets the checked value directly and clears the dirty flag.
     *
     * @param checked True to set in the checked state, false to set in the unchecked state.
     */
    public final void setChecked(boolean checked)
    {
        this.checked = checked;
        this.savedChecked = this.checked;
        // dirty is cleared because the new value is also the saved one.
        dirty = false;
        refreshImage();
    }

    /**
     * Name cannot be changed
     */
    public final void syncName()
    {
    }

    public final boolean isNameChanged()
    {
        return dirty;
    }

    /**
     * Updates the checked state of the item.
     *
     * @param checkedValue The new checked state.
     */
    private void updateChecked(boolean checkedValue)
    {
        // dirty is set only on a real change and is never cleared here. Set followed by reset
        // leaves dirty true even though checked equals savedChecked again.
        if (checkedValue != checked) {
            dirty = true;
        }
        this.checked = checkedValue;
        refreshImage();
    }

    /**
     * Causes the check item to redraw itself.
     */
    private void refreshImage()
    {
        if (null != checkItem) {
            if (checked) {
                // When checked, the default command is reset and set is removed, and the reverse
                // when unchecked, so the same select flips the state each time.
                checkItem.setDefaultCommand(Commands.resetCommand);
                checkItem.removeCommand(Commands.setCommand);
                checkItem.setIcon(checkedImage);
            } else {
                checkItem.setDefaultCommand(Commands.setCommand);
                checkItem.removeCommand(Commands.resetCommand);
                checkItem.setIcon(uncheckedImage);
            }
        }
    }

    public final FormItem getDetail()
    {
        return checkItem;
    }

    public final void revertName()
    {
        checked = savedChecked;
        refreshImage();
        // After a revert the pending value matches the saved one, so nothing is left unsaved.
        dirty = false;
    }

    public final void commitName()
    {
        savedChecked = checked;
        dirty = false;
    }

    public final String getName()
    {
        if (checked) {
            return onLabel;
        } else {
            return offLabel;
        }
    }

    public final void handleCommand(Command command)
    {
        if (command == Commands.setCommand) {
            updateChecked(true);
        } else if (command == Commands.resetCommand) {
            updateChecked(false);
        }
    }
}
