import javax.microedition.lcdui.*;

public class Form {
    public Command defaultCommand;
    public CommandHandler owner;
    public Form() {}
    public Form(boolean a0) {}
    public Form(long a0) {}
    public Form(long a0, String a1) {}
    public void add(FormItem a0) {}
    public void add(FormItem a0, boolean a1) {}
    public void add(FormItem a0, boolean a1, int a2) {}
    public void clear() {}
    public boolean containsItem(FormItem a0) { return false; }
    public void fill(PageStack a0, CommandGroup a1) {}
    public FormItem get(int a0) { return null; }
    public int indexOf(FormItem a0) { return 0; }
    public boolean isShownOn(ViewHost a0) { return false; }
    public int positionOf(FormItem a0) { return 0; }
    public void prepare() {}
    public void resetScroll() {}
    public void show(ViewHost a0, int a1) {}
    public void show(ViewHost a0, int a1, boolean a2) {}
    public void show(ViewHost a0, int a1, boolean a2, boolean a3) {}
    public int size() { return 0; }
    public void update(CommandGroup a0) {}
}
