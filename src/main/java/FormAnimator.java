/*
 * Runs a background loop that, every 100 ms, updates the current form and any registered FormItem
 * listeners, gathers the regions they mark into one BoundingBox and repaints that area on the
 * canvas. The static running flag links it to Resources. While it is set and the shown screen is
 * no longer the current form, the form is dropped. On the next pass resources are released, the
 * flag is cleared and polling slows to 300 ms.
 */
import javax.microedition.lcdui.Displayable;

/**
 * A thread that updates the current form and its listeners.
 */
public final class FormAnimator extends Thread {
	public static boolean running = false;

	private static CommandGroup listeners;

	/**
	 * The entry point for a FormAnimator Thread.
	 */
	public final void run() {
		long sleepTime = 100L;
		BoundingBox box = new BoundingBox();
		
		while (true) {
			try {
				Thread.sleep(sleepTime);
				BaseForm form = Resources.currentForm;
				if (null != form) {
					long now = System.currentTimeMillis();
					// Updates stop after three minutes without activity.
					if (now - form.lastActivity < 180000L) {
						form.update(now, box);
						if (null != listeners) {
							Object[] a = listeners.items;
							FormItem fi = null;
							for (int i = 0; i < a.length; i++) {
								// A null slot ends the scan, so any entries after it are not
								// updated on this pass.
								if (null == (fi = (FormItem)a[i])) break;
								fi.update(now, box);
							}
						}
						if (box.hasPoints) {
							if (DisplayUtil.canvas != null) {
								DisplayUtil.repaintRegion(DisplayUtil.canvas,
										box.getMinX(),
										box.getMinY(),
										box.getWidth(),
										box.getHeight());
							}
							box.reset();
							sleepTime = 100L;
						}
					}
					if (running) {
						Displayable current = DisplayUtil.getCurrent(Resources.display);
						if (current != form) {
							Resources.currentForm = null;
						}
					}
				} else {
					if (running) {
						Resources.release();
						running = false;
					}
					// Idle polling rate; it returns to 100 ms only after an update marks a region
					// to repaint.
					sleepTime = 300L;
				}
			} catch (InterruptedException ie) {
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public static void addListener(FormItem fi) {
		if (null == listeners) {
			listeners = new CommandGroup();
		}
		if (!listeners.contains(fi)) {
			listeners.add(fi);
		}
	}

	public static void removeListener(FormItem fi) {
		if (null != listeners) {
			listeners.remove(fi);
		}
	}
}
