import javax.microedition.media.*;
import javax.microedition.lcdui.*;

public class AudioPlayer {
    public AudioPlayer(MainView a0, PlayerListener a1) {}
    public boolean isPrimaryEnabled() { return false; }
    public boolean isSecondaryEnabled() { return false; }
    public void load(DataReader a0) {}
    public void refresh() {}
    public void save() {}
}
