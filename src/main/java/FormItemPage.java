/**
 * A page of one FormItem under the crumb trail. The item's commands reach this page, so Back,
 * Help and the crumb rows work as on every page. Until an item is set the page goes back.
 */
public final class FormItemPage extends MenuPage {

    /** The item shown, or null. */
    public FormItem item;

    public Form form;

    public FormItemPage(PageStack pageStack, MenuPage previous) {
        super(pageStack, previous);
    }

    /**
     * Makes item the content of this page; it gets the focus.
     */
    public final void setItem(FormItem item) {
        this.item = item;
        form = new Form();
        form.owner = this;
        addMenu(form, indexBase, this);
        form.add(item);
        setCurrentItem(item);
    }

    public final void show(ViewHost host, int level) {
        if (form == null) {
            showPrevious();
            return;
        }
        form.show(host, level);
        activate();
    }

    public final boolean containsItem(FormItem item) {
        if (form == null) {
            return super.containsItem(item);
        }
        return form.containsItem(item) || super.containsItem(item);
    }
}
