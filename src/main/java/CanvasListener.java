/*
 * Declares the canvas callbacks a receiver must handle: key press, repeat and release codes, show
 * and hide, size changes, and painting with a Graphics context.
 */
import javax.microedition.lcdui.Graphics;

public interface CanvasListener {
    public void keyPressed(int keyCode);
    public void keyRepeated(int keyCode);
    public void keyReleased(int keyCode);
    public void showNotify();
    public void hideNotify();
    public void sizeChanged(int width, int height);
    public void paint(Graphics gc);
}
