/**
 * Spot object used to encapsulate a search item
 */
public class Spot {

    /**
     * Every Spot passed through initNames is added to this shared group; the no-argument
     * constructor alone does not add it.
     */
    public static CommandGroup registry = new CommandGroup();

    public String name;
    public String subtitle;
    public String savedName;


    public Detail detail;
    public boolean dirty;

    public Spot() {
        //these have no info by default

    } // Spot

    /**
     * initNames runs before detail exists, so setName skips pushing the name into the Detail here.
     */
    public Spot(String pName, String pSubtitle, String pCategory, int pLatitude, int pLongitude) {

        initNames(pName, pSubtitle);
        detail = new Detail(pCategory, "", pLatitude, pLongitude);
    } //Spot

    public void initNames(String pName, String pSubtitle) {
        setName(pName);
        subtitle = pSubtitle;

        registry.add(this);
        dirty = false;
    } // initNames

    /**
     * Resets savedName and clears dirty, so the given name becomes the one revertName restores.
     */
    public final void setName(String pName) {

        name = pName;
        savedName = name; // restored by revertName()

        dirty = false;

        if (detail != null) {
            detail.setText(name);
        }
    } //setName

    /**
     * Pulls the text edited in detail into name and marks dirty only when it differs; missing
     * detail or text leaves name unchanged.
     */
    public void syncName() {

        if ((detail == null) || (detail.getText() == null)) {
            return;
        }

        if ((name != null) && name.equals(detail.getText())) {
            return;
        }
        name = detail.getText();
        dirty = true;
    }//syncName

    /**
     * Compares name with the detail's text without changing name or dirty.
     */
    public boolean isNameChanged() {
        if(!name.equals(detail.getText())) {
            return true;
        }
        else {
            return false;
        }
    }

    public FormItem getDetail() {
        return detail;
    } //getDetail

    /**
     * Requires detail, since the restored name is written back into it.
     */
    public void revertName() {
        name = savedName;
        detail.setText(name);
        dirty = false;
    }

    public String getName() {
        return name;
    }

    /**
     * Makes the current name the one revertName restores.
     */
    public void commitName() {
        savedName = name;
        dirty = false;
    }


} //Spot
