/*
 * Lays out a form's items in rows that wrap at the available width, paints them, and moves focus
 * between them. layout clears its state and feeds each item to addItem, which measures the item
 * and calls closeRow to break a row before or after it; closeRow then places the row's items and
 * adds to contentHeight. findItem uses the stored rows for up and down moves, keeping a remembered
 * column in focusX, and uses the item order for left and right.
 */
import javax.microedition.lcdui.Graphics;

public final class WrapLayout extends FormLayout {
	private CommandGroup rows;
	private CommandGroup currentRow;
	private int rowWidth;
	private int rowHeight;
	private int focusX = -1;
	private int yOffset;
	
	
	  /**
	   * Rebuilds every row from scratch on each call. layoutMode becomes 3 when at least one item
	   * is selectable and 0 otherwise.
	   */
	  public final void layout(FormItem item, int maxHeight, int maxWidth) {
	    int i = 3;
	    SubMenu menu = (SubMenu)item;
	    this.menu = menu;
	    FormItem[] items = menu.items();
	    this.parentForm = menu.owner;
	    this.rowHeight = 0;
	    this.rowWidth = 0;
	    this.contentWidth = 0;
	    this.contentHeight = 0;
	    this.currentRow = new CommandGroup();
	    this.rows = new CommandGroup();
	    int m = 0;
	    this.yOffset = 0;
	    for (int n = 0; n < items.length; n++){
	      FormItem child = items[n];
	      if (child.selectable != 0)
	        m = 1;
	      addItem(n, child, maxHeight, maxWidth);
	    }
	    // Closes the last, partly filled row; the flags of 0 give it default left alignment.
	    closeRow(maxWidth, 0);
	    WrapLayout layout = this;
	    if (m == 0)
	      i = 0;
	    layout.layoutMode = i;
	  }
	
	
	  /**
	   * Flag 0x800 is cleared while the item is measured and then restored, so a full-width item
	   * is measured without it and then gets a row of its own.
	   */
	  private void addItem(int index, FormItem item, int maxHeight, int maxWidth) {
	    int i = item.flags;
	    boolean fullWidth = (i & 0x800) == 2048;
	    if (fullWidth){
	      item.setFlags(i ^ 0x800);
	    }
	    if ((this.needsFocus) && (item.selectable != 0)) {
	      selectItem(index, item);
	      this.needsFocus = false;
	    }
	    int j = item.measureWidth(maxHeight, maxWidth);
	    int k = item.measureHeight(maxHeight, maxWidth);
	    if (fullWidth){
	      item.setFlags(i);
	    }
	    // A new row starts before the item when it asks for one (0x100), is full width, or would
	    // overflow: with maxWidth 240, colGap 4 and 180 used, a 60-wide item needs 244 and wraps.
	    if ((0x100 == (i & 0x100)) || (fullWidth) || (this.rowWidth + this.colGap + j > maxWidth)){
	      closeRow(maxWidth, i);
	    }
	    this.rowWidth += j;
	    if (this.currentRow.size == 0){
	      this.rowHeight = k;
	    }
	    else {
	      if (this.rowHeight < k){
	        this.rowHeight = k;
	      }
	      this.rowWidth += this.colGap;
	    }
	    this.currentRow.add(item);
	    // Flag 0x200 ends the row right after this item.
	    if (512 == (i & 0x200)){
	      closeRow(maxWidth, i);
	    }
	  }
	
	
	  /**
	   * Places the items of the current row, aligned by the flags of the item that closed it. With
	   * maxWidth 240, colGap 4 and items 100 and 60 wide, 76 is left over, so right alignment (2)
	   * starts at x 76 and centering (3) at x 38.
	   */
	  private void closeRow(int maxWidth, int flags) {
	    if (this.currentRow.size == 0){
	    	return;
	    }
	    int remaining = maxWidth - (this.currentRow.size - 1) * this.colGap;
	    int rowY = this.yOffset;
	    this.yOffset += this.rowHeight + this.rowGap;
	    int x = 0;
	    
	    for (int m = 0; m < this.currentRow.size; m++){
	      FormItem item = (FormItem)this.currentRow.get(m);
	      item.y = rowY;
	      item.x = x;
	      if (2048 == (flags & 0x800)){
	        item.setOffset(maxWidth - x, maxWidth - x);
	      }
	      x += item.width;
	      remaining -= item.width;
	    }
	    
	    Object unusedRef = null;
	    int n = 0;
	    switch (flags & 0x3){
		    case 2:
		      n = remaining;
		      break;
		    case 3:
		      n = remaining >> 1;
		      break;
	    }
	   
	    for (int m = 0; m < this.currentRow.size; m++){
	      FormItem item = (FormItem)this.currentRow.get(m);
	      item.x = n;
	      n += item.width + this.colGap;
	      if (8192 == (flags & 0x2000)){
	        item.y = this.contentHeight;
	        if (8192 != (flags & 0x2000))
	        {
	        	switch (flags & 0x30){
			        case 32:
			        	item.y += this.rowHeight - item.height;
			        break;
			        case 48:
			        	item.y += (this.rowHeight - item.height >> 1);
			        break;
	        	}
	        }
	      }
	    }
	   
	    // The first row adds only its height, and later rows add the gap as well: rows 20 and 30
	    // high with rowGap 2 give 52.
	    this.contentHeight += (this.rows.size == 0 ? this.rowHeight : this.rowGap + this.rowHeight);
	    if (this.rowWidth > this.contentWidth){
	      this.contentWidth = this.rowWidth;
	    }
	    this.rows.add(this.currentRow);
	    this.rowWidth = 0;
	    this.rowHeight = 0;
	    this.currentRow = new CommandGroup();
	  }
	
	
	  /**
	   * Paints each item at the layout origin plus its own position, with its horizontal extent
	   * clamped to minX and maxX. The clip is read once, before any item is painted.
	   */
	  public final void paintItems(int x, int y, int minX, int maxX, Graphics graphics) {
	    int clipX = graphics.getClipX();
	    int clipY = graphics.getClipY();
	    int clipWidth = graphics.getClipWidth();
	    int clipHeight = graphics.getClipHeight();
	    for (int n = 0; n < this.rows.size; n++){
	      CommandGroup row = (CommandGroup)this.rows.get(n);
	      for (int i1 = 0; i1 < row.size; i1++)
	      {
	        FormItem item = (FormItem)row.get(i1);
	        int i2 = x + item.x;
	        int i3 = y + item.y;
	        paintItem(item, i2, i3, Math.max(minX, i2), Math.min(maxX, i2 + item.width), clipX, clipY, clipWidth, clipHeight, graphics);
	      }
	    }
	  }
	
	
	  /**
	   * Returns the item that focus moves to for a key, or null when focus stays put. With no
	   * valid selection the first selectable item is chosen. Otherwise the selected item's row and
	   * center x are found, and k set to 10000 ends the outer loop.
	   */
	  public final FormItem findItem(int keyCode, int gameAction) {
	    if (this.rows.size == 0){
	      return null;
	    }
	    FormItem[] items = this.menu.items();
	    FormItem target;
	    if ((this.selectedIndex >= items.length) || (this.selectedIndex == -1)){
	      for (int i3 = 0; i3 < items.length; i3++){
	        if (items[i3].selectable != 0){
	          selectItem(i3, items[i3], gameAction);
	          return items[i3];
	        }
	      }
	      return null;
	    }
	    target = items[this.selectedIndex];
	    int i = 0;
	    int j = 0;
	    for (int k = 0; k < this.rows.size; k++){
	      CommandGroup row = (CommandGroup)this.rows.get(k);
	      for (int m = 0; m < row.size; m++){
	        FormItem candidate;
	        if ((candidate = (FormItem)row.get(m)) == target){
	          i = k;
	          j = candidate.x + (candidate.width >> 1);
	          k = 10000;
	          break;
	        }
	      }
	    }
	    
	    // 50, 52, 54 and 56 are the key codes of the 2, 4, 6 and 8 keys
	    target = null;
	    if ((gameAction == 1) && (keyCode != 50)){
	      // The column is remembered on the first vertical move, so going up and then down lands
	      // back near the same x; left or right moves reset it.
	      if (this.focusX == -1){
	        this.focusX = j;
	      }
	      while (i > 0) {
	        i--;
	        target = nearestItem((CommandGroup)this.rows.get(i), this.focusX);
	        if (target != null)
	          break;
	      }
	    }
	    else if ((gameAction == 6) && (keyCode != 56)){
	      if (this.focusX == -1){
	        this.focusX = j;
	      }
	      while (i < this.rows.size - 1) {
	        i++;
	        target = nearestItem((CommandGroup)this.rows.get(i), this.focusX);
	        if (target != null)
	          break;
	      }
	    }
	    else{
	    	if ((gameAction == 5) && (keyCode != 54)){
	        this.focusX = -1;
	        target = findNext(items, true, 1, false);
	      }
	      else if ((gameAction == 2) && (keyCode != 52)){
	        this.focusX = -1;
	        target = findNext(items, false, 1, false);
	      }
	    }
	   
	    if (target != null){
	      for (int n = 0; n < items.length; n++){
	        if (items[n] == target){
	          selectItem(n, target, gameAction);
	          return target;
	        }
	      }
	      return target;
	    }
	    // If no move was found and the selection lies beyond the items, focus falls back to the
	    // first selectable item.
	    if (this.selectedIndex >= items.length){
	      for (int n = 0; n < items.length; n++){
	        FormItem first;
	        if ((first = items[n]).selectable != 0){
	          selectItem(n, first, gameAction);
	          return first;
	        }
	      }
	    }
	   
	    return target;
	  }
	
	
	  /**
	   * Returns the selectable item in the row whose center is closest to targetX, or null if the
	   * row has none. On a tie the earlier item wins, and 60000 is the starting bound for the
	   * distance.
	   */
	  private static FormItem nearestItem(CommandGroup row, int targetX) {
	    FormItem item = null;
	    Object nearest = null;
	    int j = 0;
	    int k = 0;
	    int m = 60000;
	    int i = 0;
	    
	    while (i < row.size){
	      if ((item = (FormItem)row.get(i)).selectable != 0){
	        j = targetX - (item.x + (item.width >> 1));
	        if (j < 0){
	          j = -j;
	        }
	        if (j < m){
	          m = j;
	          nearest = item;
	        }
	      }
	      
	      i++;
	    }
	    
	    return (FormItem)nearest;
	  }
}
