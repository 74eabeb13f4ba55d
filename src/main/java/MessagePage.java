/*
 * Shows a block of text with a Back command. showText replaces the form with a help page built
 * from the text and focuses its item, and show displays whichever form is current. OK goes back
 * from the page that opened this one when previousPage is set, and otherwise from this page.
 */
import javax.microedition.lcdui.Command;

/**
 * Displays a page of text.
 */
public final class MessagePage extends MenuPage
{
    public LabelItem textItem;
    public Form form;

    public MessagePage(PageStack context, MenuPage parent)
    {
        super(context, parent);
        buildForm();
    }

    private void buildForm()
    {
        // This first form holds an empty label and is the one shown if show runs before showText.
        textItem = new LabelItem(null, null);
        textItem.addCommand(Commands.backCommand);
        form = new Form();
        form.owner = this;
        form.add(textItem);
    }

    public final void onCommand(Command command, FormItem item)
    {
        super.onCommand(command, item);

        if (command == Commands.okCommand) {
            if (this.previousPage != null) {
                this.previousPage.showPrevious();
            } else {
                showPrevious();
            }
        }
    }

    public final void showText(String text)
    {
        form =  new Form();
        addMenu(form, indexBase, this);
        form.owner = this;
        setCurrentItem(buildHelpPage(text, form));
    }

    public final void show(ViewHost display, int level)
    {
        title = "";
        form.show(display, level);
        activate();
    }

    public final boolean containsItem(FormItem item)
    {
        boolean retval = super.containsItem(item);
        if (this.form != null) {
            retval = retval || form.containsItem(item);
        }

        return retval;
    }
}
