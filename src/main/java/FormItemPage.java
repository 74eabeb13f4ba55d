/**
 * A page of one item under the crumb trail. AlertFrontPage builds one and keeps none, so nothing
 * shows it.
 */
public final class FormItemPage extends MenuPage {

    public FormItemPage(PageStack pageStack, MenuPage previous) {
        super(pageStack, previous);
    }
}
