import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class KSMidlet extends MIDlet {
	public Display display;
	public MenuCanvas mainScreen;
	// Set once the menu has been shown, so resuming does not reset the screen
	public static byte started = 0;
	
	public KSMidlet() {
		display = Display.getDisplay(this);
		mainScreen = new MenuCanvas(this);
	}
	
	protected final void pauseApp() {}

	protected final void destroyApp(boolean unconditional) {
		System.gc();
	}

	protected final void startApp() {
		if (started == 0) {
			display.setCurrent(mainScreen);
			started = 1;
		}
	}
	
	/**
	 * notifyDestroyed does not call destroyApp itself, so the cleanup runs here first, before the
	 * MIDlet is destroyed.
	 */
	public final void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}
}
