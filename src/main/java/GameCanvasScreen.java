/*
 * A GameCanvas subclass that only passes the key-suppression flag upward.
 */
import javax.microedition.lcdui.game.GameCanvas;

public final class GameCanvasScreen extends GameCanvas
{
    
    public GameCanvasScreen(final boolean suppressKeyEvents)
    {
        super(suppressKeyEvents);
    }
    
}
