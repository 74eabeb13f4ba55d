import javax.microedition.lcdui.Command;

/**
 * Receives commands invoked on a FormItem.
 */
public interface CommandHandler {
    
    /**
     * Handles a command invoked on an item.
     * 
     * @param c
     *            command to process
     * @param item
     *            widget to act on
     */
    void onCommand(Command c, FormItem item);
}
