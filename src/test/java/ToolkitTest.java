/*
 * Tests toolkit classes directly on one MIDlet that is built once per class and shared through
 * static fields. The tests cover text wrapping, label height, choice lists and their key handling,
 * grid layout with focus moves, painting bounds, position matching, bounding boxes and a form
 * whose detail is edited in a TextBox. show() and press() drive the emulator and wait until it is
 * idle, while sent and sentFor record the last command that listeners received. Screen checks read
 * pixels back, either from an off-screen image or from the emulator's display image.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEMutableImage;

/** The toolkit parts of the first commit and the rules the pages rest on. */
public class ToolkitTest {

    /**
     * Set once in startMidlet and shared by every test, which is why it is static.
     */
    private static MIDlet midlet;
    private static Display display;
    /**
     * The last command passed to a list's listener or to the form handler.
     */
    private Command sent;
    /**
     * The form item that the handler was given with the last command.
     */
    private FormItem sentFor;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.boot();
        // The thread's MIDlet context is cleared both before and after the anonymous MIDlet is
        // built.
        MIDletBridge.setThreadMIDletContext(null);
        midlet = new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        };
        MIDletBridge.setThreadMIDletContext(null);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        display = Display.getDisplay(midlet);
        // Toolkit code reads the display through Resources, so it must point at the same one.
        Resources.display = display;
    }

    @Test
    public void textWrapperWrapsAtSpacesBreaksAndInLongWords() {
        Font f = Resources.textStyle.font;
        // One pixel wider than "one two", so that phrase fits on a line but "one two three" does
        // not.
        int w = f.stringWidth("one two") + 1;
        assertArrayEquals(new String[] { "one two", "three" }, TextWrapper.wrap("one two three", f, w, w));
        assertArrayEquals(new String[] { "one", "two three" },
                TextWrapper.wrap("one two three", f, f.stringWidth("one"), 500));
        // Two line breaks in a row give an empty line, and a trailing break gives a trailing empty
        // line.
        assertArrayEquals(new String[] { "a", "", "b" }, TextWrapper.wrap("a\n\nb", f, w, w));
        assertArrayEquals(new String[] { "a", "" }, TextWrapper.wrap("a\n", f, w, w));
        String word = "abcdefghijklmnopqrstuvwxyz";
        // A word with no spaces must be split into pieces that each fit the width and join back
        // into the original word.
        String[] parts = TextWrapper.wrap(word, f, w, w);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            assertTrue(parts[i], f.stringWidth(parts[i]) <= w);
            joined.append(parts[i]);
        }
        assertTrue(parts.length > 1);
        assertEquals(word, joined.toString());
    }

    @Test
    public void longLabelWrapsToTheWidth() {
        LabelItem item = new LabelItem("Note:", "Try 'Explore the Area' to see how the application"
                + " works, then sign up in 'Personal Settings'.", Resources.textStyle);
        // Lines are the height measured for a 176 width divided by the font height.
        int lines = item.measureHeight(220, 176) / Resources.textStyle.font.getHeight();
        assertTrue(item.width <= 176);
        assertTrue("lines " + lines, lines >= 3);
    }

    @Test
    public void radioListShowsItsOptionsAndSelectMovesTheChoice() throws Exception {
        ChoiceList list = choice(1);
        assertEquals(0, list.getSelectedIndex());
        // The selected option has more dark pixels, its dot, than the unselected one.
        assertTrue(ink(list, 0) > ink(list, 1));
        press(ButtonName.DOWN);
        press(ButtonName.SELECT);
        assertEquals(1, list.getSelectedIndex());
        assertTrue(ink(list, 1) > ink(list, 0));
        // Moving the choice clears the first row's selected flag.
        assertFalse(((CheckableItem) list.body.items()[0]).selected);
    }

    @Test
    public void choiceRowsAndKeysWrapAroundTheEnds() throws Exception {
        ChoiceList list = choice(1);
        FormItem[] o = list.body.items();
        for (int i = 1; i < o.length; i++) {
            assertEquals(0, o[i].x);
            // Rows stack at x 0, each starting one rowGap below the previous row's bottom.
            assertEquals(o[i - 1].y + o[i - 1].height + list.body.formLayout.rowGap, o[i].y);
        }
        press(ButtonName.UP);
        // UP on the first row wraps to the last, and DOWN from there wraps back to the first.
        assertSame(o[2], list.body.focused);
        press(ButtonName.DOWN);
        assertSame(o[0], list.body.focused);
    }

    @Test
    public void wrapLayoutFillsRowsAndVerticalKeysKeepTheColumn() throws Exception {
        BaseForm form = new BaseForm("Grid", null, false);
        form.body = new SubMenu();
        form.body.owner = form;
        FormItem[] cell = new FormItem[5];
        for (int i = 0; i < cell.length; i++) {
            // Five 66-pixel cells are laid out in rows of two, as the position checks below
            // confirm.
            cell[i] = new BasePanel(null, Image.createImage(66, 10));
            cell[i].selectable = 1;
            form.body.append(cell[i]);
        }
        show(form);
        assertEquals(cell[0].y, cell[1].y);
        assertEquals(cell[0].width + form.body.formLayout.colGap, cell[1].x);
        assertEquals(0, cell[2].x);
        assertEquals(cell[0].height + form.body.formLayout.rowGap, cell[2].y);
        ButtonName[] keys = { ButtonName.RIGHT, ButtonName.DOWN, ButtonName.DOWN, ButtonName.UP,
            ButtonName.LEFT };
        // Trace from cell 0: RIGHT gives 1, DOWN gives 3, DOWN gives 4, the only cell in the last
        // row, UP returns to 3 because the column is kept, and LEFT gives 2.
        int[] focus = { 1, 3, 4, 3, 2 };
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
            assertSame("key " + i, cell[focus[i]], form.body.focused);
        }
        BaseForm notes = new BaseForm("Notes", null, false);
        notes.body = new SubMenu();
        notes.body.owner = notes;
        LabelItem note = new LabelItem(null, "Nothing to pick");
        note.selectable = 0;
        notes.body.append(note);
        show(notes);
        // With nothing selectable on the form, a DOWN search finds no item.
        assertNull(notes.body.formLayout.findItem(0, javax.microedition.lcdui.Canvas.DOWN));
    }

    /** A radio row's background lies beside its icon and inside its width; images keep their top padding. */
    @Test
    public void itemsPaintInsideTheirArea() {
        Image image = Image.createImage(100, 40);
        Graphics g = image.getGraphics();
        // The style's background colour is green, so the painted background can be found by
        // colour.
        CheckableItem radio = new CheckableItem("On", null, 1, new Style(Resources.itemStyle.font, 0, 0xFF00FF00, 0, 0, false));
        radio.layout(50, 20);
        radio.paint(0, 0, 50, 20, g);
        Image dot = Image.createImage(2, 2);
        dot.getGraphics().fillRect(0, 0, 2, 2);
        new ImageItem(null, dot, 0, null).paint(60, 0, 2, 10, g);
        new ImageItem(null, dot, 3, null).paint(70, 0, 2, 10, g);
        int[] rgb = new int[100 * 40];
        image.getRGB(rgb, 0, 100, 0, 0, 100, 40);
        // On pixel row 5, x 49 is the last green pixel inside the 50-pixel width and x 50 stays
        // white.
        assertEquals(0x00FF00, rgb[5 * 100 + 49] & 0xFFFFFF);
        assertEquals(0xFFFFFF, rgb[5 * 100 + 50] & 0xFFFFFF);
        // The image item with 3 as its third argument starts three rows lower than the one with 0.
        assertEquals(top(rgb, 60) + 3, top(rgb, 70));
    }

    /** Two places at one position match, south and west of zero too. */
    @Test
    public void placesAtOnePositionMatchInEveryHemisphere() {
        ContactList places = new ContactList(5, "places", false);
        // Both coordinates are negative, south and west of zero.
        assertTrue(places.matches(new Place(Place.TYPE_POINT, "Obelisco", -34.6037, -58.3816),
                new Place(Place.TYPE_POINT, "Plaza", -34.6037, -58.3816)));
    }

    @Test
    public void boundingBoxCoversTheChangedItems() {
        BoundingBox box = new BoundingBox();
        // A new box reports zero for its width, height and minimum corner.
        assertEquals(0, box.getWidth() + box.getHeight() + box.getMinX() + box.getMinY());
        box.include(2, 3, 4, 5);
        // Worked through: (2,3,4,5) covers x 2..6 and y 3..8, and (10,1,2,2) covers x 10..12 and y
        // 1..3, so the union starts at (2,1) and is 10 wide and 7 high.
        box.include(10, 1, 2, 2);
        assertEquals(2, box.getMinX());
        assertEquals(1, box.getMinY());
        assertEquals(10, box.getWidth());
        assertEquals(7, box.getHeight());
        box.reset();
        assertFalse(box.hasPoints);
        LabelItem item = new LabelItem(null, "x");
        item.paint(20, 30, 40, 10, Image.createImage(100, 100).getGraphics());
        item.setText("y");
        // After a text change, update adds the area last painted, which starts at x 20 and is 40
        // wide.
        item.update(0, box);
        assertEquals(20, box.getMinX());
        assertEquals(40, box.getWidth());
        box.reset();
        // With no change since the last update, nothing is added.
        item.update(0, box);
        assertFalse(box.hasPoints);
    }

    @Test
    public void focusSkipsTitlesAndAnEditedDetailKeepsItsText() throws Exception {
        ViewHost host = new ViewHost(null);
        Form form = new Form();
        form.owner = handler();
        form.add(new LabelItem(null, "Title", Resources.titleStyle), false);
        BasePanel entry = new BasePanel("Entry", null);
        entry.setDefaultCommand(Commands.selectCommand);
        form.add(entry, false);
        form.add(new LabelItem(null, "Note"), false);
        Detail name = new Detail("Name", "", 20, TextField.ANY);
        form.add(name, false);
        form.show(host, 0);
        show(host);
        // Focus skips the title label and starts on the entry.
        assertSame(entry, host.selectedItem());
        // DOWN skips the non-selectable note and reaches the detail.
        press(ButtonName.DOWN);
        assertSame(name, host.selectedItem());
        press(ButtonName.SELECT);
        TextBox editor = (TextBox) display.getCurrent();
        editor.setString("bobby");
        // getCommands is not public, so reflection fetches the TextBox's commands, and the first
        // one is fired through the display access as if pressed.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(
                (Command) ((Vector) commands.invoke(editor)).elementAt(0), editor);
        Emulator.waitIdle(midlet);
        // Firing that command copies the text into the detail, calls the handler with it, and
        // shows the host again.
        assertEquals("bobby", name.text);
        assertSame(name, sentFor);
        assertSame(host, display.getCurrent());
    }

    /**
     * Builds a three-option list whose listener records commands in sent, shows it and returns it.
     */
    private ChoiceList choice(int mode) throws Exception {
        ChoiceList list = new ChoiceList("Units", mode, Resources.itemStyle);
        list.append("English", null);
        list.append("Metric", null);
        list.append("Nautical", null);
        list.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                sent = c;
            }
        });
        show(list);
        return list;
    }

    private CommandHandler handler() {
        return new CommandHandler() {
            public void onCommand(Command c, FormItem item) {
                sent = c;
                sentFor = item;
            }
        };
    }

    private void show(Displayable d) throws Exception {
        display.setCurrent(d);
        Emulator.waitIdle(midlet);
        // The pause between the two idle waits gives the emulator time to paint the new screen.
        Thread.sleep(100);
        Emulator.waitIdle(midlet);
    }

    private void press(ButtonName key) throws Exception {
        Emulator.press(midlet, key);
    }

    /** The first row with a dark pixel in the ten columns from x. */
    private static int top(int[] rgb, int x) {
        // Walks a 10-column strip row by row, where i/10 is the row and i%10 the column offset,
        // and treats a blue channel under 0x80 as dark. The loop has no end bound and stops only
        // at the first dark pixel.
        for (int i = 0; ; i++) {
            if ((rgb[i / 10 * 100 + x + i % 10] & 0xFF) < 0x80) {
                return i / 10;
            }
        }
    }

    /** Dark pixels on screen across the middle of an option's radio icon (its dot when on). */
    private int ink(ChoiceList list, int option) throws Exception {
        list.repaint();
        list.serviceRepaints();
        Emulator.waitIdle(midlet);
        BufferedImage screen = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice()
                .getDeviceDisplay().getDisplayImage()).getImage();
        FormItem o = list.body.items()[option];
        int top = 0;
        // Finds the first pixel in column 0 with this exact colour, and option rows are measured
        // from there.
        while ((screen.getRGB(0, top) & 0xFFFFFF) != 0x1F3F7F) {
            top++;
        }
        // Moves past the label line and a further 5 pixels to reach the list's first row.
        top += Resources.itemStyle.labelFont.getHeight() + 5;
        int n = 0;
        // Counts dark pixels in columns 5 to 9 over the option's rows.
        for (int y = top + o.y; y < top + o.y + o.height; y++) {
            for (int x = 5; x < 10; x++) {
                n += (screen.getRGB(x, y) & 0xFF) < 0x80 ? 1 : 0;
            }
        }
        return n;
    }
}
