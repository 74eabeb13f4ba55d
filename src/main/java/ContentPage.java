/*
 * Shows a form that a Place fills in. loadContent builds a new form, registers it with the menu,
 * and lets the place add its items and pick the focused item. show then displays that form and
 * activates the page.
 */
import javax.microedition.lcdui.Command;

/**
 * Menu page that displays content built by a location.
 */
public final class ContentPage extends MenuPage implements CommandHandler
{
    public Form contentForm = null;

    public ContentPage(PageStack context, MenuPage parent)
    {
        super(context, parent);
    }

    public final void show(ViewHost display, int level)
    {
        // contentForm starts null, so loadContent must run before show.
        contentForm.show(display, level);
        activate();
    }

    public final boolean containsItem(FormItem item)
    {
        boolean retval = super.containsItem(item);

        if (contentForm != null) {
            retval = retval || contentForm.containsItem(item);
        }

        return retval;
    }

    public final void onCommand(Command command, FormItem item)
    {
        super.onCommand(command, item);
    }

    public final void loadContent(Place location)
    {
        super.title = "";
        contentForm = new Form();
        
        addMenu(contentForm, indexBase, this);
        currentItem = location.buildContent(contentForm, this);
    }
}
