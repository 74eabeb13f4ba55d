/*
 * Lets the user mark saved favorites for removal and then remove them after confirmation. selected
 * runs parallel to App.favorites: true means keep (blank icon) and false means marked (red X).
 * show keeps the current marks while dirty is set; otherwise initSelection resets every entry to
 * keep. Leaving the list triggers a confirmation when anything is marked. confirmCommand then
 * removes the marked favorites, saves settings and tells the front page to rescan.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class EditAlertsScreen extends MenuPage
{
public Form alertList;
private LabelItem header;
public LabelItem doneItem;
public Image blankIcon;
public Image removeIcon;
public boolean dirty = false;
public LabelItem editHeader;
public boolean[] selected;


public EditAlertsScreen(PageStack gui, MenuPage parent)
  {
    super(gui, parent);
    buildImages();
  }


  private void buildImages() {
    try {
      this.removeIcon = Image.createImage("/directions_x.png");
      this.blankIcon = Image.createImage("/directions_blank.png");
    } catch (IOException e) {
      System.err.println("SettingsTab: error constructing image");
      // Without the art both marks fall back to blank images, as elsewhere.
      this.blankIcon = Image.createImage(12, 12);
      this.removeIcon = Image.createImage(12, 12);
    }
    this.formFlags = Form.SCROLLBAR | Form.WRAP | Form.TRACKED | Form.DIVIDERS;
    this.header = new LabelItem(null, "Click a search item to mark it for removal");
    this.alertList = new Form(this.formFlags);
    this.editHeader = new LabelItem(null, "Edit Alerts", Resources.listIcon);
    this.doneItem = new LabelItem(null, "Done", Resources.actionIcon);
    this.doneItem.addCommand(Commands.backCommand);
    showHelpText("To remove an alert, toggle its setting to a red X.  ");
  }


  public final void onCommand(Command command, FormItem item) {
      // Any command on a tracked item sets dirty, so the next show rebuilds with the current marks
      // instead of resetting them.
      if (ItemTracker.isTracked(item)) {
          this.dirty = true;
      }
    super.onCommand(command, item);
    // The && binds first: back pressed on a list item, or the page closing for any reason.
    if (Commands.backCommand == command && this.alertList.containsItem(item) || this.closing) {
        // Editing ends here, so the next show starts from fresh marks.
        this.dirty = false;

        if (hasUnselected()) {
          confirm(command, item, "Press \"Yes\" to remove all items you selected. Press \"No\" to keep them.", true, false);
        }

    } else if (this.alertList.containsItem(item)) {
      // The index is the favorite's position, because rebuildList adds each row under its loop
      // index.
      int i = this.alertList.indexOf(item);

      if (command == Commands.selectCommand && !this.busy) {
          BasePanel iconItem;
          // Selecting a row toggles its mark and swaps its icon to match.
          if (selected[i] == true) {
              selected[i] = false;
              iconItem = (BasePanel) item;
              iconItem.setIcon(removeIcon);
        } else {
              selected[i] = true;
              iconItem = (BasePanel) item;
              iconItem.setIcon(blankIcon);
        }

      } else if (command == Commands.confirmCommand) {
          boolean bListChanged = false;

          // Removal runs from the end so earlier indices stay valid; with marks at 1 and 3 of 5,
          // index 3 goes first and index 1 still points at the same favorite.
          for (int i3 = this.selected.length - 1; i3 >= 0; i3--) {
              if (selected[i3] == false) {
                  bListChanged = true;
                  App.favorites.remove(i3);
              }
        }

        if (bListChanged)
        {
            this.mainView.container.settingsTab.saveSettings();
            // The radar scans again, without the removed favorites, when it is shown next.
            this.mainView.container.frontPage.onPause();
        }
        this.dirty = false;

          this.previousPage.redraw();

      } else if (command == Commands.cancelCommand) {
          this.dirty = false;
          this.previousPage.redraw();

      }
    }
  }

  public final void show(ViewHost screen, int level) {
    if (this.dirty) {
        rebuildList();
        this.dirty = false;
    } else {
        initSelection();
    }
    this.alertList.show(screen, level);
    activate();
  }


  private void initSelection() {
    // The array is sized to the current favorites count, with every entry starting as keep.
    this.selected = new boolean[App.favorites.size()];

      for (int i = 0; i < App.favorites.size(); i++) {
        this.selected[i] = true;
    }
    rebuildList();
  }


  /**
   * Builds a new Form each time: two headers, one row per favorite showing its mark, then Done.
   * Each row is added under its favorite's index, and the first row gets focus.
   */
  private void rebuildList() {
      this.title = "";
    this.alertList = new Form(this.formFlags);
    this.alertList.owner = this;
    addMenu(this.alertList, this.indexBase, this);
    this.alertList.add(this.editHeader, false);
    this.alertList.add(this.header, false);

      for (int i2 = 0; i2 < App.favorites.size(); i2++) {
          BasePanel iconItem;
          IndexedName favorite = (IndexedName) App.favorites.get(i2);
          String str = favorite.label;
          if (selected[i2]) {
              iconItem = new BasePanel(str, blankIcon);
         } else {
              iconItem = new BasePanel(str, removeIcon);
         }
          iconItem.setDefaultCommand(Commands.selectCommand);
          this.alertList.add(iconItem, true, i2);
          if (i2 == 0) {
              this.currentItem = iconItem;
         }
     }

      this.alertList.add(this.doneItem, false);

  }


  /**
   * Counts the entries marked keep and reports true when fewer than all are kept, that is, when at
   * least one favorite is marked for removal.
   */
  private boolean hasUnselected() {
    int i = 0;

    for (int i2 = 0; i2 < App.favorites.size(); i2++) {
      if (selected[i2] == true) {
          i++;
    }}

      if (i < App.favorites.size()) {
      return true;

    } else {
        return false;
    }
  }
  
}
